package io.carx.app.carx.activities;

import android.support.v7.app.AppCompatActivity;

public class CarXNextTrip extends AppCompatActivity {
}

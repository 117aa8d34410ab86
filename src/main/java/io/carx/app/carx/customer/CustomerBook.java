package io.carx.app.carx.customer;

import android.support.v7.app.AppCompatActivity;

public class CustomerBook extends AppCompatActivity {
}

/*
 * Shows the car saved in UserLocalStore in onCreate: the stored Car's car, manufacturer, model and
 * fuel fields go into four text views.
 */
package io.carx.app.carx.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.Car;

// The stored car
public class CarxCarInfo extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carx_car_info);
        // The car is read once on creation, so store changes made while this screen is open only
        // show after it is recreated.
        Car car = new UserLocalStore(this).getStoreCarData();
        ((TextView) findViewById(R.id.carinfocar)).setText(car.car);
        ((TextView) findViewById(R.id.carinfomanufacturer)).setText(car.manufacturer);
        ((TextView) findViewById(R.id.carinfomodel)).setText(car.model);
        ((TextView) findViewById(R.id.carinfofuel)).setText(car.fuel);
    }
}

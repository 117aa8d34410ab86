/*
 * Shows every row of pullVehicles as one plain text line in a simple ArrayAdapter list. The add
 * button opens CarxAddProfile and closes this screen, so the list is read again on return.
 */
package io.carx.app.carx.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.DatabaseHelper;

import java.util.ArrayList;

// The trainer's driver/vehicle profiles (table vehicles)
public class CarxVehicleProfiles extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carx_vehicle_profiles);

        DatabaseHelper userDbHelper = DatabaseHelper.getInstance(getApplicationContext());
        ArrayList<String> profiles = new ArrayList<>();
        Cursor cursor = userDbHelper.pullVehicles(userDbHelper.getReadableDatabase());
        // An empty cursor skips the loop and leaves an empty list.
        if (cursor.moveToFirst()) {
            do {
                // Each line joins columns 1, 2 and 3 with spaces; column 0 is not shown.
                profiles.add(cursor.getString(1) + " " + cursor.getString(2) + " " + cursor.getString(3));
            } while (cursor.moveToNext());
        }
        cursor.close();

        ListView lv = (ListView) findViewById(R.id.vehiclelist);
        lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, profiles));
        findViewById(R.id.addprofile).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the addprofile view is registered with this listener.
        startActivity(new Intent(this, CarxAddProfile.class));
        finish();
    }
}

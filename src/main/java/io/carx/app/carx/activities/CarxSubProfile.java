/*
 * Lists the sub-profiles stored in the app database. onCreate reads every row of pullSubUser into
 * three lists of key, name and mobile that share an index, and hands them as arrays to
 * AdapterProfileList. The new-profile button opens CarxMakeProfile and closes this list, so the
 * list is read again the next time it opens.
 */
package io.carx.app.carx.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;

import io.carx.app.carx.R;
import io.carx.app.carx.adapters.AdapterProfileList;
import io.carx.app.carx.datamanagement.DatabaseHelper;

import java.util.ArrayList;

// The sub-profiles of the phone (table subuser): a tap selects one, a long press switches to it
public class CarxSubProfile extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carx_sub_profile);

        DatabaseHelper userDbHelper = DatabaseHelper.getInstance(getApplicationContext());
        SQLiteDatabase sqLiteReadDatabase = userDbHelper.getReadableDatabase();
        ArrayList<Integer> keys = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<String> mobiles = new ArrayList<>();
        Cursor cursor = userDbHelper.pullSubUser(sqLiteReadDatabase);
        // moveToFirst returns false for an empty cursor, so the do-while is skipped and the
        // adapter receives empty arrays.
        if (cursor.moveToFirst()) {
            do {
                // Columns are taken by position as key, name and mobile, so this depends on the
                // column order of pullSubUser's query.
                keys.add(cursor.getInt(0));
                names.add(cursor.getString(1));
                mobiles.add(cursor.getString(2));
            } while (cursor.moveToNext());
        }
        cursor.close();

        ListView lv = (ListView) findViewById(R.id.profilelist);
        lv.setAdapter(new AdapterProfileList(this, keys.toArray(new Integer[keys.size()]),
                names.toArray(new String[names.size()]), mobiles.toArray(new String[mobiles.size()])));
        findViewById(R.id.newprofile).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the newprofile view is registered with this listener, so every click here comes
        // from that button.
        startActivity(new Intent(this, CarxMakeProfile.class));
        finish();
    }
}

/*
 * Checks the typed PIN against the row of table subuser whose key is the sub-profile selected in
 * UserLocalStore. On a match it stores that row as the active Subuser and opens CarxHome. On a
 * mismatch, or when no row has that key, it toasts "Invalid PIN".
 */
package io.carx.app.carx.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.Subuser;

// Asks the PIN of the selected sub-profile before switching to it
public class CarxSubuserKey extends AppCompatActivity implements View.OnClickListener {
    UserLocalStore userLocalStore;
    EditText pin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carx_subuser_key);
        userLocalStore = new UserLocalStore(this);
        pin = (EditText) findViewById(R.id.subuserpin);
        findViewById(R.id.subuserkeysubmit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        SQLiteDatabase db = DatabaseHelper.getInstance(getApplicationContext()).getReadableDatabase();
        // The column list fixes the indexes read below: 0 key, 1 name, 2 mobile, 3 slot and 4
        // additional, the column compared with the typed PIN.
        Cursor cursor = db.query("subuser", new String[]{"key", "name", "mobile", "slot", "additional"},
                "key = ? ", new String[]{userLocalStore.getSelectedSubProfile() + ""}, null, null, null);
        // The && short-circuits, so an empty result never reaches the read of column 4.
        if (cursor.moveToFirst() && cursor.getString(4).equals(pin.getText().toString())) {
            // The Subuser gets key, name, mobile, slot and additional in that order.
            Subuser userDetails = new Subuser(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4));
            userLocalStore.storeSubuser(userDetails);
            startActivity(new Intent(this, CarxHome.class));
            finish();
        } else {
            Toast.makeText(this, "Invalid PIN", Toast.LENGTH_SHORT).show();
        }
        // The cursor is closed after either branch has finished reading it.
        cursor.close();
    }
}

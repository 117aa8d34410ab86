/*
 * Shows one confirmation line: the org_confirmed string resource, with the organisation name from
 * UserLocalStore filled in.
 */
package io.carx.app.carx.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.UserLocalStore;

/*Tells the driver that the organisation confirmed them (the "org" push)*/
public class NotifySmsReceived extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify_sms_received);
        TextView confirmed = (TextView) findViewById(R.id.orgconfirmed);
        // getString with arguments formats the resource like String.format, so the resource needs
        // one placeholder for the name.
        confirmed.setText(getString(R.string.org_confirmed, new UserLocalStore(this).getOrganizationData().org_name));
    }
}

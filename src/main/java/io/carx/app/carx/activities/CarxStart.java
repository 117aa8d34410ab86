/*
 * Starts a trip for the employee whose mobile is typed. onClick hides the form, shows the spinner
 * and asks the CarX SDK to initiate the trip. The result arrives asynchronously as a local
 * broadcast with action "Initiate-trip". The receiver is registered only between onResume and
 * onPause, so a result sent while this screen is paused is not handled here.
 */
package io.carx.app.carx.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Information;
import io.carx.app.carx.helpers.Slider;
import io.carx.app.carxsdk.CarX;

// Starts a trip for an employee of the organisation (CarX.initiateSelfTrip); on the "Initiate-trip" broadcast it goes to CarxLive
public class CarxStart extends AppCompatActivity implements View.OnClickListener {
    Context context;
    UserLocalStore userLocalStore;
    CarX carX;
    Button startTrip;
    EditText empMobile;

    /**
     * Other senders may use the same action, so the receiver acts only when the extra intentName
     * equals "initiatetrip", and then branches on whether the status extra is exactly "success".
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("intentName") != null && intent.getStringExtra("intentName").equals("initiatetrip")) {
                if (intent.getStringExtra("status").equals("success")) {
                    startActivity(new Intent(CarxStart.this, CarxLive.class));
                    // Finishing removes this screen, so going back from CarxLive does not return
                    // to the start form.
                    finish();
                } else {
                    // This undoes the three UI changes onClick made, so the driver can retry.
                    startTrip.setEnabled(true);
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
                    new Information(context, CarxStart.this).snackbarshow(R.id.snackbartest, "Something went Wrong. Please check your internet connection and try again");
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.activity_carx_start);
        stub.inflate();
        context = this;
        userLocalStore = new UserLocalStore(this);
        carX = new CarX(getApplicationContext());
        startTrip = (Button) findViewById(R.id.startbtn);
        empMobile = (EditText) findViewById(R.id.startempmobile);
        startTrip.setOnClickListener(this);
        new Slider(context, "Start Trip", R.id.nav_home, this).makeslider();
        new Analytics(getApplication(), "Start Trip", context).setAnalytics();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.startbtn) {
            startTrip.setEnabled(false);
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            findViewById(R.id.contentPanel).setVisibility(View.GONE);
            // The SDK gets 0 as its first argument, the mobile exactly as typed, and the
            // organisation name held in UserLocalStore.
            carX.initiateSelfTrip(0, empMobile.getText().toString(), userLocalStore.getOrganizationData().org_name);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause pairs the two calls for every resume.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter("Initiate-trip"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }
}

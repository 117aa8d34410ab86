/*
 * Confirms a password-reset OTP for the mobile number passed in the intent extra "mobile". The
 * code can be typed, set through receivedSms, or filled from a local broadcast named "otp-event".
 * The broadcast path also triggers the confirm click, so no tap is needed. onClick posts the OTP
 * and mobile to /users/confirm through DownloadApkTask. processFinish opens CarxLogin on an "OK"
 * reply and otherwise restarts this screen with the same mobile. The broadcast receiver is
 * registered in onResume and removed in onPause, so it only acts while the screen is in the
 * foreground.
 */
package io.carx.app.carx.activityregistration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.datatransfer.DownloadApkTask;
import io.carx.app.carx.helpers.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CarxForgotOTPConfirmation extends AppCompatActivity implements View.OnClickListener, AsyncResponse {
    EditText edtotp;
    Button btconfirm;
    /**
     * Read from the intent on each confirm click and reused by processFinish to restart this
     * screen with the same number.
     */
    String mobile;
    UserLocalStore userLocalStore;
    private FirebaseAnalytics mFirebaseAnalytics;
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_carx_forgot_otpconfimation);
        ActionBar ab = getSupportActionBar();
        ab.setTitle("OTP CONFIRMATION");
        edtotp = (EditText) findViewById(R.id.carxotp);

        btconfirm = (Button) findViewById(R.id.carxconfirmotp);
        btconfirm.setOnClickListener(this);
        userLocalStore = new UserLocalStore(this);
        Analytics ga = new Analytics(this.getApplication(),"CarX-Home",this);
        ga.setAnalytics();
    }

    @Override
    public void onClick(View v) {
        final Context context;
        context = this;
        switch(v.getId())
        {
            case R.id.carxconfirmotp:
                String data;
                try {
                    btconfirm.setEnabled(false);
                    // Read at click time, not in onCreate, so the restart in processFinish must
                    // pass the extra again.
                    mobile = getIntent().getStringExtra("mobile");
                    data = "otp=" + URLEncoder.encode(edtotp.getText().toString(), "UTF-8");
                    // Both values go through URLEncoder, so characters such as '+' or '&' cannot
                    // break the form body.
                    data += "&mobile=" + URLEncoder.encode(mobile, "UTF-8");
                    //URL address of the Loader
                    String url = context.getString(R.string.server_address) + "/users/confirm";
                    //Check network Connection
                    ConnectivityManager connMgr = (ConnectivityManager)
                            context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        DownloadApkTask downloadApkTask = new DownloadApkTask();
                        downloadApkTask.delegate = this;
                        // Unlike the other screens, no loading panel is shown; the form stays
                        // visible with the button disabled until the reply arrives.
                        downloadApkTask.execute(url, data);
                    } else {
                        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        btconfirm.setEnabled(true);
                    }

                } catch (UnsupportedEncodingException e) {
                    btconfirm.setEnabled(true);
                }
                break;
        }
    }

    public void processFinish(String result){
        // Success sends the user to the login screen to sign in, presumably with the new password.
        if(result.trim().equals("OK")){
            startActivity(new Intent(this, CarxLogin.class));
            finish();
        }else{
            Toast.makeText(this,result,Toast.LENGTH_SHORT).show();
            // The new instance gets the same "mobile" extra, because onClick reads it from the
            // intent rather than from this field.
            startActivity(new Intent(this, CarxForgotOTPConfirmation.class).putExtra("mobile", mobile));
            finish();
            btconfirm.setEnabled(true);
        }
    }

    public void receivedSms(String message) {
        edtotp.setText(message);
    }

    /**
     * Receives the "otp-event" broadcasts registered in onResume; its extra "message" holds the
     * text to extract the code from.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            // Takes the six characters at indexes 12 through 17, so the message must be at least
            // 18 characters long.
            edtotp.setText(message.substring(12,18));
            // callOnClick runs onClick with the confirm button as the view, which sends the
            // request exactly as a tap would.
            btconfirm.callOnClick();
        }
    };

    @Override
    public void onResume()
    {
        // Registration is paired with the unregister in onPause, so it runs on every return to the
        // foreground.
        super.onResume();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mMessageReceiver, new IntentFilter("otp-event"));
    }

    /**
     * Removing the receiver here stops broadcasts from touching the views while the screen is not
     * visible.
     */
    @Override
    protected void onPause() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }
}

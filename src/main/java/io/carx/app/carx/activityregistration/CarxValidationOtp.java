/*
 * Runs the one-time-code step of registration. The user types the code, or a local "otp-event"
 * broadcast fills it in and presses confirm, and the code is posted with the stored mobile number.
 * The same click handler can also ask the server to resend the code or to restart registration.
 * Each request records its kind in state, runs a DownloadApkTask with this activity as delegate,
 * and shows a loading panel. processFinish then reads state to choose the next screen.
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
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.datatransfer.DownloadApkTask;
import io.carx.app.carx.helpers.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CarxValidationOtp extends AppCompatActivity implements View.OnClickListener, AsyncResponse {
    EditText edtotp;
    Button btconfirm;
    TextView resend,resubmit;
    UserLocalStore userLocalStore;
    /**
     * Holds the kind of the last request sent: 0 before any click, 1 for confirm, 2 for resend, 3
     * for resubmit. onClick sets it before the task starts. With 0, processFinish only clears the
     * OTP flag.
     */
    int state=0;
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        // Get extra data included in the Intent
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            // Takes the six characters at indices 12 to 17 as the code. A message shorter than 18
            // characters makes substring throw, and a missing "message" extra is null here.
            edtotp.setText(message.substring(12,18));
            // Submits through the same path as a manual tap, so state becomes 1.
            btconfirm.callOnClick();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carx_validation_otp);
        edtotp=(EditText)findViewById(R.id.carxotp);
        btconfirm=(Button)findViewById(R.id.carxbutton);
        resend=(TextView)findViewById(R.id.carxresend);
        resubmit=(TextView)findViewById(R.id.carxresubmit);
        btconfirm.setOnClickListener(this);
        resubmit.setOnClickListener(this);
        resend.setOnClickListener(this);
        userLocalStore=new UserLocalStore(this);
        // Marks confirmation as pending in the user store. processFinish clears the flag when any
        // reply arrives.
        userLocalStore.setOtpConfirmation(true);
        new Analytics(getApplication(), "OTP Validation", this).setAnalytics();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.carxbutton:
                state=1;
                try {
                    // Disabled before sending so a second tap cannot start another request. Each
                    // failure path below enables it again.
                    btconfirm.setEnabled(false);
                    // Builds a form-encoded body such as otp=123456&mobile=..., escaping each key
                    // and value.
                    String data = URLEncoder.encode("otp", "UTF-8") + "=" + URLEncoder.encode(edtotp.getText().toString(), "UTF-8");
                    data += "&" + URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(userLocalStore.getStringData("mobile"), "UTF-8");
                    String url_string = getString(R.string.server_address) + "/users/confirm";

                    ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
                    // getActiveNetworkInfo returns null when no network is active, so null is
                    // checked first. Only a connected device sends the request and shows the
                    // loading panel.
                    if (networkInfo != null && networkInfo.isConnected()) {
                        DownloadApkTask downloadApkTask = new DownloadApkTask();
                        downloadApkTask.delegate = this;
                        downloadApkTask.execute(url_string, data);
                        // The form stays hidden until processFinish starts a new instance of a
                        // screen, whose fresh layout shows the form again.
                        findViewById(R.id.otpwindow).setVisibility(View.GONE);
                        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        btconfirm.setEnabled(true);
                    }

                } catch (UnsupportedEncodingException e) {
                    // UTF-8 is a standard Java charset, so in practice this branch only restores
                    // the button.
                    btconfirm.setEnabled(true);
                }
            break;
            case R.id.carxresend:
                // Resend posts just the mobile number and uses the same connectivity check and
                // loading swap as confirm.
                state=2;
                try {
                    btconfirm.setEnabled(false);
                    String data = URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(userLocalStore.getStringData("mobile"), "UTF-8");
                    String url_string = getString(R.string.server_address) + "/users/resend";

                    ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        DownloadApkTask downloadApkTask = new DownloadApkTask();
                        downloadApkTask.delegate = this;
                        downloadApkTask.execute(url_string, data);
                        findViewById(R.id.otpwindow).setVisibility(View.GONE);
                        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        btconfirm.setEnabled(true);
                    }

                } catch (UnsupportedEncodingException e) {
                    btconfirm.setEnabled(true);
                }
            break;
            case R.id.carxresubmit:
                // On an OK reply, resubmit sends the user back to CarxRegister.
                state=3;
                try {
                    btconfirm.setEnabled(false);
                    String data = URLEncoder.encode("mobile", "UTF-8") + "=" + URLEncoder.encode(userLocalStore.getStringData("mobile"), "UTF-8");
                    String url_string = getString(R.string.server_address) + "/users/resubmit";

                    ConnectivityManager conMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        DownloadApkTask downloadApkTask = new DownloadApkTask();
                        downloadApkTask.delegate = this;
                        downloadApkTask.execute(url_string, data);
                        findViewById(R.id.otpwindow).setVisibility(View.GONE);
                        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        btconfirm.setEnabled(true);
                    }

                } catch (UnsupportedEncodingException e) {
                    btconfirm.setEnabled(true);
                }
            break;
        }
    }

    @Override
    public void processFinish(String result) {
        // Cleared before the result is examined, so the flag is off after any reply. A relaunched
        // screen sets it again in onCreate.
        userLocalStore.setOtpConfirmation(false);
        if (state==1) {
            // Success is the body OK after trimming surrounding whitespace. Any other body is
            // shown as a toast.
            if (result.trim().equals("OK")) {
                // Opens the local database through the helper's shared instance, for reading and
                // then for writing, before car selection starts.
                DatabaseHelper helper=DatabaseHelper.getInstance(getApplicationContext());
                helper.getReadableDatabase();
                helper.getWritableDatabase();
                startActivity(new Intent(this, CarxPickCar.class));
                finish();
            } else {
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
                // On failure this screen is restarted as a new instance and the current one
                // finishes. That restores the form and an enabled button.
                startActivity(new Intent(this, CarxValidationOtp.class));
                finish();
                btconfirm.setEnabled(true);
            }
        }
        else if (state==2)
        {
            if (result.trim().equals("OK")) {
                startActivity(new Intent(this, CarxValidationOtp.class));
                finish();
            } else {
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, CarxValidationOtp.class));
                finish();
                btconfirm.setEnabled(true);
            }
        }
        else if (state==3)
        {
            if (result.trim().equals("OK")) {
                startActivity(new Intent(this, CarxRegister.class));
                finish();
            } else {
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, CarxValidationOtp.class));
                finish();
                btconfirm.setEnabled(true);
            }
        }
    }
    @Override
    public void onResume() {
        // Registered here and removed in onPause, so a broadcast fills the field only while this
        // screen is in the foreground.
        super.onResume();
        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("otp-event"));
    }
    @Override
    protected void onPause() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }
}

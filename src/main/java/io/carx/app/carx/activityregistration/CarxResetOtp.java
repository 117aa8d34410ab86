/*
 * Confirms a password reset with the code sent by SMS. The mobile number and new password arrive
 * as intent extras, and submit posts them with the typed code to the resetconfirm endpoint through
 * a DownloadApkTask. The reply is treated as plain text: exactly "OK" after trimming leads to the
 * login screen, and anything else is shown and opens a new copy of this screen with the same
 * extras. receivedSms lets outside code put a message straight into the code field.
 */
package io.carx.app.carx.activityregistration;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.datatransfer.DownloadApkTask;
import io.carx.app.carx.helpers.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CarxResetOtp
        extends AppCompatActivity
        implements View.OnClickListener, AsyncResponse{
    EditText edtotp;
    Button btconfirm;
    /**
     * Read once in onCreate and used both in the request and in the extras handed to the retry
     * screen.
     */
    String mobile;
    String password;
    Tracker mTracker;
    UserLocalStore userLocalStore;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carx_reset_otp);

        edtotp = (EditText) findViewById(R.id.carxotp);
        btconfirm = (Button) findViewById(R.id.carxbutton);

        btconfirm.setOnClickListener(this);

        userLocalStore = new UserLocalStore(this);

        Bundle extras = getIntent().getExtras();
        // URLEncoder.encode throws on null at submit, so the caller must supply both extras.
        mobile = extras.getString("mobile");
        password = extras.getString("password");
        /////////////// analytics /////////////////////
        Application application = getApplication();
        Analytics analytics = new Analytics(application,"Reset OTP",this);
        analytics.setAnalytics();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.carxbutton:
                try {
                    // Disabled during the request, and re-enabled only if it fails before being
                    // sent.
                    btconfirm.setEnabled(false);
                    // The code is sent as typed, without trimming, along with the mobile and
                    // password from the extras.
                    String post =
                            "otp=" + URLEncoder.encode(edtotp.getText().toString(), "UTF-8") +
                                    "&mobile=" + URLEncoder.encode(mobile, "UTF-8") +
                                    "&password=" + URLEncoder.encode(password, "UTF-8");

                    String link = getString(R.string.server_address) + "/users/resetconfirm";

                    ConnectivityManager cM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo nInfo = cM.getActiveNetworkInfo();
                    if (nInfo != null && nInfo.isConnected() == true) {
                        // A new task is made on each tap, as an AsyncTask can run only once.
                        DownloadApkTask downloadApkTask = new DownloadApkTask();
                        downloadApkTask.delegate = this;
                        downloadApkTask.execute(link, post);
                        findViewById(R.id.otpresetwindow).setVisibility(View.GONE);
                        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(CarxResetOtp.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        btconfirm.setEnabled(true);
                    }
                } catch (UnsupportedEncodingException e) {
                    btconfirm.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void processFinish(String result){
        // Compared exactly after trimming, so a reply such as "ok" or a JSON body goes to the else
        // branch.
        if(result.trim().equals("OK")){
            Toast.makeText(CarxResetOtp.this,"Your password is reset, please login",Toast.LENGTH_SHORT).show();
            startActivity(new Intent(CarxResetOtp.this, CarxLogin.class));
            finish();
        }
        else {
            Toast.makeText(CarxResetOtp.this, result, Toast.LENGTH_SHORT).show();
            // Carries the mobile and password forward so the retry can send them again; this
            // instance is not finished, so it stays beneath the new one.
            Intent intent = new Intent(CarxResetOtp.this, CarxResetOtp.class);
            intent.putExtra("mobile",mobile);
            intent.putExtra("password",password);
            startActivity(intent);
        }
    }

    /**
     * Replaces the field with the whole message text unchanged; no code is picked out of it here.
     */
    public void receivedSms(String message){
        edtotp.setText(message);
    }
}

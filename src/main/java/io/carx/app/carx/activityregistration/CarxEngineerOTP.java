/*
 * Lets an engineer confirm a one-time password after the engineer login. onClick builds a
 * form-encoded body from the typed OTP and the engineer mobile and organisation email that
 * CarxLogin saved in UserLocalStore. It posts the body to the server's /users/trainerconfirm path
 * through DownloadApkTask and swaps the form for a loading panel. processFinish then receives the
 * reply: "OK" marks the user as an engineer and opens CarxHome, and any other reply is shown in a
 * toast before this screen restarts with a fresh form.
 */
package io.carx.app.carx.activityregistration;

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
import io.carx.app.carx.activities.CarxHome;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.datatransfer.DownloadApkTask;
import io.carx.app.carx.helpers.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CarxEngineerOTP extends AppCompatActivity implements View.OnClickListener,AsyncResponse {
    EditText edtotp;
    Button btconfirm;
    UserLocalStore userLocalStore;
    Tracker mTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_carx_engineer_otp);
        edtotp = (EditText) findViewById(R.id.carxotp);
        btconfirm =(Button)findViewById(R.id.carxbutton);
        btconfirm.setOnClickListener(this);
        userLocalStore = new UserLocalStore(this);
        Analytics ga = new Analytics(this.getApplication(),"Reset OTP",this);
        ga.setAnalytics();
    }
    @Override
    public void onClick(View v) {
        final Context context;
        context = this;
        switch(v.getId())
        {
            case R.id.carxbutton:
                String data;
                try {
                    // The button is disabled before anything is sent so a second tap cannot start
                    // a second request; each path that does not send (no network, encoding error)
                    // re-enables it.
                    btconfirm.setEnabled(false);
                    // URLEncoder needs a charset name and declares the checked
                    // UnsupportedEncodingException, which is why the whole block sits in a try.
                    data = "otp=" + URLEncoder.encode(edtotp.getText().toString(), "UTF-8");
                    // Mobile and org come from values CarxLogin stored before opening this screen.
                    data += "&mobile=" + userLocalStore.getEngineerMobile();
                    data += "&org=" + userLocalStore.getOrgEmail();
                    //URL address of the Loader
                    String url = context.getString(R.string.server_address) + "/users/trainerconfirm";
                    //Check network Connection
                    ConnectivityManager connMgr = (ConnectivityManager)
                            context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    // getActiveNetworkInfo returns null when no network is active, so the null
                    // test must come first to keep isConnected from being called on null.
                    if (networkInfo != null && networkInfo.isConnected()) {
                        DownloadApkTask downloadApkTask = new DownloadApkTask();
                        // Setting the delegate makes DownloadApkTask hand the response text back
                        // to processFinish below.
                        downloadApkTask.delegate = this;
                        downloadApkTask.execute(url, data);
                        // The form stays hidden and the loading panel visible until processFinish
                        // replaces this activity.
                        findViewById(R.id.otpresetwindow).setVisibility(View.GONE);
                        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        btconfirm.setEnabled(true);
                    }

                } catch (UnsupportedEncodingException e) {
                    btconfirm.setEnabled(true);
                }
                break;
        }}
    public void processFinish(String result){
        // The reply is trimmed and compared case-sensitively: " OK\n" succeeds, while "ok" or
        // "OK." falls into the error branch.
        if(result.trim().equals("OK")){
            userLocalStore.setEngineer(true);
            startActivity(new Intent(this, CarxHome.class));
            finish();
        }else{
            Toast.makeText(this,result,Toast.LENGTH_SHORT).show();
            // Restarting a fresh instance and finishing this one brings back the visible form and
            // an enabled button.
            startActivity(new Intent(this, CarxEngineerOTP.class));
            finish();
        }
    }

    /**
     * Only fills the field; the request still starts when the confirm button is pressed.
     */
    public void receivedSms(String message) {
        edtotp.setText(message);
    }
}

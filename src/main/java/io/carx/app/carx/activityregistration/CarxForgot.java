/*
 * Starts a password reset for a driver account. The user enters a 10-digit mobile and a new
 * password of at least 4 characters. onClick validates both, then posts only the mobile to
 * /users/reset through DownloadApkTask while a loading panel replaces the form. On an "OK" reply,
 * processFinish opens CarxResetOtp and passes the typed mobile and password as intent extras. Any
 * other reply is toasted and the screen restarts. The other two links simply open the registration
 * or login screens.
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
import android.widget.TextView;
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

public class CarxForgot extends AppCompatActivity implements AsyncResponse, View.OnClickListener {
    private FirebaseAnalytics mFirebaseAnalytics;
    Tracker mTracker;
    private Context context;
    private TextView registerlink;
    private TextView loginlink;
    private EditText mobileLogin;
    private EditText emailPassword;
    private Button login;
    private UserLocalStore userLocalStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carx_forgot);
        // Kept as a field because onClick uses it for the string resource and the connectivity
        // service.
        context = this;
        registerlink = (TextView) findViewById(R.id.carxforgotregister);
        loginlink = (TextView) findViewById(R.id.carxforgotlogin);
        mobileLogin = (EditText) findViewById(R.id.carxloginmobile);
        emailPassword = (EditText) findViewById(R.id.carxloginpassword);
        login = (Button) findViewById(R.id.carxloginsubmitbutton);
        login.setOnClickListener(this);
        loginlink.setOnClickListener(this);
        registerlink.setOnClickListener(this);
        userLocalStore = new UserLocalStore(context);
        Analytics ga = new Analytics(this.getApplication(),"CarX Forgot",context);
        ga.setAnalytics();
    }

    @Override
    public void onClick(View v) {
        String data;
        switch (v.getId()) {
            case R.id.carxforgotregister:
                // Neither link finishes this activity, so Back returns here.
                startActivity(new Intent(this, CarxRegister.class));
                break;
            case R.id.carxforgotlogin:
                startActivity(new Intent(this, CarxLogin.class));
                break;
            case R.id.carxloginsubmitbutton:
                try {
                    // The body is built before validation so the encoding exception is caught in
                    // one place. Only the mobile is sent; the password stays on the device until
                    // it is handed on in processFinish.
                    data = "&mobile=" + URLEncoder.encode(mobileLogin.getText().toString(), "UTF-8");
                    //URL address of the Loader
                    String url = context.getString(R.string.server_address) + "/users/reset";

                    // Mobile is checked before password and each failure only shows a toast. The
                    // button has not been disabled at this point, so nothing needs re-enabling.
                    // The check counts characters only, so "9876543210" passes and "98765" does
                    // not.
                    if (mobileLogin.getText().toString().length() != 10) {
                        Toast.makeText(this, "Enter Valid 10 digit mobile", Toast.LENGTH_SHORT).show();
                    }else if (emailPassword.getText().toString().length() < 4) {
                        Toast.makeText(this, "Enter Valid Password", Toast.LENGTH_SHORT).show();
                    } else {
                        // Disabled only once validation passes; the no-network and encoding-error
                        // paths turn it back on.
                        login.setEnabled(false);
                        //Check network Connection
                        ConnectivityManager connMgr = (ConnectivityManager)
                                context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                        // A null NetworkInfo means no active network, so it is tested before
                        // isConnected.
                        if (networkInfo != null && networkInfo.isConnected()) {
                            DownloadApkTask downloadApkTask = new DownloadApkTask();
                            downloadApkTask.delegate = this;
                            downloadApkTask.execute(url, data);
                            // Hiding the form and showing the loading panel marks the request as
                            // in flight until processFinish runs.
                            findViewById(R.id.forgotwindow).setVisibility(View.GONE);
                            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                            login.setEnabled(true);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    login.setEnabled(true);
                }
                break;
        }
    }

    public void processFinish(String result){
        // The reply must be exactly "OK" after trimming surrounding whitespace; case matters.
        if(result.trim().equals("OK")){
            // The extras carry what the user typed, read from the fields at reply time, under the
            // keys "mobile" and "password"; this activity is not finished here.
            Intent intent = new Intent(this, CarxResetOtp.class);
            intent.putExtra("mobile",mobileLogin.getText().toString());
            intent.putExtra("password",emailPassword.getText().toString());
            startActivity(intent);
        }else{
            Toast.makeText(this,result,Toast.LENGTH_SHORT).show();
            // A fresh instance replaces this one so the form is visible and the button enabled
            // again.
            startActivity(new Intent(this, CarxForgot.class));
            finish();
        }
    }
}

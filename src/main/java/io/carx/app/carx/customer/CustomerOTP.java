/*
 * Confirms a customer login with a one-time code. Tapping confirm sends the typed code, together
 * with the mobile and org email that CustomerLogin saved, to the engineerconfirm endpoint through
 * DownloadApkTask, and hides the form behind a loading panel. processFinish treats a plain-text
 * "OK" reply as success: it marks the user as a customer and opens CustomerHome. Any other reply
 * is shown as a toast and a fresh OTP screen is opened. receivedSms lets a caller fill the code
 * field.
 */
package io.carx.app.carx.customer;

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

public class CustomerOTP extends AppCompatActivity implements View.OnClickListener,AsyncResponse {
    Button btconfirm;
    EditText edtotp;
    UserLocalStore userLocalStore;
    // Analytics
    Tracker mTracker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_otp);
        edtotp=(EditText)findViewById(R.id.carxotp);
        btconfirm=(Button)findViewById(R.id.carxbutton);
        btconfirm.setOnClickListener(this);
        userLocalStore=new UserLocalStore(this);
        Analytics analytics=new Analytics(getApplication(),"Reset OTP",this);
        analytics.setAnalytics();
    }

    @Override
    public void onClick(View v) {
        String data;
        if(v.getId()==R.id.carxbutton){
            try {
                // The button is disabled first so a second tap cannot resend. The offline and
                // encoding-failure branches turn it back on.
                btconfirm.setEnabled(false);
                data="otp="+ URLEncoder.encode(edtotp.getText().toString(),"UTF-8");
                data+= "&mobile="+userLocalStore.getEngineerMobile();
                data+= "&org="+URLEncoder.encode(userLocalStore.getOrgEmail(),"UTF-8");
                String engineerURL = getString(R.string.server_address) + "/users/engineerconfirm";

                ConnectivityManager cm =
                        (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();
                if (isConnected) {
                    DownloadApkTask asyncTask = new DownloadApkTask();
                    asyncTask.delegate = this;
                    asyncTask.execute(engineerURL, data);
                    findViewById(R.id.otpresetwindow).setVisibility(View.GONE);
                    findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                }
                else{
                    Toast.makeText(CustomerOTP.this,"No Internet Connection", Toast.LENGTH_SHORT).show();
                    btconfirm.setEnabled(true);
                }
            } catch (UnsupportedEncodingException e) {
                btconfirm.setEnabled(true);
            }

        }
    }

    @Override
    public void processFinish(String result) {
        // Unlike the login reply, this one is not parsed as JSON. The trimmed text must equal "OK"
        // exactly, so "ok" or a JSON object counts as a failure.
        if(result.trim().equals("OK")){
            // In this document the customer flag is set only here, after the server confirms the
            // code.
            userLocalStore.setCustomer(true);
            startActivity(new Intent(CustomerOTP.this,CustomerHome.class));
            finish();
        }
        else{
            Toast.makeText(CustomerOTP.this,result,Toast.LENGTH_SHORT).show();
            // A new instance is started because the form was hidden when the code was sent, and a
            // fresh screen shows it again.
            startActivity(new Intent(CustomerOTP.this,CustomerOTP.class));
        }
    }
    /**
     * Puts the given text into the code field unchanged. It does not submit, so the user still has
     * to tap confirm.
     */
    public void receivedSms(String message){
        edtotp.setText(message);
    }
}

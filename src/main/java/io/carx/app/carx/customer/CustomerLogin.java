/*
 * Login screen for customers who sign in with a 10-digit mobile and an organisation email. The
 * login button checks the mobile's length and connectivity, sends both values to the customerlogin
 * endpoint through DownloadApkTask with this activity as delegate, and swaps the form for a
 * loading panel. On an "ok" status, processFinish saves the organisation, mobile, name, typed org
 * email and a Customer record in UserLocalStore, then opens CustomerOTP. Any other status or a
 * JSON error restarts this screen. The driver link opens CarxLogin, and the engineer link opens a
 * new CustomerLogin.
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.carx.app.carx.R;
import io.carx.app.carx.activityregistration.CarxLogin;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.datatransfer.DownloadApkTask;
import io.carx.app.carx.helpers.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerLogin extends AppCompatActivity implements AsyncResponse, View.OnClickListener {
    private Context context;
    private TextView register,forgotPass;
    private EditText mobileLogin,emailPassword,engineerMobile,engineerOrg;
    private Button  login,driverLink,engineerLink, engineerLogin;
    // Analytics
    Tracker mTracker;
    private FirebaseAnalytics mFirebaseAnalytics;
    boolean isDriver= true;
    private UserLocalStore userLocalStore;
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.customer_login);
        context = this;
        mobileLogin = (EditText) findViewById(R.id.carxloginmobile);
        emailPassword = (EditText) findViewById(R.id.carxloginpassword);
        engineerMobile=(EditText) findViewById(R.id.engineermobile);
        engineerOrg = (EditText) findViewById(R.id.orgEmail);
        forgotPass = (TextView) findViewById(R.id.carxloginforgot);
        register = (TextView) findViewById(R.id.carxloginregister);
        login = (Button) findViewById(R.id.carxloginsubmitbutton);
        engineerLogin = (Button) findViewById(R.id.engineerloginbutton);
        engineerLogin.setOnClickListener(this);
        engineerLink = (Button) findViewById(R.id.engineerlink);
        engineerLink.setOnClickListener(this);
        driverLink = (Button) findViewById(R.id.driverlink);
        driverLink.setOnClickListener(this);
        login.setOnClickListener(this);
        forgotPass.setOnClickListener(this);
        register.setOnClickListener(this);
        userLocalStore=new UserLocalStore(context);
        // Analytics is given the application, the screen name "CarX-Login" and this context.
        Analytics analytics=new Analytics(getApplication(),"CarX-Login",context);
        analytics.setAnalytics();
    }

    @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.engineerloginbutton:

                    String data;
                    String engineerURL = getString(R.string.server_address) + "/users/customerlogin";
                    try {
                        data = "&mobile=" + URLEncoder.encode(engineerMobile.getText().toString(), "UTF-8");
                        data += "&org=" + URLEncoder.encode(engineerOrg.getText().toString(), "UTF-8");
                        // Only the character count is checked, not whether each character is a
                        // digit. "12345" is rejected, but any ten characters pass.
                        if (engineerMobile.getText().toString().length() != 10) {
                            Toast.makeText(CustomerLogin.this, "Enter Valid 10 digit mobile", Toast.LENGTH_SHORT).show();
                        } else {
                            // The button is disabled before the request so a second tap cannot
                            // send a duplicate. It is re-enabled here only when offline; after a
                            // reply, the screen is either left for the OTP step or recreated.
                            engineerLogin.setEnabled(false);
                            ConnectivityManager cm =
                                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                            boolean isConnected = activeNetwork != null &&
                                    activeNetwork.isConnected();
                            if (isConnected) {
                                DownloadApkTask asyncTask = new DownloadApkTask();
                                asyncTask.delegate = this;
                                asyncTask.execute(engineerURL, data);
                                // The form is hidden while waiting, and nothing in this class
                                // shows it again. For that reason the failure paths below start a
                                // fresh CustomerLogin to get a usable form back.
                                findViewById(R.id.loginwindow).setVisibility(View.GONE);
                                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(CustomerLogin.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                engineerLogin.setEnabled(true);
                            }
                        }

                    } catch (UnsupportedEncodingException e) {
                        login.setEnabled(true);
                    }
                    break;
                case R.id.driverlink:
                    startActivity(new Intent(this, CarxLogin.class));
                    break;
                case R.id.engineerlink:
                    isDriver = false;
                    // Starts a new CustomerLogin on top of this one, and this instance is not
                    // finished.
                    startActivity(new Intent(this, CustomerLogin.class));
                    break;
            }
    }
    @Override
    public void processFinish(String result) {
        try {
                JSONObject main = new JSONObject(result);
                String status=main.getString("status").trim();
                if(status.equals("ok")){
                    // org_name and org_key come from the reply. The org email saved below is the
                    // trimmed text the user typed, which CustomerOTP, CustomerHome and
                    // CustomerHistory later send back as "org".
                    userLocalStore.storeOrganizationData(main.getString("org_name").trim(),main.getString("org_key").trim());
                    // This mobile, taken from the reply rather than the input field, is what
                    // CustomerOTP sends with the code.
                    userLocalStore.saveEngineerMobile(main.getString("mobile").trim());
                    userLocalStore.saveEngineerName(main.getString("name").trim());
                    userLocalStore.saveOrgEmail(engineerOrg.getText().toString().trim());
                    Customer customer=new Customer(main.getString("name").trim(),
                            main.getString("mobile").trim(),
                            main.getString("startDate").trim(),
                            main.getString("endDate").trim(),
                            main.getString("completed").trim(),
                            main.getString("remaining").trim(),
                            main.getString("coursestatus").trim(),
                            main.getString("upcoming").trim());
                    userLocalStore.storeCustomer(customer);
                    // The customer flag is not set here. CustomerOTP sets it once the code is
                    // confirmed.
                    startActivity(new Intent(this,CustomerOTP.class));
                }
                else {
                    // Any status other than "ok" shows the server's message, then replaces this
                    // screen with a fresh copy so the form is visible again.
                    Toast.makeText(CustomerLogin.this, main.getString("message").trim(), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(CustomerLogin.this, CustomerLogin.class));
                    finish();
                }
        }
        catch (JSONException e){
            // Reached for a reply that is not JSON, or when any expected key is missing, including
            // message. The raw reply text is shown as the toast.
            e.printStackTrace();
            Toast.makeText(CustomerLogin.this, result, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(CustomerLogin.this, CustomerLogin.class));
            finish();
        }
    }
}

/*
 * Signs up a new account and seeds the local user data. onCreate asks for permission to receive
 * SMS, and submit checks the name, a ten-character mobile number and the password length before
 * posting name, email, mobile and password to the adduser endpoint through a DownloadApkTask. On
 * an "ok" reply, processFinish builds a User from the server's user_id and creation_time plus the
 * typed inputs, stores it, rebuilds the subuser table with the user as key 0, copies that row into
 * the local store, and moves on to OTP validation. Other replies show their message and relaunch
 * this screen. Two links open the forgot-password and login screens.
 */
package io.carx.app.carx.activityregistration;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.datatransfer.DownloadApkTask;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Subuser;
import io.carx.app.carx.helpers.User;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CarxRegister extends AppCompatActivity implements View.OnClickListener, AsyncResponse{

    private EditText edtname, edtmobile, edtemail, edtpassword;
    private Button btlogin;
    private TextView forgotPass,login;
    Tracker mTracker;
    FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Shared by processFinish and authenticate; it is created in onCreate, so neither can be used
     * before onCreate has run.
     */
    private UserLocalStore userLocalStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carx_register);

        edtname = (EditText) findViewById(R.id.carxregistername);
        edtemail = (EditText) findViewById(R.id.carxregisteremail);
        edtmobile = (EditText) findViewById(R.id.carxregistermobile);
        edtpassword = (EditText) findViewById(R.id.carxregisterpassword);

        forgotPass = (TextView) findViewById(R.id.carxregisterforgot);
        login = (TextView) findViewById(R.id.carxregisterlogin);
        btlogin = (Button) findViewById(R.id.carxregistersubmitbutton);

        btlogin.setOnClickListener(this);
        forgotPass.setOnClickListener(this);
        login.setOnClickListener(this);

        userLocalStore = new UserLocalStore(this);

        // check receive SMS permission and request it if not granted
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            // The permission is asked for only when no rationale is due; if the platform says to
            // explain first, nothing is requested here.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.RECEIVE_SMS)) {
                // Request code 2 identifies this request in any permission result callback.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.RECEIVE_SMS},
                        2);
            }
        }
        /////////////// analytics /////////////////////
        Application application = getApplication();
        Analytics analytics = new Analytics(application,"CarX-Home",this);
        analytics.setAnalytics();
    }

    private boolean authenticate() {
        return userLocalStore.getUserLoggedIn();
    }

    @Override
    public void processFinish(String s){
        // Logs the raw reply at error level on every call, whether it succeeded or not.
        Log.e("error", s);
        try{
            JSONObject jsLoggedInUser = new JSONObject(s);
            if(jsLoggedInUser.getString("status").trim().equals("ok")){
                // The trimmed id is parsed as an int, so " 42 " becomes 42; name and mobile are
                // trimmed, but the email is stored as typed.
                User user = new User(Integer.parseInt(jsLoggedInUser.getString("user_id").trim()), edtname.getText().toString().trim(),
                        edtemail.getText().toString(),edtmobile.getText().toString().trim(),jsLoggedInUser.getString("creation_time"));
                userLocalStore.storeUserData(user);

                DatabaseHelper dh = DatabaseHelper.getInstance(getApplicationContext());
                // Both handles come from the same helper: the drop goes through the writable one
                // and the create through the readable one.
                SQLiteDatabase db = dh.getReadableDatabase();
                SQLiteDatabase dbw = dh.getWritableDatabase();
                // Dropping and recreating the table clears sub-users left by any earlier account
                // on this device before the new owner row is added.
                dbw.execSQL("drop table if exists subuser");

                db.execSQL("CREATE TABLE IF NOT EXISTS subuser(_id INTEGER PRIMARY KEY AUTOINCREMENT, key INTEGER, name TEXT, mobile TEXT, slot TEXT, additional TEXT);");

                // Inserts the account owner under key 0 through the writable handle; the query
                // below selects that key.
                dh.addSubUser(0, edtname.getText().toString().trim(), edtmobile.getText().toString().trim(),edtemail.getText().toString(),"",dbw);

                // Selects the rows with key 0; the loop passes each matching row to storeSubuser
                // in order.
                Cursor c = db.query("subuser", new String[]{"key", "name", "mobile", "slot", "additional"}, "key = ? ",new String[]{"0"}, null, null, null);

                if (c.moveToFirst()) {
                    do {
                        // Column indexes follow the projection order: key, name, mobile, slot,
                        // additional.
                        Subuser subuser = new Subuser(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4));
                        userLocalStore.storeSubuser(subuser);
                    } while (c.moveToNext());
                }
                // Closed before leaving so the cursor does not outlive this activity.
                c.close();
                // The next screen verifies the mobile number with a one-time code.
                startActivity(new Intent(CarxRegister.this, CarxValidationOtp.class));
                finish();
            }
            else{
                Log.e("registration",jsLoggedInUser.getString("message").trim());
                Toast.makeText(CarxRegister.this, jsLoggedInUser.getString("message").trim(), Toast.LENGTH_SHORT).show();
                // Relaunching brings back a fresh form, since this one is hidden behind the
                // loading panel.
                startActivity(new Intent(CarxRegister.this, CarxRegister.class));
                finish();
            }
        }catch(JSONException e)
        {
            e.printStackTrace();
            Toast.makeText(CarxRegister.this, s, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(CarxRegister.this, CarxRegister.class));
            finish();
        }
        // Runs after every branch, including after finish has been called.
        btlogin.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.carxregisterforgot:
                startActivity(new Intent(CarxRegister.this, CarxForgot.class));
                break;

            case R.id.carxregisterlogin:
                startActivity(new Intent(CarxRegister.this, CarxLogin.class));
                break;

            case R.id.carxregistersubmitbutton:
                try{
                    // The checks run in order and stop at the first failure: an empty name, then a
                    // mobile that is not exactly 10 characters after trimming, then a password
                    // shorter than 4 characters. For example, a 9-digit mobile shows the mobile
                    // message even when the password is also short.
                    if(edtname.getText().toString().trim().length()<1)
                        Toast.makeText(CarxRegister.this, "Enter Valid Name",Toast.LENGTH_SHORT).show();
                    else if(edtmobile.getText().toString().trim().length()!=10)
                        Toast.makeText(CarxRegister.this, "Enter Valid Mobile",Toast.LENGTH_SHORT).show();
                    else if(edtpassword.getText().toString().length()<4)
                        Toast.makeText(CarxRegister.this, "Password must have atleast 5 characters",Toast.LENGTH_SHORT).show();
                    else{
                        btlogin.setEnabled(false);
                        // Each value is percent-encoded and joined with &, so a password that
                        // contains & or = arrives intact.
                        String post =
                                "name=" + URLEncoder.encode(edtname.getText().toString().trim(),"UTF-8") + "&" +
                                        "email=" + URLEncoder.encode(edtemail.getText().toString(), "UTF-8") + "&" +
                                        "mobile=" + URLEncoder.encode(edtmobile.getText().toString().trim(), "UTF-8") + "&" +
                                        "password=" + URLEncoder.encode(edtpassword.getText().toString(), "UTF-8");

                        String link = getString(R.string.server_address)+"/users/adduser";

                        ConnectivityManager cM = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo nInfo = cM.getActiveNetworkInfo();
                        if(nInfo != null && nInfo.isConnected()==true){
                            // A new task is made on each tap, since an AsyncTask can be executed
                            // only once.
                            DownloadApkTask downloadApkTask = new DownloadApkTask();
                            downloadApkTask.delegate = this;
                            downloadApkTask.execute(link,post);
                            findViewById(R.id.registerwindow).setVisibility(View.GONE);
                            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                        }
                        else{
                            Toast.makeText(CarxRegister.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                            btlogin.setEnabled(true);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    btlogin.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }
}

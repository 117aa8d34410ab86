/*
 * Drives the login screen, which has two tabs: one for drivers (mobile plus password) and one for
 * engineers (mobile plus organisation email). The tab buttons toggle which form is visible and set
 * isDriver. onClick validates the active form and posts it to /users/login or /users/trainerlogin
 * through DownloadApkTask. processFinish reads isDriver to decide how to parse the JSON reply. A
 * driver reply fills UserLocalStore, connects the CarX library and rebuilds the local subuser
 * table before opening CarxHome, or opens CarxValidationOtp for an unverified account. An engineer
 * reply stores the organisation and engineer details that CarxEngineerOTP then reads.
 */
package io.carx.app.carx.activityregistration;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxHome;
import io.carx.app.carx.customer.CustomerLogin;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.datatransfer.DownloadApkTask;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Car;
import io.carx.app.carx.helpers.Subuser;
import io.carx.app.carx.helpers.User;
import io.carx.app.carxsdk.CarX;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CarxLogin extends AppCompatActivity implements AsyncResponse, View.OnClickListener {
    private FirebaseAnalytics mFirebaseAnalytics;
    Tracker mTracker;
    private Context context; //Reference to current Context
    private TextView forgotPass, register;
    private EditText mobileLogin, emailPassword, engineerMobile, engineerOrg;
    private Button login, driverLink, engineerLink, customerLink, engineerLogin;
    private UserLocalStore userLocalStore;
    /**
     * Starts as true so the driver form is assumed; only the tab buttons change it, and
     * processFinish reads it to pick a parsing branch.
     */
    boolean isDriver = true;

    // Activity Methods Start Here
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Super, set content View
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carx_login);
        // Saving Global context
        context = this;
        // Activity Parameters
        mobileLogin = (EditText) findViewById(R.id.carxloginmobile);
        emailPassword = (EditText) findViewById(R.id.carxloginpassword);
        engineerMobile = (EditText) findViewById(R.id.engineermobile);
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
        customerLink = (Button) findViewById(R.id.customerlink);
        customerLink.setOnClickListener(this);
        login.setOnClickListener(this);
        forgotPass.setOnClickListener(this);
        register.setOnClickListener(this);
        userLocalStore = new UserLocalStore(this.context);
        Analytics ga = new Analytics(this.getApplication(),"CarX-Home",this);
        ga.setAnalytics();
    }

    @Override
    public void onClick(View v) {
        String data;
        final Context context;
        context = this;
        switch (v.getId()) {
            case R.id.carxloginregister:
                // finish only schedules removal, so startActivity still runs; the login screen is
                // not kept under registration.
                finish();
                startActivity(new Intent(this, CarxRegister.class));
                break;
            case R.id.carxloginforgot:
                startActivity(new Intent(this, CarxForgot.class));
                break;
            case R.id.customerlink:
                startActivity(new Intent(this, CustomerLogin.class));
                break;
            case R.id.engineerloginbutton:
                try {
                    // The engineer body carries the mobile and org email, both URL-encoded.
                    data = "&mobile=" + URLEncoder.encode(engineerMobile.getText().toString(), "UTF-8");
                    data += "&org=" + URLEncoder.encode(engineerOrg.getText().toString(), "UTF-8");
                    //URL address of the Loader
                    String url = context.getString(R.string.server_address) + "/users/trainerlogin";
                    // Only the mobile length is checked here; the org field may be empty.
                    if (engineerMobile.getText().toString().length() != 10) {
                        Toast.makeText(this, "Enter Valid 10 digit mobile", Toast.LENGTH_SHORT).show();
                    } else {
                        // Disabled before the network check; the no-network branch turns it back
                        // on.
                        engineerLogin.setEnabled(false);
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
                            // The whole login window is hidden while the request runs, and
                            // processFinish always leaves this activity on every path.
                            findViewById(R.id.loginwindow).setVisibility(View.GONE);
                            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                            engineerLogin.setEnabled(true);
                        }
                    }
                } catch (UnsupportedEncodingException e) {
                    login.setEnabled(true);
                }
                break;
            case R.id.carxloginsubmitbutton:
                try {
                    // The driver body carries the mobile and password, both URL-encoded before
                    // validation so the single catch covers the encoding exception.
                    data = "&mobile=" + URLEncoder.encode(mobileLogin.getText().toString(), "UTF-8");
                    data += "&password=" + URLEncoder.encode(emailPassword.getText().toString(), "UTF-8");
                    //URL address of the Loader
                    String url = context.getString(R.string.server_address) + "/users/login";
                    // Checks mobile first, then password; a failure shows one toast and sends
                    // nothing. For example, a 10-character mobile with a 3-character password
                    // stops at the second check.
                    if (mobileLogin.getText().toString().length() != 10) {
                        Toast.makeText(this, "Enter Valid 10 digit mobile", Toast.LENGTH_SHORT).show();
                    } else if (emailPassword.getText().toString().length() < 4) {
                        Toast.makeText(this, "Enter Valid Password", Toast.LENGTH_SHORT).show();
                    } else {
                        login.setEnabled(false);
                        //Check network Connection
                        ConnectivityManager connMgr = (ConnectivityManager)
                                context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isConnected()) {
                            DownloadApkTask downloadApkTask = new DownloadApkTask();
                            downloadApkTask.delegate = this;
                            downloadApkTask.execute(url, data);
                            findViewById(R.id.loginwindow).setVisibility(View.GONE);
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
            case R.id.driverlink:
                // Switches to the driver form and thickens its tab underline.
                isDriver = true;
                findViewById(R.id.engineerLogin).setVisibility(View.GONE);
                findViewById(R.id.driverLogin).setVisibility(View.VISIBLE);
                findViewById(R.id.engineerlink).setBackgroundResource(R.drawable.bottom_border_thin);
                findViewById(R.id.driverlink).setBackgroundResource(R.drawable.bottom_border_thick);
                break;
            case R.id.engineerlink:
                // From here on, a reply is parsed by the engineer branch of processFinish.
                isDriver = false;
                findViewById(R.id.driverLogin).setVisibility(View.GONE);
                findViewById(R.id.engineerLogin).setVisibility(View.VISIBLE);
                findViewById(R.id.driverlink).setBackgroundResource(R.drawable.bottom_border_thin);
                findViewById(R.id.engineerlink).setBackgroundResource(R.drawable.bottom_border_thick);
                break;
        }
    }

    public void processFinish(String result) {
        // The branch depends on which tab was active when the reply arrives, not on which endpoint
        // was called.
        if (isDriver) {
            try {
                // An unparseable reply, or any missing key read with getString, throws
                // JSONException and lands in the catch below, which shows the raw reply. Values
                // stored before the missing key remain stored.
                JSONObject jsonObject = new JSONObject(result);
                // The JSON status is compared in lower case ("ok"), unlike the plain-text "OK"
                // replies on the other screens.
                if (jsonObject.getString("status").trim().equals("ok")) {
                    // The mobile stored with the user is the one typed into the form, not a value
                    // from the reply.
                    User user = new User(Integer.parseInt(jsonObject.getString("user_id").trim()), jsonObject.getString("name").trim(), jsonObject.getString("email").trim(), mobileLogin.getText().toString(), jsonObject.getString("creation_time"));
                    userLocalStore.storeUserData(user);

                    Car car = new Car(jsonObject.getString("car_id").trim(), jsonObject.getString("car").trim(), jsonObject.getString("manufacturer").trim(), jsonObject.getString("model").trim(), jsonObject.getString("fuel").trim());
                    userLocalStore.storeCarData(car);
                    // Organisation name and key are saved locally; the key is also passed to the
                    // CarX library on the next lines.
                    userLocalStore.storeOrganizationData(jsonObject.getString("org_name").trim(), jsonObject.getString("org_key").trim());

                    CarX carX = new CarX(getApplicationContext());
                    // Connects the CarX library with the user's name, the car value, the typed
                    // mobile and the organisation key.
                    carX.connect(user.name, car.car, user.mobile, jsonObject.getString("org_key").trim());
                    //save journey Id
                    userLocalStore.saveJourneyId(Integer.parseInt(jsonObject.getString("journey")));
                    // The same journey id is saved in both the app's store and the library's own
                    // store, so each side reads it independently.
                    CarXLibraryLocalStore carXLibraryLocalStore = new CarXLibraryLocalStore(getApplicationContext());
                    carXLibraryLocalStore.saveJourneyId(Integer.parseInt(jsonObject.getString("journey")));
                    String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                    // Only whether a Firebase token exists is logged, never the token itself.
                    Log.e("Login Firebase", refreshedToken != null ? "token available" : "no token");

                    // Only the value "2" counts as verified; any other value, including "1",
                    // routes to CarxValidationOtp without marking the user logged in.
                    if (jsonObject.getString("is_verified").trim().equals("2")) {
                        userLocalStore.setUserLoggedIn(true);
                        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                        SQLiteDatabase sqLiteDatabase = db.getReadableDatabase();
                        SQLiteDatabase sqLiteWriteDatabase = db.getWritableDatabase();
                        // Dropping and recreating the table makes the local subuser list match
                        // this reply exactly, with no rows left from an earlier login.
                        sqLiteWriteDatabase.execSQL("drop table if exists subuser");
                        sqLiteWriteDatabase.execSQL("CREATE TABLE IF NOT EXISTS subuser(_id INTEGER PRIMARY KEY AUTOINCREMENT, key INTEGER, name TEXT, mobile TEXT, slot TEXT, additional TEXT);");
                        // The subuser list is packed as records ending in '&' with comma-separated
                        // fields. For example, "1,A,m1,s1,&2,B,m2,s2,x&" loses its final '&' and
                        // splits into two records.
                        String subuser = jsonObject.getString("subusers").trim();
                        subuser = subuser.substring(0, subuser.length() - 1);
                        String subusers[] = subuser.split("&");
                        for (int i = 0; i < subusers.length; i++) {
                            // Passing -1 as the limit keeps trailing empty fields, so "1,A,m1,s1,"
                            // yields five fields with an empty fifth and str[4] exists.
                            String str[] = subusers[i].split(",", -1);
                            // Fields are passed in the order 0, 1, 3, 2, 4, so the third and
                            // fourth text fields reach addSubUser swapped relative to their
                            // position in the record.
                            db.addSubUser(Integer.parseInt(str[0]), str[1], str[3], str[2], str[4], sqLiteWriteDatabase);
                        }
                        // Selects only rows whose key is 0; each one found is handed to
                        // storeSubuser in turn.
                        Cursor cr = sqLiteDatabase.query("subuser", new String[]{"key", "name", "mobile", "slot", "additional"},
                                "key = ? ", new String[]{"0"}, null, null, null);
                        if (cr.moveToFirst()) {
                            do {
                                Subuser subuser1 = new Subuser(cr.getInt(0), cr.getString(1), cr.getString(2), cr.getString(3), cr.getString(4));
                                userLocalStore.storeSubuser(subuser1);
                            } while (cr.moveToNext());
                        }
                        // The cursor is closed before leaving the screen.
                        cr.close();
                        // Only reached after the table rebuild, so CarxHome sees the new subuser
                        // data.
                        startActivity(new Intent(this, CarxHome.class));
                        finish();
                    } else {
                        startActivity(new Intent(this, CarxValidationOtp.class));
                        finish();
                    }
                } else {
                    // A non-ok status shows the server's message and restarts this screen to bring
                    // the hidden form back.
                    Toast.makeText(this, jsonObject.getString("message").trim(), Toast.LENGTH_LONG).show();
                    startActivity(new Intent(this, CarxLogin.class));
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, CarxLogin.class));
                finish();
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getString("status").trim().equals("ok")) {
                    // The engineer branch needs only org name and key, mobile and name from the
                    // reply; the org email comes from the form.
                    userLocalStore.storeOrganizationData(jsonObject.getString("org_name").trim(), jsonObject.getString("org_key").trim());
                    userLocalStore.saveEngineerMobile(jsonObject.getString("mobile").trim());
                    userLocalStore.saveEngineerName(jsonObject.getString("name").trim());
                    // CarxEngineerOTP reads this email and the saved mobile to build its
                    // confirmation request.
                    userLocalStore.saveOrgEmail(engineerOrg.getText().toString().trim());
                    // This activity is not finished here, so it stays on the back stack beneath
                    // the OTP screen.
                    startActivity(new Intent(this, CarxEngineerOTP.class));
                } else {
                    Toast.makeText(this, jsonObject.getString("message").trim(), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, CarxLogin.class));
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(this, result, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(this, CarxLogin.class));
                finish();
            }
        }
    }
}

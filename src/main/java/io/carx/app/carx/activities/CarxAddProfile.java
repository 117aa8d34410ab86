/*
 * Runs the screen for adding a driver or vehicle profile to the organization, backed by two server
 * calls. While the mobile field is edited, a lookup to the getmobile endpoint starts once the
 * number is exactly ten characters. Its reply, handled by CheckDataSync, shows the hidden name and
 * vehicle boxes and fills them. The add button sends every field plus the organization details to
 * the addmobile endpoint. Any reply whose api is not "getmobile" then stores the vehicle through
 * DatabaseHelper and opens CarxVehicleProfiles. The taskChecker flag, shared by the text watcher
 * and CheckDataSync, keeps a second lookup from starting while one is pending. onStart sends users
 * who are neither engineers nor logged in to CarxLogin.
 */
package io.carx.app.carx.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carx.activityregistration.CarxLogin;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.datatransfer.DownloadApkTask;
import io.carx.app.carx.helpers.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CarxAddProfile extends AppCompatActivity implements View.OnClickListener, AsyncResponse {
    Context context;
    private Button makeprofile;
    EditText name;
    EditText mobile;
    EditText info;
    UserLocalStore userLocalStore;
    DatabaseHelper userDbHelper;
    SQLiteDatabase sqLiteWriteDatabase;
    SQLiteDatabase sqLiteReadDatabase;
    /**
     * onClick replaces this instance with a new task for each submission.
     */
    private DownloadApkTask downloadApkTask = new DownloadApkTask();
    /**
     * Set true when a lookup starts. It is cleared only when a reply with api "getmobile" is
     * parsed, and until then further typing starts no new lookup.
     */
    boolean taskChecker = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.activity_carx_add_profile);
        stub.inflate();
        // Unlike the add-on-the-fly screen, the activity itself is kept as the context here.
        context = this;
        userLocalStore = new UserLocalStore(this);
        userDbHelper = DatabaseHelper.getInstance(getApplicationContext());
        sqLiteReadDatabase = userDbHelper.getReadableDatabase();
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();
        makeprofile = (Button) findViewById(R.id.addvehicle);
        name = (EditText) findViewById(R.id.vehname);
        mobile = (EditText) findViewById(R.id.vehmobile);
        info = (EditText) findViewById(R.id.vehnumber);
        makeprofile.setOnClickListener(this);
        Analytics analytics = new Analytics(getApplication(), "CarX Add Vehicle", context);
        analytics.setAnalytics();
        // The name and vehicle-number boxes stay hidden until a lookup reply reveals them.
        findViewById(R.id.drivernamebox).setVisibility(View.GONE);
        findViewById(R.id.vehiclenumberbox).setVisibility(View.GONE);
        TextWatcher searchModelTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke. For example, "9876543210" (ten characters) starts a
                // lookup, while nine or eleven characters do not. Trimming only drops outer
                // spaces, so inner spaces still count toward the ten.
                if (filterLongEnough() && !taskChecker) {

                    ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                        findViewById(R.id.maincontainer).setVisibility(View.GONE);
                        String params = "";
                        String urlGet = getString(R.string.server_address) + "/users/getmobile";
                        try {
                            params = "mobile=" + URLEncoder.encode(mobile.getText().toString(), "UTF-8") + "&email=" + URLEncoder.encode(userLocalStore.getOrgEmail(), "UTF-8");

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The CheckDataSync constructor starts the request itself, so no reference
                        // is kept. The flag is raised right after, before any reply can come back.
                        new CheckDataSync(urlGet,params);
                        taskChecker = true;
                    } else {
                        // The flag stays false here, so the next edit at ten characters tries the
                        // lookup again.
                        Toast.makeText(CarxAddProfile.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            private boolean filterLongEnough() {
                return mobile.getText().toString().trim().length() == 10;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };


        mobile.addTextChangedListener(searchModelTextWatcher);
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.addvehicle) {
            // Only the name is required. Mobile and info may be empty and are still sent.
            if (name.getText().length() >= 1 ) {
                makeprofile.setEnabled(false);
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                if (networkInfo != null && networkInfo.isConnected()) {
                    findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                    findViewById(R.id.maincontainer).setVisibility(View.GONE);
                    String params = "";
                    String urlGet = getString(R.string.server_address) + "/users/addmobile";
                    userLocalStore.getStoreCarData();
                    try {
                        // Every value is URL-encoded. A name of "Ann Lee", for instance, is sent
                        // as "name=Ann+Lee", and the organization email, name, key and the
                        // engineer's mobile come from UserLocalStore.
                        params = "mobile=" + URLEncoder.encode(mobile.getText().toString(), "UTF-8") + "&name=" + URLEncoder.encode(name.getText().toString(), "UTF-8") + "&info=" + URLEncoder.encode(info.getText().toString(), "UTF-8") + "&org=" + URLEncoder.encode(userLocalStore.getOrgEmail(), "UTF-8") + "&orgName=" + URLEncoder.encode(userLocalStore.getOrganizationData().org_name, "UTF-8") + "&orgKey=" + URLEncoder.encode(userLocalStore.getOrganizationData().org_key, "UTF-8")+"&empMobile="+URLEncoder.encode(userLocalStore.getEngineerMobile(),"UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    downloadApkTask = new DownloadApkTask();
                    // The activity is the delegate for the add call, while lookups use
                    // CheckDataSync. Each reply therefore reaches its own processFinish.
                    downloadApkTask.delegate = this;
                    downloadApkTask.execute(urlGet, params);
                } else {
                    makeprofile.setEnabled(true);
                    Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Please enter the name (mandatory)", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void processFinish(String output) {

        // The spinner is hidden before parsing, so the form returns even when the reply is not
        // valid JSON.
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        findViewById(R.id.maincontainer).setVisibility(View.VISIBLE);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(output);
            // A reply tagged "getmobile" is skipped here, and any other api value is treated as a
            // completed add. The local row takes the text in the fields at reply time, with id 0
            // and two empty strings.
            if (!jsonObject.getString("api").trim().equals("getmobile")) {
                userDbHelper.addVehicles(0, name.getText().toString(), mobile.getText().toString(), info.getText().toString(), "", "", sqLiteWriteDatabase);
                Intent i = new Intent(this, CarxVehicleProfiles.class);
                // This activity is not finished, so back from the profile list returns to the
                // filled-in form.
                startActivity(i);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Checked on every start, including a return from another screen. The login screen opens on
     * top of this one instead of replacing it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (authenticate()) {
        } else {
            startActivity(new Intent(this, CarxLogin.class));
        }
    }

    /**
     * An engineer passes without the logged-in flag; anyone else depends on getUserLoggedIn.
     */
    private boolean authenticate() {
        if (userLocalStore.isEngineer()) {
            return true;

        }
        return userLocalStore.getUserLoggedIn();
    }

    /**
     * Reacts only to the "org" message by opening NotifySmsReceived over this screen.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("message").equals("org")) {
                startActivity(new Intent(CarxAddProfile.this, NotifySmsReceived.class));
            }

        }
    };


    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("confirmorg"));

    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);

        super.onPause();
    }

    /**
     * A separate AsyncResponse, so replies to the mobile lookup do not go through the activity's
     * processFinish, which treats its replies as add results.
     */
    private class CheckDataSync implements AsyncResponse {

        CheckDataSync(String Url , String params) {
            DownloadApkTask downloadApkTask = new DownloadApkTask();
            downloadApkTask.delegate = this;
            downloadApkTask.execute(Url, params);
        }


        @Override
        public void processFinish(String output) {

            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            findViewById(R.id.maincontainer).setVisibility(View.VISIBLE);
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(output);
                // On a matching reply it clears the pending flag, reveals both boxes, enables the
                // add button and fills name and info from the "name" and "vehicle" keys. If either
                // key is missing, getString throws and the catch leaves the flag set.
                if (jsonObject.getString("api").trim().equals("getmobile")) {
                    taskChecker = false;
                    findViewById(R.id.drivernamebox).setVisibility(View.VISIBLE);
                    findViewById(R.id.vehiclenumberbox).setVisibility(View.VISIBLE);
                    makeprofile.setEnabled(true);
                    name.setText(jsonObject.getString("name"));
                    info.setText(jsonObject.getString("vehicle"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }


}

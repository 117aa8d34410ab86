/*
 * Lets a signed-in user create a sub-profile from a form in which only the name is required. On a
 * button press, onClick checks for an active network connection. It then URL-encodes the form
 * fields together with the stored user id and car id, and hands the server URL and that string to
 * DownloadApkTask. Because this activity is the task's delegate, the reply arrives in
 * processFinish. There it must parse as an integer id, which is then saved with the form values
 * through DatabaseHelper before CarxSubProfile opens. The submit button is disabled while a
 * request is pending. The login check runs in onStart, and a local broadcast receiver is active
 * only between onResume and onPause.
 */
package io.carx.app.carx.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carx.activityregistration.CarxLogin;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.datatransfer.DownloadApkTask;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Car;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CarxMakeProfile extends AppCompatActivity implements View.OnClickListener,AsyncResponse {

    Context context;
    EditText name, mobile, slot, info;
    private Button makeprofile;
    UserLocalStore userLocalStore;
    View view, viewtxt;
    TextView pinvisibility;

    /**
     * The writable handle is the one passed to addSubUser once the server has returned the new id.
     */
    SQLiteDatabase sqLiteReadDatabase, sqLiteWriteDatabase;
    DatabaseHelper userDbHelper;

    /**
     * One task instance is shared by onClick and processFinish; after a non-numeric reply it is
     * replaced, so the next button press executes a new instance.
     */
    private DownloadApkTask downloadApkTask = new DownloadApkTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared layout holds a ViewStub that receives this screen's form; the form views
        // exist only after inflate, so the findViewById calls for them must come after it.
        setContentView(R.layout.common_fragment);

        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.carx_make_profile);
        stub.inflate();

        context = this;
        userLocalStore = new UserLocalStore(context);

        userDbHelper = DatabaseHelper.getInstance(getApplicationContext());
        sqLiteReadDatabase = userDbHelper.getReadableDatabase();
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();

        makeprofile = (Button) findViewById(R.id.carxmakeprofilebutton);
        name = (EditText) findViewById(R.id.carxmakeprofilename);
        mobile = (EditText) findViewById(R.id.carxmakeprofilemobile);
        slot = (EditText) findViewById(R.id.carxmakeprofileslot);
        info = (EditText) findViewById(R.id.carxmakeprofileinfo);

        view = findViewById(R.id.setpindiv);
        viewtxt = findViewById(R.id.visibilitytext);
        pinvisibility = (TextView) findViewById(R.id.pinvisibility);
        // OR-ing the underline flag into the existing paint flags keeps the other flags set, so
        // the label looks like a link.
        pinvisibility.setPaintFlags(pinvisibility.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        pinvisibility.setOnClickListener(this);
        makeprofile.setOnClickListener(this);

        Analytics a = new Analytics(getApplication(), "CarX New Profile", context);
        a.setAnalytics();

    }

    @Override
    public void onBackPressed() {
        // Back first closes an open navigation drawer and only leaves the screen when the drawer
        // is already closed.
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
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
        switch (v.getId()) {
            case R.id.carxmakeprofilebutton:
                // Only emptiness is checked, and the text is not trimmed, so a name of a single
                // space passes.
                if (name.getText().length() >= 1) {
                    // Disabled before the request so repeated taps cannot start a second one; it
                    // is turned back on when there is no connection or the reply is not a number.
                    makeprofile.setEnabled(false);
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    // getActiveNetworkInfo returns null when no network is active, so the null
                    // test must come before isConnected.
                    boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
                    if (isConnected) {
                        String url = getString(R.string.server_address) + "/pages/getnextkey";

                        Car carxData = userLocalStore.getStoreCarData();
                        // Builds a form-urlencoded body, for example name "Ann Lee" becomes
                        // name=Ann+Lee, and the slot field's text is sent under the key email; if
                        // encoding throws, data stays empty.
                        String data = "";
                        try {
                            data = URLEncoder.encode("user_id", "UTF-8")
                                    + "=" + URLEncoder.encode(Integer.toString(userLocalStore.getIntData("user_id")), "UTF-8") + "&" +
                                    URLEncoder.encode("name", "UTF-8") + "="
                                    + URLEncoder.encode(name.getText().toString(), "UTF-8") + "&" +
                                    URLEncoder.encode("mobile", "UTF-8") + "="
                                    + URLEncoder.encode(mobile.getText().toString(), "UTF-8") + "&" +
                                    URLEncoder.encode("email", "UTF-8") + "="
                                    + URLEncoder.encode(slot.getText().toString(), "UTF-8") + "&" +
                                    URLEncoder.encode("info", "UTF-8") + "="
                                    + URLEncoder.encode(info.getText().toString(), "UTF-8") + "&" +
                                    URLEncoder.encode("car_id", "UTF-8") + "="
                                    + URLEncoder.encode(carxData.car_id, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }


                        // Set before execute so the reply reaches processFinish in this activity.
                        downloadApkTask.delegate = this;

                        downloadApkTask.execute(url, data);
                    } else {
                        Toast toast = Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT);
                        toast.show();
                        makeprofile.setEnabled(true);
                    }

                } else {
                    // The button was never disabled on this path, so the user can correct the name
                    // and press again.
                    Toast toast = Toast.makeText(this, "Please enter the name (mandatory)", Toast.LENGTH_SHORT);
                    toast.show();
                }
                break;
            case R.id.pinvisibility:
                // Clicking the underlined label hides that text and reveals the pin section in its
                // place.
                viewtxt.setVisibility(View.GONE);
                view.setVisibility(View.VISIBLE);

                break;
        }
    }

    @Override
    public void processFinish(String output) {
        // The reply should be the new profile's numeric key; trimming first lets a reply such as "
        // 42\n" parse to 42.
        String id = output.trim();
        int value;
        try {
            value = Integer.parseInt(id);
        } catch (NumberFormatException e) {
            // Any reply that is not an integer lands here, for example an error text, and the form
            // stays filled so the user can retry.
            Toast.makeText(this, "Unable to create the profile. Please try again", Toast.LENGTH_SHORT).show();
            downloadApkTask = new DownloadApkTask();
            makeprofile.setEnabled(true);
            return;
        }
        // Saves the sub-user under the server id with the same values that were sent, then opens
        // CarxSubProfile and finishes, so Back does not return to this form.
        userDbHelper.addSubUser(value,name.getText().toString(),mobile.getText().toString(),slot.getText().toString(),info.getText().toString(),sqLiteWriteDatabase);
         Intent i = new Intent(this, CarxSubProfile.class);
            startActivity(i);
        finish();
        makeprofile.setEnabled(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just creation; when the check fails, the login screen is
        // started on top and this activity stays beneath it.
        if (!authenticate()) {
            Intent loginintent = new Intent(this, CarxLogin.class);
            startActivity(loginintent);
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            // Only the message value "org" opens NotifySmsReceived; other values are ignored.
            if (message.equals("org")) {
                Intent startintent = new Intent(CarxMakeProfile.this, NotifySmsReceived.class);
                startActivity(startintent);
            }
        }
    };

    private boolean authenticate() {
        // The engineer flag is checked first and grants access even when the logged-in flag is
        // false.
        if (userLocalStore.isEngineer()) {
            return true;
        }
        return userLocalStore.getUserLoggedIn();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "confirmorg".
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("confirmorg"));
    }

    @Override
    protected void onPause() {
            // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }
}

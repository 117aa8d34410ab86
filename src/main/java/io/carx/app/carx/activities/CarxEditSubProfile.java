/*
 * Edits or deletes the sub-user currently held in UserLocalStore. onCreate fills the form from the
 * stored sub-user, and onClick sends either a delete or an edit request to the server. The same
 * change is applied to SQLite, and edits are also written to the local store, before the activity
 * moves to another screen without waiting for the server reply. onStart opens the login screen
 * when authenticate fails, and while the activity is resumed a local receiver opens the SMS notice
 * screen.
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
import io.carx.app.carx.helpers.Slider;
import io.carx.app.carx.helpers.Subuser;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CarxEditSubProfile extends AppCompatActivity implements View.OnClickListener, AsyncResponse {

    private Button saveprofile;
    private TextView deletebutton;
    EditText name;
    EditText mobile;
    EditText slot;
    EditText info;
    /**
     * Key of the sub-user loaded in onCreate; it selects the row in both server requests and both
     * database calls.
     */
    int subukey;
    Context context;
    /**
     * Holds the additional text and is refreshed from the info field just before a save.
     */
    String infopin;
    /**
     * A single task instance is created in onCreate. Each branch that executes it also finishes
     * the activity after disabling its button, so it runs at most once.
     */
    DownloadApkTask downloadApkTask;

    SQLiteDatabase sqLiteReadDatabase;
    SQLiteDatabase sqLiteWriteDatabase;
    UserLocalStore userLocalStore;
    DatabaseHelper userDbHelper;


    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "message" extra is read without a null check. This receiver is registered only
            // for "confirmorg", so those broadcasts must carry it.
            if (intent.getStringExtra("message").equals("org")) {
                startActivity(new Intent(CarxEditSubProfile.this, NotifySmsReceived.class));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.carx_editsubuserprofile);
        stub.inflate();


        context = this;

        //get local data store
        userLocalStore = new UserLocalStore(this);

        //get database helper to connect to SQLite
        userDbHelper = DatabaseHelper.getInstance(getApplicationContext());
        sqLiteReadDatabase = userDbHelper.getReadableDatabase();
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();

        //GUI Elements
        saveprofile = (Button) findViewById(R.id.carxmakeprofilebutton);
        deletebutton = (TextView) findViewById(R.id.deletebutton);
        name = (EditText) findViewById(R.id.carxmakeprofilename);
        mobile = (EditText) findViewById(R.id.carxmakeprofilemobile);
        slot = (EditText) findViewById(R.id.carxmakeprofileslot);
        info = (EditText) findViewById(R.id.carxmakeprofileinfo);
        saveprofile.setOnClickListener(this);
        deletebutton.setOnClickListener(this);


        // Fills the form from the stored sub-user, so edits start from the current values.
        Subuser subuser = userLocalStore.getStoredSubuser();
        subukey = subuser.key;
        name.setText(subuser.name);
        mobile.setText(subuser.mobile);
        slot.setText(subuser.slot);
        infopin = subuser.additional;
        info.setText(infopin);

        downloadApkTask = new DownloadApkTask();
        downloadApkTask.delegate = CarxEditSubProfile.this;

        // Key 0 locks the mobile field. A save still sends the unchanged mobile text.
        if (subukey == 0) {
            mobile.setEnabled(false);
        }

        Slider slider = new Slider(context, "Edit Profile", R.id.nav_settings, this);
        slider.makeslider();


        Analytics analytics = new Analytics(getApplication(), "Edit Profile", context);
        analytics.setAnalytics();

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
        int id = v.getId();
        switch (id) {
            case R.id.deletebutton:
                // The button is disabled first and is enabled again only on the offline path.
                deletebutton.setEnabled(false);
                String url = "";

                ConnectivityManager cm =
                        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null &&
                        activeNetwork.isConnected();
                if (isConnected) {

                    String url1 = getString(R.string.server_address) + "/pages/deletesubuser";

                    try {
                        // Builds the body from the user id and the key, e.g.
                        // "user_id=7&subuserkey=3".
                        url = "user_id=" + URLEncoder.encode(Integer.toString(userLocalStore.getIntData("user_id")), "UTF-8") +
                                "&subuserkey=" + URLEncoder.encode(Integer.toString(subukey), "UTF-8");
                        // The local row is deleted inside the try block after the body is built,
                        // so it is removed before the server request is sent.
                        userDbHelper.deleteSubUser(subukey, sqLiteWriteDatabase);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    // The reply goes to processFinish, which ignores it.
                    downloadApkTask.execute(url1, url);

                    Intent intent = new Intent(CarxEditSubProfile.this, CarxSubProfile.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    deletebutton.setEnabled(true);
                }
                break;

            case R.id.carxmakeprofilebutton:

                // The name is the only required field. A single space has length 1 and passes this
                // check.
                if (name.getText().length() >= 1) {

                    saveprofile.setEnabled(false);
                    // Reuses the url variable declared in the delete case, since both cases share
                    // one switch scope.
                    url = "";

                    ConnectivityManager cm1 =
                            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

                    NetworkInfo activeNetwork1 = cm1.getActiveNetworkInfo();
                    boolean isConnected1 = activeNetwork1 != null &&
                            activeNetwork1.isConnected();
                    if (isConnected1) {

                        String url1 = getString(R.string.server_address) + "/pages/editsub";
                        try {
                            // Same encoding as the delete body, with the form fields added. The
                            // slot field is sent under the "email" parameter.
                            url = "user_id=" + URLEncoder.encode(Integer.toString(userLocalStore.getIntData("user_id")), "UTF-8") +
                                    "&subuserkey=" + URLEncoder.encode(Integer.toString(subukey), "UTF-8") +
                                    "&name=" + URLEncoder.encode(name.getText().toString(), "UTF-8") +
                                    "&mobile=" + URLEncoder.encode(mobile.getText().toString(), "UTF-8") +
                                    "&email=" + URLEncoder.encode(slot.getText().toString(), "UTF-8") +
                                    "&info=" + URLEncoder.encode(info.getText().toString(), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        infopin = info.getText().toString();
                        Subuser subuser1 = new Subuser(subukey, name.getText().toString(), mobile.getText().toString(), slot.getText().toString(), infopin);
                        // The local store is updated before the request is sent, so later screens
                        // read the new values even if the server reply fails.
                        userLocalStore.storeSubuser(subuser1);
                        downloadApkTask.execute(url1, url);
                        userDbHelper.editSubUser(subukey, name.getText().toString(), mobile.getText().toString(), slot.getText().toString(), infopin, sqLiteWriteDatabase);
                        // A save returns to CarxSettings, while a delete goes to CarxSubProfile.
                        Intent intent = new Intent(CarxEditSubProfile.this, CarxSettings.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        saveprofile.setEnabled(true);
                    }
                } else {
                    Toast.makeText(this, "Please enter the name (mandatory)", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void processFinish(String output) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens the login screen when authenticate fails, without finishing this activity.
        if (!authenticate()) {
            startActivity(new Intent(CarxEditSubProfile.this, CarxLogin.class));
        }
    }


    /**
     * An engineer passes without a login check; anyone else needs the logged-in flag.
     */
    private boolean authenticate() {
        if (userLocalStore.isEngineer()) {
            return true;
        } else {
            return userLocalStore.getUserLoggedIn();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register mMessageReceiver to receive messages.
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

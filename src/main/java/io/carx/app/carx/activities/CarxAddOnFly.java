/*
 * Runs the screen where a driver adds a customer, by name and room, to the live trip. Tapping
 * start builds a query string from the organization name, the customer fields, the live trip id
 * and the current coordinates, then sends it to the server's addonfly endpoint through
 * DownloadApkTask, with this activity as the delegate. The reply reaches processFinish. On success
 * it marks the library store as coming from live and swaps this screen for CarxLive; on any other
 * reply it restores the form. A local broadcast receiver, registered only between onResume and
 * onPause, can answer with the same success or failure handling or move to other screens.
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.datatransfer.DownloadApkTask;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Information;
import io.carx.app.carx.helpers.Slider;
import io.carx.app.carxsdk.CarX;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class CarxAddOnFly extends AppCompatActivity implements AsyncResponse, View.OnClickListener {
    SQLiteDatabase sqLiteWriteDatabase;
    SQLiteDatabase sqLiteReadDatabse;
    DatabaseHelper userDbHelper;
    CarXLibraryLocalStore carXLibraryLocalStore;
    SimpleDateFormat spd;
    Context context;
    CarX carX;
    Button startTrip;
    EditText customerName;
    EditText customerRoom;
    /**
     * Checks the message extra before intentName, so an intent carrying both is handled by a
     * message branch. "org" opens NotifySmsReceived and keeps this screen on the stack, while
     * "trip" opens CarXNextTrip and finishes this one.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("message") != null && intent.getStringExtra("message").equals("org")) {
                startActivity(new Intent(CarxAddOnFly.this, NotifySmsReceived.class));
            } else if (intent.getStringExtra("message") != null && intent.getStringExtra("message").equals("trip")) {
                startActivity(new Intent(CarxAddOnFly.this, CarXNextTrip.class));
                finish();
            } else if (intent.getStringExtra("intentName") != null && intent.getStringExtra("intentName").equals("initiatedrivertrip")) {
                // Mirrors processFinish, so a trip-start status pushed by broadcast gets the same
                // screen change or error snackbar as a direct server reply.
                if (intent.getStringExtra("status").equals("success")) {
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
                    // The flag is stored before CarxLive starts, so the next screen can read it
                    // when it opens.
                    carXLibraryLocalStore.setComingFromLive(true);
                    Intent i = new Intent(CarxAddOnFly.this, CarxLive.class);
                    startActivity(i);
                    finish();
                } else {
                    startTrip.setEnabled(true);
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
                    Information information = new Information(context, CarxAddOnFly.this);
                    information.snackbarshow(R.id.snackbartest, "Something went Wrong. Please check your internet connection and try again");
                }

            }
        }
    };
    UserLocalStore userLocalStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared common_fragment layout holds a ViewStub that is swapped for the start-trip
        // form. inflate must run before the findViewById calls below, or startbtn and the text
        // fields are not found.
        setContentView(R.layout.common_fragment);
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.carx_start_trip);

        stub.inflate();
        // The application context, not the activity, is kept and later passed to Slider, Analytics
        // and Information.
        context = getApplicationContext();
        userLocalStore = new UserLocalStore(this);
        userDbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();
        sqLiteReadDatabse = userDbHelper.getReadableDatabase();
        carXLibraryLocalStore = new CarXLibraryLocalStore(this.getApplicationContext());
        carX = new CarX(getApplicationContext());

        startTrip = (Button) findViewById(R.id.startbtn);
        customerName = (EditText) findViewById(R.id.customername);
        customerRoom = (EditText) findViewById(R.id.customerroom);
        startTrip.setOnClickListener(this);

        new Slider(context, "CarX", R.id.nav_home, this).makeslider();
        Analytics analytics = new Analytics(getApplication(), "Home", context);
        analytics.setAnalytics();
    }


    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * A tap on back closes an open navigation drawer first and leaves the screen only when the
     * drawer is already closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true without inflating anything, so the menu stays empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    private void rewardHistory() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Gets the raw response text from DownloadApkTask. It leads to one of three outcomes: success
     * moves on, any other status shows the error snackbar, and text that is not JSON does the same
     * through the catch.
     */
    @Override
    public void processFinish(String output) {
        Log.e("oer", output);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(output);
            // getString throws JSONException when "status" is missing, so that case ends in the
            // catch block below with the same recovery.
            if (jsonObject.getString("status").equals("success")) {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
                carXLibraryLocalStore.setComingFromLive(true);
                Intent i = new Intent(this, CarxLive.class);
                startActivity(i);
                // finish removes this form from the back stack, so back from CarxLive does not
                // return to it.
                finish();
            } else {
                startTrip.setEnabled(true);
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
                Information information = new Information(context, CarxAddOnFly.this);
                information.snackbarshow(R.id.snackbartest, "Something went Wrong. Please check your internet connection and try again");

            }

        } catch (JSONException e) {
            e.printStackTrace();
            startTrip.setEnabled(true);
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
            Information information = new Information(context, CarxAddOnFly.this);
            information.snackbarshow(R.id.snackbartest, "Something went Wrong. Please check your internet connection and try again");
        }


    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.startbtn) {
            // Disabling the button stops repeat submissions. Only a failure path turns it back on,
            // while success leaves this screen.
            startTrip.setEnabled(false);
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            findViewById(R.id.contentPanel).setVisibility(View.GONE);
            String params;
            try {
                // Only the two typed fields are URL-encoded. For example, a name of "John Doe"
                // with room "4B" gives "customerName=John+Doe" and "customerRoom=4B". The
                // organization name, trip id and coordinates are appended exactly as the stores
                // return them.
                params = "org=" + userLocalStore.getOrganizationData().org_name + "&customerName=" + URLEncoder.encode(customerName.getText().toString(), "UTF-8") + "&tripid=" + carXLibraryLocalStore.getLiveTripId() + "&lat=" + carXLibraryLocalStore.getCurrentLat() + "&lng=" + carXLibraryLocalStore.getCurrentLng() + "&customerRoom=" + URLEncoder.encode(customerRoom.getText().toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // If encoding throws, params is set to an empty string and the request below still
                // goes out with it.
                params = "";
            }
            Log.e("url", params);
            String urlGet = getString(R.string.server_address) + "/mobile/addonfly";
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // Without an active connection no task starts and the form comes back at once, because
            // no reply would arrive to restore it.
            if (networkInfo != null && networkInfo.isConnected()) {
                DownloadApkTask downloadApkTask = new DownloadApkTask();
                // The delegate is set before execute, so the result is routed to processFinish in
                // this activity.
                downloadApkTask.delegate = this;
                downloadApkTask.execute(urlGet, params);
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                startTrip.setEnabled(true);
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One receiver is registered for six actions. Its handler ignores the action name and branches
     * only on the extras.
     */
    @Override
    public void onResume() {
        super.onResume();


        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("end-trip"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("Initiate-trip"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("confirmorg"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("Cancel-trip"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("planned-trip"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("available-trip"));
    }

    @Override
    protected void onPause() {
        // A single unregister call removes the receiver from all six filters. Pairing it with
        // onResume keeps broadcasts from reaching a screen that is not in the foreground.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }
}

/*
 * Live-trip screen that keeps the device awake, fetches the current leg of the driver's trip from
 * the server and lists its pickups and drops, with actions to confirm all drops, advance to the
 * next leg, end the trip, navigate or add an employee. onStart zeroes the totals and the stored
 * pick/drop counter, then posts the stored trip id, and processFinish fills the addresses and two
 * RecyclerViews from the JSON reply. For every entry still awaiting confirmation, processFinish
 * raises that counter by one. Advancing and ending both refuse while the counter is above zero,
 * and confirm-all lowers it again for the drops it marks. Advancing relaunches this activity so
 * the next leg is fetched, while the trip-end result arrives as a local broadcast that the
 * receiver, registered only between onResume and onPause, turns into navigation.
 */
package io.carx.app.carx.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carx.activityregistration.CarxLogin;
import io.carx.app.carx.adapters.AdapterDrops;
import io.carx.app.carx.adapters.AdapterPickups;
import io.carx.app.carx.adapters.Decorator;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button and as delegate for the app-side download task,
 * whose reply lands in processFinish; the SDK-side requests in onClick use their own local
 * delegate classes instead, so their replies never reach processFinish.
 */
public class CarxLive extends AppCompatActivity implements View.OnClickListener, AsyncResponse {
    TextView startLoc,stopLoc,pickupsLabel,dropsLabel;
    Button startButton,btn,pickupaddbtn,confirmall,savesettings;
    WifiManager wm;
     SQLiteDatabase sqLiteReadDatabase;
     SQLiteDatabase sqLiteWriteDatabase;
     DatabaseHelper userDbHelper;
    /**
     * The Wi-Fi lock and wake lock are taken in onCreate and released in onDestroy, so the Wi-Fi
     * radio and CPU stay awake for the whole life of this activity, even with the screen off.
     */
    WifiManager.WifiLock wifiLock;
    PowerManager pm;
    PowerManager.WakeLock wl;
    UserLocalStore userLocalStore;
    CarXLibraryLocalStore carXLibraryLocalStore;
    Context context;
     CarX carX;
     /**
      * Start address of the current leg as the server sent it; the navigate button uses it as the
      * destination. It stays empty until processFinish runs.
      */
     String startAddress = "";
    String stopAddress = "";
    /**
     * Becomes true when the reply carries no stop location, i.e. the final point of the trip; from
     * then on the add-employee button only shows a refusal toast.
     */
    Boolean lastLocation = false;
   /**
    * Running totals that processFinish adds to for each listed pickup and drop; onStart zeroes
    * them before every fetch so a repeated start does not add a new load on top of the previous
    * one.
    */
   int totalpickups = 0,pickupcount = 0,totaldrops = 0,dropcount = 0;
    /**
     * Raw drops array from the last live-data reply, skipped entries included. The confirm-all
     * result handler walks it again to rebuild the drop list, so processFinish has to have set it
     * before confirm-all succeeds.
     */
    JSONArray alldropArray;
    @Override
    protected void onCreate(Bundle savedinstanceState) {
        super.onCreate(savedinstanceState);
        // The shared layout holds a ViewStub that is replaced by the live layout; the findViewById
        // calls for the live views below only find them after inflate has run.
        setContentView(R.layout.common_fragment);
        // Keeps the display on while this window is visible, independent of the wake lock below.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.carx_live);
        stub.inflate();
        context = this;
        pm = (PowerManager) getApplicationContext().getSystemService(POWER_SERVICE);
        // A partial wake lock keeps the CPU running with the screen off. The timeout 1000*60*60*24
        // ms is 86,400,000 ms, 24 hours, after which the system drops the lock by itself.
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "carx:wakeupTAG");
        if(!wl.isHeld()){
            wl.acquire(1000*60*60*24);
        }
        wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        // A full-mode Wi-Fi lock keeps the Wi-Fi radio active while the device would otherwise let
        // it sleep.
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "TAG");
        if(!wifiLock.isHeld()){
            wifiLock.acquire();
        }

        userLocalStore = new UserLocalStore(this);
        carXLibraryLocalStore = new CarXLibraryLocalStore(this.getApplicationContext());
        // DatabaseHelper is obtained through getInstance with the application context, so every
        // caller of getInstance gets the same helper rather than one tied to this activity.
        userDbHelper = DatabaseHelper.getInstance(getApplicationContext());
        sqLiteReadDatabase = userDbHelper.getReadableDatabase();
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();
        carX = new CarX(this.getApplicationContext());
        startLoc = findViewById(R.id.start_location);
        stopLoc = findViewById(R.id.stop_location);
        startButton = findViewById(R.id.start_trip);
        pickupaddbtn = findViewById(R.id.carxpickupaddbtn);
        confirmall = findViewById(R.id.confirmall);
        pickupsLabel = findViewById(R.id.pickupslabel);
        dropsLabel = findViewById(R.id.dropslabel);
        // All clickable views share this activity as listener; onClick tells them apart by view
        // id.
        startButton.setOnClickListener(this);
        pickupaddbtn.setOnClickListener(this);
        confirmall.setOnClickListener(this);
        findViewById(R.id.end_trip).setOnClickListener(this);
        findViewById(R.id.navigate).setOnClickListener(this);
        findViewById(R.id.scheduledtriplink).setOnClickListener(this);
        // Slider and Analytics are built only after the stub is inflated, each given the Live
        // label and this screen as context.
        new Slider(context,"Live",R.id.nav_live,this).makeslider();
        new Analytics(getApplication(),"Live",context).setAnalytics();
    }
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // When the check fails the login screen is started, but onStart carries on and still loads
        // the live data below.
        if (!authenticate()) {
            startActivity(new Intent(this, CarxLogin.class));
        }

        // The library store's live flag decides between loading the current trip and showing the
        // no-live-trip panel.
        if (carXLibraryLocalStore.getliveStatus()) {
            totalpickups = 0;
            pickupcount = 0;
            totaldrops = 0;
            dropcount = 0;
            // Reset the count of pickups and drops still awaiting confirmation
            carXLibraryLocalStore.setPickDropCounter(0);
            // The loading panel stays up until processFinish hides it.
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            String tripid = "";
                // Appending to an empty string turns whatever getLiveTripId returns into text for
                // the post body.
                tripid += carXLibraryLocalStore.getLiveTripId();
            String postData = "tripid=" + tripid;
            Log.e("url", postData);
            // Live data comes from the app server, not the library server used by the other
            // requests in onClick.
            String url = getString(R.string.server_address) + "/mobile/livedata";
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (null != activeNetwork && activeNetwork.isConnected()) {
                // Setting this activity as delegate routes the task's output back into
                // processFinish; the url and post body are passed to execute in that order.
                DownloadApkTask asynctask = new DownloadApkTask();
                asynctask.delegate = this;
                asynctask.execute(url, postData);
            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }

        } else {
            // Without a live trip only the placeholder panel is shown and no request is made.
            findViewById(R.id.nolivepanel).setVisibility(View.VISIBLE);
            findViewById(R.id.mainlivebox).setVisibility(View.GONE);
        }
    }

    /**
     * Engineers pass without the logged-in flag; everyone else passes only if the local store
     * reports a logged-in user.
     */
    private boolean authenticate() {

        if(userLocalStore.isEngineer()){
//            Engineer
            return true;
        }
        return userLocalStore.getUserLoggedIn();
    }


    /**
     * Returns true without adding any items, so the menu is shown empty.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Reports every menu selection as handled without acting on it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return true;
    }
    /**
     * Back first closes an open navigation drawer; only with the drawer closed does it leave the
     * screen.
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
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.start_trip: {
                final Context context = this;
                // Users of three listed organizations must type a driver verification code before
                // advancing; all other organizations get a plain yes/no confirmation with the same
                // request behind it.
                if(userLocalStore.getOrganizationData().org_name.equals("Maruti Driving") || userLocalStore.getOrganizationData().org_name.equals("NewGen") || userLocalStore.getOrganizationData().org_name.equals("Tavant") ) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(context);
                    final EditText input = new EditText(this);
                    // Number keypad with masked digits for the verification code.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    input.setFocusable(true);
                    alert.setView(input);
                    alert.setMessage("Enter driver Verification Code")
                            .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String verificationcode = input.getText().toString();
                                    // The code must match the fixed string exactly; any other
                                    // input, empty included, shows an error toast and the dialog
                                    // closes without a request.
                                    if (verificationcode.equals("0000")) {
                                        String postData = "";
                                        String postData2 = "";
                                        // The counter counts pickups and drops still awaiting
                                        // confirmation; any positive value blocks advancing.
                                        // Example: one Planned pickup plus one unconfirmed drop
                                        // gives 2, and confirm-all only brings it down to 1.
                                        if (carXLibraryLocalStore.getPickDropCounter() <= 0) {
                                            try {
                                                postData2 = "tripid=" + URLEncoder.encode(carXLibraryLocalStore.getLiveTripId() + "", "UTF-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            String silenturl = context.getString(R.string.server_address) + "/mobile/movetonext";
                                            try {
                                                // Post body carries the stored mobile number, trip
                                                // id and organisation key, each URL-encoded. UTF-8
                                                // is a charset every Java platform must support, so
                                                // the catch is not expected to run.
                                                postData = "mobile=" + URLEncoder.encode(carXLibraryLocalStore.getStringData("mobile"), "UTF-8") + "&tripid=" + URLEncoder.encode(carXLibraryLocalStore.getLiveTripId() + "", "UTF-8") + "&org=" + URLEncoder.encode(carXLibraryLocalStore.getUserData().org_key, "UTF-8");
                                            } catch (UnsupportedEncodingException e) {
                                                e.printStackTrace();
                                            }
                                            // This request goes to the library server address,
                                            // unlike the live-data fetch in onStart.
                                            String url = context.getString(R.string.library_server_address) + "/mobile/tripinitnextsync";
                                            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                            if (null != activeNetwork && activeNetwork.isConnected()) {

                                                // Local class whose constructor itself starts the
                                                // SDK download task with this instance as delegate,
                                                // so creating it is enough to send the request and
                                                // receive the reply.
                                                final class TripInitSyncClass implements io.carx.app.carxsdk.datatransfer.AsyncResponse {
                                                    TripInitSyncClass(String url, String postData) {
                                                        io.carx.app.carxsdk.datatransfer.DownloadApkTask asynctask = new io.carx.app.carxsdk.datatransfer.DownloadApkTask();
                                                        asynctask.delegate = this;
                                                        asynctask.execute(url, postData);
                                                    }

                                                    @Override
                                                    public void processFinish(String output) {
                                                        try {
                                                            JSONObject jsonObject = new JSONObject(output);
                                                            // Only a status of success counts; the screen starts
                                                            // a fresh copy of itself and finishes this one, so
                                                            // onCreate and onStart run again and the new leg is
                                                            // fetched.
                                                            if (jsonObject.getString("status").equals("success")) {
                                                                Intent intent = new Intent(context, CarxLive.class);
                                                                startActivity(intent);
                                                                finish();

                                                            } else {
                                                                Toast.makeText(context, "Something Went wrong. Please check internet connection and try again.", Toast.LENGTH_SHORT).show();
                                                            }
                                                        } catch (JSONException e) {
                                                            Toast.makeText(context, "Something Went wrong. Please check internet connection and try again.", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                }

                                                new TripInitSyncClass(url, postData);
                                            } else {
                                                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(context, "Please confirm all Pickups and Drops.", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context, "Invalid Verification Code", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                    AlertDialog alertm = alert.create();
                    // Forces the soft keyboard open as the dialog appears, so the code can be
                    // typed at once.
                    alertm.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    alertm.show();
                }
                else {
                    // Organizations not listed above confirm with yes/no and then follow the same
                    // counter check, request and relaunch as the verified branch.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Do you really want to confirm?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String postData = "";
                                    String postData2 = "";
                                    // Same rule as the verified branch: nothing is sent while any
                                    // pickup or drop awaits confirmation.
                                    if (carXLibraryLocalStore.getPickDropCounter() <= 0) {
                                        try {
                                            postData2 = "tripid=" + URLEncoder.encode(carXLibraryLocalStore.getLiveTripId() + "", "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        String silenturl = context.getString(R.string.server_address) + "/mobile/movetonext";
                                        try {
                                            postData = "mobile=" + URLEncoder.encode(carXLibraryLocalStore.getStringData("mobile"), "UTF-8") + "&tripid=" + URLEncoder.encode(carXLibraryLocalStore.getLiveTripId() + "", "UTF-8") + "&org=" + URLEncoder.encode(carXLibraryLocalStore.getUserData().org_key, "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        String url = context.getString(R.string.library_server_address) + "/mobile/tripinitnextsync";
                                        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                        if (null != activeNetwork && activeNetwork.isConnected()) {

                                            final class TripInitSyncClass implements io.carx.app.carxsdk.datatransfer.AsyncResponse {
                                                TripInitSyncClass(String url, String postData) {
                                                    io.carx.app.carxsdk.datatransfer.DownloadApkTask asynctask = new io.carx.app.carxsdk.datatransfer.DownloadApkTask();
                                                    asynctask.delegate = this;
                                                    asynctask.execute(url, postData);
                                                }

                                                @Override
                                                public void processFinish(String output) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(output);
                                                        // On success the activity relaunches itself so the
                                                        // next leg is loaded by onStart.
                                                        if (jsonObject.getString("status").equals("success")) {
                                                            Intent intent = new Intent(context, CarxLive.class);
                                                            startActivity(intent);
                                                            finish();

                                                        } else {
                                                            Toast.makeText(context, "Something Went wrong. Please check internet connection and try again.", Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (JSONException e) {
                                                        Toast.makeText(context, "Something Went wrong. Please check internet connection and try again.", Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            }

                                            new TripInitSyncClass(url, postData);
                                        } else {
                                            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(context, "Please confirm all Pickups and Drops.", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            }
            case R.id.scheduledtriplink:
                // Opens the scheduled trip screen without finishing this one.
                Intent intent = new Intent(context,CarXNextTrip.class);
                context.startActivity(intent);
                break;
            case R.id.navigate:
                // Spaces become plus signs and commas are dropped before the address goes into the
                // query; for example "12 Main Rd, City" becomes "12+Main+Rd+City".
                String destination = startAddress.replace(" ","+").replace(",","");
               Intent navigate = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("http://maps.google.com/maps/dir?saddr=Current+Location&daddr=" + destination + "&mode=driving"));
                navigate.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                navigate.addCategory(Intent.CATEGORY_LAUNCHER);
                // The intent names the Google Maps activity explicitly, so it opens that app
                // directly instead of offering a chooser.
                navigate.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                context.startActivity(navigate);
                break;
            case R.id.end_trip:
                final Context contextEndTrip = this;
                // End-trip uses the same organization split as start-trip: verification code for
                // the listed three, yes/no for everyone else.
                if(userLocalStore.getOrganizationData().org_name.equals("Maruti Driving") || userLocalStore.getOrganizationData().org_name.equals("NewGen") || userLocalStore.getOrganizationData().org_name.equals("Tavant") ) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(contextEndTrip);
                    final EditText input = new EditText(this);
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    input.setFocusable(true);
                    alert.setView(input);
                    alert.setMessage("Enter driver Verification Code")
                            .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    String verificationcode = input.getText().toString();
                                    // Same fixed-code check as the start-trip dialog; a mismatch
                                    // only shows a toast.
                                    if (verificationcode.equals("0000")) {
                                        if (carXLibraryLocalStore.getPickDropCounter() <= 0) {
                                            ConnectivityManager cm = (ConnectivityManager) contextEndTrip.getSystemService(Context.CONNECTIVITY_SERVICE);
                                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                            if (null != activeNetwork && activeNetwork.isConnected()) {
                                                // Any result of this call is discarded here; leaving
                                                // the screen afterwards depends on the receiver
                                                // getting an intent whose intentName is endtrip.
                                                carX.endScheduledTrip(carXLibraryLocalStore.getLiveTripId());
                                            } else {
                                                Toast.makeText(contextEndTrip, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                            }
                                        } else {
                                            Toast.makeText(contextEndTrip, "Please confirm all Pickups and Drops.", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(contextEndTrip, "Invalid Verification Code", Toast.LENGTH_SHORT).show();
                                    }

                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {

                                }
                            });
                    AlertDialog alertm = alert.create();
                    alertm.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    alertm.show();
                }
                else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(contextEndTrip);
                    builder.setMessage("Do you really want to complete the trip?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Ending also requires every pickup and drop to be confirmed
                                    // first.
                                    if (carXLibraryLocalStore.getPickDropCounter() <= 0) {
                                        ConnectivityManager cm = (ConnectivityManager) contextEndTrip.getSystemService(Context.CONNECTIVITY_SERVICE);
                                        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                        if (null != activeNetwork && activeNetwork.isConnected()) {
                                            carX.endScheduledTrip(carXLibraryLocalStore.getLiveTripId());
                                        } else {
                                            Toast.makeText(contextEndTrip, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(contextEndTrip, "Please confirm all Pickups and Drops.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //  User cancelled the dialog

                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                break;
            case R.id.confirmall:
                final Context contextConfirmAll = this;
                AlertDialog.Builder builder = new AlertDialog.Builder(contextConfirmAll);
                // Confirm-all is offered to every organization and needs no verification code.
                builder.setMessage("Do you really want to confirm All?")
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String postData = "";
                                try {
                                    // Besides mobile, trip id and org key, the body carries the
                                    // last location held in the library store as lat and lng.
                                    postData = "mobile=" + URLEncoder.encode(carXLibraryLocalStore.getStringData("mobile"), "UTF-8")+"&tripid="+URLEncoder.encode(carXLibraryLocalStore.getLiveTripId()+"", "UTF-8")+"&lat="+URLEncoder.encode(carXLibraryLocalStore.getCurrentLat()+"", "UTF-8")+"&lng="+URLEncoder.encode(carXLibraryLocalStore.getCurrentLng()+"", "UTF-8")+"&org="+URLEncoder.encode(carXLibraryLocalStore.getUserData().org_key, "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                String url = contextConfirmAll.getString(R.string.library_server_address) + "/mobile/confirmalldrops";
                                ConnectivityManager cm = (ConnectivityManager) contextConfirmAll.getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                if (null != activeNetwork && activeNetwork.isConnected()) {
                                    // The button is hidden and a loader shown for as long as the
                                    // request is pending; the reply handler restores one or the
                                    // other.
                                    confirmall.setVisibility(View.GONE);
                                    findViewById(R.id.allconfirmloader).setVisibility(View.VISIBLE);
                                    final class ConfirmSyncClass implements io.carx.app.carxsdk.datatransfer.AsyncResponse {
                                        ConfirmSyncClass(String url, String postData) {
                                            io.carx.app.carxsdk.datatransfer.DownloadApkTask asynctask = new io.carx.app.carxsdk.datatransfer.DownloadApkTask();
                                            asynctask.delegate = this;
                                            asynctask.execute(url,postData);
                                        }
                                        @Override
                                        public void processFinish(String output) {
                                            try {
                                                JSONObject jsonobj = new JSONObject(output);
                                                // Only a success status changes the list and
                                                // counter; other statuses and parse errors bring the
                                                // button back so the user can retry.
                                                if(jsonobj.getString("status").equals("success")){
                                                    // The list is rebuilt from the drops of the last
                                                    // fetch rather than fetched again; no drops means
                                                    // only the button state changes.
                                                    if(alldropArray.length() > 0) {
                                                        RecyclerView dropView = (RecyclerView) findViewById(R.id.dropview);
                                                        Decorator decorator = new Decorator(contextConfirmAll,1);
                                                        dropView.setLayoutManager(new LinearLayoutManager(contextConfirmAll));
                                                        // The RecyclerView keeps earlier decorations, so a
                                                        // divider is added only once to avoid stacked
                                                        // separators.
                                                        if (dropView.getItemDecorationCount() == 0)
                                                            dropView.addItemDecoration(decorator);
                                                        dropView.setNestedScrollingEnabled(true);
                                                        dropView.setFocusableInTouchMode(true);
                                                        ArrayList<String> drop_emp_id = new ArrayList<>();
                                                        ArrayList<String> drop_emp_name = new ArrayList<>();
                                                        ArrayList<String> drop_status = new ArrayList<>();
                                                        String emp_id="";
                                                        String emp_name="";
                                                        String status="";
                                                        int count = 0;
                                                        boolean ifcondrop = false;
                                                        int len = alldropArray.length();
                                                        for (int m = 0; m < len; m++) {
                                                            JSONObject data = alldropArray.getJSONObject(m);
                                                            // Skipped drops stay hidden, matching processFinish;
                                                            // every other drop is now shown as Confirmed
                                                            // whatever its stored status.
                                                            if (!data.getString("status").equals("Skipped")) {
                                                                emp_id = data.getString("empId");
                                                                emp_name = data.getString("empName");
                                                                status = "Confirmed";
                                                                drop_emp_id.add(emp_id);
                                                                drop_emp_name.add(emp_name);
                                                                drop_status.add(status);
                                                                count++;
                                                                ifcondrop = true;
                                                                // Subtracts one for each drop processFinish had
                                                                // counted, i.e. every non-skipped drop not already
                                                                // Confirmed. Example: drops Confirmed, Planned,
                                                                // Skipped added 1 at load, and this loop removes
                                                                // that same 1.
                                                                if(!data.getString("status").equals("Confirmed")) {
                                                                    carXLibraryLocalStore.setPickDropCounter(carXLibraryLocalStore.getPickDropCounter() - 1);
                                                                }
                                                            }
                                                        }
                                                        if (ifcondrop) {
                                                            // count equals the list size here, so toArray fills
                                                            // the given arrays exactly.
                                                            String[] emp_idA = drop_emp_id.toArray(new String[count]);
                                                            String[] emp_nameA = drop_emp_name.toArray(new String[count]);
                                                            String[] statusA = drop_status.toArray(new String[count]);
                                                            AdapterDrops adapterdrops = new AdapterDrops(CarxLive.this, emp_idA, emp_nameA, statusA);
                                                            dropView.setAdapter(adapterdrops);
                                                        }
                                                    }
                                                    // After success the button stays hidden and a
                                                    // confirmation text replaces the loader.
                                                    confirmall.setVisibility(View.GONE);
                                                    findViewById(R.id.allconfirmloader).setVisibility(View.GONE);
                                                    findViewById(R.id.confirmalltext).setVisibility(View.VISIBLE);
                                                }
                                                else{
                                                    // Failure puts the button back and removes the
                                                    // loader so confirm-all can be tried again.
                                                    confirmall.setVisibility(View.VISIBLE);
                                                    findViewById(R.id.allconfirmloader).setVisibility(View.GONE);
                                                    Toast.makeText(contextConfirmAll,"Something went Wrong. Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                confirmall.setVisibility(View.VISIBLE);
                                                findViewById(R.id.allconfirmloader).setVisibility(View.GONE);
                                                Toast.makeText(contextConfirmAll,"Something went Wrong. Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                    new ConfirmSyncClass(url,postData);
                                }
                                else{
                                    Toast.makeText(contextConfirmAll, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                }

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //  User cancelled the dialog
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case R.id.carxpickupaddbtn:
                // At the final location no employee can be added; the button was greyed by
                // processFinish.
                if(lastLocation)
                    Toast.makeText(context, "Can't add Employee at last location", Toast.LENGTH_SHORT).show();
                else {

                    // One named organization uses the on-the-fly add screen; all others use the
                    // regular pickup-add screen.
                    if(userLocalStore.getOrganizationData().org_name.equals("Besto Logistics")) {
                        context.startActivity(new Intent(context, CarxAddOnFly.class));
                    }else {
                        Intent intent2 = new Intent(context, CarxPickupAdd.class);
                        context.startActivity(intent2);
                    }
                }
                break;

        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        // Each lock is released only if still held, since releasing a wake lock that is no longer
        // held throws; the wake lock may already have timed out after 24 hours.
        if(wl.isHeld()){
            wl.release();
        }
        if(wifiLock.isHeld()){
            wifiLock.release();
        }
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered for both the end-trip and confirmorg actions, and only
        // while the screen is in the foreground.
        LocalBroadcastManager.getInstance(getApplicationContext()).
                registerReceiver(mMessageReceiver,
                        new IntentFilter("end-trip"));
        LocalBroadcastManager.getInstance(getApplicationContext()).
                registerReceiver(mMessageReceiver,
                        new IntentFilter("confirmorg"));
    }

    @Override
    protected void onPause() {
        // One unregister call removes the receiver from both actions registered in onResume.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void processFinish(String output) {
        Log.e("output",output);
        try {
            // The loading panel is hidden before parsing so it also goes away when the reply fails
            // to parse; the catch then hides the main box again.
            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            findViewById(R.id.mainlivebox).setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject(output);
            startLoc.setText(jsonObject.getString("startLocation"));
            stopLoc.setText(jsonObject.getString("stopLocation"));
            startAddress = jsonObject.getString("startLocation");
            stopAddress = jsonObject.getString("stopLocation");
            // The OTP flag and verification method from the reply are stored in the library store
            // rather than used on this screen.
            carXLibraryLocalStore.setOTPStatus(jsonObject.getBoolean("otpverify"));
            carXLibraryLocalStore.setVerificationMethod(jsonObject.getString("verificationMethod"));
            // For a JSON null, org.json's getString returns the text null, which is how a leg with
            // no further stop is recognised: it swaps the start button for end-trip and marks the
            // last location.
            if(stopAddress.equals("null")){
                stopLoc.setText("Final Destination reached");
                findViewById(R.id.start_trip).setVisibility(View.GONE);
                findViewById(R.id.end_trip).setVisibility(View.VISIBLE);
                lastLocation = true;
                pickupaddbtn.setBackgroundColor(0xffd2d2d2);
            }
            // Both arrays are required; a missing key throws and sends the whole reply to the
            // catch below.
            JSONArray pickupArray = jsonObject.getJSONArray("pickups");
            JSONArray dropArray = jsonObject.getJSONArray("drops");
            alldropArray = dropArray;
            int count=0;
            String emp_id="";
            String emp_name="";
            String status="";
            boolean ifcon = false;
            // Pickups are listed whatever their status, so the pickup total counts every entry in
            // the array.
            if(pickupArray.length() > 0) {
                RecyclerView pickupView = (RecyclerView) findViewById(R.id.pickupview);
                Decorator decorator = new Decorator(this,1);
                pickupView.setLayoutManager(new LinearLayoutManager(this));
                if (pickupView.getItemDecorationCount() == 0)
                    pickupView.addItemDecoration(decorator);
                pickupView.setNestedScrollingEnabled(true);
                pickupView.setFocusableInTouchMode(true);
                ArrayList<String> emp_idA = new ArrayList<>();
                ArrayList<String> emp_nameA = new ArrayList<>();
                ArrayList<String> statusA = new ArrayList<>();
                int len = pickupArray.length();
                JSONObject data;
                for (int i = 0; i < len; i++) {
                    data = pickupArray.getJSONObject(i);
                    emp_id = data.getString("empId");
                    emp_name = data.getString("empName");
                    status = data.getString("status");
                    emp_idA.add(emp_id);
                    emp_nameA.add(emp_name);
                    statusA.add(status);
                    // Only Planned pickups raise the counter; any other status counts as already
                    // handled. Example: statuses Planned, Picked, Planned add 2.
                    if(data.getString("status").equals("Planned")) {
                        carXLibraryLocalStore.setPickDropCounter(carXLibraryLocalStore.getPickDropCounter() + 1);
                    }
                    totalpickups += 1;
                }
                // Every pickup is kept, so len matches the list size exactly.
                String[] emp_idAr = emp_idA.toArray(new String[len]);
                String[] emp_nameAr = emp_nameA.toArray(new String[len]);
                String[] statusAr = statusA.toArray(new String[len]);
                AdapterPickups adapterpickups = new AdapterPickups(this,emp_idAr,emp_nameAr,statusAr);
                pickupView.setAdapter(adapterpickups);
            }
            count = 0;
            emp_id="";
            emp_name="";
            status="";
            ifcon = false;
            // Drops are filtered: skipped entries are neither shown, counted in the total, nor
            // added to the counter.
            if(dropArray.length() > 0) {
                RecyclerView dropView = (RecyclerView) findViewById(R.id.dropview);
                Decorator decorator = new Decorator(this,1);
                dropView.setLayoutManager(new LinearLayoutManager(this));
                if (dropView.getItemDecorationCount() == 0)
                    dropView.addItemDecoration(decorator);
                dropView.setNestedScrollingEnabled(true);
                dropView.setFocusableInTouchMode(true);
                ArrayList<String> emp_idA = new ArrayList<>();
                ArrayList<String> emp_nameA = new ArrayList<>();
                ArrayList<String> statusA = new ArrayList<>();
                int len = dropArray.length();
                JSONObject data;
                for(int i=0;i<len;i++) {
                    data = dropArray.getJSONObject(i);
                    if(!data.getString("status").equals("Skipped")) {
                        emp_id = data.getString("empId");
                        emp_name = data.getString("empName");
                        status = data.getString("status");
                        emp_idA.add(emp_id);
                        emp_nameA.add(emp_name);
                        statusA.add(status);
                        count++;
                        // Every shown drop not yet Confirmed raises the counter by one, the same
                        // rule confirm-all reverses.
                        if (!data.getString("status").equals("Confirmed")) {
                            carXLibraryLocalStore.setPickDropCounter(carXLibraryLocalStore.getPickDropCounter() + 1);
                        }
                        totaldrops += 1;
                        ifcon=true;
                    }
                }
                // If every drop was skipped no adapter is set, and the drop total stays 0 so the
                // no-drops view appears below.
                if(ifcon) {
                    String[] emp_idAr = emp_idA.toArray(new String[count]);
                    String[] emp_nameAr = emp_nameA.toArray(new String[count]);
                    String[] statusAr = statusA.toArray(new String[count]);
                    AdapterDrops adapterdrops = new AdapterDrops(this,emp_idAr,emp_nameAr,statusAr);
                    dropView.setAdapter(adapterdrops);
                }
            }


            // The labels show the totals for this load only, because onStart zeroed them before
            // the fetch.
            pickupsLabel.setText("Pickups: "+totalpickups);
            dropsLabel.setText("Drops: "+ totaldrops);
            if(totalpickups == 0){
                findViewById(R.id.nopickups).setVisibility(View.VISIBLE);
            }
            // With no drops to confirm, confirm-all is disabled and greyed.
            if(totaldrops == 0){
                findViewById(R.id.nodrops).setVisibility(View.VISIBLE);
                confirmall.setEnabled(false);
                confirmall.setBackgroundColor(0xffd2d2d2);

            }
        } catch (JSONException e) {
            // Any missing or mistyped field hides the live content and offers a retry message in a
            // snackbar.
            findViewById(R.id.mainlivebox).setVisibility(View.GONE);
            new Information(getApplicationContext(),this).snackbarretry(R.id.snackbartest,"Something went Wrong. Please check your internet connection and try again");
        }
    }
    /**
     * Handles the local broadcasts registered in onResume; the message and intentName extras
     * decide what happens, not the action the intent was sent with.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A message extra of org opens the notification screen on top of this one.
            if(intent.getStringExtra("message") != null && intent.getStringExtra("message").equals("org")) {
                Intent intent1 = new Intent(CarxLive.this, NotifySmsReceived.class);
                startActivity(intent1);
            }
            else if(intent.getStringExtra("intentName") != null){
                // An endtrip result with status success leaves this screen; any other status only
                // shows a toast and keeps the trip open.
                if(intent.getStringExtra("intentName").equals("endtrip")){
                    if(intent.getStringExtra("status").equals("success")){
                        // One named organization turns duty off and goes to the home screen; all
                        // others go to the next scheduled trip. Both paths finish this activity so
                        // back does not return to the ended trip.
                        if(userLocalStore.getOrganizationData().org_name.equals("Ericsson")){
                            carXLibraryLocalStore.setDutyStatus(false);
                            Intent end = new Intent(CarxLive.this, CarxHome.class);
                            startActivity(end);
                            finish();
                        }
                        else{
                            Intent end = new Intent(CarxLive.this, CarXNextTrip.class);
                            startActivity(end);
                            finish();
                        }

                    }
                    else{
                        Toast.makeText(context, "Something went wrong. Please check your internet connection and try again.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    };
}

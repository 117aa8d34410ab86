/*
 * Home screen for a driver that shows the duty state, the current trip status, totals for
 * completed trips and a map centred on the last known location, and lets the user start or stop
 * duty or begin a trip. onCreate inflates the layout into a stub, builds the CarX helper and the
 * database handles, and reads the stored duty flag to set the duty button and the alarm. onResume
 * picks the trip-status card from the trip table and registers a local broadcast receiver, which
 * onPause removes. Duty changes go through onClick into CarX.startDuty or stopDuty, and the stored
 * flag and alarm change only when those calls return true. Trip-start results come back later
 * through the broadcast receiver, while the map path runs from getMapAsync to onMapReady, which
 * connects a GoogleApiClient whose onConnected callback moves the camera.
 */
package io.carx.app.carx.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import io.carx.app.carx.R;
import io.carx.app.carx.activityregistration.CarxLogin;
import io.carx.app.carxsdk.broadcastreceiver.DefinedBootReceiver;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Information;
import io.carx.app.carx.helpers.Slider;
import io.carx.app.carxsdk.services.CarxService;
import io.carx.app.carxsdk.CarX;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;
import io.carx.app.carxsdk.datatransfer.DownloadApkTask;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Implements the app's AsyncResponse for server replies, its own view clicks, Google Play services
 * connection callbacks and the map-ready callback, so each of these events is routed to a method
 * of this class.
 */
public class CarxHome extends AppCompatActivity implements AsyncResponse, View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback {
    Context context;
    /**
     * Library database helper and its read handle, opened in onCreate; getData, start and the
     * onCreate sync all read the created-trip table through them.
     */
    CarXLibraryDatabaseHelper carXLibraryDatabaseHelper;
    SQLiteDatabase carxLibraryReadDatabase;


    RelativeLayout buttonconatiner;
    TextView carxhomebutton;

    UserLocalStore userLocalStore;


    TextView carx_score;
    TextView control_score;
    TextView speed_score;
    TextView focus_score;

    TextView carxhometripcount, carxhomedistance, carxhometime;
    TextView tripstatustext;
    Button tripstatusbtn;
    Button addcustom;


    DatabaseHelper databaseHelper;
    /**
     * Writable and readable handles on the app's own database; the writable one is passed to
     * makeSure during onCreate.
     */
    SQLiteDatabase sqLiteDatabase, sqLiteReadDatabse;
    CarXLibraryLocalStore carXLibraryLocalStore;
    CarX carX;
    AlarmManager alarmManager;


    Snackbar snackbar;
    /**
     * Built once in onCreate; startAlarm schedules this broadcast and cancelAlarm cancels it
     * through the same instance.
     */
    PendingIntent pendingIntent;
    boolean mainchecker;

    /**
     * Stored in onMapReady and read by onConnected to move the camera to the last known location.
     */
    GoogleMap mMap;
    GoogleApiClient mGoogleApiClient;
    Location mLastLocation;
    LocationRequest locationRequest;
    Thread thread;

    LinearLayout carxhomeliveinfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        // Keeps the screen from sleeping while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The shared common_fragment layout holds a ViewStub; its layout must be set before
        // inflate, and every findViewById below depends on that inflation having run first.
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.carx_home_trial);

        stub.inflate();
        context = this;
        // CarX is built on the application context and asked in turn to check its service, update
        // its connection and sync trips before any views are bound; the same instance later
        // handles duty and trip calls.
        carX = new CarX(this.getApplicationContext());
        carX.checkService();
        carX.updateconnect();
        carX.synctrips();
        alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, DefinedBootReceiver.class);
        // Request code 0 and no flags; this broadcast targets DefinedBootReceiver.
        pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.newmap);
        // The map loads asynchronously; onMapReady receives it and starts the location client.
        mapFragment.getMapAsync(this);

        carxhomeliveinfo = (LinearLayout) findViewById(R.id.homeliveinfo);

        carx_score = (TextView) findViewById(R.id.carx_score);
        control_score = (TextView) findViewById(R.id.control_score);
        focus_score = (TextView) findViewById(R.id.focus_score);
        speed_score = (TextView) findViewById(R.id.speed_score);
        tripstatustext = (TextView) findViewById(R.id.carxtripstatustext);
        tripstatusbtn = (Button) findViewById(R.id.carxtripstatusbtn);
        addcustom = (Button) findViewById(R.id.addcustom);
        addcustom.setOnClickListener(this);


        carxhometripcount = (TextView) findViewById(R.id.carxhometripcount);
        carxhomedistance = (TextView) findViewById(R.id.carxhomedistance);
        carxhometime = (TextView) findViewById(R.id.carxhometime);


        buttonconatiner = (RelativeLayout) findViewById(R.id.buttoncontainer);


        userLocalStore = new UserLocalStore(this);
        carXLibraryLocalStore = new CarXLibraryLocalStore(this.getApplicationContext());

        databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        sqLiteDatabase = databaseHelper.getWritableDatabase();
        sqLiteReadDatabse = databaseHelper.getReadableDatabase();
        // makeSure is given the writable handle, so it runs before any reads below.
        databaseHelper.makeSure(sqLiteDatabase);

        carXLibraryDatabaseHelper = CarXLibraryDatabaseHelper.getInstance(getApplicationContext());
        carxLibraryReadDatabase = carXLibraryDatabaseHelper.getReadableDatabase();

        carxhomebutton = (TextView) findViewById(R.id.carxhomebutton);
        buttonconatiner.setOnClickListener(this);
        // If fine location is not granted, it is requested with code 2, which
        // onRequestPermissionsResult matches; the map and location callbacks return early until
        // fine or coarse location is granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    2);

        }

        buttonconatiner.setVisibility(View.VISIBLE);

        // The button follows the stored duty flag: red STOP DUTY with the custom-trip button shown
        // while on duty, blue START DUTY with it hidden otherwise; while on duty the alarm is
        // scheduled again on each creation.
        if (carXLibraryLocalStore.getDutyStatus()) {
            carxhomebutton.setText("STOP DUTY");
            buttonconatiner.setBackgroundColor(0xFFC62828);
            addcustom.setVisibility(View.VISIBLE);

            startAlarm();
        } else {
            carxhomebutton.setText("START DUTY");
            buttonconatiner.setBackgroundColor(0xFF0277BD);
            addcustom.setVisibility(View.GONE);

        }


        Slider slider = new Slider(context, "CarX", R.id.nav_home, this);
        slider.makeslider();
        Analytics analytics = new Analytics(getApplication(), "CarX-Home", context);
        analytics.setAnalytics();
        // Totals are computed once here, so they are not refreshed when the activity resumes.
        getData();

        // Only for an engineer whose organization has this exact name, the ids of all created
        // trips are sent to a sync path under the library server address, and only when a network
        // is connected.
        if (userLocalStore.isEngineer() && userLocalStore.getOrganizationData().org_name.equals("Maruti Driving")) {
            String tripids = "";
            Cursor cursor = carXLibraryDatabaseHelper.getCreateTrip(carxLibraryReadDatabase);
            // Walks the cursor from its last row to its first, appending column 1 and a comma;
            // rows holding 5 then 3 yield "3,5,". An empty table leaves the string empty.
            if (cursor.moveToLast()) {
                do {
                    tripids += cursor.getInt(1) + ",";
                } while (cursor.moveToPrevious());
            }
            cursor.close();
            ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null with no network, which the check below covers.
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

            if (activeNetwork != null && activeNetwork.isConnected()) {
                // Form-encoded body with the engineer mobile and the id list, trailing comma
                // included.
                String syncdata = "mobile=" + userLocalStore.getEngineerMobile() + "&ids=" + tripids;
                // The constructor starts the request at once; the object is not kept, and its
                // reply is only logged.
                new UpdateConnectSyncClass(getString(R.string.library_server_address) + "/mobile/marutisync", syncdata);
            }
        }


    }

    /**
     * Builds the client only the first time, then reuses it and connects; the result arrives in
     * onConnected or onConnectionFailed.
     */
    public void getLocation() {
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }

        mGoogleApiClient.connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainchecker = false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Code 2 is the one used for the fine-location request in onCreate.
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // On grant a new CarxHome is started so that map and location setup run again
                    // with permission; this instance is not finished here.
                    startActivity(new Intent(this,CarxHome.class));

                }
                // A denied or cancelled request, with empty results, does nothing.
                return;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open navigation drawer and leaves the activity only when the drawer
        // is already closed.
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.topbar_menu, menu);
        final Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(500); // duration - half a second
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in

        // The journey item shows a blinking green icon as its action view; tapping the icon stops
        // the blinking.
        MenuItem item = menu.findItem(R.id.topmenu_jour);
        final ImageView imageView = new ImageView(this);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.green));
        imageView.startAnimation(animation);
        item.setActionView(imageView);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.clearAnimation();
            }
        });

        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every selection is reported as handled, with no action taken.
        return true;
    }


    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

    }

    /**
     * Picks the trip-status card by scanning created trips from last row to first, where column 6
     * holds the status and column 3 a JSON array whose first element's timeEpoch is the start in
     * seconds. Each matching row overwrites the text and click target, so the match nearest the
     * start of the cursor wins.
     */
    private void start() {
        boolean checker = false;
        Cursor cursor = carXLibraryDatabaseHelper.getCreateTrip(carxLibraryReadDatabase);
        if (cursor.moveToLast()) {
            do {
                if (cursor.getString(6).equals("Live")) {
                    checker = true;
                    tripstatustext.setText("Trip Status : Live");
                    tripstatusbtn.setText("Go To Live");

                    tripstatusbtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startActivity(new Intent(CarxHome.this, CarxLive.class));
                        }
                    });
                } else if (cursor.getString(6).equals("Scheduled")) {
                    try {
                        JSONArray jsonArray = new JSONArray(cursor.getString(3));
                        // Example: a trip starting at epoch second 1,000,000 stays shown until the
                        // clock passes 1,007,200.
                        int startTime = jsonArray.getJSONObject(0).getInt("timeEpoch");
                        // Scheduled trips stay relevant until two hours after their start time
                        if (startTime + 7200 > System.currentTimeMillis() / 1000L) {
                            checker = true;
                            tripstatustext.setText("Trip Status : Scheduled");
                            tripstatusbtn.setText("Sheduled Trip");
                            tripstatusbtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(CarxHome.this, CarXNextTrip.class));
                                }
                            });

                        }

                    } catch (JSONException e) {
                        // Malformed schedule JSON skips that row and leaves the card as the
                        // earlier rows set it.
                        e.printStackTrace();
                    }
                }
            } while (cursor.moveToPrevious());
        }
        if (cursor != null) {
            cursor.close();
        }
        // With no live trip and no recent scheduled trip, the card falls back to the full trip
        // list.
        if (!checker) {
            tripstatustext.setText("Trip Status : None");
            tripstatusbtn.setText("All Trips");
            tripstatusbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(CarxHome.this, CarxUpcomingTrips.class));
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addcustom:
                // Disabled at once to block repeated taps; only a failed trip-start broadcast
                // turns it back on, while the success path and the live-trip redirect both finish
                // this activity.
                addcustom.setEnabled(false);
                // A trip still live must be completed first, so the user is sent to the live
                // screen instead.
                if (carXLibraryLocalStore.getliveStatus()) {
                    Toast.makeText(context, "Please Complete the Live Trip first", Toast.LENGTH_LONG).show();
                    Intent live = new Intent(context, CarxLive.class);
                    context.startActivity(live);
                    finish();
                } else {
                    // Two listed organizations go to the manual start screen; any other starts a
                    // trip through CarX with the loading panel shown, and the outcome arrives as a
                    // broadcast whose intentName is initiatedrivertrip.
                    if (userLocalStore.getOrganizationData().org_name.equals("Balajee") || userLocalStore.getOrganizationData().org_name.equals("Tara Chand Logistic Solutions Ltd")) {
                        startActivity(new Intent(this, CarxStart.class));
                    } else {
                        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                        String driverMobile = "", org = userLocalStore.getOrganizationData().org_name;

                        // The driver mobile is passed only for engineer users and stays empty
                        // otherwise.
                        if (userLocalStore.isEngineer())
                            driverMobile = userLocalStore.getEngineerMobile();

                        carX.initiateDriverTrip(0, org, "", "", driverMobile);
                    }
                }
                break;
            case R.id.buttoncontainer:


                // Start path: the alarm is scheduled before the GPS check and whatever startDuty
                // returns.
                if (!carXLibraryLocalStore.getDutyStatus()) {


                    startAlarm();


                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // With GPS off the user is sent to location settings, and duty does not start
                    // until the button is tapped again.
                    if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        Toast.makeText(this, "Your GPS is Disabled. Please Enable it.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    } else {

                        // The UI and stored duty flag change only when startDuty returns true; the
                        // next screen then depends on the user: engineers pick a vehicle profile,
                        // one organization picks a driver, one stays here, and all others go to
                        // the next trip.
                        if (carX.startDuty()) {
                            carxhomebutton.setText("STOP DUTY");
                            buttonconatiner.setBackgroundColor(0xFFC62828);
                            addcustom.setVisibility(View.VISIBLE);
                            carXLibraryLocalStore.setDutyStatus(true);
                            if (userLocalStore.isEngineer()) {
                                Intent i = new Intent(CarxHome.this, CarxVehicleProfiles.class);
                                startActivity(i);

                            } else if (userLocalStore.getOrganizationData().org_name.equals("Besto Logistics")) {
                                Intent i = new Intent(CarxHome.this, CarxDriverSelect.class);
                                startActivity(i);

                            } else if (!userLocalStore.getOrganizationData().org_name.equals("Tara Chand Logistic Solutions Ltd")) {
                                Intent i = new Intent(CarxHome.this, CarXNextTrip.class);
                                startActivity(i);
                            }

                        }

                    }
                } else {
                    // Stopping is blocked while a trip is live, the same way as for a custom trip.
                    if (carXLibraryLocalStore.getliveStatus()) {
                        Toast.makeText(context, "Please Complete the Live Trip first", Toast.LENGTH_LONG).show();
                        Intent live = new Intent(context, CarxLive.class);
                        context.startActivity(live);
                        finish();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("Confirm Stop Duty")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The state reverts only when stopDuty returns true;
                                        // cancelAlarm then also stops CarxService with its
                                        // stopforeground action.
                                        if (carX.stopDuty()) {
                                            carxhomebutton.setText("START DUTY");
                                            buttonconatiner.setBackgroundColor(0xFF0277BD);
                                            carXLibraryLocalStore.setDutyStatus(false);
                                            addcustom.setVisibility(View.GONE);
                                            cancelAlarm();
                                        }

                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // User cancelled the dialog
                                    }
                                });
                        // Create the AlertDialog object and show it
                        builder.create().show();

                    }
                }

        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // An unauthenticated user is sent to login; this activity is not finished here.
        if (!authenticate()) {
            Intent i = new Intent(this, CarxLogin.class);
            startActivity(i);
        }
        if (userLocalStore.isEngineer()) {

            carXLibraryLocalStore.getDutyStatus();

        }


    }


    /**
     * Engineers pass without a login check; all other users depend on the stored logged-in flag.
     */
    private boolean authenticate() {
        if (userLocalStore.isEngineer()) {
            return true;
        }
        return userLocalStore.getUserLoggedIn();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        try {
            // The location client connects before the permission check below; onConnected runs its
            // own check before reading a location.
            getLocation();
            mMap = googleMap;
            // Either fine or coarse location is enough to enable the map's location layer.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }

            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.getUiSettings().setMapToolbarEnabled(true);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            // Enabling the location layer needs a location permission, which is why the check
            // above returns early; any exception in this block is caught and ignored, keeping the
            // settings applied so far.
            googleMap.setMyLocationEnabled(true);
            googleMap.setTrafficEnabled(true);
        } catch (Exception e) {

        }
    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }


        // getLastLocation can return null when there is no fix yet, and then the camera stays
        // where it is.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        if (mLastLocation != null) {

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()))      // Sets the center of the map to location user
                    .zoom(17)                   // Sets the zoom
                    .build();                   // Creates a CameraPosition from the builder
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

        }
    }

    /**
     * No handling here: on suspension or failure the map keeps its current camera.
     */
    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Request wrapper: constructing it runs DownloadApkTask with the URL and form body, and its
     * processFinish only logs the reply, so the sync result does not change the screen.
     */
    private class UpdateConnectSyncClass implements io.carx.app.carxsdk.datatransfer.AsyncResponse {


        UpdateConnectSyncClass(String urlString, String params) {
            DownloadApkTask downloadApkTask = new DownloadApkTask();
            downloadApkTask.delegate = this;
            downloadApkTask.execute(urlString, params);
        }

        @Override
        public void processFinish(String myresponse) {
            Log.e("jj", myresponse);

        }
    }

    /**
     * Any reply other than exactly OK shows a retry snackbar; OK sets the stored
     * connected-to-server flag.
     */
    @Override
    public void processFinish(String myresponse) {

        if (!myresponse.equals("OK")) {
            Information info = new Information(context, this);
            info.snackbarretry(R.id.snackbartest, "Unable to connect ot server. Please retry!!");
        } else {
            userLocalStore.setConnectedToserver(true);
        }

    }


    /**
     * Totals completed trips: for each created trip with status Completed, the first
     * journey_analysis row matching the id in column 2 adds its distance and duration, and a trip
     * with no analysis row is not counted.
     */
    private void getData() {

        Cursor cursor = carXLibraryDatabaseHelper.getCreateTrip(carxLibraryReadDatabase);
        int tripcount = 0;
        double totaltime = 0, totaldistance = 0;
        if (cursor.moveToLast()) {
            do {
                if (cursor.getString(6).equals("Completed")) {

                    Cursor cursor1 = carxLibraryReadDatabase.query("journey_analysis", new String[]{"distance", "duration"}, "journey_id=?", new String[]{cursor.getInt(2) + ""}, null, null, "_id limit 6600");
                    if (cursor1.moveToFirst()) {
                        tripcount++;
                        totaldistance += cursor1.getDouble(0);
                        totaltime += cursor1.getDouble(1);

                    }
                    cursor1.close();
                }
            } while (cursor.moveToPrevious());
        }
        if (cursor != null) {
            cursor.close();
        }
        // Example: 3725.4 rounds to 3725 seconds, so 3725 % 60 = 5 seconds, 3725 / 60 = 62
        // minutes, 62 / 60 = 1 hour and 62 % 60 = 2 minutes, shown as 01:02:05; hours above 99
        // print with all their digits.
        long totalseconds = Math.round(totaltime);
        long seconds = totalseconds % 60;
        long minutes = totalseconds / 60;
        long hours = minutes / 60;
        minutes = minutes % 60;

        String time = (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
        // Rounds half-up to one decimal, so 12.36 shows as 12.4; BigDecimal(double) uses the exact
        // binary value, so borderline values round by that value.
        String distance = "" + new BigDecimal(totaldistance).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        String trips = tripcount + "";
        carxhometripcount.setText(trips);
        carxhomedistance.setText(distance);
        carxhometime.setText(time);


    }


    @Override
    public void onResume() {
        super.onResume();
        // The trip-status card is rebuilt on every resume, so it reflects trips changed on other
        // screens.
        start();
        // One receiver is registered for three actions, and the single unregister in onPause
        // removes it from all of them, keeping the calls paired across resume and pause.
        LocalBroadcastManager.getInstance(this.getApplicationContext()).
                registerReceiver(mMessageReceiver, new IntentFilter("real-time"));
        LocalBroadcastManager.getInstance(this.getApplicationContext()).
                registerReceiver(mMessageReceiver, new IntentFilter("confirmorg"));
        LocalBroadcastManager.getInstance(this.getApplicationContext()).
                registerReceiver(mMessageReceiver, new IntentFilter("Initiate-trip"));

    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this.getApplicationContext()).
                unregisterReceiver(mMessageReceiver);
        mainchecker = false;
        super.onPause();
    }

    /**
     * Trip-start results are recognised by an intentName of initiatedrivertrip and must carry a
     * status extra; any other broadcast is read for its message extra, and org opens
     * NotifySmsReceived.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("intentName") != null && intent.getStringExtra("intentName").equals("initiatedrivertrip")) {

                if (intent.getStringExtra("status").equals("success")) {

                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    // Marks the live screen as opened from here, then replaces this activity with
                    // it.
                    carXLibraryLocalStore.setComingFromLive(true);
                    Intent live = new Intent(CarxHome.this, CarxLive.class);
                    startActivity(live);
                    finish();
                } else {
                    // Failure turns the custom-trip button back on, so the user can retry after
                    // the snackbar.
                    addcustom.setEnabled(true);
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    Information info = new Information(context, CarxHome.this);
                    info.snackbarshow(R.id.snackbartest, "Something went Wrong. Please check your " +
                            "internet connection and try again");
                }
            } else if (intent.getStringExtra("message").equals("org")) {
                startActivity(new Intent(CarxHome.this, NotifySmsReceived.class));
            }
        }
    };

    /**
     * Schedules the DefinedBootReceiver broadcast at wall-clock time 0, which is already past, so
     * it fires as soon as it is delivered; API 23 and up use setAndAllowWhileIdle to fire even in
     * Doze, 19 to 22 use setExact, and older versions use set.
     */
    private void startAlarm() {
        if (Build.VERSION.SDK_INT >= 23) {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, 0, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= 19) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, 0, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, 0, pendingIntent);
        }
    }

    /**
     * Cancels the pending broadcast, then stops CarxService with an intent carrying its
     * stopforeground action.
     */
    private void cancelAlarm() {
        alarmManager.cancel(pendingIntent);

        Intent intent = new Intent(context, CarxService.class);
        intent.setAction("io.carx.alertdialog.action.stopforeground");
        context.stopService(intent);
    }


}

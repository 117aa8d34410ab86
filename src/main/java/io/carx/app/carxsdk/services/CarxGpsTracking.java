/*
 * Records a GPS trip as a foreground service. onCreate takes a partial wake lock and a Wi-Fi lock,
 * opens the database and connects a fused-location client; once connected, fixes are requested
 * every 5 seconds, never faster than 3. Each fix is Kalman-filtered and measured with haversine
 * from the last accepted point to add distance and derive speed. The result is broadcast locally
 * as "real-time", posted to the live-update endpoint when over five seconds have passed, and
 * stored as a row. onDestroy writes the latest fix once more and releases the client, locks and
 * notification.
 */
package io.carx.app.carxsdk.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import io.carx.app.carxsdk.R;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;
import io.carx.app.carxsdk.datatransfer.AsyncResponse;
import io.carx.app.carxsdk.datatransfer.DownloadApkTask;
import io.carx.app.carxsdk.helpers.KalmanLatLong;

import java.text.SimpleDateFormat;

public class CarxGpsTracking extends Service implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, AsyncResponse {
    Context context = this;
    SQLiteDatabase sqLiteWriteDatabase, sqLiteReadDatabse;
    CarXLibraryDatabaseHelper userDbHelper;
    NotificationManager mNM;
    int notificationId;
    Notification notification;
    PowerManager pm;
    WifiManager wm;
    PowerManager.WakeLock wl;
    WifiManager.WifiLock wifiLock;
    SimpleDateFormat ft;
    /**
     * Latest fix, kept for the final row written in onDestroy.
     */
    Location currentLocation;
    boolean if_sent = true;
    CarXLibraryLocalStore userLocalStore;
    GoogleApiClient mGoogleApiClient;
    LocationRequest locationRequest;
    /**
     * Reference point for distance: first the raw first fix, then each accepted filtered point.
     * The value (0, 0) marks that no fix has arrived yet.
     */
    double lat_ini  = 0;
    double lon_ini = 0;
    double lat_wait = 0;
    double lon_wait = 0;
    /**
     * time_ini is in seconds and gates live uploads. time_speed_ini is in milliseconds and is the
     * time of the reference point used for speed.
     */
    long time_ini, time_speed_ini, time_wait;
    /**
     * Running trip distance in kilometres, the sum of haversine steps between accepted points.
     */
    double distance = 0,speed_avg = 0;
    int start_Counter = 0;
    Tracker mTracker;
    KalmanLatLong kalmanLatLong;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("IM STARTED","IDDFD");
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // With GPS off, a toast is shown and the service asks for its own stop. onCreate still
        // continues, so the locks and client that onDestroy releases are created either way.
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            buildAlertMessageNoGps();
        }
        userLocalStore = new CarXLibraryLocalStore(this);
        pm = ((PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE));
        /*
          ACQUIRE a wakelock while tracking
         */
        wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "carx:wakeupTAG");
        if(!wl.isHeld()){
            // Timeout of 86400000 ms, i.e. 24 hours, after which the wake lock is released on its
            // own even if onDestroy never runs.
            wl.acquire(86400000);
        }
        wm = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE));
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "TAG");
        if(!wifiLock.isHeld()){
            wifiLock.acquire();
        }
        // Rebinds the field to the application context, which the LocalBroadcastManager call in
        // onLocationChanged uses.
        context = getApplicationContext();
        userLocalStore.setActiveCarxGpsTracking(true);
        userDbHelper = CarXLibraryDatabaseHelper.getInstance(getApplicationContext());
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();
        sqLiteReadDatabse = userDbHelper.getReadableDatabase();
        ft = new SimpleDateFormat("MM dd HH mm ss");
        kalmanLatLong = new KalmanLatLong(33f);
        // connect() is asynchronous, so updates normally start from onConnected.
        initiateSensors();
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Id of the ongoing notification posted by showNotification and cancelled in onDestroy.
        // The foreground notification uses id 1 instead.
        notificationId = 7;
    }

    private void buildAlertMessageNoGps() {
        Toast.makeText( this, "Your GPS is Disabled. Please Enable it.", Toast.LENGTH_SHORT ).show();
        Intent stopservice = new Intent(this,CarxGpsTracking.class);
        stopservice.setAction("io.carx.alertdialog.action.stopforeground");
        stopService(stopservice);
    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On Android 8 and above, a channel must exist before the foreground notification is
        // posted. On older versions the service is not promoted to foreground here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("CarX_channel_01", "CarX Trip is Live", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "CarX_channel_01")
                    .setContentTitle("CarX")
                    .setContentText("CarX Trip is Live");
            startForeground(1, notification.build());
        }
        // Restarts the upload timer in seconds, so the first live update waits more than five
        // seconds after each start command.
        time_ini = System.currentTimeMillis()/1000;
        return Service.START_STICKY;
    }
    /**
     * Binder that hands out the running service instance.
     */
    public class MyBinder extends Binder {
        public CarxGpsTracking getService() {
            return CarxGpsTracking.this;
        }
    }
    /*
      Show A Perpetual notification while service is listening.
     */
    private void showNotification() {
        Context context = getApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        String APP_PNAME = "io.carx.app.carx";
        String appName = "";
        Intent launchIntent = null;
        // If the package lookup fails, the exception is printed and launchIntent stays null when
        // the PendingIntent is built.
        if(packageManager != null) {
            try {
                appName = (String) packageManager.getApplicationLabel(context.getPackageManager().getApplicationInfo(APP_PNAME, 0));
                launchIntent = packageManager.getLaunchIntentForPackage(APP_PNAME);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);
        notification = new Notification.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setTicker("CarX Journey Live")
                .setWhen(System.currentTimeMillis())
                .setContentTitle("CarX")
                .setContentText("CarX Journey Live")
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
        mNM.notify(notificationId, notification);
    }
    private void getgps(){
        // Sends the user to the location settings screen when the GPS provider is off.
        final LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Toast.makeText(this, "Please Turn On GPS", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
        }
    }
    private void initiateSensors() {
        // The client is built only once. On a fresh client isConnected is still false below, so
        // updates are requested from onConnected instead.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
        }
        mGoogleApiClient.connect();
        locationRequest = LocationRequest.create();
        // Updates every 5 seconds, accepted as often as every 3, at high accuracy.
        locationRequest.setInterval(5000);
        locationRequest.setFastestInterval(3000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if(mGoogleApiClient.isConnected())
            requestLocationUpdate();
    }
    @Override
    public void onDestroy() {

        super.onDestroy();
        Log.e("Destroy","I am Destroyed");
        // Stamped with the current time in seconds rather than the fix's own time.
        if(currentLocation!=null){
            userDbHelper.addGPSValue(userLocalStore.getSubuserkey(), userLocalStore.getJourneyId(), currentLocation.getLatitude(), currentLocation.getLongitude(), currentLocation.getAltitude(), currentLocation.getSpeed(), currentLocation.getAccuracy(), currentLocation.getBearing(), System.currentTimeMillis()/1000,sqLiteWriteDatabase);
        }
        mNM.cancel(notificationId);
        // Nulling the client lets a later initiateSensors build a new one.
        mGoogleApiClient.disconnect();
        mGoogleApiClient = null;
        userLocalStore.setActiveCarxGpsTracking(false);
        if (wl.isHeld()){
            wl.release();
        }
        if(wifiLock.isHeld()){
            wifiLock.release();
        }
        mNM.cancel(notificationId);
    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Without fine or coarse location permission, no updates are requested and the service
        // keeps running without fixes.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        requestLocationUpdate();
    }
    @Override
    public void onConnectionSuspended(int i) {

    }
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onLocationChanged(Location location) {
        double distance_i = 0;
        Log.e("Running","Yes.");
        currentLocation = location;
        userLocalStore.setCurrentLat((float)location.getLatitude());
        userLocalStore.setCurrentLng((float)location.getLongitude());
        // The first fix only sets the reference point and time. It is still stored below but adds
        // no distance.
        if(lat_ini == 0 && lon_ini == 0) {
            lat_ini = location.getLatitude();
            lon_ini = location.getLongitude();
            time_speed_ini = System.currentTimeMillis();
        }else{
            try{
                // Filter input is the raw position, its accuracy radius and the current time in
                // milliseconds. The filtered point, not the raw one, is measured against the
                // reference.
                kalmanLatLong.Process(location.getLatitude(),location.getLongitude(),location.getAccuracy(),System.currentTimeMillis());
                double result = haversine(lat_ini, lon_ini, kalmanLatLong.get_lat(), kalmanLatLong.get_lng());
                // A zero, NaN or infinite step is ignored and the reference point is left
                // unchanged.
                if(!Double.isNaN(result) && result != 0 && !Double.isInfinite(result)) {
                    distance_i = result;
                    // Speed in km/h from kilometres and elapsed seconds. For example, 0.05 km over
                    // 5000 ms is 50 m / 5 s = 10 m/s, times 3.6 = 36 km/h. If both times fall in
                    // the same millisecond the divisor is 0, the speed is infinite, and the step
                    // is skipped below.
                    double gpsSpeed = result * 1000 /((System.currentTimeMillis() - time_speed_ini)/1000.0) * 3.6;
                    try{
                        if(!Double.isInfinite(gpsSpeed)){
                            // Replaces the fix's own speed with the derived one in m/s (36 km/h
                            // becomes 10). This is the speed written to the database row below.
                            location.setSpeed((float)(gpsSpeed / 3.6));
                            time_speed_ini = System.currentTimeMillis();
                            // The reference moves to the filtered point only when a step is
                            // accepted.
                            lat_ini = kalmanLatLong.get_lat();
                            lon_ini = kalmanLatLong.get_lng();
                            distance = distance + distance_i;
                            Intent intent = new Intent("real-time");
                            // Values are sent as one-decimal strings, e.g. 36 km/h as "36.0".
                            // String.format uses the default locale, so the decimal separator
                            // follows it.
                            intent.putExtra("distance", String.format ("%.1f",distance));
                            intent.putExtra("speed", String.format ("%.1f",gpsSpeed));
                            intent.putExtra("message", "fleet");
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                            Long current_time = System.currentTimeMillis()/1000;
                            Long time_difference = current_time - time_ini;
                            // Checked in whole seconds. time_ini is reset whether or not the
                            // network is up, so an offline moment skips that update.
                            if((time_difference > 5)) {
                                time_ini = System.currentTimeMillis()/1000;
                                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                                if (activeNetwork != null && activeNetwork.isConnected()) {
                                    // Form-style parameters starting with "&", carrying the raw
                                    // coordinates and the derived speed to two decimals.
                                    String urlParameters = "&mobile=" + userLocalStore.getStringData("mobile") + "&journey_id=" + userLocalStore.getJourneyId() + "&lng=" +
                                            location.getLongitude() + "&lat=" + location.getLatitude() + "&speed=" + String.format("%.2f",gpsSpeed) + "&charging=" + "yes" + "&percent=" + 65.0f + "&tid="+ userLocalStore.getLiveTripId();
                                    String urllink = getString(R.string.library_server_address) + "/mobile/liveupdate";
                                    // The instance starts a DownloadApkTask and ignores its
                                    // result.
                                    new UpdateConnectSyncClass(urllink, urlParameters);
                                    if_sent = false;
                                }
                            }
                         }
                    }catch(Exception ignored){

                    }
                }
            }catch(Exception ignored){
            }
        }
        // Every fix is stored, first or later, accepted or not, stamped with the current time in
        // seconds.
        userDbHelper.addGPSValue(userLocalStore.getSubuserkey(), userLocalStore.getJourneyId(), location.getLatitude(), location.getLongitude(), location.getAltitude(), location.getSpeed(), location.getAccuracy(), location.getBearing(),  System.currentTimeMillis()/1000, sqLiteWriteDatabase);
    }
    private void requestLocationUpdate() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // Registers this service as the listener, so fixes arrive in onLocationChanged.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this);
    }
    /**
     * Each live update gets its own delegate, whose processFinish does nothing.
     */
    private class UpdateConnectSyncClass implements AsyncResponse {
        // Sends the live update in the background.
        UpdateConnectSyncClass(String url, String data) {
            DownloadApkTask downloadApkTask =  new DownloadApkTask();
            downloadApkTask.delegate = this;
            downloadApkTask.execute(url,data);
        }
        @Override
        public void processFinish(String output) {
        }
    }
    @Override
    public void processFinish(String output) {
        if_sent = true;
    }
    /**
     * Great-circle distance in kilometres, using an Earth radius of 6372.8 km. For 0.001 degrees
     * of latitude at the equator, dLat is about 1.745e-5 radians, a about 7.6e-11 and c about
     * 1.745e-5, giving about 0.111 km.
     */
    public double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        lat1 = Math.toRadians(lat1);
        lat2 = Math.toRadians(lat2);
        double Radius = 6372.8;
        double a = Math.pow(Math.sin(dLat / 2),2) + Math.pow(Math.sin(dLon / 2),2) * Math.cos(lat1) * Math.cos(lat2);
        double c = 2 * Math.asin(Math.sqrt(a));
        return Radius * c;
    }
}

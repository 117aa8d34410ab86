/*
 * Gives an app one object for registering a device with the library server, switching journey
 * modes, and starting, ending, cancelling and syncing trips. Most public methods build a
 * URL-encoded form string from values in CarXLibraryLocalStore, add an endpoint path to the
 * library_server_address resource, and pass both to a background task. Where the server's answer
 * matters, a private AsyncResponse inner class parses the reply in processFinish, updates the
 * local store and the trip tables, and reports the result through a LocalBroadcastManager intent.
 * Fire-and-forget requests use NonSyncTask. Many calls read the mobile number and org key back
 * from the local store rather than from the fields that connect sets.
 */
package io.carx.app.carxsdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;
import io.carx.app.carxsdk.datatransfer.AsyncResponse;
import io.carx.app.carxsdk.datatransfer.CarXGetAnalytics;
import io.carx.app.carxsdk.datatransfer.DownloadApkTask;
import io.carx.app.carxsdk.datatransfer.NonSyncTask;
import io.carx.app.carxsdk.helpers.CarXJourney;
import io.carx.app.carxsdk.helpers.CarXUser;
import io.carx.app.carxsdk.helpers.GPSHelper;
import io.carx.app.carxsdk.services.CarXUpdatedSyncData;
import io.carx.app.carxsdk.services.CarxService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The outer class is itself the AsyncResponse for the connect request, so its processFinish
 * handles only that reply. Every other request gets its own inner class as its delegate.
 */
public class CarX implements AsyncResponse {

    /**
     * Kept as given, which may be an Activity. Services and helpers are built from
     * getApplicationContext(), but toasts, broadcasts and notifications use this context directly.
     */
    private Context context;
    private CarXLibraryLocalStore userLocalStore;
    /**
     * Writable handle used for every insert, update and table rebuild in this class. It comes from
     * the shared helper instance, so it points at the same database as other users of
     * CarXLibraryDatabaseHelper.getInstance.
     */
    private SQLiteDatabase sqLiteDatabase;
    /**
     * Read handle, used only by SyncTripsSyncClass to check whether a synced trip already exists
     * locally.
     */
    private SQLiteDatabase sqLiteReadDatabse;
    private CarXLibraryDatabaseHelper carXLibraryDatabaseHelper;
    /**
     * Shared by every journey start and stop in this class, including those run from inner-class
     * callbacks.
     */
    CarXJourney carxJourney;
    /**
     * The five fields below are set by connect and read in processFinish. They let a successful
     * reply store the same values and let a failed reply resend them unchanged.
     */
    private String vehicle;
    private String key;
    private String mobile;
    private String org_key;
    private String name;

    /**
     * Opens both database handles at construction time. Creating a CarX can therefore touch the
     * database on the calling thread before any request is sent.
     */
    public CarX(Context context) {
        this.context = context;
        userLocalStore = new CarXLibraryLocalStore(context.getApplicationContext());
        carXLibraryDatabaseHelper = CarXLibraryDatabaseHelper.getInstance(context.getApplicationContext());
        sqLiteDatabase = carXLibraryDatabaseHelper.getWritableDatabase();
        sqLiteReadDatabse = carXLibraryDatabaseHelper.getReadableDatabase();
        carxJourney = new CarXJourney(context.getApplicationContext());
    }

    /**
     * Returns true as soon as the request is queued. Whether registration worked is known only in
     * processFinish. The token is added to the form without URL-encoding, unlike name, mobile and
     * vehicle. For example, name "A B" becomes "&name=A+B".
     */
    public boolean connect(String name, String vehicle, String mobile, String org_key) {
        // Subscribes to the "connect" messaging topic each time connect runs, including the
        // retries made from processFinish.
        FirebaseMessaging.getInstance().subscribeToTopic("connect");
        this.org_key = org_key;
        this.name = name;
        this.vehicle = vehicle;
        this.mobile = mobile;
        // Reads the current messaging token at call time. The value sent is whatever getToken
        // returns at that moment, stored unchanged in the key field.
        key = FirebaseInstanceId.getInstance().getToken();
        Log.e("Connect Firebase", "" + key);
        String data = "";
        try {
            // The body starts with "&", so every field, name included, is preceded by a separator.
            data = "&name=" + URLEncoder.encode(name, "UTF-8") + "&mobile=" + URLEncoder.encode(mobile, "UTF-8") + "&vehicle=" + URLEncoder.encode(vehicle, "UTF-8") + "&key=" + key;
        } catch(UnsupportedEncodingException err) {
            err.printStackTrace();
        }
        String url = context.getString(R.string.library_server_address) + "/mobile/connectserver";
        DownloadApkTask downloadApkTask = new DownloadApkTask();
        downloadApkTask.delegate = this;
        downloadApkTask.execute(url, data);
        return true;
    }

    /**
     * Success requires the reply to equal "OK" exactly, with no trimming. Any other text,
     * including an empty string or a JSON body, counts as failure.
     */
    @Override
    public void processFinish(String output) {
        Log.e("test", "" + output);
        if("OK".equals(output)) {
            // The CarXUser is built from the fields saved by connect, so the stored user matches
            // what was sent to the server.
            userLocalStore.storeUserData(new CarXUser(name, vehicle, mobile, key, org_key));
            userLocalStore.setConnectStatus(true);
            // After registration the SDK is put back into automatic journey mode and a history
            // fetch is started. getHistory runs only here, so its org_key is always the one just
            // passed to connect.
            setAutomode();
            getHistory();
        }else{
            // On failure connect runs again with the same saved values. That resubscribes to the
            // topic, reads the token again and sends a new request, and it repeats for as long as
            // replies are not "OK".
            connect(name,vehicle,mobile,org_key);
        }

    }

    /**
     * setAutomode and setManualMode write the same manual-journey flag with opposite values. The
     * trip methods below also set this flag directly.
     */
    public boolean setAutomode() {
        userLocalStore.setManualJourney(false);
        return true;
    }

    public boolean setManualMode() {
        userLocalStore.setManualJourney(true);
        return true;
    }

    public boolean startJourney() {
        carxJourney.startJourney();
        return true;
    }

    public boolean stopJourney() {
        carxJourney.stopJourney();
        return true;
    }

    /**
     * This method and setPowerSaverMode write one high-performance flag in the local store; true
     * means high performance.
     */
    public boolean setHighPerformanceMode() {
        userLocalStore.setHighPerformance(true);
        return true;
    }

    public boolean setPowerSaverMode() {
        userLocalStore.setHighPerformance(false);
        return true;
    }

    /**
     * Stores the integer as given; this class never reads it back.
     */
    public boolean setSubuser(int key) {
        userLocalStore.saveSubuserkey(key);
        return true;
    }

    /**
     * Rebuilds the stored user with every field copied except the org key. Only the local store
     * changes: the org_key field set by connect keeps its old value. Methods that read
     * getUserData().org_key, such as checkScheduledTrip and cancelTrip, see the new key.
     */
    public void updateOrganizationKey(String key){
        CarXUser carXUser = userLocalStore.getUserData();
        userLocalStore.storeUserData(new CarXUser(carXUser.name,carXUser.vehicle,carXUser.mobile,carXUser.key,key));
    }

    /**
     * Starts CarxService with the start-foreground action string; disconnect stops the same
     * service.
     */
    public void checkService()
    {
        Intent intent = new Intent(context.getApplicationContext(), CarxService.class);
        intent.setAction("io.carx.alertdialog.action.startforeground");
        context.getApplicationContext().startService(intent);
    }


    /**
     * Hands the journey id to CarXUpdatedSyncData as the "journey_id" extra. With no active
     * connected network nothing is started and the caller gets no signal.
     */
    public void syncData(int journeyId){
        ConnectivityManager cm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isConnected()) {
            Intent intent = new Intent(context, CarXUpdatedSyncData.class);
            intent.putExtra("journey_id", journeyId);
            intent.setAction("io.carx.alertdialog.action.startforeground");
            context.startService(intent);
        }
    }



    /**
     * Builds a JSON request rather than a form string. With org_key "K" and stored mobile "M", the
     * body is {"key":"K","analytics":true,…,"users":["M"]}, with every section flag true. The
     * request is sent only when a connected network is active, and a JSON error is only printed.
     */
    private void getHistory(){
        try {
            JSONObject jsonObject = new JSONObject();

            JSONArray jsonArray = new JSONArray();
            // The users array always holds exactly one entry, the mobile number read back from the
            // local store.
            jsonArray.put(userLocalStore.getStringData("mobile"));
            jsonObject.put("key", org_key);
            jsonObject.put("analytics", true);
            jsonObject.put("journey_data", true);
            jsonObject.put("vehicle_data", true);
            jsonObject.put("messages", true);
            jsonObject.put("trips", true);
            jsonObject.put("users", jsonArray);
            ConnectivityManager cm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if(activeNetwork != null && activeNetwork.isConnected()) {
                String historyGetUrl = context.getString(R.string.library_server_address) + "/api/analysis";
                CarXGetAnalytics carXGetAnalytics = new CarXGetAnalytics(context.getApplicationContext());
                carXGetAnalytics.execute(historyGetUrl, jsonObject.toString());
            }
        } catch(JSONException err){
            err.printStackTrace();
        }
    }

    /**
     * Order matters: the running journey is stopped while user data still exists. Then the service
     * is stopped, the stored user is cleared, and the tables are dropped and recreated empty, so
     * later database calls still find their tables.
     */
    public void disconnect() {
        if(userLocalStore.getJourneyStatus() == true)
            carxJourney.stopJourney();

        Intent intent = new Intent(context.getApplicationContext(), CarxService.class);
        intent.setAction("io.carx.alertdialog.action.stopforeground");
        context.getApplicationContext().stopService(intent);
        userLocalStore.clearUserData();
        // Passes the writable handle because the helper rebuilds tables on whichever database it
        // is given.
        carXLibraryDatabaseHelper.deleteTables(sqLiteDatabase);
        carXLibraryDatabaseHelper.createTables(sqLiteDatabase);
    }

    /**
     * A true result only means the request was queued on a connected network, not that the server
     * accepted it. When offline, a toast is shown and false is returned without sending anything.
     */
    public  boolean startDuty(){
        try {

            // UTF-8 is a charset every Java platform must support, so the catch branches that
            // return false for it are not reached in practice.
            String data = "mobile=" + URLEncoder.encode(userLocalStore.getStringData("mobile"), "UTF-8");
            String startDutyUrl = context.getString(R.string.library_server_address) + "/mobile/startduty";
            ConnectivityManager cm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if(activeNetwork != null && activeNetwork.isConnected()) {
                NonSyncTask nonSyncTask = new NonSyncTask();
                nonSyncTask.execute(startDutyUrl, data);
            }
            else{
                Toast.makeText(context,"No Internet Connection",Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        return true;
    }

    /**
     * Same contract as startDuty. It also stops a running journey, but only on the online path,
     * after the request is queued. When offline, the journey keeps running.
     */
    public  boolean stopDuty(){
        try {

            String data = "mobile=" + URLEncoder.encode(userLocalStore.getStringData("mobile"), "UTF-8");
            String stopDutyUrl = context.getString(R.string.library_server_address) + "/mobile/stopduty";
            ConnectivityManager cm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if(activeNetwork != null && activeNetwork.isConnected()) {
                NonSyncTask nonSyncTask = new NonSyncTask();
                nonSyncTask.execute(stopDutyUrl, data);
                if(userLocalStore.getJourneyStatus() == true)
                    carxJourney.stopJourney();
            }
            else{
                Toast.makeText(context,"No Internet Connection",Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (UnsupportedEncodingException e) {
            return false;
        }
        return true;
    }

    /**
     * Local state is changed right after the request is queued, without waiting for the server.
     * The trip row becomes "Completed", the active planned trip is set to -5, and the live and
     * manual flags are cleared. The journey id sent is the current one, read before stopJourney
     * runs.
     */
    public   boolean stopScheduledTrip(int tripid){
        try {

            String data = "&tripid=" + URLEncoder.encode(""+tripid, "UTF-8") + "&journeyid=" + URLEncoder.encode("" + userLocalStore.getJourneyId(), "UTF-8");
            String stopTripSyncUrl = context.getString(R.string.library_server_address) + "/mobile/stoptripsync";
            ConnectivityManager cm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if(activeNetwork != null && activeNetwork.isConnected()) {
                NonSyncTask nonSyncTask = new NonSyncTask();
                nonSyncTask.execute(stopTripSyncUrl, data);
                carxJourney.stopJourney();
                // Updates the trip row by trip id, so it should match the id passed to
                // startScheduledTrip or checkScheduledTrip.
                carXLibraryDatabaseHelper.updateCreateTripStatus("Completed",tripid, sqLiteDatabase);
                userLocalStore.setActivePlannedTrip(-5);
                userLocalStore.setliveStatus(false);
                userLocalStore.setManualJourney(false);
            }
            else{
                Toast.makeText(context,"No Internet Connection",Toast.LENGTH_SHORT).show();
                return false;
            }
        }catch (UnsupportedEncodingException e) {
            return false;
        }
        return true;
    }

    /**
     * The GPS check comes first: with the GPS provider off, nothing changes and false is returned.
     * The network check comes next. Only when both pass does a journey start and the trip get
     * linked to it.
     */
    public  boolean startScheduledTrip(int tripId){

        LocationManager manager = (LocationManager) context.getSystemService( Context.LOCATION_SERVICE );
        if ( !manager.isProviderEnabled( LocationManager.GPS_PROVIDER ) ) {
            Toast.makeText(context,"Your GPS is Disabled. Please Enable it.",Toast.LENGTH_SHORT).show();
            return false;
        }
        else{
            ConnectivityManager cm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected())
            {
                carxJourney.startJourney();
                // The journey id is read after startJourney. Whatever id the journey state holds
                // once the journey has started is the one linked to the trip locally and on the
                // server.
                int journeyId = userLocalStore.getJourneyId();
                userLocalStore.setActivePlannedTrip(journeyId);
                userLocalStore.setPlannedTrip(tripId);
                // Planned trips run in manual mode. stopScheduledTrip and a successful
                // EndTripSyncClass reply set the flag back to false.
                userLocalStore.setManualJourney(true);
                try {
                    String data = "&tripid=" + URLEncoder.encode("" + tripId, "UTF-8") + "&journeyid=" + URLEncoder.encode("" + journeyId, "UTF-8");
                    String connectmanualUrl = context.getString(R.string.library_server_address) + "/mobile/connecttrip";
                    NonSyncTask nonSyncTask = new NonSyncTask();
                    nonSyncTask.execute(connectmanualUrl, data);
                    // All three helper calls use the same journeyId and tripId. The created-trip
                    // row and the trip row are both bound to the journey, then the created trip is
                    // marked "Live".
                    carXLibraryDatabaseHelper.updateCreateTrip(journeyId, tripId, sqLiteDatabase);
                    carXLibraryDatabaseHelper.updateTrip(journeyId, tripId, sqLiteDatabase);
                    carXLibraryDatabaseHelper.updateCreateTripStatus("Live", tripId, sqLiteDatabase);
                    return true;
                }catch (UnsupportedEncodingException e) {
                    return false;
                }
            }
            else{
                Toast.makeText(context,"No Internet Connection",Toast.LENGTH_SHORT).show();
                return false;
            }
        }
    }

    /**
     * Any running journey is stopped first, so the new trip always starts a fresh one. If the
     * encoding step throws, data stays "" and an empty body is sent.
     */
    public  boolean checkScheduledTrip(int tripId){
        String data = "";
        if(userLocalStore.getJourneyStatus()==true)
        {
            carxJourney.stopJourney();
        }
        try {
            data  =  "mobile=" + URLEncoder.encode(userLocalStore.getStringData("mobile"), "UTF-8")+ "&tripid=" + URLEncoder.encode(""+tripId, "UTF-8") + "&org=" + URLEncoder.encode(userLocalStore.getUserData().org_key, "UTF-8");
        } catch(UnsupportedEncodingException err) {
            err.printStackTrace();
        }
        String url = context.getString(R.string.library_server_address) + "/mobile/tripinit";
        ConnectivityManager cm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if(activeNetwork != null && activeNetwork.isConnected()) {
            NonSyncTask nonSyncTask = new NonSyncTask();
            nonSyncTask.execute(url,data);
            // The live trip id and live flag are stored before delegating to startScheduledTrip.
            // That method's result, including its GPS and network checks, is what gets returned.
            userLocalStore.saveLiveTripId(tripId);
            userLocalStore.setliveStatus(true);
            return startScheduledTrip(tripId);
        } else {
            Toast.makeText(context,"No Internet Connection",Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Returns nothing; the outcome arrives as an "Initiate-trip" broadcast with intentName
     * "initiatetrip". The journey id is predicted as the stored id plus one. If getJourneyId
     * returns 12, the server gets journey_id=13, and the callback records 13 as the active planned
     * trip.
     */
    public  void initiateTrip(int tripId){
        String data = "";
        if(userLocalStore.getJourneyStatus()==true)
        {
            carxJourney.stopJourney();
        }
        // The manual flag is set before the request so automatic journey logic stays off while the
        // reply is pending. A failed or unparsable reply sets it back to false.
        userLocalStore.setManualJourney(true);
        try {
            data  =  "mobile=" + URLEncoder.encode(userLocalStore.getStringData("mobile"), "UTF-8")
                    + "&tripid=" + URLEncoder.encode(""+tripId, "UTF-8")
                    + "&journey_id=" + URLEncoder.encode(""+(userLocalStore.getJourneyId()+1), "UTF-8")
                    + "&org=" + URLEncoder.encode(userLocalStore.getUserData().org_key, "UTF-8");
        } catch(UnsupportedEncodingException err) {
            err.printStackTrace();
        }
        String url = context.getString(R.string.library_server_address) + "/mobile/initiatetrip";

        // The object is not kept; the background task holds it as its delegate until the reply
        // arrives.
        new InitiateSyncClass(url, data,tripId,userLocalStore.getJourneyId()+1);

    }

    /**
     * Sends the current GPS position along with the trip. The server supplies the trip id in its
     * reply, which InitiateSelfSyncClass uses instead of the one passed here.
     */
    public  void initiateSelfTrip(int tripId,String empMobile,String empOrg){
        String data = "";
        if(userLocalStore.getJourneyStatus()==true)
        {
            carxJourney.stopJourney();
        }
        GPSHelper gpsHelper = new GPSHelper(context);
        // getMyLocation is called before the getters, so latitude and longitude are whatever
        // GPSHelper holds after that call.
        gpsHelper.getMyLocation();
        double latitude = gpsHelper.getLatitude();
        double longitude = gpsHelper.getLongitude();
        userLocalStore.setManualJourney(true);
        try {
            // The ""+ prefix turns a null empMobile or empOrg into the text "null" rather than
            // throwing. The compliance field carries the same org key value as org.
            data  =  "mobile=" + URLEncoder.encode(userLocalStore.getStringData("mobile"), "UTF-8")
                    + "&tripid=" + URLEncoder.encode(""+tripId, "UTF-8")
                    +"&lat=" + URLEncoder.encode(""+latitude,"UTF-8")
                    +"&lng=" + URLEncoder.encode(""+longitude,"UTF-8")
                    +"&empMobile=" + URLEncoder.encode(""+empMobile,"UTF-8")
                    +"&empOrg=" + URLEncoder.encode(""+empOrg,"UTF-8")
                    + "&journey_id=" + URLEncoder.encode(""+(userLocalStore.getJourneyId()+1), "UTF-8")
                    + "&org=" + URLEncoder.encode(userLocalStore.getUserData().org_key, "UTF-8")
                    + "&compliance=" + URLEncoder.encode(userLocalStore.getUserData().org_key, "UTF-8");
        } catch(UnsupportedEncodingException err) {
            err.printStackTrace();
        }
        String url = context.getString(R.string.library_server_address) + "/mobile/initiateselftrip";

        new InitiateSelfSyncClass(url, data, userLocalStore.getJourneyId()+1);
    }

    /**
     * Works like initiateSelfTrip but sends customer fields and an engineer value. Its reply is
     * reported with intentName "initiatedrivertrip" and includes the server's trip id and the
     * predicted journey id.
     */
    public  void initiateDriverTrip(int tripId,String customerOrg,String customerRoom,String customerName,String engineer){
        String data = "";
        if(userLocalStore.getJourneyStatus()==true)
        {
            carxJourney.stopJourney();
        }
        GPSHelper gpsHelper = new GPSHelper(context);
        gpsHelper.getMyLocation();
        double latitude = gpsHelper.getLatitude();
        double longitude = gpsHelper.getLongitude();
        userLocalStore.setManualJourney(true);
        try {
            // engineer is encoded without the ""+ prefix the other fields use, so passing null
            // makes URLEncoder throw instead of sending "null".
            data  =  "mobile=" + URLEncoder.encode(userLocalStore.getStringData("mobile"), "UTF-8")
                    + "&tripid=" + URLEncoder.encode(""+tripId, "UTF-8")
                    +"&lat=" + URLEncoder.encode(""+latitude,"UTF-8")
                    +"&lng=" + URLEncoder.encode(""+longitude,"UTF-8")
                    +"&customerRoom=" + URLEncoder.encode(""+customerRoom,"UTF-8")
                    +"&customerName=" + URLEncoder.encode(""+customerName,"UTF-8")
                    +"&customerOrg=" + URLEncoder.encode(""+customerOrg,"UTF-8")
                    + "&journey_id=" + URLEncoder.encode(""+(userLocalStore.getJourneyId()+1), "UTF-8")
                    + "&engineer=" + URLEncoder.encode(engineer, "UTF-8")
                    + "&org=" + URLEncoder.encode(userLocalStore.getUserData().org_key, "UTF-8");
        } catch(UnsupportedEncodingException err) {
            err.printStackTrace();
        }
         Log.e("ghfhgf gfhhgf hgf gf ",data.toString());
        String url = context.getString(R.string.library_server_address) + "/mobile/initiatedrivertrip";

        new InitiateDriverSyncClass(url, data, userLocalStore.getJourneyId()+1);
    }

    /**
     * Sends only a cancel request and changes no local state. The result comes back as a
     * "Cancel-trip" broadcast. This endpoint's field is spelled tripId, unlike the tripid used by
     * the other trip calls.
     */
    public  void cancelTrip(int tripid){
        String data = "";
        try {
            data  =  "mobile=" + URLEncoder.encode(userLocalStore.getStringData("mobile"), "UTF-8")
                    + "&tripId=" + URLEncoder.encode(""+tripid, "UTF-8")
                    + "&org=" + URLEncoder.encode(userLocalStore.getUserData().org_key, "UTF-8");
        } catch(UnsupportedEncodingException err) {
            err.printStackTrace();
        }
        String url = context.getString(R.string.library_server_address) + "/mobile/canceltrip";
        new CancelSyncClass(url, data);
    }

    /**
     * Always returns false. The real outcome is the "end-trip" broadcast from EndTripSyncClass,
     * which also performs the local cleanup. The journey id sent is the current stored one.
     */
    public  boolean endScheduledTrip(int tripId){
        try {
            String data = "&tripid=" + URLEncoder.encode(""+tripId, "UTF-8") + "&journeyid=" + URLEncoder.encode("" + userLocalStore.getJourneyId(), "UTF-8");
            String url = context.getString(R.string.library_server_address) + "/mobile/stoptripsync";
            new EndTripSyncClass(url, data);
        }catch (UnsupportedEncodingException err) {
        }
        return false;
    }
    /**
     * Always returns false. Availability is reported by an "available-trip" broadcast, which
     * carries the server's message on success.
     */
    public  boolean isTripAvailable(int tripId){
        try {
            String data = "&tripid=" + URLEncoder.encode(""+tripId, "UTF-8");
            String url = context.getString(R.string.library_server_address) + "/mobile/istripavailable";
            new TripAvailableSyncClass(url, data);
        }catch (UnsupportedEncodingException err) {
        }
        return false;
    }

    /**
     * Reports the app's versionName alongside the stored mobile. If the package lookup fails,
     * version stays "" and is still sent. Returns true whether or not a network was available.
     */
    public boolean updateconnect() {
        ConnectivityManager cm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            String version = "";
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            try {
                String data = "&mobile=" + URLEncoder.encode("" + userLocalStore.getStringData("mobile"), "UTF-8") + "&version=" + URLEncoder.encode("" + version, "UTF-8");
                String url = context.getString(R.string.library_server_address) + "/mobile/updateconnect";
                Log.e("er", data);
                new UpdateConnectSyncClass(url, data);
            } catch (UnsupportedEncodingException err) {
            }
        }
        return true;
    }

    /**
     * Asks the server for trips assigned to the stored mobile. Offline, nothing is sent, but true
     * is still returned. The reply is handled by SyncTripsSyncClass.
     */
    public boolean synctrips() {
        ConnectivityManager cm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            try {
                String data = "&mobile=" + URLEncoder.encode("" + userLocalStore.getStringData("mobile"), "UTF-8") ;
                String url = context.getString(R.string.library_server_address) + "/mobile/synctrips";
                Log.e("er", data);
                new SyncTripsSyncClass(url, data);
            } catch (UnsupportedEncodingException err) {
            }
        }
        return true;
    }

    /**
     * Holds the trip id and predicted journey id from initiateTrip so the callback can bind them
     * after the server agrees.
     */
    private class InitiateSyncClass implements AsyncResponse {
        int tripId;
        int journey_id;

        InitiateSyncClass(String url, String data,int tripId,int journey_id) {
            this.tripId = tripId;
            this.journey_id = journey_id;
            DownloadApkTask downloadApkTask = new DownloadApkTask();
            downloadApkTask.delegate = this;
            downloadApkTask.execute(url, data);

        }

        @Override
        public void processFinish(String output) {
            try {
                JSONObject jsonObject = new JSONObject(output);
                if (jsonObject.getString("status").equals("success")) {
                    // The journey starts before the ids are stored. The stored active planned trip
                    // is the predicted journey_id, not one read back after startJourney as in
                    // startScheduledTrip.
                    carxJourney.startJourney();
                    userLocalStore.saveLiveTripId(tripId);
                    userLocalStore.setActivePlannedTrip(journey_id);
                    userLocalStore.setPlannedTrip(tripId);
                    carXLibraryDatabaseHelper.updateCreateTrip(journey_id, tripId, sqLiteDatabase);
                    carXLibraryDatabaseHelper.updateCreateTripStatus("Live", tripId, sqLiteDatabase);
                    userLocalStore.setliveStatus(true);

                    // Listeners register for the "Initiate-trip" action and use the intentName
                    // extra to tell which kind of start produced the result.
                    Intent intent = new Intent("Initiate-trip");
                    intent.putExtra("status", "success");
                    intent.putExtra("intentName","initiatetrip");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }else{
                    userLocalStore.setManualJourney(false);
                    Intent intent = new Intent("Initiate-trip");
                    intent.putExtra("status", "failure");
                    intent.putExtra("intentName","initiatetrip");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            } catch (JSONException e) {
                userLocalStore.setManualJourney(false);
                Intent intent = new Intent("Initiate-trip");
                intent.putExtra("status", "failure");
                intent.putExtra("intentName","initiatetrip");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    /**
     * The trip id comes from the server reply, so only the predicted journey id is stored at
     * construction.
     */
    private class InitiateDriverSyncClass implements AsyncResponse {
        int tripId;
        int journey_id;

        InitiateDriverSyncClass(String url, String data, int journey_id) {
            this.journey_id = journey_id;
            DownloadApkTask downloadApkTask = new DownloadApkTask();
            downloadApkTask.delegate = this;
            downloadApkTask.execute(url, data);
        }

        @Override
        public void processFinish(String output) {
            Log.e("ghfhgf",output);
            try {
                JSONObject jsonObject = new JSONObject(output);
                if (jsonObject.getString("status").equals("success")) {
                    int tripId = jsonObject.getInt("tripId");
                    carxJourney.startJourney();
                    userLocalStore.saveLiveTripId(tripId);
                    userLocalStore.setActivePlannedTrip(journey_id);
                    userLocalStore.setPlannedTrip(tripId);
                    carXLibraryDatabaseHelper.updateCreateTrip(journey_id, tripId, sqLiteDatabase);
                    carXLibraryDatabaseHelper.updateCreateTripStatus("Live", tripId, sqLiteDatabase);
                    userLocalStore.setliveStatus(true);

                    Intent intent = new Intent("Initiate-trip");
                    intent.putExtra("status", "success");

                    intent.putExtra("intentName","initiatedrivertrip");
                    // Only this success broadcast carries tripId and journeyId extras; the failure
                    // broadcasts carry status and intentName only.
                    intent.putExtra("tripId",tripId);
                    intent.putExtra("journeyId",journey_id);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }else{
                    userLocalStore.setManualJourney(false);
                    Intent intent = new Intent("Initiate-trip");
                    intent.putExtra("status", "failure");
                    intent.putExtra("intentName","initiatedrivertrip");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            } catch (JSONException e) {
                Log.e("hhhhhhhhhh",e.toString());
                userLocalStore.setManualJourney(false);
                Intent intent = new Intent("Initiate-trip");
                intent.putExtra("status", "failure");
                intent.putExtra("intentName","initiatedrivertrip");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }

    }

    /**
     * Handles the initiateSelfTrip reply like InitiateDriverSyncClass, taking the trip id from the
     * reply. It broadcasts intentName "initiatetrip", the same value InitiateSyncClass uses.
     */
    private class InitiateSelfSyncClass implements AsyncResponse {
        int tripId;
        int journey_id;

        InitiateSelfSyncClass(String url, String data,int journey_id) {
            this.journey_id = journey_id;
            DownloadApkTask downloadApkTask = new DownloadApkTask();
            downloadApkTask.delegate = this;
            downloadApkTask.execute(url, data);

        }

        @Override
        public void processFinish(String output) {
            try {
                JSONObject jsonObject = new JSONObject(output);
                if (jsonObject.getString("status").equals("success")) {
                    int tripId = jsonObject.getInt("tripId");
                    carxJourney.startJourney();
                    userLocalStore.saveLiveTripId(tripId);
                    userLocalStore.setActivePlannedTrip(journey_id);
                    userLocalStore.setPlannedTrip(tripId);
                    carXLibraryDatabaseHelper.updateCreateTrip(journey_id, tripId, sqLiteDatabase);
                    carXLibraryDatabaseHelper.updateCreateTripStatus("Live", tripId, sqLiteDatabase);
                    userLocalStore.setliveStatus(true);

                    Intent intent = new Intent("Initiate-trip");
                    intent.putExtra("status", "success");
                    intent.putExtra("intentName","initiatetrip");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }else{
                    userLocalStore.setManualJourney(false);
                    Intent intent = new Intent("Initiate-trip");
                    intent.putExtra("status", "failure");
                    intent.putExtra("intentName","initiatetrip");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            } catch (JSONException e) {
                userLocalStore.setManualJourney(false);
                Intent intent = new Intent("Initiate-trip");
                intent.putExtra("status", "failure");
                intent.putExtra("intentName","initiatetrip");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }
    /**
     * Only relays the server's answer as a "Cancel-trip" broadcast and changes no local state.
     */
    private class CancelSyncClass implements AsyncResponse {

        CancelSyncClass(String url, String data) {
            DownloadApkTask downloadApkTask = new DownloadApkTask();
            downloadApkTask.delegate = this;
            downloadApkTask.execute(url, data);

        }

        @Override
        public void processFinish(String output) {
            try {
                JSONObject jsonObject = new JSONObject(output);
                if (jsonObject.getString("status").equals("success")) {
                    Intent intent = new Intent("Cancel-trip");
                    intent.putExtra("status", "success");
                    intent.putExtra("intentName","canceltrip");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }else{
                    Intent intent = new Intent("Cancel-trip");
                    intent.putExtra("status", "failure");
                    intent.putExtra("intentName","canceltrip");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            } catch (JSONException e) {
                Intent intent = new Intent("Cancel-trip");
                intent.putExtra("status", "failure");
                intent.putExtra("intentName","canceltrip");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    private class EndTripSyncClass implements AsyncResponse {
        EndTripSyncClass(String url, String data) {
            DownloadApkTask downloadApkTask = new DownloadApkTask();
            downloadApkTask.delegate = this;
            downloadApkTask.execute(url, data);

        }

        @Override
        public void processFinish(String output) {
            try {
                JSONObject jsonObject = new JSONObject(output);
                if (jsonObject.getString("status").equals("success")) {
                    carxJourney.stopJourney();
                    carXLibraryDatabaseHelper.updateCreateTripStatus("Completed",userLocalStore.getLiveTripId(), sqLiteDatabase);
                    // -5 is the same value stopScheduledTrip writes for the active planned trip
                    // after a trip ends.
                    userLocalStore.setActivePlannedTrip(-5);
                    userLocalStore.setliveStatus(false);
                    userLocalStore.setManualJourney(false);
                    Intent intent = new Intent("end-trip");
                    intent.putExtra("status", "success");
                    intent.putExtra("intentName","endtrip");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }else{
                    Intent intent = new Intent("end-trip");
                    intent.putExtra("status", "failure");
                    intent.putExtra("intentName","endtrip");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            } catch (JSONException e) {
                Intent intent = new Intent("end-trip");
                intent.putExtra("status", "failure");
                intent.putExtra("intentName","endtrip");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    private class TripAvailableSyncClass implements AsyncResponse {
        TripAvailableSyncClass(String url, String data) {
            DownloadApkTask downloadApkTask = new DownloadApkTask();
            downloadApkTask.delegate = this;
            downloadApkTask.execute(url, data);

        }

        @Override
        public void processFinish(String output) {
            try {
                JSONObject jsonObject = new JSONObject(output);
                if (jsonObject.getString("status").equals("success")) {
                    Intent intent = new Intent("available-trip");
                    intent.putExtra("status", "success");
                    intent.putExtra("message",jsonObject.getString("message"));
                    intent.putExtra("intentName","available");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }else{
                    Intent intent = new Intent("available-trip");
                    intent.putExtra("status", "failure");
                    intent.putExtra("intentName","available");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            } catch (JSONException e) {
                Intent intent = new Intent("available-trip");
                intent.putExtra("status", "failure");
                intent.putExtra("intentName","available");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        }
    }

    private class UpdateConnectSyncClass implements AsyncResponse {
        UpdateConnectSyncClass(String url, String data) {
            DownloadApkTask downloadApkTask = new DownloadApkTask();
            downloadApkTask.delegate = this;
            downloadApkTask.execute(url, data);

        }
        @Override
        public void processFinish(String output) {
            try {
                JSONObject jsonObject = new JSONObject(output);
                jsonObject.getString("status").equals("success");
            } catch (JSONException e) {

            }
        }
    }

    private class SyncTripsSyncClass implements AsyncResponse {
        SyncTripsSyncClass(String url, String data) {
            DownloadApkTask downloadApkTask = new DownloadApkTask();
            downloadApkTask.delegate = this;
            downloadApkTask.execute(url, data);

        }

        @Override
        public void processFinish(String output) {
            try {
                JSONObject jsonObject = new JSONObject(output);
                if (jsonObject.getString("vehicle") != null) {
                    boolean isAvailable = true;
                    // isAvailable ends up false when the cursor holds at least one row. With no
                    // local row for this _id, moveToLast returns false, the flag stays true, and
                    // the trip is inserted.
                    Cursor cursor = carXLibraryDatabaseHelper.getCreateTripWithId(sqLiteReadDatabse, jsonObject.getInt("_id"));
                    if (cursor.moveToLast()) {
                        do {
                            isAvailable = false;
                        }
                        while (cursor.moveToPrevious());
                    }
                    if (cursor != null)
                        cursor.close();

                    if (isAvailable) {
                        // Steps run in order: insert the trip, confirm receipt to the server,
                        // broadcast "planned-trip", then notify. A trip already stored locally
                        // triggers none of them, so syncing the same trip twice gives one
                        // notification.
                        carXLibraryDatabaseHelper.addCreateTrip(jsonObject.getInt("_id"),jsonObject.getInt("journey_id"),jsonObject.getString("locations"),jsonObject.getInt("distance"),jsonObject.getInt("duration"),jsonObject.getString("status"),sqLiteDatabase);
                        updatesynctrips(context,jsonObject.getInt("_id"));
                        Intent intent = new Intent("planned-trip");
                        intent.putExtra("message", "trip");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        showNotification();
                    }
                }
            } catch (JSONException e) {

            }
        }

    }

    /**
     * Opens a fixed package's launcher activity when tapped. If that package is not installed, the
     * lookup fails and the PendingIntent is built from a null intent.
     */
    private void showNotification(){
        Intent intent1 = null;
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PackageManager packageManager = context.getPackageManager();
        if(packageManager!=null){
            try {
                String className = (String) packageManager.getApplicationLabel(context.getPackageManager().getApplicationInfo("io.carx.app.carx", 0));
                intent1 = packageManager.getLaunchIntentForPackage("io.carx.app.carx");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder mBuilder =
                new Notification.Builder(context)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setTicker("CarX Trip is planned for you")
                        .setWhen(System.currentTimeMillis())
                        .setContentTitle("CarX")
                        .setContentText("CarX Trip is planned for you")
                        .setContentIntent(contentIntent)
                        .setAutoCancel(true);
        // The fixed id 7 makes each new planned-trip notification replace one still showing, not
        // stack beside it. setAutoCancel removes it once tapped.
        mNotifyMgr.notify(7, mBuilder.build());
    }

    /**
     * Tells the server a synced trip was received. It uses the context passed in, not the field,
     * for the network check and server address. Offline, the acknowledgement is skipped and true
     * is still returned.
     */
    public boolean updatesynctrips(Context context,int tripId) {
        ConnectivityManager cm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            try {
                String data = "&tripid=" + URLEncoder.encode("" + tripId, "UTF-8") ;
                String url = context.getString(R.string.library_server_address) + "/mobile/updatereceive";
                Log.e("er", data);
                new UpdateSyncTripsSyncClass(url, data);
            } catch (UnsupportedEncodingException err) {
            }
        }
        return true;
    }

    private class UpdateSyncTripsSyncClass implements AsyncResponse {
        UpdateSyncTripsSyncClass(String url, String data) {
            DownloadApkTask downloadApkTask = new DownloadApkTask();
            downloadApkTask.delegate = this;
            downloadApkTask.execute(url, data);

        }
        @Override
        public void processFinish(String output) {
            try {
                JSONObject jsonObject = new JSONObject(output);
                if (jsonObject.getString("vehicle") != null) {
                    Log.e("trip",jsonObject.getString("_id"));
                }
            } catch (JSONException e) {

            }
        }
    }

}

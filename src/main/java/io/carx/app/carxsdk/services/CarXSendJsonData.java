/*
 * Uploads the sensor readings stored locally for one journey to the server as JSON, then stops
 * itself. onStartCommand reads the journey id from the starting intent into a field and starts a
 * worker thread running SendAllData. The worker pages through the GPS, proximity, gyroscope,
 * magnetometer and accelerometer tables in that order, 6600 rows at a time, keyed on _id. Each
 * sensor's rows go into an envelope holding the org key, sensor name, journey id and mobile
 * number, which is handed to CarxXDumpData with the putdata URL. onCreate and onDestroy set and
 * clear an active flag in the local store, so the flag reads true only while the service is alive.
 */
package io.carx.app.carxsdk.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.Tracker;

import io.carx.app.carxsdk.R;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;
import io.carx.app.carxsdk.datatransfer.CarxXDumpData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A started service with no binding; each start request triggers one full upload pass for the
 * journey id carried by its intent.
 */
public class CarXSendJsonData extends Service {


    /**
     * The field initialiser runs during construction, so context is this service itself; it is
     * used for the local store and for the stop intent built at the end of the worker.
     */
    Context context = this;
    //DB
    CarXLibraryDatabaseHelper userDbHelper;
    /**
     * The writable handle is used only for the per-journey deletes after a proximity, gyroscope,
     * magnetometer or accelerometer upload.
     */
    SQLiteDatabase sqLiteWriteDatabase;
    /**
     * Every paging query reads through this handle; both handles come from the same helper
     * singleton and are opened once in onCreate, then reused by every worker run.
     */
    SQLiteDatabase sqLiteReadDatabse;
    CarXLibraryLocalStore userLocalStore;

    /**
     * Written by onStartCommand on the main thread and read by SendAllData on the worker thread;
     * it keeps its previous value when a start arrives without an intent.
     */
    int journey_id ;

    Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();

        // The local store must exist before the active flag is set below, and the worker reads the
        // org key and mobile number from it.
        userLocalStore = new CarXLibraryLocalStore(context);
        userDbHelper = CarXLibraryDatabaseHelper.getInstance(getApplicationContext());
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();
        sqLiteReadDatabse = userDbHelper.getReadableDatabase();

        // Paired with the reset in onDestroy, so the stored flag reports whether an instance of
        // this service is currently alive.
        userLocalStore.setActiveCarxSendJsonData(true);

    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        // With START_STICKY the system may restart the service and pass a null intent; the field
        // is then left untouched, which in a fresh instance means 0. A missing extra also yields
        // 0, so queries would then match journey_id = 0.
        if (intent != null) {
            journey_id = intent.getIntExtra("journey_id", 0);
        }

        // The database reads and JSON building can cover tens of thousands of rows, so they run
        // off the main thread; every start command starts its own thread.
        Thread thread = new Thread(new SendAllData());
        thread.start();


        // START_STICKY asks the system to recreate the service if it is killed while started,
        // which is why the null-intent case above is handled.
        return START_STICKY;
    }


    @Override
    public void onDestroy() {
        // Clears the flag set in onCreate; this runs when the worker calls stopService at the end
        // of its pass.
        userLocalStore.setActiveCarxSendJsonData(false);
        super.onDestroy();

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only driven through start
        // intents.
        return null;
    }



    /**
     * Performs one complete upload pass over all five sensor tables and then stops the enclosing
     * service.
     */
    final class SendAllData implements Runnable {
        int service_id;
        StringBuilder stringBuilder = new StringBuilder();

        public void run() {
            synchronized (this) {
                JSONObject json = new JSONObject();
                JSONArray jsonArray = new JSONArray();

                // recordCount counts the rows read into the current payload and gates every send
                // so an empty data array is never posted.
                int recordCount = 0;
                // rawDataId holds the _id of the last row read and serves as the exclusive lower
                // bound of the next page.
                int rawDataId = 0;

                try {

                    // These four header fields sit on the envelope object, not on the data array,
                    // so any new envelope must repeat them.
                    json.put("key", userLocalStore.getUserData().org_key);

                    json.put("sensor", "gps");
                    json.put("journey_id", journey_id);
                    json.put("mobile", userLocalStore.getStringData("mobile"));

                    // One page size is shared by all five sensor loops below.
                    int batch_size = 6600;

                    while (true) {

                        Cursor cu = null;
                        int record_count;
                        try {

                            // journey_id and rawDataId are ints, so the concatenated values are
                            // always numeric. Example: the first page uses _id > 0; if its last
                            // row has _id 6600, the next page asks for _id > 6600.
                            String selectQuery = "Select _id, subuser , journey_id , lat, lon, alt, speed, bearing, accuracy, time from gps_table where journey_id = " + journey_id + " and _id > " + rawDataId + " limit " + batch_size + " ";


                            cu = sqLiteReadDatabse.rawQuery(selectQuery, null);

                            // The page's row count drives both the running total and the loop-exit
                            // test below.
                            record_count = cu.getCount();
                            recordCount += record_count;
                            if (cu.moveToFirst()) {

                                do {

                                    JSONObject p = new JSONObject();
                                    // The mobile number is repeated on every record as well as on
                                    // the envelope.
                                    p.put("mobile", userLocalStore.getStringData("mobile"));

                                    p.put("subuser", cu.getInt(1));
                                    p.put("journey_id", cu.getInt(2));

                                    p.put("lat", cu.getDouble(3));
                                    p.put("lon", cu.getDouble(4));
                                    p.put("alt", cu.getDouble(5));
                                    p.put("speed", 0);
                                    p.put("time", cu.getLong(9));
                                    p.put("bearings", cu.getFloat(7));
                                    p.put("accuracy", cu.getFloat(8));
                                    p.put("state", 1);

                                    jsonArray.put(p);
                                    // Updated on every row, so once the loop ends it holds the _id
                                    // of the page's last row, ready for the next query.
                                    rawDataId = cu.getInt(0);
                                } while (cu.moveToNext());
                            }

                        } finally {
                            // The cursor is closed even when a JSONObject.put in the row loop
                            // throws, before the exception reaches the outer catch.
                            if (cu != null) {
                                cu.close();
                            }
                        }

                        int ibatchlimit = batch_size - 1;

                        // A short page means the table is drained for this journey. Example with
                        // 7000 rows: the first page returns 6600, which is not below 6599, so
                        // another query runs; it returns 400 and the loop ends.
                        if (record_count < ibatchlimit) {
                            break;
                        }


                    }

                    // All GPS pages go into a single payload, attached only once every page has
                    // been read.
                    json.put("data", jsonArray);
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Connectivity is sampled once here, and this same NetworkInfo is reused for
                    // every later sensor send, so those sends depend on the state at this moment.
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

                    // When offline, nothing is posted for GPS and its rows stay in the table.
                    if (activeNetwork != null && activeNetwork.isConnected()) {

                        if ( recordCount > 0 ) {
                            // send the collected data to the server
                            String php_url = getString(R.string.library_server_address) + "/api/putdata";
                            // The arguments are, in order, the endpoint URL, the JSON body and the
                            // journey id as a string.
                            new CarxXDumpData(getApplicationContext()).execute(php_url, json.toString(), journey_id + "");
                        }
                    }

                    ///////////////proximity


                    JSONObject jproximity = new JSONObject();
                    // The proximity envelope gets the same four header fields as the GPS one.
                    JSONArray jArrayProximity = new JSONArray();

                    jproximity.put("key", userLocalStore.getUserData().org_key);

                    jproximity.put("sensor", "proximity");
                    jproximity.put("journey_id", journey_id);
                    jproximity.put("mobile", userLocalStore.getStringData("mobile"));

                    // Paging and counting restart for the new table; countForServer counts pages
                    // read since the last flush.
                    rawDataId = 0;
                    recordCount = 0;
                    int countForServer = 0;

                    while (true) {

                        Cursor cuProximity = null;
                        int record_count;
                        try {

                            // SQLiteDatabase.query places the orderBy argument after ORDER BY, so
                            // this yields ORDER BY _id LIMIT 6600 and pages come in ascending _id
                            // order. The two ? placeholders bind journey_id and rawDataId as
                            // strings.
                            cuProximity = sqLiteReadDatabse.query("proximity_table",
                                    new String[]{"_id", "subuser", "journey_id",
                                            "time"}, "journey_id = ? and _id > ? ", new String[]{journey_id + "", rawDataId + ""},
                                    null, null,
                                    "_id limit " + batch_size );

                            record_count = cuProximity.getCount();
                            recordCount += record_count;

                            if (cuProximity.moveToFirst()) {
                                do {

                                    JSONObject p = new JSONObject();
                                    p.put("mobile", userLocalStore.getStringData("mobile"));
                                    p.put("subuser", cuProximity.getInt(1));
                                    p.put("journey_id", cuProximity.getInt(2));
                                    p.put("time", cuProximity.getLong(3));

                                    jArrayProximity.put(p);

                                    // Holds the last _id once the page is done, which is the lower
                                    // bound of the next query.
                                    rawDataId = cuProximity.getInt(0);
                                } while (cuProximity.moveToNext());
                            }
                        } finally {
                            if (cuProximity != null) {
                                cuProximity.close();
                            }
                        }

                        int ibatchlimit = batch_size - 1;

                        // after more than 10 batches, send what has been collected and start a new payload
                        if (++countForServer > 10) {
                            // The 11th page raises countForServer to 11 and triggers a flush, so
                            // one flushed payload carries up to 11 × 6600 = 72,600 rows. When
                            // offline or with no rows, the counter and array are left as they are,
                            // so rows keep accumulating and the test passes again on every later
                            // page.
                            jproximity.put("data", jArrayProximity);
                            if (activeNetwork != null && activeNetwork.isConnected()) {

                                if ( recordCount > 0 ) {
                                    String php_url = getString(R.string.library_server_address) + "/api/putdata";
                                    new CarxXDumpData(getApplicationContext()).execute(php_url, jproximity.toString(), journey_id + "");

                                    // A fresh envelope and array start the next chunk; the header
                                    // fields are written again because they belong to the replaced
                                    // object.
                                    jproximity = new JSONObject();
                                    jArrayProximity = new JSONArray();

                                    jproximity.put("key", userLocalStore.getUserData().org_key);

                                    jproximity.put("sensor", "proximity");
                                    jproximity.put("journey_id", journey_id);
                                    jproximity.put("mobile", userLocalStore.getStringData("mobile"));
                                    // Resetting both counters ties the next flush to the next 11
                                    // pages and keeps the final send from counting rows already
                                    // posted.
                                    recordCount = 0;
                                    countForServer = 0;
                                }
                            }
                        }


                        if (record_count < ibatchlimit) {
                            // JSONObject.put replaces any "data" value left from a flush attempt
                            // that did not send, so the envelope always holds the current array.
                            jproximity.put("data", jArrayProximity);
                            if (activeNetwork != null && activeNetwork.isConnected()) {

                                if ( recordCount > 0 ) {
                                    // send the rest to the server and clear the table for this journey
                                    String php_url = getString(R.string.library_server_address) + "/api/putdata";
                                    new CarxXDumpData(getApplicationContext()).execute(php_url, jproximity.toString(), journey_id + "");
                                    // The delete runs only in the same branch as the send, so when
                                    // offline or with no rows the table keeps them for a later
                                    // run. It removes every row of the journey, including pages
                                    // posted by earlier flushes.
                                    sqLiteWriteDatabase.execSQL("delete from proximity_table where journey_id=" + journey_id);
                                }
                            }

                            // Leaves the proximity loop whether or not anything was sent.
                            break;

                        }

                    }

                    ///////////////gyroscope


                    JSONObject jgyroscope = new JSONObject();
                    // The gyroscope pass repeats the proximity pattern: paged reads, a flush every
                    // 11 pages, then a final send and delete.
                    JSONArray jArrayGyroscope = new JSONArray();

                    jgyroscope.put("key", userLocalStore.getUserData().org_key);

                    jgyroscope.put("sensor", "gyroscope");
                    jgyroscope.put("journey_id", journey_id);
                    jgyroscope.put("mobile", userLocalStore.getStringData("mobile"));

                    // Paging restarts at _id > 0 for the new table.
                    rawDataId = 0;
                    countForServer = 0;

                    while (true) {

                        Cursor cuGyroscope = null;
                        int record_count;
                        try {

                            // The column order fixes the indexes read below: 0 _id, 1 subuser, 2
                            // journey_id, 3 to 5 gx, gy, gz, 6 time.
                            cuGyroscope = sqLiteReadDatabse.query("gyroscope_table",
                                    new String[]{"_id", "subuser", "journey_id",
                                            "gx", "gy", "gz",
                                            "time"}, "journey_id = ? and _id > ?", new String[]{journey_id + "", rawDataId + ""},
                                    null, null,
                                    "_id limit " + batch_size);


                            record_count = cuGyroscope.getCount();
                            recordCount += record_count;

                            if (cuGyroscope.moveToFirst()) {
                                do {

                                    JSONObject p = new JSONObject();
                                    p.put("mobile", userLocalStore.getStringData("mobile"));
                                    p.put("subuser", cuGyroscope.getInt(1));
                                    p.put("journey_id", cuGyroscope.getInt(2));
                                    p.put("gx", cuGyroscope.getDouble(3));
                                    p.put("gy", cuGyroscope.getDouble(4));
                                    p.put("gz", cuGyroscope.getDouble(5));
                                    p.put("time", cuGyroscope.getLong(6));
                                    p.put("state", 1);

                                    jArrayGyroscope.put(p);
                                    // Holds the last _id once the page is done, ready to bound the
                                    // next gyroscope query.
                                    rawDataId = cuGyroscope.getInt(0);
                                } while (cuGyroscope.moveToNext());
                            }

                        } finally {
                            if (cuGyroscope != null) {
                                cuGyroscope.close();
                            }
                        }

                        int ibatchlimit = batch_size - 1;

                        // The same 11-page flush rule as proximity, with its own payload objects.
                        if (++countForServer > 10) {
                            jgyroscope.put("data", jArrayGyroscope);
                            if (activeNetwork != null && activeNetwork.isConnected()) {
                                if ( recordCount > 0 ) {
                                    String php_url = getString(R.string.library_server_address) + "/api/putdata";
                                    new CarxXDumpData(getApplicationContext()).execute(php_url, jgyroscope.toString(), journey_id + "");

                                    // The header fields are written again on the new envelope
                                    // before more rows are added.
                                    jgyroscope = new JSONObject();
                                    jArrayGyroscope = new JSONArray();

                                    jgyroscope.put("key", userLocalStore.getUserData().org_key);

                                    jgyroscope.put("sensor", "gyroscope");
                                    jgyroscope.put("journey_id", journey_id);
                                    jgyroscope.put("mobile", userLocalStore.getStringData("mobile"));
                                    recordCount = 0;
                                    countForServer = 0;
                                }
                            }
                        }

                        if (record_count < ibatchlimit) {
                            // put overwrites any "data" value left from a flush attempt that did
                            // not send.
                            jgyroscope.put("data", jArrayGyroscope);
                            if (activeNetwork != null && activeNetwork.isConnected()) {
                                if ( recordCount > 0 ) {
                                    String php_url = getString(R.string.library_server_address) + "/api/putdata";
                                    new CarxXDumpData(getApplicationContext()).execute(php_url, jgyroscope.toString(), journey_id + "");
                                    // Runs only when the final gyroscope payload is posted, and
                                    // removes all gyroscope rows for this journey.
                                    sqLiteWriteDatabase.execSQL("delete from gyroscope_table where journey_id=" + journey_id);
                                }
                            }
                            // Always leaves the gyroscope loop after a short page.
                            break;
                        }


                    }
                    //////////////magnetometer


                    JSONObject jmagnetometer = new JSONObject();
                    // The magnetometer pass follows the same pattern with hx, hy and hz values.
                    JSONArray jArrayMagnetometer = new JSONArray();

                    jmagnetometer.put("key", userLocalStore.getUserData().org_key);

                    jmagnetometer.put("sensor", "magnetometer");
                    jmagnetometer.put("journey_id", journey_id);
                    jmagnetometer.put("mobile", userLocalStore.getStringData("mobile"));

                    // All three counters start from zero for this table, so its first flush covers
                    // only magnetometer rows.
                    rawDataId = 0;
                    recordCount = 0;
                    countForServer = 0;

                    while (true) {

                        Cursor cuMagnetometer = null;
                        int record_count;
                        try {

                            // Index mapping: 0 _id, 1 subuser, 2 journey_id, 3 to 5 hx, hy, hz, 6
                            // time.
                            cuMagnetometer = sqLiteReadDatabse.query("magnetometer_table",
                                    new String[]{"_id", "subuser", "journey_id",
                                            "hx", "hy", "hz",
                                            "time"}, "journey_id = ? and _id > ? ", new String[]{journey_id + "", rawDataId + ""},
                                    null, null,
                                    "_id limit " + batch_size);

                            record_count = cuMagnetometer.getCount();
                            recordCount += record_count;

                            if (cuMagnetometer.moveToFirst()) {
                                do {

                                    JSONObject p = new JSONObject();
                                    p.put("mobile", userLocalStore.getStringData("mobile"));
                                    p.put("subuser", cuMagnetometer.getInt(1));
                                    p.put("journey_id", cuMagnetometer.getInt(2));
                                    p.put("hx", cuMagnetometer.getDouble(3));
                                    p.put("hy", cuMagnetometer.getDouble(4));
                                    p.put("hz", cuMagnetometer.getDouble(5));
                                    p.put("time", cuMagnetometer.getLong(6));

                                    p.put("state", 1);


                                    jArrayMagnetometer.put(p);
                                    // Holds the last _id once the page is done, ready to bound the
                                    // next magnetometer query.
                                    rawDataId = cuMagnetometer.getInt(0);
                                } while (cuMagnetometer.moveToNext());
                            }
                        } finally {
                            if (cuMagnetometer != null) {
                                cuMagnetometer.close();
                            }
                        }

                        int ibatchlimit = batch_size - 1;

                        // The 11th page since the last reset triggers a flush attempt, as in the
                        // earlier passes.
                        if (++countForServer > 10) {

                            jmagnetometer.put("data", jArrayMagnetometer);
                            if (activeNetwork != null && activeNetwork.isConnected()) {
                                if ( recordCount > 0 ) {
                                    String php_url = getString(R.string.library_server_address) + "/api/putdata";
                                    new CarxXDumpData(getApplicationContext()).execute(php_url, jmagnetometer.toString(), journey_id + "");

                                    // The new envelope restarts the chunk; the header fields must
                                    // be put again before rows are added.
                                    jmagnetometer = new JSONObject();
                                    jArrayMagnetometer = new JSONArray();

                                    jmagnetometer.put("key", userLocalStore.getUserData().org_key);

                                    jmagnetometer.put("sensor", "magnetometer");
                                    jmagnetometer.put("journey_id", journey_id);
                                    jmagnetometer.put("mobile", userLocalStore.getStringData("mobile"));

                                    recordCount = 0;
                                    countForServer = 0;
                                }
                            }

                        }

                        if (record_count < ibatchlimit) {
                            // put replaces any "data" value from a flush attempt that did not
                            // send.
                            jmagnetometer.put("data", jArrayMagnetometer);
                            if (activeNetwork != null && activeNetwork.isConnected()) {
                                if ( recordCount > 0 ) {
                                    String php_url = getString(R.string.library_server_address) + "/api/putdata";
                                    new CarxXDumpData(getApplicationContext()).execute(php_url, jmagnetometer.toString(), journey_id + "");
                                    // Clears all magnetometer rows for this journey, only in the
                                    // branch where the final payload is handed over.
                                    sqLiteWriteDatabase.execSQL("delete from magnetometer_table where journey_id=" + journey_id);
                                }
                            }
                            // Always leaves the magnetometer loop after a short page.
                            break;
                        }

                    }
                    /////////////accelerometer

                    JSONObject jaccelerometer = new JSONObject();
                    // The accelerometer pass, last of the five, uses ax, ay and az values.
                    JSONArray jArrayAccelerometer = new JSONArray();

                    jaccelerometer.put("key", userLocalStore.getUserData().org_key);

                    jaccelerometer.put("sensor", "accelerometer");
                    jaccelerometer.put("journey_id", journey_id);
                    jaccelerometer.put("mobile", userLocalStore.getStringData("mobile"));

                    // Paging starts again at _id > 0 and the flush counter restarts for this
                    // table.
                    rawDataId = 0;
                    countForServer = 0;

                    while (true) {

                        Cursor cuAccelerometer = null;
                        int record_count;
                        try {

                            // Index mapping: 0 _id, 1 subuser, 2 journey_id, 3 to 5 ax, ay, az, 6
                            // time.
                            cuAccelerometer = sqLiteReadDatabse.query("accelerometer_table",
                                    new String[]{"_id", "subuser", "journey_id",
                                            "ax", "ay", "az",
                                            "time"}, "journey_id = ? and _id > ?", new String[]{journey_id + "", rawDataId + ""},
                                    null, null,
                                    "_id limit " + batch_size);

                            record_count = cuAccelerometer.getCount();
                            recordCount += record_count;

                            if (cuAccelerometer.moveToFirst()) {
                                do {

                                    JSONObject p = new JSONObject();
                                    p.put("mobile", userLocalStore.getStringData("mobile"));
                                    p.put("subuser", cuAccelerometer.getInt(1));
                                    p.put("journey_id", cuAccelerometer.getInt(2));
                                    p.put("ax", cuAccelerometer.getDouble(3));
                                    p.put("ay", cuAccelerometer.getDouble(4));
                                    p.put("az", cuAccelerometer.getDouble(5));
                                    p.put("time", cuAccelerometer.getLong(6));

                                    p.put("state", 1);

                                    jArrayAccelerometer.put(p);
                                    // Holds the last _id once the page is done, ready to bound the
                                    // next accelerometer query.
                                    rawDataId = cuAccelerometer.getInt(0);
                                } while (cuAccelerometer.moveToNext());
                            }
                        } finally {
                            if (cuAccelerometer != null) {
                                cuAccelerometer.close();
                            }
                        }


                        int ibatchlimit = batch_size - 1;

                        // Same flush rule: the 11th page since the last reset sends the
                        // accumulated chunk when online and rows exist.
                        if (++countForServer > 10) {
                            jaccelerometer.put("data", jArrayAccelerometer);
                            if (activeNetwork != null && activeNetwork.isConnected()) {
                                if ( recordCount > 0 ) {
                                    String php_url = getString(R.string.library_server_address) + "/api/putdata";
                                    new CarxXDumpData(getApplicationContext()).execute(php_url, jaccelerometer.toString(), journey_id + "");

                                    // A new envelope and array begin the next chunk, with the
                                    // header fields written again.
                                    jaccelerometer = new JSONObject();
                                    jArrayAccelerometer = new JSONArray();

                                    jaccelerometer.put("key", userLocalStore.getUserData().org_key);

                                    jaccelerometer.put("sensor", "accelerometer");
                                    jaccelerometer.put("journey_id", journey_id);
                                    jaccelerometer.put("mobile", userLocalStore.getStringData("mobile"));

                                    recordCount = 0;
                                    countForServer = 0;
                                }
                            }
                        }


                        if (record_count < ibatchlimit) {
                            // put overwrites any "data" value from a flush attempt that did not
                            // send.
                            jaccelerometer.put("data", jArrayAccelerometer);
                            if (activeNetwork != null && activeNetwork.isConnected()) {
                                if ( recordCount > 0 ) {
                                    String php_url = getString(R.string.library_server_address) + "/api/putdata";
                                    new CarxXDumpData(getApplicationContext()).execute(php_url, jaccelerometer.toString(), journey_id + "");
                                    // Deletes all accelerometer rows for the journey, only after
                                    // the final payload is handed over.
                                    sqLiteWriteDatabase.execSQL("delete from accelerometer_table where journey_id=" + journey_id);
                                }
                            }

                            // Ends the last sensor pass; control then falls through to stopping
                            // the service.
                            break;
                        }

                    }
                } catch (JSONException e) {
                    // A JSONException from any put skips every remaining sensor pass; the stop
                    // below still runs because it follows the catch.
                    e.printStackTrace();
                }

                // The intent names this service class explicitly, so stopService stops this
                // service; onDestroy then clears the active flag.
                Intent notificationIntent = new Intent(context, CarXSendJsonData.class);
                notificationIntent.setAction("io.carx.alertdialog.action.stopforeground");
                // This runs after every pass, whether it completed or ended in the catch above.
                context.stopService(notificationIntent);


            }
        }


    }


}

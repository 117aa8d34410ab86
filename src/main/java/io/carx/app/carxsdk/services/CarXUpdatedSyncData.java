/*
 * Uploads all stored GPS points of one journey to the server in a single JSON request, then stops
 * itself. onStartCommand reads the journey id from the intent and starts a SendAllData thread.
 * That thread pages through gps_table by _id and collects every row into one array. It hands the
 * payload to CarXUpdatedSyncDump when the device is online and at least one row was found.
 * onCreate and onDestroy raise and clear the active-sync flag in the local store around the
 * service's lifetime.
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
import io.carx.app.carxsdk.datatransfer.CarXUpdatedSyncDump;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarXUpdatedSyncData extends Service {

    Context context = this;
    CarXLibraryDatabaseHelper userDbHelper;
    SQLiteDatabase sqLiteWriteDatabase, sqLiteReadDatabse;
    CarXLibraryLocalStore userLocalStore;
    /**
     * Journey whose rows are sent. It is set from each start intent and left unchanged when the
     * intent is null, which on a new instance leaves 0.
     */
    int journey_id;
    Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        userLocalStore = new CarXLibraryLocalStore(context);
        userDbHelper = CarXLibraryDatabaseHelper.getInstance(getApplicationContext());
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();
        sqLiteReadDatabse = userDbHelper.getReadableDatabase();
        userLocalStore.setActiveCarxSendJsonData(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A missing extra also gives 0, which selects rows whose journey_id is 0.
            journey_id = intent.getIntExtra("journey_id", 0);
        }
        // The query and JSON building run on their own thread, since they can cover many thousands
        // of rows.
        Thread mThread = new Thread(new SendAllData());
        mThread.start();
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        userLocalStore.setActiveCarxSendJsonData(false);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    final class SendAllData implements Runnable {
        /**
         * Paging cursor holding the highest _id read so far. It starts at 0, so the first query
         * takes rows with _id above 0.
         */
        int service_id;
        StringBuilder stringBuilder = new StringBuilder();
        @Override
        public void run() {
            synchronized (this) {
                JSONObject JSObject = new JSONObject();
                JSONArray data = new JSONArray();
                // Distinct journey ids seen in the rows. Since the query filters on one
                // journey_id, it holds at most that one value. Its toString form, such as "[12]",
                // is passed to the upload task.
                List<Integer> journeyIds = new ArrayList<>();

                // Top-level fields are set once here, and rows from every batch go into the one
                // data array, so a single request carries the whole journey.
                try {
                    //Building Data
                    JSObject.put("key",userLocalStore.getUserData().org_key);
                    JSObject.put("sensor","gps");
                    JSObject.put("mobile",userLocalStore.getStringData("mobile"));
                    JSObject.put("tripId",userLocalStore.getLiveTripId());
                    int count_gps=0;
                    // Read the table in batches, continuing after the last _id read
                    while (true) {
                        // The query is rebuilt on each pass with the updated service_id, and both
                        // values are concatenated into the SQL text.
                        final String selectQuery = "SELECT _id, subuser , journey_id , lat, lon, alt, speed, bearing, accuracy, time from gps_table where journey_id = " + journey_id + " and _id > "
                                + service_id+" limit 6600 ";
                        Cursor cursor = null;
                        int count;
                        try {
                            cursor = sqLiteReadDatabse.rawQuery(selectQuery, null);
                            count = cursor.getCount();
                            count_gps+=count;
                            if (cursor.moveToFirst()) {
                                do {
                                    if(!journeyIds.contains(cursor.getInt(2))){
                                        journeyIds.add(cursor.getInt(2));
                                    }
                                    JSONObject JSData = new JSONObject();
                                    JSData.put("mobile",userLocalStore.getStringData("mobile"));
                                    JSData.put("subuser",cursor.getInt(1));
                                    JSData.put("journey_id",cursor.getInt(2));
                                    JSData.put("lat",cursor.getDouble(3));
                                    JSData.put("lon",cursor.getDouble(4));
                                    JSData.put("alt",cursor.getDouble(5));
                                    JSData.put("speed",cursor.getDouble(6));
                                    JSData.put("time",cursor.getLong(9));
                                    JSData.put("bearings",cursor.getFloat(7));
                                    JSData.put("accuracy",cursor.getFloat(8));
                                    JSData.put("state",1);
                                    data.put(JSData);
                                    // Updated after each row, so after the loop it holds the _id
                                    // of the batch's last row, where the next query resumes.
                                    service_id = cursor.getInt(0);

                                } while (cursor.moveToNext());
                            }
                        }finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        // With 14000 matching rows the passes return 6600, 6600 and 800. Only 800
                        // is below 6599, so the loop ends and all 14000 rows are sent together. A
                        // pass of 6599 or 6600 rows triggers one more query, and an empty pass
                        // also ends the loop.
                        if(count< 6599) {
                            JSObject.put("data",data);
                            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                            // When offline, the upload is skipped, but the loop still ends and the
                            // service still stops.
                            if(activeNetwork != null && activeNetwork.isConnected()){
                                // count_gps sums all passes, so an empty journey produces no
                                // request.
                                if(count_gps > 0) {
                                    String urlParameters = JSObject.toString();
                                    String urllink = getString(R.string.library_server_address)+"/api/syncdata";
                                    CarXUpdatedSyncDump asyncTask = new CarXUpdatedSyncDump(getApplicationContext());
                                    asyncTask.execute(urllink, urlParameters, journeyIds.toString());
                                }
                            }
                            break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached after both success and JSONException, so each run ends by stopping the
                // service, which clears the active flag in onDestroy.
                Intent stopservice = new Intent(context,CarXUpdatedSyncData.class);
                stopservice.setAction("io.carx.alertdialog.action.stopforeground");
                context.stopService(stopservice);

            }
        }
    }
}

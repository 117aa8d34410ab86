/*
 * Runs on an AsyncTask background thread and builds its own upload from the local GPS rows of one
 * journey, whose id is parsed from params[2]. It reads gps_table in pages keyed on _id and packs
 * every row into a "data" array. The array sits beside the organisation key, the sensor name, the
 * journey id and the mobile value. The JSON is gzipped and POSTed to params[0]. The reply's
 * "sensor" field picks which sensor table loses this journey's rows on success; for "gps" the
 * returned analysis is first stored through savejson. getanalytics and savejson behave as in
 * CarXUpdatedSyncDump.
 */
package io.carx.app.carxsdk.datatransfer;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import io.carx.app.carxsdk.R;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarxSendData extends AsyncTask<String, Void, String> {

    private Context mContext;
    CarXLibraryLocalStore userLocalStore;

    CarXLibraryDatabaseHelper userDbHelper;
    CarXLibraryLocalStore carXLibraryLocalStore;

    SQLiteDatabase sqLiteDatabase, sqLiteReadDatabase;

    public CarxSendData(Context context) {
        mContext = context;

        userLocalStore = new CarXLibraryLocalStore(mContext);

        userDbHelper = CarXLibraryDatabaseHelper.getInstance(mContext);
        sqLiteDatabase = userDbHelper.getWritableDatabase();
        sqLiteReadDatabase = userDbHelper.getReadableDatabase();

        carXLibraryLocalStore = new CarXLibraryLocalStore(context);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Expects three params; with fewer, the index error is not caught by the IOException
            // handler.
            return downloadUrl(params[0], params[1], params[2]);
        } catch (IOException e) {
            return "Unable to retrieve web page. URL may be invalid.";
        }

    }

    private String downloadUrl(String myurl, String jsonobjects, String journeyids) throws IOException {

        try {

            JSONObject postData = new JSONObject();
            JSONArray locations = new JSONArray();

            // A non-numeric id throws NumberFormatException, which neither catch block handles, so
            // the task fails.
            int journeyNumber = Integer.parseInt(journeyids);

            String result = "";

            // A JSONException while building stops the building, but the partly filled postData is
            // still sent below.
            try {
                postData.put("key", userLocalStore.getUserData().org_key);
                postData.put("sensor", "gps");
                postData.put("journey_id", journeyNumber);
                postData.put("mobile", userLocalStore.getStringData("mobile"));

                // Holds the _id of the last row read; starting at 0, the first page takes rows
                // with any positive _id.
                int i = 0;

                // Read the journey's GPS rows page by page, continuing after the last _id seen
                do {

                    Cursor res = null;
                    try {

                        // Each page returns at most 6600 rows whose _id is above the last one
                        // seen, and the next page continues from there.
                        res = sqLiteReadDatabase.rawQuery(
                                "Select _id, subuser , journey_id , lat, lon, alt, speed, bearing, accuracy, time from gps_table where " +
                                        "journey_id = " + journeyNumber + " and _id > " + i + " limit 6600 ", null);

                        int count = res.getCount();

                        Log.e("count", String.valueOf(res.getCount()));

                        if (res.moveToFirst()) {
                            do {
                                JSONObject data = new JSONObject();

                                data.put("mobile", userLocalStore.getStringData("mobile"));
                                data.put("subuser", res.getInt(1));
                                data.put("journey_id", res.getInt(2));
                                data.put("lat", res.getDouble(3));
                                data.put("lon", res.getDouble(4));
                                data.put("alt", res.getDouble(5));
                                data.put("speed", res.getFloat(6));
                                // The JSON keys follow a different order from the SELECT columns:
                                // time is column 9, bearing column 7 and accuracy column 8.
                                data.put("time", res.getLong(9));
                                data.put("bearings", res.getFloat(7));
                                data.put("accuracy", res.getFloat(8));
                                // Every uploaded point carries a fixed state of 1.
                                data.put("state", 1);

                                locations.put(data);

                                // Records this row's _id so the next query resumes after it.
                                i = res.getInt(0);

                            } while (res.moveToNext());
                        }
                        // Paging stops when a page holds fewer than 6599 rows. With 10000 rows,
                        // the pages are 6600 and then 3400, and the loop stops. With 13200 rows,
                        // the pages are 6600, 6600 and then 0, and the empty page ends the loop.
                        if (count < 6599) {
                            break;
                        }
                    } finally {
                        // Runs on break and on exceptions too, so each page's cursor is released
                        // before the next query.
                        if (res != null)
                            res.close();
                    }
                } while (true);
                // All pages pile into one array, so the whole journey is held in memory and sent
                // in a single request.
                postData.put("data", locations);

            } catch (JSONException e) {
                e.printStackTrace();
            }


            String jsonobject = postData.toString();

            HttpsURLConnection conn = (HttpsURLConnection) new URL(myurl).openConnection();
            conn.setDoOutput(true);

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-encoding", "gzip");
            conn.setRequestProperty("Content-type", "application/octet-stream");

            // Send request
            GZIPOutputStream wr = new GZIPOutputStream(conn.getOutputStream());
            // getBytes uses the platform default charset.
            wr.write(jsonobject.getBytes());
            wr.flush();
            // close() finishes the gzip stream and writes its trailer, which completes the body
            // the server will decompress.
            wr.close();

            // Get Response
            BufferedReader rd = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) {
                // Line terminators are dropped, so a multi-line reply is joined without separators
                // before parsing.
                result += line;
            }
            rd.close();

            JSONObject start = new JSONObject(result);
            // The server's "sensor" value, not the table that was read, decides which table is
            // cleared.
            if (start.getString("sensor").equals("gps")) {
                if (start.getString("status").equals("success")) {
                    // savejson catches its own JSON errors, so the GPS rows are deleted even when
                    // the analysis cannot be stored; a missing "analysis" key throws here instead
                    // and deletes nothing.
                    savejson(start.get("analysis").toString());
                    // The id is parsed to an int again, so only digits reach the SQL text.
                    sqLiteDatabase.execSQL("delete from gps_table where journey_id=" + Integer.parseInt(journeyids));
                }
            } else if (start.getString("sensor").equals("accelerometer")) {
                if (start.getString("status").equals("success")) {
                    sqLiteDatabase.execSQL("delete from accelerometer_table where journey_id=" + Integer.parseInt(journeyids));
                }
            } else if (start.getString("sensor").equals("magnetometer")) {
                if (start.getString("status").equals("success")) {
                    sqLiteDatabase.execSQL("delete from magnetometer_table where journey_id=" + Integer.parseInt(journeyids));
                }
            } else if (start.getString("sensor").equals("gyroscope")) {
                if (start.getString("status").equals("success")) {
                    sqLiteDatabase.execSQL("delete from gyroscope_table where journey_id=" + Integer.parseInt(journeyids));
                }
            }

            // A reply with an unknown sensor value deletes nothing, but the reply text is still
            // returned.
            return result;
        } catch (
                JSONException e)

        {
            // A malformed reply or a missing key returns null and leaves every local row in place.
            e.printStackTrace();
        }


        return null;
    }

    /**
     * Splits on commas and starts one CarXGetAnalytics task per id; for example "7,9" sends
     * "<mobile>,7" and "<mobile>,9".
     */
    public void getanalytics(String analytics) {

        String delims = "[,]";
        String[] journey = analytics.split(delims);

        for (int i = 0; i < journey.length; i++) {

            ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

            // An id met while no network is connected is skipped and not retried.
            if (activeNetwork != null && activeNetwork.isConnected()) {

                Log.e("Fdfdfd", "FDfdfdfdfdf");

                String myurl = mContext.getString(R.string.library_server_address) + "/mobile/getanalytics";

                String json = carXLibraryLocalStore.getStringData("mobile") + "," + journey[i];

                new CarXGetAnalytics(mContext.getApplicationContext()).execute(myurl, json);
            }
        }


    }

    /**
     * Stores one analysis object; a negative journey_id stores nothing, and all fields are read
     * before any write.
     */
    public void savejson(String journey_analysis) {

        try {
            JSONObject st = new JSONObject(journey_analysis);
            if (st.getInt("journey_id") >= 0) {

                int journey_id = st.getInt("journey_id");
                int start_time = st.getInt("start_time");
                int stop_time = st.getInt("stop_time");
                int carxScore = st.getInt("carx_score");
                int controlScore = st.getInt("control_score");
                int focusScore = st.getInt("focus_score");
                int speedScore = st.getInt("speed_score");
                int rapidAccelerationEvents = st.getInt("rapidacc_events");
                int bumpScore = st.getInt("speed_score");
                double overspeedDuration = st.getDouble("overspeed_duration");
                double trafficTime = st.getDouble("traffic_time");
                double avgSpeed = st.getDouble("avg_speed");
                double distance = st.getDouble("distance_travelled");
                double duration = st.getDouble("journey_time");
                String startLocation = st.getString("start_location");

                // The journey is marked through updateJourey before its analysis row is inserted.
                userDbHelper.updateJourey(journey_id, sqLiteDatabase);
                userDbHelper.addJoureyAnalysis(journey_id, 0, start_time, stop_time, duration, startLocation, distance, carxScore, speedScore, controlScore, focusScore, avgSpeed, rapidAccelerationEvents, bumpScore, trafficTime, overspeedDuration, 0, sqLiteDatabase);


                // The broadcast is sent before the route points are written, so a receiver that
                // refreshes at once may miss them.
                Intent intent = new Intent("refreshAnalytics");
                intent.putExtra("message", "refreshAnalytics");
                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);

                // The route arrives as JSON text in a string field and is parsed a second time
                // here.
                JSONArray rgps = new JSONArray(st.getString("rgps_json"));

                for (int i = 0; i < rgps.length(); i++) {

                    JSONObject s = rgps.getJSONObject(i);

                    double lon = s.getDouble("lon");
                    double lat = s.getDouble("lat");

                    // A bad point stops the loop, and the points already written stay stored.
                    userDbHelper.addMapValue(0, journey_id, lat, lon, 0, sqLiteDatabase);

                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

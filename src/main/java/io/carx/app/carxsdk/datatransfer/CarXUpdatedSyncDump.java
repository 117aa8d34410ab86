/*
 * Runs on an AsyncTask background thread: it gzips a prepared JSON string (params[1]) and POSTs it
 * to params[0]. On a successful "gps" reply it deletes the GPS rows of every journey id listed in
 * params[2]. When the reply type is "plan", the returned analysis object goes through savejson
 * before the rows are deleted. savejson marks the journey with updateJourey, adds an analysis row,
 * sends a local "refreshAnalytics" broadcast and stores the route points. getanalytics is separate
 * and starts one CarXGetAnalytics task per comma-separated journey id while a network is
 * connected.
 */
package io.carx.app.carxsdk.datatransfer;

import android.content.Context;
import android.content.Intent;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarXUpdatedSyncDump extends AsyncTask<String, Void, String> {

    private Context mContext;
    SQLiteDatabase sqLiteDatabase, sqLiteReadDatabase;
    CarXLibraryLocalStore carXLibraryLocalStore;
    CarXLibraryDatabaseHelper userDbHelper;

    public CarXUpdatedSyncDump(Context applicationContext) {

        mContext = applicationContext;

        userDbHelper = CarXLibraryDatabaseHelper.getInstance(mContext);
        sqLiteDatabase = userDbHelper.getWritableDatabase();
        sqLiteReadDatabase = userDbHelper.getReadableDatabase();
        carXLibraryLocalStore = new CarXLibraryLocalStore(mContext);
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // Expects three params (URL, body, journey ids); with fewer, the index error is not
            // caught by the IOException handler.
            return downloadUrl(params[0], params[1], params[2]);
        } catch (IOException e) {
            return "Unable to retrieve web page. URL may be invalid.";
        }

    }

    private String downloadUrl(String myurl, String jsonobjects, String journeyids) throws IOException {
        HttpsURLConnection conn = null;

        List<Integer> journeyArray = new ArrayList<>();
        // Any run of non-digits separates ids, so "12, 15;20" gives [12, 15, 20], and "-3" yields
        // 3 because the minus sign is a delimiter.
        Scanner scanner = new Scanner(journeyids).useDelimiter("\\D+");
        // Parsing stops at the first token that is not an int, such as a number too big for int,
        // and later ids are then never deleted.
        while (scanner.hasNextInt()) {
            journeyArray.add(scanner.nextInt());
        }
        int arraySize = journeyArray.size();

        try {
            String result = "";
            /*** For HTTP POST ***/
            URL url = new URL(myurl);
            conn = (HttpsURLConnection) url.openConnection();
            conn.setDoOutput(true);

            conn.setRequestProperty("Connection", "Keep-Alive");
            // This header tells the server the body is gzip-compressed, which matches the
            // GZIPOutputStream below.
            conn.setRequestProperty("Content-encoding", "gzip");
            conn.setRequestProperty("Content-type", "application/octet-stream");

            // Send request
            GZIPOutputStream wr = new GZIPOutputStream(conn.getOutputStream());
            wr.write(jsonobjects.getBytes());
            wr.flush();
            // close() finishes the gzip stream and writes its trailer; flush alone does not
            // complete the compressed body.
            wr.close();

            // Get Response
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) {
                result += line;
            }
            rd.close();

            Log.e("json-dump", result);

            JSONObject start = new JSONObject(result);
            // If "sensor", "status" or "type" is missing, getString throws before any delete, so
            // the local GPS rows are kept.
            if (start.getString("sensor").equals("gps")) {
                if (start.getString("status").equals("success")) {
                    // Analysis is stored only for type "plan", but the deletion below runs for any
                    // type once status is success.
                    if (start.getString("type").equals("plan")) {
                        savejson(start.get("analysis").toString());
                    }
                    for (int i = 0; i < arraySize; i++) {
                        // Each id is an int from the scanner, so only digits reach the SQL text.
                        sqLiteDatabase.execSQL("delete from gps_table where journey_id=" + journeyArray.get(i));
                    }
                }
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Splits on commas, so "7,9" starts two tasks with bodies "<mobile>,7" and "<mobile>,9".
     */
    public void getanalytics(String analytics) {

        String delims = "[,]";
        String[] journey = analytics.split(delims);

        for (int i = 0; i < journey.length; i++) {

            ConnectivityManager connManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

            // Connectivity is checked per id; an id seen while offline is skipped and not queued
            // for later.
            if (activeNetwork != null && activeNetwork.isConnected()) {

                Log.e("Fdfdfd", "FDfdfdfdfdf");

                String myurl = mContext.getString(R.string.library_server_address) + "/mobile/getanalytics";

                String json = carXLibraryLocalStore.getStringData("mobile") + "," + journey[i];

                new CarXGetAnalytics(mContext.getApplicationContext()).execute(myurl, json);
            }
        }
    }


    /**
     * Unlike the CarXGetAnalytics version, this reads the extra event, traffic and overspeed
     * fields, and it reads the route from a string field.
     */
    public void savejson(String journey_analysis) {


        Log.e("str", journey_analysis);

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

                // The journey is updated before its analysis row is added.
                userDbHelper.updateJourey(journey_id, sqLiteDatabase);
                userDbHelper.addJoureyAnalysis(journey_id, 0, start_time, stop_time, duration, startLocation, distance, carxScore, speedScore, controlScore, focusScore, avgSpeed, rapidAccelerationEvents, bumpScore, trafficTime, overspeedDuration, 0, sqLiteDatabase);

                // The broadcast goes out before the route points are written, so a receiver that
                // refreshes at once may not see the map rows yet.
                Intent intent = new Intent("refreshAnalytics");
                intent.putExtra("message", "refreshAnalytics");
                LocalBroadcastManager.getInstance(mContext.getApplicationContext()).sendBroadcast(intent);

                // "rgps_json" holds the array as JSON text, so it is read as a string and parsed a
                // second time.
                JSONArray rgps = new JSONArray(st.getString("rgps_json"));

                for (int i = 0; i < rgps.length(); i++) {

                    JSONObject s = rgps.getJSONObject(i);

                    double lon = s.getDouble("lon");
                    double lat = s.getDouble("lat");

                    userDbHelper.addMapValue(0, journey_id, lat, lon, 0, sqLiteDatabase);

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}

/*
 * Runs on an AsyncTask background thread: it POSTs the raw body params[1] to the HTTPS URL
 * params[0], reads the whole reply as one string and parses it as JSON. When the reply reports
 * exactly one vehicle, it writes that vehicle's journeys, the support messages and the planned
 * trips into the local database. Journey rows go through savejson, which adds a journey row, an
 * analysis row and one map row per route point. All inserts share the helper and writable database
 * opened once in the constructor. The task returns the raw reply, a fixed message on IOException,
 * or null on a JSON error.
 */
package io.carx.app.carxsdk.datatransfer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarXGetAnalytics extends AsyncTask<String, Void, String> {

    private Context mContext;
    private CarXLibraryDatabaseHelper userDbHelper;
    SQLiteDatabase sqLiteDatabase;

    private String journey_id;

    /**
     * Opens the writable database once, and every insert in this task reuses that handle.
     */
    public CarXGetAnalytics(Context mcontext) {
        this.mContext = mcontext;
        userDbHelper = CarXLibraryDatabaseHelper.getInstance(mContext);
        sqLiteDatabase = userDbHelper.getWritableDatabase();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            // params needs at least two entries; with fewer, the index error is not caught here
            // because only IOException is handled.
            return downloadUrl(params[0], params[1]);
        } catch (IOException e) {
            // Network failures become this fixed string as the task result, so callers receive
            // text rather than an exception.
            return "Unable to retrieve web page. URL may be invalid.";
        }
    }

    private String downloadUrl(String myurl, String analytics) throws IOException {
        HttpsURLConnection conn = null;

        try {
            String result = "";
            URL url = new URL(myurl);
            conn = (HttpsURLConnection) url.openConnection();
            // Enabling output turns the request into a POST that carries a body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-type", "application/octet-stream");

            // Send request
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(analytics.getBytes());
            wr.flush();
            wr.close();

            // Get Response
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) {
                // readLine drops line terminators, so a reply split over several lines is joined
                // with no separators before parsing.
                result += line;
            }
            rd.close();

            JSONObject start = new JSONObject(result);
            // Any count other than one stores nothing, but the raw reply is still returned.
            if (start.getInt("no_of_vehicles") == 1) {
                JSONArray vehicles = start.getJSONArray("vehicles");

                // Only the first vehicle's journeys are read.
                JSONObject obj = vehicles.getJSONObject(0);

                JSONArray journeys = obj.getJSONArray("journeys");
                for (int i = 0; i < journeys.length(); i++) {

                    savejson(journeys.getJSONObject(i).toString());
                }

                JSONArray support = start.getJSONArray("messages");
                for (int i = 0; i < support.length(); i++) {
                    JSONObject jsonObject = support.getJSONObject(i);
                    // State 0 is stored as sender "admin" with flag 0, and any other state as "me"
                    // with flag 1.
                    if (jsonObject.getInt("state") == 0) {

                        userDbHelper.addSupportData(0, "admin", jsonObject.getString("message"), jsonObject.getInt("time"), 0, sqLiteDatabase);

                    } else {
                        userDbHelper.addSupportData(0, "me", jsonObject.getString("message"), jsonObject.getInt("time"), 1, sqLiteDatabase);
                    }
                }

                JSONArray plan = start.getJSONArray("trips");
                for (int i = 0; i < plan.length(); i++) {
                    JSONObject jsonObject = plan.getJSONObject(i);
                    // Each trip object must have every listed key, or getString/getInt throws and
                    // the remaining trips are skipped.
                    userDbHelper.addPlannedTrip(0, jsonObject.getInt("journeyId"), jsonObject.getInt("tripId"), jsonObject.getString("customerName"), jsonObject.getString("customerInfo"), jsonObject.getString("startLocation"), jsonObject.getString("stopLocation"), jsonObject.getString("drivingDistance"), jsonObject.getString("expectedDuration"), jsonObject.getString("startTime"), jsonObject.getString("stopTime"), sqLiteDatabase);

                }
            }

            return result;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses one journey object; a negative journey_id stores nothing.
     */
    public void savejson(String journey_analysis) {

        try {
            JSONObject st = new JSONObject(journey_analysis);
            // Every field is read before any insert, so a journey missing a key adds no rows at
            // all.
            if (st.getInt("journey_id") >= 0) {

                int journey_id = st.getInt("journey_id");
                int start_time = st.getInt("start_time");
                int stop_time = st.getInt("stop_time");
                int carxScore = st.getInt("carx_score");
                int controlScore = st.getInt("control_score");
                int focusScore = st.getInt("focus_score");
                int speedScore = st.getInt("speed_score");
                double avgSpeed = st.getDouble("avg_speed");
                double distance = st.getDouble("distance");
                double duration = st.getDouble("duration");
                String startLocation = st.getString("start_location");


                userDbHelper.addJourney(0, journey_id, 0, 1, 0, 0, 0, start_time, sqLiteDatabase);
                userDbHelper.addJoureyAnalysis(journey_id, 0, start_time, stop_time, duration, startLocation, distance, carxScore, speedScore, controlScore, focusScore, avgSpeed, 0, 0, 0.00, 0.00, 0, sqLiteDatabase);

                // A malformed point midway leaves the journey row, the analysis row and the
                // earlier points in place.
                JSONArray rgps = st.getJSONArray("journey_route");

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

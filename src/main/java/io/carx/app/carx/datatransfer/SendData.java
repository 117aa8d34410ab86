/*
 * Sends a string payload to a URL over HTTPS on a background thread, compressed with gzip, and
 * stores the journey summary that the server sends back. doInBackground passes the URL and body to
 * downloadUrl. downloadUrl posts them, reads the reply and hands it to savejson. savejson writes
 * it into the local database through the DatabaseHelper and the writable database that the
 * constructor opens. Input or output failures become a fixed message string instead of the reply.
 */
package io.carx.app.carx.datatransfer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import io.carx.app.carx.datamanagement.DatabaseHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendData extends AsyncTask<String, Void, String> {
    private Context mContext;
    /**
     * Writable database opened once in the constructor and passed to every DatabaseHelper write in
     * this class.
     */
    SQLiteDatabase sqLiteDatabase;
    private DatabaseHelper userDbHelper;

    public SendData(Context context) {
        this.mContext = context;
        userDbHelper = DatabaseHelper.getInstance(mContext);
        sqLiteDatabase = userDbHelper.getWritableDatabase();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return downloadUrl(params[0], params[1]);
        } catch (IOException e) {
            // The task's result becomes this plain message rather than JSON, so a caller parsing
            // the result as JSON will get a parse error.
            return "Unable to retrieve web page. URL may be invalid.";
        }
    }

    private String downloadUrl(String myurl, String data) throws IOException {
        try {
            URL url = new URL(myurl);
            String jsonResult="";
            HttpsURLConnection c = (HttpsURLConnection) url.openConnection();

            // Enabling output lets the body be written. Once the output stream is used,
            // HttpURLConnection sends the request as a POST rather than a GET.
            c.setDoOutput(true);

            c.setRequestProperty("Connection", "Keep-Alive");
            c.setRequestProperty("Content-encoding", "gzip");
            c.setRequestProperty("Content-type", "application/octet-stream");

            // The body is gzip-compressed as it is written. close() writes the gzip trailer and
            // must happen before the response is read, or the server gets a truncated stream.
            GZIPOutputStream out = new GZIPOutputStream(c.getOutputStream());

            // getBytes() uses the platform default charset.
            out.write(data.getBytes());
            out.flush();
            out.close();

            // only the last line of the response is kept
            BufferedReader br = new BufferedReader(new InputStreamReader((c.getInputStream())));
            String line;
            while ((line = br.readLine()) != null) {
                jsonResult=line;
            }
            br.close();
            Log.e("json",jsonResult);
            // The reply is stored before it is returned. Any JSON problem inside savejson is
            // caught there, so the raw reply is still returned.
            savejson(jsonResult);
            return jsonResult;
        }
        catch(Throwable e)
        {
            throw e;}
    }
    public void savejson(String jsonData)
    {
        try {
            JSONObject reader = new JSONObject(jsonData);
            // A negative journey_id means nothing is stored. A missing key throws JSONException,
            // which is caught below.
            if(reader.getInt("journey_id")>=0) {

                int journey_id = reader.getInt("journey_id");
                int subuser_key = reader.getInt("subuser");
                int start_time = reader.getInt("start_time");
                int stop_time = reader.getInt("stop_time");
                int carx_score = reader.getInt("carx_score");
                int control_score = reader.getInt("control_score");
                int focus_score = reader.getInt("focus_score");
                int vehicle_health_score = reader.getInt("speed_score");
                int rapidaccevents = reader.getInt("rapidacc_events");
                int speeding_score = reader.getInt("speed_score");
                double overspeed_duration = reader.getDouble("overspeed_duration");
                double traffic_time = reader.getDouble("traffic_time");
                double avg_speed = reader.getDouble("avg_speed");
                double distance_travelled = reader.getDouble("distance_travelled");
                double journey_time = reader.getDouble("journey_time");
                String start_location = reader.getString("start_location");


                // The summary row is added before the GPS points are parsed. If rgps_json fails to
                // parse, this row and any points already added stay in the database.
                userDbHelper.addJoureyAnalysis(journey_id, subuser_key, start_time, stop_time, journey_time, start_location, distance_travelled, carx_score, speeding_score, control_score, focus_score, avg_speed, rapidaccevents, vehicle_health_score, traffic_time, overspeed_duration,0, sqLiteDatabase);
                // rgps_json arrives as a JSON string holding an array, so it is parsed a second
                // time.
                JSONArray rgspjson=new JSONArray(reader.getString("rgps_json"));
                for (int j=0;j<rgspjson.length();j++) {
                    JSONObject arrayval = rgspjson.getJSONObject(j);
                    // Each point is an object with keys "0" for latitude and "1" for longitude.
                    // addMapValue receives them in lon, lat order.
                    double lat = arrayval.getDouble("0");
                    double lon = arrayval.getDouble("1");

                    userDbHelper.addMapValue(subuser_key, journey_id, lon, lat, 0, sqLiteDatabase);
                }
                // Runs only after the summary and every point have been added without a
                // JSONException.
                userDbHelper.deleteJourney(journey_id,sqLiteDatabase);
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Makes a single read of up to len chars. The returned string always has len characters, and
     * any slots the read does not fill stay as the zero char.
     */
    public String readIt(InputStream stream, int len) throws IOException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");
        char[] buffer = new char[len];
        reader.read(buffer);
        return new String(buffer);
    }
    private void saveData(String datasup) {
        // Strings shorter than two characters are ignored, so the substring below never runs on an
        // empty string.
        if(datasup.length()<2)
            return;
        // drop the trailing separator, then split into "&"-separated samples of comma-separated values
        datasup = datasup.substring(0, datasup.length() - 1);
        String[] samples = datasup.split("&");
        for (int i = 0; i < samples.length; i++) {
            String[] sample = samples[i].split(",");
            // Needs at least 15 fields, indexes 0 to 14. Index 0 is never read. Shorter samples
            // are skipped, and a non-numeric field throws NumberFormatException.
            if (sample.length > 14) {
                int subuser_key = Integer.valueOf(sample[1]);
                int journeyId = Integer.valueOf(sample[2]);
                int timestamp = Integer.valueOf(sample[3]);
                int carx_score = Integer.valueOf(sample[4]);
                int control_score = Integer.valueOf(sample[5]);
                int focus_score = Integer.valueOf(sample[6]);
                int speeding_score = Integer.valueOf(sample[7]);
                int vehiclehealth_score = Integer.valueOf(sample[8]);
                int pengine_iodata_accid = Integer.valueOf(sample[9]);
                int rapid_acc_breakingid = Integer.valueOf(sample[10]);
                int rapid_cornering_id = Integer.valueOf(sample[11]);
                int rapid_acc_id = Integer.valueOf(sample[12]);
                int phone_usage_id = Integer.valueOf(sample[13]);
                int seatbelt_id = Integer.valueOf(sample[14]);


                userDbHelper.addScoreValue(subuser_key, journeyId, pengine_iodata_accid, timestamp, carx_score, control_score, focus_score, speeding_score, vehiclehealth_score, rapid_acc_breakingid, rapid_cornering_id, rapid_acc_id, phone_usage_id, seatbelt_id, sqLiteDatabase);
            }
        }
    }
}

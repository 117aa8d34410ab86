package io.carx.app.carxsdk.datatransfer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class CarxXDumpData extends AsyncTask<String, Void, String> {

    private Context mContext;
    CarXLibraryDatabaseHelper userDbHelper;
    SQLiteDatabase sqLiteDatabase;

    public CarxXDumpData(Context context) {
        mContext = context;
        userDbHelper = CarXLibraryDatabaseHelper.getInstance(mContext);
        sqLiteDatabase = userDbHelper.getWritableDatabase();
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            return downloadUrl(params[0], params[1], params.length > 2 ? params[2] : null);
        } catch (IOException e) {
            return "Unable to retrieve web page. URL may be invalid.";
        }
    }

    private String downloadUrl(String myurl, String jsonobject, String journeyid) throws IOException {
        String result = "";
        HttpsURLConnection conn = (HttpsURLConnection) new URL(myurl).openConnection();
        conn.setDoOutput(true);

        conn.setRequestProperty("Connection", "Keep-Alive");
        conn.setRequestProperty("Content-encoding", "gzip");
        conn.setRequestProperty("Content-type", "application/octet-stream");

        // Send request
        GZIPOutputStream wr = new GZIPOutputStream(conn.getOutputStream());
        wr.write(jsonobject.getBytes());
        wr.flush();
        wr.close();

        // Get Response
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        while ((line = rd.readLine()) != null) {
            result = line;
        }
        rd.close();

        Log.e("json-dump", result);
        if (journeyid != null) {
            try {
                JSONObject start = new JSONObject(result);
                if (start.getString("sensor").equals("gps") && start.getString("status").equals("success")) {
                    new CarxSendData(mContext).savejson(start.get("analysis").toString());
                    sqLiteDatabase.execSQL("delete from gps_table where journey_id=" + Integer.parseInt(journeyid));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}

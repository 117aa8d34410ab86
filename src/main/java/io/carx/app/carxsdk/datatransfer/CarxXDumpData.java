/*
 * Uploads a gzipped JSON dump in the background and, when a journey id is given, acts on the
 * server's analysis. doInBackground takes the URL, the body and an optional journey id, posts
 * through DownloadApkTask.post, and returns the raw reply, or a fixed message on IOException. Only
 * a JSON reply reporting a successful GPS analysis saves it and clears that journey's GPS rows.
 */
package io.carx.app.carxsdk.datatransfer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;

import java.io.IOException;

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
            // With only two parameters there is no journey id, and the reply is returned without
            // being parsed.
            return downloadUrl(params[0], params[1], params.length > 2 ? params[2] : null);
        } catch (IOException e) {
            return "Unable to retrieve web page. URL may be invalid.";
        }
    }

    private String downloadUrl(String myurl, String jsonobject, String journeyid) throws IOException {
        String result = DownloadApkTask.post(myurl, jsonobject, true);
        Log.e("json-dump", result);
        if (journeyid != null) {
            try {
                JSONObject start = new JSONObject(result);
                // A missing key or a non-JSON reply throws JSONException, which is caught, so the
                // rows are kept.
                if (start.getString("sensor").equals("gps") && start.getString("status").equals("success")) {
                    new CarxSendData(mContext).savejson(start.get("analysis").toString());
                    // journeyid must parse as an integer; the delete runs after savejson.
                    sqLiteDatabase.execSQL("delete from gps_table where journey_id=" + Integer.parseInt(journeyid));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}

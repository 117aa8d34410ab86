/*
 * Runs the SDK's static post on a background thread with params[0] as URL and params[1] as body.
 * It then hands the response text, or a fixed error sentence on IOException, to the delegate on
 * the main thread.
 */
package io.carx.app.carx.datatransfer;

import android.os.AsyncTask;

import java.io.IOException;

public class DownloadApkTask extends AsyncTask<String, Void, String> {

    public AsyncResponse delegate = null;

    @Override
    protected String doInBackground(String... params) {
        try {
            return io.carx.app.carxsdk.datatransfer.DownloadApkTask.post(params[0], params[1], false);
        } catch (IOException e) {
            return "Unable to retrieve web page. URL may be invalid.";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // With no delegate set, the result is simply dropped.
        if (delegate != null) {
            delegate.processFinish(result);
        }
    }
}

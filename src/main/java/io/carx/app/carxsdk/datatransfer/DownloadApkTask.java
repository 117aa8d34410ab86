/*
 * Sends a string body over HTTPS and returns the server's reply. As an AsyncTask it posts
 * params[0] as the URL and params[1] as the uncompressed body on a background thread, then hands
 * the result to the delegate on the main thread. The static post does the same work synchronously
 * and is also called with gzip on.
 */
package io.carx.app.carxsdk.datatransfer;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

public class DownloadApkTask extends AsyncTask<String, Void, String> {

    /**
     * Optional receiver of the result; while it is null the result is dropped.
     */
    public AsyncResponse delegate = null;

    @Override
    protected String doInBackground(String... params) {
        try {
            return post(params[0], params[1], false);
        } catch (IOException e) {
            return "Unable to retrieve web page. URL may be invalid.";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        if (delegate != null) {
            delegate.processFinish(result);
        }
    }

    // Posts the data to the server, gzipped or not, and returns the last line of its reply
    public static String post(String myurl, String data, boolean gzip) throws IOException {
        String result = "";
        HttpsURLConnection conn = (HttpsURLConnection) new URL(myurl).openConnection();
        conn.setDoOutput(true);
        conn.setRequestProperty("Connection", "Keep-Alive");
        if (gzip) {
            conn.setRequestProperty("Content-encoding", "gzip");
        }
        conn.setRequestProperty("Content-type", "application/octet-stream");

        // Send request
        OutputStream wr = gzip ? new GZIPOutputStream(conn.getOutputStream()) : new DataOutputStream(conn.getOutputStream());
        wr.write(data.getBytes());
        wr.flush();
        // Closing the GZIPOutputStream writes the gzip trailer, so the body is complete before the
        // response is read.
        wr.close();

        // Get Response
        BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        // A reply of "ok\ndone" leaves "done"; an empty reply leaves the initial "".
        while ((line = rd.readLine()) != null) {
            result = line;
        }
        rd.close();
        return result;
    }
}

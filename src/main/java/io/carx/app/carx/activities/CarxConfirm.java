/*
 * Sends the OTP the driver types, together with the driver's mobile, the employee and trip ids
 * from the launching intent, the current position and the organisation key, as a URL-encoded form
 * to the server. onClick builds the body and checks connectivity. It then disables the button and
 * shows the spinner before starting DownloadApkTask with this activity as delegate. processFinish
 * restores the UI, then closes the screen on a "success" status or toasts the server's message. A
 * response that cannot be parsed as JSON ends in a generic toast.
 */
package io.carx.app.carx.activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.datatransfer.DownloadApkTask;
import io.carx.app.carx.helpers.Slider;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

// The pickup OTP screen: the OTP the employee got is sent to /mobile/confirmpickupsync; back on CarxLive the pickup shows Confirmed
public class CarxConfirm extends AppCompatActivity implements View.OnClickListener, AsyncResponse {
    Context context;
    CarXLibraryLocalStore carXLibraryLocalStore;
    EditText otp;
    Button confirm;
    /**
     * Both values come from the intent extras "empId" and "tripid"; empId is also shown on screen,
     * and both are sent in the form.
     */
    String empId, tripid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.activity_carx_confirm);
        stub.inflate();
        context = this;
        carXLibraryLocalStore = new CarXLibraryLocalStore(getApplicationContext());
        empId = getIntent().getStringExtra("empId");
        tripid = getIntent().getStringExtra("tripid");
        ((TextView) findViewById(R.id.confirmempid)).setText(empId);
        otp = (EditText) findViewById(R.id.confirmotp);
        confirm = (Button) findViewById(R.id.confirmotpbtn);
        confirm.setOnClickListener(this);
        new Slider(context, "Confirm Pickup", R.id.nav_live, this).makeslider();
    }

    @Override
    public void onClick(View v) {
        String confirmdata = null;
        try {
            // Each value is URL-encoded on its own as UTF-8 and joined with "&", the
            // application/x-www-form-urlencoded shape; lat and lng become text through
            // concatenation with "".
            confirmdata = "otp=" + URLEncoder.encode(otp.getText().toString(), "UTF-8")
                    + "&mobile=" + URLEncoder.encode(carXLibraryLocalStore.getStringData("mobile"), "UTF-8")
                    + "&empId=" + URLEncoder.encode(empId, "UTF-8")
                    + "&tripid=" + URLEncoder.encode(tripid, "UTF-8")
                    + "&lat=" + URLEncoder.encode("" + carXLibraryLocalStore.getCurrentLat(), "UTF-8")
                    + "&lng=" + URLEncoder.encode("" + carXLibraryLocalStore.getCurrentLng(), "UTF-8")
                    + "&org=" + URLEncoder.encode("" + carXLibraryLocalStore.getUserData().org_key, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Without an active connection only a toast appears and no request is started.
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // Disabling the button stops a second request while one is pending; processFinish
            // enables it again.
            confirm.setEnabled(false);
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            DownloadApkTask downloadApkTask = new DownloadApkTask();
            // The delegate is set before execute so that onPostExecute, which runs on the main
            // thread, can hand the response back to processFinish.
            downloadApkTask.delegate = this;
            // The URL goes in params[0] and the form body in params[1], the order
            // DownloadApkTask.doInBackground reads them.
            downloadApkTask.execute(getString(R.string.server_address) + "/mobile/confirmpickupsync", confirmdata);
        } else {
            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void processFinish(String output) {
        Log.e("confirm", output);
        confirm.setEnabled(true);
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(output);
            // Only a status of exactly "success" closes the screen. If "message" is missing,
            // getString throws, and the catch below shows the generic toast instead.
            if (jsonObject.getString("status").equals("success")) {
                finish();
            } else {
                Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            // This branch also runs when the task returns its own "Unable to retrieve web page"
            // text, because that text is not JSON.
            Toast.makeText(context, "Something went wrong. Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
        }
    }
}

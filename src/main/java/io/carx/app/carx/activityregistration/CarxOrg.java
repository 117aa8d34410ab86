/*
 * Links the signed-in user to an organization by key. Tapping submit URL-encodes the stored mobile
 * number and the typed key into a form body, checks for an active connection, and hands both to a
 * DownloadApkTask that posts them to the server's connectorg endpoint; the task reports the reply
 * text to processFinish. A "success" reply saves the organization name and API key locally, passes
 * the key to the CarX SDK and opens the home screen, while any other reply or text that is not
 * JSON relaunches this screen. Tapping skip goes straight to home.
 */
package io.carx.app.carx.activityregistration;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxHome;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.datatransfer.DownloadApkTask;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carxsdk.CarX;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CarxOrg extends AppCompatActivity implements View.OnClickListener, AsyncResponse {
    EditText orgkey;
    TextView skipconn;
    String key;
    UserLocalStore userLocalStore;
    Button btsubmit;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Created once per activity instance; onClick makes this activity its delegate just before
     * execute so the reply comes back to processFinish.
     */
    DownloadApkTask downloadApkTask = new DownloadApkTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carx_connect_org);
        orgkey = (EditText) findViewById(R.id.carxorgkey);
        skipconn = (TextView) findViewById(R.id.skiporgconnect);
        btsubmit = (Button) findViewById(R.id.carxorgsubmitbutton);
        btsubmit.setOnClickListener(this);
        skipconn.setOnClickListener(this);
        userLocalStore = new UserLocalStore(this);
        /////////////// analytics /////////////////////
        Application application = getApplication();
        Analytics analytics = new Analytics(application,"CarX-OrgKey",this);
        analytics.setAnalytics();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    /**
     * Expects a JSON object with a status field; on "success" it also needs org and api_key,
     * otherwise message, and a missing field throws JSONException, which leads into the catch
     * path.
     */
    @Override
    public void processFinish(String s) {
        try {
            JSONObject jsresp = new JSONObject(s);
            if (jsresp.getString("status").trim().equals("success")) {
                // The same trimmed API key goes to the local store here and to the SDK just below,
                // so both hold it before home opens.
                userLocalStore.storeOrganizationData(jsresp.getString("org").trim(),jsresp.getString("api_key").trim());
                CarX carx = new CarX(getApplicationContext());
                carx.updateOrganizationKey(jsresp.getString("api_key").trim());
                startActivity(new Intent(CarxOrg.this, CarxHome.class));
                finish();
            } else {
                Toast.makeText(CarxOrg.this, jsresp.getString("message").trim(), Toast.LENGTH_SHORT).show();
                // Starting a new copy and finishing this one brings back a fresh form, since this
                // one is still covered by the loading panel.
                startActivity(new Intent(CarxOrg.this, CarxOrg.class));
                finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // When the reply is not JSON, the raw text is shown as it came.
            Toast.makeText(CarxOrg.this, s, Toast.LENGTH_SHORT).show();
            startActivity(new Intent(CarxOrg.this, CarxOrg.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.carxorgsubmitbutton:
                try {
                    key = orgkey.getText().toString();
                    // Disabled until the request is handed off or fails locally, so a second tap
                    // cannot start another request.
                    btsubmit.setEnabled(false);

                    // Each value is percent-encoded so characters in the key cannot split the form
                    // body; for example, "a&b" is sent as "a%26b".
                    String post =
                            "mobile=" + URLEncoder.encode(userLocalStore.getStringData("mobile"), "UTF-8") +
                                    "&key=" + URLEncoder.encode(key, "UTF-8");
                    String link = getString(R.string.server_address) + "/cars/connectorg";

                    ConnectivityManager cM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Null when there is no default network, which the check below treats as
                    // offline.
                    NetworkInfo nInfo = cM.getActiveNetworkInfo();
                    if (nInfo != null && nInfo.isConnected() == true) {
                        downloadApkTask.delegate = this;
                        downloadApkTask.execute(link, post);
                        // Hides the form and shows the spinner until processFinish moves to
                        // another screen.
                        findViewById(R.id.pickcarwindow).setVisibility(View.GONE);
                        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(CarxOrg.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        btsubmit.setEnabled(true);
                    }
                } catch (UnsupportedEncodingException e) {
                    btsubmit.setEnabled(true);
                }
                break;
            case R.id.skiporgconnect:
                // This screen is not finished here, so going back from home returns to it.
                startActivity(new Intent(CarxOrg.this, CarxHome.class));
                break;
            default:
                break;
        }
    }
}

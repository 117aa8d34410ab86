/*
 * Shows a user's redeemable and lifetime credits and sends a redeem request to one payout
 * provider. The credit values arrive as string extras from the reward screen. Tapping a provider
 * button checks a 100-credit minimum, builds a form body and posts it to the server's
 * /mobile/redeem path through DownloadApkTask, which passes the reply to processFinish. An "OK"
 * reply sends the user back to CarxReward and closes this screen. While it is in the foreground,
 * the screen also listens for the "confirmorg" local broadcast.
 */
package io.carx.app.carx.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.datatransfer.DownloadApkTask;
import io.carx.app.carx.helpers.Analytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

/**
 * Implements AsyncResponse so that DownloadApkTask can hand its reply to processFinish, and
 * OnClickListener for the provider buttons.
 */
public class CarxRedeem extends AppCompatActivity implements AsyncResponse, View.OnClickListener{
    ListView lv;
    Context context;
    DatabaseHelper userDbHelper;
    SQLiteDatabase sqLiteReadDatabse;
    SQLiteDatabase sqLiteWriteDatabase;
    SimpleDateFormat spd;
    Button request;
    TextView lifetimecredit, avlcredit;
    UserLocalStore userLocalStore;
    /**
     * Raw "redeem_credit" extra, kept as text; onClick parses it for the minimum check and sends
     * it unchanged as the credit amount.
     */
    String redeem_credit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        // The shared common_fragment layout holds a ViewStub that is replaced by this screen's own
        // layout; inflate must run before the findViewById calls below, or those calls cannot find
        // the redeem views.
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.carx_redeem);

        stub.inflate();
        context=getApplicationContext();
        userLocalStore=new UserLocalStore(this);
        userDbHelper = DatabaseHelper.getInstance(context);
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();
        sqLiteReadDatabse = userDbHelper.getReadableDatabase();
        avlcredit = (TextView) findViewById(R.id.availablecredits);
        lifetimecredit = (TextView) findViewById(R.id.lifetimecredit);
        // Only these two buttons get this listener, so onClick only ever sees the paytm or zeta
        // id.
        findViewById(R.id.paytm).setOnClickListener(this);
        findViewById(R.id.zeta).setOnClickListener(this);
        Intent i= getIntent();
        avlcredit.setText(i.getStringExtra("redeem_credit"));
        lifetimecredit.setText("Total Credits Earned: " + i.getStringExtra("total_credit"));
        // Same extra as the one shown in avlcredit above, kept for the check and the request in
        // onClick.
        this.redeem_credit = i.getStringExtra("redeem_credit");
        Analytics ana = new Analytics(getApplication(), "Redeem", context);
        ana.setAnalytics();
        getUpdates();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open navigation drawer; only when the drawer is closed does back
        // leave the screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void processFinish(String result) {
        // The reply is trimmed before the comparison, so "OK\n" counts as success, while any other
        // text shows the retry toast and keeps the screen open.
        if (!result.trim().equals("OK")) {
            Toast.makeText(context, "Unable to send the redeem request. Please try again", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(context, "Your redeem request will be processed in 48 hours", Toast.LENGTH_SHORT).show();
        // Opening CarxReward makes that screen fetch credits from the server again; finish removes
        // this screen from the back stack.
        startActivity(new Intent(this, CarxReward.class));
        finish();

    }

    @Override
    public void onClick(View view){
        // Minimum check, e.g. "150" parses to 150 and passes, "99" shows the minimum toast, and an
        // empty string stops at isEmpty before any parsing happens.
        if(!redeem_credit.isEmpty() && Integer.parseInt(redeem_credit) >= 100) {
            int id = view.getId();
            String provider = "";
            switch (id) {
                case R.id.paytm:
                    provider = "paytm";
                    break;
                case R.id.zeta:
                    provider = "zeta";
                    break;
            }

            try {
                // Each value is URL-encoded as UTF-8. Appending "" yields a String even when the
                // stored mobile is null, in which case it reads "null". The body starts with "&",
                // e.g. "&mobile=...&credit=150&provider=zeta".
                String data = "&mobile=" + URLEncoder.encode(userLocalStore.getStringData("mobile") + "", "UTF-8")
                        + "&credit=" + URLEncoder.encode(redeem_credit, "UTF-8")
                        + "&provider=" + URLEncoder.encode(provider, "UTF-8");
                String link = getString(R.string.server_address) + "/mobile/redeem";
                ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                // The request starts only when there is an active network that reports itself
                // connected; otherwise the user sees only a toast.
                if (networkInfo != null && networkInfo.isConnected()) {
                    DownloadApkTask dl = new DownloadApkTask();
                    dl.delegate = this;
                    dl.execute(link, data);
                }
                else {
                    Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            } catch (UnsupportedEncodingException ex) {
            }
        }
        else{
            Toast.makeText(context, "Redeem Amount is less than minimum", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens NotifySmsReceived on top of this screen when a local broadcast carries the message
     * "org"; all other messages are ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch(intent.getStringExtra("message")) {
                case "org":
                    startActivity(new Intent(CarxRedeem.this, NotifySmsReceived.class));
                    break;
                default:
                    //do nothing
                    break;
            }
        }
    };

    @Override
    public void onResume(){
        super.onResume();
        // Registered in onResume and removed in onPause, so the receiver is live only while this
        // screen is in the foreground.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter("confirmorg"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    private void getUpdates() {
    }

    private void rewardHistory(){

    }

}

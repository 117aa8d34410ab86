/*
 * Loads a user's reward credits from the server and forwards them to the redeem screen. On start
 * it posts the stored mobile number to /mobile/reward through DownloadApkTask while a loading
 * panel shows; when offline it switches to a no-connection view instead. processFinish reads
 * total_credit and redeem_credit from the JSON reply, opens CarxRedeem with them as string extras
 * and closes this screen, so the screen mainly acts as a loading step before redeeming. While in
 * the foreground it opens NotifySmsReceived on a matching "confirmorg" broadcast.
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
import android.widget.ImageButton;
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

import org.json.JSONException;
import org.json.JSONObject;

public class CarxReward extends AppCompatActivity implements AsyncResponse, View.OnClickListener {
    ListView lv;
    Context context;
    DatabaseHelper userDbHelper;
    SQLiteDatabase sqLiteReadDatabse;
    SQLiteDatabase sqLiteWriteDatabase;
    SimpleDateFormat spd;
    View loading, connection, noconnection;
    ImageButton redeemreward;
    UserLocalStore userLocalStore;
    TextView totalcredit, globalrank;
    /**
     * Both fields start as empty strings and are what the redeem button passes on.
     */
    String total_credit="", redeem_credit="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.carx_reward);

        stub.inflate();
        context=getApplicationContext();
        userLocalStore=new UserLocalStore(this);
        userDbHelper = DatabaseHelper.getInstance(context);
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();
        sqLiteReadDatabse = userDbHelper.getReadableDatabase();
        totalcredit = (TextView) findViewById(R.id.totalcredits);
        globalrank = (TextView) findViewById(R.id.lifetimerank);
        redeemreward = (ImageButton) findViewById(R.id.redeembutton);
        noconnection = findViewById(R.id.noconnection);
        connection = findViewById(R.id.connection);
        // The loading panel shows from creation until onStart either sends the request or switches
        // to the no-connection view.
        loading = findViewById(R.id.loadingPanel);
        loading.setVisibility(View.VISIBLE);
        redeemreward.setOnClickListener(this);
        Analytics ana = new Analytics(getApplication(), "Reward", context);
        ana.setAnalytics();
        getUpdates();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs in onStart rather than onCreate, so the credits are fetched again each time the
        // screen becomes visible.
        try {
            String data = "&mobile=" + URLEncoder.encode(userLocalStore.getStringData("mobile") + "", "UTF-8");
            String link = getString(R.string.server_address) + "/mobile/reward";
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                DownloadApkTask dl = new DownloadApkTask();
                dl.delegate = this;
                dl.execute(link, data);
            }
            else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                // Offline state: the loader and the connection view are hidden, and the
                // no-connection view is shown.
                loading.setVisibility(View.GONE);
                noconnection.setVisibility(View.VISIBLE);
                connection.setVisibility(View.GONE);
            }
        } catch (UnsupportedEncodingException ex) {
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is closed.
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
        JSONObject jsonObject;
        try {
            // Expects a JSON object with integer total_credit and redeem_credit fields, e.g.
            // {"total_credit":250,"redeem_credit":120} becomes the extras "250" and "120", which
            // is the string form CarxRedeem reads back.
            jsonObject = new JSONObject(result);
            Intent intent = new Intent(this, CarxRedeem.class);
            intent.putExtra("total_credit", jsonObject.getInt("total_credit") + "");
            intent.putExtra("redeem_credit", jsonObject.getInt("redeem_credit") + "");
            startActivity(intent);
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The redeem button forwards the current field values. With their initial empty strings,
        // CarxRedeem's minimum check rejects the request and shows its minimum toast.
        if(v.getId() == R.id.redeembutton) {
            Intent intent = new Intent(this, CarxRedeem.class);
            intent.putExtra("total_credit", total_credit);
            intent.putExtra("redeem_credit", redeem_credit);
            startActivity(intent);
            finish();
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the message "org" triggers an action, which is opening NotifySmsReceived.
            switch(intent.getStringExtra("message")) {
                case "org":
                    startActivity(new Intent(CarxReward.this, NotifySmsReceived.class));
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
        // Paired with the unregister call in onPause, so the receiver runs only while this screen
        // is in the foreground.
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

/*
 * Shows the start and end times passed in by the launching intent and offers a spinner of classes,
 * where the first `pending` entries are greyed out and cannot be chosen. The start button hides
 * the content behind a loading panel and posts the live trip id and the chosen session to the
 * server. processFinish then opens CarxLive. While the screen is resumed, one local broadcast
 * receiver listens on several trip actions and, depending on the extras, opens another screen or
 * restores the button and content after a failure. onPause unregisters that receiver.
 */
package io.carx.app.carx.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.datatransfer.DownloadApkTask;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Information;
import io.carx.app.carx.helpers.Slider;
import io.carx.app.carxsdk.CarX;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

public class CarXCustDetails extends AppCompatActivity implements AsyncResponse,View.OnClickListener {
    Context context;
    UserLocalStore userLocalStore;
    SimpleDateFormat spd;
    DatabaseHelper userDbHelper;
    SQLiteDatabase sqLiteWriteDatabase;
    SQLiteDatabase sqLiteReadDatabse;
    CarXLibraryLocalStore carXLibraryLocalStore;
    CarX carX;
    Button startTrip;
    TextView startTime,stopTime;
    Spinner spinnerClasses;
    /**
     * Number of leading spinner entries that are disabled, read from the "pendingSessions" extra
     * (default 0). With pending=2, positions 0 and 1 are greyed and unselectable, and the spinner
     * starts at position 2.
     */
    int pending=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        // common_fragment holds a ViewStub, and the screen layout is inflated into it, so lookups
        // such as startbtn or classpinner only succeed after inflate().
        ViewStub stub=(ViewStub)findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.activity_carx_cust_details);
        stub.inflate();
        //initialize context
        context=getApplicationContext();
        //initialize userlocalstore
        userLocalStore=new UserLocalStore(this);
        //initialize database objects
        userDbHelper=DatabaseHelper.getInstance(context.getApplicationContext());
        sqLiteWriteDatabase=userDbHelper.getWritableDatabase();
        sqLiteReadDatabse=userDbHelper.getReadableDatabase();
        carXLibraryLocalStore=new CarXLibraryLocalStore(getApplicationContext());
        carX=new CarX(getApplicationContext());
        startTrip=(Button)findViewById(R.id.startbtn);
        startTime=(TextView) findViewById(R.id.starttime);
        stopTime=(TextView) findViewById(R.id.stoptime);
        startTrip.setOnClickListener(this);
        // context is switched from the application context to the activity. Slider, Analytics,
        // Information and the connectivity lookup in onClick all get the activity from here on.
        context=this;
        //start slider
        Slider slider=new Slider(context,"CarX", R.id.nav_home,CarXCustDetails.this);
        slider.makeslider();
        //start analytics
        Analytics analytics = new Analytics(getApplication(), "Home", context);
        analytics.setAnalytics();
        Intent intent=getIntent();
        startTime.setText("Start Time : "+intent.getStringExtra("startTime"));
        stopTime.setText("End Time : "+intent.getStringExtra("stopTime"));
        pending=intent.getIntExtra("pendingSessions",0);
        String classes=intent.getStringExtra("classes");
        // The "classes" extra must be present, or split throws a NullPointerException. "A,B,C"
        // gives three spinner entries, and an empty string gives one empty entry.
        String [] classList=classes.split(",");
        spinnerClasses=(Spinner)findViewById(R.id.classpinner);
        ArrayAdapter<CharSequence> classListDataAdapter= new ArrayAdapter<CharSequence>(this,android.R.layout.simple_spinner_item,classList){
            @Override
            public boolean isEnabled(int position){
                // Positions are 0-based, so position+1 > pending disables exactly the first
                // pending entries. With pending=1, position 0 gives 1 > 1, which is false, so it
                // is disabled; position 1 gives 2 > 1, so it is enabled.
                return position+1 > pending;
            }
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                // Uses the same test as isEnabled so disabled rows look grey. The black branch is
                // needed because a recycled convertView may still carry the grey colour.
                if(position+1<=pending){
                    // Set the disable item text color
                    tv.setTextColor(Color.GRAY);
                }
                else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        classListDataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerClasses.setAdapter(classListDataAdapter);
        // Preselects the first enabled entry, so the default selection is never a disabled one.
        spinnerClasses.setSelection(pending);
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void onBackPressed() {
        // Back first closes the navigation drawer if it is open, and only leaves the screen when
        // the drawer is already closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void processFinish(String output) {
        // Called by DownloadApkTask with the server reply. The reply is only logged, and CarxLive
        // is opened whatever it contains.
        Log.e("oer",output);
        Intent intent=new Intent(CarXCustDetails.this,CarxLive.class);
        CarXCustDetails.this.startActivity(intent);
    }
    private void rewardHistory() {

    }
    @Override
    public void onClick(View view) {
        int id=view.getId();
        if(id==R.id.startbtn){
            // Disabling the button stops repeated submissions while a request is pending. It is
            // re-enabled only when there is no network or when the broadcast reports a failure.
            startTrip.setEnabled(false);
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            findViewById(R.id.contentPanel).setVisibility(View.GONE);
            String data=null;
            try {
                // Builds a URL-encoded form body: the live trip id from the library store, turned
                // into text by "" +, and the selected spinner text as the session. UTF-8 is always
                // supported in Java, so the catch does not run in practice.
                data = "tripid=" + URLEncoder.encode("" + carXLibraryLocalStore.getLiveTripId(), "UTF-8") + "&" +
                        "session=" + URLEncoder.encode(spinnerClasses.getSelectedItem().toString(), "UTF-8");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String URL=context.getString(R.string.server_address)+"/mobile/savecustomerdetails";
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            // The request is only sent when an active network reports connected. Otherwise the
            // button and content are restored and a snackbar explains why.
            if (networkInfo != null && networkInfo.isConnected()) {
                DownloadApkTask downloadApkTask=new DownloadApkTask();
                downloadApkTask.delegate=this;
                downloadApkTask.execute(URL,data);
            }
            else{
                startTrip.setEnabled(true);
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
                Information info = new Information(context,CarXCustDetails.this);
                info.snackbarshow(R.id.snackbartest,"No Internet Connection");
            }
        }
    }
    public void onResume(){
        super.onResume();
        // The same receiver is registered for six actions. The single unregisterReceiver in
        // onPause removes all of them, so broadcasts are handled only while this screen is in the
        // foreground.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,new IntentFilter("end-trip"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,new IntentFilter("Initiate-trip"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,new IntentFilter("confirmorg"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,new IntentFilter("Cancel-trip"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,new IntentFilter("planned-trip"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,new IntentFilter("available-trip"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "message" extra is checked first. "org" opens NotifySmsReceived and keeps this
            // screen open, while "trip" opens CarXNextTrip and finishes this one. The "intentName"
            // extra is consulted only when neither message matches.
            if(intent.getStringExtra("message")!=null && intent.getStringExtra("message").equals("org")){
                Intent intent1=new Intent(CarXCustDetails.this,NotifySmsReceived.class);
                CarXCustDetails.this.startActivity(intent1);
            }
            else if(intent.getStringExtra("message")!=null && intent.getStringExtra("message").equals("trip")){

                Intent intent1=new Intent(CarXCustDetails.this,CarXNextTrip.class);
                CarXCustDetails.this.startActivity(intent1);
                finish();
            }
            else if(intent.getStringExtra("intentName")!=null && intent.getStringExtra("intentName").equals("initiatedrivertrip")){
                // When intentName is "initiatedrivertrip", a "status" extra is required, or equals
                // throws a NullPointerException. On success the comingFromLive flag is stored
                // before CarxLive starts and this screen closes. Any other status restores the
                // button and content and shows an error snackbar.
                if(intent.getStringExtra("status").equals("success")){
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
                    carXLibraryLocalStore.setComingFromLive(true);
                    Intent intent1=new Intent(CarXCustDetails.this,CarxLive.class);
                    CarXCustDetails.this.startActivity(intent1);
                    CarXCustDetails.this.finish();
                }
                else{
                    startTrip.setEnabled(true);
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
                    Information info = new Information(context,CarXCustDetails.this);
                    info.snackbarshow(R.id.snackbartest,"Something went Wrong. Please check your internet connection and try again");

                }
            }
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }
}

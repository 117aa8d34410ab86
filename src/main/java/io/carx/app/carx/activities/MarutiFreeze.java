/*
 * Lets a signed-in user submit an unfreeze request for a customer session, found by the customer's
 * 10-digit mobile number. Typing the tenth digit makes getsetdata post the number, org email and
 * selected type to customerdatamobilenew; the tester flag allows one lookup per entry. The reply
 * stores the customer's name and Id and lists matching sessions whose status is true. The confirm
 * button posts mobile, vehicle, session, type, the remark and the stored customer name and Id to
 * marutiunfreeze. processFinish then reports that the request awaits approval and opens CarXDaily.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carx.activityregistration.CarxLogin;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Slider;
import io.carx.app.carxsdk.CarX;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;
import io.carx.app.carxsdk.datatransfer.DownloadApkTask;
import io.carx.app.carxsdk.helpers.GPSHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener and the carx AsyncResponse delegate for the unfreeze request;
 * the lookup reply goes to a local class implementing the carxsdk AsyncResponse.
 */
public class MarutiFreeze extends AppCompatActivity implements View.OnClickListener, AsyncResponse {
    Button startButton, btn,empaddbtn;
    String startAddress = "", stopAddress = "",  empIdMobile = "", guestNameSring = "", guestMobileString = "", users = "";
    TextView startLoc, stopLoc, addedusers;
    View guestcontainer;
    /**
     * tester is true when a new lookup may be sent. getsetdata clears it, and it is set back when
     * the number's length moves away from 10 or the server reports no customer.
     */
    boolean isexist = false, tester = true,empState = true;
    Button guestaddbtn, savesettings, pickupaddbtn;
    EditText editText, guestMobile, guestName;
    SQLiteDatabase sqLiteWriteDatabase, sqLiteReadDatabase;
    Context context;
    CarXLibraryLocalStore carXLibraryLocalStore;
    Spinner spinnerClasses, spinnerDates;
    /**
     * Row index applied to the session spinner after a lookup; as an int field it starts at 0, the
     * first listed session.
     */
    int pending;
    TextView guestexistName;
    CarX carX;
    /**
     * The customer fields are filled from the "name" and "Id" of a successful lookup and sent with
     * the unfreeze request; a later lookup that finds no customer leaves the previous values in
     * place.
     */
    String existName = "", cusomterName="", cusomterId = "", cusomterMobile = "";
    DatabaseHelper userDbHelper;
    UserLocalStore userLocalStore;
    Boolean checker = true;
    String todaydate ="";

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen's own layout replaces the ViewStub inside common_fragment; the view lookups
        // that follow depend on inflate() having run.
        setContentView(R.layout.common_fragment);
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.activity_maruti_freeze);
        stub.inflate();
        context = MarutiFreeze.this;
        userLocalStore = new UserLocalStore(this);
        carXLibraryLocalStore = new CarXLibraryLocalStore(getApplicationContext());
        userDbHelper = DatabaseHelper.getInstance(getApplicationContext());
        sqLiteReadDatabase = userDbHelper.getReadableDatabase();
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();
        carX = new CarX(getApplicationContext());
        pickupaddbtn = (Button) findViewById(R.id.carxpickupaddconfirm);
        guestMobile = (EditText) findViewById(R.id.guestMobile);
        guestexistName = (TextView)findViewById(R.id.guestexistName);
        pickupaddbtn.setOnClickListener(this);
        Slider slider = new Slider(context, "Add Session", R.id.nav_daily, this);
        slider.makeslider();
        Analytics analytics = new Analytics(getApplication(), "New Session", context);
        analytics.setAnalytics();
        // Opens MarutiClass without finishing this screen. No "dd" extra is passed, so that
        // screen's date reads "null".
        findViewById(R.id.unfreeze).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){

                startActivity(new Intent(MarutiFreeze.this, MarutiClass.class));
            }
        });

    }

    @Override
    protected void onStart() {

        super.onStart();
        // Login opens when the user is neither an engineer nor logged in; this activity keeps
        // running, and the watcher is still added.
        if (!authenticate()) {
            Intent intent = new Intent(this, CarxLogin.class);
            startActivity(intent);
        }
        guestMobile.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Exactly 10 characters starts a lookup, and any other length re-arms tester. For
                // example, deleting and retyping the last digit sends a new request for the same
                // number.
                String mobileno = guestMobile.getText().toString();
                if (mobileno.length() == 10) {
                    getsetdata();
                } else {
                    tester = true;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }



    /**
     * Sends at most one lookup while tester is false. The checked button in R.id.type supplies the
     * type, kept final for the reply filter. Without a network only a toast is shown, and tester
     * stays false until the length changes.
     */
    public void getsetdata() {
        if (tester) {
            tester = false;
            RadioGroup rg = (RadioGroup)findViewById(R.id.type);
            int selected = rg.getCheckedRadioButtonId();
            RadioButton rb = (RadioButton)findViewById(selected);
            final String type = rb.getText().toString();
            String params = "mobile=" + guestMobile.getText().toString() + "&org=" + userLocalStore.getOrgEmail()+"&type="+type;
            String server = getString(R.string.server_address);
            String url = server + "/mobile/customerdatamobilenew";

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                // A local class keeps the captured type and the activity fields in reach of the
                // reply; the request starts in its constructor, so the instance created below is
                // not stored.
                class GuestSyncClass implements io.carx.app.carxsdk.datatransfer.AsyncResponse {

                    GuestSyncClass(String url, String params) {
                        DownloadApkTask downloadApkTask = new DownloadApkTask();
                        downloadApkTask.delegate = this;
                        downloadApkTask.execute(url, params);

                    }

                    @Override
                    public void processFinish(String output) {
                        Log.e("maruti", output);
                        // Hides the loading panel before parsing, so it clears on every reply.
                        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(output);
                            String status = jsonObject.getString("status");
                            // On a non-success status or an unparsable reply, tester stays false,
                            // so another lookup needs the number edited away from 10 digits and
                            // back.
                            if (status.equals("success")) {
                                boolean exist = jsonObject.getBoolean("exist");
                                if (exist) {
                                    isexist = true;
                                    existName = jsonObject.getString("name");
                                    cusomterName = jsonObject.getString("name");
                                    // If the reply has no "Id" field, getString throws
                                    // JSONException, caught below as the generic toast; by then
                                    // existName and cusomterName already hold the new name.
                                    cusomterId = jsonObject.getString("Id");
                                    guestexistName.setText("Name: " + jsonObject.getString("name"));
                                    // tester is false here, so this call returns without sending a
                                    // request.
                                    getsetdata();
                                    JSONArray jsonArray = jsonObject.getJSONArray("details");
                                    spinnerClasses = (Spinner) findViewById(R.id.sessions);

                                    final ArrayList<String> list = new ArrayList<String>();
                                    // Keeps entries whose type matches the selected type and whose
                                    // status is true. Example: details
                                    // [{type:A,status:true,class:S1},{type:A,status:false,class:S2}]
                                    // with type A lists only S1. An empty list leaves no selected
                                    // item, which onClick rejects.
                                    for(int i =0;i<jsonArray.length();i++ ){
                                        JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                        String stype = jsonObject1.getString("type");
                                        boolean state = jsonObject1.getBoolean("status");
                                        if(type.equals(stype))
                                            if(state)
                                                list.add(jsonObject1.getString("class"));
                                    }

                                    // The overrides return the default drop-down row and report
                                    // every row enabled.
                                    ArrayAdapter<CharSequence> stringArrayAdapter = new ArrayAdapter<CharSequence>
                                            (MarutiFreeze.this, android.R.layout.simple_spinner_item, list.toArray(new String[0])) {
                                        @Override

                                        public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                            View mView = super.getDropDownView(position, convertView, parent);
                                            return mView;
                                        }

                                        @Override
                                        public boolean isEnabled(int position) {
                                            return true;
                                        }
                                    };

                                    stringArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spinnerClasses.setAdapter(stringArrayAdapter);
                                    spinnerClasses.setSelection(pending);



                                }else{
                                    // Re-arms tester so the number can be retried without editing;
                                    // the earlier session list and stored customer fields are not
                                    // cleared.
                                    isexist=false;
                                    tester = true;
                                    Toast.makeText(context,"Mobile not registered with any customer. Contact Admin", Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(MarutiFreeze.this, "Something went Wrong. Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MarutiFreeze.this, "Something went Wrong. Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                        }

                    }
                }
                new GuestSyncClass(url, params);

            } else {
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

  /**
   * Engineers pass without the logged-in flag; other users need getUserLoggedIn to be true.
   */
  private boolean authenticate() {
        if(userLocalStore.isEngineer()){
            return true;
        }
     return userLocalStore.getUserLoggedIn();
    }

    @Override
    public void onBackPressed() {
        // An open start-side drawer is closed first; only a closed drawer lets back leave the
        // screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }

    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.carxpickupaddconfirm) {
            GPSHelper gpsHelper = new GPSHelper(context);
            gpsHelper.getMyLocation();
            gpsHelper.getLatitude();
            gpsHelper.getLongitude();
            RadioGroup rg = (RadioGroup)findViewById(R.id.type);
            // The remark is sent as typed; an empty field sends the remark key with no value.
            EditText remark = (EditText) findViewById(R.id.remark);
            int selected = rg.getCheckedRadioButtonId();
            RadioButton rb = (RadioButton)findViewById(selected);
            String type = rb.getText().toString();
            // A null spinner means no lookup has succeeded; a null selection means no session of
            // the chosen type had status true.
            if (spinnerClasses == null || spinnerClasses.getSelectedItem() == null) {
                Toast.makeText(context, "Please select a session", Toast.LENGTH_SHORT).show();
                return;
            }
            // Unlike the booking request in MarutiClass, no time, date or coordinates are sent.
            // customerName and customerId come from the last successful lookup, and vehicle is the
            // stored "mobile" value.
            String params = "mobile=" + guestMobile.getText().toString() + "&org=" + userLocalStore.getOrgEmail()+"&vehicle="+userLocalStore.getStringData("mobile")+"&session="+spinnerClasses.getSelectedItem().toString()+"&type="+type+"&remark="+remark.getText().toString()+"&customerName="+cusomterName+"&customerId="+cusomterId;
            String server = getString(R.string.server_address);
            String url = server + "/mobile/marutiunfreeze";

            ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                Log.e("fd", params);
                findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                // The carx DownloadApkTask delivers its reply to this activity's processFinish,
                // not to the lookup class.
                io.carx.app.carx.datatransfer.DownloadApkTask downloadApkTask = new io.carx.app.carx.datatransfer.DownloadApkTask();
                downloadApkTask.delegate = this;
                downloadApkTask.execute(url, params);


            } else {
                Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
            }



        }


    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Added here and removed in onPause, so the "confirmorg" receiver is registered only while
        // the activity is resumed.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("confirmorg"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }


    @Override
    public void processFinish(String output) {
        Log.e("output", output);
        // Hidden before parsing, so the panel clears on error and non-JSON replies too.
        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        try {
            JSONObject jsonObject = new JSONObject(output);
            String status = jsonObject.getString("status");
            // On success, shows the pending-approval toast and opens CarXDaily without finishing
            // this activity. Other statuses and unparsable replies get the retry toast.
            if (status.equals("success")) {
                Toast.makeText(context, "Your unfreeze request is waiting for Super Admin Approval", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(context, CarXDaily.class);
                startActivity(intent);
            } else {
                Toast.makeText(context, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
            }

        } catch (JSONException e) {
            Toast.makeText(context, "Something went wrong. Please try again", Toast.LENGTH_SHORT).show();
        }

    }
}

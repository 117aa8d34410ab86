/*
 * Runs the screen for adding riders to the live trip whose id is read from CarXLibraryLocalStore.
 * Each start requests that trip's drop locations and fills a spinner with them. The user then
 * enters an employee id, which is looked up once it has four characters, or switches to a guest
 * tab, where a ten-digit mobile number is checked with the server. Confirm sends the rider, the
 * chosen drop and the current lat/lng. The activity's processFinish handles both the drop-list
 * reply and the confirm reply, and the checker flag tells them apart.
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
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carx.activityregistration.CarxLogin;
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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarxPickupAdd extends AppCompatActivity implements View.OnClickListener,AsyncResponse {

    /**
     * Shows the `users` text: names the server reports as added in this activity instance, newest
     * first.
     */
    TextView addedusers;
    Button btn;
    Button startButton;
    TextView startLoc,employeename,stopLoc;
    Context context;
    CarX carX;
    String startAddress = "";
    String stopAddress = "";
    UserLocalStore userLocalStore;
    CarXLibraryLocalStore carXLibraryLocalStore;
    SQLiteDatabase sqLiteReadDatabase,sqLiteWriteDatabase;
    DatabaseHelper userDbHelper;
    /**
     * pickupaddbtn is the confirm button; empaddbtn and guestaddbtn act as tabs whose thick or
     * thin bottom border marks the selected one.
     */
    Button pickupaddbtn,savesettings,empaddbtn,guestaddbtn;
    String empIdMobile = "";
    String guestNameSring = "";
    String guestMobileString = "";
    /**
     * Grows by prepending each added name plus a newline. It is only reset when the activity is
     * recreated.
     */
    String users = "";
    /**
     * Set by the guest mobile lookup. When true, a guest confirm sends existName instead of the
     * typed guest name.
     */
    boolean isexist = false;
    String existName = "";
    EditText editText,guestName,guestMobile;
    /**
     * True for the employee tab and false for the guest tab. It picks both the confirm branch in
     * onClick and the reply branch in processFinish.
     */
    boolean empState = true;
    /**
     * Stays null until the drop-location reply arrives, so confirm falls back to "-" as the drop
     * address.
     */
    Spinner sItems;
    View guestcontainer;
    /**
     * True while the reply expected in processFinish is the drop-location list. Confirm sets it to
     * false and onStart sets it back to true.
     */
    Boolean checker = true;
    /**
     * Makes onStart attach the two text watchers once. Otherwise each return to the screen would
     * add another watcher and fire duplicate lookups.
     */
    boolean watching = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds the screen inside the shared common_fragment layout and wires the three buttons
        // to onClick. The employee tab starts selected.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        // The stub must be inflated before the findViewById calls below, because the pickup views
        // only exist once it is replaced by activity_carx_pickup_add.
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.activity_carx_pickup_add);
        stub.inflate();
        context = this;
        userLocalStore = new UserLocalStore(this);
        carXLibraryLocalStore = new CarXLibraryLocalStore(getApplicationContext());
        // Gets the shared DatabaseHelper instance and opens a readable and a writable handle from
        // it.
        userDbHelper = DatabaseHelper.getInstance(getApplicationContext());
        sqLiteReadDatabase = userDbHelper.getReadableDatabase();
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();
        carX = new CarX(getApplicationContext());
        pickupaddbtn = (Button) findViewById(R.id.carxpickupaddconfirm);
        editText = (EditText) findViewById(R.id.empIdMobile);
        guestName = (EditText) findViewById(R.id.guestName);
        guestMobile = (EditText) findViewById(R.id.guestMobile);
        empaddbtn = (Button) findViewById(R.id.addemployeebtn);
        guestaddbtn = (Button) findViewById(R.id.addguestbtn);
        addedusers = (TextView) findViewById(R.id.addedusers);
        guestcontainer = findViewById(R.id.guestcontainer);
        employeename = (TextView)findViewById(R.id.employeename);
        pickupaddbtn.setOnClickListener(this);
        empaddbtn.setOnClickListener(this);
        guestaddbtn.setOnClickListener(this);
        // Builds the navigation drawer for this screen, titled "Add User", with the nav_live item
        // as the current one.
        new Slider(context,"Add User",R.id.nav_live,this).makeslider();
        new Analytics(getApplication(),"Live",context).setAnalytics();
        // For one specific organization name, the id field accepts digits only.
        if(userLocalStore.getOrganizationData().org_name.equals("NewGen")) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        // These borders match the initial empState of true, so the employee tab shows as selected.
        guestaddbtn.setBackgroundResource(R.drawable.bottom_border_thin);
        empaddbtn.setBackgroundResource(R.drawable.bottom_border_thick);
    }
    @Override
    protected void onStart() {
        // Runs on every start, including after returning from another screen, so the drop list is
        // fetched again each time.
        super.onStart();
        // Users who are not engineers and are not logged in are sent to CarxLogin.
        if(authenticate() != true) {
            startActivity(new Intent(CarxPickupAdd.this,CarxLogin.class));
        }
        // Resets routing so the next reply to processFinish is read as the drop-location list,
        // even if a confirm earlier set checker to false.
        checker = true;
        // The form stays hidden behind the loading panel until processFinish receives the drop
        // list.
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        findViewById(R.id.mainpickupbox).setVisibility(View.GONE);
        String params="";
        // The trip id is sent unencoded, as in "tripid=42".
        params = "tripid="+carXLibraryLocalStore.getLiveTripId();
        String url = getString(R.string.server_address) + "/mobile/getpickuplivedata";
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // The request is only started when there is an active, connected network. Otherwise a
        // toast is shown.
        if (networkInfo != null && networkInfo.isConnected()) {
            DownloadApkTask downloadApkTask = new DownloadApkTask();
            downloadApkTask.delegate = this;
            downloadApkTask.execute(url, params);
        }
        else {
            Toast.makeText(CarxPickupAdd.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        if(watching) {
            return;
        }
        watching = true;
        // The employee id lookup is attached once and stays in place for the activity's lifetime.
        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Fires only at an exact length of four. Typing "1234" triggers on the fourth
                // character, a fifth character does not, and deleting back to four triggers again.
                // Clearing the field after an add leaves zero characters, so no lookup runs.
                if(editText.getText().toString().length() == 4){
                    findViewById(R.id.employeenameloader).setVisibility(View.VISIBLE);
                    String params = "";
                    // Sends the raw field text as uid, for example "tripid=42&uid=1234".
                    params = "tripid=" + carXLibraryLocalStore.getLiveTripId()+"&uid="+editText.getText().toString();
                    String url = getString(R.string.server_address) + "/mobile/employeename";
                    ConnectivityManager connMgr = (ConnectivityManager)
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        // Implements the SDK's AsyncResponse, so this reply reaches this local
                        // processFinish and not the activity's. The checker routing is not
                        // involved.
                        class GuestSyncClass implements io.carx.app.carxsdk.datatransfer.AsyncResponse {
                            /**
                             * Creating the object starts the request. The instance is referenced
                             * only as the task's delegate.
                             */
                            GuestSyncClass(String url,String params) {
                                io.carx.app.carxsdk.datatransfer.DownloadApkTask downloadApkTask = new io.carx.app.carxsdk.datatransfer.DownloadApkTask();
                                downloadApkTask.delegate = this;
                                downloadApkTask.execute(url, params);
                            }

                            @Override
                            public void processFinish(String output) {
                                try {
                                    JSONObject obj = new JSONObject(output);
                                    if (obj.getString("status").equals("success")) {
                                        // With a success status, the exist flag decides between
                                        // showing the name and asking the user to check the UID.
                                        // Either way the result replaces employeename's text.
                                        if (obj.getBoolean("exist")) {
                                            employeename.setVisibility(View.VISIBLE);
                                            employeename.setText("Employee Name: " + obj.getString("name"));
                                        } else {
                                            employeename.setVisibility(View.VISIBLE);
                                            employeename.setText("User doesn't exist. Please check UID");
                                        }
                                    } else {
                                        findViewById(R.id.existloader).setVisibility(View.GONE);
                                        Toast.makeText(CarxPickupAdd.this, "Something went Wrong. Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException ex) {
                                    findViewById(R.id.existloader).setVisibility(View.GONE);
                                    Toast.makeText(CarxPickupAdd.this, "Something went Wrong. Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                                }
                                // Hides the name spinner after any parsed or unparsed reply,
                                // including the error paths above.
                                findViewById(R.id.employeenameloader).setVisibility(View.GONE);
                            }
                        }
                        new GuestSyncClass(url, params);
                    } else {
                        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Guest mobile lookup. It only does something while the guest tab is visible, because that
        // tab holds the field.
        guestMobile.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {}

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Fires at an exact length of ten, for example "9876543210". Clearing the field
                // after a guest confirm leaves zero characters, so no lookup runs.
                if(guestMobile.getText().toString().length() == 10){
                    // Hides both earlier result panels so a stale existing-guest or new-guest view
                    // is not shown while the new lookup runs.
                    findViewById(R.id.existloader).setVisibility(View.VISIBLE);
                    findViewById(R.id.guestnew).setVisibility(View.GONE);
                    findViewById(R.id.guestexist).setVisibility(View.GONE);
                    String params = "";
                    params = "tripid=" + carXLibraryLocalStore.getLiveTripId()+"&mobile="+guestMobile.getText().toString();
                    String url = getString(R.string.server_address) + "/mobile/guestexists";
                    ConnectivityManager connMgr = (ConnectivityManager)
                            getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        // A separate local class for the mobile check. Like the employee one, its
                        // reply bypasses the activity's processFinish.
                        class GuestSyncClass implements io.carx.app.carxsdk.datatransfer.AsyncResponse {
                            GuestSyncClass(String url,String params) {
                                io.carx.app.carxsdk.datatransfer.DownloadApkTask downloadApkTask = new io.carx.app.carxsdk.datatransfer.DownloadApkTask();
                                downloadApkTask.delegate = this;
                                downloadApkTask.execute(url, params);
                            }

                            @Override
                            public void processFinish(String output) {
                                try {
                                    JSONObject obj = new JSONObject(output);
                                    if (obj.getString("status").equals("success")) {
                                        // A successful lookup is what re-enables confirm after the
                                        // guest tab disabled it, whether the guest exists or not.
                                        pickupaddbtn.setEnabled(true);
                                        pickupaddbtn.setBackgroundColor(0xff2196f3);
                                        if (obj.getBoolean("exist")) {
                                            // Remembered for onClick: an existing guest is
                                            // confirmed under existName, and the name field is
                                            // ignored.
                                            isexist = true;
                                            existName = obj.getString("name");
                                            findViewById(R.id.existloader).setVisibility(View.GONE);
                                            findViewById(R.id.guestnew).setVisibility(View.GONE);
                                            findViewById(R.id.guestexist).setVisibility(View.VISIBLE);
                                            TextView guestexistName = (TextView)findViewById(R.id.guestexistName);
                                            TextView guestexistId = (TextView)findViewById(R.id.guestexistUid);
                                            guestexistName.setText("Name: "+obj.getString("name"));
                                            // Shows the guest's UID from the reply so it can be
                                            // reused later as an employee-style id.
                                            guestexistId.setText("UID: "+obj.getString("uid")+"\n Please note down your UID.");
                                        } else {
                                            // A new guest: the panel for entering a name is shown,
                                            // and confirm reads guestName.
                                            isexist = false;
                                            findViewById(R.id.existloader).setVisibility(View.GONE);
                                            findViewById(R.id.guestexist).setVisibility(View.GONE);
                                            findViewById(R.id.guestnew).setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        findViewById(R.id.existloader).setVisibility(View.GONE);
                                        Toast.makeText(CarxPickupAdd.this, "Something went Wrong. Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException ex) {
                                    findViewById(R.id.existloader).setVisibility(View.GONE);
                                    Toast.makeText(CarxPickupAdd.this, "Something went Wrong. Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                        new GuestSyncClass(url, params);
                    } else {
                        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

    }
    /**
     * Engineers pass no matter what the logged-in flag says. Everyone else passes only if
     * UserLocalStore reports a logged-in user.
     */
    private boolean authenticate() {
        if (userLocalStore.isEngineer()) {
            return true;
        } else
            return userLocalStore.getUserLoggedIn();

    }
    @Override
    public void onBackPressed() {
        // Back closes an open navigation drawer first and only leaves the screen when the drawer
        // is closed.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        // Holds the request query string built for whichever confirm branch runs.
        String params = null;
        switch (view.getId()){
            case R.id.addemployeebtn :
                // Switching to the employee tab re-enables confirm, because the guest tab may have
                // disabled it.
                empState = true;
                guestcontainer.setVisibility(View.GONE);
                editText.setVisibility(View.VISIBLE);
                guestaddbtn.setBackgroundResource(R.drawable.bottom_border_thin);
                empaddbtn.setBackgroundResource(R.drawable.bottom_border_thick);
                pickupaddbtn.setEnabled(true);
                pickupaddbtn.setBackgroundColor(0xff2196f3);
                break;
            case R.id.addguestbtn :
                // The same organization that gets a digits-only id field is refused the guest tab.
                // empState stays true.
                if(userLocalStore.getOrganizationData().org_name.equals("NewGen")) {
                    Toast.makeText(context,"Guest entry not allowed! Please contact admin to get your UID",Toast.LENGTH_LONG).show();
                    return;
                }
                empState = false;
                // Confirm stays disabled until the ten-digit mobile lookup returns a success
                // status.
                pickupaddbtn.setEnabled(false);
                pickupaddbtn.setBackgroundColor(0xffd2d2d2);
                guestcontainer.setVisibility(View.VISIBLE);
                editText.setVisibility(View.GONE);
                employeename.setVisibility(View.GONE);
                findViewById(R.id.employeenameloader).setVisibility(View.GONE);
                guestaddbtn.setBackgroundResource(R.drawable.bottom_border_thick);
                empaddbtn.setBackgroundResource(R.drawable.bottom_border_thin);
                break;
            case R.id.carxpickupaddconfirm :
                // Routes the coming reply in processFinish to the add-user branch instead of the
                // drop-list branch.
                checker = false;
                if(empState) {
                    empIdMobile = editText.getText().toString();
                    // Uses the selected drop location, or "-" when the list has not loaded or is
                    // empty.
                    if (sItems != null && sItems.getSelectedItem() != null)
                        stopAddress = sItems.getSelectedItem().toString();
                    else
                        stopAddress = "-";
                    // Any non-empty id is accepted. The four-character name lookup is not required
                    // before confirming.
                    if (empIdMobile.length() > 0) {
                        findViewById(R.id.adduserloading).setVisibility(View.VISIBLE);
                        // The confirm button is hidden while the request is in flight, so it
                        // cannot be tapped again. Every reply path in processFinish shows it
                        // again.
                        pickupaddbtn.setVisibility(View.GONE);
                        try {
                            // Values are URL-encoded: a drop of "Main Gate" becomes "Main+Gate".
                            // lat and lng are turned into text by string concatenation before
                            // encoding.
                            params = "tripid="+carXLibraryLocalStore.getLiveTripId() + "&empId=" + URLEncoder.encode(empIdMobile, "UTF-8") +
                                    "&dropAddress=" + URLEncoder.encode(stopAddress, "UTF-8") +
                                    "&lat=" + URLEncoder.encode(carXLibraryLocalStore.getCurrentLat()+"", "UTF-8") +
                                    "&lng=" + URLEncoder.encode(carXLibraryLocalStore.getCurrentLng()+"", "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String url = getString(R.string.server_address) + "/mobile/confirmpickuplivesync";
                        ConnectivityManager connMgr = (ConnectivityManager)
                                getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isConnected()) {
                            DownloadApkTask downloadApkTask = new DownloadApkTask();
                            downloadApkTask.delegate = this;
                            downloadApkTask.execute(url, params);
                            // Hides the looked-up employee name as soon as the add request is
                            // sent.
                            employeename.setVisibility(View.GONE);
                        } else {
                            // With no network, the loader is swapped back for the confirm button
                            // so the user can retry.
                            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                            findViewById(R.id.adduserloading).setVisibility(View.GONE);
                            pickupaddbtn.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(context, "Enter Valid Id/UID", Toast.LENGTH_LONG).show();
                    }
                } else {
                    guestMobileString = guestMobile.getText().toString();
                    // An existing guest is sent under the name from the lookup reply, not the
                    // typed one.
                    if(isexist == true) {
                        guestNameSring = existName;
                    } else {
                        // For another specific organization name, new guests are refused here.
                        // Guests the lookup already found still get through.
                        if(userLocalStore.getOrganizationData().org_name.equals("Maruti Driving")) {
                            Toast.makeText(context, "Guest are not allowed. Please contact admin", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        guestNameSring = guestName.getText().toString();
                    }
                    if (sItems != null && sItems.getSelectedItem() != null)
                        stopAddress = sItems.getSelectedItem().toString();
                    else
                        stopAddress = "-";
                    // Needs a non-empty name and a mobile number of ten characters after trimming.
                    // "9876543210" passes; " 987654321 " trims to nine characters and fails. The
                    // untrimmed text is what gets sent.
                    if(guestNameSring.length() > 0 && guestMobileString.trim().length() == 10) {
                        findViewById(R.id.adduserloading).setVisibility(View.VISIBLE);
                        pickupaddbtn.setVisibility(View.GONE);
                        try {
                            // Builds the guest query the same way as the employee one, with
                            // guestname and guestmobile in place of empId.
                            params = "tripid="+carXLibraryLocalStore.getLiveTripId() + "&guestname=" + URLEncoder.encode(guestNameSring, "UTF-8") +
                                    "&guestmobile=" + URLEncoder.encode(guestMobileString, "UTF-8") +
                                    "&dropAddress=" + URLEncoder.encode(stopAddress, "UTF-8") +
                                    "&lat=" + URLEncoder.encode(carXLibraryLocalStore.getCurrentLat()+"", "UTF-8") +
                                    "&lng=" +URLEncoder.encode(carXLibraryLocalStore.getCurrentLng()+"", "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        String url = getString(R.string.server_address) + "/mobile/addguestsync";
                        ConnectivityManager connMgr = (ConnectivityManager)
                                getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                        if (networkInfo != null && networkInfo.isConnected()) {
                            DownloadApkTask downloadApkTask = new DownloadApkTask();
                            downloadApkTask.delegate = this;
                            downloadApkTask.execute(url, params);
                        } else {
                            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                            findViewById(R.id.adduserloading).setVisibility(View.GONE);
                            pickupaddbtn.setVisibility(View.VISIBLE);
                        }
                    }   else {
                        Toast.makeText(context,"Enter Valid Inputs",Toast.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The receiver listens for local "confirmorg" broadcasts only while the screen is in the
        // foreground.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("confirmorg"));
    }

    @Override
    protected void onPause() {
        // Unregisters in onPause to pair with the registration in onResume, so the receiver is
        // never registered twice.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    public void processFinish(String output) {
        Log.e("output",output);
        // While checker is true, the reply is treated as the drop-location list. Otherwise it is
        // treated as the add-user result.
        if(checker) {
            try {
                // Reveals the form before parsing, so it is shown even if the list turns out to be
                // malformed.
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                findViewById(R.id.mainpickupbox).setVisibility(View.VISIBLE);
                List<String> list = new ArrayList<String>();
                // Expects a JSON array of strings: ["Gate 1","Gate 2"] yields a two-entry spinner.
                // An empty array leaves nothing selected, and confirm then sends "-".
                JSONArray jsonArray = new JSONArray(output);
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getString(i));
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_item, list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sItems = (Spinner) findViewById(R.id.dropLocations);
                sItems.setAdapter(adapter);
            } catch (JSONException e) {
                // A malformed list shows a snackbar with a retry action instead of a toast.
                new Information(getApplicationContext(), this).snackbarretry(R.id.activity_carx_pickup_add, "Something went Wrong. Please check your internet connection and try again");

            }
        } else {
            try {
                JSONObject obj = new JSONObject(output);
                if(obj.getString("status").equals("success")) {
                    // The pick/drop counter drops by one on every success status, before the added
                    // flag is checked. A success reply with added false still decrements it.
                    carXLibraryLocalStore.setPickDropCounter(carXLibraryLocalStore.getPickDropCounter()-1);
                    if(empState) {
                        if (obj.getBoolean("added")) {
                            // Prepends the new name: after adding A and then B, the text reads
                            // "B\nA\n".
                            users = obj.getString("name") + "\n" + users;
                            addedusers.setText(users);
                            // Clearing the id field takes its length to zero, so the
                            // four-character lookup does not fire.
                            editText.setText("");

                        } else {
                            Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Hides both guest result panels. The fields are cleared whether or not
                        // the guest was added, so the next entry starts a fresh lookup.
                        findViewById(R.id.guestnew).setVisibility(View.GONE);
                        findViewById(R.id.guestexist).setVisibility(View.GONE);
                        if (obj.getBoolean("added")) {
                            users = obj.getString("name") + "\n" + users;
                            addedusers.setText(users);
                            guestName.setText("");
                            guestMobile.setText("");
                        } else {
                            Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                            guestName.setText("");
                            guestMobile.setText("");
                        }
                    }
                    findViewById(R.id.adduserloading).setVisibility(View.GONE);
                    pickupaddbtn.setVisibility(View.VISIBLE);
                } else {
                    // A non-success status shows the raw reply text. All three inputs are cleared
                    // and confirm is restored.
                    Toast.makeText(context,output,Toast.LENGTH_SHORT).show();
                    findViewById(R.id.adduserloading).setVisibility(View.GONE);
                    pickupaddbtn.setVisibility(View.VISIBLE);
                    guestName.setText("");
                    guestMobile.setText("");
                    editText.setText("");
                }
            } catch (JSONException ex) {
                // An unparseable reply gets the same reset as a failed status, with a generic
                // message.
                Toast.makeText(context, "Something went wrong. Please check your internet connection and try  again", Toast.LENGTH_LONG).show();
                findViewById(R.id.adduserloading).setVisibility(View.GONE);
                pickupaddbtn.setVisibility(View.VISIBLE);
                guestName.setText("");
                guestMobile.setText("");
                editText.setText("");
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_add_user, menu);
        // Returning true shows the menu_add_user items in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The done item opens CarxLive and finishes this screen, so back does not return here.
        // Every item returns true, handled or not.
        int id = item.getItemId();
        switch (id) {
            case R.id.menucarxaddedone :
                startActivity(new Intent(CarxPickupAdd.this,CarxLive.class));
                finish();
                return true;

        }
        return true;
    }
}

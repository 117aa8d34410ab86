/*
 * Lets the user edit profile and car details, switch the logging and performance modes, and sign
 * out or reset behind a verification code. onCreate inflates the settings layout into the common
 * frame and fills in the user and car names from UserLocalStore; setup then mirrors the stored
 * flags onto two checkboxes. onCheckboxClicked writes the user's choices back to the store and
 * applies the matching mode on the CarX object. onStart sends unauthenticated users to CarxLogin
 * and starts an App Indexing view action, which onStop ends before disconnecting the client. The
 * sign-out and reset dialogs compare the typed digits to a string resource before clearing local
 * data or a library live status.
 */
package io.carx.app.carx.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.carx.app.carx.R;
import io.carx.app.carx.activityregistration.CarxLogin;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Car;
import io.carx.app.carx.helpers.Slider;
import io.carx.app.carx.helpers.Subuser;
import io.carx.app.carxsdk.CarX;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;

/**
 * Handles clicks for the profile, car, sign-out and reset buttons.
 */
public class CarxSettings extends AppCompatActivity implements View.OnClickListener {
    UserLocalStore userLocalStore;
    CarX carX;
    Context context;
    ImageButton signout, userimgbtn, carimgbtn, reset;
    TextView username, carname;
    CheckBox automodeCheck, performanceCheck;
    Button btn, savesettings;
    ImageView modelable, performancelable;
    DatabaseHelper userDbHelper;
    SQLiteDatabase sqLiteReadDatabase;
    SQLiteDatabase sqLiteWriteDatabase;

    /**
     * Mirrors of the stored settings, filled in by setup: manlog is 1 when background logging is
     * on, and perf is 1 when high performance is off.
     */
    int manlog=0, blu = 0, perf=0;

    /**
     * Library-side store; the reset dialog writes its live status.
     */
    CarXLibraryLocalStore ls;
    Tracker mTracker;
    private FirebaseAnalytics mFirebaseAnalytics;

    private GoogleApiClient client;

    /**
     * Opens NotifySmsReceived when a local "confirmorg" broadcast carries the message "org"; other
     * messages do nothing.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch(intent.getStringExtra("message")) {
                case "org":
                    startActivity(new Intent(CarxSettings.this, NotifySmsReceived.class));
                    break;
                default:
                    //do nothing
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.carx_settings);

        stub.inflate();

        // Uses the activity itself rather than the application context, because the
        // AlertDialog.Builder in onClick needs an activity's themed context.
        context=this;
        userLocalStore=new UserLocalStore(this);
        userDbHelper=DatabaseHelper.getInstance(getApplicationContext());
        sqLiteReadDatabase=userDbHelper.getReadableDatabase();
        sqLiteWriteDatabase=userDbHelper.getWritableDatabase();

        carX = new CarX(getApplicationContext());
        ls = new CarXLibraryLocalStore(getApplicationContext());

        btn=(Button) findViewById(R.id.backgroundbutton);
        savesettings=(Button) findViewById(R.id.carxsettingssave);

        automodeCheck = (CheckBox) findViewById(R.id.checkbox_automode);
        performanceCheck = (CheckBox) findViewById(R.id.checkbox_powersaver);

        username = (TextView) findViewById(R.id.username);
        carname = (TextView) findViewById(R.id.carname);

        userimgbtn = (ImageButton) findViewById(R.id.editprofile);
        carimgbtn = (ImageButton) findViewById(R.id.editcarinfo);

        signout = (ImageButton) findViewById(R.id.signout);
        reset = (ImageButton) findViewById(R.id.reset);

        // The stored subuser and car supply the names shown at the top of the screen.
        Subuser subuser = userLocalStore.getStoredSubuser();
        Car car = userLocalStore.getStoreCarData();

        username.setText(subuser.name);
        carname.setText(car.car);

        userimgbtn.setOnClickListener(this);
        carimgbtn.setOnClickListener(this);
        signout.setOnClickListener(this);
        reset.setOnClickListener(this);

        // Sets the checkbox states from storage before the user can touch them; setup calls no
        // store setters, so it only displays the values.
        setup();
        // Builds the navigation drawer for this screen, passing the settings entry as its current
        // item.
        Slider sli = new Slider(context, "Settings",R.id.nav_settings, this);
        sli.makeslider();
        Analytics ana = new Analytics(getApplication(), "Settings", context);
        ana.setAnalytics();
        // Client for the App Indexing API.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    private void setup() {
        // The checkbox reads as the inverse of the flag: when background logging is on, the
        // auto-mode box is left unchecked (manual mode); when it is off, the box is checked.
        if(userLocalStore.getBackgroundLogging()){
            automodeCheck.setChecked(false);
            manlog = 1;
        }
        else {
            automodeCheck.setChecked(true);
            manlog = 0;

        }

        // When high performance is on, the power-saver box is unchecked and perf is 0; when it is
        // off, the box is checked and perf is 1. onCheckboxClicked writes the same inversion back.
        if(userLocalStore.getHighPerformance()){
            performanceCheck.setChecked(Boolean.FALSE);
            perf = 0;
        }
        else{
            performanceCheck.setChecked(Boolean.TRUE);
            perf = 1;
        }
    }

    /**
     * Authenticate the user when the activity starts.
     * If the user login credentials are not saved, start the login activity
     */
    @Override
    protected void onStart(){
        super.onStart();
        // connect runs before AppIndexApi.start, which uses the client.
        client.connect();
        // The login screen is started without finishing this one, and the index action below still
        // starts.
        if (!authenticate()) {
            startActivity(new Intent(this, CarxLogin.class));
        }
        AppIndex.AppIndexApi.start(client, getIndexApiAction());
    }

    private boolean authenticate(){
        // The engineer flag counts as authenticated regardless of the logged-in flag.
        if(userLocalStore.isEngineer()){
            return true;
        }
        return userLocalStore.getUserLoggedIn();
    }

    @Override public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are added.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports every item as handled without taking any action.
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.editprofile:
                startActivity(new Intent(this, CarxEditSubProfile.class));
                break;

            case R.id.editcarinfo:
                startActivity(new Intent(this, CarxCarInfo.class));
                break;
            case R.id.signout:
                final AlertDialog.Builder minfo = new AlertDialog.Builder(context);
                final EditText minput = new EditText(this);
                // Numeric input with the password variation masks the digits as they are typed.
                minput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                minput.setFocusable(true);
                minfo.setView(minput);
                minfo.setMessage("Enter driver Verification Code")
                        .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The typed text must equal the driver_verification_code resource
                                // exactly; any other text, including an empty field, only shows
                                // the invalid-code toast.
                                if (minput.getText().toString().equals(getString(R.string.driver_verification_code))) {
                                    // CarX disconnects first, then the tables are dropped and
                                    // recreated empty, and then the stored user data is cleared,
                                    // so the login screen opens with no earlier user left locally.
                                    carX.disconnect();
                                    userDbHelper.deleteTables(sqLiteWriteDatabase);
                                    userDbHelper.createTables(sqLiteWriteDatabase);
                                    userLocalStore.clearUserData();
                                    startActivity(new Intent(context, CarxLogin.class));
                                } else {
                                    Toast.makeText(context, "Invalid Verification Code", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //nothing
                            }
                        });
                AlertDialog alert = minfo.create();
                // Asks for the soft keyboard so it opens together with the dialog, ready for the
                // code.
                alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                alert.show();

                break;
            case R.id.reset:
                final AlertDialog.Builder info = new AlertDialog.Builder(context);
                final EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                input.setFocusable(true);
                info.setView(input);
                info.setMessage("Enter driver Verification Code")
                        .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if (input.getText().toString().equals(getString(R.string.driver_verification_code))) {
                                    // Reset only sets the library store's live status to false;
                                    // user data and tables are kept.
                                    ls.setliveStatus(false);
                                    Toast.makeText(context, "Reset Successful!", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(context, "Invalid Verification Code", Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //nothing
                            }
                        });
                AlertDialog alertReset = info.create();
                alertReset.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                alertReset.show();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the App Indexing view action; the same kind of action goes to start in onStart and to
     * end in onStop.
     */
    public Action getIndexApiAction() {
        Thing object = new Thing.Builder()
                .setName("CarxSettings Page")
                .setUrl(Uri.parse("https://vehicle-app.example"))
                .build();
        return new Action.Builder(Action.TYPE_VIEW)
                .setObject(object)
                .setActionStatus(Action.STATUS_TYPE_COMPLETED)
                .build();
    }

    @Override
    public void onStop() {
        super.onStop();
        // end runs before disconnect, while the client is still connected.
        AppIndex.AppIndexApi.end(client, getIndexApiAction());
        client.disconnect();
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registered on resume and removed on pause, so broadcasts reach this screen only while it
        // is in the foreground.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter("confirmorg"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    /**
     * Receives clicks from both checkboxes; by the time this runs, isChecked already holds the new
     * state.
     */
    public void onCheckboxClicked(View view) {
        // Is the view now checked?
        boolean checked = ((CheckBox) view).isChecked();
        // Check which checkbox was clicked
        switch(view.getId()) {
            case R.id.checkbox_automode:
                if (checked){
                    // A checked auto-mode box turns background logging off and sets CarX to auto
                    // mode; an unchecked box turns logging on and sets manual mode.
                    userLocalStore.setBackgroundLogging(false);
                    carX.setAutomode();
                }

                else {
                    userLocalStore.setBackgroundLogging(true); //BACKGROUND LOGGING
                    carX.setManualMode();
                }
                break;
            case R.id.checkbox_powersaver:
                if(checked){
                    // A checked power-saver box clears the high-performance flag and sets
                    // power-saver mode; an unchecked box sets high-performance mode.
                    userLocalStore.setHighPerformance(false); //Moderate Performance (Battery Saver)
                    carX.setPowerSaverMode();
                }
                else{
                    userLocalStore.setHighPerformance(true); //High Performance Mode on
                    carX.setHighPerformanceMode();
                }
                break;
        }
    }


}

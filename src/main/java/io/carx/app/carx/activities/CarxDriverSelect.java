/*
 * Lets the user pick a driver name from a server-supplied list and saves that name as the stored
 * sub-user before moving to the home screen. onStart posts the organization name to the drivers
 * endpoint, and processFinish parses the JSON array reply into the spinner. onClick reads the
 * spinner selection, sends the edited sub-user to the server, writes it to the local store and
 * SQLite, and then opens CarxHome. While the activity is resumed, a local broadcast receiver
 * reacts to trip and organization messages by opening other screens.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.datatransfer.DownloadApkTask;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Information;
import io.carx.app.carx.helpers.Slider;
import io.carx.app.carx.helpers.Subuser;
import io.carx.app.carxsdk.CarX;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;

public class CarxDriverSelect extends AppCompatActivity implements AsyncResponse, View.OnClickListener {


    /**
     * Holds the application context, not the activity; it is passed to Information when the
     * receiver shows its snackbar.
     */
    Context context;
    UserLocalStore userLocalStore;
    DatabaseHelper userDbHelper;
    /**
     * Both database handles come from the same DatabaseHelper instance obtained in onCreate.
     */
    SQLiteDatabase sqLiteWriteDatabase;
    SQLiteDatabase sqLiteReadDatabse;
    Button startTrip;
    Spinner spinnerDrivers;
    CarXLibraryLocalStore carXLibraryLocalStore;
    CarX carX;

    /**
     * Checks the "message" extra first and the "intentName" extra only when neither message value
     * matched. "org" opens NotifySmsReceived and keeps this screen, while "trip" opens
     * CarXNextTrip and finishes this screen.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getStringExtra("message") != null &&
                    intent.getStringExtra("message").equals("org")) {
                startActivity(new Intent(CarxDriverSelect.this, NotifySmsReceived.class));
            } else if (intent.getStringExtra("message") != null &&
                    intent.getStringExtra("message").equals("trip")) {
                Intent intent1 = new Intent(CarxDriverSelect.this, CarXNextTrip.class);
                startActivity(intent1);
                finish();
            } else if (intent.getStringExtra("intentName") != null &&
                    intent.getStringExtra("intentName").equals("initiatedrivertrip")) {
                // The "status" extra is read without a null check, so every "initiatedrivertrip"
                // broadcast must carry it.
                if (intent.getStringExtra("status").equals("success")) {
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
                    // The flag is set before CarxLive is started, so it is already stored when
                    // that screen begins.
                    carXLibraryLocalStore.setComingFromLive(true);
                    Intent intent1 = new Intent(CarxDriverSelect.this, CarxLive.class);
                    startActivity(intent1);
                    finish();
                } else {
                    // On any status other than "success", this restores the button and the content
                    // panel so the user can try again.
                    startTrip.setEnabled(true);
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    findViewById(R.id.contentPanel).setVisibility(View.VISIBLE);
                    Information information = new Information(context, CarxDriverSelect.this);
                    information.snackbarshow(R.id.snackbartest, "Something went Wrong. Please check your internet connection and try again");
                }

            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared layout holds a ViewStub that is swapped for this screen's layout. It must be
        // inflated before the findViewById calls below, or startbtn and driversspinner would not
        // be found.
        setContentView(R.layout.common_fragment);
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.activity_carx_driver_select);
        stub.inflate();


        context = getApplicationContext();
        userLocalStore = new UserLocalStore(this);
        userDbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();
        sqLiteReadDatabse = userDbHelper.getReadableDatabase();
        carXLibraryLocalStore = new CarXLibraryLocalStore(getApplicationContext());
        carX = new CarX(getApplicationContext());

        startTrip = (Button) findViewById(R.id.startbtn);
        startTrip.setOnClickListener(this);

        // Builds the navigation drawer; onBackPressed later looks up drawer_layout to close it.
        Slider slider = new Slider(context, "CarX", R.id.nav_home, this);
        slider.makeslider();

        Analytics analytics = new Analytics(getApplication(), "Home", context);
        analytics.setAnalytics();

        spinnerDrivers = (Spinner) findViewById(R.id.driversspinner);

    }

    /**
     * Runs on every start, so the driver list is fetched again each time the activity returns to
     * the foreground.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Builds the request body from the stored organization name, e.g. a name "Fleet" gives
        // "org=Fleet".
        String url = "org=" + userLocalStore.getOrganizationData().org_name;
        Log.e("url", url);
        String textURL = getString(R.string.server_address) + "/mobile/driversdata";

        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        // When offline, no request is made and the spinner keeps its current adapter, which is
        // none on the first start. onClick then finds no selection and asks the user to select a
        // driver.
        if (isConnected) {
            DownloadApkTask downloadApkTask = new DownloadApkTask();
            downloadApkTask.delegate = this;
            downloadApkTask.execute(textURL, url);
        } else {
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items, so the options menu has no entries.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    private void rewardHistory() {

    }

    /**
     * Receives the reply to the drivers request started in onStart. The reply is expected to be a
     * JSON array of names, e.g. ["Ann","Raj"] becomes the spinner entries "Ann" and "Raj".
     */
    @Override
    public void processFinish(String output) {

        Log.e("oer", output);

        try {

            // If the reply is not a JSON array, the JSONException is caught below and the spinner
            // keeps its previous adapter. An empty array gives an empty spinner, which makes
            // onClick show "Please select a driver".
            JSONArray jsonArray = new JSONArray(output);

            String[] drivers = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {
                drivers[i] = jsonArray.getString(i);
            }

            // The isEnabled override returns true for every position, so every driver in the
            // dropdown can be chosen.
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this,
                    android.R.layout.simple_spinner_item, drivers) {
                @Override
                public boolean isEnabled(int position) {
                    return true;
                }
            };
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerDrivers.setAdapter(adapter);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.startbtn) {
            // Guards against an empty or unloaded spinner, since the selected name is needed for
            // both the request and the stored sub-user.
            if (spinnerDrivers.getSelectedItem() == null) {
                Toast.makeText(this, "Please select a driver", Toast.LENGTH_SHORT).show();
                return;
            }

            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            boolean isConnected = activeNetwork != null &&
                    activeNetwork.isConnected();
            if (isConnected) {
                // Disables the button before sending, so a second tap cannot start a second
                // request while the screen moves on.
                startTrip.setEnabled(false);
                String url = "";
                Subuser subuser = userLocalStore.getStoredSubuser();

                try {
                    // Builds a URL-encoded form body that reuses the stored sub-user and replaces
                    // only the name. For example, user 7, key 3 and driver "Ann Lee" give
                    // "user_id=7&subuserkey=3&name=Ann+Lee&...". The slot value is sent under the
                    // "email" parameter. UTF-8 is a charset every Java platform must support, so
                    // the catch below does not leave url empty in practice.
                    url = "user_id=" + URLEncoder.encode(Integer.toString(userLocalStore.getIntData("user_id")), "UTF-8") +
                            "&subuserkey=" + URLEncoder.encode(Integer.toString(subuser.key), "UTF-8") +
                            "&name=" + URLEncoder.encode(spinnerDrivers.getSelectedItem().toString(), "UTF-8") +
                            "&mobile=" + URLEncoder.encode(subuser.mobile, "UTF-8") +
                            "&email=" + URLEncoder.encode(subuser.slot, "UTF-8") +
                            "&info=" + URLEncoder.encode(subuser.additional, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Keeps the key, mobile, slot and additional text, and puts the chosen driver in
                // as the name.
                Subuser subuser1 = new Subuser(subuser.key, spinnerDrivers.getSelectedItem().toString(), subuser.mobile, subuser.slot, subuser.additional);
                userLocalStore.storeSubuser(subuser1);

                // Uses the SDK's task and callback types rather than the app's own. The
                // constructor starts the request at once, and processFinish only logs the reply.
                class DetailsSyncClass implements io.carx.app.carxsdk.datatransfer.AsyncResponse {

                    DetailsSyncClass(String url, String data) {
                        io.carx.app.carxsdk.datatransfer.DownloadApkTask downloadApkTask = new io.carx.app.carxsdk.datatransfer.DownloadApkTask();
                        downloadApkTask.delegate = this;
                        downloadApkTask.execute(url, data);
                    }

                    @Override
                    public void processFinish(String output) {
                        Log.e("FDGDFGDFGDFGFD", output);
                    }
                }

                // Sends the edit to the editsub endpoint, and the activity moves on without
                // waiting for the reply.
                new DetailsSyncClass(getString(R.string.server_address) + "/pages/editsub", url);
                // Updates the SQLite row for the same key with the same values that were just
                // written to the local store, so both copies agree.
                userDbHelper.editSubUser(subuser.key, spinnerDrivers.getSelectedItem().toString(), subuser.mobile, subuser.slot, subuser.additional, sqLiteWriteDatabase);
                Intent intent = new Intent(this, CarxHome.class);
                startActivity(intent);
                finish();


            } else {
                Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                return;
            }

            finish();
        }
    }

    /**
     * All six actions go to the same receiver, which tells them apart by their extras.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Register mMessageReceiver to receive messages.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("end-trip"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("Initiate-trip"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("confirmorg"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("Cancel-trip"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("planned-trip"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("available-trip"));


    }

    @Override
    public void onPause() {
        // Unregistering here, the pair of the registrations in onResume, means broadcasts are
        // handled only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }
}

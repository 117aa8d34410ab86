/*
 * Registers the user's car with the server and then connects it through the CarX SDK. Submit
 * copies the name, manufacturer, model and fuel fields into fields of the activity, posts them
 * with the stored mobile number to the addcar endpoint through a DownloadApkTask, and waits for
 * processFinish. An "ok" reply builds a Car from the returned car_id and the kept form values,
 * marks the user as logged in, and opens the organization screen; any other reply or text that is
 * not JSON relaunches this screen. The form values must stay in the fields between onClick and
 * processFinish because the reply carries only the id.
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

import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.datatransfer.DownloadApkTask;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Car;
import io.carx.app.carx.helpers.User;
import io.carx.app.carxsdk.CarX;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CarxPickCar extends AppCompatActivity implements View.OnClickListener, AsyncResponse {
    EditText edtcar,edtmanufacturer,edtmodel,edtfuel;
    TextView errorcarreg;
    /**
     * Set in onClick and read again in processFinish, so they hold exactly what was sent, not
     * whatever the inputs show when the reply arrives.
     */
    String car,manufacturer,model,fuel;
    Tracker mTracker;
    UserLocalStore userLocalStore;
    Button btsubmit;
    private FirebaseAnalytics mFirebaseAnalytics;
    DownloadApkTask downloadApkTask = new DownloadApkTask();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.carx_pick_car);

        edtcar = (EditText) findViewById(R.id.carxpickcarname);
        edtmanufacturer = (EditText) findViewById(R.id.carxpickcarmanufacturer);
        edtmodel = (EditText) findViewById(R.id.carxpickcarmodel);
        edtfuel = (EditText) findViewById(R.id.carxpickcarfuel);

        btsubmit = (Button) findViewById(R.id.carxpickcarsubmitbutton);
        btsubmit.setOnClickListener(this);

        userLocalStore = new UserLocalStore(this);
        /////////////// analytics /////////////////////
        Application application = getApplication();
        Analytics analytics = new Analytics(application,"CarX-Home",this);
        analytics.setAnalytics();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
    }

    @Override
    public void processFinish(String s) {
        try{
            JSONObject jsresp = new JSONObject(s);
            // Success here is the status "ok", unlike the organization screen, which checks for
            // "success".
            if(jsresp.getString("status").trim().equals("ok")){
                Car car1 = new Car(jsresp.getString("car_id").trim(),car,manufacturer,model,fuel);
                // The car is saved before the login flag is set, so anything that reads the flag
                // can expect a saved car.
                userLocalStore.storeCarData(car1);
                userLocalStore.setUserLoggedIn(true);
                userLocalStore.setNextSubUser(1);
                CarX carx = new CarX(getApplicationContext());
                User user = userLocalStore.getLoggedInUser();
                // Connects through the SDK with the stored user's name and mobile, the car name
                // just sent, and the org_key the local store holds at this moment.
                carx.connect(user.name,car,user.mobile,userLocalStore.getOrganizationData().org_key);
                // Once the car is saved, the flow continues to organization linking.
                startActivity(new Intent(CarxPickCar.this, CarxOrg.class));
                finish();
            }
            else{
                Toast.makeText(CarxPickCar.this,jsresp.getString("message").trim(),Toast.LENGTH_SHORT).show();
                // Relaunching and finishing brings back the form, which is still hidden behind the
                // loading panel.
                startActivity(new Intent(CarxPickCar.this, CarxPickCar.class));
                finish();
            }

        }catch(JSONException e)
        {
            e.printStackTrace();
            // When the reply is not JSON, it is shown as it came.
            Toast.makeText(CarxPickCar.this,s,Toast.LENGTH_SHORT).show();
            startActivity(new Intent(CarxPickCar.this, CarxPickCar.class));
            finish();

        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.carxpickcarsubmitbutton:
                try{
                    car = edtcar.getText().toString();
                    manufacturer = edtmanufacturer.getText().toString();
                    model = edtmodel.getText().toString();
                    fuel = edtfuel.getText().toString();
                    // Disabled so a repeat tap cannot start another request while this one is in
                    // flight.
                    btsubmit.setEnabled(false);

                    String userMobile = userLocalStore.getStringData("mobile");

                    // All five values are percent-encoded, so an empty input is still sent as an
                    // empty value, such as "model=".
                    String post =
                            "car=" + URLEncoder.encode(car, "UTF-8")+
                            "&manufacturer=" + URLEncoder.encode(manufacturer, "UTF-8")+
                            "&model=" + URLEncoder.encode(model, "UTF-8") +
                            "&fuel=" + URLEncoder.encode(fuel, "UTF-8") +
                            "&mobile=" + URLEncoder.encode(userMobile, "UTF-8");
                    String link = getString(R.string.server_address) + "/cars/addcar";

                    ConnectivityManager cM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo nInfo = cM.getActiveNetworkInfo();
                    if (nInfo != null && nInfo.isConnected() == true) {
                        downloadApkTask.delegate = this;
                        // Runs in the background; the reply arrives later in processFinish.
                        downloadApkTask.execute(link, post);
                        findViewById(R.id.pickcarwindow).setVisibility(View.GONE);
                        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(CarxPickCar.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                        // Re-enabled only on this local failure; after a sent request the screen
                        // is replaced instead.
                        btsubmit.setEnabled(true);
                    }
                } catch (UnsupportedEncodingException e) {
                    btsubmit.setEnabled(true);
                }
                break;
            default:
                break;
        }
    }
}

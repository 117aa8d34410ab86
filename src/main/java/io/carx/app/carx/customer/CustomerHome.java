/*
 * Customer landing screen that shows course dates, completed and remaining session counts and the
 * upcoming session. onCreate inflates the home layout into the common frame, builds the slider and
 * binds the buttons and text views. Each onStart, when online, sends the stored org email and
 * mobile to the getcustomerinfo endpoint through DownloadApkTask. DetailsSyncClass.processFinish
 * turns an "ok" reply into a Customer, saves it in UserLocalStore and calls setup to fill the
 * views. Both buttons open the booking screen.
 */
package io.carx.app.carx.customer;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.CustomerSlider;
import io.carx.app.carxsdk.datatransfer.AsyncResponse;
import io.carx.app.carxsdk.datatransfer.DownloadApkTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerHome extends AppCompatActivity implements View.OnClickListener {
    Context context;
    TextView sessionscompleted,sessionsscheduled,sessionstotal,upcomingsession,coursestatus,sDate;
    UserLocalStore userLocalStore;
    Button lnkSchedule,lnkSupport;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_common_fragment);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.customer_new_home);
        stub.inflate();
        context=this;
        CustomerSlider customerSlider = new CustomerSlider(context, "CarX", R.id.nav_home,CustomerHome.this);
        customerSlider.makeslider();
        userLocalStore=new UserLocalStore(context);
        lnkSchedule=(Button)findViewById(R.id.linkschedule);
        lnkSchedule.setOnClickListener(this);
        lnkSupport=(Button)findViewById(R.id.linksupport);
        lnkSupport.setOnClickListener(this);
        // The views that setup writes to are bound here. Until a successful reply arrives they
        // keep the layout's own text.
        sDate=(TextView)findViewById(R.id.dateTextView);
        sessionscompleted=(TextView)findViewById(R.id.completedSess);
        sessionsscheduled=(TextView)findViewById(R.id.scheduledSess);
        sessionstotal=(TextView)findViewById(R.id.totalSessions);
        upcomingsession=(TextView)findViewById(R.id.upcomingsession);

    }

    @Override
    protected void onStart() {
        super.onStart();
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        // When offline, only a toast is shown and the views keep whatever they already held.
        if (isConnected) {
            String data = "";
            try {
                data = "org=" + URLEncoder.encode(userLocalStore.getOrgEmail(), "UTF-8");
                data += "&mobile=" + URLEncoder.encode(userLocalStore.getEngineerMobile(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                data = "";
            }
            // Creating the instance starts the download. Its processFinish runs later and calls
            // setup on this activity.
            new DetailsSyncClass(getString(R.string.server_address) + "/users/getcustomerinfo", data);
        } else {
            Toast.makeText(CustomerHome.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
    private class DetailsSyncClass implements AsyncResponse {
        DetailsSyncClass(String strUrl, String data) {
            DownloadApkTask asyncTask=new DownloadApkTask();
            asyncTask.delegate=DetailsSyncClass.this;
            asyncTask.execute(strUrl, data);

        }

        @Override
        public void processFinish(String result) {
            Log.e("FD",result);

            try {
                JSONObject main=new JSONObject(result);
                // The status is trimmed before the comparison, so "ok" with surrounding whitespace
                // still counts as success.
                String status=main.getString("status").trim();
                if(status.equals("ok")){
                    // Every value is read with getString and trimmed. A missing key throws, which
                    // skips both the local save and the view update.
                    Customer customer=new Customer(main.getString("name").trim(),
                            main.getString("mobile").trim(),
                            main.getString("startDate").trim(),
                            main.getString("endDate").trim(),
                            main.getString("completed").trim(),
                            main.getString("remaining").trim(),
                            main.getString("coursestatus").trim(),
                            main.getString("upcoming").trim());
                    // The reply is stored locally before it is shown, so UserLocalStore holds the
                    // latest server copy of the customer.
                    userLocalStore.storeCustomer(customer);
                    setup(customer);
                }
            } catch (JSONException e) {
                Log.e("FD", e.toString());
                Toast.makeText(context, "Something went Wrong. Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }

        }
    }
    public void setup (Customer customer) {
        // Example: startDate S and endDate E are displayed as "S to E".
        String customerDate= customer.startDate+" to "+customer.endDate;
        sDate.setText(customerDate);
        sessionscompleted.setText(customer.completedSessions);
        sessionsscheduled.setText(customer.remainingSessions);
        // The total is a fixed 10 and is not taken from the reply.
        sessionstotal.setText("10");
        upcomingsession.setText(customer.upcomingSession);
    }

    @Override
    public void onClick(View view) {
        // The clicked view is not checked, so the schedule and support buttons both open
        // CustomerBook.
        startActivity(new Intent(this,CustomerBook.class));
    }
}

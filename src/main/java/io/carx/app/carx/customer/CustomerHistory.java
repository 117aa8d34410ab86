/*
 * Shows the signed-in customer's booked trips in a scrolling list. onCreate inflates the history
 * layout into the shared customer frame, builds the navigation slider and creates the
 * UserLocalStore. Each onStart checks connectivity and, when online, sends the stored org email
 * and mobile as a form-encoded string to the getcustomertrips endpoint through DownloadApkTask.
 * DetailsSyncClass is that task's delegate: its processFinish parses the JSON reply, copies every
 * trip's fields into parallel lists and hands them to CustomerAdapter for the RecyclerView. The
 * store must exist before onStart reads from it, and the activity lifecycle runs onCreate first.
 */
package io.carx.app.carx.customer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carx.adapters.Decorator;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.CustomerSlider;
import io.carx.app.carxsdk.datatransfer.AsyncResponse;
import io.carx.app.carxsdk.datatransfer.DownloadApkTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerHistory extends AppCompatActivity {
    /**
     * Set to the activity itself in onCreate, then used by the toasts, layout manager and
     * decorator that the async callback builds later.
     */
    Context context;
    UserLocalStore userLocalStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_common_fragment);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // The common layout holds a ViewStub, and its layout resource must be set before inflate
        // so that the history content fills the shared frame.
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.customer_history);
        stub.inflate();
        context=this;
        userLocalStore=new UserLocalStore(context);
        CustomerSlider customerSlider = new CustomerSlider(context, "CarX", R.id.cust_trips,CustomerHistory.this);
        customerSlider.makeslider();
    }

    @Override
    protected void onStart() {
        super.onStart();
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        // The request is made in onStart rather than onCreate, so the list is fetched again each
        // time the screen becomes visible, for example after returning from another activity.
        if (isConnected) {
            String data = "";
            try {
                data = "org=" + URLEncoder.encode(userLocalStore.getOrgEmail(), "UTF-8");
                data += "&mobile=" + URLEncoder.encode(userLocalStore.getEngineerMobile(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                data = "";
            }

            // Building the object starts the request, and the instance is not kept. It exists only
            // as the delegate that receives the reply.
            new DetailsSyncClass(getString(R.string.server_address) + "/users/getcustomertrips", data);
        } else {
            Toast.makeText(CustomerHistory.this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Links the download task to this activity: the constructor launches the task with the URL and
     * body, and processFinish receives the task's text result.
     */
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
                String status=main.getString("status");
                // Any status other than "ok" leaves the screen unchanged and shows no message.
                if(status.equals("ok")) {
                    JSONArray tripsarray = main.getJSONArray("trips");
                    boolean arraysexist=false;
                    // An empty trips array shows a toast and leaves the RecyclerView without an
                    // adapter.
                    if(tripsarray.length()>0) {
                        RecyclerView trips = (RecyclerView) findViewById(R.id.tripsrecylerview);
                        trips.setLayoutManager(new LinearLayoutManager(context));
                        trips.addItemDecoration(new Decorator(context, LinearLayoutManager.VERTICAL));
                        trips.setNestedScrollingEnabled(true);
                        trips.setFocusableInTouchMode(true);
                        // These are parallel lists: index i in each one holds one field of the
                        // i-th trip, so a row is read by the same index across all nine. With two
                        // trips, every list ends with size 2.
                        ArrayList<Integer> id = new ArrayList<>();
                        ArrayList<String> slot = new ArrayList<>();
                        ArrayList<String> session = new ArrayList<>();
                        ArrayList<String> date = new ArrayList<>();
                        ArrayList<String> instructorName = new ArrayList<>();
                        ArrayList<String> instructorMobile = new ArrayList<>();
                        ArrayList<String> vnumber = new ArrayList<>();
                        ArrayList<String> vehicle = new ArrayList<>();
                        ArrayList<String> status_ = new ArrayList<>();
                        // getInt and getString throw JSONException when a trip lacks a key. That
                        // abandons the whole list and drops to the catch below, so no partial list
                        // is shown.
                        for (int i = 0, count = tripsarray.length(); i < count; i++) {
                            JSONObject trip = tripsarray.getJSONObject(i);
                            id.add(trip.getInt("id"));
                            slot.add(trip.getString("slot"));
                            session.add(trip.getString("session"));
                            date.add(trip.getString("date"));
                            instructorName.add(trip.getString("instructorName"));
                            instructorMobile.add(trip.getString("instructorMobile"));
                            vnumber.add(trip.getString("vnumber"));
                            vehicle.add(trip.getString("vehicle"));
                            status_.add(trip.getString("status"));
                            arraysexist = true;
                        }
                        // The constructor arguments are positional, so the order of these nine
                        // arrays must match the CustomerAdapter constructor.
                        if (arraysexist)
                            trips.setAdapter(new CustomerAdapter(CustomerHistory.this, id.toArray(new Integer[id.size()]), slot.toArray(new String[slot.size()]), session.toArray(new String[session.size()]), date.toArray(new String[date.size()]), instructorName.toArray(new String[instructorName.size()]), instructorMobile.toArray(new String[instructorMobile.size()]), vnumber.toArray(new String[vnumber.size()]), vehicle.toArray(new String[vehicle.size()]), status_.toArray(new String[status_.size()])));
                    }
                    else{
                        Toast.makeText(context,"No session is booked yet!",Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                // Malformed JSON, a missing status or trips key, or a bad trip all end here with
                // the same generic toast.
                Log.e("FD", e.toString());
                Toast.makeText(context, "Something went Wrong. Please check your internet connection and try again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}

/*
 * Shows the bill for one day: the number of completed sessions, the amount and a list of trips for
 * the chosen date. The date label starts at today as day/month/year and opens a date picker that
 * does not allow future dates. The search button and every onStart fetch the bill from the server,
 * sending the organisation name, the stored mobile as the vehicle and the label text as the date.
 * The add-class button opens MarutiClass and passes the displayed date as "dd".
 */
package io.carx.app.carx.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carx.adapters.AdapterBiling;
import io.carx.app.carx.adapters.Decorator;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Slider;
import io.carx.app.carxsdk.datatransfer.AsyncResponse;
import io.carx.app.carxsdk.datatransfer.DownloadApkTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarXDaily extends AppCompatActivity{
    Context context;
    UserLocalStore userLocalStore;
    /**
     * These field initialisers run once, when the activity object is built. month_end adds 1
     * because Calendar.MONTH is 0-based, so January gives 1.
     */
    Calendar cal=Calendar.getInstance();
    int year_end=cal.get(Calendar.YEAR);
    int month_end=cal.get(Calendar.MONTH) + 1;
    int day_end=cal.get(Calendar.DAY_OF_MONTH);
    /**
     * Id shared by showDialog and onCreateDialog to select the date picker.
     */
    static final int START_DIALOGUE_ID=4;
    TextView todaydate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        ViewStub stub=(ViewStub)findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.activity_carx_daily);
        stub.inflate();
        userLocalStore=new UserLocalStore(this);
        context=this;
        Slider slider=new Slider(context,"CarX", R.id.nav_home,CarXDaily.this);
        slider.makeslider();
        //set analytics
        Analytics analytics=new Analytics(getApplication(),"Home",context);
        analytics.setAnalytics();
        todaydate=(TextView)findViewById(R.id.date);
        setCalender();
        Button button=(Button)findViewById(R.id.search);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getbill();
            }
        });

        Button addclass=(Button)findViewById(R.id.addclass);
        addclass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(CarXDaily.this, MarutiClass.class);
                i.putExtra("dd",todaydate.getText());
                CarXDaily.this.startActivity(i);
            }
        });
    }
    private void setCalender(){
        // No zero padding: day 7 of month 3 shows as "7/3/" followed by the year. getbill sends
        // this text unchanged.
        String date_end= day_end + "/" +month_end + "/" +year_end;
        todaydate.setText(date_end);
        // Despite its name, this only attaches the click listener that opens the picker later.
        showDatePickerDialogue();
    }
    private void showDatePickerDialogue(){
        todaydate.setOnClickListener(new View.OnClickListener()   {
            @Override
            public void onClick(View view) {

                // Managed dialogs are created once by onCreateDialog and then reused, so the
                // picker keeps its own last date rather than rereading the fields.
                showDialog(START_DIALOGUE_ID);
            }
        });

    }
    @Override
    protected Dialog onCreateDialog(int id)
    {
        if(id==START_DIALOGUE_ID) {
            // month_end is 1-based for display; the picker expects a 0-based month
            DatePickerDialog dd=new DatePickerDialog(this,dpickerlistener,year_end,month_end - 1,day_end);
            // Caps the picker at the current moment, so only today or earlier can be chosen.
            dd.getDatePicker().setMaxDate(System.currentTimeMillis());
            return dd;
        }
        else
            return null;

    }

    private DatePickerDialog.OnDateSetListener dpickerlistener  = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int chosenyear, int chosenmonth, int chosenday) {

            // chosenmonth is 0-based, so 1 is added to match the format from setCalender. Only the
            // label changes: year_end, month_end and day_end keep today's values.
            final String date_end = chosenday + "/" + (chosenmonth+1) + "/" + chosenyear;
            todaydate.setText(date_end);

        }
    };
    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart refreshes the bill whenever the screen becomes visible again, for
        // example after returning from MarutiClass.
        getbill();

    }
    private void getbill(){
        ConnectivityManager connMgr;
        NetworkInfo networkInfo;
        String data="";
        //check internet
        connMgr = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo  = connMgr.getActiveNetworkInfo();
        if (networkInfo  != null && networkInfo .isConnected()) {
            findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
            try {
                // Three URL-encoded form fields. The date is the label text, so the server
                // receives the unpadded day/month/year string.
                data="org="+ URLEncoder.encode(userLocalStore.getOrganizationData().org_name,"UTF-8")+"&"+
                        "vehicle="+URLEncoder.encode(userLocalStore.getStringData("mobile"),"UTF-8")+"&"+
                        "date="+URLEncoder.encode(""+todaydate.getText(),"UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            Log.e("DFDFDfd",data);
            String URL =getString(R.string.server_address)+"/mobile/getvehiclebilldaily";
            // The constructor starts the request itself, so creating the object is enough to send
            // it. processFinish later receives the reply and fills the views.
            final class DetailsSyncClass implements AsyncResponse{
                DetailsSyncClass(String URL,String data){
                    DownloadApkTask downloadApkTask = new DownloadApkTask();
                    downloadApkTask.delegate = this;
                    downloadApkTask.execute(URL,data);
                }

                @Override
                public void processFinish(String output) {
                    // The loading panel is hidden first, so it disappears even when the status is
                    // not success or parsing fails.
                    findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    Log.e("FD",output);
                    try {
                        JSONObject jsonObject =new JSONObject(output);
                        // Only a "success" status updates the views. Any other status leaves the
                        // previous counts and list on screen.
                        if(jsonObject.getString("status").equals("success")){
                            ((TextView)findViewById(R.id.completedSess)).setText(jsonObject.getString("completed"));
                            ((TextView)findViewById(R.id.amount)).setText(jsonObject.getString("amount"));
                            JSONArray jsonArray=jsonObject.getJSONArray("trips");
                            // Set inside the loop, so in this branch, where the array is
                            // non-empty, it is always true by the time it is checked.
                            boolean retriveData=false;
                            if(jsonArray.length()>0) {
                                RecyclerView recyclerView=(RecyclerView)findViewById(R.id.tripsrecylerview);
                                recyclerView.setLayoutManager(new LinearLayoutManager(context));
                                recyclerView.addItemDecoration(new Decorator(context, LinearLayoutManager.VERTICAL));
                                recyclerView.setNestedScrollingEnabled(true);
                                recyclerView.setFocusableInTouchMode(true);
                                ArrayList<Integer> ids=new ArrayList<Integer>();
                                ArrayList<String> time=new ArrayList<String>();
                                ArrayList<String> sessions=new ArrayList<String>();
                                ArrayList<String> date=new ArrayList<String>();
                                ArrayList<String> customer=new ArrayList<String>();
                                // Fills five parallel lists, one entry per trip, so index i
                                // describes the same trip in each list. A missing key throws
                                // JSONException, which aborts the whole update; the exception is
                                // only logged.
                                for(int i=0;i<jsonArray.length();i++){
                                    retriveData=true;
                                    JSONObject trip=jsonArray.getJSONObject(i);
                                    ids.add(trip.getInt("id"));
                                    time.add(trip.getString("time"));
                                    sessions.add(trip.getString("session"));
                                    date.add(trip.getString("date"));
                                    customer.add(trip.getString("customer"));
                                }
                                if(retriveData){
                                    recyclerView.setAdapter(new AdapterBiling(CarXDaily.this,ids.toArray(new Integer[ids.size()]),time.toArray(new String[time.size()]),
                                            sessions.toArray(new String[sessions.size()]),date.toArray(new String[date.size()]),customer.toArray(new String[customer.size()])));
                                }
                            }
                            else {
                                ((RecyclerView)findViewById(R.id.tripsrecylerview)).setAdapter(null);
                                // An empty trips array clears any earlier list and tells the user
                                // that nothing is booked.
                                Toast.makeText(context, "No session is booked yet!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (JSONException e) {
                        Log.e("json",e.toString());
                    }


                }
            }
            new DetailsSyncClass(URL,data);
        }
        else {
            // Without a network only a toast is shown. The loading panel is not touched, and the
            // old results stay on screen.
            Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }
}

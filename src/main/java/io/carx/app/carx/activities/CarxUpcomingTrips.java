/*
 * Lists every stored trip in a RecyclerView. onCreate reads the trip table once through getData
 * into nine parallel public lists, with one entry per trip at the same index in each. onStart
 * turns those lists into arrays for AdapterUpcomingTrips. Rows are read from last to first, and
 * each trip's stops JSON supplies its start time, start location and final stop location. checker
 * records whether any trip was parsed, so the list is built only when there is something to show.
 */
package io.carx.app.carx.activities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import io.carx.app.carx.R;
import io.carx.app.carx.adapters.AdapterUpcomingTrips;
import io.carx.app.carx.adapters.Decorator;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Slider;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CarxUpcomingTrips extends AppCompatActivity implements View.OnClickListener{
    Button comingbtn,canceledbtn,completedbtn;
    CarXLibraryDatabaseHelper userDbHelper;
    SQLiteDatabase sqLiteWriteDatabase;
    SQLiteDatabase sqLiteReadDatabse;
    UserLocalStore userLocalStore;
    CarXLibraryLocalStore carXLibraryLocalStore;
    Context context;
    /**
     * These lists must keep equal length and order, because the adapter pairs them by index.
     */
    public List<String> start_time = new ArrayList<>();
    public List<Integer> epoch_time = new ArrayList<>();
    public List<Integer> journey_id = new ArrayList<>();
    public List<Integer> duration = new ArrayList<>();
    public List<Integer> distance = new ArrayList<>();
    public List<String> start_location = new ArrayList<>();
    public List<String> stop_location = new ArrayList<>();
    public List<String> status = new ArrayList<>();
    public List<Integer> trip_id = new ArrayList<>();
    boolean checker = false;
    int state=0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.activity_carx_upcoming_trips);
        stub.inflate();

        /*Getting references to the app preferences, layout view and database of the app*/
        context = getApplicationContext();
        userLocalStore = new UserLocalStore(this);
        carXLibraryLocalStore = new CarXLibraryLocalStore(getApplicationContext());
        userDbHelper = CarXLibraryDatabaseHelper.getInstance(context);
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();
        sqLiteReadDatabse = userDbHelper.getReadableDatabase();


        canceledbtn=(Button) findViewById(R.id.canceledtripsbtn);
        canceledbtn.setOnClickListener(this);
        comingbtn=(Button) findViewById(R.id.upcomingtripsbtn);
        comingbtn.setOnClickListener(this);
        completedbtn=(Button) findViewById(R.id.completedtripsbtn);
        completedbtn.setOnClickListener(this);
        // Called only from onCreate, so the lists are filled once even though onStart can run many
        // times.
        getData();
        new Slider(context,"All Trips",R.id.nav_all,this).makeslider();
        new Analytics(getApplication(), "All Trips", context).setAnalytics();


    }

    private void getData() {
        Cursor result = userDbHelper.getCreateTrip(sqLiteReadDatabse);
        // Walking from moveToLast with moveToPrevious gives the rows in reverse cursor order; an
        // empty cursor skips the loop and leaves checker false.
        if(result.moveToLast()){
            do{
                // trip_id is filled before the try, so its size minus one is always the current
                // row's index in the cleanup below.
                trip_id.add(result.getInt(1));
                journey_id.add(result.getInt(2));
                distance.add(result.getInt(4));
                duration.add(result.getInt(5));
                try {
                    // Column 3 is a JSON array of stops: element 0 gives the start time and place,
                    // and the last element gives the destination.
                    JSONArray stops = new JSONArray(result.getString(3));
                    if(result.getString(6).equals("Scheduled") && stops.getJSONObject(0).getInt("timeEpoch")+7200 < System.currentTimeMillis()/1000){
                        status.add(result.getString(6));
                    } else {
                        status.add(result.getString(6));
                    }
                    SimpleDateFormat sdf= new SimpleDateFormat("dd/MM/yyyy");
                    SimpleDateFormat time= new SimpleDateFormat("HH:mm");
                    // timeEpoch is in seconds; multiplying by 1000L keeps the product a long,
                    // since 3,000,000 s times 1000 is 3,000,000,000, past the int limit of
                    // 2,147,483,647.
                    Date d = new Date(stops.getJSONObject(0).getInt("timeEpoch") * 1000L);
                    start_location.add(stops.getJSONObject(0).getString("location"));
                    // Gives text such as "05/03/2021, 14:07" in the device's default time zone.
                    start_time.add(sdf.format(d)+", "+time.format(d));
                    epoch_time.add(stops.getJSONObject(0).getInt("timeEpoch"));
                    stop_location.add(stops.getJSONObject(stops.length()-1).getString("location"));
                    checker = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    // a trip whose stops can't be read is left out of every list, so that the lists stay in step
                    int row = trip_id.size() - 1;
                    for (List<?> list : Arrays.asList(trip_id, journey_id, distance, duration, status, start_location, start_time, epoch_time, stop_location)) {
                        if (list.size() > row) {
                            list.remove(row);
                        }
                    }
                }
            } while(result.moveToPrevious());
        }
        result.close();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if(checker) {
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.tripsrecylerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(CarxUpcomingTrips.this));
            // onStart runs every time the activity returns, so the divider is added only once to
            // keep dividers from piling up, while the adapter is rebuilt each time.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(new Decorator(CarxUpcomingTrips.this, LinearLayoutManager.VERTICAL));
            }
            recyclerView.setNestedScrollingEnabled(true);
            recyclerView.setFocusableInTouchMode(true);
            AdapterUpcomingTrips adapterUpcomingTrips = new AdapterUpcomingTrips(CarxUpcomingTrips.this,start_time.toArray(new String[start_time.size()]),epoch_time.toArray(new Integer[epoch_time.size()]),duration.toArray(new Integer[duration.size()]),distance.toArray(new Integer[distance.size()]),journey_id.toArray(new Integer[journey_id.size()]),start_location.toArray(new String[start_location.size()]),stop_location.toArray(new String[stop_location.size()]),trip_id.toArray(new Integer[trip_id.size()]),status.toArray(new String[status.size()]));
            recyclerView.setAdapter(adapterUpcomingTrips);
        }
    }
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.canceledtripsbtn:
                    break;
            }
        }

}

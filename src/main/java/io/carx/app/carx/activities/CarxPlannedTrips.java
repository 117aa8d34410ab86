/*
 * Shows the planned trips stored in the library database as a list, with the last row the query
 * returns at the top. onCreate inflates this screen into the shared frame, opens the database
 * through the helper and calls getData, which fills ten parallel lists before onStart runs.
 * onStart copies those lists into arrays and gives them to AdapterPlannedTrips. The checker flag
 * is set only when at least one row was read, and the list is set up only when it is set.
 */
package io.carx.app.carx.activities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewStub;

import io.carx.app.carx.R;
import io.carx.app.carx.adapters.AdapterPlannedTrips;
import io.carx.app.carx.adapters.Decorator;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Slider;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;

import java.util.ArrayList;
import java.util.List;

public class CarxPlannedTrips extends AppCompatActivity {
    UserLocalStore userLocalStore;
    Context context;
    CarXLibraryLocalStore carXLibraryLocalStore;
    CarXLibraryDatabaseHelper userDbHelper;
    SQLiteDatabase sqLiteWriteDatabase, sqLiteReadDatabse;

    /**
     * These lists run in parallel: index i in all ten describes one trip. getData adds exactly one
     * value to each list per row, and the lists are never cleared.
     */
    public List<String> start_time = new ArrayList<String>();
    public List<String> stop_time = new ArrayList<String>();
    public List<Integer> journey_id = new ArrayList<Integer>();
    public List<String> duration = new ArrayList<String>();
    public List<String> distance = new ArrayList<String>();
    public List<String> start_location = new ArrayList<String>();
    public List<String> stop_location = new ArrayList<String>();
    public List<String> customer_name = new ArrayList<String>();
    public List<String> customer_info = new ArrayList<String>();
    public List<Integer> trip_id = new ArrayList<Integer>();
    /**
     * Becomes true once getData has read at least one row. While it is false, onStart leaves the
     * RecyclerView without an adapter.
     */
    boolean checker = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.activity_carx_planned_trips);
        stub.inflate();
        context = getApplicationContext();
        userLocalStore = new UserLocalStore(this);
        carXLibraryLocalStore = new CarXLibraryLocalStore(getApplicationContext());
        userDbHelper = CarXLibraryDatabaseHelper.getInstance(context);
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();
        sqLiteReadDatabse = userDbHelper.getReadableDatabase();


        // Must run here in onCreate, because onStart reads the lists it fills.
        getData();



        Slider slider = new Slider(context, "Scheduled Trips", R.id.nav_trips, this);
        slider.makeslider();

        Analytics analytics = new Analytics(getApplication(),"Planned Trips",context);
        analytics.setAnalytics();


    }

    /**
     * Walks the cursor from its last row back to its first, so the rows come out in reverse query
     * order; rows A, B, C become C, B, A. Columns 2 to 11 are read by position and must match the
     * column order getPlannedTrip returns. An empty cursor leaves every list empty and checker
     * false.
     */
    private void getData() {
        Cursor cursor = userDbHelper.getPlannedTrip(sqLiteReadDatabse);
        if (cursor.moveToLast()) {

            do {

                checker = true;
                journey_id.add(cursor.getInt(2));
                customer_name.add(cursor.getString(3));
                customer_info.add(cursor.getString(4));
                start_location.add(cursor.getString(5));
                stop_location.add(cursor.getString(6));
                distance.add(cursor.getString(7));
                duration.add(cursor.getString(8));
                start_time.add(cursor.getString(9));
                stop_time.add(cursor.getString(10));
                trip_id.add(cursor.getInt(11));


            } while (cursor.moveToPrevious());

        }
        cursor.close();

    }

    @Override
    protected void onStart() {
        super.onStart();

        if (checker) {

            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.tripsrecylerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // onStart runs again each time the activity returns to view, and this check keeps a
            // second divider from being added.
            if (recyclerView.getItemDecorationCount() == 0) {
                recyclerView.addItemDecoration(
                        new Decorator(this, LinearLayoutManager.VERTICAL)
                );
            }
            recyclerView.setNestedScrollingEnabled(true);
            recyclerView.setFocusableInTouchMode(true);
            // A new adapter is built on every start from fresh array copies of the lists, in the
            // order the adapter's constructor expects.
            recyclerView.setAdapter(new AdapterPlannedTrips(this, start_time.toArray(new String[start_time.size()]),
                    stop_time.toArray(new String[stop_time.size()]),
                    duration.toArray(new String[duration.size()]),
                    distance.toArray(new String[distance.size()]),
                    journey_id.toArray(new Integer[journey_id.size()]),
                    customer_name.toArray(new String[customer_name.size()]),
                    customer_info.toArray(new String[customer_info.size()]),
                    start_location.toArray(new String[start_location.size()]),
                    stop_location.toArray(new String[stop_location.size()]),
                    trip_id.toArray(new Integer[trip_id.size()])));
        }
    }
}

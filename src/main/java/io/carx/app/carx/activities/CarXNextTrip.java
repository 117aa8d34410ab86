/*
 * Loads the driver's upcoming trips when the screen opens and shows them in a RecyclerView through
 * AdapterUpcomingTrips. getData walks every row of the library database's trip cursor and keeps
 * only rows whose status column reads "Scheduled". It inserts each kept row at one shared index
 * across nine lists, chosen so that epoch_time stays in ascending order. onCreate must call
 * getData before building the adapter, because the adapter gets array copies of the lists. The
 * slider menu and analytics are set up afterwards under the title "Next Trips".
 */
package io.carx.app.carx.activities;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ViewStub;

import io.carx.app.carx.R;
import io.carx.app.carx.adapters.AdapterUpcomingTrips;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Slider;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

// The driver's next trips: the Scheduled trips of createtrips_table, nearest first; their Initiate Trip starts them
public class CarXNextTrip extends AppCompatActivity {
    Context context;
    CarXLibraryDatabaseHelper userDbHelper;
    SQLiteDatabase sqLiteReadDatabse;
    /**
     * Per-trip lists that getData fills at one shared index per row, ordered by epoch_time; they
     * are read only when onCreate builds the adapter's arrays.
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.activity_carx_planned_trips);
        stub.inflate();
        context = this;
        userDbHelper = CarXLibraryDatabaseHelper.getInstance(getApplicationContext());
        // This readable handle is kept in a field because getData passes it to getCreateTrip.
        sqLiteReadDatabse = userDbHelper.getReadableDatabase();
        getData();
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.tripsrecylerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each toArray call copies its list into a new array, so the adapter holds a snapshot and
        // ignores later changes to the lists.
        recyclerView.setAdapter(new AdapterUpcomingTrips(this, start_time.toArray(new String[start_time.size()]), epoch_time.toArray(new Integer[epoch_time.size()]), duration.toArray(new Integer[duration.size()]), distance.toArray(new Integer[distance.size()]), journey_id.toArray(new Integer[journey_id.size()]), start_location.toArray(new String[start_location.size()]), stop_location.toArray(new String[stop_location.size()]), trip_id.toArray(new Integer[trip_id.size()]), status.toArray(new String[status.size()])));
        new Slider(context, "Next Trips", R.id.nav_trips, this).makeslider();
        new Analytics(getApplication(), "Next Trips", context).setAnalytics();
    }

    private void getData() {
        // Cursor columns are read by position: 1 trip id, 2 journey id, 3 JSON array of stops, 4
        // distance, 5 duration and 6 status.
        Cursor result = userDbHelper.getCreateTrip(sqLiteReadDatabse);
        // The pattern gives day/month/year then 24-hour time, and formats in the device's default
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy, HH:mm");
        while (result.moveToNext()) {
            if (result.getString(6).equals("Scheduled")) {
                try {
                    // The first stop supplies the start epoch and start location, and the last
                    // stop supplies the stop location; a one-stop array gives the same place for
                    // both.
                    JSONArray stops = new JSONArray(result.getString(3));
                    int epoch = stops.getJSONObject(0).getInt("timeEpoch");
                    int at = 0;
                    // The loop scans for the first stored epoch greater than this one, so equal
                    // epochs land after existing ones and keep cursor order. Example: stored [100,
                    // 200, 200, 300] and new 200 gives at = 3, which makes [100, 200, 200, 200,
                    // 300].
                    while (at < epoch_time.size() && epoch_time.get(at) <= epoch) {
                        at++;
                    }
                    trip_id.add(at, result.getInt(1));
                    journey_id.add(at, result.getInt(2));
                    distance.add(at, result.getInt(4));
                    duration.add(at, result.getInt(5));
                    status.add(at, result.getString(6));
                    epoch_time.add(at, epoch);
                    // timeEpoch is in seconds and Date wants milliseconds; multiplying by 1000L
                    // does the math in long, because an int product such as 2,000,000,000 × 1000
                    // would overflow.
                    start_time.add(at, sdf.format(new Date(epoch * 1000L)));
                    start_location.add(at, stops.getJSONObject(0).getString("location"));
                    stop_location.add(at, stops.getJSONObject(stops.length() - 1).getString("location"));
                } catch (JSONException e) {
                    // A row whose JSON cannot be parsed, or lacks timeEpoch or location, is logged
                    // and the loop moves on to the next row.
                    Log.e("CarXNextTrip", e.toString());
                }
            }
        }
        result.close();
    }
}

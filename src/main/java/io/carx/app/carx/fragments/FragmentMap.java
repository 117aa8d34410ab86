/*
 * Builds a summary line and a route map for a set of journeys kept as an SQL id list in js, which
 * onCreateView picks from the host activity. onCreateView runs one aggregate query over
 * journey_analysis for the summary, then adds a child SupportMapFragment and asks for its map.
 * onMapReady reads the matching map_table points ordered by journey and row id, cuts them into one
 * list per journey and passes each list to drawRoute. js and the database handle are set in
 * onCreateView and read later by onMapReady.
 */
package io.carx.app.carx.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxJourneyAnalytics;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

// The scores, distance and time of the journeys a screen shows and their routes (map_table) on the map:
// in CarxJourneyAnalytics the selected journey, elsewhere the journeys the history listed (prefs "js", "(id1,id2,...)")
public class FragmentMap extends Fragment implements OnMapReadyCallback {
    UserLocalStore userLocalStore;
    CarXLibraryDatabaseHelper userDbHelper;
    SQLiteDatabase sqLiteReadDatabse;
    /**
     * Text such as "(12)" or "(3,5,9)", appended after "in" in both queries.
     */
    String js;

    public FragmentMap() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        userLocalStore = new UserLocalStore(getActivity());
        userDbHelper = CarXLibraryDatabaseHelper.getInstance(getActivity().getApplicationContext());
        sqLiteReadDatabse = userDbHelper.getReadableDatabase();
        if (getActivity() instanceof CarxJourneyAnalytics) {
            // A single id is wrapped in parentheses so the same query shape serves both cases.
            js = "(" + userLocalStore.getSelectedJourneyId() + ")";
        } else {
            js = userLocalStore.getStringData("js");
        }

        // An aggregate without GROUP BY returns one row even when no journey matches, with count 0
        // and NULL averages and sums.
        Cursor cursor = sqLiteReadDatabse.rawQuery("select count(*), avg(carx_score), avg(speed_score), avg(control_score), avg(focus_score), "
                + "sum(distance), sum(duration) from journey_analysis where journey_id in " + js, null);
        if (cursor.moveToFirst()) {
            // sum(duration) is treated as seconds and split into hours, minutes and seconds: 3725
            // gives 1, 125/60 = 2 and 5, which shows "01:02:05".
            int seconds = (int) cursor.getDouble(6);
            String duration = String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
            // The sum is rounded half-up to one decimal, for example 12.46 becomes 12.5.
            String distance = new BigDecimal(cursor.getDouble(5)).setScale(1, RoundingMode.HALF_UP).doubleValue() + "";
            TextView summary = (TextView) view.findViewById(R.id.journeysummary);
            // The seven format arguments are count, the four rounded averages, distance and
            // duration, so the journey_summary resource needs its placeholders in this order.
            summary.setText(getString(R.string.journey_summary, cursor.getInt(0), Math.round(cursor.getDouble(1)),
                    Math.round(cursor.getDouble(2)), Math.round(cursor.getDouble(3)), Math.round(cursor.getDouble(4)), distance, duration));
        }
        cursor.close();

        SupportMapFragment mapFragment = new SupportMapFragment();
        // The child fragment manager nests the map inside this fragment. getMapAsync delivers the
        // map once it exists, so calling it right after the asynchronous commit is enough.
        getChildFragmentManager().beginTransaction().replace(R.id.journeymap, mapFragment).commit();
        mapFragment.getMapAsync(this);
        return view;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        Cursor cursor = sqLiteReadDatabse.rawQuery("select journey_id, lat, lon from map_table where journey_id in " + js
                + " order by journey_id, _id", null);
        List<LatLng> points = new ArrayList<>();
        // -1 means no row has been read yet; it marks the first row for the camera move.
        int journey_id = -1;
        while (cursor.moveToNext()) {
            // A change of journey id draws the finished journey and starts a fresh list. Example:
            // rows (5,a), (5,b), (8,c) draw [a,b] when c arrives, and [c] is drawn after the loop.
            if (cursor.getInt(0) != journey_id && !points.isEmpty()) {
                drawRoute(map, points);
                points = new ArrayList<>();
            }
            if (journey_id == -1) {
                // Only the first row moves the camera, at zoom 13.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(cursor.getDouble(1), cursor.getDouble(2)), 13));
            }
            journey_id = cursor.getInt(0);
            points.add(new LatLng(cursor.getDouble(1), cursor.getDouble(2)));
        }
        cursor.close();
        // The last journey has no later row to trigger it, so it is drawn here; an empty result
        // draws nothing.
        if (!points.isEmpty()) {
            drawRoute(map, points);
        }
    }

    // One journey: its start and stop and the line between
    private void drawRoute(GoogleMap map, List<LatLng> points) {
        // points must not be empty. A single point puts the start and stop markers in the same
        // place.
        map.addMarker(new MarkerOptions().position(points.get(0)).title("Start Location")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.journeystart)));
        map.addMarker(new MarkerOptions().position(points.get(points.size() - 1)).title("Stop Location")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.journeystop)));
        // The polyline is created empty and then given the whole list; geodesic makes each segment
        // follow the earth's curve.
        Polyline polyline = map.addPolyline(new PolylineOptions().width(10).geodesic(true).color(Color.GREEN));
        polyline.setPoints(points);
    }
}

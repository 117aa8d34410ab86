/*
 * Feeds a RecyclerView of past journeys. Each row shows a start time built from epoch seconds, the
 * duration, the distance, the journey id and a small lite-mode Google map. The arrays run parallel
 * and are indexed by position; the count comes from starttime. On each bind a new map fragment is
 * made and put into a fresh frame with its own id, but only once that frame is attached to the
 * window. MapReadyCallback then loads the journey's stored points from the SDK database and draws
 * start and stop markers joined by a line, or shows a fixed view when there are too few points.
 */
package io.carx.app.carx.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import io.carx.app.carx.R;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AdapterRecyclerJourneyList extends RecyclerView.Adapter<AdapterRecyclerJourneyList.MyViewHolder> {
    /**
     * Must hold at least as many entries as starttime, which sets the item count.
     */
    String[] starttime;
    Integer[] endtime;
    Integer[] journey_id;
    /**
     * Start of each journey in seconds since the epoch; onBindViewHolder formats it.
     */
    Integer[] time_int;
    String[] duration;
    String[] distance;
    Activity activity;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView journeyId_view;
        public TextView start_time_view;
        public TextView duration_view;
        public TextView distance_view;
        FrameLayout frameLayout;

        public MyViewHolder(View view) {

            super(view);
            start_time_view = (TextView) view.findViewById(R.id.plstarttime);
            duration_view = (TextView) view.findViewById(R.id.plduration);
            distance_view = (TextView) view.findViewById(R.id.pldistance);
            journeyId_view = (TextView) view.findViewById(R.id.pljourneyid);
            frameLayout = (FrameLayout) view.findViewById(R.id.map_layout);

        }
    }

    /**
     * The activity is kept only as the context, and it must be an AppCompatActivity, because
     * onBindViewHolder casts it to reach the support fragment manager.
     */
    public AdapterRecyclerJourneyList(Activity activity, String[] starttime,Integer[] endtime, String[] duration, String[] distance, Integer[] journey_id, Integer[] time_int) {

        this.starttime = starttime;
        this.endtime = endtime;
        this.journey_id = journey_id;
        this.time_int = time_int;
        this.duration = duration;
        this.distance = distance;
        this.context = activity;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.journey_list_view, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // The 1000l literal makes this long arithmetic; 1500000000 seconds gives 1500000000000 ms,
        // which would overflow an int.
        long datetime = ( Long.valueOf(time_int[position])) * 1000l;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(datetime);

        // Abbreviated day, month, day of month, two spaces, then 12-hour time with an AM/PM
        // marker, in the device's default locale and time zone.
        SimpleDateFormat dateFormat = new SimpleDateFormat("E MMM dd  hh:mm a");
        holder.start_time_view.setText(dateFormat.format(cal.getTime()));
        holder.duration_view.setText(duration[position]+"");
        holder.distance_view.setText(distance[position]+"");
        holder.journeyId_view.setText(journey_id[position]+"");

        FrameLayout frameLayout = holder.frameLayout;
        FrameLayout mapFrame = new FrameLayout(context);

        // A fixed base plus the position gives each bound row's frame a distinct id, which the
        // fragment transaction below uses to find its container.
        mapFrame.setId(464596 + position);
        // 170 dp turned into pixels; at a density of 2.0 that is 340 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170, context.getResources().getDisplayMetrics());

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);

        mapFrame.setLayoutParams(layoutParams);

        // A recycled holder still has the previous row's frame, so it is cleared first and the row
        // holds one map frame at a time.
        frameLayout.removeAllViews();
        frameLayout.addView(mapFrame);

        GoogleMapOptions googleMapOptions = new GoogleMapOptions();
        // Lite mode draws a static image of the map instead of an interactive one.
        googleMapOptions.liteMode(true);
        final SupportMapFragment mapFragment = SupportMapFragment.newInstance(googleMapOptions);
        // The journey id is passed in now, so the callback draws this row's journey even if the
        // holder is later bound to another position.
        mapFragment.getMapAsync(new MapReadyCallback(journey_id[position]));

        final FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        mapFrame.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Waits until the frame is attached, because replace needs a container with this
                // id in the view tree; commitNow runs the transaction at once, not later.
                ft.replace(view.getId(), mapFragment).commitNow();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });


    }

    /**
     * Draws one journey on the map it is handed, using the journey id fixed when it was created.
     */
    private class MapReadyCallback implements OnMapReadyCallback{

        int journeyID;
        public MapReadyCallback(int journeyID) {
            super();
            this.journeyID = journeyID;

        }

        @Override
        public void onMapReady(GoogleMap map) {

            CarXLibraryDatabaseHelper carxDatabaseHelper=CarXLibraryDatabaseHelper.getInstance(context.getApplicationContext());
            carxDatabaseHelper.getWritableDatabase();
            SQLiteDatabase db = carxDatabaseHelper.getReadableDatabase();

            List<Double> latList = new ArrayList<Double>();
            List<Double> lonList = new ArrayList<Double>();
            // Start empty so that a cursor with no rows leaves a length of 0 and the fallback view
            // is used.
            Double[] lats = new Double[0];
            Double[] lons = new Double[0];
            Integer map_type = 0;


            Cursor cursor = carxDatabaseHelper.getMapValue(journeyID,db);


            if (cursor.moveToFirst()) {
                do {
                    // Column 3 is read as latitude and column 4 as longitude, one pair per row, in
                    // cursor order.
                    latList.add(cursor.getDouble(3));
                    lonList.add(cursor.getDouble(4));

                } while (cursor.moveToNext());

                // Both arrays are sized from latList, which is correct because the loop adds to
                // both lists together.
                lats = new Double[latList.size()];
                lons = new Double[latList.size()];


                latList.toArray(lats);
                lonList.toArray(lons);

            }
            // A route is drawn only with three or more points; with 0, 1 or 2 the else branch
            // shows the fixed view instead.
            if (lats.length>2) {
                // Centres on the first point at zoom 13.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lats[0],lons[0]), 13));


                Marker startMarker = map.addMarker(new MarkerOptions().position(new LatLng(lats[0], lons[0])).title("Start Location").icon(BitmapDescriptorFactory.fromResource
                        (R.drawable.journeystart)));
                // Both markers get the same tag, map_type, which is 0.
                startMarker.setTag(map_type);
                // Index of the last point, which the stop marker uses; with 5 points it is 4.
                Integer lastLatIndex = lats.length - 1;
                Integer lastLonIndex = lons.length - 1;
                Marker stopMarker = map.addMarker(new MarkerOptions().position(new LatLng(lats[lastLatIndex], lons[lastLonIndex])).title("Stop Location").icon(BitmapDescriptorFactory.fromResource(R.drawable.journeystop)));
                stopMarker.setTag(map_type);

                PolylineOptions rectOptions = new PolylineOptions()
                        .width(10)
                        .zIndex(100)
                        .geodesic(true)
                        .color(Color.GREEN);
                List<LatLng> points = new ArrayList<LatLng>();
                for (int i = 0; i < lats.length; i++) {


                    points.add(new LatLng(lats[i], lons[i]));

                }
                rectOptions.geodesic(true);
                Polyline polyline = map.addPolyline(rectOptions);
                // The points are set after the polyline is added, joining them in cursor order
                // from start to stop.
                polyline.setPoints(points);
            } else{
                // Fallback camera on a fixed coordinate at zoom 16 when there are fewer than three
                // points.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(12.924336, 77.638769), 16));

            }
        }
    }


    @Override
    public int getItemCount() {
        return starttime.length;
    }
}

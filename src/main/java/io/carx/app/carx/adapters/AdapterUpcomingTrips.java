/*
 * Feeds a RecyclerView of upcoming trips from parallel arrays indexed by position, with the count
 * taken from starttime. Each row shows the start time, the start and stop locations, the duration
 * as hours and minutes, the distance in kilometres and the status. The status decides whether the
 * row's button is shown and with which label. A click acts on the button's current label:
 * "Initiate Trip" checks duty status, any live trip and the 15-minute start window, then asks the
 * SDK to confirm the trip before opening the live screen; "Trip Summary" saves the journey id and
 * opens the analytics screen.
 */
package io.carx.app.carx.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxHome;
import io.carx.app.carx.activities.CarxJourneyAnalytics;
import io.carx.app.carx.activities.CarxLive;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carxsdk.CarX;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;

public class AdapterUpcomingTrips extends RecyclerView.Adapter<AdapterUpcomingTrips.MyViewHolder> {
    String[] starttime;
    String[] startLocation;
    Integer[] journey_id;
    Integer[] startEpoch;
    Integer[] tripId;
    Integer[] duration;
    String[] status;
    String[] stopLocation;
    Integer[] distance;
    Activity activity;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView journeyId_view;
        public TextView start_time_view;
        public TextView stop_location_view;
        public TextView start_location_view;
        public TextView duration_view;
        public TextView distance_view;
        public TextView status_view;
        Button button;
        FrameLayout frameLayout;

        public MyViewHolder(View view) {

            super(view);
            start_time_view = (TextView) view.findViewById(R.id.start_time);
            start_location_view = (TextView) view.findViewById(R.id.start_location);
            stop_location_view = (TextView) view.findViewById(R.id.stop_location);
            duration_view = (TextView) view.findViewById(R.id.expected_duration);
            distance_view = (TextView) view.findViewById(R.id.driving_distance);
            journeyId_view = (TextView) view.findViewById(R.id.tripjourneyid);
            status_view = (TextView) view.findViewById(R.id.status);
            button = (Button) view.findViewById(R.id.start_trip);

        }
    }

    /**
     * The activity is kept only as the context and is used to start every screen opened from a
     * row.
     */
    public AdapterUpcomingTrips(Activity activity, String[] starttime, Integer[] startEpoch, Integer[] duration, Integer[] distance, Integer[] journey_id, String[] startLocation, String[] stopLocation, Integer[] tripId, String[] status) {

        this.starttime = starttime;
        this.journey_id = journey_id;
        this.duration = duration;
        this.distance = distance;
        this.context = activity;
        this.startLocation = startLocation;
        this.stopLocation = stopLocation;
        this.tripId = tripId;
        this.startEpoch = startEpoch;
        this.status = status;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.upcoming_trip, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Made once per bind and read only when the button is clicked, so the duty and live checks
        // reflect the state at click time.
        final CarXLibraryLocalStore carXLibraryLocalStore = new CarXLibraryLocalStore(context.getApplicationContext());

        // duration is in seconds, distance in metres
        long minutes = Math.round(duration[position]/ 60.0);
        // Rounds to the nearest minute first: 3725 s gives 62.08, so 62 minutes, which is 1 hour
        // and 2 minutes, shown as "1 hrs 2 mins"; 1500 s gives " 25 mins" with a leading space,
        // since the hour part is empty.
        long hours = minutes / 60;
        String hourString = hours > 0 ? hours + " hrs" : "";
        minutes %= 60;
        String durationValue = hourString + " " + minutes + " mins";

        // Not rounded: 12345 m is shown as "12.345 kms".
        double distance_ = distance[position]/ 1000.0;
        String distanceValue = distance_ + " kms";


        holder.start_time_view.setText(starttime[position]);
        holder.stop_location_view.setText(stopLocation[position]);
        holder.start_location_view.setText(startLocation[position]);
        holder.distance_view.setText(distanceValue);
        holder.duration_view.setText(durationValue);
        holder.status_view.setText(status[position]);
        // The match is exact and case-sensitive; a null status throws a NullPointerException here.
        if(status[position].equals("Scheduled")){
            holder.button.setVisibility(View.VISIBLE);
            holder.button.setText("Initiate Trip");

        }else if(status[position].equals("Live")){
            holder.button.setVisibility(View.GONE);

        }else if(status[position].equals("Cancelled")){
            holder.button.setVisibility(View.GONE);
        }else{
            // Any status other than the three above, including unknown ones, gets the "Trip
            // Summary" button.
            holder.button.setVisibility(View.VISIBLE);
            holder.button.setText("Trip Summary");
        }

        // Set again on every bind, so the click uses this row's position and current label.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                final CarX carX = new CarX(context.getApplicationContext());
                String buttonText = (String) holder.button.getText();
                // Acts on the label that is showing, so these cases must match the labels set
                // above exactly.
                switch (buttonText) {
                    case "Initiate Trip":


                        // The trip can be initiated only while duty is on; otherwise the user is
                        // sent to the home screen.
                        if (carXLibraryLocalStore.getDutyStatus()) {

                            if (carXLibraryLocalStore.getliveStatus()) {

                                // Only one trip can be live, so the user is sent to the live
                                // screen instead of starting another.
                                Toast.makeText(context, "Please Complete the Live Trip first", Toast.LENGTH_LONG).show();
                                final Intent intent = new Intent(context, CarxLive.class);
                                context.startActivity(intent);

                            } else if (startEpoch[position] > (System.currentTimeMillis() / 1000l) + 900) {
                                // startEpoch is in seconds; starting is allowed once the start is
                                // no more than 900 s away, so with now at 1000 a start of 1950 is
                                // refused and a start of 1900 is allowed.
                                Toast.makeText(context, "Can not intiate trip earlier than 15 mins from start time", Toast.LENGTH_LONG).show();
                            } else {


                                // The live screen opens only when the SDK accepts this trip id;
                                // when it does not, nothing else happens here.
                                if (carX.checkScheduledTrip(tripId[position])) {
                                    final Intent intent = new Intent(context, CarxLive.class);
                                    context.startActivity(intent);

                                }
                            }
                        } else {
                            Toast.makeText(context, "Please Start duty to Initiate Trip", Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(context, CarxHome.class);
                            context.startActivity(i);
                        }

                        break;

                    case "Trip Summary":
                        UserLocalStore userLocalStore = new UserLocalStore(context);
                        // The journey id is stored before the analytics screen starts, so that
                        // screen can read it from the store.
                        userLocalStore.saveSelectedJourneyId(Integer.parseInt(journey_id[position] + ""));
                        final Intent intent = new Intent(context, CarxJourneyAnalytics.class);
                        context.startActivity(intent);
                        break;

                    case "Go to Live":
                        final Intent intent1 = new Intent(context, CarxLive.class);
                        context.startActivity(intent1);
                }


            }
        });

    }


    @Override
    public int getItemCount() {
        return starttime.length;
    }
}

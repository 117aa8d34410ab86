package io.carx.app.carx.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxJourneyAnalytics;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carxsdk.CarX;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;

public class AdapterPlannedTrips extends RecyclerView.Adapter<AdapterPlannedTrips.MyViewHolder>  {
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView start_time_view;
        public TextView stop_time_view;
        public TextView start_location_view;
        public TextView stop_location_view;
        public TextView customer_name_view;
        public TextView customer_info_view;
        public TextView duration_view;
        public TextView distance_view;
        public TextView journeyId_view;
        Button button;
        FrameLayout frameLayout;


        public MyViewHolder(View itemView) {
            super(itemView);
            start_time_view=(TextView) itemView.findViewById(R.id.start_time);
            stop_time_view=(TextView) itemView.findViewById(R.id.stop_time);
            start_location_view=(TextView) itemView.findViewById(R.id.start_location);
            stop_location_view=(TextView) itemView.findViewById(R.id.stop_location);
            customer_name_view=(TextView) itemView.findViewById(R.id.customer_name);
            customer_info_view=(TextView) itemView.findViewById(R.id.customer_info);
            duration_view=(TextView) itemView.findViewById(R.id.expected_duration);
            distance_view=(TextView) itemView.findViewById(R.id.driving_distance);
            journeyId_view=(TextView) itemView.findViewById(R.id.tripjourneyid);
            button=(Button) itemView.findViewById(R.id.start_trip);
        }
    }




    Context context;
    Activity activity;
    String[] starttime;
     String[] endtime;
    String[] duration;
     String[] distance;
     Integer[] journey_id;
     String[] customerName;
     String[] customerInfo;
     String[] startLocation;
     String[] stopLocation;
     Integer[] tripId;

    public AdapterPlannedTrips(Activity tripsActivity, String[] starttime, String[] endtime, String[] duration, String[] distance, Integer[] journey_id, String[] customerName, String[] customerInfo, String[] startLocation, String[] stopLocation, Integer[] tripId) {
        this.starttime = starttime;
        this.endtime = endtime;
        this.journey_id = journey_id;
        this.duration = duration;
        this.distance = distance;
        this.context = tripsActivity;
        this.customerName = customerName;
        this.customerInfo = customerInfo;
        this.startLocation = startLocation;
        this.stopLocation = stopLocation;
        this.tripId = tripId;
    }

    @Override
    public AdapterPlannedTrips.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.trip, parent, false);
        AdapterPlannedTrips.MyViewHolder myViewHolder = new AdapterPlannedTrips.MyViewHolder(view);

        return myViewHolder;
    }

    @Override
    public int getItemCount() {
        return starttime.length;
    }

    @Override
    public void onBindViewHolder(AdapterPlannedTrips.MyViewHolder holder, final int position) {
       holder.start_time_view.setText(starttime[position]);
        holder.stop_time_view.setText(endtime[position]);
        holder.stop_location_view.setText(stopLocation[position]);
        holder.start_location_view.setText(startLocation[position]);
        holder.customer_name_view.setText(customerName[position]);
        holder.customer_info_view.setText(customerInfo[position]);
        holder.distance_view.setText(distance[position]);
        holder.duration_view.setText(duration[position]);

        CarXLibraryLocalStore ls = new CarXLibraryLocalStore(context.getApplicationContext());

        if(journey_id[position]<0){
            holder.button.setText("Start Trip");

        }else if(ls.getActivePlannedTrip()==journey_id[position]){
            holder.button.setText("Stop Trip");

        }else{
            holder.button.setText("Trip Summary");
        }
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CarX carx = new CarX(context.getApplicationContext());
                String text = (String) holder.button.getText();

                switch (text){
                    case "Start Trip":
                        if (carx.startScheduledTrip(tripId[position])){
                            holder.button.setText("Stop Trip");
                            journey_id[position] = ls.getActivePlannedTrip();
                            String source = startLocation[position].replace(" ", "+").replace(",", "");
                            String destination = stopLocation[position].replace(" ", "+").replace(",", "");
                            // Destination is looked up within Pune
                            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                    Uri.parse("http://maps.google.com/maps/dir?saddr=Current+Location&daddr="+destination+"+pune&mode=driving"));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addCategory(Intent.CATEGORY_LAUNCHER);

                            intent.setClassName("com.google.android.apps.maps",
                                    "com.google.android.maps.MapsActivity");

                            context.startActivity(intent);
                        }
                        break;
                    case "Stop Trip":
                        carx.stopScheduledTrip(tripId[position]);
                        holder.button.setText("Trip Summary");

                        break;
                    case "Trip Summary":
                        UserLocalStore uls=new UserLocalStore(context);
                        uls.saveSelectedJourneyId(Integer.parseInt(""+journey_id[position]));
                        Intent intent2= new Intent(context, CarxJourneyAnalytics.class);
                        context.startActivity(intent2);
                        break;
                }

            }
        });
    }
}

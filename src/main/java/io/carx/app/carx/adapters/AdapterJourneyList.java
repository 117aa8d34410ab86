package io.carx.app.carx.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxJourneyAnalytics;
import io.carx.app.carx.activities.CarxJourneyHistory;
import io.carx.app.carx.datamanagement.UserLocalStore;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AdapterJourneyList extends BaseAdapter {
    Context context;
    String[] starttime;
    Integer[] endtime;
    String[] duration;
    String[] distance;
    Integer[] journey_id;
    Integer[] time_int;
    private static LayoutInflater inflater = null;

    public AdapterJourneyList(CarxJourneyHistory journeyactivity, String[] starttime, Integer[] endtime, String[] duration, String[] distance, Integer[] journey_id, Integer[] time_int) {
        this.starttime = starttime;
        this.endtime = endtime;
        this.journey_id = journey_id;
        this.time_int = time_int;
        this.duration = duration;
        this.distance = distance;
        this.context = journeyactivity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return starttime.length;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public class Holder {
        TextView start_time_view;
        TextView end_time_view;
        TextView distance_view;
        TextView duration_view;
        TextView journeyId_view;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder = new Holder();
        View rowView = null;
        if (duration[position].equals("Processing")) {
            rowView = inflater.inflate(R.layout.program_list_process, null);
            holder.start_time_view = (TextView) rowView.findViewById(R.id.plstarttime);
            if (position % 2 == 0) {
                rowView.setBackgroundResource(R.drawable.listview_selector_even);
            } else {
                rowView.setBackgroundResource(R.drawable.listview_selector_odd);
            }
            Long milliSeconds = ((long) time_int[position]) * 1000;

            Calendar calendar = Calendar.getInstance();

            calendar.setTimeInMillis(milliSeconds);

            SimpleDateFormat formatter = new SimpleDateFormat("E MMM dd  hh:mm a");

            holder.start_time_view.setText( "" + formatter.format(calendar.getTime()));
        } else {
            rowView = inflater.inflate(R.layout.program_list, null);
            holder.start_time_view = (TextView) rowView.findViewById(R.id.plstarttime);
            holder.duration_view = (TextView) rowView.findViewById(R.id.plduration);
            holder.distance_view = (TextView) rowView.findViewById(R.id.pldistance);
            holder.journeyId_view = (TextView) rowView.findViewById(R.id.pljourneyid);
            if (position % 2 == 0) {
                rowView.setBackgroundResource(R.drawable.listview_selector_even);
            } else {
                rowView.setBackgroundResource(R.drawable.listview_selector_odd);
            }
            Long milliSeconds = ((long) time_int[position]) * 1000;

            Calendar calendar = Calendar.getInstance();

            calendar.setTimeInMillis(milliSeconds);

            SimpleDateFormat formatter = new SimpleDateFormat("E MMM dd  hh:mm a");

            holder.start_time_view.setText( ""+formatter.format(calendar.getTime()));

            holder.duration_view.setText("" + duration[position]);
            holder.distance_view.setText("" + distance[position]);
            holder.journeyId_view.setText("" + journey_id[position]);

            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setBackgroundResource(R.drawable.selected_row);
                    TextView journeyid=(TextView) v.findViewById(R.id.pljourneyid);
                    UserLocalStore uls=new UserLocalStore(context);
                    uls.saveSelectedJourneyId(Integer.parseInt(""+journeyid.getText()));
                    Intent intent = new Intent(context, CarxJourneyAnalytics.class);
                    context.startActivity(intent);
                }
            });
        }

        return rowView;
    }
}

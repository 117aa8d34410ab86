/*
 * Binds a customer's sessions, one array index per session, into rows inflated from
 * customer_session. The row count comes from the id array alone, so each other array must be at
 * least as long, or binding throws ArrayIndexOutOfBoundsException. The ids themselves are never
 * displayed. Several rows of text join two arrays, such as date with slot.
 */
package io.carx.app.carx.customer;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.carx.app.carx.R;

// The customer's sessions: slot, session, date, instructor, vehicle and status of each
public class CustomerAdapter extends RecyclerView.Adapter<CustomerAdapter.MyViewHolder> {
    Context context;
    Activity activity;
    Integer[] id;
    String[] slot, session, date, instructorName, instructorMobile, vnumber, vehicle, status;

    /**
     * The arrays are stored by reference, not copied, so changing them changes what later binds
     * show.
     */
    public CustomerAdapter(Activity activity, Integer[] id, String[] slot, String[] session, String[] date, String[] instructorName, String[] instructorMobile, String[] vnumber, String[] vehicle, String[] status) {
        this.activity = activity;
        context = activity;
        this.id = id;
        this.slot = slot;
        this.session = session;
        this.date = date;
        this.instructorName = instructorName;
        this.instructorMobile = instructorMobile;
        this.vnumber = vnumber;
        this.vehicle = vehicle;
        this.status = status;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent and false takes layout params from the RecyclerView without
        // attaching the view, which the RecyclerView does itself.
        View view = LayoutInflater.from(context).inflate(R.layout.customer_session, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Example: session "3" shows "Session 3", and instructor name N with mobile M shows "N
        // (M)".
        holder.session_view.setText("Session " + session[position]);
        holder.date_view.setText(date[position] + " " + slot[position]);
        holder.instructor_view.setText(instructorName[position] + " (" + instructorMobile[position] + ")");
        holder.vehicle_view.setText(vehicle[position] + " " + vnumber[position]);
        holder.status_view.setText(status[position]);
    }

    @Override
    public int getItemCount() {
        // The count uses id.length, so id decides how many sessions appear.
        return id.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView session_view, date_view, instructor_view, vehicle_view, status_view;

        public MyViewHolder(View itemView) {
            // The five views are looked up once per inflated row, and then reused by every bind of
            // that holder.
            super(itemView);
            session_view = (TextView) itemView.findViewById(R.id.session);
            date_view = (TextView) itemView.findViewById(R.id.date);
            instructor_view = (TextView) itemView.findViewById(R.id.instructor);
            vehicle_view = (TextView) itemView.findViewById(R.id.vehicle);
            status_view = (TextView) itemView.findViewById(R.id.status);
        }
    }
}

/*
 * Lists chat messages in a BaseAdapter from parallel sender, message and time arrays. Each row
 * picks a user or admin layout by sender and shows the message with a formatted time.
 */
package io.carx.app.carx.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxSupport;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AdapterChatList extends BaseAdapter {
    Context context;
    String[] sender,message;
    Long[] time;
    /**
     * Static, so all instances share one inflater, and each constructor replaces it.
     */
    private static LayoutInflater inflater = null;

    public AdapterChatList(CarxSupport context,
                           String[] sender, String[] message, Long[] time) {
        this.sender = sender;
        this.message = message;
        this.time = time;
        this.context=context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    public int getCount() {
        // The count comes from time, so sender and message must be at least that long.
        return time.length;
    }

    public Object getItem(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;
        // Only the sender "me" uses the user layout; every other sender uses the admin layout.
        if (sender[position].equals("me"))
            rowView = inflater.inflate(R.layout.chat_user, null);
        else
            rowView = inflater.inflate(R.layout.chat_admin, null);



        holder.message = (TextView) rowView.findViewById(R.id.chatmessage);
        holder.time=(TextView)rowView.findViewById(R.id.chattime);
        // Times are held in seconds. Multiplying by 1000 gives milliseconds, so 90 becomes 90000.
        Long timestamp = time[position]*1000;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // Formats with a 12-hour clock and AM/PM marker, in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd  hh:mm a");
        holder.time.setText(sdf.format(calendar.getTime()));
        holder.message.setText(""+message[position]);




        return rowView;
    }

    public class Holder
    {
        TextView message,time;
        ImageView chatimg;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
}

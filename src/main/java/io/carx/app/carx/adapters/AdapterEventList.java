/*
 * Lists events in a BaseAdapter from parallel subuser, path, note and time arrays. Each row shows
 * the note, a formatted time and the image decoded from the file at path, scaled to the list's
 * size.
 */
package io.carx.app.carx.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxAEvent;
import io.carx.app.carx.datamanagement.UserLocalStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AdapterEventList extends BaseAdapter {
    Activity activity;
    Context context;
    Integer[] subuser;
    String[] path,note;
    Long[] time;
    private static LayoutInflater inflater = null;
    UserLocalStore userLocalStore;
    public AdapterEventList(CarxAEvent activity,
                            Integer[] subuser,String[] path,String[] note, Long[] time) {
        this.subuser = subuser;
        this.path = path;
        this.note = note;
        this.time = time;
        this.activity=activity;
        this.context=activity;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userLocalStore=new UserLocalStore(context);
    }
    public int getCount() {
        // The count comes from subuser, so path, note and time must be at least that long.
        return subuser.length;
    }

    public Object getItem(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;
        rowView = inflater.inflate(R.layout.event_list, null);
        // The row view's id is set to its position in the list.
        rowView.setId(position);



        holder.imgv = (ImageView) rowView.findViewById(R.id.eventimg);

        holder.note=(TextView)rowView.findViewById(R.id.eventnote);
        holder.time=(TextView)rowView.findViewById(R.id.eventtime);
        // Times are held in seconds and converted to milliseconds, so 90 becomes 90000.
        Long timestamp = time[position]*1000;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // Formats with a 12-hour clock and AM/PM marker, in the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("E MMM dd  hh:mm a");
        holder.time.setText(sdf.format(calendar.getTime()));
        holder.note.setText(""+note[position]);



        // A null path makes new File throw, and a file that cannot be decoded gives a null bitmap
        // that makes scaling throw. Both end in the catch, leaving the image view as the layout
        // defines it.
        try {
            File file = new File(path[position]);
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), bmOptions);
            // Scales to the parent's current width and height, and FIT_XY stretches the image to
            // fill the view.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, parent.getWidth(), parent.getHeight(), true);
            holder.imgv.setImageBitmap(scaledBitmap);
            holder.imgv.setScaleType(ImageView.ScaleType.FIT_XY);
        } catch (NullPointerException e) {

        }



        return rowView;
    }


    public class Holder
    {
        TextView note,time;
        ImageView imgv;
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
}

/*
 * Shows the sub-profiles as list rows, each with its key and name, and lets the user pick one. The
 * name and mobile arrays run parallel to the key array, indexed by row position. Each row's view
 * id is set to its position, so a tap can find every row in the activity, reset their backgrounds,
 * highlight the tapped one and save its key. A long press saves the key, reads that sub-profile's
 * record from the local "subuser" table, and then either opens the key-entry screen or stores the
 * record and moves on to the home screen.
 */
package io.carx.app.carx.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxHome;
import io.carx.app.carx.activities.CarxSubProfile;
import io.carx.app.carx.activities.CarxSubuserKey;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.Subuser;

public class AdapterProfileList extends BaseAdapter {
    /**
     * Read by position in getView, so it must have at least as many entries as the key array that
     * sets the row count.
     */
    String[] name;
    String[] mobile;
    Integer[] subuser;
    UserLocalStore userLocalStore;
    Activity activity;
    Context context;
    /**
     * Static, so every new adapter replaces the inflater that all instances share.
     */
    private static LayoutInflater inflater = null;
    public AdapterProfileList(CarxSubProfile activity, Integer[] subUser, String[] Name, String[] Mobile) {

        subuser = subUser;
        name = Name;
        mobile = Mobile;
        this.activity = activity;
        context=activity;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        userLocalStore = new UserLocalStore(context);

    }
    public class Holder {
        TextView subuser, name, mobile;
    }

    @Override
    public int getCount() {

        // The row count comes from the key array alone.
        return subuser.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row's data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View rowView;
        // A new row is inflated on every call and convertView is not reused, so the highlight and
        // both listeners are set fresh each time.
        rowView = inflater.inflate(R.layout.profile_list, null);

        // the row id is the position, so the click handler can find all rows again
        rowView.setId(position);



        holder.subuser = (TextView) rowView.findViewById(R.id.profilesubuser);
        holder.name = (TextView) rowView.findViewById(R.id.profilename);


        // Only the row whose key equals the stored sub-user key starts highlighted; all other rows
        // keep the layout's own background.
        if (subuser[position] == userLocalStore.getSubuserkey()){

            rowView.setBackgroundResource(R.drawable.selected_row);
        }
        holder.subuser.setText(subuser[position] + "");
        holder.name.setText(name[position] + "");

        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Looks up ids 0 to length-1, the ids getView gives its rows; rows that have no
                // view at the moment return null and are skipped.
                for (int i=0; i<subuser.length; i++) {
                    View row = activity.findViewById(i);

                    if (row!=null){

                        row.setBackgroundResource(R.drawable.listview_selector_even);}

                }

                v.setBackgroundResource(R.drawable.selected_row);
                // The key is saved only after the highlight moves, so the store always holds the
                // row that is shown as selected.
                userLocalStore.saveSelectedSubProfile(subuser[position]);

            }
        });

        rowView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The key is saved first because the query below reads it back from the store, not
                // from the array.
                userLocalStore.saveSelectedSubProfile(subuser[position]);
                v.setBackgroundResource(R.drawable.selected_row);

                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(activity.getApplicationContext());
                SQLiteDatabase db = databaseHelper.getReadableDatabase();

                // Asks for five columns; the indexes 0 to 4 used below follow this order: key,
                // name, mobile, slot, additional.
                Cursor cursor = db.query("subuser", new String[]{"key", "name", "mobile", "slot", "additional"},
                        "key = ? ", new String[]{userLocalStore.getSelectedSubProfile()+""}, null, null, null);


                if(cursor.moveToFirst())
                {
                    do{
                        // a sub-profile with additional data has to be unlocked with its key first
                        if (userLocalStore.getSelectedSubProfile()!=0 && !cursor.getString(4).equals(""))
                        {
                            // Leaves this screen open and returns before any record is stored, so
                            // the home screen is never reached on this path.
                            Intent intent=new Intent(activity, CarxSubuserKey.class);
                            activity.startActivity(intent);
                            cursor.close();
                            // Returning false leaves the long press unconsumed, so the view may
                            // also deliver a normal click when the finger lifts.
                            return false;
                        }

                        Subuser userDetails=new Subuser(cursor.getInt(0),cursor.getString(1),cursor.getString(2),cursor.getString(3),cursor. getString(4));
                        // Runs once for each matching row.
                        userLocalStore.storeSubuser(userDetails);
                    }
                    while (cursor.moveToNext());
                }
                // Closed here only on the path that did not return early; the early return closes
                // the cursor itself.
                cursor.close();

                Intent intent = new Intent(context, CarxHome.class);
                activity.startActivity(intent);
                // Finishing this activity keeps it off the back stack once the home screen is
                // open.
                activity.finish();



                return false;
            }
        });
        return rowView;
    }
}

/*
 * Shows redeem entries as a list, one row per entry with its date, credit and status. The status
 * is taken from the third array, reward_rank. The three arrays are parallel and indexed by
 * position, and the row count comes from the date array. Rows alternate between even and odd
 * backgrounds.
 */
package io.carx.app.carx.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxRedeem;

public class AdapterRedeemList  extends BaseAdapter {

    String[] date, credit, rank;

    /**
     * Static, so each new adapter replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;
    Context context;

    public AdapterRedeemList(CarxRedeem redeem, String reward_date[], String reward_credit[], String reward_rank[]) {

        date = reward_date;
        credit = reward_credit;
        rank = reward_rank;
        context = redeem;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public class Holder {
        TextView date, credit, status;
    }

    @Override
    public int getCount() {
        // The credit and rank arrays must be at least this long, or getView fails on a row index.
        return date.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the row's data.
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
        // A new row is inflated on every call; convertView is not reused.
        rowView = inflater.inflate(R.layout.redeem_list, null);

        holder.date = (TextView) rowView.findViewById(R.id.rldate);
        holder.credit = (TextView) rowView.findViewById(R.id.redeemrlcredit);
        holder.status = (TextView) rowView.findViewById(R.id.redeemrlstatus);

        // Positions 0, 2, 4 get the even background and 1, 3, 5 get the odd one.
        if (position % 2 == 0){rowView.setBackgroundResource(R.drawable.listview_selector_even);}
        else {rowView.setBackgroundResource(R.drawable.listview_selector_odd);}

        holder.date.setText(date[position]);
        holder.credit.setText(credit[position] + "");
        // The status view shows the text from the rank array.
        holder.status.setText(rank[position] + "");

        return rowView;
    }
}

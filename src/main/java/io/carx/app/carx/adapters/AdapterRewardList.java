/*
 * Shows reward entries as a list, one row per entry with its date, credit and rank. The three
 * arrays are parallel and indexed by position, and the row count comes from the date array. Rows
 * alternate between even and odd backgrounds.
 */
package io.carx.app.carx.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarxReward;

public class AdapterRewardList  extends BaseAdapter {
    String[] date, credit, rank;
    Context context;
    /**
     * Static, so each new adapter replaces the inflater shared by all instances.
     */
    private static LayoutInflater inflater = null;

    public AdapterRewardList(CarxReward reward, String reward_date[], String reward_credit[], String reward_rank[]) {

        date = reward_date;
        credit = reward_credit;
        rank = reward_rank;
        context = reward;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public class Holder {
        TextView date, credit, rank;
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
        rowView = inflater.inflate(R.layout.reward_list, null);

        holder.date = (TextView) rowView.findViewById(R.id.rldate);
        holder.credit = (TextView) rowView.findViewById(R.id.rlcredit);
        holder.rank = (TextView) rowView.findViewById(R.id.rlrank);

        // Positions 0, 2, 4 get the even background and 1, 3, 5 get the odd one.
        if (position % 2 == 0){rowView.setBackgroundResource(R.drawable.listview_selector_even);}
        else {rowView.setBackgroundResource(R.drawable.listview_selector_odd);}

        holder.date.setText(date[position]);
        holder.credit.setText(credit[position] + "");
        holder.rank.setText(rank[position] + "");

        return rowView;
    }
}

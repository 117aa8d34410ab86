/*
 * Shows billing rows in a RecyclerView from parallel arrays. Index i of timev, sessionv, datev and
 * cnamev together make row i. Each row is a bill layout whose four text views hold those values.
 */
package io.carx.app.carx.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.UserLocalStore;

public class AdapterBiling extends RecyclerView.Adapter<AdapterBiling.MyViewHolder>{
    Context context;
    String[] timev,sessionv, datev,cnamev;
    Activity activity;
    Integer[] idv;
    UserLocalStore userLocalStore;

    public AdapterBiling(Activity activity, Integer[] idv, String[] timev, String[] sessionv,String datev[],String[] cnamev)
    {
        this.idv=idv;
        this.timev=timev;
        this.sessionv=sessionv;
        this.datev=datev;
        this.cnamev=cnamev;
        this.activity=activity;
        // The activity serves both as the inflation context and as the context for the user store.
        context=activity;
        userLocalStore=new UserLocalStore(context);
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself. Passing the parent
        // still applies the layout's parameters.
        View view = LayoutInflater.from(context).inflate(R.layout.bill,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        holder.time_view.setText(timev[position]);
        holder.session_view.setText(sessionv[position]);
        holder.date_view.setText(datev[position]);
        holder.cname_view.setText(cnamev[position]);

    }
    @Override
    public int getItemCount() {
        // The row count comes from cnamev. timev, sessionv and datev need at least as many
        // entries, or binding throws ArrayIndexOutOfBoundsException.
        return cnamev.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView cname_view,session_view,date_view,time_view;
        public MyViewHolder(View itemView)
        {
            super(itemView);
            cname_view=(TextView)itemView.findViewById(R.id.customer_name);
            session_view=(TextView)itemView.findViewById(R.id.session);
            date_view=(TextView)itemView.findViewById(R.id.date);
            time_view=(TextView)itemView.findViewById(R.id.time);
        }



    }

}

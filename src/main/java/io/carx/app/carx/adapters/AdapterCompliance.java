/*
 * Lists compliance items with a checkbox and an update button. Each checkbox click appends the new
 * state for that item to a string in CarXLibraryLocalStore and mirrors it into status. The update
 * button opens UpdateCompliace for the item's name.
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
import android.widget.CheckBox;
import android.widget.TextView;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.UpdateCompliace;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;
import io.carx.app.carxsdk.datatransfer.AsyncResponse;

public class AdapterCompliance extends RecyclerView.Adapter<AdapterCompliance.MyViewHolder>{
    Context context;
    String[] compNames,compInfos,status;
    Activity activity;


    public AdapterCompliance(Activity activity, String[] compNames, String[] compInfos,String status[])
    {
        this.context=activity;
        this.compNames=compNames;
        this.status=status;
        this.compInfos=compInfos;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.compliance,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A new store handle is created on each bind. The checkbox listener below writes through
        // it.
        final CarXLibraryLocalStore ls=new CarXLibraryLocalStore(context.getApplicationContext());
        holder.nameText.setText(compNames[position]);
        holder.infoText.setText(compInfos[position]);
        // Any status other than "checked" shows an unticked box.
        holder.chk.setChecked(status[position].equals("checked"));

        holder.chk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Appends rather than replaces. Ticking and then unticking an item named A adds
                // A:checked;A:unchecked;, so the last entry for a name is its latest state.
                if (holder.chk.isChecked())
                    ls.setComplianceInfo(ls.getComplianceInfo()+compNames[position]+":checked;");
                else
                    ls.setComplianceInfo(ls.getComplianceInfo()+compNames[position]+":unchecked;");
                // Keeping status in step makes the box show correctly when the row is recycled and
                // bound again.
                status[position] = holder.chk.isChecked() ? "checked" : "unchecked";
            }
        });

        holder.btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the item name under the key "name". The listener keeps the position it
                // was bound with.
                Intent i = new Intent(context, UpdateCompliace.class);
                i.putExtra("name", compNames[position]);
                context.startActivity(i);
            }
        });
    }




    @Override
    public int getItemCount() {
        // compInfos and status must be at least as long as compNames.
        return compNames.length;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder implements AsyncResponse {
        TextView nameText,infoText;
        Button btnUpdate;
        CheckBox chk;
        MyViewHolder(View itemView) {
            super(itemView);
            nameText=(TextView)itemView.findViewById(R.id.compname);
            infoText=(TextView)itemView.findViewById(R.id.compinfo);
            btnUpdate=(Button)itemView.findViewById(R.id.compupdatebtn);
            chk=(CheckBox)itemView.findViewById(R.id.checkboxComp);
        }

        @Override
        public void processFinish(String result) {

        }
    }

}

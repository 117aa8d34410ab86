/*
 * Lists the employees of the live trip in numbered rows. A row with status "Planned" shows a
 * confirm button; any other status is shown as text. Confirming asks in a dialog, then posts the
 * trip id, employee id and current position to the server. While the request runs, the row shows a
 * loading view. The reply updates status and calls notifyItemChanged, and the rebind then shows
 * the right view.
 */
package io.carx.app.carx.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;
import io.carx.app.carxsdk.datatransfer.AsyncResponse;
import io.carx.app.carxsdk.datatransfer.DownloadApkTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterDrops extends RecyclerView.Adapter<AdapterDrops.MyViewHolder>{
    Context context;
    String[] empIds,empNames,status;
    Activity activity;


    public AdapterDrops(Activity activity, String[] empIds, String[] empNames, String status[])
    {
        this.context=activity;
        this.empIds=empIds;
        this.status=status;
        this.empNames=empNames;
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.droplayout,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final CarXLibraryLocalStore ls=new CarXLibraryLocalStore(context.getApplicationContext());
        holder.empText.setText(empNames[position]);
        // Rows are numbered from one, so position 0 shows "1.".
        holder.empCounter.setText((position+1)+".");

        // Hidden on every bind. This lets notifyItemChanged clear a row that was left in its
        // loading state.
        holder.loadingView.setVisibility(View.GONE);
        // Status is compared exactly, so only "Planned" gets a confirm button.
        if(status[position].equals("Planned"))
        {
            holder.buttonView.setVisibility(View.VISIBLE);
            holder.messageView.setVisibility(View.GONE);
            holder.buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new dialog is built per tap. Choosing No just closes it and leaves the row
                    // as it was.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Do you really want to confirm " + empIds[position] +"?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    String data = null;
                                    try {
                                        // The trip id and coordinates come from the shared store
                                        // as they are when Yes is pressed, not as they were at
                                        // bind time.
                                        data = URLEncoder.encode("tripid", "UTF-8") + "=" + URLEncoder.encode(""+ls.getLiveTripId(), "UTF-8");
                                        data += "&" + URLEncoder.encode("empId", "UTF-8") + "=" + URLEncoder.encode(empIds[position], "UTF-8");
                                        data += "&" + URLEncoder.encode("lat", "UTF-8") + "=" + URLEncoder.encode(""+ls.getCurrentLat(), "UTF-8");
                                        data += "&" + URLEncoder.encode("lng", "UTF-8") + "=" + URLEncoder.encode(""+ls.getCurrentLng(), "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                        data = null;
                                    }
                                    String url_string = context.getString(R.string.server_address) + "/mobile/confirmdropsync";

                                    ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                    NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
                                    // With no active or connected network, only a toast is shown
                                    // and the row keeps its button.
                                    if (networkInfo != null && networkInfo.isConnected()) {
                                        // Swaps the button for a loading message until the reply
                                        // triggers a rebind.
                                        holder.buttonView.setVisibility(View.GONE);
                                        holder.loadingView.setVisibility(View.VISIBLE);
                                        holder.loadingMessage.setText("Confirming...");
                                        // A local class gives each request its own delegate, which
                                        // keeps this row's position and status array for the
                                        // reply.
                                        class ConfirmSyncClass implements AsyncResponse {
                                            /**
                                             * The constructor starts the request right away, with
                                             * the new object as its own delegate.
                                             */
                                            ConfirmSyncClass(String url,String data)
                                            {
                                                DownloadApkTask downloadApkTask = new DownloadApkTask();
                                                downloadApkTask.delegate = this;
                                                downloadApkTask.execute(url, data);
                                            }
                                            @Override
                                            public void processFinish(String result) {
                                                try {
                                                    // A reply that is not JSON, or has no "status" key,
                                                    // raises JSONException and goes to the catch block.
                                                    JSONObject j = new JSONObject(result);
                                                    if (j.getString("status").equals("success"))
                                                    {
                                                        // Storing "Confirmed" makes the rebind take the
                                                        // message branch and show that text in place of the
                                                        // button.
                                                        status[position]="Confirmed";
                                                        notifyItemChanged(position);
                                                        // Each confirmed drop lowers the shared counter by
                                                        // one.
                                                        ls.setPickDropCounter(ls.getPickDropCounter()-1);
                                                    }
                                                    else
                                                    {
                                                        // Status is still "Planned", so the rebind shows the
                                                        // button again for a retry.
                                                        notifyItemChanged(position);
                                                        Toast.makeText(context,"Couldn't load data of "+empNames[position]+". Check internet and try again.",Toast.LENGTH_LONG).show();
                                                    }

                                                } catch (JSONException e) {
                                                    // Handled like a failed reply: the row rebinds with
                                                    // its button and a toast names the employee.
                                                    notifyItemChanged(position);
                                                    Toast.makeText(context,"Couldn't load data of "+empNames[position]+". Check internet and try again.",Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                        new ConfirmSyncClass(url_string,data);
                                    } else {
                                        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();

                                    }
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            });
                    builder.create().show();
                }
            });
        }
        else
        {
            // For any status other than "Planned", the status string itself is shown as the
            // message.
            holder.buttonView.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageText.setText(status[position]);
        }



    }




    @Override
    public int getItemCount() {
        // The count comes from empIds, so empNames and status must be at least that long.
        return empIds.length;
    }
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView empText,empCounter;
        Button buttonConfirm;
        View buttonView,messageView,loadingView;
        TextView messageText,loadingMessage;
        MyViewHolder(View itemView) {
            super(itemView);
            empText=(TextView)itemView.findViewById(R.id.emptext);
            empCounter=(TextView)itemView.findViewById(R.id.empcounter);
            buttonConfirm=(Button)itemView.findViewById(R.id.confirmButton);
            buttonView=itemView.findViewById(R.id.pickupbuttonview);
            messageView=itemView.findViewById(R.id.pickupmessageview);
            messageText=(TextView)itemView.findViewById(R.id.pickupmessage);
            loadingView=itemView.findViewById(R.id.droploadingview);
            loadingMessage=(TextView)itemView.findViewById(R.id.droploadingpmessage);
        }
    }

}

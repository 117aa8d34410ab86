package io.carx.app.carx.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarXCustDetails;
import io.carx.app.carx.activities.CarxConfirm;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;
import io.carx.app.carxsdk.datatransfer.AsyncResponse;
import io.carx.app.carxsdk.datatransfer.DownloadApkTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AdapterPickups extends RecyclerView.Adapter<AdapterPickups.MyViewHolder> {

    Context context;
    Activity activity;
    String[] empIds;
    String[] empNames;
    String[] status;


    public AdapterPickups(Activity tripsActivity, String[] empIds, String[] empNames, String[] status) {
        this.activity = tripsActivity;
        this.context = tripsActivity;
        this.empIds = empIds;
        this.status = status;
        this.empNames = empNames;
    }

    @Override
    public AdapterPickups.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.pickuplayout, parent, false);
        AdapterPickups.MyViewHolder myViewHolder = new AdapterPickups.MyViewHolder(view);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final AdapterPickups.MyViewHolder holder, final int position) {
        final CarXLibraryLocalStore ls = new CarXLibraryLocalStore(context.getApplicationContext());

        holder.empText.setText(empNames[position]);
        holder.empCounter.setText((position + 1) + ".");

        UserLocalStore uls = new UserLocalStore(context);
        if (uls.getOrganizationData().org_name.equals("Maruti Driving")) {
            holder.empText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String customerData = null;
                    try {
                        customerData = "mobile=" + URLEncoder.encode(ls.getStringData("mobile"), "UTF-8") +
                                "&empId=" + URLEncoder.encode(empIds[position], "UTF-8") +
                                "&tripid=" + URLEncoder.encode("" + ls.getLiveTripId(), "UTF-8") +

                                "&org=" + URLEncoder.encode("" + ls.getUserData().org_key, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    String customerDataUrl = context.getString(R.string.server_address) + "/mobile/customerdetails";

                    ConnectivityManager connMgr = (ConnectivityManager)
                            context.getSystemService(Activity.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.isConnected()) {
                        holder.empText.setEnabled(false);
                        class DetailsSyncClass implements AsyncResponse {


                            public DetailsSyncClass(String customerDataUrl, String customerData) {
                                DownloadApkTask detailsSync = new DownloadApkTask();
                                detailsSync.delegate = this;
                                detailsSync.execute(customerDataUrl, customerData);
                            }

                            public void processFinish(String result) {
                                Log.e("DF", result);
                                holder.empText.setEnabled(true);
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    if (jsonObject.getString("status").equals("success")) {
                                        Intent intent = new Intent(activity, CarXCustDetails.class);

                                        intent.putExtra("startTime", jsonObject.getString("startTime"));
                                        intent.putExtra("stopTime", jsonObject.getString("stopTime"));
                                        intent.putExtra("classes", jsonObject.getString("classes"));
                                        intent.putExtra("currentSession", jsonObject.getString("currentSession"));
                                        intent.putExtra("pendingSessions", jsonObject.getInt("pendingSessions"));
                                        activity.startActivity(intent);
                                    }
                                } catch (JSONException e) {
                                    Log.e("ggg", e.toString());
                                    Toast.makeText(context, "Couldn't load data of " + empNames[position] + ". Check internet and try again.", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        new DetailsSyncClass(customerDataUrl, customerData);
                    } else {
                        holder.empText.setEnabled(true);
                        Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }


        holder.loadingView.setVisibility(View.GONE);
        if (status[position].equals("Planned")) {
            holder.buttonView.setVisibility(View.VISIBLE);
            holder.messageView.setVisibility(View.GONE);
            holder.buttonConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Do you really want to confirm " + empIds[position] + "?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    if (ls.getOTPStatus()) {
                                        Intent intent = new Intent(context, CarxConfirm.class);


                                        intent.putExtra("empId", empIds[position]);
                                        intent.putExtra("tripid", "" + ls.getLiveTripId());
                                        context.startActivity(intent);
                                    } else {
                                        String confirmdata = null;
                                        try {
                                            confirmdata = "otp=" + URLEncoder.encode("0000", "UTF-8")
                                                    + "&mobile=" + URLEncoder.encode(ls.getStringData("mobile"), "UTF-8")
                                                    + "&empId=" + URLEncoder.encode(empIds[position], "UTF-8")
                                                    + "&tripid=" + URLEncoder.encode("" + ls.getLiveTripId(), "UTF-8")
                                                    + "&lat=" + URLEncoder.encode("" + ls.getCurrentLat(), "UTF-8")
                                                    + "&lng=" + URLEncoder.encode("" + ls.getCurrentLng(), "UTF-8")
                                                    + "&org=" + URLEncoder.encode("" + ls.getUserData().org_key, "UTF-8");
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }
                                        String confirmurl = context.getString(R.string.server_address) + "/mobile/confirmpickupsync";
                                        ConnectivityManager connMgr = (ConnectivityManager)
                                                context.getSystemService(Activity.CONNECTIVITY_SERVICE);
                                        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                                        if (networkInfo != null && networkInfo.isConnected()) {
                                            holder.buttonView.setVisibility(View.GONE);
                                            holder.loadingView.setVisibility(View.VISIBLE);
                                            holder.loadingMessage.setText("Confirming...");
                                            class ConfirmSyncClass implements AsyncResponse {

                                                public ConfirmSyncClass(String jsonUrl, String confirmdata) {
                                                    DownloadApkTask confirmSync = new DownloadApkTask();
                                                    confirmSync.delegate = this;
                                                    confirmSync.execute(jsonUrl, confirmdata);
                                                }

                                                public void processFinish(String result) {
                                                    try {
                                                        JSONObject jsonObject = new JSONObject(result);
                                                        if (jsonObject.getString("status").equals("success")) {
                                                            status[position] = "Confirmed";
                                                            notifyItemChanged(position);
                                                            ls.setPickDropCounter(ls.getPickDropCounter()-1);
                                                        } else {
                                                            notifyItemChanged(position);

                                                            Toast.makeText(context, "Couldn't load data of " + empNames[position] + ". Check internet and try again.", Toast.LENGTH_LONG).show();


                                                        }

                                                    } catch (JSONException e) {
                                                        notifyItemChanged(position);
                                                        Toast.makeText(context, "Couldn't load data of " + empNames[position] + ". Check internet and try again.", Toast.LENGTH_LONG).show();
                                                    }

                                                }
                                            }
                                            new ConfirmSyncClass(confirmurl, confirmdata);
                                        } else {
                                            Toast.makeText(context, "No Internet Connection", Toast.LENGTH_SHORT).show();
                                        }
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
            holder.buttonSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Do you really want to skip " + empIds[position] + "?")
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int i) {

                                    String skipdata = null;
                                    try {
                                        skipdata = "tripid=" + URLEncoder.encode("" + ls.getLiveTripId(), "UTF-8")
                                                + "&empId=" + URLEncoder.encode(empIds[position], "UTF-8")
                                                + "&lat=" + URLEncoder.encode("" + ls.getCurrentLat(), "UTF-8")
                                                + "&lng=" + URLEncoder.encode("" + ls.getCurrentLng(), "UTF-8")
                                                + "&org=" + URLEncoder.encode("" + ls.getUserData().org_key, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                    Log.e("SkipText", skipdata);
                                    String skipurl = context.getString(R.string.server_address) + "/mobile/skippickupsync";
                                    ConnectivityManager connMgr = (ConnectivityManager)
                                            context.getSystemService(Activity.CONNECTIVITY_SERVICE);
                                    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
                                    if (networkInfo != null && networkInfo.isConnected()) {
                                        holder.buttonView.setVisibility(View.GONE);
                                        holder.loadingView.setVisibility(View.VISIBLE);
                                        holder.loadingMessage.setText("Skipping...");
                                        class SkipSyncClass implements AsyncResponse {

                                            public SkipSyncClass(String jsonUrl, String skipdata) {
                                                DownloadApkTask skipSync = new DownloadApkTask();
                                                skipSync.delegate = this;
                                                skipSync.execute(jsonUrl, skipdata);
                                            }

                                            public void processFinish(String result) {
                                                try {
                                                    JSONObject jsonObject = new JSONObject(result);
                                                    if (jsonObject.getString("status").equals("success")) {
                                                        status[position] = "Skipped";
                                                        notifyItemChanged(position);

                                                        ls.setPickDropCounter(ls.getPickDropCounter()-1);
                                                    } else {
                                                        notifyItemChanged(position);
                                                        Toast.makeText(context, "Couldn't load data of " + empNames[position] + ". Check internet and try again.", Toast.LENGTH_LONG).show();
                                                    }

                                                } catch (JSONException e) {
                                                    notifyItemChanged(position);
                                                    Toast.makeText(context, "Couldn't load data of " + empNames[position] + ". Check internet and try again.", Toast.LENGTH_LONG).show();
                                                }

                                            }
                                        }
                                        new SkipSyncClass(skipurl, skipdata);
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
        } else {
            holder.buttonView.setVisibility(View.GONE);
            holder.messageView.setVisibility(View.VISIBLE);
            holder.messageText.setText(status[position]);
        }

    }

    @Override
    public int getItemCount() {
        return empIds.length;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements AsyncResponse {
        TextView empText;
        TextView empCounter;
        Button buttonConfirm;
        Button buttonSkip;
        View buttonView;
        View messageView;
        TextView messageText;
        TextView loadingMessage;
        View loadingView;


        MyViewHolder(final View view) {
            super(view);
            empText = (TextView) view.findViewById(R.id.emptext);
            empCounter = (TextView) view.findViewById(R.id.empcounter);
            buttonConfirm = (Button) view.findViewById(R.id.confirmButton);
            buttonSkip = (Button) view.findViewById(R.id.skipButton);
            buttonView = view.findViewById(R.id.pickupbuttonview);
            messageView = view.findViewById(R.id.pickupmessageview);
            messageText = (TextView) view.findViewById(R.id.pickupmessage);
            loadingMessage = (TextView) view.findViewById(R.id.pickuloadingpmessage);
            loadingView = view.findViewById(R.id.pickuploadingview);
        }

        @Override
        public void processFinish(String result) {

        }

    }
}

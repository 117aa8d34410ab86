/*
 * Shows a support chat. Messages kept in the local support table are read into a list view, and
 * text the user types is stored as a new row marked unsent and then posted to the server. onStart
 * and the "support" broadcast both reload the list through getMessages. sendmessages walks the
 * same table and posts each row sent by "me" whose sent flag is still 0. A row's flag changes only
 * when the server answers "OK", so a row that failed is posted again with the next send. The
 * receiver is registered in onResume and removed in onPause, so it runs only while the activity is
 * in front.
 */
package io.carx.app.carx.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import io.carx.app.carx.R;
import io.carx.app.carx.adapters.AdapterChatList;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.datatransfer.DownloadApkTask;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Slider;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CarxSupport extends AppCompatActivity implements AsyncResponse, View.OnClickListener {
    CarXLibraryDatabaseHelper userDbHelper;
    SQLiteDatabase sqLiteWriteDatabase;
    /**
     * Both handles come from the same shared helper instance; reads go through this one and
     * inserts and updates through the write handle.
     */
    SQLiteDatabase sqLiteReadDatabse;
    UserLocalStore userLocalStore;
    EditText msgtext;
    ImageView submit;
    ListView lv;
    Context context;
    /**
     * Set true once a read finds at least one row; getMessages builds the list only when it is
     * true.
     */
    boolean hasMessages=false;

    /*Creating The Layout*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        // The common layout holds a ViewStub that is swapped for the support layout, so the chat
        // views can only be looked up after inflate.
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.carx_support);
        stub.inflate();

        context = getApplicationContext();
        userLocalStore = new UserLocalStore(this);
        userDbHelper = CarXLibraryDatabaseHelper.getInstance(getApplicationContext());
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();
        sqLiteReadDatabse = userDbHelper.getReadableDatabase();

        msgtext = (EditText) findViewById(R.id.chatedit);
        submit = (ImageView) findViewById(R.id.chatsubmit);
        submit.setOnClickListener(this);

        new Slider(context,"Support",R.id.nav_support,this).makeslider();
        new Analytics(getApplication(), "Support", context).setAnalytics();
    }

    /*Fetching the messages from the database and Displaying it on the Chat Screen*/
    public void getMessages(){
        //Gets data from local database
        Cursor result = userDbHelper.getSupportData(sqLiteReadDatabse);
        List<String> sent_by = new ArrayList<>();
        List<String> message = new ArrayList<>();
        List<Long> time = new ArrayList<>();
        // An empty table returns early, leaving whatever adapter the list already has.
        if (result.getCount() == 0) {
            result.close();
            return;
        }
        else {
            hasMessages = true;
            if(result.moveToFirst()){
                do{
                    // Column 2 is the sender ("me" for the user's own rows), 3 the text and 4 the
                    // time in seconds, in the same order addSupportData is given them.
                    sent_by.add(result.getString(2));
                    message.add(result.getString(3));
                    time.add(result.getLong(4));
                } while(result.moveToNext());
            }
        }
        result.close();
        if(hasMessages) {
            lv = (ListView) findViewById(R.id.chatlist);
            // The three arrays are parallel: index i of each describes the same message.
            lv.setAdapter(new AdapterChatList(this, sent_by.toArray(new String[sent_by.size()]), message.toArray(new String[message.size()]), time.toArray(new Long[time.size()])));
            // Selecting the last row makes the list open at its bottom.
            lv.setSelection(sent_by.size() - 1);
        }
    }



    /*On Start of the activity, loading the messages for the support screen*/
    @Override
    protected void onStart() {
        super.onStart();
        getMessages();

    }

    /*To trigger adding new messages in the list when reply button is pressed*/
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatsubmit:
                // The time is stored in whole seconds, for example 5,250 ms becomes 5, and the
                // final 0 marks the row unsent. The row is written before sendmessages so the new
                // text is among the rows posted, and getMessages then redraws the list with it.
                userDbHelper.addSupportData(userLocalStore.getSubuserkey(),"me",msgtext.getText().toString(),System.currentTimeMillis()/1000,0,sqLiteWriteDatabase);
                msgtext.setText("");
                sendmessages();
                getMessages();
        }
    }

    /*Override if call backs are received for POST*/
    @Override
    public void processFinish(String result) {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /*Override if anything is selected from the menu options*/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    /*Used to register message receiver*/
    @Override
    public void onResume(){
        super.onResume();
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("my-event"));
        // The same receiver is registered for two actions; the single unregister in onPause
        // removes it from both.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("confirmorg"));
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            // A "support" message reloads the chat, while "org" opens NotifySmsReceived instead.
            if(message.equals("support")){
                getMessages();
            }
            if(message.equals("org")){
                Intent i = new Intent(CarxSupport.this,NotifySmsReceived.class);
                startActivity(i);
            }
        }
    };

    /*Pause the activity*/
    @Override
    protected void onPause() {

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    /*Overide so that when you press back, the navigation drawer closes instead of activity destroying*/
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /*Sending Messages to the Server for storage*/
    public void sendmessages(){
        //Extract data from local database
        Cursor result = userDbHelper.getSupportData(sqLiteReadDatabse);
        if (result.getCount() == 0) {
        }

        else {
            hasMessages = true;

            if(result.moveToFirst()){
                do {
                    String msg = "";
                    // Only the user's own rows whose sent flag in column 5 is still 0 are posted;
                    // rows from "support" or already confirmed are skipped.
                    if (result.getString(2).equals("me") && result.getInt(5) == 0) {
                        try {
                            // Each value is URL-encoded, so a message "hi there" goes out as
                            // message=hi+there; the body starts with "&" and is handed to the task
                            // as a second argument after the address.
                            msg = "&subuser=" + URLEncoder.encode(result.getInt(1) + "", "UTF-8")
                                    + "&mobile=" + URLEncoder.encode(userLocalStore.getStringData("mobile"), "UTF-8")
                                    + "&name=" + URLEncoder.encode(userLocalStore.getStringData("name"), "UTF-8")
                                    + "&message=" + URLEncoder.encode(result.getString(3), "UTF-8")
                                    + "&time=" + URLEncoder.encode(result.getLong(4) + "", "UTF-8");
                            String address = getString(R.string.server_address) + "/mobile/replytoserver";

                            //check if net connectivity is there or not.
                            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                            // Connectivity is checked again for each unsent row, so a dropped
                            // connection stops the rows that follow.
                            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

                            if (networkInfo != null && networkInfo.isConnected()) {
                                // The row id is copied into a final local because the cursor is
                                // closed at the end of this method, before the server's reply
                                // arrives.
                                final int id = result.getInt(0);
                                DownloadApkTask task = new DownloadApkTask();
                                task.delegate = new AsyncResponse() {
                                    @Override
                                    public void processFinish(String output) {
                                        // marked sent only once the server took it; else it goes with the next send
                                        if (output.trim().equals("OK")) {
                                            userDbHelper.updateSupportData(id, sqLiteWriteDatabase);
                                        }
                                    }
                                };
                                task.execute(address, msg);
                            } else {
                                // The toast appears once for each unsent row found while offline,
                                // and that row stays unsent.
                                Toast.makeText(

                                        this, "No Internet Connection", Toast.LENGTH_SHORT).show();

                            }
                        } catch (UnsupportedEncodingException e) {

                        }
                    }
                } while(result.moveToNext());

            }

        }
        result.close();
    }
}

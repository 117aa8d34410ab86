/*
 * Inflates the single-event layout into the shared container, sets up the local store and database
 * handles, records an "Events" analytics screen and then calls eventData. processFinish only logs
 * any reply it receives.
 */
package io.carx.app.carx.activities;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.icu.text.SimpleDateFormat;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewStub;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.datatransfer.AsyncResponse;
import io.carx.app.carx.helpers.Analytics;

public class CarxAEvent extends AppCompatActivity implements AsyncResponse {
    Context context;
    UserLocalStore userLocalStore;
    SimpleDateFormat spd;
    DatabaseHelper userDbHelper;
    SQLiteDatabase sqLiteWriteDatabase;
    SQLiteDatabase sqLiteReadDatabse;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        ViewStub stub=(ViewStub)findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.carx_events_single);
        stub.inflate();
        // Here context stays the application context, and that context is the one given to
        // Analytics and the database helper.
        context=getApplicationContext();
        userLocalStore=new UserLocalStore(this);
        // DatabaseHelper is obtained through getInstance, and both the writable and the readable
        // handles come from that same helper.
        userDbHelper=DatabaseHelper.getInstance(context.getApplicationContext());
        sqLiteWriteDatabase=userDbHelper.getWritableDatabase();
        sqLiteReadDatabse=userDbHelper.getReadableDatabase();
        Analytics analytics=new Analytics(getApplication(),"Events",context);
        analytics.setAnalytics();
        eventData();
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    @Override
    public void onBackPressed() {
        // Back first closes the navigation drawer if it is open, and only otherwise leaves the
        // screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void processFinish(String output) {
        Log.e("oer",output);
    }
    private void rewardHistory() {

    }
    private void eventData(){
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without inflating anything leaves the options menu empty.
        return true;
    }
}

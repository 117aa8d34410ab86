/*
 * Shows the trip analytics screen by loading the shared drawer layout and placing a FragmentMap in
 * the placeholder, which it replaces again whenever one of three tab buttons is tapped. The Slider
 * built in onCreate owns the screen title, so onClick needs it to exist before any tap. Each tap
 * retitles it, gives the tapped button its black icon and gives the other two their white icons.
 * While the screen is resumed, a local broadcast receiver listens on "confirmorg" and opens
 * NotifySmsReceived when the message extra is "org". onPause unregisters the receiver, so nothing
 * is opened from this screen while it is in the background.
 */
package io.carx.app.carx.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.fragments.FragmentMap;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Slider;

public class CarxJourneyAnalytics extends AppCompatActivity implements View.OnClickListener {
    Context context;
    UserLocalStore userLocalStore;

    Button fragmentgraphs;
    Button fragmentoverview;
    Button fragmentmap;
    /**
     * Created in onCreate and used by every onClick branch to change the title, so it must be set
     * before any button can be tapped.
     */
    Slider slider;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        // common_fragment holds only a ViewStub, and inflating it with fragment_container_new adds
        // the buttons and placeholder, so the findViewById calls below work only after inflate().
        ViewStub fragmentstub = (ViewStub) findViewById(R.id.commonfragment);
        fragmentstub.setLayoutResource(R.layout.fragment_container_new);
        fragmentstub.inflate();

        context = this;
        userLocalStore = new UserLocalStore(this);

        fragmentgraphs = (Button) findViewById(R.id.fragmentgraph);
        fragmentoverview = (Button) findViewById(R.id.fragmentoverview);
        fragmentmap = (Button) findViewById(R.id.fragmentmap);


        fragmentgraphs.setOnClickListener(this);
        fragmentmap.setOnClickListener(this);
        fragmentoverview.setOnClickListener(this);
        // Puts the first fragment in place at startup, before any tab button has been tapped.
        FragmentTransaction ftf = getSupportFragmentManager().beginTransaction();
        ftf.replace(R.id.your_placeholder, new FragmentMap());
        ftf.commit();

        // The title "Overview" passed here matches the label that the overview branch of onClick
        // sets.
        slider = new Slider(context, "Overview", R.id.nav_trips, this);
        slider.makeslider();

        // Reports this screen to analytics under the name "Overview".
        Analytics analytics = new Analytics(getApplication(), "Overview", context);
        analytics.setAnalytics();
    }

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer and only leaves the activity when the drawer is already
        // closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true without adding items leaves the options menu empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Each branch retitles the slider, sets the tapped button's icon to its black variant and
        // the other two to white, then commits a new FragmentMap into the placeholder.
        switch (view.getId()) {
            case R.id.fragmentgraph:
                slider.changeTitle("Charts");
                fragmentgraphs.setBackgroundResource(R.mipmap.ic_insert_chart_black_48dp);
                fragmentmap.setBackgroundResource(R.mipmap.ic_map_white_48dp);
                fragmentoverview.setBackgroundResource(R.mipmap.ic_dashboard_white_48dp);
                FragmentTransaction ftf = getSupportFragmentManager().beginTransaction();
                ftf.replace(R.id.your_placeholder, new FragmentMap());
                ftf.commit();
                break;
            case R.id.fragmentmap:
                slider.changeTitle("Route");
                fragmentgraphs.setBackgroundResource(R.mipmap.ic_insert_chart_white_48dp);
                fragmentmap.setBackgroundResource(R.mipmap.ic_map_black_48dp);
                fragmentoverview.setBackgroundResource(R.mipmap.ic_dashboard_white_48dp);
                FragmentTransaction ftf1 = getSupportFragmentManager().beginTransaction();
                ftf1.replace(R.id.your_placeholder, new FragmentMap());
                ftf1.commit();
                break;
            case R.id.fragmentoverview:
                slider.changeTitle("Overview");
                fragmentgraphs.setBackgroundResource(R.mipmap.ic_insert_chart_white_48dp);
                fragmentmap.setBackgroundResource(R.mipmap.ic_map_white_48dp);
                fragmentoverview.setBackgroundResource(R.mipmap.ic_dashboard_black_48dp);
                FragmentTransaction ftf2 = getSupportFragmentManager().beginTransaction();
                ftf2.replace(R.id.your_placeholder, new FragmentMap());
                ftf2.commit();
                break;
        }
    }

    /**
     * Only the "org" message does anything here, and it opens NotifySmsReceived on top of this
     * screen.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message.equals("org")) {
                Intent i = new Intent(CarxJourneyAnalytics.this, NotifySmsReceived.class);
                startActivity(i);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so broadcasts are handled only while this
        // activity is in the foreground.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter("confirmorg"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }
}

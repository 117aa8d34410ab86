/*
 * Hosts three tab-like buttons that swap a fragment inside one placeholder. Each click retitles
 * the shared Slider, shows the chosen button's black icon and the other two in white, and replaces
 * the fragment. The Charts and Overview buttons both show FragmentMap, and Heat Map shows
 * FragmentCarxMap. FragmentMap is also placed on creation. Back closes an open drawer first, and a
 * local broadcast receiver is registered only while the activity is resumed.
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
import io.carx.app.carx.fragments.FragmentCarxMap;
import io.carx.app.carx.fragments.FragmentMap;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Slider;

public class CarxOverview extends AppCompatActivity implements View.OnClickListener {

    Context context;

    Slider slider;

    UserLocalStore userLocalStore;
    /**
     * The selected button is marked by a black icon and the others by white ones, as set in
     * onClick.
     */
    Button fragmentgraphs, fragmentmap, fragmentoverview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stub must be inflated before the buttons and the placeholder can be found.
        setContentView(R.layout.common_fragment);

        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.activity_fragment_container);
        stub.inflate();

        context = this;
        userLocalStore = new UserLocalStore(context);

        fragmentgraphs = (Button) findViewById(R.id.fragmentgraph);
        fragmentoverview = (Button) findViewById(R.id.fragmentoverview);
        fragmentmap = (Button) findViewById(R.id.fragmentmap);
        fragmentgraphs.setOnClickListener(this);
        fragmentmap.setOnClickListener(this);
        fragmentoverview.setOnClickListener(this);

            // Loads the first fragment without touching the icons, so they keep their layout
            // defaults until the first click.
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.your_placeholder, new FragmentMap());
            transaction.commit();


        // Built with the title "Overview"; onClick later changes this title through changeTitle.
        slider = new Slider(context, "Overview", R.id.nav_trips, this);
        slider.makeslider();

        Analytics a = new Analytics(getApplication(), "Overview", context);
        a.setAnalytics();

    }
    /**
     * Returns true without adding items, so this activity contributes no menu entries.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {
        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Each case sets the title, then all three icons, then replaces the fragment; when adding
        // a tab, every case's icon lines must be updated too.
        switch (v.getId()) {
            case R.id.fragmentgraph:
                slider.changeTitle("Charts");
                fragmentgraphs.setBackgroundResource(R.mipmap.ic_insert_chart_black_48dp);
                fragmentmap.setBackgroundResource(R.mipmap.ic_map_white_48dp);
                fragmentoverview.setBackgroundResource(R.mipmap.ic_dashboard_white_48dp);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                // replace removes the current fragment and no back stack entry is added, so Back
                // leaves the activity rather than returning to the previous tab.
                transaction.replace(R.id.your_placeholder, new FragmentMap());
                transaction.commit();
                break;
            case R.id.fragmentmap:
                slider.changeTitle("Heat Map");
                fragmentgraphs.setBackgroundResource(R.mipmap.ic_insert_chart_white_48dp);
                fragmentmap.setBackgroundResource(R.mipmap.ic_map_black_48dp);
                fragmentoverview.setBackgroundResource(R.mipmap.ic_dashboard_white_48dp);
                FragmentTransaction transaction1 = getSupportFragmentManager().beginTransaction();
                transaction1.replace(R.id.your_placeholder, new FragmentCarxMap());
                transaction1.commit();
                break;
            case R.id.fragmentoverview:
                slider.changeTitle("Overview");
                fragmentgraphs.setBackgroundResource(R.mipmap.ic_insert_chart_white_48dp);
                fragmentmap.setBackgroundResource(R.mipmap.ic_map_white_48dp);
                fragmentoverview.setBackgroundResource(R.mipmap.ic_dashboard_black_48dp);
                FragmentTransaction transaction2 = getSupportFragmentManager().beginTransaction();
                transaction2.replace(R.id.your_placeholder, new FragmentMap());
                transaction2.commit();
                break;
        }
        }

    /**
     * Listens for the "confirmorg" action registered in onResume; the message value "org" opens
     * NotifySmsReceived.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Get extra data included in the Intent
            String message = intent.getStringExtra("message");
            if (message.equals("org")) {
                Intent startintent = new Intent(CarxOverview.this, NotifySmsReceived.class);
                startActivity(startintent);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Register to receive messages.
        // We are registering an observer (mMessageReceiver) to receive Intents
        // with actions named "confirmorg".
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver,
                new IntentFilter("confirmorg"));
    }

    @Override
    protected void onPause() {
        // Unregister since the activity is not visible
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }
}

/*
 * Sets up an activity's toolbar and navigation drawer and turns drawer taps into screen changes.
 * makeslider must run first: it installs the toolbar as the action bar, builds the drawer toggle,
 * checks the current screen's item and registers this object as the item listener. screenFor maps
 * menu ids to activity classes and may be overridden, as CustomerSlider does, and
 * onNavigationItemSelected uses it to start the chosen screen.
 */
package io.carx.app.carx.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarXDaily;
import io.carx.app.carx.activities.CarxHome;
import io.carx.app.carx.activities.CarxLive;
import io.carx.app.carx.activities.CarxPlannedTrips;
import io.carx.app.carx.activities.CarxRecyclerHistory;
import io.carx.app.carx.activities.CarxReward;
import io.carx.app.carx.activities.CarxSettings;
import io.carx.app.carx.activities.CarxSubProfile;
import io.carx.app.carx.activities.CarxSupport;
import io.carx.app.carx.activities.CarxUpcomingTrips;
import io.carx.app.carx.datamanagement.UserLocalStore;

// The toolbar and the navigation drawer of a screen
public class Slider implements NavigationView.OnNavigationItemSelectedListener {
    Context context;
    String title;
    int navId;
    Activity activity;
    /**
     * Assigned only in makeslider, the same method that registers the listener reading it.
     */
    DrawerLayout drawer;

    public Slider(Context context, String title, int navId, Activity activity) {
        this.context = context;
        this.title = title;
        this.navId = navId;
        this.activity = activity;
    }

    public void makeslider() {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((AppCompatActivity) activity).setSupportActionBar(toolbar);
        // changeTitle writes to the support action bar, so it titles the toolbar only once
        // setSupportActionBar has installed it.
        changeTitle(title);
        drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(activity, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState makes the toolbar's drawer indicator match whether the drawer is open or
        // closed.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.nav_view);
        navigationView.setCheckedItem(navId);
        // When logged out the analytics entry is removed from the menu, so nav_analytics can't be
        // tapped and its screen isn't reachable from this drawer.
        if (!new UserLocalStore(context).getUserLoggedIn()) {
            navigationView.getMenu().removeItem(R.id.nav_analytics);
        }
        navigationView.setNavigationItemSelectedListener(this);
    }

    public void changeTitle(String title) {
        ((AppCompatActivity) activity).getSupportActionBar().setTitle(title);
    }

    protected Class<?> screenFor(int itemId) {
        switch (itemId) {
            case R.id.nav_home:
                return CarxHome.class;
            case R.id.nav_live:
                return CarxLive.class;
            case R.id.nav_trips:
                return CarxPlannedTrips.class;
            case R.id.nav_all:
                return CarxUpcomingTrips.class;
            case R.id.nav_daily:
                return CarXDaily.class;
            case R.id.nav_analytics:
                return CarxRecyclerHistory.class;
            case R.id.nav_rewards:
                return CarxReward.class;
            case R.id.nav_profiles:
                return CarxSubProfile.class;
            case R.id.nav_settings:
                return CarxSettings.class;
            case R.id.nav_support:
                return CarxSupport.class;
            default:
                return null;
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // The drawer closes on every tap, including taps that start nothing.
        drawer.closeDrawer(GravityCompat.START);
        Class<?> screen = screenFor(item.getItemId());
        // True is returned here too, so the item stays shown as selected; tapping nav_home on
        // CarxHome, or an id that maps to null, starts nothing.
        if (screen == null || screen == activity.getClass()) {
            return true;
        }
        // The current activity is not finished here, so it stays below the new screen.
        activity.startActivity(new Intent(activity, screen));
        return true;
    }
}

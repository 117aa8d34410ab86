/*
 * Gives the customer drawer its own screen map: only nav_home and cust_trips open screens, and
 * since Slider's map isn't consulted, any other id gives null and the tap starts nothing.
 */
package io.carx.app.carx.helpers;

import android.app.Activity;
import android.content.Context;

import io.carx.app.carx.R;
import io.carx.app.carx.customer.CustomerHistory;
import io.carx.app.carx.customer.CustomerHome;

// The toolbar and the navigation drawer of a customer's screen
public class CustomerSlider extends Slider {

    public CustomerSlider(Context context, String title, int navId, Activity activity) {
        super(context, title, navId, activity);
    }

    @Override
    protected Class<?> screenFor(int itemId) {
        switch (itemId) {
            case R.id.nav_home:
                return CustomerHome.class;
            case R.id.cust_trips:
                return CustomerHistory.class;
            default:
                return null;
        }
    }
}

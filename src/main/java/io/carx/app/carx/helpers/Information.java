/*
 * Shows messages as Snackbars anchored at a view that is looked up in the activity by id;
 * snackbarshow shows one for a long moment, while snackbarretry keeps one up until dismissed.
 */
package io.carx.app.carx.helpers;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.view.View;

// Tells the user something on a Snackbar under the given view
public class Information {
    Context context;
    Activity activity;

    public Information(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    public void snackbarshow(int viewId, String message) {
        Snackbar.make(activity.findViewById(viewId), message, Snackbar.LENGTH_LONG).show();
    }

    public void snackbarretry(int viewId, String message) {
        Snackbar.make(activity.findViewById(viewId), message, Snackbar.LENGTH_INDEFINITE)
                .setAction("Retry", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // recreate rebuilds the whole activity and runs its creation again, so a
                        // retry repeats everything the activity does when it starts.
                        activity.recreate();
                    }
                }).show();
    }
}

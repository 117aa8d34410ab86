/*
 * Wraps a GestureDetector. onInterceptTouchEvent feeds it touches over a row and calls onClick
 * when it reports a single tap, while long presses reach onLongClick from the detector's
 * onLongPress callback. It never intercepts, so scrolling and the rows' own handling continue
 * unchanged.
 */
package io.carx.app.carx.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

// Turns taps and long presses on a row into Clicklistener calls with the row's position
public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private Clicklistener clicklistener;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final Clicklistener clicklistener) {
        this.clicklistener = clicklistener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes gestureDetector.onTouchEvent return true for the up event
                // of a tap, which is the condition that fires onClick below.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The row under the press point is looked up again; a press over empty space calls
                // nothing.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null && clicklistener != null) {
                    clicklistener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        // Because of the short-circuit, events outside any row are not passed to the detector. The
        // position may be RecyclerView.NO_POSITION for a row being removed.
        if (child != null && clicklistener != null && gestureDetector.onTouchEvent(e)) {
            clicklistener.onClick(child, rv.getChildAdapterPosition(child));
        }
        // Returning false leaves the event with the RecyclerView, so the empty onTouchEvent below
        // is never reached.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}

/*
 * Callback that RecyclerTouchListener calls with the touched row view and its adapter position.
 */
package io.carx.app.carx.adapters;

import android.view.View;

public interface Clicklistener {
    void onClick(View view, int position);

    void onLongClick(View view, int position);
}

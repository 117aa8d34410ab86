package io.carx.app.carx.adapters;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

// A divider between the rows of a list
public class Decorator extends DividerItemDecoration {
    public Decorator(Context context, int orientation) {
        super(context, orientation);
    }
}

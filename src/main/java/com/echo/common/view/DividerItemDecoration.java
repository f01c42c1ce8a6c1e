package com.echo.common.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;

/**
 * List divider between RecyclerView items: the theme's list divider, or the given drawable,
 * whose intrinsic size gives the thickness.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }

    public DividerItemDecoration(Context context, int orientation, int drawableRes) {
        super(context, orientation);
        setDrawable(ContextCompat.getDrawable(context, drawableRes));
    }
}

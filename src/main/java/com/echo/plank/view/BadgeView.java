/*
 * Builds a small oval label with white text and attaches it to another view. The constructor
 * styles the label and gives it FrameLayout params pinned to the top right. setTargetView puts a
 * FrameLayout in the target's place, holding the target and then the label, and setBadgeCount
 * updates the text. setTargetView needs a target that already has a parent, since it reads and
 * reuses that parent's slot.
 */
package com.echo.plank.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.echo.plank.R;

/**
 * A round count shown over the top right corner of a target view.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(getResources().getColor(R.color.plank_badge_color));
        setBackground(background);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        // Converts 5 dp to pixels for the screen's density, e.g. 10 px at density 2.0; the int
        // cast drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        setPadding(padding, 0, padding, 0);
        // These params only take effect inside a FrameLayout, as setTargetView builds, where they
        // pin the badge to the target's top right corner.
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
    }

    /**
     * Puts the target into a FrameLayout that takes its place and adds the badge on top of it.
     */
    public void setTargetView(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        // The index and layout params are read before removal so the container can take the
        // target's exact position and sizing in the parent.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so the badge draws above it.
        container.addView(this);
        parent.addView(container, index, layoutParams);
    }

    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        // The text is set even for zero or negative counts, but the badge is then hidden with GONE
        // and takes no space.
        setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
}

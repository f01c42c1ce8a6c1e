// Stand-in for the ViewPagerIndicator library (com.viewPagerIndicator.lib), which no registry serves.
package com.viewPagerIndicator.lib;

import android.view.View;
import android.view.ViewGroup;

/**
 * Implemented by a pager's adapter to give {@link CustomTabPageIndicator} one tab view per page.
 */
public interface CustomTabIndicatorAdapter {
    View getTabView(int position, ViewGroup parentView);

    int getTabCount();
}

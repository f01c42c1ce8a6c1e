/*
 * Keeps a row of tab labels in step with a ViewPager. setViewPager installs pageListener on the
 * pager and rebuilds one TextView per page. After that, pageListener feeds swipe progress into
 * currentPosition and currentPositionOffset for onDraw, recolours and centres tabs through select
 * on each page change, and then passes every event on to the optional delegate. Tapping a tab
 * moves the pager, and that change comes back through the same listener.
 */
package com.echo.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 微信风格的 tab 栏: one tab per page of a ViewPager, the selected one coloured and underlined.
 * Tabs share the width and scroll when they do not fit. An adapter that implements
 * WeChatTabTitleInterface gives styled titles and compound drawables; any other adapter gives its
 * page titles.
 */
public class WechatTab extends HorizontalScrollView {

    /**
     * The drawable methods return resource ids for setCompoundDrawablesWithIntrinsicBounds, where
     * 0 means no drawable on that side.
     */
    public interface WeChatTabTitleInterface {
        SpannableString getTabTitle(int position);

        int getTabDrawableTop(int position);

        int getTabDrawableLeft(int position);

        int getTabDrawableRight(int position);

        int getTabDrawableBottom(int position);
    }

    private static final int SELECTED_COLOR = Color.parseColor("#00796b");
    private static final int NORMAL_COLOR = Color.parseColor("#686868");

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    /**
     * This is 2dp in pixels. It is the indicator's thickness and, times four, each tab's side
     * padding.
     */
    private final int indicatorHeight;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private int currentPosition;
    private float currentPositionOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the page on the left of the swipe, and positionOffset is its progress
            // towards position + 1, from 0 up to but not including 1.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            select(position);
            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    };

    public WechatTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fill viewport stretches the container to the full width, so the tab weights share any
        // spare space.
        setFillViewport(true);
        // A ViewGroup skips onDraw unless this is cleared, and the indicator is drawn there.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        indicatorPaint.setColor(SELECTED_COLOR);
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set; call it again after the adapter
     * changes.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Removing the listener first keeps repeated calls from registering it twice.
        pager.removeOnPageChangeListener(pageListener);
        pager.addOnPageChangeListener(pageListener);
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = indicatorHeight * 4;
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            if (adapter instanceof WeChatTabTitleInterface) {
                WeChatTabTitleInterface titles = (WeChatTabTitleInterface) adapter;
                tab.setText(titles.getTabTitle(i));
                tab.setCompoundDrawablesWithIntrinsicBounds(titles.getTabDrawableLeft(i), titles.getTabDrawableTop(i),
                        titles.getTabDrawableRight(i), titles.getTabDrawableBottom(i));
            } else {
                tab.setText(adapter.getPageTitle(i));
            }
            final int position = i;
            // Reads the pager field at click time, so taps follow the latest pager given.
            tab.setOnClickListener(v -> this.pager.setCurrentItem(position));
            // WRAP_CONTENT with weight 1 sizes tabs to their text and spreads leftover width
            // equally; when the tabs overflow, the view scrolls.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        // Clears swipe progress left from before, so the line starts right under the selected tab.
        currentPositionOffset = 0;
        select(pager.getCurrentItem());
    }

    /**
     * Receives the pager's page events after the tabs have followed them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    private void select(int position) {
        currentPosition = position;
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? SELECTED_COLOR : NORMAL_COLOR);
        }
        // This is null when position has no tab, for example with an empty adapter; then only the
        // colours and the redraw apply.
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Centres the tab. With a view width of 1080, a tab left of 1200 and a tab width of
            // 200, it scrolls to 1200 - 440 = 760.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // While swiping, the line slides towards the next tab.
        if (next != null && currentPositionOffset > 0) {
            // The line slides linearly. With left 0, next left 200 and offset 0.25, left becomes
            // 50.
            left += (next.getLeft() - left) * currentPositionOffset;
            right += (next.getRight() - right) * currentPositionOffset;
        }
        // A strip indicatorHeight tall along the bottom edge.
        canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), indicatorPaint);
    }
}

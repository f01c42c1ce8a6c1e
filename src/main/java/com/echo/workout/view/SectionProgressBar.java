/*
 * Draws thin white vertical dividers over a standard ProgressBar at the boundaries between
 * consecutive sections. setSectionProgresses turns per-section lengths into running totals,
 * onMeasure caches the view size, and onDraw scales each total by the measured width over getMax()
 * to place a divider. Dividers appear only once progresses are set; setSectionCount alone draws
 * nothing.
 */
package com.echo.workout.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import java.util.List;

/**
 * 自定义ProgressBar，自定义分段
 */
public class SectionProgressBar extends ProgressBar {
    private int width;
    private int height;
    private Paint paint;

    /**
     * Pixels per progress unit, recomputed on every draw from the measured width and getMax().
     */
    private float sectionWith;
    private int sectionCount;
    private int sectionLeft;
    /**
     * Divider thickness in pixels; each divider extends rightward from its boundary.
     */
    private final int sectionDividerWidth = 5;
    /**
     * Running totals in progress units: entry i is the sum of progresses 0 through i.
     */
    private int[] sectionWidths;

    public SectionProgressBar(Context context) {
        super(context);
        init(null);
    }

    public SectionProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public SectionProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(21)
    public SectionProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Cached so that onDraw places dividers by the measured width and makes them span the full
        // height.
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }

    //设置分段个数
    public void setSectionCount(int count) {
        sectionCount = count;
    }

    //设置每个分段的进度
    public void setSectionProgresses(List<Integer> progresses) {
        if (progresses == null || progresses.size() == 0) {
            return;
        }
        // The list size replaces any count given earlier to setSectionCount.
        sectionCount = progresses.size();
        sectionWidths = new int[progresses.size()];
        sectionWidths[0] = progresses.get(0);
        // Example: progresses 30, 50, 20 give totals 30, 80, 100.
        for (int i = 1; i < progresses.size(); i++) {
            sectionWidths[i] = sectionWidths[i - 1] + progresses.get(i);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Fewer than two sections have no inner boundary to mark, nor do sections whose
        // progresses are not set.
        if (sectionCount < 2 || sectionWidths == null) {
            return;
        }

        canvas.save();
        sectionWith = (float) width / (float) getMax();
        // Only boundaries between sections get a divider, so the last running total, the bar's
        // end, is never drawn; a count past the set progresses draws only their boundaries.
        for (int i = 1; i < sectionCount && i < sectionWidths.length; i++) {
            // Adding 0.5 before truncating rounds to the nearest pixel; with totals 30, 80, 100,
            // max 100 and width 400, dividers start at x 120 and 320.
            sectionLeft = (int) ((float) sectionWidths[i - 1] * sectionWith + 0.5);
            canvas.drawRect(sectionLeft, 0, sectionLeft + sectionDividerWidth, height, paint);
        }
        canvas.restore();
    }
}

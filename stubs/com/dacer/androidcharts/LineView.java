// Stand-in for the AndroidCharts library (com.dacer.androidcharts), which no registry serves.
package com.dacer.androidcharts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * A line chart: one column per bottom label, left to right, and one coloured line per data list,
 * scaled so that the largest value reaches the top. It is as wide as its columns need, so it can
 * sit in a HorizontalScrollView.
 */
public class LineView extends View {
    private static final int[] LINE_COLORS = {0xFFE53935, 0xFF1E88E5, 0xFF43A047};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density = getResources().getDisplayMetrics().density;
    private ArrayList<String> bottomTextList = new ArrayList<>();
    private ArrayList<ArrayList<Integer>> dataLists = new ArrayList<>();
    private boolean drawDotLine = true;

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * density);
    }

    /**
     * Whether a dotted vertical guide is drawn through each column.
     */
    public void setDrawDotLine(boolean drawDotLine) {
        this.drawDotLine = drawDotLine;
        invalidate();
    }

    public void setBottomTextList(ArrayList<String> bottomTextList) {
        this.bottomTextList = bottomTextList;
        requestLayout();
        invalidate();
    }

    /**
     * Unlike the AndroidCharts LineView, whose setDataList throws a RuntimeException when a data
     * list has more values than there are bottom labels, this stub accepts any lists. Points past
     * the last label land beyond the measured width.
     */
    public void setDataList(ArrayList<ArrayList<Integer>> dataLists) {
        this.dataLists = dataLists;
        invalidate();
    }

    private float columnWidth() {
        float widest = 0;
        for (String text : bottomTextList) {
            widest = Math.max(widest, paint.measureText(text));
        }
        return widest + 16 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) (bottomTextList.size() * columnWidth()) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize((int) (200 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float column = columnWidth();
        float textHeight = paint.getTextSize();
        float baseline = getHeight() - getPaddingBottom() - textHeight / 3;
        float top = getPaddingTop() + 8 * density;
        float bottom = baseline - textHeight - 8 * density;

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFF757575);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < bottomTextList.size(); i++) {
            canvas.drawText(bottomTextList.get(i), x(i, column), baseline, paint);
        }
        if (drawDotLine) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setPathEffect(new DashPathEffect(new float[]{4 * density, 4 * density}, 0));
            for (int i = 0; i < bottomTextList.size(); i++) {
                canvas.drawLine(x(i, column), top, x(i, column), bottom, paint);
            }
            paint.setPathEffect(null);
        }

        int max = 1;
        for (ArrayList<Integer> data : dataLists) {
            for (Integer value : data) {
                max = Math.max(max, value);
            }
        }
        paint.setStrokeWidth(2 * density);
        for (int line = 0; line < dataLists.size(); line++) {
            ArrayList<Integer> data = dataLists.get(line);
            paint.setColor(LINE_COLORS[line % LINE_COLORS.length]);
            for (int i = 0; i < data.size(); i++) {
                float y = bottom - (bottom - top) * data.get(i) / max;
                if (i > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(x(i - 1, column), bottom - (bottom - top) * data.get(i - 1) / max, x(i, column), y, paint);
                }
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(x(i, column), y, 3 * density, paint);
            }
        }
    }

    private float x(int index, float column) {
        return getPaddingLeft() + column * index + column / 2;
    }
}

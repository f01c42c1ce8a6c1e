/*
 * Custom view that draws a translucent full ring, then a colored arc for the progress share, then
 * the text of progress plus the suffix. Each setter stores its value and calls invalidate, so
 * onDraw recomputes every size from the current width and height.
 */
package com.echo.workout.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度: a ring filled clockwise from the top by progress / max, with the progress and a suffix
 * such as "/30" written in the middle.
 */
public class DonutProgress extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private int progress;
    private int max = 100;
    private String suffixText = "";

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 10;
        ringPaint.setStrokeWidth(stroke);
        // The ring is inset by half the stroke so that the stroke stays inside the bounds; e.g. a
        // 200 px view gets a 20 px stroke and a ring running from 10 to 190.
        ring.set(stroke / 2, stroke / 2, size - stroke / 2, size - stroke / 2);
        ringPaint.setColor(Color.parseColor("#80ffffff"));
        canvas.drawArc(ring, 0, 360, false, ringPaint);
        ringPaint.setColor(Color.parseColor("#ffc018"));
        // Progress is capped at max, and a max of 0 or less draws no arc; e.g. progress 15 of max
        // 30 sweeps 180 degrees clockwise from -90, the top.
        canvas.drawArc(ring, -90, max > 0 ? 360f * Math.min(progress, max) / max : 0, false, ringPaint);
        textPaint.setTextSize(size / 5);
        // Shifting the baseline by half of ascent plus descent centers the text vertically; the
        // text shows the raw progress, even when it is above max.
        canvas.drawText(progress + suffixText, size / 2, size / 2 - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}

// Stand-in for the SwitchButton library (com.kyleduo.switchbutton), which no registry serves.
package com.kyleduo.switchbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * An on/off switch: a tap toggles it and tells the OnCheckedChangeListener. It draws a rounded
 * track, green when on and grey when off, with the thumb at the right when on and at the left
 * when off.
 */
public class SwitchButton extends CompoundButton {
    private static final int ON_COLOR = 0xFF4CAF50;
    private static final int OFF_COLOR = 0xFFBDBDBD;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private Configuration configuration = new Configuration();

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        // The thumb jumps straight to its new side on the next draw. The kyleduo SwitchButton
        // instead animates the thumb sliding across.
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float radius = height / 2;
        track.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
        paint.setColor(isChecked() ? ON_COLOR : OFF_COLOR);
        canvas.drawRoundRect(track, radius, radius, paint);

        float inset = height / 10;
        int size = (int) (height - 2 * inset);
        int left = (int) (isChecked() ? track.right - inset - size : track.left + inset);
        int top = (int) (track.top + inset);
        if (configuration.thumbDrawable != null) {
            configuration.thumbDrawable.setBounds(left, top, left + size, top + size);
            configuration.thumbDrawable.draw(canvas);
        } else {
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(left + size / 2f, top + size / 2f, size / 2f, paint);
        }
    }
}

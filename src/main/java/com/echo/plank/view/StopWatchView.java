/*
 * Draws a stopwatch as a ring with a growing arc and an mm:ss.cc label below the ring's centre.
 * start runs a CountDownTimer whose 10 ms ticks store the elapsed time in durationMillis and call
 * invalidate, and onDraw turns that value into the arc angle and the label. onMeasure must run
 * before drawing, because it fills rectF, the ring bounds that both drawing branches read. status
 * picks the branch: INIT shows an empty ring and zero time, while RUNNING and STOP both draw the
 * stored duration, so a stopped view keeps its last reading.
 */
package com.echo.plank.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StopWatchView extends ImageView
{
    public static int INIT = 0;

    public static int RUNNING = 1;
    public static int STOP = 2;

    private int status = INIT; //初始化


    private long durationMillis;       // 已经过的时长
    private long countDownMillis;
    /**
     * Tick period in milliseconds; 10 ms matches the hundredths shown in the label.
     */
    private static final long countDownInterval = 10;

    private int height;
    private int width;

    private Paint paint;
    private RectF rectF;

    private float lastAngle; // 需要记录这个lastAngle ,因为到一个分钟时要变色,然后从0开始旋转

    /**
     * ARGB colours; stop and reset put backColor and frontColor back to these after onDraw may
     * have swapped them.
     */
    private static int BACK_COLOR = 0xEFCECECE;
    private static int FRONT_COLOR =  0xEF3BBD97;

    private int backColor;
    private int frontColor;
    private int textColor;

    private CountDownTimer countDownTimer;
    private OnCountDownEventListener countDownEventListener;

    public StopWatchView(Context context) {
        super(context);
        init();
    }

    public StopWatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StopWatchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        paint = new Paint();
        rectF = new RectF();
        durationSb = new StringBuffer();
        status = INIT;
        backColor = BACK_COLOR;
        frontColor = FRONT_COLOR;
        textColor = FRONT_COLOR;
        countDownEventListener = null;
        lastAngle = 0;


    }

    private StringBuffer durationSb;
    @Override
    protected void onDraw(Canvas canvas) {
        // 扇形的半径是宽高中较小值的0.3
        if(status == INIT){
            paint.setColor(backColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);
            paint.setAntiAlias(true);
            canvas.drawArc(rectF, 0, 360, false, paint);

            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(70);
            paint.setStyle(Paint.Style.FILL);
            // The baseline sits 50 px below the ring's centre: with rectF top 40 and bottom 520 it
            // lands at 40 + 50 + 240 = 330.
            canvas.drawText("00:00.00", width/2,
                    rectF.top + 50 + (rectF.bottom - rectF.top) / 2,paint);

        }else{
            // 角度需要依赖于设置倒计时的时间,所以需要根据情况而定
            final float angle
                    = countDownMillis < 60 * 1000 ?
                    ((durationMillis % (60 * 1000))+1) * (360.0f / countDownMillis) // 如果小于60秒,需要根据总时间旋转一圈
                    : ((durationMillis % (60 * 1000))+1) * 0.006f; // 如果大于60秒,需要每一分钟旋转一圈
            // angle is (elapsed mod 60 s + 1) ms times degrees per ms. That rate is 360/30000 =
            // 0.012 for a 30 s countdown, so 15 s gives about 180°. It is 0.006 for 60 s or more,
            // one turn a minute. When the minute wraps, 59999 ms gives 360° and then 60010 ms
            // gives 0.066°. That drop below lastAngle swaps the colours, so the filled ring
            // becomes the new background.
            if(angle < lastAngle){
                int temp = backColor;
                backColor = frontColor;
                frontColor = temp;
            }
            lastAngle = angle;

            paint.setColor(backColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);
            paint.setAntiAlias(true);
            canvas.drawArc(rectF, 0, 360, false, paint);

            paint.setColor(frontColor);
            // Canvas measures angles clockwise from the 3 o'clock position, so the arc grows
            // clockwise from there.
            canvas.drawArc(rectF, 0, angle, false, paint);

            paint.setColor(textColor);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(70);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(durationMillis2String(durationMillis), width/2,
                    rectF.top + 50 + (rectF.bottom - rectF.top) / 2,paint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        // The smaller side sets the scale: width 1000 and height 800 give size 800, a measured
        // 1000 × 600 view and ring bounds from (160, 40) to (640, 520).
        int size = height > width ? width : height;
        setMeasuredDimension(width, (int)(size*0.75));
        rectF.left = (float) (size*0.2);
        rectF.top = (float) (size*0.05);
        rectF.right = (float) (size*0.8);
        rectF.bottom  = (float) (size* 0.65);
    }

    /**
     * Restarts the ring from zero and counts up to countDownMillis, ticking every 10 ms and
     * passing the elapsed time to the listener's onTick.
     */
    public void start(final long countDownMillis){
        // Clearing lastAngle keeps the first frame of a new run from swapping colours against the
        // previous run's last angle.
        status = RUNNING;
        lastAngle = 0;
        this.countDownMillis = countDownMillis;
        this.durationMillis = 0;
        // A countdown still running from an earlier start would go on ticking and finishing.
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(countDownMillis, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {

                // CountDownTimer reports time remaining, so elapsed is total minus remaining: 5000
                // total with 3200 left gives 1800 ms.
                durationMillis = countDownMillis - millisUntilFinished;
                invalidate();
                // The challenge sets no listener; it only reads the time that stop returns.
                if(countDownEventListener != null){
                    countDownEventListener.onTick(durationMillis);
                }
            }

            @Override
            public void onFinish() {
                status = STOP;
                // Set to the full total so the last frame shows the whole countdown rather than
                // the latest tick's value.
                durationMillis = countDownMillis;
                invalidate();
                countDownEventListener.onTimeUp();
            }
        };
        countDownTimer.start();

    }

    /**
     * Returns the elapsed time held from the latest onTick, or the full total after onFinish.
     */
    public long stop(){
        status = STOP;
        backColor = BACK_COLOR;
        frontColor = FRONT_COLOR;
        countDownTimer.cancel();
        return durationMillis;
    }

    public void reset(){
        status = INIT;
        backColor = BACK_COLOR;
        frontColor = FRONT_COLOR;
        textColor = FRONT_COLOR;
        if(countDownTimer != null){
            countDownTimer.cancel();
        }
    }


    public void setCountDownEventListener(OnCountDownEventListener countDownEventListener) {
        this.countDownEventListener = countDownEventListener;
    }

    public interface OnCountDownEventListener {
        public void onTimeUp();
        public void onTick(long durationMillis);
    }

    /**
     * Hours are dropped by the modulo and centiseconds are truncated: 83456 ms reads "01:23.45",
     * and 3723456 ms reads "02:03.45".
     */
    private String durationMillis2String(long durationMillis) {
        // 毫秒的时间格式是 00:00.00
        int minutes = (int) ((durationMillis % (1000 * 3600)) / (1000 * 60));
        int seconds = (int) ((durationMillis % (1000 * 60)) / 1000);
        int centiseconds= (int) ((durationMillis % 1000)/ 10);
        // One buffer serves every frame and is cleared first so earlier text is not kept.
        durationSb.setLength(0);
        if (minutes > 9) {
            durationSb.append(minutes+":");
        } else {
            durationSb.append("0"+minutes+":");
        }
        if (seconds > 9) {
            durationSb.append(seconds+".");
        } else {
            durationSb.append("0" + seconds+".");
        }
        if (centiseconds > 9) {
            durationSb.append(""+centiseconds);
        } else {
            durationSb.append("0" + centiseconds);
        }
        return durationSb.toString();
    }
}

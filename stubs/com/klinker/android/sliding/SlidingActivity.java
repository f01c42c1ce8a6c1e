// Stand-in for the sliding-activity library (com.klinker.android.sliding), which no registry serves.
package com.klinker.android.sliding;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * An activity that its subclass builds in {@link #init(Bundle)}, called from onCreate. This
 * stand-in shows the content over the whole window and draws no header of its own.
 */
public abstract class SlidingActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    public abstract void init(Bundle savedInstanceState);

    public void setContent(int layoutResId) {
        setContentView(layoutResId);
    }

    /**
     * This stand-in draws no header, so there is none to hide.
     */
    public void disableHeader() {
    }

    /**
     * Hides the status bar so that the content takes the whole screen.
     */
    public void enableFullscreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * primaryColor would tint the header, which this stand-in does not draw; primaryDarkColor
     * tints the status bar.
     */
    public void setPrimaryColors(int primaryColor, int primaryDarkColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(primaryDarkColor);
        }
    }
}

// Stand-in for the SwitchButton library (com.kyleduo.switchbutton), which no registry serves.
package com.kyleduo.switchbutton;

import android.graphics.drawable.Drawable;

/**
 * How a {@link SwitchButton} looks. Without a thumb drawable it draws a plain white disc.
 */
public class Configuration {
    Drawable thumbDrawable;

    public void setThumbDrawable(Drawable thumbDrawable) {
        this.thumbDrawable = thumbDrawable;
    }
}

// Stand-in for android-gif-drawable (pl.droidsonroids.gif), whose decoder is a native Android
// library that cannot load on this JVM.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows the {@link GifDrawable} given to setImageDrawable.
 */
public class GifImageView extends ImageView {
    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

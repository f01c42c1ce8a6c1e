// Stand-in for android-gif-drawable (pl.droidsonroids.gif), whose decoder is a native Android
// library that cannot load on this JVM.
package pl.droidsonroids.gif;

/**
 * Told on the main thread each time a {@link GifDrawable} finishes a loop of its animation.
 */
public interface AnimationListener {
    /**
     * loopNumber counts the loops finished since the drawable was made or reset, from 0.
     */
    void onAnimationCompleted(int loopNumber);
}

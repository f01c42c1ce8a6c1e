/*
 * The server from StandIn runs once for the whole class, started before and stopped after. The
 * launcher class is looked up from the package manager rather than named, so the run follows
 * whatever the manifest declares. Native graphics mode makes drawing produce real pixels for the
 * saved image.
 */
package com.echo.plank;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import standin.StandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (not a test: surefire's default includes leave it out). Robolectric creates the
 * manifest's Application; this launches the manifest's launcher activity with the stand-in server
 * running and saves the window, on a phone-sized screen, as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Start {

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    @AfterClass
    public static void stopServer() {
        StandIn.stop();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is only known at run time, so it is loaded by name; the cast to an Activity
        // class is unchecked, hence the suppression.
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // Building with the launch intent gives the activity the same intent a device launch
        // would.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Idling runs only the tasks already queued on the main thread, such as those posted
        // during setup.
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; ARGB_8888 keeps full colour and alpha.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/start.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Reports which application and launcher ran and where the image was written.
        System.out.println("Start: " + app.getClass().getName() + " ran " + launcher.getName() + "; the screen is in " + png);
    }
}

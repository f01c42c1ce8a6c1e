/*
 * Checks that the photo screen, opened with a photo URI and a thumbnail URI, shows the full photo
 * in its fragment's ImageView. It also checks that the menu item R.id.icon writes the photo under
 * RongCloud/Image on external storage. The download finishes off the test thread, so the test
 * polls until the activity's mDownloaded field is set before it checks anything.
 */
package com.echo.plank.rongCloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import com.echo.plank.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class PhotoActivityTest {
    @Rule
    public StandInRule server = new StandInRule();

    @Test
    public void showsThePhotoFromItsUrlAndSavesIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)
                .putExtra("photo", Uri.parse("http://cdn.example/photos/sunrise.png"))
                .putExtra("thumbnail", Uri.parse("http://cdn.example/photos/sunrise-small.png"));
        PhotoActivity photo = Robolectric.buildActivity(PhotoActivity.class, intent).setup().visible().get();
        // This allows up to 100 rounds of 50 ms, about five seconds. Each round sleeps so the
        // download can progress, then idles the main looper so callbacks posted to it run. If the
        // download never ends, mDownloaded stays null and the assertions below fail.
        for (int i = 0; i < 100 && photo.mDownloaded == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(((ImageView) photo.mPhotoFragment.getView()).getDrawable());

        shadowOf(photo).clickMenuItem(R.id.icon);
        assertEquals("文件保存成功！", ShadowToast.getTextOfLatestToast());
        // The name comes from mDownloaded's file name plus .jpg, not from the photo URL; a
        // downloaded file named abc is saved as RongCloud/Image/abc.jpg.
        File saved = new File(Environment.getExternalStorageDirectory(),
                "RongCloud/Image/" + new File(photo.mDownloaded.getPath()).getName() + ".jpg");
        // Byte equality with what the server rule serves shows the save copies the download
        // unchanged, despite the .jpg suffix.
        assertArrayEquals(server.get().media.file("photos/sunrise.png"), Files.readAllBytes(saved.toPath()));
    }
}

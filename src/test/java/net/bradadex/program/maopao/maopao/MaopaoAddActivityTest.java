/*
 * Tests posting a maopao through MaopaoAddActivity_, together with the image upload it carries,
 * against the StandInRule server. One test walks the app flow: sign in, open the feed tab, tap the
 * float button and pick an image via PickImageActivity. It then sends text and checks the feed's
 * newest item and the uploaded bytes. The other two build the add screen from a share Intent with
 * the cached QiniuUtil token cleared or spoiled. They check that a failed send keeps the screen
 * open and that a retry succeeds once a good token is fetched. Each test signs in first, and
 * signOut clears the account afterwards.
 */
package net.bradadex.program.maopao.maopao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.echo.plank.R;
import com.echo.plank.activity.MainActivity_;
import com.echo.plank.activity.PrivateMaopaoListActivity;
import com.echo.workout.activity.PickImageActivity;

import net.bradadex.program.app.LoginActivity_;
import net.bradadex.program.maopao.model.AccountInfo;
import net.bradadex.program.maopao.model.Maopao;
import net.bradadex.program.maopao.util.QiniuUtil;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import standin.Media;
import standin.StandIn;
import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class MaopaoAddActivityTest {
    @Rule
    public StandInRule server = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        AccountInfo.loginOut(app);
    }

    @Test
    public void postsTextAndAPickedImageUploadedToQiniuAndTheFeedShowsIt() throws Exception {
        signIn();
        ActivityController<MainActivity_> home = Robolectric.buildActivity(MainActivity_.class).setup();
        ((AHBottomNavigation) home.get().findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        // Index 2 matches the tab selected above; the cast fails if the fragment manager orders
        // its fragments otherwise.
        MaopaoListFragment feed = (MaopaoListFragment) home.get().getSupportFragmentManager().getFragments().get(2);
        feed.floatButton.performClick();
        MaopaoAddActivity_ add = Robolectric.buildActivity(MaopaoAddActivity_.class,
                shadowOf(home.get()).getNextStartedActivity()).setup().get();

        // The pick screen starts its own chooser and forwards its result, so the two results below
        // must be delivered by hand in this order.
        add.findViewById(R.id.addImage).performClick();
        Intent pickIntent = shadowOf(add).getNextStartedActivity();
        PickImageActivity pick = Robolectric.buildActivity(PickImageActivity.class, pickIntent).setup().get();
        byte[] photo = "a picked photo".getBytes(StandardCharsets.UTF_8);
        // The bytes are written to a real file in the cache dir, so the Uri points at something
        // readable.
        File picked = file("picked.jpg", photo);
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        shadowOf(add).receiveResult(pickIntent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        // The image view turns visible only once the forwarded pick result has been handled.
        assertEquals(View.VISIBLE, add.findViewById(R.id.image).getVisibility());
        ((EditText) add.findViewById(R.id.message)).setText("Three sets done");
        shadowOf(add).clickMenuItem(R.id.action_send);
        // The add screen finishes after the post is accepted, so this wait covers both the upload
        // and the post request.
        waitFor(add::isFinishing);
        assertEquals(app.getString(R.string.maopao_sent), ShadowToast.getTextOfLatestToast());

        // A pause and resume cycle gives the feed its chance to reload and pick up the new post.
        home.pause().resume();
        // getCount includes the list's footer views (rows() in the list test subtracts them), so 2
        // here means the single new post has arrived.
        waitFor(() -> feed.listView.getCount() == 2);
        Maopao.MaopaoObject posted = (Maopao.MaopaoObject) feed.listView.getItemAtPosition(0);
        assertEquals("Three sets done", posted.content);
        assertTrue(posted.image.startsWith("http://cdn.example/"));
        // The part of the image URL after the CDN prefix is the stored key, used to read the
        // uploaded bytes back.
        assertArrayEquals(photo, server.get().media.file(posted.image.substring("http://cdn.example/".length())));
    }

    @Test
    public void anEmptyMaopaoIsRefusedAndTheSharedScreenshotWaitsForTheUploadToken() throws Exception {
        signIn();
        // Built without extras, the screen has neither text nor image, so send is refused locally
        // with a toast.
        MaopaoAddActivity_ empty = Robolectric.buildActivity(MaopaoAddActivity_.class).setup().get();
        shadowOf(empty).clickMenuItem(R.id.action_send);
        assertEquals(app.getString(R.string.maopao_empty), ShadowToast.getTextOfLatestToast());

        Field token = QiniuUtil.class.getDeclaredField("token");
        token.setAccessible(true);
        // Nulling the static token forces the share send to fetch a token before it can upload.
        token.set(null, null);
        Intent shared = new Intent(app, MaopaoAddActivity_.class)
                .putExtra(MaopaoAddActivity_.SHARE_IMG_PATH_EXTRA, file("screenshot.png", new byte[]{1, 2, 3}).getPath())
                .putExtra(MaopaoAddActivity_.IS_SHARING_EXTRA, true);
        MaopaoAddActivity_ add = Robolectric.buildActivity(MaopaoAddActivity_.class, shared).setup().get();
        assertEquals(app.getString(R.string.maopao_share), add.getSupportActionBar().getTitle().toString());
        // With the server stopped, that fetch fails, so send shows the network toast and the
        // screen stays open.
        StandIn.stop();
        shadowOf(add).clickMenuItem(R.id.action_send);
        waitFor(() -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        // The bytes are read from the instance that start() returned, since that one answers the
        // retry.
        StandIn running = StandIn.start();
        shadowOf(add).clickMenuItem(R.id.action_send);
        waitFor(add::isFinishing);
        // After the retry, the static token holds one fetched from the server, prefixed with its
        // access key and a colon.
        assertTrue(((String) token.get(null)).startsWith(Media.ACCESS_KEY + ":"));
        MaopaoListFragment mine = (MaopaoListFragment) Robolectric.buildActivity(PrivateMaopaoListActivity.class)
                .setup().get().getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> mine.listView.getCount() == 2);
        Maopao.MaopaoObject posted = (Maopao.MaopaoObject) mine.listView.getItemAtPosition(0);
        // A shared screenshot is posted with empty text.
        assertEquals("", posted.content);
        assertArrayEquals(new byte[]{1, 2, 3}, running.media.file(posted.image.substring("http://cdn.example/".length())));
    }

    @Test
    public void anUploadTheServerRefusesForItsTokenFetchesANewTokenForTheNextTry() throws Exception {
        signIn();
        Field token = QiniuUtil.class.getDeclaredField("token");
        token.setAccessible(true);
        // Swaps the first colon-delimited middle part of a valid token for "expired", e.g. "a:b:c"
        // becomes "a:expired:c", so the server refuses the upload for its token.
        token.set(null, server.get().media.token().replaceFirst(":[^:]+:", ":expired:"));
        Intent shared = new Intent(app, MaopaoAddActivity_.class)
                .putExtra(MaopaoAddActivity_.SHARE_IMG_PATH_EXTRA, file("screenshot.png", new byte[]{4, 5}).getPath());
        MaopaoAddActivity_ add = Robolectric.buildActivity(MaopaoAddActivity_.class, shared).setup().get();
        shadowOf(add).clickMenuItem(R.id.action_send);
        // The refused upload shows the network error and keeps the screen open.
        waitFor(() -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        // This second send can only succeed if the refusal led to a new token being fetched, which
        // is what the test checks.
        shadowOf(add).clickMenuItem(R.id.action_send);
        waitFor(add::isFinishing);
        assertTrue(add.isFinishing());
    }

    /**
     * Writes the bytes to a named file in the app cache dir, overwriting any file of that name
     * left by an earlier test.
     */
    private File file(String name, byte[] bytes) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Logs in as the default user through the login screen and waits until it finishes, so the
     * account is saved before the test goes on.
     */
    private static void signIn() throws InterruptedException {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.editName)).setText("plank_user");
        ((EditText) login.findViewById(R.id.editPassword)).setText("plank123");
        login.findViewById(R.id.loginButton).performClick();
        waitFor(login::isFinishing);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 200 rounds of 50 ms, sleeping before each looper drain so HTTP threads can
        // post results; the final assert fails on a timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}

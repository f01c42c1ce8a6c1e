/*
 * Covers sign-in through LoginActivity_ against the StandInRule server. The success path starts on
 * the main screen's fourth tab, taps the user name to open login and submits valid credentials. It
 * then checks the saved account, the global user object, the sync service start and the refreshed
 * header. The failure test submits an empty password, then a wrong one, then valid ones with the
 * server stopped, and expects a toast each time and no login state. signOut runs after each test
 * so the stored account does not leak into the next one.
 */
package net.bradadex.program.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.echo.plank.R;
import com.echo.plank.activity.MainActivity_;
import com.echo.plank.service.SyncIntentService;

import net.bradadex.program.maopao.model.AccountInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import standin.StandIn;
import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public StandInRule server = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        AccountInfo.loginOut(app);
    }

    @Test
    public void signsInFromTheMoreTabAndTheHeaderAndTheSyncFollow() throws Exception {
        ActivityController<MainActivity_> home = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = home.get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        // The tab switch posts work to the main looper; idling it lets the tab's views exist
        // before the click.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.userNameTextView).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class, intent).setup().get();
        tryToSignIn(login, "plank_user", "plank123");
        // A successful login finishes the activity, so isFinishing marks the point where the
        // server's answer has been handled.
        waitFor(login::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("plank_user", AccountInfo.loadAccount(app).global_key);
        assertEquals(1, MyApp.sUserObject.id);
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SyncIntentService.class.getName(), sync.getComponent().getClassName());
        // The sync service must be started with direction 2; 0 is the default, so a missing extra
        // fails.
        assertEquals(2, sync.getIntExtra("syncDirection", 0));
        // The header texts are checked only after a pause and resume cycle, which gives the
        // activity its chance to show the new account.
        home.pause().resume();
        assertEquals("Plank User", ((TextView) main.findViewById(R.id.userNameTextView)).getText().toString());
        assertEquals("One more minute", ((TextView) main.findViewById(R.id.userInfoTextView)).getText().toString());
    }

    @Test
    public void refusesAnEmptyFieldAWrongPasswordAndAnUnreachableServer() throws Exception {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        tryToSignIn(login, "plank_user", "");
        // An empty field is refused before any request is made, so the toast is already there
        // without waiting.
        assertEquals(app.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());

        tryToSignIn(login, "plank_user", "plank124");
        // A count of 2 means the wrong-password reply has been shown after the empty-field toast.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("wrong account or password", ShadowToast.getTextOfLatestToast());

        // With the server stopped, this third attempt fails on the network, and the asserts below
        // check that nothing was stored or started.
        StandIn.stop();
        tryToSignIn(login, "plank_user", "plank123");
        waitFor(() -> ShadowToast.shownToastCount() == 3);
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertFalse(AccountInfo.isLogin(app));
        assertNull(shadowOf(app).getNextStartedService());
    }

    /**
     * Fills both fields and clicks, without waiting, so each caller chooses what to wait for.
     */
    private static void tryToSignIn(LoginActivity_ login, String account, String password) {
        ((EditText) login.findViewById(R.id.editName)).setText(account);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 200 rounds of 50 ms, about 10 seconds, sleeping before each looper drain so
        // background HTTP threads can post their results; the final assert fails the test on a
        // timeout.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}

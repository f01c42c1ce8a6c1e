package net.bradadex.program.maopao.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.echo.plank.R;
import com.echo.plank.activity.MainActivity_;

import net.bradadex.program.app.MyApp;
import net.bradadex.program.maopao.model.AccountInfo;
import net.bradadex.program.maopao.model.UserObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {
    @Rule
    public StandInRule server = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        AccountInfo.loginOut(app);
    }

    @Test
    public void theMoreTabsNameOpensTheProfileFromTheServerAndAnUnknownKeyIsTold() throws Exception {
        UserObject me = new UserObject();
        me.global_key = "plank_user";
        // The same object goes into the saved account and into the static MyApp.sUserObject.
        AccountInfo.saveAccount(app, me);
        MyApp.sUserObject = me;
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        // This runs the work that the tab switch posted to the main looper before the click is
        // made.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.userNameTextView).performClick();
        // Robolectric does not launch the started activity; it only records its intent here.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("plank_user", intent.getStringExtra(UserDetailActivity_.GLOBAL_KEY_EXTRA));
        UserDetailActivity_ profile = Robolectric.buildActivity(UserDetailActivity_.class, intent).setup().get();
        TextView name = profile.findViewById(R.id.name);
        // This waits at most 100 rounds of 50 ms, about 5 s. The sleep gives other threads time to
        // work, and idle runs whatever they posted to the main looper. If the name never fills,
        // the assertion below fails on empty text.
        for (int i = 0; i < 100 && name.length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Plank User", name.getText().toString());
        assertEquals("One more minute", ((TextView) profile.findViewById(R.id.slogan)).getText().toString());

        // This puts "nobody" into the same intent object, replacing plank_user. The activity built
        // here is not kept.
        Robolectric.buildActivity(UserDetailActivity_.class, intent.putExtra(UserDetailActivity_.GLOBAL_KEY_EXTRA, "nobody")).setup();
        for (int i = 0; i < 100 && ShadowToast.shownToastCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only the most recent toast is checked.
        assertEquals("no such user", ShadowToast.getTextOfLatestToast());
    }
}

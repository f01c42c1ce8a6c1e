/*
 * One Robolectric test walks the header and every row of the More tab on the home screen, first
 * signed out and then signed in. openMoreTab builds MainActivity_ and selects bottom navigation
 * item 3. Tapping the header while signed out opens LoginActivity_, which is filled in and
 * submitted while waitFor polls until it finishes. A second home screen built after sign-in opens
 * the user's detail page from the header, and each row starts its activity or copies text with a
 * toast. Signing out, then pausing and resuming the activity, must reset the header.
 */
package com.echo.plank.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.echo.plank.R;
import com.echo.plank.SettingActivity;
import com.echo.plank.activity.CollectionPostListActivity;
import com.echo.plank.activity.MainActivity_;
import com.echo.plank.activity.PostActivity;
import com.echo.plank.activity.PostListActivity;
import com.echo.plank.activity.PrivateMaopaoListActivity;

import net.bradadex.program.app.LoginActivity_;
import net.bradadex.program.maopao.model.AccountInfo;
import net.bradadex.program.maopao.user.UserDetailActivity_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class TabMoreFragmentTest {
    @Rule
    public StandInRule server = new StandInRule();

    @Test
    public void everyRowOfTheMoreTabAndTheHeader() throws Exception {
        // Signed out, the name row opens the login screen.
        Activity main = openMoreTab().get();
        main.findViewById(R.id.userNameTextView).performClick();
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        Activity loginActivity = Robolectric.buildActivity(LoginActivity_.class, login).setup().get();
        ((TextView) loginActivity.findViewById(R.id.editName)).setText("plank_user");
        ((TextView) loginActivity.findViewById(R.id.editPassword)).setText("plank123");
        loginActivity.findViewById(R.id.loginButton).performClick();
        // Sign-in waits on a network reply, so the test polls until the login activity finishes
        // itself.
        waitFor(loginActivity::isFinishing);

        // A new home screen, built after sign-in, shows the signed-in header.
        ActivityController<MainActivity_> home = openMoreTab();
        main = home.get();

        main.findViewById(R.id.userNameTextView).performClick();
        Intent user = shadowOf(main).getNextStartedActivity();
        assertEquals(UserDetailActivity_.class.getName(), user.getComponent().getClassName());
        // The detail page gets the account's global key as its globalKey extra.
        assertEquals("plank_user", user.getStringExtra("globalKey"));

        // Each pair is a row's view id and the activity its tap must start.
        Object[][] rows = {{R.id.privateMaopaoLinearLayout, PrivateMaopaoListActivity.class},
                {R.id.collectionsLinearLayout, CollectionPostListActivity.class},
                {R.id.fitNewsLinearLayout, PostListActivity.class},
                {R.id.contributorLinearLayout, PostActivity.class},
                {R.id.settingsLinearLayout, SettingActivity.class}};
        for (Object[] row : rows) {
            main.findViewById((Integer) row[0]).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), opened.getComponent().getClassName());
        }

        // Each triple is the view to tap, the text it copies, and the toast it shows.
        Object[][] copies = {{R.id.contactMeTextView, "example_wx", R.string.clip_weixin_prompt},
                {R.id.followUsLinearLayout, "example_gzh", R.string.clip_offical_weixin_prompt},
                {R.id.joinQQGroupLinearLayout, "100000002", R.string.clip_qq_group_prompt}};
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        for (Object[] copy : copies) {
            main.findViewById((Integer) copy[0]).performClick();
            assertEquals(copy[1], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(main.getString((Integer) copy[2]), ShadowToast.getTextOfLatestToast());
        }

        ImageView avatar = main.findViewById(R.id.userHeadIconImageView);
        // Waits for the user's avatar to load before signing out, so the reset below is seen
        // replacing a loaded image.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable);
        AccountInfo.loginOut(main);
        // Pausing and resuming makes the tab read the now signed-out account again.
        home.pause().resume();
        assertEquals("Tap to sign in", ((TextView) main.findViewById(R.id.userNameTextView)).getText().toString());
        assertEquals("", ((TextView) main.findViewById(R.id.userInfoTextView)).getText().toString());
        // The placeholder avatar is set from its drawable resource.
        assertEquals(R.drawable.plank_avatar, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    /**
     * Returns the controller rather than the activity, so the caller can drive its lifecycle
     * later.
     */
    private static ActivityController<MainActivity_> openMoreTab() {
        ActivityController<MainActivity_> main = Robolectric.buildActivity(MainActivity_.class).setup();
        ((AHBottomNavigation) main.get().findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Polls up to 250 times, each with 20 ms of real sleep and 20 ms of looper time; it does not
     * assert, so a timeout shows only in later checks.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}

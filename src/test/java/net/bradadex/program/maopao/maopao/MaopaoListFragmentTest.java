/*
 * Tests MaopaoListFragment, both in the feed tab and in PrivateMaopaoListActivity, against the
 * StandInRule server. It covers newest-first order, a private list filtered to the signed-in user,
 * paging by twenty with a failure footer, and the unread-comment count shown above the feed and as
 * a badge on the tab bar. Data is seeded by logging in through LoginActivity_ and posting to
 * MAOPAO_URL with a synchronous client; addSecondUser adds another account to the server's user
 * list. rows() and rowText() read the adapter directly, so they do not depend on which rows are
 * laid out.
 */
package net.bradadex.program.maopao.maopao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.echo.plank.R;
import com.echo.plank.activity.MainActivity_;
import com.echo.plank.activity.PrivateMaopaoListActivity;
import com.echo.plank.event.EventMessage;
import com.echo.plank.view.BadgeView;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;

import net.bradadex.program.app.LoginActivity_;
import net.bradadex.program.app.MyApp;
import net.bradadex.program.maopao.common.network.MyAsyncHttpClient;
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

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.Plank;
import standin.StandIn;
import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class MaopaoListFragmentTest {
    @Rule
    public StandInRule server = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        AccountInfo.loginOut(app);
        // The unread count is static and outlives a test, as do sticky EventBus events; both are
        // reset so they cannot carry into the next test.
        MyApp.unreadCount = 0;
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Test
    public void feedShowsTheServersMaopaoNewestFirst() throws Exception {
        ActivityController<MainActivity_> home = Robolectric.buildActivity(MainActivity_.class).setup();
        MainActivity_ main = home.get();
        signIn("plank_user", "plank123");
        post("", "content", "older");
        post("", "content", "newer");
        // The activity was set up before sign-in, so a pause and resume cycle gives it the chance
        // to load the feed as the signed-in user.
        home.pause().resume();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        MaopaoListFragment feed = feed(main);
        waitFor(() -> rows(feed) == 2);
        // Newest first: the second post is at position 0.
        assertEquals("newer", rowText(feed, 0));
        assertEquals("older", rowText(feed, 1));
    }

    @Test
    public void myMaopaoShowsOnlyTheSignedInUsers() throws Exception {
        // The second account must exist on the server before anyone can sign in with it.
        addSecondUser();
        signIn("second", "second123");
        post("", "content", "not mine");
        AccountInfo.loginOut(app);
        signIn("plank_user", "plank123");
        post("", "content", "mine");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.privateMaopaoLinearLayout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        FragmentActivity mine = Robolectric.buildActivity(PrivateMaopaoListActivity.class, intent).setup().get();
        MaopaoListFragment list = (MaopaoListFragment) mine.getSupportFragmentManager().getFragments().get(0);
        // The generated subclass shows that the private screen hosts PrivateMaopaoListFragment_,
        // not the plain feed fragment.
        assertTrue(list instanceof PrivateMaopaoListFragment_);
        waitFor(() -> rows(list) == 1);
        assertEquals("mine", rowText(list, 0));
    }

    @Test
    public void pagesOfTwentyLoadAsTheLastRowShowsAndAFailedLoadShowsTheFooter() throws Exception {
        signIn("plank_user", "plank123");
        // 23 posts make one full page of 20 and a second page of 3.
        for (int i = 1; i <= 23; i++) {
            post("", "content", "maopao " + i);
        }
        ActivityController<MainActivity_> home = Robolectric.buildActivity(MainActivity_.class).setup();
        ((AHBottomNavigation) home.get().findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        MaopaoListFragment feed = feed(home.get());
        waitFor(() -> rows(feed) == 20);
        // With newest first, page one runs from maopao 23 down to maopao 4 at index 19.
        assertEquals("maopao 4", rowText(feed, 19));
        // Moving the selection to the last row makes the list ask for the next page, which adds
        // maopao 3 down to maopao 1.
        feed.listView.setSelection(19);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> rows(feed) == 23);
        assertEquals("maopao 1", rowText(feed, 22));
        // The loading footer is hidden again once the page has arrived.
        assertEquals(View.GONE, feed.getView().findViewById(R.id.footLoading).getVisibility());

        // With the server stopped, the reload on resume fails: a network toast appears, the fail
        // footer shows, and the 23 rows already loaded stay.
        StandIn.stop();
        home.pause().resume();
        waitFor(() -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, feed.getView().findViewById(R.id.footFail).getVisibility());
        assertEquals(23, rows(feed));
    }

    @Test
    public void unreadCommentsShowAboveTheFeedAndOnThePlankTabUntilTapped() throws Exception {
        MyApp.unreadCount = 0;
        addSecondUser();
        signIn("plank_user", "plank123");
        post("", "content", "first plank");
        AccountInfo.loginOut(app);
        signIn("second", "second123");
        post("/1/comment", "content", "well done");
        AccountInfo.loginOut(app);
        signIn("plank_user", "plank123");
        // My maopao has no unread count in its layout, so it does not fetch it.
        FragmentActivity mine = Robolectric.buildActivity(PrivateMaopaoListActivity.class).setup().get();
        MaopaoListFragment list = (MaopaoListFragment) mine.getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> rows(list) == 1);
        // A short sleep and a looper drain give any unread fetch time to land before asserting
        // that the count never changed.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, MyApp.unreadCount);

        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        MaopaoListFragment feed = feed(main);
        waitFor(() -> feed.unreadCountTextView.getVisibility() == View.VISIBLE);
        // The one unread item is the second user's comment on plank_user's maopao.
        assertEquals("1 new comments", feed.unreadCountTextView.getText().toString());
        assertEquals(1, MyApp.unreadCount);
        // The same count is also kept as a sticky EventMessage.UnreadCount, so subscribers that
        // register later still receive it.
        assertEquals(1, EventBus.getDefault().getStickyEvent(EventMessage.UnreadCount.class).unreadCount);
        // The badge is a BadgeView added next to the tabs in their parent, at index 1.
        View badge = ((ViewGroup) main.findViewById(R.id.tabs).getParent()).getChildAt(1);
        assertTrue(badge instanceof BadgeView);
        assertEquals("1", ((BadgeView) badge).getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());

        // Tapping the count hides the badge, zeroes the count and opens the maopao that got the
        // comment.
        feed.unreadCountTextView.performClick();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(0, MyApp.unreadCount);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(1, detail.getIntExtra(MaopaoDetailActivity_.M_TWEET_ID_EXTRA, 0));
        MaopaoDetailActivity_ opened = Robolectric.buildActivity(MaopaoDetailActivity_.class, detail).setup().get();
        waitFor(() -> opened.listView.getCount() == 2);
        opened.listView.performItemClick(null, 1, 0);
        // Tapping the other user's comment fills in an @-mention of their name, followed by a
        // space.
        assertEquals("@Second User ", ((EditText) opened.findViewById(R.id.commentEditText)).getText().toString());
        // Calling onResume by hand makes the feed fetch the count again, which is now 0 because
        // the comment has been seen.
        feed.onResume();
        waitFor(() -> EventBus.getDefault().getStickyEvent(EventMessage.UnreadCount.class).unreadCount == 0);
        assertEquals(View.GONE, feed.unreadCountTextView.getVisibility());
    }

    /**
     * Returns the first MaopaoListFragment among the activity's fragments, and throws an
     * AssertionError if there is none.
     */
    private static MaopaoListFragment feed(FragmentActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MaopaoListFragment) {
                return (MaopaoListFragment) fragment;
            }
        }
        throw new AssertionError("no feed");
    }

    private static int rows(MaopaoListFragment feed) {
        // ListView.getCount includes footer views, so they are subtracted to count maopao rows
        // only.
        return feed.listView.getCount() - feed.listView.getFooterViewsCount();
    }

    private static String rowText(MaopaoListFragment feed, int position) {
        // Asking the adapter for a fresh view works for positions that are not on screen, such as
        // index 22.
        View row = feed.listView.getAdapter().getView(position, null, feed.listView);
        return ((TextView) row.findViewById(R.id.content)).getText().toString();
    }

    /**
     * Builds user 2 with its key and display name, sets its private email and password fields by
     * reflection to the password that signIn uses for it, and adds it to the server's users.
     */
    private void addSecondUser() throws ReflectiveOperationException {
        Plank.User user = new Plank.User();
        user.id = 2;
        user.global_key = "second";
        user.name = "Second User";
        for (String field : new String[]{"email", "password"}) {
            Field secret = Plank.User.class.getDeclaredField(field);
            secret.setAccessible(true);
            secret.set(user, "second123");
        }
        server.get().plank.users.add(user);
    }

    private void post(String path, String... params) {
        // Sends a blocking POST to the maopao URL plus path and discards the reply, so the server
        // state is set before the next line runs.
        MyAsyncHttpClient.createSyncHttpClient(app).post(MaopaoListFragment.MAOPAO_URL + path,
                new RequestParams((Object[]) params), new BlackholeHttpResponseHandler());
    }

    /**
     * Fills the login form, clicks, and waits for the login screen to finish, so the account is
     * saved before the test continues.
     */
    private static void signIn(String account, String password) throws InterruptedException {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.editName)).setText(account);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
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

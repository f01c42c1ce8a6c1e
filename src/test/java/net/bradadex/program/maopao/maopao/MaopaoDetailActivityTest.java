/*
 * Tests MaopaoDetailActivity_ against the StandInRule server, which is seeded by posting straight
 * to MaopaoListFragment.MAOPAO_URL with a synchronous client. The first test opens a maopao from
 * the feed and checks its header row and comments. It then covers sending a comment,
 * pull-to-refresh, tapping a comment, the more menu's copy item and the home button. The second
 * opens the screen signed out and shows that sending a comment first starts login and resumes
 * after RESULT_OK. It then deletes the maopao as its author and expects a later open to report it
 * missing.
 */
package net.bradadex.program.maopao.maopao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.echo.plank.R;
import com.echo.plank.activity.MainActivity_;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import net.bradadex.program.app.LoginActivity_;
import net.bradadex.program.maopao.common.network.MyAsyncHttpClient;
import net.bradadex.program.maopao.model.AccountInfo;
import net.bradadex.program.maopao.model.BaseComment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class MaopaoDetailActivityTest {
    @Rule
    public StandInRule server = new StandInRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void signOut() {
        AccountInfo.loginOut(app);
    }

    @Test
    public void aFeedRowOpensTheMaopaoWithItsCommentsTakesANewOneCopiesAndCloses() throws Exception {
        signIn("plank_user", "plank123");
        // The empty path creates a maopao; the params are alternating keys and values, here
        // content, location and coord.
        post("", "content", "Plank at dawn", "location", "Central Park", "coord", "40.78,-73.97");
        // "/1/comment" comments on the maopao with id 1, the one just posted to a fresh server.
        post("/1/comment", "content", "first!");
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        ListView feed = ((MaopaoListFragment) main.getSupportFragmentManager().getFragments().get(2)).listView;
        waitFor(() -> feed.getCount() == 2);
        // Position 0 is the first feed row, and 1 is passed as its item id.
        feed.performItemClick(null, 0, 1);
        MaopaoDetailActivity_ detail = open(shadowOf(main).getNextStartedActivity());
        // Child 0 of the detail list is the maopao itself; its comments follow from position 1.
        assertEquals("Plank at dawn", text(detail.listView.getChildAt(0), R.id.content));
        assertEquals("Central Park", text(detail.listView.getChildAt(0), R.id.location));
        assertEquals("first!", ((BaseComment) detail.listView.getItemAtPosition(1)).content);

        ((EditText) detail.findViewById(R.id.commentEditText)).setText("second!");
        detail.findViewById(R.id.sendCommentButton).performClick();
        waitFor(() -> detail.listView.getCount() == 3);
        // The header's comment count now reflects both comments after the send.
        assertEquals("2 comments", text(detail.listView.getChildAt(0), R.id.commentCount));
        // This comment is added outside the screen, so only a refresh can show it.
        post("/1/comment", "content", "third!");
        // The refresh listener is read from SwipeRefreshLayout's private mListener field and
        // called directly, as a swipe would call it.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(detail.swipeRefreshLayout)).onRefresh();
        waitFor(() -> detail.listView.getCount() == 4);
        assertEquals("third!", ((BaseComment) detail.listView.getItemAtPosition(3)).content);
        // Tapping this comment leaves the field empty, unlike the list test, where tapping a
        // comment by a second user inserts an @-mention.
        detail.listView.performItemClick(null, 3, 0);
        assertEquals("", ((EditText) detail.findViewById(R.id.commentEditText)).getText().toString());

        shadowOf(detail).clickMenuItem(R.id.action_more);
        AlertDialog more = (AlertDialog) ShadowDialog.getLatestDialog();
        // The more menu has two entries: 0 copies the content here, and 1 deletes in the next
        // test.
        assertEquals(2, more.getListView().getCount());
        more.getListView().performItemClick(null, 0, 0);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Plank at dawn", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // android.R.id.home is the action bar's up button, which closes the screen.
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aCommentSignsInFirstAndTheAuthorDeletesTheMaopao() throws Exception {
        signIn("plank_user", "plank123");
        post("", "content", "delete me");
        // Signing out after posting makes the detail screen open as a guest.
        AccountInfo.loginOut(app);
        // The screen is opened from the id extra alone, without going through the feed.
        MaopaoDetailActivity_ detail = open(new Intent(app, MaopaoDetailActivity_.class).putExtra(MaopaoDetailActivity_.M_TWEET_ID_EXTRA, 1));
        waitFor(() -> detail.listView.getCount() == 1);
        // This maopao was posted without a location, so its location view is hidden.
        assertEquals(View.GONE, detail.listView.getChildAt(0).findViewById(R.id.location).getVisibility());
        ((EditText) detail.findViewById(R.id.commentEditText)).setText("me first");
        detail.findViewById(R.id.sendCommentButton).performClick();
        // A guest's comment starts LoginActivity_ for a result instead of being sent.
        Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity_.class.getName(), login.getComponent().getClassName());
        signIn("plank_user", "plank123");
        // RESULT_OK after a real sign-in lets the screen send the pending comment, which the count
        // of 2 confirms.
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        waitFor(() -> detail.listView.getCount() == 2);

        shadowOf(detail).clickMenuItem(R.id.action_more);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        waitFor(detail::isFinishing);
        // Reopening with the same Intent asks for the deleted id, and the server's error shows as
        // a toast.
        open(detail.getIntent());
        waitFor(() -> "no such maopao".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Builds a detail screen for the Intent and runs it through create, start and resume.
     */
    private static MaopaoDetailActivity_ open(Intent intent) {
        return Robolectric.buildActivity(MaopaoDetailActivity_.class, intent).setup().get();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Sends a blocking POST to the maopao URL plus path and discards the reply, so the server
     * state is set before the next line runs.
     */
    private void post(String path, String... params) {
        MyAsyncHttpClient.createSyncHttpClient(app).post(MaopaoListFragment.MAOPAO_URL + path,
                new RequestParams((Object[]) params), new BlackholeHttpResponseHandler());
    }

    private static void signIn(String account, String password) throws InterruptedException {
        LoginActivity_ login = Robolectric.buildActivity(LoginActivity_.class).setup().get();
        ((EditText) login.findViewById(R.id.editName)).setText(account);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        waitFor(login::isFinishing);
    }

    /**
     * Runs up to 200 rounds of 50 ms, sleeping before each looper drain so HTTP threads can post
     * results; the final assert fails on a timeout.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}

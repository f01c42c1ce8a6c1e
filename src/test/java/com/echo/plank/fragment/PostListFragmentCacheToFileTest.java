package com.echo.plank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.echo.plank.R;
import com.echo.plank.activity.MainActivity_;
import com.echo.plank.activity.PostActivity;
import com.echo.plank.activity.PostListActivity;
import com.echo.plank.wordpress.model.Post;
import com.sun.net.httpserver.HttpServer;

import net.bradadex.program.maopao.model.AccountInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandIn;
import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class PostListFragmentCacheToFileTest {
    @Rule
    public StandInRule server = new StandInRule();
    /**
     * Holds the 503 server between goDown and goUp, and is null otherwise.
     */
    private HttpServer down;

    @After
    public void stopDown() {
        // Stops a 503 server that a test left running, so port 80 is free for the next test.
        if (down != null) {
            down.stop(0);
        }
    }

    @Test
    public void fitnessNewsFromTheMoreTabPagesAndOpensAPost() throws Exception {
        // Item 3 is the fourth bottom tab, the More tab. Robolectric does not launch started
        // activities, so the captured intent is built into one by hand.
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fitNewsLinearLayout).performClick();
        Activity news = Robolectric.buildActivity(PostListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The server holds posts 101 to 112, so the first page is 112 down to 103, and those ten
        // are saved.
        waitFor(() -> ids(news).size() == 10);
        assertEquals(Arrays.asList(112, 111, 110, 109, 108, 107, 106, 105, 104, 103), ids(news));
        assertEquals(10, AccountInfo.loadPost(news, "POST").size());

        ListView list = news.findViewById(R.id.post_list);
        // Showing the last row, index 9, requests page 2, which brings only 102 and 101 and is
        // therefore the last page.
        list.setSelection(9);
        waitFor(() -> ids(news).size() == 12);
        assertEquals(Arrays.asList(102, 101), ids(news).subList(10, 12));
        // The last row of the last page hides the footer and asks for no further page.
        View loading = news.findViewById(R.id.footLoading);
        list.setSelection(11);
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertFalse(server.get().received.contains("GET blog.example/?json=get_recent_posts&page=3"));
        // Later pages are never saved; the cache stays at the first page's ten posts.
        assertEquals(10, AccountInfo.loadPost(news, "POST").size());

        // Position 1 is the second post, 111; a null view is enough for the item click.
        list.performItemClick(null, 1, 0);
        Intent post = shadowOf(news).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("Plank tip 11", post.getStringExtra("title"));
        assertEquals("2024-01-11 08:00:00", post.getStringExtra("date"));
        assertEquals("<p>Hold a straight line from head to heels and breathe evenly. Tip 11.</p>", post.getStringExtra("content"));
        assertEquals("http://blog.example/?json=get_post&post_id=111", post.getStringExtra("url"));
    }

    @Test
    public void cachedFirstPageShowsWhenTheServerFailsRefreshReplacesItAFailedPageIsRetried() throws Exception {
        ActivityController<PostListActivity> first = Robolectric.buildActivity(PostListActivity.class).setup();
        waitFor(() -> ids(first.get()).size() == 10);
        // The first activity fills the cache, then is torn down completely.
        first.pause().stop().destroy();

        goDown();
        Activity news = Robolectric.buildActivity(PostListActivity.class).setup().get();
        View fail = news.findViewById(R.id.footFail);
        // With the server failing, the new activity shows the cached ten posts and the failure
        // footer.
        waitFor(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals(10, ids(news).size());
        assertEquals(112, (int) ids(news).get(0));

        // goUp starts a new StandIn, so post 113 is added to it. The refresh is triggered by
        // calling the listener read from the private mListener field, as a swipe would.
        goUp().wordPress.add(113, "post", "Plank tip 13", "Keep the neck long.");
        SwipeRefreshLayout refresh = news.findViewById(R.id.refreshLayout);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        waitFor(() -> ids(news).get(0) == 113);
        // Refresh replaces the list with the fresh first page, 113 down to 104, still ten posts,
        // and the saved cache now starts at 113.
        assertEquals(Arrays.asList(113, 112), ids(news).subList(0, 2));
        assertEquals(10, ids(news).size());
        assertEquals(113, AccountInfo.loadPost(news, "POST").get(0).getId());
        assertFalse(refresh.isRefreshing());

        // With the server down again, page 2 fails. After goUp and the retry tap, 113 is back on
        // page 1, so page 2 is 103, 102 and 101.
        goDown();
        ((ListView) news.findViewById(R.id.post_list)).setSelection(9);
        waitFor(() -> fail.getVisibility() == View.VISIBLE);
        goUp().wordPress.add(113, "post", "Plank tip 13", "Keep the neck long.");
        fail.performClick();
        waitFor(() -> ids(news).size() == 13);
        assertEquals(Arrays.asList(103, 102, 101), ids(news).subList(10, 13));
        assertEquals(View.GONE, fail.getVisibility());
    }

    /** Every host of the stand-in answers 503 until goUp. */
    private void goDown() throws IOException {
        StandIn.stop();
        down = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        down.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        down.start();
    }

    private StandIn goUp() throws IOException {
        down.stop(0);
        down = null;
        return StandIn.start();
    }

    /**
     * Skips adapter items that are not Post, so counts cover posts only.
     */
    private static List<Integer> ids(Activity activity) {
        ListView list = activity.findViewById(R.id.post_list);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Post) {
                ids.add(((Post) list.getAdapter().getItem(i)).getId());
            }
        }
        return ids;
    }

    /**
     * Up to 250 rounds, about five seconds of real sleeping, before the final assert fails the
     * test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void aPageIsAskedForOnceAndANewViewStartsAgainFromTheFirstPage() throws Exception {
        FragmentActivity news = Robolectric.buildActivity(PostListActivity.class).setup().get();
        waitFor(() -> ids(news).size() == 10);
        ListView list = news.findViewById(R.id.post_list);
        // Asking twice for the view at position 9 shows the last row twice, yet only one page-2
        // request may be recorded; the 200 ms sleep gives a duplicate request time to appear.
        server.get().received.clear();
        list.getAdapter().getView(9, null, list);
        list.getAdapter().getView(9, null, list);
        waitFor(() -> ids(news).size() == 12);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("GET blog.example/?json=get_recent_posts&page=2"), server.get().received);
        assertEquals(12, ids(news).size());

        FragmentManager manager = news.getSupportFragmentManager();
        Fragment fragment = manager.getFragments().get(0);
        // Detaching and attaching rebuild the fragment's view, and the list starts over from page
        // 1: ten posts, beginning with 112.
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        waitFor(() -> ids(news).size() != 12);
        assertEquals(112, (int) ids(news).get(0));
        assertEquals(10, ids(news).size());
    }
}

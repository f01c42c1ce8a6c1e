/*
 * Robolectric tests that host PostListFragment in a small FragmentContainerActivity subclass and
 * check its paged post list against the requests seen by the StandInRule server. Each test builds
 * the host, then polls with waitFor, which alternates real sleeps with running main-looper work so
 * that background loads and their main-thread callbacks can both finish. The list's rows are read
 * back as post ids through ids, which skips any adapter item that is not a Post, so loading or
 * footer rows do not count. One test covers storage, paging and row clicks; the other covers
 * duplicate page requests and a rebuilt view starting again from page one.
 */
package com.echo.plank.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;

import com.echo.plank.R;
import com.echo.plank.activity.FragmentContainerActivity;
import com.echo.plank.activity.PostActivity;
import com.echo.plank.wordpress.db.WordPressDBHelper;
import com.echo.plank.wordpress.loader.WordPressDataSource;
import com.echo.plank.wordpress.model.Post;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInRule;

/**
 * Nothing in the app opens PostListFragment, so the test hosts it the way the app hosts its other
 * post list: in a FragmentContainerActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PostListFragmentTest {
    /**
     * Applied around each test by JUnit; its get() returns an object whose received list records
     * incoming requests as method-and-URL strings.
     */
    @Rule
    public StandInRule server = new StandInRule();

    public static class HostActivity extends FragmentContainerActivity {
        @Override
        protected Fragment onCreateFragment() {
            // Supplies the fragment under test through the container's factory method.
            return new PostListFragment();
        }
    }

    @Test
    public void firstPageIsStoredAndShownFromTheTableLaterPagesAreAppended() throws Exception {
        Activity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The first page holds ten posts, newest id first; until it lands, the adapter may hold no
        // Post rows at all.
        waitFor(() -> ids(host).size() == 10);
        assertEquals(Arrays.asList(112, 111, 110, 109, 108, 107, 106, 105, 104, 103), ids(host));
        // Reads the same database table the fragment writes to, through its own data source, so
        // the stored rows can be counted apart from the adapter.
        WordPressDataSource table = new WordPressDataSource(WordPressDBHelper.getInstance(host).getReadableDatabase());
        assertEquals(10, table.read(null, null, null, null, null).size());

        ListView list = host.findViewById(R.id.post_list);
        // Selecting the last of the ten rows is what makes the fragment ask for the next page.
        list.setSelection(9);
        waitFor(() -> ids(host).size() == 12);
        // Page two adds ids 102 and 101 at the end, yet the table below still holds ten rows, so
        // later pages live only in the adapter.
        assertEquals(Arrays.asList(102, 101), ids(host).subList(10, 12));
        assertEquals(10, table.read(null, null, null, null, null).size());

        // Position 0 is the newest post, id 112; its title and content go to PostActivity as
        // extras.
        list.performItemClick(null, 0, 0);
        Intent post = shadowOf(host).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("Plank tip 12", post.getStringExtra("title"));
        assertEquals("<p>Hold a straight line from head to heels and breathe evenly. Tip 12.</p>", post.getStringExtra("content"));
    }

    /**
     * Walks the adapter rather than the visible children, so rows that were never laid out still
     * count; non-Post items are skipped.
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
     * Polls up to 250 times, giving about 5 s of real time for background threads and 5 s of
     * looper time for their posted callbacks; on timeout it returns silently, so the assertion
     * after each call is what fails.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    @Test
    public void aPageIsAskedForOnceAndANewViewStartsAgainFromTheFirstPage() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        waitFor(() -> ids(host).size() == 10);
        // Lets a second load of the table land before the next page.
        for (int i = 0; i < 3; i++) {
            // Real sleep lets the background load finish; idle then delivers its result on the
            // main thread.
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = host.findViewById(R.id.post_list);
        // Clears the request log so only requests made from here on are compared.
        server.get().received.clear();
        // Binding the last row twice must still send a single request for page 2, as the assertion
        // below checks.
        list.getAdapter().getView(9, null, list);
        list.getAdapter().getView(9, null, list);
        waitFor(() -> ids(host).size() == 12);
        // Extra wait so that a second, duplicate request would have had time to arrive before the
        // log is compared.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("GET blog-feed.example/?json=get_recent_posts&page=2"), server.get().received);
        assertEquals(12, ids(host).size());

        FragmentManager manager = host.getSupportFragmentManager();
        Fragment fragment = manager.getFragments().get(0);
        // Detaching and reattaching rebuilds the fragment's view.
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        SwipeRefreshLayout refresh = host.findViewById(R.id.refreshLayout);
        // A refresh started in code; the waits below expect it to end and the list to drop the
        // appended page, leaving only the ten posts of page one.
        refresh.setRefreshing(true);
        waitFor(() -> !refresh.isRefreshing());
        waitFor(() -> ids(host).size() != 12);
        assertEquals(10, ids(host).size());
    }
}

/*
 * Checks the collections list against the server that StandInRule runs. Collecting a news post
 * makes it appear in collections. The list pages from newest to oldest by the last id shown and
 * keeps only the first page in the "COLLECTION_POST" file read through AccountInfo.loadPost. Each
 * page is requested once, and a reattached fragment starts again from the first page. Every test
 * signs in first through post, whose cookie store the app's own requests share. ids and waitFor
 * read the shown Post ids and poll with main-looper idling.
 */
package com.echo.plank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ListView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.echo.plank.R;
import com.echo.plank.activity.CollectionPostListActivity;
import com.echo.plank.activity.MainActivity_;
import com.echo.plank.activity.PostActivity;
import com.echo.plank.activity.PostListActivity;
import com.echo.plank.config.Config;
import com.echo.plank.wordpress.model.Post;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import net.bradadex.program.maopao.common.Global;
import net.bradadex.program.maopao.common.network.MyAsyncHttpClient;
import net.bradadex.program.maopao.model.AccountInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class CollectionPostListFragmentCacheToFileTest {
    @Rule
    public StandInRule server = new StandInRule();

    @Test
    public void aPostCollectedFromTheNewsIsListedInCollections() throws Exception {
        post(Global.HOST + "/api/login", new RequestParams("account", "plank_user", "password", "plank123"));
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fitNewsLinearLayout).performClick();
        Activity news = Robolectric.buildActivity(PostListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The news list fills ten posts per page, so ten ids means the first reply has been shown.
        waitFor(() -> ids(news).size() == 10);
        ((ListView) news.findViewById(R.id.post_list)).performItemClick(null, 2, 0);
        Activity post = Robolectric.buildActivity(PostActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
        shadowOf(post).clickMenuItem(R.id.action_collect);
        // The success toast appears only after the collect reply has been handled, so collections
        // can be opened afterwards.
        waitFor(() -> post.getString(R.string.plank_collect_success).equals(ShadowToast.getTextOfLatestToast()));

        main.findViewById(R.id.collectionsLinearLayout).performClick();
        Activity collections = Robolectric.buildActivity(CollectionPostListActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Exactly one id means the collection holds only what this test collected.
        waitFor(() -> ids(collections).size() == 1);
        ListView list = collections.findViewById(R.id.post_list);
        assertEquals("Plank tip 10", ((Post) list.getAdapter().getItem(0)).getTitle());
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(collections).getNextStartedActivity();
        // The intent carries the url and HTML content stored with the collected post as extras.
        assertEquals("http://blog.example/?json=get_post&post_id=110", opened.getStringExtra("url"));
        assertEquals("<p>Hold a straight line from head to heels and breathe evenly. Tip 10.</p>", opened.getStringExtra("content"));
        Activity collected = Robolectric.buildActivity(PostActivity.class, opened).setup().get();
        // A post opened from collections shows no collect action in its menu.
        assertNull(shadowOf(collected).getOptionsMenu().findItem(R.id.action_collect));
    }

    @Test
    public void pagesByTheLastIdAndCachesTheFirstPage() throws Exception {
        post(Global.HOST + "/api/login", new RequestParams("account", "plank_user", "password", "plank123"));
        // Posts 1 to 25 are collected in order, so a larger id is a newer post.
        for (int i = 1; i <= 25; i++) {
            post(Config.COLLECT_POST_URL, new RequestParams("title", "Post " + i, "date", "2024-02-01",
                    "url", "http://blog.example/?json=get_post&post_id=" + i, "content", "<p>" + i + "</p>"));
            // After three posts a list is opened once, which writes a first-page cache of only
            // three posts that the second activity starts from.
            if (i == 3) {
                Activity first = Robolectric.buildActivity(CollectionPostListActivity.class).setup().get();
                waitFor(() -> ids(first).size() == 3);
            }
        }
        // Clearing the request record limits the final check to the second activity's requests.
        server.get().received.clear();
        Activity collections = Robolectric.buildActivity(CollectionPostListActivity.class).setup().get();
        waitFor(() -> ids(collections).size() == 20);
        // Newest first: the first page shows ids 25 down to 6, twenty rows.
        assertEquals(25, (int) ids(collections).get(0));
        assertEquals(6, (int) ids(collections).get(19));
        // The cache now holds the full first page of 20, replacing the earlier three.
        assertEquals(20, AccountInfo.loadPost(collections, "COLLECTION_POST").size());

        ListView list = collections.findViewById(R.id.post_list);
        // Selecting the last row reaches the list end, which asks for the page after id 6.
        list.setSelection(19);
        waitFor(() -> ids(collections).size() == 25);
        // The second page holds ids 5 to 1; with five posts, fewer than 20, it is the last page.
        assertEquals(List.of(5, 4, 3, 2, 1), ids(collections).subList(20, 25));
        // Loading a later page leaves the cache at the first page's 20 posts.
        assertEquals(20, AccountInfo.loadPost(collections, "COLLECTION_POST").size());

        // The cached short list asked for no page before the first reply; a short page was the last.
        list.setSelection(24);
        // The loading footer hides once the list knows no further page exists.
        View loading = collections.findViewById(R.id.footLoading);
        waitFor(() -> loading.getVisibility() == View.GONE);
        // The first page is asked for with Long.MAX_VALUE as its last id, so every id lies below
        // it; the second is asked for with 6, the last id shown.
        assertEquals(List.of("GET api.plank.example/api/post/" + Long.MAX_VALUE, "GET api.plank.example/api/post/6"), server.get().received);
    }

    @Test
    public void aPageIsAskedForOnceAndANewViewStartsAgainFromTheFirstPage() throws Exception {
        post(Global.HOST + "/api/login", new RequestParams("account", "plank_user", "password", "plank123"));
        for (int i = 1; i <= 25; i++) {
            // These collections carry only a title and url, with no date or content.
            post(Config.COLLECT_POST_URL, new RequestParams("title", "Post " + i, "url", "http://blog.example/?p=" + i));
        }
        FragmentActivity collections = Robolectric.buildActivity(CollectionPostListActivity.class).setup().get();
        waitFor(() -> ids(collections).size() == 20);
        ListView list = collections.findViewById(R.id.post_list);
        // Clearing after the first page has arrived leaves only the requests the next steps cause.
        server.get().received.clear();
        // Drawing row 19, the last one, twice must still cause a single request for the next page.
        list.getAdapter().getView(19, null, list);
        list.getAdapter().getView(19, null, list);
        waitFor(() -> ids(collections).size() == 25);
        // The extra sleep and idle give a duplicate request time to arrive before the request
        // record is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("GET api.plank.example/api/post/6"), server.get().received);
        assertEquals(25, ids(collections).size());

        FragmentManager manager = collections.getSupportFragmentManager();
        Fragment fragment = manager.getFragments().get(0);
        // Detaching and attaching recreates the fragment's view; the list then shows the first 20
        // again rather than all 25.
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        waitFor(() -> ids(collections).size() == 20);
    }

    /** Sends a form with the app's cookie store, so a sign-in holds for the app's later calls. */
    private static void post(String url, RequestParams params) {
        // A one-element array lets the anonymous handler report back to this method.
        boolean[] ok = {false};
        // The assertion below reads ok[0] right after this call, so the handler must already have
        // run, which relies on the client being synchronous.
        MyAsyncHttpClient.createSyncHttpClient(RuntimeEnvironment.getApplication()).post(url, params,
                new TextHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String response) {
                        // Only a reply whose body begins with {"code":0 counts as success. Any
                        // other body, or a failed request, leaves ok false, and the assertion
                        // message names the URL.
                        ok[0] = response.startsWith("{\"code\":0");
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String response, Throwable error) {
                    }
                });
        assertTrue(url, ok[0]);
    }

    private static List<Integer> ids(Activity activity) {
        ListView list = activity.findViewById(R.id.post_list);
        List<Integer> ids = new ArrayList<>();
        // Rows that are not Post objects, such as a footer, are skipped, so only post ids are
        // counted.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Post) {
                ids.add(((Post) list.getAdapter().getItem(i)).getId());
            }
        }
        return ids;
    }

    /**
     * Polls up to 250 times at 20 ms, idling the main looper each round, then fails the test if
     * the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }
}

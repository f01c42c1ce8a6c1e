/*
 * Drives PostActivity under Robolectric against the server that StandInRule runs for each test.
 * One test reaches the contributors page from the main screen and checks its title, date, HTML
 * body and link handling without enableLink. The other starts PostActivity directly with
 * enableLink and a post the server cannot return, and checks the error toast and the browser
 * links. waitFor alternates real sleeps with main-looper idling, so replies posted back to the
 * main thread get handled.
 */
package com.echo.plank.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.echo.plank.R;
import com.echo.plank.rongCloud.PhotoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class PostActivityTest {
    @Rule
    public StandInRule server = new StandInRule();

    @Test
    public void contributorsPageIsFetchedFromItsUrlAndOpensImagesOnly() throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        ((AHBottomNavigation) main.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.contributorLinearLayout).performClick();
        // The click only records the started intent, so PostActivity is built from that intent by
        // hand.
        Activity post = Robolectric.buildActivity(PostActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TextView date = post.findViewById(R.id.postDateTextView);
        // The date text stays empty until the page reply has been handled.
        waitFor(() -> date.length() > 0);
        assertEquals("Contributors", post.getTitle().toString());
        // The expected date is read from the server's own page with id 207, so the check follows
        // the server's data rather than a fixed string.
        assertEquals(server.get().wordPress.posts.stream().filter(page -> page.get("id").equals(207))
                .findFirst().get().get("date"), date.getText().toString());
        WebView web = post.findViewById(R.id.postWebView);
        assertEquals("<p>Plank helps you train the plank every day, time your challenges and compare them with others.</p>",
                shadowOf(web).getLastLoadDataWithBaseURL().data);

        WebViewClient client = shadowOf(web).getWebViewClient();
        // A link ending in ".PNG" opens PhotoActivity with the link as a "photo" Uri extra, so the
        // image match accepts upper case.
        client.shouldOverrideUrlLoading(web, "http://cdn.example/team.PNG");
        Intent photo = shadowOf(post).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals(Uri.parse("http://cdn.example/team.PNG"), photo.getParcelableExtra("photo"));
        // Without enableLink, a link that is not an image starts no activity.
        client.shouldOverrideUrlLoading(web, "http://blog.example/about");
        assertNull(shadowOf(post).getNextStartedActivity());
    }

    @Test
    public void linksOpenInTheBrowserWhenEnabledAndAMissingPostSaysSo() throws Exception {
        // enableLink is set, and the post id requested is one the server does not return, so
        // loading ends in the network error toast.
        Intent intent = new Intent().putExtra("title", "Thanks").putExtra("enableLink", true)
                .putExtra("url", "http://plank.example/?json=get_post&post_id=9999");
        Activity post = Robolectric.buildActivity(PostActivity.class, intent).setup().get();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(post.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        // The title extra still sets the activity title even though the load failed.
        assertEquals("Thanks", post.getTitle().toString());

        WebView web = post.findViewById(R.id.postWebView);
        // With enableLink, both a page link and a ".png" link produce ACTION_VIEW intents for the
        // link itself; neither goes to PhotoActivity.
        for (String link : new String[]{"http://blog.example/about", "http://cdn.example/team.png"}) {
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
            Intent view = shadowOf(post).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(link), view.getData());
        }
    }

    /**
     * At most 250 rounds of 20 ms, about five seconds. It does not assert, so a timeout surfaces
     * as the next assertion failing.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}

/*
 * Checks WebViewActivity as launched through its start method. Cases cover the page it loads, a
 * title taken either from a non-empty title extra or from the page itself, and the activate menu
 * item, hidden for the food page and shown for the membership page. They also cover back presses
 * that walk the page history before finishing, and a single page kept after recreation. The
 * WebView is reached as the first child of webviewContent, and the WebChromeClient's title
 * callback is called by hand.
 */
package com.echo.workout.activity.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.echo.workout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String FOOD = "http://web.dietsite.example/food/food?foodId=3";

    @Test
    public void thePageLoadsNamesTheScreenAndBackGoesThroughItsHistory() {
        WebViewActivity web = open("", FOOD);
        // The WebView is found as the first child of webviewContent, not by an id of its own.
        WebView page = (WebView) ((ViewGroup) web.findViewById(R.id.webviewContent)).getChildAt(0);
        assertEquals(FOOD, shadowOf(page).getLastLoadedUrl());
        // With an empty title extra, the screen title must follow the page's title callback.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Chicken salad");
        assertEquals("Chicken salad", web.getTitle().toString());
        assertFalse(menu(web).findItem(R.id.item_activate).isVisible());

        // A link followed inside the page, as the WebView's history records it.
        shadowOf(page).pushEntryToHistory(FOOD);
        // With two history entries, the first back press must call goBack once and keep the
        // activity open. The second press, with no earlier entry left, must finish it.
        shadowOf(page).pushEntryToHistory("http://web.dietsite.example/food/food?foodId=4");
        web.onBackPressed();
        assertFalse(web.isFinishing());
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void theMembershipPageOffersActivation() {
        WebViewActivity web = open("Membership", "http://h5.example/membership");
        // A non-empty title extra is used as the screen title as given.
        assertEquals("Membership", web.getTitle().toString());
        assertTrue(menu(web).findItem(R.id.item_activate).isVisible());
        shadowOf(web).clickMenuItem(R.id.item_activate);
        Intent activate = shadowOf(web).getNextStartedActivity();
        // Choosing activate opens another WebViewActivity on the payment activation page, with a
        // uid query and the payment_activate_new title.
        assertTrue(activate.getStringExtra(WebViewActivity.URL).startsWith("http://h5.example/paymentActivateNew?uid="));
        assertEquals(web.getString(R.string.payment_activate_new), activate.getStringExtra(WebViewActivity.TITLE));
    }

    @Test
    public void aRecreatedScreenKeepsOnePageThatStillNamesTheScreen() {
        Activity host = Robolectric.setupActivity(Activity.class);
        WebViewActivity.start(host, "", FOOD);
        // recreate() takes the activity through destroy and a new create with the same intent.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().recreate().get();
        ViewGroup content = web.findViewById(R.id.webviewContent);
        // Exactly one page must remain in webviewContent, and that page's title callback must
        // reach the recreated activity's title.
        assertEquals(1, content.getChildCount());
        WebView page = (WebView) content.getChildAt(0);
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Chicken salad");
        assertEquals("Chicken salad", web.getTitle().toString());
    }

    /**
     * Idles the main looper before reading the toolbar menu, so that posted menu work has run.
     */
    private static Menu menu(WebViewActivity web) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) web.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Builds WebViewActivity from the intent that start recorded on the host, so the extras are
     * exactly the ones start puts in.
     */
    private static WebViewActivity open(String title, String url) {
        Activity host = Robolectric.setupActivity(Activity.class);
        WebViewActivity.start(host, title, url);
        return Robolectric.buildActivity(WebViewActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }
}

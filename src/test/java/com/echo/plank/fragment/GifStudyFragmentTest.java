/*
 * Robolectric tests of the Study tab of GifActivity. openStudy writes the three gifs into the
 * app's files directory, launches GifActivity with the extras the list passes, taps the second
 * tab, and caches the ViewPager of action pages and the strip of previews under the page
 * indicator. A test may call openStudy more than once; each call replaces activity, pager and
 * previews. page finds a page by its action name rather than by child index, because a ViewPager's
 * child order need not match page positions.
 */
package com.echo.plank.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.echo.plank.R;
import com.echo.plank.activity.GifActivity;
import com.echo.plank.activity.PostActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class GifStudyFragmentTest {
    @Rule
    public StandInRule server = new StandInRule();

    private GifActivity activity;
    private ViewPager pager;
    private ViewGroup previews;

    /** Opens the workout as its entry does, with its gifs downloaded, and taps the Study tab. */
    private void openStudy(String workoutName) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gif");
        dir.mkdirs();
        for (String name : new String[]{"crunch.gif", "plank.gif", "side_plank.gif"}) {
            // The bytes come from the server's media. Files.write truncates an existing file, so a
            // second openStudy call overwrites the gifs harmlessly.
            Files.write(new File(dir, name).toPath(), server.get().media.file(name));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GifActivity.class)
                .putExtra("title", "Workout").putExtra("workoutName", workoutName);
        activity = Robolectric.buildActivity(GifActivity.class, intent).setup().get();
        // The tabs view's first child holds one view per tab; index 1 is the second tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        pager = activity.findViewById(R.id.viewPager);
        // Each child of the page indicator's first child is one preview row.
        previews = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pageIndicator)).getChildAt(0);
    }

    /** The page of the pager that shows the action with this name. */
    private View page(String name) {
        // Only pages the pager currently holds are searched. A page far from the current item is
        // not found and makes the test fail with an AssertionError.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (((TextView) page.findViewById(R.id.actionNameTextView)).getText().toString().equals(name)) {
                return page;
            }
        }
        throw new AssertionError("no page for " + name);
    }

    /**
     * Assumes the view with this id is a TextView.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void previewsListTheActionsAndTheNameOpensItsDescription() throws Exception {
        openStudy("core_flow.json");
        // Core flow has three actions, so it has three pages and three previews. Preview indexes
        // are 1-based: the second preview reads "2" and shows Crunch.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, previews.getChildCount());
        assertEquals("2", text(previews.getChildAt(1), R.id.indexTextView));
        assertEquals("Crunch", text(previews.getChildAt(1), R.id.titleTextView));

        // Moving to item 1 makes sure Crunch's page is held. Tapping its name opens PostActivity
        // with the title "About " plus the action name and the description's post URL.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        page("Crunch").findViewById(R.id.actionNameTextView).performClick();
        Intent post = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("About Crunch", post.getStringExtra("title"));
        assertEquals("http://plank-posts.example/?json=get_post&post_id=305", post.getStringExtra("url"));
    }

    @Test
    public void withoutDescriptionsTheNameOpensNothingAndTheBodyPartShows() throws Exception {
        openStudy("plank_basics.json");
        View crunch = page("Crunch");
        assertEquals("Abs", text(crunch, R.id.partTextView));
        assertEquals(View.VISIBLE, crunch.findViewById(R.id.gifDescRelativeLayout).getVisibility());
        // getCompoundDrawables returns left, top, right and bottom; a null at index 2 means the
        // name shows no right-hand icon.
        assertNull(((TextView) crunch.findViewById(R.id.actionNameTextView)).getCompoundDrawables()[2]);
        assertFalse(crunch.findViewById(R.id.actionNameTextView).isClickable());

        // Core flow's Side plank page has no description, so its whole description layout is GONE.
        openStudy("core_flow.json");
        assertEquals(View.GONE, page("Side plank").findViewById(R.id.gifDescRelativeLayout).getVisibility());
    }

    @Test
    public void aPageLeftBehindIsRemovedAndBuiltAgainOnReturn() throws Exception {
        openStudy("core_flow.json");
        // Passing false jumps without scrolling. With one page kept on each side of the current
        // one, item 2 keeps pages 1 and 2, so page 0 has been removed; returning to item 0 keeps
        // pages 0 and 1, so page 0 was built again.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(2, pager.getChildCount());
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(2, pager.getChildCount());
    }
}

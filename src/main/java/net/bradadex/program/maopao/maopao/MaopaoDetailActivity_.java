/*
 * Extends MaopaoDetailActivity so that its fields are filled from intent extras and its views are
 * bound to the layout. In onCreate it installs its own OnViewChangedNotifier, registers itself and
 * reads the extras before the base onCreate runs, then puts the previous notifier back. Each
 * setContentView overload fires the notifier, which calls onViewChanged to bind listView and
 * swipeRefreshLayout and then run init(). IntentBuilder_ writes extras under the same key
 * constants that injectExtras_ reads, so the builder and the injection must keep matching keys and
 * types.
 */
package net.bradadex.program.maopao.maopao;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.echo.plank.R;

import net.bradadex.program.maopao.model.Maopao;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MaopaoDetailActivity_
        extends MaopaoDetailActivity
        implements HasViews, OnViewChangedListener {

    /**
     * Extra keys shared by IntentBuilder_ (writing) and injectExtras_ (reading). Changing a key on
     * one side only makes that field keep its default.
     */
    public static final String M_MAOPAO_OBJECT_EXTRA = "mMaopaoObject";
    public static final String M_CLICK_PARAM_EXTRA = "mClickParam";
    public static final String IS_PRIVATE_EXTRA = "isPrivate";
    public static final String M_TWEET_ID_EXTRA = "mTweetId";
    public static final String M_IS_START_FROM_NOTIFICATION_EXTRA = "mIsStartFromNotification";
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier sets the static current notifier and returns the old one. This means the
        // registration made inside init_ goes to this activity's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        // Runs before super.onCreate, so the base onCreate already sees the fields filled from the
        // extras.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the earlier notifier so that later registrations by other components don't land
        // on this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the base onCreate returns, so listView, swipeRefreshLayout and
        // init() are only available from this point on.
        setContentView(R.layout.activity_maopao_detail_mp);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast to the caller's expected type. It returns null when the id is not in the
        // current content view.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // The listener goes to whichever notifier is current, which is the one installed at the
        // start of onCreate.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding follows every content change, so init() runs again each time any setContentView
        // overload is called.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static MaopaoDetailActivity_.IntentBuilder_ intent(Context context) {
        return new MaopaoDetailActivity_.IntentBuilder_(context);
    }

    public static MaopaoDetailActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MaopaoDetailActivity_.IntentBuilder_(fragment);
    }

    public static MaopaoDetailActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new MaopaoDetailActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume these ids are a ListView and a SwipeRefreshLayout in the layout set in
        // onCreate.
        listView = (ListView) hasViews.internalFindViewById(R.id.listView);
        swipeRefreshLayout = (SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipeRefreshLayout);
        init();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is inflated before the base call so the base class can add to or adjust the
        // same menu.
        getMenuInflater().inflate(R.menu.common_more, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // action_more goes to action_more() and the toolbar home button goes to close(). Both
        // consume the event, and any other item falls through to the base class.
        if (itemId == R.id.action_more) {
            action_more();
            return true;
        }
        if (itemId == android.R.id.home) {
            close();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A field is only overwritten when its key is present. With no extras, or a missing key, the
     * field keeps whatever value it already had.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(M_MAOPAO_OBJECT_EXTRA)) {
                mMaopaoObject = ((Maopao.MaopaoObject) extras_.getSerializable(M_MAOPAO_OBJECT_EXTRA));
            }
            if (extras_.containsKey(M_CLICK_PARAM_EXTRA)) {
                mClickParam = ((MaopaoDetailActivity.ClickParam) extras_.getSerializable(M_CLICK_PARAM_EXTRA));
            }
            if (extras_.containsKey(IS_PRIVATE_EXTRA)) {
                isPrivate = extras_.getBoolean(IS_PRIVATE_EXTRA);
            }
            if (extras_.containsKey(M_TWEET_ID_EXTRA)) {
                mTweetId = extras_.getInt(M_TWEET_ID_EXTRA);
            }
            if (extras_.containsKey(M_IS_START_FROM_NOTIFICATION_EXTRA)) {
                mIsStartFromNotification = extras_.getBoolean(M_IS_START_FROM_NOTIFICATION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras whenever the intent is replaced, so the fields follow the new
        // intent. The views are not rebound here.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handler sees every result first. The login branch below runs after it.
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_LOGIN reaches onResultLogin. Other codes go only to the base handler.
        if (requestCode == RESULT_LOGIN) {
            onResultLogin(resultCode, data);
        }
    }

    /**
     * Fluent builder for intents that open this activity, holding the calling fragment when there
     * is one so results return to it.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MaopaoDetailActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // Uses the fragment's activity as the context, so the fragment must already be
            // attached when the builder is created.
            super(fragment.getActivity(), MaopaoDetailActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MaopaoDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start priority: support fragment, then platform fragment, then an Activity context,
            // then any other context. Only the support-fragment call drops lastOptions.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result. The
                        // requestCode is therefore ignored and the activity is only started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores its value under the matching key constant, which injectExtras_ reads
         * into the field of the same name.
         */
        public IntentBuilder_ mMaopaoObject(Maopao.MaopaoObject mMaopaoObject) {
            return super.extra(M_MAOPAO_OBJECT_EXTRA, mMaopaoObject);
        }

        public IntentBuilder_ mClickParam(MaopaoDetailActivity.ClickParam mClickParam) {
            return super.extra(M_CLICK_PARAM_EXTRA, mClickParam);
        }

        public IntentBuilder_ isPrivate(boolean isPrivate) {
            return super.extra(IS_PRIVATE_EXTRA, isPrivate);
        }

        public IntentBuilder_ mTweetId(int mTweetId) {
            return super.extra(M_TWEET_ID_EXTRA, mTweetId);
        }

        public IntentBuilder_ mIsStartFromNotification(boolean mIsStartFromNotification) {
            return super.extra(M_IS_START_FROM_NOTIFICATION_EXTRA, mIsStartFromNotification);
        }

    }

}

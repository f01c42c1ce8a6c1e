/*
 * Wires UserDetailActivity to its layout and intent. onCreate swaps in this activity's own
 * notifier, registers the activity on it and copies the globalKey extra, then inflates the layout.
 * Inflating fires onViewChanged, which looks up the three views and only then calls init, so init
 * always sees bound views and the injected key. IntentBuilder_ starts this class from a support
 * fragment, with the key stored under GLOBAL_KEY_EXTRA.
 */
package net.bradadex.program.maopao.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.echo.plank.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserDetailActivity_
        extends UserDetailActivity
        implements HasViews, OnViewChangedListener {

    public static final String GLOBAL_KEY_EXTRA = "globalKey";
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The private notifier is made current around init_ so that the static
        // registerOnViewChangedListener call records this activity on it. The previous notifier is
        // restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after super.onCreate, so the onViewChanged callback, and with it init,
        // runs once the activity is created and the extra is injected.
        setContentView(R.layout.activity_user_detail);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * All three setContentView overloads notify the listener, so whichever one sets the layout
     * triggers the view lookup and init.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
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

    public static UserDetailActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragmentSupport) {
        return new UserDetailActivity_.IntentBuilder_(fragmentSupport);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each id must exist in activity_user_detail; the result is cast to the field's view type.
        icon = (ImageView) hasViews.internalFindViewById(R.id.icon);
        name = (TextView) hasViews.internalFindViewById(R.id.name);
        slogan = (TextView) hasViews.internalFindViewById(R.id.slogan);
        init();
    }

    /**
     * An intent with no extras, or without the "globalKey" key, leaves the field as it was.
     */
    private void injectExtras_() {
        Bundle extras_ = this.getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(GLOBAL_KEY_EXTRA)) {
                globalKey = extras_.getString(GLOBAL_KEY_EXTRA);
            }
        }
    }

    /**
     * A replacing intent re-reads the key, but init is not called again here.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_> {

        private android.support.v4.app.Fragment fragmentSupport_;

        /**
         * The fragment's activity is the context, so the fragment must be attached when the
         * builder is created.
         */
        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), UserDetailActivity_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starting through the fragment sends the result to the fragment rather than to its
         * activity.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            fragmentSupport_.startActivityForResult(intent, requestCode);
            return new PostActivityStarter(context);
        }

        /**
         * Stores the key under "globalKey", the same name injectExtras_ reads back.
         */
        public IntentBuilder_ globalKey(String globalKey) {
            return super.extra(GLOBAL_KEY_EXTRA, globalKey);
        }

    }

}

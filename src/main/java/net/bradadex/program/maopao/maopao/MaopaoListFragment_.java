/*
 * Extends MaopaoListFragment so that arguments are injected and views are bound across the
 * fragment lifecycle. onCreate reads the arguments into fields and registers this fragment with
 * its own notifier. onCreateView keeps the base view or inflates a fallback layout, and
 * onViewCreated fires the notifier so onViewChanged binds the views, hooks the float button and
 * calls init(). onDestroyView drops every view reference so the next view creation binds fresh
 * ones. FragmentBuilder_ fills the argument bundle that injectFragmentArguments_ later reads.
 */
package net.bradadex.program.maopao.maopao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.echo.plank.R;
import com.melnykov.fab.FloatingActionButton;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MaopaoListFragment_
        extends MaopaoListFragment
        implements HasViews, OnViewChangedListener {

    public static final String M_TYPE_ARG = "mType";
    public static final String USER_ID_ARG = "userId";
    public static final String OWNER_ID_ARG = "ownerId";
    public static final String SHOW_UNREAD_TEXT_VIEW_ARG = "showUnreadTextView";
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
    /**
     * Root of the current view hierarchy. It is null before onCreateView and after onDestroyView.
     */
    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Same notifier swap as an activity: registration during init_ targets this fragment's
        // notifier, and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups before the view exists or after it is destroyed return null instead of throwing.
        return (contentView == null) ? null : (T) contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class wins. The fallback layout is inflated only when the
        // base returns null.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_maopao_list_mp, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the destroyed view hierarchy be released. They are rebound on the
        // next onViewCreated.
        contentView = null;
        listView = null;
        blankLayout = null;
        commonEnterRoot = null;
        floatButton = null;
        unreadCountTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fired only once the view exists, so internalFindViewById can see contentView.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listView = ((ListView) hasViews.internalFindViewById(R.id.listView));
        blankLayout = hasViews.internalFindViewById(R.id.blankLayout);
        commonEnterRoot = hasViews.internalFindViewById(R.id.commonEnterRoot);
        floatButton = ((FloatingActionButton) hasViews.internalFindViewById(R.id.floatButton));
        unreadCountTextView = ((TextView) hasViews.internalFindViewById(R.id.unreadCountTextView));
        // The float button may be missing from the layout, so the click handler is attached only
        // when it was found.
        if (floatButton != null) {
            floatButton.setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MaopaoListFragment_.this.floatButton();
                        }
                    }
            );
        }
        // Runs after all fields are bound, and again whenever the view is recreated.
        init();
    }

    /**
     * Called once from onCreate. A key that is absent leaves its field at its current value.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(M_TYPE_ARG)) {
                mType = ((MaopaoListFragment.Type) args_.getSerializable(M_TYPE_ARG));
            }
            if (args_.containsKey(USER_ID_ARG)) {
                userId = args_.getInt(USER_ID_ARG);
            }
            if (args_.containsKey(OWNER_ID_ARG)) {
                ownerId = args_.getInt(OWNER_ID_ARG);
            }
            if (args_.containsKey(SHOW_UNREAD_TEXT_VIEW_ARG)) {
                showUnreadTextView = args_.getBoolean(SHOW_UNREAD_TEXT_VIEW_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<MaopaoListFragment_.FragmentBuilder_, MaopaoListFragment> {

        @Override
        public MaopaoListFragment build() {
            // Builds this subclass, not the base, so that argument injection and view binding take
            // place.
            MaopaoListFragment_ fragment_ = new MaopaoListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter writes under the key constant that injectFragmentArguments_ reads into the
         * field of the same name.
         */
        public MaopaoListFragment_.FragmentBuilder_ mType(MaopaoListFragment.Type mType) {
            args.putSerializable(M_TYPE_ARG, mType);
            return this;
        }

        public MaopaoListFragment_.FragmentBuilder_ userId(int userId) {
            args.putInt(USER_ID_ARG, userId);
            return this;
        }

        public MaopaoListFragment_.FragmentBuilder_ ownerId(int ownerId) {
            args.putInt(OWNER_ID_ARG, ownerId);
            return this;
        }

        public MaopaoListFragment_.FragmentBuilder_ showUnreadTextView(boolean showUnreadTextView) {
            args.putBoolean(SHOW_UNREAD_TEXT_VIEW_ARG, showUnreadTextView);
            return this;
        }

    }

}

/*
 * Extends PrivateMaopaoListFragment so that its mType and userId arguments are injected and its
 * views are bound. onCreate registers this fragment with its own notifier and reads the arguments.
 * onCreateView keeps the base view or inflates the private-list layout, and onViewCreated triggers
 * onViewChanged, which binds the list, blank layout, entry root and float button before calling
 * init(). onDestroyView clears those references, and FragmentBuilder_ fills the argument bundle
 * read at creation.
 */
package net.bradadex.program.maopao.maopao;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.echo.plank.R;
import com.melnykov.fab.FloatingActionButton;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PrivateMaopaoListFragment_
        extends PrivateMaopaoListFragment
        implements HasViews, OnViewChangedListener {

    public static final String M_TYPE_ARG = "mType";
    public static final String USER_ID_ARG = "userId";
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registration during init_ goes to this fragment's notifier. The previous notifier is
        // restored after the base onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the window between onCreateView and onDestroyView.
        return (contentView == null) ? null : (T) contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fallback layout is used only when the base class supplies no view.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_private_maopao_list_mp, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the references lets the old hierarchy be released. They are rebound on the next
        // onViewCreated.
        contentView = null;
        listView = null;
        blankLayout = null;
        commonEnterRoot = null;
        floatButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding happens here because contentView is set by now.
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
        // The float button's click is wired only if the layout contains it.
        if (floatButton != null) {
            floatButton.setOnClickListener(
                    new android.view.View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            PrivateMaopaoListFragment_.this.floatButton();
                        }
                    }
            );
        }
        // init() runs after binding, and again every time the view is recreated.
        init();
    }

    /**
     * A field changes only when its key is present in the arguments.
     */
    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(M_TYPE_ARG)) {
                mType = ((PrivateMaopaoListFragment.Type) args_.getSerializable(M_TYPE_ARG));
            }
            if (args_.containsKey(USER_ID_ARG)) {
                userId = args_.getInt(USER_ID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, PrivateMaopaoListFragment> {

        @Override
        public PrivateMaopaoListFragment build() {
            // Returns this subclass so that injection and binding run for the built fragment.
            PrivateMaopaoListFragment_ fragment_ = new PrivateMaopaoListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * The keys written here must match those read in injectFragmentArguments_.
         */
        public FragmentBuilder_ mType(PrivateMaopaoListFragment.Type mType) {
            args.putSerializable(M_TYPE_ARG, mType);
            return this;
        }

        public FragmentBuilder_ userId(int userId) {
            args.putInt(USER_ID_ARG, userId);
            return this;
        }

    }

}

/*
 * Subclass of TabMoreFragment that does its setup work. onCreate registers the fragment for view
 * changes through a temporarily swapped notifier, then restores the previous one. onCreateView
 * uses the superclass's view or inflates fragment_tab_more. onViewCreated triggers onViewChanged,
 * which binds three header views, attaches the row click handlers and finally calls init(). The
 * builder adds no arguments of its own, and no arguments are read here.
 */
package com.echo.plank.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.echo.plank.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_tab_more, binds the header views and the row clicks, and then
 * calls init().
 */
public final class TabMoreFragment_
        extends TabMoreFragment
        implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null outside the window between onCreateView and onDestroyView, so every lookup
        // in onViewChanged yields null then.
        return (contentView == null) ? null : (T) contentView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass is kept, and the layout is not inflated.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_tab_more, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view fields are cleared so the fragment does not hold the destroyed hierarchy.
        // onViewChanged sets them again for the next view.
        contentView = null;
        userHeadImageView = null;
        userNameTextView = null;
        userInfoTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Only registers the listener; unlike RankFragment_, there are no arguments to inject.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view exists, so the lookups below find their views.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The field userHeadImageView is filled from the id userHeadIconImageView.
        userHeadImageView = ((ImageView) hasViews.internalFindViewById(R.id.userHeadIconImageView));
        userNameTextView = ((TextView) hasViews.internalFindViewById(R.id.userNameTextView));
        userInfoTextView = ((TextView) hasViews.internalFindViewById(R.id.userInfoTextView));
        {
            // userNameTextView is bound to a field above and also made clickable here. It is
            // looked up again by id rather than read from the field.
            View view = hasViews.internalFindViewById(R.id.userNameTextView);
            // A layout without this id simply gets no listener. Each block below follows the same
            // rule.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The listener calls the outer fragment's method through
                        // TabMoreFragment_.this, which is the fragment instance.
                        TabMoreFragment_.this.showUser();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.privateMaopaoLinearLayout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TabMoreFragment_.this.showPrivateMaopao();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.collectionsLinearLayout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TabMoreFragment_.this.showCollections();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.fitNewsLinearLayout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TabMoreFragment_.this.showFitNews();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.contributorLinearLayout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TabMoreFragment_.this.showContributorList();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.settingsLinearLayout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TabMoreFragment_.this.showSettings();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.contactMeTextView);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TabMoreFragment_.this.contactMe();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.followUsLinearLayout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TabMoreFragment_.this.followUs();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.joinQQGroupLinearLayout);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        TabMoreFragment_.this.joinQQGroup();
                    }
                });
            }
        }
        // Runs after the fields and every listener are in place.
        init();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<TabMoreFragment_.FragmentBuilder_, TabMoreFragment> {

        @Override
        public TabMoreFragment build() {
            TabMoreFragment_ fragment_ = new TabMoreFragment_();
            // args holds only what FragmentBuilder itself puts there, since this builder has no
            // setters.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}

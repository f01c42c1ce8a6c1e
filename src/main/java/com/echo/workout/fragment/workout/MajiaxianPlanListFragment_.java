/*
 * Extends MajiaxianPlanListFragment with the lifecycle wiring that fills its view fields and hooks
 * up the intro click. onCreate registers this instance with its own OnViewChangedNotifier.
 * onCreateView keeps the root view in contentView_, inflating the layout when the parent returns
 * none. onViewCreated then fires the notifier, which calls onViewChanged to look up the views,
 * attach the click and invoke init(). Instances come from builder(), whose build() sets the
 * collected arguments on a new MajiaxianPlanListFragment_.
 */
package com.echo.workout.fragment.workout;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.echo.workout.R;
import com.echo.workout.view.LoadingView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that inflates fragment_actions_plan_list, binds the views and the intro click, and
 * then calls init().
 */
public final class MajiaxianPlanListFragment_
    extends MajiaxianPlanListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view from onCreateView and the only view internalFindViewById searches; it is cleared
     * again in onDestroyView.
     */
    private View contentView_;
    /**
     * Per-instance notifier: the listener registered during onCreate lands here, and onViewCreated
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier while init_ registers the listener, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ must run while the swap is in effect, so that registerOnViewChangedListener
        // reaches this instance's notifier rather than the one that was active before.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Lookups return null before onCreateView and after onDestroyView; the unchecked cast
        // means a wrong T only fails where the caller assigns the result.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the parent's onCreateView takes precedence. Inflation uses attachToRoot
        // false because the fragment manager adds the returned view to the container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_actions_plan_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent detaches the presenter first; the view references are then dropped.
        super.onDestroyView();
        contentView_ = null;
        recyclerView = null;
        progressWheel = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The parent creates the presenter before the notifier binds views and calls init().
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MajiaxianPlanListFragment_.FragmentBuilder_ builder() {
        return new MajiaxianPlanListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycleView));
        progressWheel = ((LoadingView) hasViews.internalFindViewById(R.id.progress_wheel));
        // The listener is attached only when the layout has this id; a missing view is skipped
        // without error.
        View mjxIntroTextView = hasViews.internalFindViewById(R.id.mjxIntroTextView);
        if (mjxIntroTextView!= null) {
            mjxIntroTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    MajiaxianPlanListFragment_.this.showWeidian();
                }

            }
            );
        }
        // init() runs last, after both fields are assigned, so it can use recyclerView and
        // progressWheel; either is still null if its id is absent from the layout.
        init();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MajiaxianPlanListFragment_.FragmentBuilder_, MajiaxianPlanListFragment>
    {


        @Override
        public MajiaxianPlanListFragment build() {
            MajiaxianPlanListFragment_ fragment_ = new MajiaxianPlanListFragment_();
            // args is the Bundle held by the inherited FragmentBuilder; this builder adds no keys
            // of its own.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}

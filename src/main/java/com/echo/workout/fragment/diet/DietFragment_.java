/*
 * Adds generated injection to DietFragment. onCreate makes this fragment's notifier current, loads
 * the recommend times, registers itself and copies the day, day index and compare-to-today
 * arguments. It then runs the base onCreate and puts back the old notifier. onCreateView keeps the
 * root view in contentView_, onViewCreated notifies, and onViewChanged binds the loading view and
 * list from that root and calls init(). onDestroyView clears the root and both views.
 * FragmentBuilder_ creates an instance with the arguments set.
 */
package com.echo.workout.fragment.diet;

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
 * Subclass that inflates diet_layout, injects the arguments and the recommend times, binds the
 * views, and then calls init().
 */
public final class DietFragment_
    extends DietFragment
    implements HasViews, OnViewChangedListener
{


    /**
     * Bundle keys shared by FragmentBuilder_ and injectFragmentArguments_.
     */
    public final static String DAY_ARG = "day";
    public final static String DAY_INDEX_ARG = "dayIndex";
    public final static String COMPARE_TO_TODAY_ARG = "compareToToday";
    /**
     * Root view from onCreateView; it is null before that and after onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Without a root view every lookup returns null instead of throwing.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent returns null here, so the layout is inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment manager adds the returned view to
            // container itself.
            contentView_ = inflater.inflate(R.layout.diet_layout, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the root and the bound views while the fragment object may live on; the next
        // onViewCreated binds them again.
        contentView_ = null;
        progressWheel = null;
        recyclerView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Read in onCreate, so it is loaded once per fragment instance, not once per view.
        recommendTimes = getResources().getStringArray(R.array.diet_recommend_list);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after contentView_ is set, so lookups succeed; init() thus runs each time the view
        // is made again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static DietFragment_.FragmentBuilder_ builder() {
        return new DietFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        progressWheel = ((LoadingView) hasViews.internalFindViewById(R.id.progress_wheel));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.recycleView));
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys that are present override fields.
        if (args_!= null) {
            if (args_.containsKey(DAY_ARG)) {
                day = args_.getString(DAY_ARG);
            }
            if (args_.containsKey(DAY_INDEX_ARG)) {
                // getInt returns 0 if the key holds another type.
                dayIndex = args_.getInt(DAY_INDEX_ARG);
            }
            if (args_.containsKey(COMPARE_TO_TODAY_ARG)) {
                compareToToday = args_.getInt(COMPARE_TO_TODAY_ARG);
            }
        }
    }

    /**
     * Each setter writes one key into the arguments. build() returns a DietFragment_ carrying
     * them.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<DietFragment_.FragmentBuilder_, DietFragment>
    {


        @Override
        public DietFragment build() {
            // A DietFragment_ is created so its injection hooks run, even though the declared
            // return type is DietFragment.
            DietFragment_ fragment_ = new DietFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public DietFragment_.FragmentBuilder_ day(String day) {
            // A key not set here is skipped by injectFragmentArguments_, leaving that field at its
            // default.
            args.putString(DAY_ARG, day);
            return this;
        }

        public DietFragment_.FragmentBuilder_ dayIndex(int dayIndex) {
            args.putInt(DAY_INDEX_ARG, dayIndex);
            return this;
        }

        public DietFragment_.FragmentBuilder_ compareToToday(int compareToToday) {
            args.putInt(COMPARE_TO_TODAY_ARG, compareToToday);
            return this;
        }

    }

}

/*
 * Wires CourseFragment into AndroidAnnotations. In onCreate it copies bundle arguments into the
 * annotated fields and registers for view-change events. After the view exists it binds each
 * @ViewById field by ID, attaches the start-button click, and only then calls init. It clears
 * those view references when the view is destroyed. The nested builder stores arguments under the
 * same keys that injection reads.
 */
package com.echo.workout.fragment.workout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.echo.workout.R;
import com.echo.workout.view.LoadingView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class CourseFragment_
    extends CourseFragment
    implements HasViews, OnViewChangedListener
{


    /**
     * Bundle keys shared by the builder and injectFragmentArguments_; both sides must use the same
     * strings.
     */
    public final static String SHOW_TYPE_ARG = "showType";
    public final static String IS_MAJIAXIAN_COURSE_DETAIL_ARG = "isMajiaxianCourseDetail";
    public final static String DAY_ARG = "day";
    public final static String IS_NEW_USER_ARG = "isNewUser";
    public final static String IS_CHARGE_ARG = "isCharge";
    public final static String UID_ARG = "uid";
    public final static String COURSE_ID_ARG = "courseId";
    public final static String IS_TODAY_ARG = "isToday";
    public final static String IS_CHOOSING_PLAN_ARG = "isChoosingPlan";
    public final static String PLAN_ID_ARG = "planId";
    private View contentView_;
    /**
     * Per-instance notifier that delivers this fragment's view-created event to onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The shared static notifier is swapped to this instance's while init_ registers a
        // listener, then restored, so the registration lands only on this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so every lifecycle method sees them.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // The base Fragment returns no view, so the course layout is inflated here; the
            // container is not attached because the framework adds the view itself.
            contentView_ = inflater.inflate(R.layout.fragment_course, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Runs the parent's presenter detach first, then drops every view reference so the old
        // view tree is not kept.
        super.onDestroyView();
        contentView_ = null;
        listView = null;
        startTrainFrameLayout = null;
        startTrainButton = null;
        progressBar = null;
        contentLinearLayout = null;
        loadingView = null;
        restViewStub = null;
        leaveViewStub = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // super.onViewCreated creates the presenter before the notifier fires, so init, reached
        // through onViewChanged, can use it.
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static CourseFragment_.FragmentBuilder_ builder() {
        return new CourseFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All view fields are assigned before init so it finds them bound.
        listView = ((StickyListHeadersListView) hasViews.internalFindViewById(R.id.listView));
        startTrainFrameLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.startTrainFrameLayout));
        startTrainButton = ((TextView) hasViews.internalFindViewById(R.id.startTrainTextView));
        progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progressBar));
        contentLinearLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.contentLinearLayout));
        loadingView = ((LoadingView) hasViews.internalFindViewById(R.id.loadingView));
        restViewStub = ((ViewStub) hasViews.internalFindViewById(R.id.restViewStub));
        leaveViewStub = ((ViewStub) hasViews.internalFindViewById(R.id.leaveViewStub));
        // The click listener is attached only when the button exists in the layout.
        if (startTrainButton!= null) {
            startTrainButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CourseFragment_.this.onStartTrainButtonClick();
                }

            }
            );
        }
        init();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A key that is absent keeps the field's declared default, such as today's date for day.
        if (args_!= null) {
            if (args_.containsKey(IS_TODAY_ARG)) {
                isToday = args_.getBoolean(IS_TODAY_ARG);
            }
            if (args_.containsKey(DAY_ARG)) {
                day = args_.getString(DAY_ARG);
            }
            if (args_.containsKey(SHOW_TYPE_ARG)) {
                showType = args_.getInt(SHOW_TYPE_ARG);
            }
            if (args_.containsKey(IS_CHOOSING_PLAN_ARG)) {
                isChoosingPlan = args_.getBoolean(IS_CHOOSING_PLAN_ARG);
            }
            if (args_.containsKey(PLAN_ID_ARG)) {
                planId = args_.getInt(PLAN_ID_ARG);
            }
            if (args_.containsKey(IS_MAJIAXIAN_COURSE_DETAIL_ARG)) {
                isMajiaxianCourseDetail = args_.getBoolean(IS_MAJIAXIAN_COURSE_DETAIL_ARG);
            }
            if (args_.containsKey(COURSE_ID_ARG)) {
                courseId = args_.getInt(COURSE_ID_ARG);
            }
            if (args_.containsKey(IS_NEW_USER_ARG)) {
                isNewUser = args_.getBoolean(IS_NEW_USER_ARG);
            }
            if (args_.containsKey(IS_CHARGE_ARG)) {
                isCharge = args_.getBoolean(IS_CHARGE_ARG);
            }
            if (args_.containsKey(UID_ARG)) {
                uid = args_.getString(UID_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<CourseFragment_ .FragmentBuilder_, CourseFragment>
    {


        @Override
        public CourseFragment build() {
            // The instance is the subclass, so argument injection and view binding take place.
            CourseFragment_ fragment_ = new CourseFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public CourseFragment_ .FragmentBuilder_ isToday(boolean isToday) {
            args.putBoolean(IS_TODAY_ARG, isToday);
            return this;
        }

        public CourseFragment_ .FragmentBuilder_ day(String day) {
            args.putString(DAY_ARG, day);
            return this;
        }

        public CourseFragment_ .FragmentBuilder_ showType(int showType) {
            args.putInt(SHOW_TYPE_ARG, showType);
            return this;
        }

        public CourseFragment_ .FragmentBuilder_ isChoosingPlan(boolean isChoosingPlan) {
            args.putBoolean(IS_CHOOSING_PLAN_ARG, isChoosingPlan);
            return this;
        }

        public CourseFragment_ .FragmentBuilder_ planId(int planId) {
            args.putInt(PLAN_ID_ARG, planId);
            return this;
        }

        public CourseFragment_ .FragmentBuilder_ isMajiaxianCourseDetail(boolean isMajiaxianCourseDetail) {
            args.putBoolean(IS_MAJIAXIAN_COURSE_DETAIL_ARG, isMajiaxianCourseDetail);
            return this;
        }

        public CourseFragment_ .FragmentBuilder_ courseId(int courseId) {
            args.putInt(COURSE_ID_ARG, courseId);
            return this;
        }

        public CourseFragment_ .FragmentBuilder_ isNewUser(boolean isNewUser) {
            args.putBoolean(IS_NEW_USER_ARG, isNewUser);
            return this;
        }

        public CourseFragment_ .FragmentBuilder_ isCharge(boolean isCharge) {
            args.putBoolean(IS_CHARGE_ARG, isCharge);
            return this;
        }

        public CourseFragment_ .FragmentBuilder_ uid(String uid) {
            args.putString(UID_ARG, uid);
            return this;
        }

    }

}

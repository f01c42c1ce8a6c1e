/*
 * Shows the detail screen for one course and closes when a workout is done. start passes the title
 * and course id as extras. onCreate reads them before calling the base class, and onCreateFragment
 * builds a CourseFragment for that course, flagged as a course detail for today. The activity is
 * registered on EventBus from onCreate to onDestroy.
 */
package com.echo.workout.activity.workout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.echo.workout.activity.base.FragmentContainerActivity;
import com.echo.workout.constant.MessageEvent;
import com.echo.workout.fragment.workout.CourseFragment_;
import com.echo.workout.utils.PreferencesUtils;

import de.greenrobot.event.EventBus;

public class MajiaxianCourseActivity extends FragmentContainerActivity {
    int courseId;
    String title;

    public static void start(Context context, int courseId, String title) {
        Intent intent = new Intent(context, MajiaxianCourseActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("courseId", courseId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate so that courseId is already set if the base class
        // calls onCreateFragment from there; a missing id becomes 0.
        title = getIntent().getStringExtra("title");
        courseId = getIntent().getIntExtra("courseId", 0);
        super.onCreate(savedInstanceState);
        setTitle(title);
        // The course title is saved under the "train" preference key.
        PreferencesUtils.putString(this, "train", title);
        EventBus.getDefault().register(this);
    }

    @Override
    public Fragment onCreateFragment() {
        return CourseFragment_.builder()
                .isMajiaxianCourseDetail(true)
                .isToday(true)
                .courseId(courseId).build();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Runs on the main thread, so finish is called there.
     */
    public void onEventMainThread(MessageEvent.WorkoutDone workoutDone) {
        finish();
    }
}

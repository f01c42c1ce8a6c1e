/*
 * Hosts the plan list fragment in a single-fragment container screen and sets the title by whether
 * the caller says a plan already exists.
 */
package com.echo.workout.activity.workout.train;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.echo.workout.activity.base.FragmentContainerActivity;
import com.echo.workout.fragment.workout.MajiaxianPlanListFragment_;

public class MajiaxianPlanListActivity extends FragmentContainerActivity {
    public static void start(Context context) {
        Intent starter = new Intent(context, MajiaxianPlanListActivity.class);
        context.startActivity(starter);
    }

    /**
     * The flag only picks the title; the one-argument start leaves it out, and onCreate then reads
     * it as false.
     */
    public static void start(Context context, boolean hasPlan) {
        Intent starter = new Intent(context, MajiaxianPlanListActivity.class);
        starter.putExtra("hasPlan", hasPlan);
        context.startActivity(starter);
    }

    @Override
    public Fragment onCreateFragment() {
        return MajiaxianPlanListFragment_.builder().build();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // True shows the supplementary-training title; false or a missing extra shows the
        // single-session title.
        boolean hasPlan = getIntent().getBooleanExtra("hasPlan", false);
        if (hasPlan) {
            setTitle("补充训练");
        } else {
            setTitle("单次训练");
        }
    }
}

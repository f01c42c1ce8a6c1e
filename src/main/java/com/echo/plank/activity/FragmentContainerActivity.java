package com.echo.plank.activity;

/**
 * A screen that shows the fragment of onCreateFragment(): com.echo.workout's
 * FragmentContainerActivity does the work.
 */
public abstract class FragmentContainerActivity extends com.echo.workout.activity.base.FragmentContainerActivity {
}

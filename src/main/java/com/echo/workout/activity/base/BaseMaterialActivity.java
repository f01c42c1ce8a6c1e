package com.echo.workout.activity.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the workout screens: an AppCompat activity whose screens set their own Toolbar.
 */
public class BaseMaterialActivity extends AppCompatActivity {
}

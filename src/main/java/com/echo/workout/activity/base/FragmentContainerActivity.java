package com.echo.workout.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;

import com.echo.workout.R;

/**
 * A toolbar with an up button over one fragment, which onCreateFragment makes when the screen is
 * first created. setTitle sets the toolbar's title.
 */
public abstract class FragmentContainerActivity extends BaseMaterialActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.workout_fragment_container);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, onCreateFragment()).commit();
        }
    }

    protected abstract Fragment onCreateFragment();
}

package com.echo.plank;

import android.support.v4.app.Fragment;

import com.echo.plank.activity.FragmentContainerActivity;
import com.echo.plank.fragment.SettingFragment;

public class SettingActivity extends FragmentContainerActivity {

    /**
     * The settings screen: training plan, reminder, account and about.
     */
    @Override
    public Fragment onCreateFragment() {
        return new SettingFragment();
    }
}

/*
 * Container screen whose content fragment is a PrivateMaopaoListFragment built with the time type.
 */
package com.echo.plank.activity;

import android.support.v4.app.Fragment;

import net.bradadex.program.maopao.maopao.PrivateMaopaoListFragment;
import net.bradadex.program.maopao.maopao.PrivateMaopaoListFragment_;

/**
 * @description 我的冒泡
 */
public class PrivateMaopaoListActivity extends FragmentContainerActivity {

    @Override
    public Fragment onCreateFragment() {
        // Builds a new fragment instance on each call, always with Type.time.
        return PrivateMaopaoListFragment_.builder().mType(PrivateMaopaoListFragment.Type.time).build();
    }

}

package com.echo.plank.activity;

import android.support.v4.app.Fragment;

import com.echo.plank.fragment.CollectionPostListFragmentCacheToFile;

public class CollectionPostListActivity extends FragmentContainerActivity {

    /**
     * Single-page container whose content is the file-cached list of collected posts.
     */
    @Override
    public Fragment onCreateFragment() {
        return new CollectionPostListFragmentCacheToFile();
    }
}

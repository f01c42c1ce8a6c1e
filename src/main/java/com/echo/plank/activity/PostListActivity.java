/*
 * Screen whose only content is a new PostListFragmentCacheToFile, supplied through
 * onCreateFragment.
 */
package com.echo.plank.activity;

import android.support.v4.app.Fragment;

import com.echo.plank.fragment.PostListFragmentCacheToFile;

public class PostListActivity extends FragmentContainerActivity {

    @Override
    public Fragment onCreateFragment() {
        return new PostListFragmentCacheToFile();
    }

}

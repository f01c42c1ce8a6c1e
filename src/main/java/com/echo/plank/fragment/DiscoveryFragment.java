/*
 * A fragment with no logic of its own; the AndroidAnnotations @EFragment annotation binds it to
 * the fragment_discovery layout.
 */
package com.echo.plank.fragment;

import android.support.v4.app.Fragment;

import com.echo.plank.R;

import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_discovery)
public class DiscoveryFragment extends Fragment {


    public DiscoveryFragment() {
        // Required empty public constructor
    }

}

/*
 * Shows android.preference Preferences inside a support Fragment. onCreate creates the
 * PreferenceManager, and addPreferencesFromResource uses it to build or extend a PreferenceScreen.
 * onCreateView then binds that screen to a new ListView. Preferences have to be added before the
 * view is created, because nothing rebinds the list afterwards.
 */
package com.echo.plank.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A support Fragment that shows a hierarchy of android.preference Preferences in a list, as the
 * platform PreferenceFragment does.
 */
public class PreferenceFragment extends Fragment {
    private PreferenceManager preferenceManager;
    private PreferenceScreen preferenceScreen;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on each onCreate. addPreferencesFromResource reads this field, so it has to be
        // called after onCreate.
        preferenceManager = new PreferenceManager(getActivity(), 100);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(getActivity());
        // Gives the list the platform list id, so it can be found by that id.
        listView.setId(android.R.id.list);
        // If no resource has been added yet, the list stays empty.
        if (preferenceScreen != null) {
            preferenceScreen.bind(listView);
        }
        return listView;
    }

    /**
     * Inflates the XML resource and adds its preferences to the current ones.
     */
    public void addPreferencesFromResource(int preferencesResId) {
        // The current screen is passed in, which is null on the first call. The returned screen
        // then holds the old preferences together with the new ones.
        preferenceScreen = preferenceManager.inflateFromResource(getActivity(), preferencesResId, preferenceScreen);
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceScreen;
    }

    /**
     * Needs addPreferencesFromResource to have run first, since preferenceScreen is null until
     * then.
     */
    public Preference findPreference(CharSequence key) {
        return preferenceScreen.findPreference(key);
    }
}

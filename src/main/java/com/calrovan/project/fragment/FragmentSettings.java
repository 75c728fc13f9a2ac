/*
 * Shows two switches bound to boolean keys in the default shared preferences. Each switch starts
 * from the stored value, or from the given default when the key is unset, and every toggle is
 * written straight back.
 */
package com.calrovan.project.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.calrovan.project.R;

/**
 * Two switches over the default shared preferences: notifications (on unless switched off) and
 * opening the drawer at start (off unless switched on). The defaults are the ones their readers use.
 */
public class FragmentSettings extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        initSwitch((SwitchCompat) rootView.findViewById(R.id.switchNotify), prefs,
                getString(R.string.notify_on_pref), true);
        initSwitch((SwitchCompat) rootView.findViewById(R.id.switchNavigationView), prefs,
                getString(R.string.navigation_view_pref), false);
        return rootView;
    }

    private void initSwitch(SwitchCompat switchCompat, final SharedPreferences prefs, final String key,
                            boolean defValue) {
        // The checked state is set before the listener is attached, so the initial load writes
        // nothing; in the other order the default would be stored as soon as the screen opens.
        switchCompat.setChecked(prefs.getBoolean(key, defValue));
        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() saves in the background, but readers in this process see the new value
                // at once through the in-memory preferences.
                prefs.edit().putBoolean(key, isChecked).apply();
            }
        });
    }
}

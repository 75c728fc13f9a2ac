/*
 * Hosts the settings screen: after the shared status bar, layout, billing, toolbar and theme setup
 * from the parent, it opens a navigation item whose fragment is FragmentSettings, titled with the
 * settings string and shown with the settings icon.
 */
package com.calrovan.project.activity;

import android.os.Bundle;

import com.calrovan.project.R;
import com.calrovan.project.fragment.FragmentSettings;
import com.calrovan.project.items.NavItem;

public class ActivitySettings extends ActivityAppParrent {

    private static final String TAG = "ActivitySettings";

    private static final int LAYOUT = R.layout.activity_settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initHideStatusBar();
        setContentView(LAYOUT);
        initBilling();
        initToolbar(true);
        initColorTheme(true, false);
        openNavigationItem(new NavItem(getString(R.string.settings), R.drawable.ic_settings, NavItem.EXTRA,
                FragmentSettings.class, null, true));

    }
}

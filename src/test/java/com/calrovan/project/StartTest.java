/*
 * Exercises the start path under Robolectric through Host: online, a first launch fills the shared
 * section list and map, records a loading-time event and opens the intro, and a launch after the
 * visit count has been raised opens the main screen; offline, a no-connection dialog appears whose
 * Enable and Cancel buttons both leave no current activity. Both tests share static state, which
 * reset clears before each one.
 */
package com.calrovan.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.calrovan.project.activity.ActivityIntro;
import com.calrovan.project.activity.ActivityMain;
import com.calrovan.project.util.Variables;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher screen loads the sections, then routes to the intro or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Host host = new Host("com.mojang.minecraftpe");

    @Before
    public void reset() {
        // Variables and FirebaseAnalytics.events are static and outlive a test, so without this
        // the size checks and events.get(0) would see data left by the other test.
        Variables.navItemList.clear();
        Variables.navItemMap.clear();
        FirebaseAnalytics.events.clear();
    }

    @Test
    public void onlineStartLoadsSectionsAndOpensIntroThenMain() {
        assertTrue(host.launch() instanceof ActivityIntro);
        assertEquals(10, Variables.navItemList.size());
        assertEquals("Home", Variables.navItemList.get(0).getTitle());
        // navItemMap is keyed by section title; its Mods entry must equal the list's second item.
        assertEquals(Variables.navItemList.get(1), Variables.navItemMap.get("Mods"));
        // The first event since reset; its label is a duration written as a number string, so it
        // parses and is never negative.
        FirebaseAnalytics.Event event = FirebaseAnalytics.events.get(0);
        assertEquals("Main", event.name);
        assertEquals("LoadingTime", event.params.getString("action"));
        assertTrue(Long.parseLong(event.params.getString("label")) >= 0);

        // ActivityMain counts the visits in first_launch_pref; a later launch goes straight to it.
        PreferenceManager.getDefaultSharedPreferences(Host.app()).edit()
                .putInt(Host.app().getString(R.string.first_launch_pref), 2).commit();
        assertTrue(host.launch() instanceof ActivityMain);
    }

    @Test
    public void offlineStartShowsNoConnectionDialog() {
        ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network makes the launch take the offline path.
        shadowOf(cm).setActiveNetworkInfo(null);

        host.launch();
        assertTrue(host.texts().contains("No connection"));
        host.tap("Enable");
        // Enable hands the Wi-Fi settings intent to another app and closes the app.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, host.handedOn.get(0).getAction());
        assertNull(host.current());

        host.launch();
        host.tap("Cancel");
        assertNull(host.current());
        assertEquals(1, host.handedOn.size());
        // An offline start never loads the sections, so the list cleared in reset stays empty.
        assertTrue(Variables.navItemList.isEmpty());
    }
}

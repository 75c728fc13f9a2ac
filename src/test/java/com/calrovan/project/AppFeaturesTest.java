/*
 * Robolectric tests that drive the app through its screens as a user would: favourites kept across
 * detail screens, settings switches and the drawer, push messages turned into notifications, and
 * the remove-ads purchase. setUp resets the static state in Variables and makes a new Host, whose
 * calls start screens, tap by visible text, let pending work run and list the texts on screen. The
 * tests read back the default shared preferences to check what the app stored. Purchases are
 * watched by giving each activity a BillingProcessor subclass that records product ids. The
 * library's success answer is played by calling onProductPurchased directly.
 */
package com.calrovan.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.calrovan.project.activity.ActivityAppParrent;
import com.calrovan.project.activity.ActivityFavorite;
import com.calrovan.project.activity.ActivityLoading;
import com.calrovan.project.activity.ActivityMaps;
import com.calrovan.project.activity.ActivityMain;
import com.calrovan.project.activity.ActivityMods;
import com.calrovan.project.activity.ActivitySettings;
import com.calrovan.project.activity.skins.ActivitySkinsViewer;
import com.calrovan.project.notif.CustomFirebaseInstanceIDService;
import com.calrovan.project.notif.CustomFirebaseMessagingService;
import com.calrovan.project.util.Variables;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J14 favourites, J16 settings, J17 push notification, J18 remove ads. */
@RunWith(RobolectricTestRunner.class)
public class AppFeaturesTest {

    private Host host;
    /**
     * JUnit builds a new test instance per test, so this starts empty each time and gathers
     * requests from every screen within one test.
     */
    private final List<String> purchaseAsked = new ArrayList<>();

    @Before
    public void setUp() {
        // These fields are static and outlive a test in the same process; a premium flag left over
        // from another test would hide the ads checked below.
        Variables.isPremium = false;
        Variables.navItemList.clear();
        Variables.navItemMap.clear();
        host = new Host("com.mojang.minecraftpe");
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Host.app());
    }

    private String str(int id) {
        return Host.app().getString(id);
    }

    /** The first element of a section file, as the section's card hands it to its detail screen. */
    private String sample(String asset) throws Exception {
        try (InputStream in = Host.app().getAssets().open(asset)) {
            // The first element of the asset's JSON array, serialized back to a string in the form
            // detail screens get under JSON_OBJECT.
            return new JSONArray(IOUtils.toString(in, "UTF-8")).getJSONObject(0).toString();
        }
    }

    /** Opens a detail screen for the element and taps its favourite heart. */
    private void tapFavourite(Class<? extends Activity> screen, String json) {
        host.start(new Intent(Host.app(), screen).putExtra("JSON_OBJECT", json));
        // The heart toggles: the first tap on an element stores it, and a second tap removes it
        // again.
        host.current().findViewById(R.id.imageViewFavorite).performClick();
        host.settle();
        // Leaving the detail screen lets the next start or tap act on a fresh screen.
        host.tap("Back");
    }

    private Activity openFavourites() {
        return host.start(new Intent(Host.app(), ActivityFavorite.class));
    }

    private List<String> tabTitles(Activity activity) {
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabLayout);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    @Test
    public void favouritesOfTwoTypesShowTwoTabs() throws Exception {
        tapFavourite(ActivityMods.class, sample("sections/mods.json"));
        tapFavourite(ActivityMaps.class, sample("sections/maps.json"));
        Activity favourites = openFavourites();
        assertTrue(favourites instanceof ActivityFavorite);
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.tabLayout).getVisibility());
        // Compared as sets, since only which tabs exist is checked, not their order.
        assertEquals(new HashSet<>(Arrays.asList("Mods", "Maps")), new HashSet<>(tabTitles(favourites)));
        host.tap("Mods");
        // "More Tools" and "Sky Island" are the names of the first elements of the mods and maps
        // files.
        assertTrue(host.texts().contains("More Tools"));
        host.tap("Maps");
        assertTrue(host.texts().contains("Sky Island"));
        // A tab shows only its own type, so the mod's name must be gone under Maps.
        assertFalse(host.texts().contains("More Tools"));
    }

    @Test
    public void oneTypeHidesTheTabStripAndNoneClosesWithAToast() throws Exception {
        String mod = sample("sections/mods.json");
        tapFavourite(ActivityMods.class, mod);
        Activity favourites = openFavourites();
        // With a single type the strip is hidden and its items are shown directly.
        assertEquals(View.GONE, favourites.findViewById(R.id.tabLayout).getVisibility());
        assertTrue(host.texts().contains("More Tools"));
        host.tap("Back");

        // Tapping the heart again removes it; the stored list keeps a hole, which counts as none.
        tapFavourite(ActivityMods.class, mod);
        // With nothing left the favourites screen doesn't stay, so the screen Host returns is some
        // other activity and a toast explains why.
        assertFalse(openFavourites() instanceof ActivityFavorite);
        assertEquals(str(R.string.favorite_is_empty), ShadowToast.getTextOfLatestToast());
    }

    /** Launches the app past the intro (a later launch) and returns the main screen. */
    private ActivityMain launchMain() {
        // A stored launch count of 5 makes this start count as a later launch, so the intro is
        // skipped.
        prefs().edit().putInt(str(R.string.first_launch_pref), 5).commit();
        Activity main = host.launch();
        // The activity's string form is the failure message, showing which screen came up instead.
        assertTrue(String.valueOf(main), main instanceof ActivityMain);
        return (ActivityMain) main;
    }

    /** Lets the drawer's slide (about half a second) run its course, then tells whether it is open. */
    private boolean drawerOpen(Activity activity) {
        // The main looper's clock is advanced 600 ms so the drawer's slide completes; settle then
        // runs whatever it left queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        host.settle();
        return ((DrawerLayout) activity.findViewById(R.id.drawer)).isDrawerOpen(GravityCompat.START);
    }

    @Test
    public void settingsSwitchesWriteThePrefsAndTheDrawerOpensAtStart() {
        host.start(new Intent(Host.app(), ActivitySettings.class));
        host.tap(str(R.string.settings_notify_title));
        host.tap(str(R.string.settings_navigation_view_title));
        // Each default here is the opposite of the expected value, so the check fails if the tap
        // never wrote the key.
        assertFalse(prefs().getBoolean(str(R.string.notify_on_pref), true));
        assertTrue(prefs().getBoolean(str(R.string.navigation_view_pref), false));
        host.tap("Back");
        // With the navigation-view preference on, the main screen opens with its drawer already
        // open.
        assertTrue(drawerOpen(launchMain()));
    }

    private Intent message(String body) {
        // The intent has the same action and "from" field as one Firebase Messaging delivers for a
        // topic.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .setClass(Host.app(), CustomFirebaseMessagingService.class)
                .putExtra("from", "/topics/news");
        // A null body gives a data-only message, which carries news_id "7" and no notification
        // body.
        return body == null ? intent.putExtra("news_id", "7") : intent.putExtra("gcm.notification.body", body);
    }

    private void deliver(Intent intent) {
        // Creating the service and calling startCommand hands it the intent directly.
        Robolectric.buildService(CustomFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    private List<Notification> notifications() {
        NotificationManager manager =
                (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void pushedMessagePostsANotificationThatOpensTheApp() throws Exception {
        deliver(message("New maps are in"));
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("New maps are in", shadowOf(notification).getContentText());
        assertEquals(str(R.string.app_name), shadowOf(notification).getContentTitle());
        // Sending the content intent records the started activity on the shadow application;
        // peekNextStartedActivity reads it without removing it.
        notification.contentIntent.send();
        assertEquals(ActivityLoading.class.getName(),
                shadowOf(Host.app()).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNotificationWhenSwitchedOffOrWithoutBodyAndTokenRefreshIsLogged() {
        deliver(message(null));
        assertTrue(notifications().isEmpty());
        // With notifications switched off, even a message with a body must post nothing.
        prefs().edit().putBoolean(str(R.string.notify_on_pref), false).commit();
        deliver(message("New maps are in"));
        assertTrue(notifications().isEmpty());

        // The token refresh event is sent to the ID service, which must log the token it read.
        Robolectric.buildService(CustomFirebaseInstanceIDService.class,
                new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The expected line is built from the same token lookup, and |= makes any matching log
            // line count.
            logged |= item.msg.equals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken());
        }
        assertTrue(logged);
    }

    /** Lets the test see the app's purchase requests; the real billing library still answers them. */
    private void recordPurchases(final ActivityAppParrent activity) {
        // The first processor is released before it is replaced. The subclass keeps the real
        // purchase call and only records the product id first.
        activity.bp.release();
        activity.bp = new BillingProcessor(activity, "YOUR_LICENSE_KEY", activity) {
            @Override
            public boolean purchase(Activity from, String productId) {
                purchaseAsked.add(productId);
                return super.purchase(from, productId);
            }
        };
    }

    /** Opens the drawer with its button and scrolls it down to the extra entries, as a person would. */
    private void openDrawerAtExtras() {
        host.tap(str(R.string.drawer_open));
        RecyclerView list = (RecyclerView) host.current().findViewById(R.id.fragment_drawer);
        // Scrolling to the last item lays out the extra entries at the end of the list, so they
        // can be tapped by their text.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        assertTrue(drawerOpen(host.current()));
    }

    private void assertUnpaid() {
        assertFalse(Variables.isPremium);
        // contains checks that the key is absent, not merely false, so nothing was written before
        // the answer.
        assertFalse(prefs().contains(str(R.string.premium_pref)));
    }

    private int adSlots(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recycleView);
        int slots = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // The adapter's view type for an ad card is the native_ads layout id, so matching
            // items are counted.
            slots += list.getAdapter().getItemViewType(i) == R.layout.native_ads ? 1 : 0;
        }
        return slots;
    }

    @Test
    public void removeAdsAsksTheBillingLibraryAndAPurchaseHidesTheEntry() {
        ActivityMain main = launchMain();
        assertTrue(adSlots(main) > 0); // the home section lists native ads
        recordPurchases(main);
        openDrawerAtExtras();
        // tap returns true only when some view carried that text.
        assertTrue(host.tap(str(R.string.remove_ads)));
        assertEquals(Arrays.asList("removeads"), purchaseAsked);
        // Choosing the entry also closes the drawer.
        assertFalse(drawerOpen(main));
        // With the drawer closed, the same text now reaches the options menu item, which sends a
        // second request.
        assertTrue(host.tap(str(R.string.remove_ads))); // now the options menu item
        assertEquals(Arrays.asList("removeads", "removeads"), purchaseAsked);
        // A request alone is not a purchase: nothing is stored until the library answers.
        assertUnpaid();

        main.onProductPurchased("removeads", null); // the billing library's answer, played by the test
        host.settle();
        assertTrue(Variables.isPremium);
        assertTrue(prefs().getBoolean(str(R.string.premium_pref), false));
        // After the purchase a new main screen replaces the old one, and its home section has no
        // ad cards.
        assertTrue(host.current() != main && host.current() instanceof ActivityMain);
        assertEquals(0, adSlots(host.current()));
        openDrawerAtExtras();
        assertTrue(host.texts().contains(str(R.string.settings)));
        assertFalse(host.texts().contains(str(R.string.remove_ads)));
        // Once the entry is gone, tap finds nothing with its text and returns false.
        assertFalse(host.tap(str(R.string.remove_ads)));
    }

    @Test
    public void aPurchaseFromAnyScreenIsKeptAndHidesAdCardsAndButtons() throws Exception {
        Intent mods = new Intent(Host.app(), ActivityMods.class)
                .putExtra("JSON_OBJECT", sample("sections/mods.json"));
        ActivityAppParrent details = (ActivityAppParrent) host.start(mods);
        recordPurchases(details);
        assertEquals(View.VISIBLE, details.findViewById(R.id.buttonRemoveAds).getVisibility());
        // This is the first recorded request; the settings screen below makes the second.
        details.findViewById(R.id.buttonRemoveAds).performClick();
        // The settings screen never reads the preferences before the library answers.
        ActivityAppParrent settings = (ActivityAppParrent) host.start(new Intent(Host.app(), ActivitySettings.class));
        recordPurchases(settings);
        assertTrue(host.tap(str(R.string.remove_ads)));
        assertEquals(Arrays.asList("removeads", "removeads"), purchaseAsked);
        assertUnpaid();

        settings.onProductPurchased("removeads", null); // the billing library's answer, played by the test
        host.settle();
        assertTrue(prefs().getBoolean(str(R.string.premium_pref), false));

        // Clearing only the static flag mimics a new process, so the flag must come back from
        // premium_pref when the main screen launches.
        Variables.isPremium = false; // the app starts anew and reads premium back
        launchMain();
        assertTrue(Variables.isPremium);
        details = (ActivityAppParrent) host.start(mods);
        assertEquals(View.GONE, details.findViewById(R.id.buttonRemoveAds).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.nativeAdsCardView).getVisibility());
        host.start(new Intent(Host.app(), ActivitySkinsViewer.class)); // the button goes with its word
        // The skins viewer must show exactly its title and its two buttons, with no remove-ads
        // text left among them.
        assertEquals(Arrays.asList(str(R.string.app_name), "Load skin file", "Save to Minecraft"), host.texts());
    }
}

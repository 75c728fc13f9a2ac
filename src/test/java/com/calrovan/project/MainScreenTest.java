/*
 * Exercises the intro, the main screen with its drawer, section card lists, ads and the drawer's
 * app actions by driving the app through a shared Host and checking screen texts, fragments,
 * dialogs and the intents the host records in handedOn. The Variables fields are static app-wide
 * state, so reset() clears them before each test. Most tests first call main(), which marks the
 * app as launched before and then launches it. The helper methods rely on that order: fragments(),
 * cards() and drawerOpen() expect the current activity to be an ActivityMain, and rows() and
 * pick() expect a list dialog to be showing.
 */
package com.calrovan.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ListView;

import com.calrovan.project.activity.ActivityIntro;
import com.calrovan.project.activity.ActivityMain;
import com.calrovan.project.ads.AdsInterstitial;
import com.calrovan.project.ads.AdsNative;
import com.calrovan.project.elements.Element;
import com.calrovan.project.elements.ElementList;
import com.calrovan.project.elements.ElementNative;
import com.calrovan.project.fragment.FragmentCustom;
import com.calrovan.project.fragment.FragmentNavDrawer;
import com.calrovan.project.interfaces.InterstitialBackListener;
import com.calrovan.project.items.NavItem;
import com.calrovan.project.json.JsonDataParser;
import com.calrovan.project.util.Helper;
import com.calrovan.project.util.Variables;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** J2-J5, J19, J20: intro, main screen and drawer, section cards, ads, app actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp") // tall enough for the whole drawer
public class MainScreenTest {

    /**
     * Built with the game's package name, the same argument the skins tests pass when the game has
     * to count as installed.
     */
    private final Host host = new Host("com.mojang.minecraftpe");
    /**
     * The app's default preferences, where main() writes the launch count and the rating test
     * reads appreciated_pref.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Host.app());

    @Before
    public void reset() {
        // The nav list and map are static and outlive a test, so sections loaded by one test would
        // otherwise stay for the next.
        Variables.navItemList.clear();
        Variables.navItemMap.clear();
        // Two tests set isPremium to true; resetting it keeps the ad checks in later tests from
        // being skipped.
        Variables.isPremium = false;
        Variables.isAppreciatedPref = false;
    }

    /** A later launch (no intro, no rating prompt) reaches the main screen. */
    private ActivityMain main() {
        // commit() writes synchronously, so the value is stored before launch() reads it; with no
        // value written, launch() lands on the intro instead, as in the first test.
        prefs.edit().putInt(Host.app().getString(R.string.first_launch_pref), 3).commit();
        return (ActivityMain) host.launch();
    }

    private FragmentManager fragments() {
        // Throws ClassCastException if the current activity is another screen, and
        // NullPointerException once the app has exited.
        return ((ActivityMain) host.current()).getSupportFragmentManager();
    }

    private boolean drawerOpen() {
        return ((FragmentNavDrawer) fragments().findFragmentById(R.id.fragment_drawer)).isDrawerOpen();
    }

    /** The open section's card list. */
    private RecyclerView cards() {
        // The fragment in the container is the section that is open now, so this reads the cards
        // of whichever section was chosen last.
        return (RecyclerView) fragments().findFragmentById(R.id.container).getView().findViewById(R.id.recycleView);
    }

    private void drawer(String item) {
        // Only the item tap is asserted, so a missing row fails the test here rather than in a
        // later assertion.
        host.tap("Open menu");
        assertTrue(host.tap(item));
    }

    /** The rows of the showing list dialog. */
    private List<String> rows() {
        ListView list = ((AlertDialog) Host.dialog()).getListView();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // String.valueOf turns a null item into "null" instead of throwing.
            rows.add(String.valueOf(list.getItemAtPosition(i)));
        }
        return rows;
    }

    private void pick(String row) {
        // indexOf gives -1 for a missing row, and the assertion fails before a click at -1 can
        // happen.
        int i = rows().indexOf(row);
        assertTrue(i >= 0);
        ((AlertDialog) Host.dialog()).getListView().performItemClick(null, i, i);
        // Lets the work the click posted run, so the effect of the choice is visible to the next
        // assertion.
        host.settle();
    }

    private Intent lastHandedOn() {
        // Throws IndexOutOfBoundsException when nothing has been handed on yet.
        return host.handedOn.get(host.handedOn.size() - 1);
    }

    @Test
    public void introSkipAndDoneOpenMain() {
        // No launch count is written here, so launch() opens the intro, which has five slides.
        assertEquals(5, ((ActivityIntro) host.launch()).getSlides().size());
        host.tap("SKIP");
        assertTrue(host.current() instanceof ActivityMain);

        ActivityIntro intro = (ActivityIntro) host.start(new Intent(Host.app(), ActivityIntro.class));
        // Index 4 is the last of the five slides, the page that shows DONE.
        intro.getPager().setCurrentItem(4);
        host.settle();
        host.tap("DONE");
        assertTrue(host.current() instanceof ActivityMain);
        assertTrue(intro.isFinishing());
    }

    @Test
    public void drawerListsSectionsAndOpensThem() {
        main();
        assertTrue(host.texts().contains("Skin Viewer")); // the first section, Home, opens at start
        host.tap("Open menu");
        List<String> texts = host.texts();
        // subList starts at the "Sections" header, dropping the texts that sit above the drawer
        // list.
        assertEquals(Arrays.asList("Sections", "Home", "Mods", "Maps", "Seeds", "Servers", "Textures",
                "Skins", "Wallpapers", "Community Maps", "More", "Remove ads", "More apps", "Social networks",
                "Share", "Rate the app", "Suggest content", "Favorites", "Settings"),
                texts.subList(texts.indexOf("Sections"), texts.size()));
        host.tap("Seeds");
        // Choosing a section also closes the drawer.
        assertFalse(drawerOpen());
        assertTrue(host.texts().containsAll(Arrays.asList("Village at Spawn", "Desert Temple")));
    }

    @Test
    public void backClosesDrawerPopsPromptsRateThenExitsOnDoubleBack() {
        main();
        host.tap("Open menu");
        host.tap("Back");
        assertFalse(drawerOpen());
        // Back with the drawer open only closes it and hands no intent on.
        assertTrue(host.handedOn.isEmpty());

        drawer("Maps");
        // Home from the start plus Maps gives two back stack entries.
        assertEquals(2, fragments().getBackStackEntryCount());
        host.tap("Back");
        assertEquals(1, fragments().getBackStackEntryCount());
        assertTrue(host.texts().contains("Skin Viewer"));

        host.tap("Back"); // first Back on the last level: the store page, once
        assertEquals("market://details?id=com.calrovan.project", lastHandedOn().getDataString());
        host.tap("Back");
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        // Waits 2100 ms so that the next Back falls outside the double-back window.
        ShadowLooper.idleMainLooper(2100, java.util.concurrent.TimeUnit.MILLISECONDS);
        host.tap("Back"); // too late: only the hint again
        assertTrue(host.current() instanceof ActivityMain);
        // Still one intent: the store page opens on the first last-level Back only, not again
        // after the hint.
        assertEquals(1, host.handedOn.size());
        host.tap("Back");
        // A second Back inside the window exits, leaving no current activity.
        assertNull(host.current());
    }

    @Test
    public void drawerSkipsSectionRows() throws Exception {
        // A hidden section first: the rows shift, and the start still opens the first visible one.
        JsonDataParser parser = new JsonDataParser(Host.app());
        parser.getJsonMainData(parser.getJsonObjectFromStorage("data-master.json"));
        NavItem guides = Variables.navItemMap.get("Guides");
        Variables.navItemList.remove(guides);
        // Guides is the section that has no drawer row, so moving it to the front checks that the
        // start skips it and still opens Home.
        Variables.navItemList.add(0, guides);
        host.start(new Intent(Host.app(), ActivityMain.class));
        assertTrue(host.texts().contains("Skin Viewer"));

        host.tap("Open menu");
        host.tap("Sections"); // a header row does nothing
        assertTrue(drawerOpen());
        // The header tap changes nothing: the drawer stays open and only Home is on the back
        // stack.
        assertEquals(1, fragments().getBackStackEntryCount());
    }

    @Test
    public void sectionShowsItsCardsInListOrGridAndFiltersByVersion() {
        main();
        drawer("Mods");
        assertTrue(cards().getLayoutManager() instanceof LinearLayoutManager);
        assertTrue(host.texts().containsAll(Arrays.asList("More Tools", "Fly Script", "Night Vision")));

        host.tap("Sort by version");
        pick("1.1.X");
        List<String> texts = host.texts();
        assertTrue(texts.containsAll(Arrays.asList("More Tools", "Fly Script")));
        assertFalse(texts.contains("Night Vision"));

        drawer("Maps");
        // Maps shows its cards in a two-column staggered grid, unlike the linear list of Mods.
        assertEquals(2, ((StaggeredGridLayoutManager) cards().getLayoutManager()).getSpanCount());
        assertTrue(host.texts().containsAll(Arrays.asList("Sky Island", "Castle")));
    }

    @Test
    public void versionFilterAndCountPostRules() {
        main();
        // tap() returns false when no such text is showing, so Home has no version filter button.
        assertFalse(host.tap("Sort by version")); // Home has no versions: no filter
        drawer("Servers");
        assertTrue(host.texts().contains("Sort by version")); // on the toolbar
        assertEquals(3, cards().getAdapter().getItemCount()); // count_post 3 of 4
        host.tap("Sort by version");
        // The choices list "All Version" first, then each version newest first.
        assertEquals(Arrays.asList("All Version", "1.2.X", "1.1.X", "1.0.X"), rows());
        pick("1.0.X");
        assertEquals(1, cards().getAdapter().getItemCount());
        // Old Survival is the fourth element, cut off by count_post in the full list but shown
        // under its own version.
        assertTrue(host.texts().contains("Old Survival"));
        host.tap("Sort by version");
        pick("All Version");
        assertEquals(3, cards().getAdapter().getItemCount());
        // Going back to all versions brings back the cut to three, so the fourth element is hidden
        // again.
        assertFalse(host.texts().contains("Old Survival"));
    }

    @Test
    public void elementWithoutVersionIsListedButNoVersionChoice() throws Exception {
        JsonDataParser parser = new JsonDataParser(Host.app());
        parser.getJsonMainData(parser.getJsonObjectFromStorage("data-master.json"));
        JSONArray mods = new JSONArray()
                .put(new JSONObject().put("id", "mod_element").put("mod_text_title", "No Version"))
                .put(new JSONObject().put("id", "mod_element").put("mod_text_title", "Versioned").put("mod_text_version", "1.2.0"));
        // Inserted at index 0 so the start opens this section straight away.
        Variables.navItemList.add(0, new NavItem("Unversioned", R.drawable.ic_drawer_item, NavItem.ITEM,
                FragmentCustom.class, mods.toString(), true, ""));
        host.start(new Intent(Host.app(), ActivityMain.class));
        assertTrue(host.texts().containsAll(Arrays.asList("No Version", "Versioned")));
        host.tap("Sort by version");
        // The element without a version is still listed but adds no choice to the filter.
        assertEquals(Arrays.asList("All Version", "1.2.X"), rows());
    }

    @Test
    public void menuCardOpensSectionAndListCardOpensUrl() {
        main();
        host.tap("Guides"); // a menu card on Home; the section is not in the drawer
        assertTrue(host.tap("Building guide"));
        // The list card opens its page with a view intent rather than inside the app.
        assertEquals("http://localhost:8765/pages/guide.html", lastHandedOn().getDataString());
        assertEquals(Intent.ACTION_VIEW, lastHandedOn().getAction());
        assertTrue(host.tap("Starter guide")); // a download card, then the interstitial step
        assertTrue(Host.storage("Download/starter_guide.txt").isFile());
        // After the download card's interstitial step no dialog is left showing.
        assertNull(Host.dialog());
    }

    @Test
    public void interstitialStepWaitsForTheAdAnswerAndSkipsPremium() {
        ActivityMain screen = main();
        // A one-element array, because the anonymous listener can only capture an effectively
        // final local.
        final int[] calls = {0};
        InterstitialBackListener listener = new InterstitialBackListener() {
            @Override
            public void onCallMethod() {
                calls[0]++;
            }
        };
        new AdsInterstitial(screen).showInterstitialWithProgress(true, listener);
        assertTrue(Host.dialog() instanceof ProgressDialog); // while the ad loads
        assertEquals(0, calls[0]);
        // No ad loads here, so settling ends the wait, closes the progress dialog and calls the
        // listener once.
        host.settle(); // no ad: the step ends
        assertNull(Host.dialog());
        assertEquals(1, calls[0]);
        new AdsInterstitial(screen).showInterstitialWithProgress(false, listener);
        // Without progress nothing is shown, but the listener still runs only after settling.
        assertNull(Host.dialog());
        host.settle();
        assertEquals(2, calls[0]);
        Variables.isPremium = true; // no ad, no wait
        new AdsInterstitial(screen).showInterstitialWithProgress(true, listener);
        assertNull(Host.dialog());
        // With isPremium set the listener runs at once, before any settle, and no dialog appears.
        assertEquals(3, calls[0]);
    }

    @Test
    public void nativeAdSlotsHideWhenNoAdLoads() {
        main();
        drawer("Mods");
        int slots = 0;
        for (int i = 0; i < cards().getChildCount(); i++) {
            View card = cards().getChildAt(i);
            View slot = card.findViewById(R.id.linearLayout);
            if (slot != null) {
                slots++;
                // With no ad loaded, the slot's first child and its progress bar are both gone.
                assertEquals(View.GONE, ((android.view.ViewGroup) slot).getChildAt(0).getVisibility());
                assertEquals(View.GONE, card.findViewById(R.id.progressBar).getVisibility());
            }
        }
        assertEquals(2, slots); // the list's own ad element and native_ads_pos [3]
    }

    @Test
    public void drawerExtrasShareRateSuggestAndSocial() {
        main();
        drawer("Share");
        Intent share = lastHandedOn().getParcelableExtra(Intent.EXTRA_INTENT);
        // Share hands on a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, lastHandedOn().getAction());
        assertEquals(Intent.ACTION_SEND, share.getAction());

        drawer("Rate the app");
        assertEquals("market://details?id=com.calrovan.project", lastHandedOn().getDataString());
        // Rating from the drawer also stores the appreciated flag, which main() left unset.
        assertTrue(prefs.getBoolean(Host.app().getString(R.string.appreciated_pref), false));

        drawer("Suggest content");
        Intent mail = lastHandedOn().getParcelableExtra(Intent.EXTRA_INTENT);
        // Suggest content also goes through a chooser, wrapping a mailto intent.
        assertEquals("mailto:support@example.com", mail.getDataString());

        drawer("Social networks");
        assertEquals(Arrays.asList("YouTube", "VK", "Twitter"), rows());
        pick("VK");
        assertEquals("https://vk.com/", lastHandedOn().getDataString());
    }

    @Test
    public void localeKeyIsUsedOnlyWhenPresent() throws Exception {
        Locale old = Locale.getDefault();
        try {
            // The default locale is JVM-wide, so the finally block restores it for the tests that
            // follow.
            JSONObject json = new JSONObject("{\"d\":\"a\",\"d_ru\":\"b\"}");
            Locale.setDefault(new Locale("ru"));
            // With Russian as the default locale and "d_ru" present, the helper returns the
            // suffixed key.
            assertEquals("d_ru", Helper.checkLocaleJsonString(json, "d"));
            Locale.setDefault(Locale.GERMAN);
            // German has no "d_de" key here, so the plain key comes back.
            assertEquals("d", Helper.checkLocaleJsonString(json, "d"));
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void nativeAdsGoToTheirPositionsUnlessPremium() throws Exception {
        List<Element> list = Arrays.<Element>asList(new ElementList(), new ElementList(), new ElementList());
        List<Element> withAds = AdsNative.addNativeAdsToList(Host.app(), list, new JSONArray("[0, 2, 9]"));
        // Positions 0 and 2 are inserted, giving [ad, e, ad, e, e], and 9 lies past the end, so
        // the size is 3 + 2 = 5.
        assertEquals(5, withAds.size());
        assertTrue(withAds.get(0) instanceof ElementNative);
        assertTrue(withAds.get(2) instanceof ElementNative);
        // Without positions the result equals the input list.
        assertEquals(list, AdsNative.addNativeAdsToList(Host.app(), list, null));
        Variables.isPremium = true;
        // For premium users no ad is added even at a valid position.
        assertEquals(list, AdsNative.addNativeAdsToList(Host.app(), list, new JSONArray("[0]")));
    }
}

/*
 * Drives the database-backed section, its item screen and the offer wall through a Host that plays
 * the device, checking cards, dialogs, files under external storage and intents handed on to other
 * apps. Each test opens screens by tapping visible texts, which only works once that test has
 * built its own Host. setUp resets the static lists in Variables and reloads the sections before
 * every test, so offers or items added by one test never reach the next.
 */
package com.calrovan.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrovan.project.activity.ActivityItem;
import com.calrovan.project.activity.ActivityMain;
import com.calrovan.project.activity.ActivityOfferWall;
import com.calrovan.project.firebase.items.Offer;
import com.calrovan.project.fragment.FragmentCustomArray;
import com.calrovan.project.items.NavItem;

import com.calrovan.project.util.Variables;

import com.google.firebase.database.FirebaseDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11 the database section and its item screen, J15 the offer wall; both read stubs/content/database.json. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Passing this package to Host makes the game count as installed; the last handed-on intent's
     * package is compared with it to prove the game was started.
     */
    private static final String GAME = "com.mojang.minecraftpe";
    /**
     * Built by each test rather than setUp, since the installed packages differ from test to test.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        Host.loadSections();
    }

    /** The main screen, then the drawer's entry. */
    private void openFromDrawer(String title) {
        host.start(new Intent(Host.app(), ActivityMain.class));
        // "Open menu" matches the drawer toggle's content description; tap returns false when
        // nothing on screen matches, so the assertion fails at the step that broke.
        assertTrue(host.tap("Open menu"));
        assertTrue(host.tap(title));
    }

    private String dialogTitle() {
        // Throws a NullPointerException when no dialog is showing, because Host.dialog() then
        // returns null.
        return ((TextView) Host.dialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    /** The texts of the cards on screen whose text is one of the names. */
    private List<String> shown(String... names) {
        // Copies the list because retainAll changes it in place; screen order is kept, so callers
        // also check order, e.g. screen texts [Maze, Back, Parkour Run] with names Parkour Run and
        // Maze give [Maze, Parkour Run].
        List<String> shown = new ArrayList<>(host.texts());
        shown.retainAll(Arrays.asList(names));
        return shown;
    }

    @Test
    public void databaseSectionOpensAnItemAndInstallsTheMap() throws Exception {
        host = new Host(GAME);
        openFromDrawer("Community Maps");
        // Looks inside the container first, so the section's own list is read and not another
        // RecyclerView in the layout.
        RecyclerView list = (RecyclerView) host.current().findViewById(R.id.container).findViewById(R.id.recycleView);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Parkour Run", "Maze", "Pirate Bay"), shown("Parkour Run", "Maze", "Pirate Bay"));

        host.tap("Maze");
        Activity item = host.current();
        assertTrue(item instanceof ActivityItem);
        // CHILD names the database key the item came from, and JSON_OBJECT carries the item itself
        // as a string.
        assertEquals("maps", item.getIntent().getStringExtra("CHILD"));
        JSONObject json = new JSONObject(item.getIntent().getStringExtra("JSON_OBJECT"));
        assertEquals("http://localhost:8765/maps/maze.zip", json.getString("file_link"));
        assertTrue(host.texts().containsAll(Arrays.asList("Maze", "[1.1.5]")));

        host.tap("Download");
        // Download unpacks the map into the game's worlds folder, in a folder named after the map.
        assertTrue(Host.storage("games/com.mojang/minecraftWorlds/Maze/level.dat").isFile());
        assertEquals("File saved", dialogTitle());
        host.tap("OK");
        assertEquals("Open Minecraft", ((Button) item.findViewById(R.id.buttonView)).getText().toString());
        host.tap("Open Minecraft");
        // The newest handed-on intent is the one the Open button produced.
        assertEquals(GAME, host.handedOn.get(host.handedOn.size() - 1).getComponent().getPackageName());
    }

    /** A key with no items, then a read that fails: the progress dialog closes without cards. */
    @Test
    public void databaseSectionClosesItsDialogWithoutCards() {
        // No packages installed here, since only the section's loading is under test.
        host = new Host();
        host.start(new Intent(Host.app(), ActivityMain.class));
        ((ActivityMain) host.current()).openNavigationFragment(new NavItem("Empty", R.drawable.ic_drawer_item,
                NavItem.ITEM, FragmentCustomArray.class, "no_such_key", true, ""));
        // settle waits for the read on the background pool, so a null dialog means the progress
        // dialog has closed.
        host.settle();
        assertNull(Host.dialog());
        // A path the content server does not serve makes the read fail; finally clears the
        // property so later tests use the default URL again.
        System.setProperty(FirebaseDatabase.URL_PROPERTY, "http://localhost:8765/missing.json");
        try {
            assertTrue(host.tap("Open menu"));
            assertTrue(host.tap("Community Maps"));
            assertNull(Host.dialog());
        } finally {
            System.clearProperty(FirebaseDatabase.URL_PROPERTY);
        }
    }

    /** No game: a dialog and no download; a link that fails: a dialog, and the button stays to retry. */
    @Test
    public void mapDownloadStopsWithoutGameOrFile() throws Exception {
        host = new Host();
        // An item whose file link has nothing behind it on the server.
        String json = "{\"name\":\"Lost\",\"version\":\"1.0\",\"file_link\":\"http://localhost:8765/maps/lost.zip\"}";
        Activity item = host.start(new Intent(Host.app(), ActivityItem.class)
                .putExtra("JSON_OBJECT", json).putExtra("CHILD", "maps"));
        host.tap("Download");
        assertEquals("Minecraft PE is not installed", dialogTitle());
        host.tap("OK");
        // Without the game, the worlds folder is never even created.
        assertFalse(Host.storage("games/com.mojang/minecraftWorlds").exists());

        // The game is installed after the screen opened; the second tap still sees it, so the
        // check runs at tap time.
        Host.install(GAME);
        host.tap("Download");
        assertEquals("File not saved", dialogTitle());
        host.tap("OK");
        // The button keeps its Download label, so the person can try again.
        assertEquals("Download", ((Button) item.findViewById(R.id.buttonView)).getText().toString());
    }

    @Test
    public void offerWallShowsCategoriesByPriority() {
        host = new Host();
        openFromDrawer("More apps");
        assertTrue(host.current() instanceof ActivityOfferWall);
        TabLayout tabs = (TabLayout) host.current().findViewById(R.id.tabLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Two tabs, one per category in the data.
        assertEquals(2, tabs.getTabCount());

        String[] offers = {"Pixel Race", "Block Builder", "Craft Guide", "Skin Maker", "Seed Finder"};
        host.tap("Games");
        assertEquals(Arrays.asList("Pixel Race", "Block Builder"), shown(offers));
        host.tap("Tools");
        assertEquals(Arrays.asList("Skin Maker", "Seed Finder"), shown(offers));

        host.tap("Skin Maker");
        Intent view = host.handedOn.get(host.handedOn.size() - 1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Tapping an offer hands on a VIEW intent for the offer's link.
        assertEquals("http://localhost:8765/apps/details.html?id=com.example.skinmaker", view.getDataString());
    }

    /** Offers already loaded are reused, not fetched again; one category hides the tab strip. */
    @Test
    public void offerWallReusesLoadedOffers() {
        host = new Host();
        // The two offers differ only in name, link and the fifth argument (1 and 8); the expected
        // order High before Low shows the larger value listed first.
        Variables.offerItemList.add(new Offer("Low", "", 3, "http://localhost:8765/apps/details.html?id=low", 1, "Games"));
        Variables.offerItemList.add(new Offer("High", "", 3, "http://localhost:8765/apps/details.html?id=high", 8, "Games"));
        host.start(new Intent(Host.app(), ActivityOfferWall.class));
        // Every offer shares one category, so the tab strip is hidden.
        assertEquals(View.GONE, host.current().findViewById(R.id.tabLayout).getVisibility());
        // Pixel Race comes from the database, so its absence, together with the size staying 2,
        // shows no fetch took place.
        assertEquals(Arrays.asList("High", "Low"), shown("High", "Low", "Pixel Race"));
        assertEquals(2, Variables.offerItemList.size());
    }
}

/*
 * Opens each kind of detail screen (mod, map, seed, server, texture) with the JSON_OBJECT extra a
 * section card would pass, then checks the shared frame, downloads into the game's folders under
 * external storage, the launcher import path, the server list file, favourites and sharing. setUp
 * reloads the sections through Host.loadSections, which fills Variables.navItemMap; open reads
 * that map, so it only works after the reload. Each test builds a Host with the packages it needs
 * installed. The button and dialog helpers read from whatever is on top, so they are called only
 * after open has started a screen.
 */
package com.calrovan.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.calrovan.project.activity.ActivityMaps;
import com.calrovan.project.activity.ActivityMods;
import com.calrovan.project.activity.ActivitySeed;
import com.calrovan.project.activity.ActivityServer;
import com.calrovan.project.activity.ActivityTexture;
import com.calrovan.project.elements.ElementMap;
import com.calrovan.project.elements.ElementMod;
import com.calrovan.project.elements.ElementSeed;
import com.calrovan.project.elements.ElementServer;
import com.calrovan.project.elements.ElementTexture;

import com.calrovan.project.util.Variables;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J6-J10: the mod, map, seed, server and texture screens, opened with a card's JSON_OBJECT. */
@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    private static final String GAME = "com.mojang.minecraftpe";
    /**
     * Installed next to the game, this package receives mod scripts and some texture packs through
     * import intents, and becomes the app the Open button starts.
     */
    private static final String LAUNCHER = "net.zhuoweizhang.mcpelauncher";
    private Host host;

    @Before
    public void setUp() throws Exception {
        Host.loadSections();
    }

    /** Starts the detail screen the way the section's card does. */
    private Activity open(String section, int index) throws Exception {
        Context app = Host.app();
        // Picks the item at index from the section's JSON array; an index past the end throws
        // JSONException.
        JSONObject json = new JSONArray(Variables.navItemMap.get(section).getData()).getJSONObject(index);
        Intent intent;
        // The item's id chooses the screen, and the matching element class rebuilds the JSON
        // through getJsonObject, so the screen gets the same form a card sends.
        switch (json.getString("id")) {
            case "mod_element":
                intent = new Intent(app, ActivityMods.class).putExtra("JSON_OBJECT", new ElementMod(app, json).getJsonObject().toString());
                break;
            case "map_element":
                intent = new Intent(app, ActivityMaps.class).putExtra("JSON_OBJECT", new ElementMap(app, json).getJsonObject().toString());
                break;
            case "seed_element":
                intent = new Intent(app, ActivitySeed.class).putExtra("JSON_OBJECT", new ElementSeed(app, json).getJsonObject().toString());
                break;
            case "server_element":
                intent = new Intent(app, ActivityServer.class).putExtra("JSON_OBJECT", new ElementServer(app, json).getJsonObject().toString());
                break;
            // Any id not listed above, not just texture ones, opens the texture screen.
            default:
                intent = new Intent(app, ActivityTexture.class).putExtra("JSON_OBJECT", new ElementTexture(app, json).getJsonObject().toString());
        }
        // start settles before returning, so the screen has finished loading when open returns.
        return host.start(intent);
    }

    private String button() {
        // Throws when the current screen has no buttonView, since the cast and getText then run on
        // null.
        return ((Button) host.current().findViewById(R.id.buttonView)).getText().toString();
    }

    private String dialogTitle() {
        // Host.dialog() is null when nothing is showing, so this throws rather than return an
        // empty title.
        TextView title = (TextView) Host.dialog().findViewById(R.id.alertTitle);
        return title.getText().toString();
    }

    /** Taps the screen's button (Download, Add server). */
    private boolean tapButton() {
        // Taps by the button's current label, so one helper works for Download, Add server or any
        // label the screen shows.
        return host.tap(button());
    }

    /** Taps Download, closes the "saved" dialog, then taps the button that now opens the game. */
    private void downloadAndOpen(String savedFile) {
        assertTrue(tapButton());
        // The path is the failure message, so a miss names the file that was expected.
        assertTrue(Host.storage(savedFile).getPath(), Host.storage(savedFile).isFile());
        assertEquals("File saved", dialogTitle());
        host.tap("OK");
        assertEquals("Open Minecraft", button());
        assertTrue(host.tap("Open Minecraft"));
        // The most recent handed-on intent is the launch that the Open button caused.
        assertEquals(GAME, host.handedOn.get(host.handedOn.size() - 1).getComponent().getPackageName());
    }

    /** The frame every screen shares: title, [version], expandable description, related items. */
    private void assertFrame(Activity screen, String title, String version, String section) throws Exception {
        assertTrue(host.texts().contains(title));
        assertTrue(host.texts().contains("[" + version + "]"));
        // The texts come from views beside the favourite, share and more icons.
        assertTrue(host.texts().containsAll(Arrays.asList("Favorites", "Share", "More"))); // beside the icons
        View description = screen.findViewById(R.id.textViewDescriptionLong);
        assertEquals(View.GONE, description.getVisibility());
        // Each click on the expand icon toggles the long description, so two clicks return it to
        // hidden.
        screen.findViewById(R.id.imageViewExpand).performClick();
        assertEquals(View.VISIBLE, description.getVisibility());
        screen.findViewById(R.id.imageViewExpand).performClick();
        assertEquals(View.GONE, description.getVisibility());
        RecyclerView related = (RecyclerView) screen.findViewById(R.id.container).findViewById(R.id.recycleView);
        // Counts the items in the screen's own section from the reloaded data.
        int inSection = new JSONArray(Variables.navItemMap.get(section).getData()).length();
        // The related list is capped at three: a section of 5 items shows 3, one of 2 shows 2.
        assertEquals(Math.min(3, inSection), related.getAdapter().getItemCount());
    }

    @Test
    public void modZipIsUnpackedAndOpensTheGame() throws Exception {
        host = new Host(GAME);
        Activity screen = open("Mods", 0);
        assertFrame(screen, "More Tools", "1.2.0, 1.1.5", "Mods");
        // Three preview links: the pager has three pages and the dots show.
        assertEquals(3, ((android.support.v4.view.ViewPager) screen.findViewById(R.id.viewPager)).getAdapter().getCount());
        // The dots show for the first mod's three preview pages and are hidden for the second mod.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.imageMoreDots).getVisibility());
        // The zip is unpacked into behavior_packs, where the manifest lands in the pack's folder.
        downloadAndOpen("games/com.mojang/behavior_packs/more_tools/manifest.json");
    }

    @Test
    public void modScriptIsImportedIntoTheLauncher() throws Exception {
        host = new Host(GAME, LAUNCHER);
        Activity screen = open("Mods", 1);
        assertEquals(View.GONE, screen.findViewById(R.id.imageMoreDots).getVisibility());
        tapButton();
        // With the launcher present the script is saved as a plain file, not unpacked.
        File script = Host.storage("games/com.mojang/fly_script.js");
        assertTrue(script.isFile());
        assertEquals("File saved", dialogTitle());
        // Import in the saved dialog hands the launcher an IMPORT_SCRIPT intent that points at the
        // saved file.
        host.tap("Import");
        Intent importing = host.handedOn.get(host.handedOn.size() - 1);
        assertEquals("net.zhuoweizhang.mcpelauncher.action.IMPORT_SCRIPT", importing.getAction());
        assertEquals(script.getPath(), importing.getData().getPath());
        // The label stays Download until the launcher reports back.
        assertEquals("Download", button());
        // The launcher reports the import done.
        shadowOf(screen).receiveResult(importing, Activity.RESULT_OK, null);
        // settle lets the screen process the result and show the dialog that OK then closes.
        host.settle();
        host.tap("OK");
        assertTrue(host.tap("Open Minecraft"));
        // After an import, Open starts the launcher instead of the game.
        assertEquals(LAUNCHER, host.handedOn.get(host.handedOn.size() - 1).getComponent().getPackageName());
    }

    @Test
    public void mapLandsInTheWorldsFolder() throws Exception {
        host = new Host(GAME);
        Activity screen = open("Maps", 0);
        assertFrame(screen, "Sky Island", "1.2.5", "Maps");
        // The world lands in minecraftWorlds, in a folder named after the map.
        downloadAndOpen("games/com.mojang/minecraftWorlds/Sky Island/level.dat");
    }

    @Test
    public void seedShowsItsSeedAndDownloads() throws Exception {
        host = new Host(GAME);
        Activity screen = open("Seeds", 0);
        assertFrame(screen, "Village at Spawn", "1.2.0", "Seeds");
        // The seed value comes first in the long description, then a blank line, then the text.
        assertTrue(((TextView) screen.findViewById(R.id.textViewDescriptionLong)).getText().toString()
                .startsWith("-1480351212\n\nA plains village"));
        // The world folder name differs from the displayed title, so it comes from the download
        // and not the title.
        downloadAndOpen("games/com.mojang/minecraftWorlds/Village Seed/level.dat");
    }

    @Test
    public void textureLandsInResourcePacks() throws Exception {
        host = new Host(GAME);
        Activity screen = open("Textures", 0);
        assertFrame(screen, "Faithful Lite", "1.2.0", "Textures");
        downloadAndOpen("games/com.mojang/resource_packs/faithful_lite/manifest.json");
    }

    @Test
    public void launcherTextureIsHandedToTheLauncher() throws Exception {
        host = new Host(GAME, LAUNCHER);
        open("Textures", 1);
        tapButton();
        assertEquals("File saved", dialogTitle());
        host.tap("Import");
        Intent importing = host.handedOn.get(host.handedOn.size() - 1);
        assertEquals("net.zhuoweizhang.mcpelauncher.action.SET_TEXTUREPACK", importing.getAction());
        // The pack is saved as a zip in resource_packs and handed to the launcher by path instead
        // of being unpacked.
        assertEquals(Host.storage("games/com.mojang/resource_packs/retro_pack.zip").getPath(), importing.getData().getPath());
        assertTrue(new File(importing.getData().getPath()).isFile());
    }

    @Test
    public void failedLauncherTextureLeavesNoFile() throws Exception {
        host = new Host(GAME, LAUNCHER);
        File pack = Host.storage("games/com.mojang/resource_packs/retro_pack.zip");
        // Creates the folder before open so the failure is already in place when Download is
        // tapped.
        pack.mkdirs(); // a folder in the pack's place: writing the download fails
        open("Textures", 1);
        tapButton();
        assertEquals("File not saved", dialogTitle());
        // Nothing is left at the path afterwards, not even the folder made above.
        assertFalse(pack.exists());
    }

    @Test
    public void serverIsAddedToTheServerList() throws Exception {
        host = new Host(GAME);
        Activity screen = open("Servers", 0);
        assertFrame(screen, "CraftLands", "1.2.5", "Servers");
        String description = ((TextView) screen.findViewById(R.id.textViewDescriptionLong)).getText().toString();
        // The long description shows the server's address and port, and failures print it.
        assertTrue(description, description.contains("play.craftlands.example") && description.contains("19132"));
        File list = Host.storage("games/com.mojang/minecraftpe/external_servers.txt");
        assertFalse(list.exists());
        tapButton();
        // A new list holds one line, number:name:address:port, numbered 1 and without a trailing
        // newline.
        assertEquals("1:CraftLands:play.craftlands.example:19132", read(list));
        host.tap("OK");
        assertEquals("Open Minecraft", button());
        host.tap("Open Minecraft");
        assertEquals(GAME, host.handedOn.get(host.handedOn.size() - 1).getComponent().getPackageName());
    }

    @Test
    public void serverListThatCannotBeWrittenIsNotShownAsSaved() throws Exception {
        host = new Host(GAME);
        // A folder in the list's place makes the write fail.
        Host.storage("games/com.mojang/minecraftpe/external_servers.txt").mkdirs(); // a folder in the list's place
        open("Servers", 0);
        String before = button();
        tapButton();
        assertEquals("File not saved", dialogTitle());
        host.tap("OK");
        // The button keeps its label, so a failed write is never shown as saved.
        assertEquals(before, button());
    }

    @Test
    public void serverListAppendsWithTheNextNumberOnce() throws Exception {
        host = new Host(GAME);
        File list = Host.storage("games/com.mojang/minecraftpe/external_servers.txt");
        list.getParentFile().mkdirs();
        // Two servers are listed already, numbered 1 and 2, each line ending in a newline.
        Files.write(list.toPath(), "1:Home:192.0.2.1:19132\n2:CraftLands:play.craftlands.example:19132\n"
                .getBytes(StandardCharsets.UTF_8));
        open("Servers", 1);
        tapButton();
        host.tap("OK");
        // The new server is appended as number 3, one above the highest existing number.
        assertEquals("1:Home:192.0.2.1:19132\n2:CraftLands:play.craftlands.example:19132\n"
                + "3:SkyBlock Hub:mc.skyblock-hub.example:19133\n", read(list));
        // Already listed (under any number): the file keeps its lines.
        open("Servers", 0);
        tapButton();
        // Still three lines: CraftLands is already listed as number 2, so nothing is appended.
        assertEquals(3, read(list).split("\n").length);
    }

    @Test
    public void favouriteRoundTripAndShare() throws Exception {
        host = new Host(GAME);
        Activity screen = open("Maps", 1);
        // The favourites preference holds the element's rebuilt JSON, so the same form is built
        // here for the containment checks.
        String stored = new ElementMap(screen, new JSONArray(Variables.navItemMap.get("Maps").getData())
                .getJSONObject(1)).getJsonObject().toString();
        View favourite = screen.findViewById(R.id.imageViewFavorite);
        favourite.performClick();
        assertEquals("Added to favorites", ShadowToast.getTextOfLatestToast());
        // The favourite icon's background drawable shows the state, checked through the resource
        // it was created from.
        assertEquals(R.drawable.ic_favorite_true, shadowOf(favourite.getBackground()).getCreatedFromResId());
        assertTrue(favourites().contains(stored));
        // Opened again, the screen knows it is a favourite; a tap removes it.
        screen = open("Maps", 1);
        favourite = screen.findViewById(R.id.imageViewFavorite);
        assertEquals(R.drawable.ic_favorite_true, shadowOf(favourite.getBackground()).getCreatedFromResId());
        favourite.performClick();
        assertEquals("Removed from favorites", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_favorite_false, shadowOf(favourite.getBackground()).getCreatedFromResId());
        assertFalse(favourites().contains(stored));

        screen.findViewById(R.id.imageViewShare).performClick();
        // The share intent goes out through a chooser, and settle records it in handedOn.
        host.settle();
        Intent chooser = host.handedOn.get(host.handedOn.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text starts with the map's title and a newline.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Castle\n"));
        android.net.Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image attached to the share is a file with content, not an empty placeholder.
        assertTrue(new File(image.getPath()).length() > 0);
    }

    @Test
    public void gameNotInstalledStopsEveryDownload() throws Exception {
        host = new Host();
        // The first item of every section must hit the same stop when the game is missing.
        for (String section : new String[] {"Mods", "Maps", "Seeds", "Servers", "Textures"}) {
            open(section, 0);
            tapButton();
            assertNotNull(section, Host.dialog());
            assertEquals("Minecraft PE is not installed", dialogTitle());
            // The button never switches to opening the game.
            assertFalse(button().equals("Open Minecraft"));
        }
        // list() returns null because no download made the games folder at all.
        assertNull(Host.storage("games").list());
    }

    private String favourites() {
        // Reads the favourites under the key from the string resource, with an empty JSON array
        // when nothing has been saved.
        return PreferenceManager.getDefaultSharedPreferences(Host.app())
                .getString(Host.app().getString(R.string.favorite_pref), "[]");
    }

    private static String read(File file) throws Exception {
        // Reads the whole file as UTF-8, so a trailing newline stays part of the compared string.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}

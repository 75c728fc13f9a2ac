/*
 * Checks the skins and wallpapers flows with real pixel data (native graphics mode): a skin card
 * or a picked file is shown, saved into the game's folder in app storage and recorded in the
 * game's options file, and a wallpaper is saved, shared, cropped and set. Each test builds its own
 * Host, with or without the game's package, after setUp loads the sections. Images load
 * asynchronously, so waitFor() settles the host in rounds until the image is there. Bitmaps are
 * compared pixel by pixel, and the crop test drives a standalone CropImageView with synthetic
 * touches.
 */
package com.calrovan.project;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovan.project.activity.ActivityMain;
import com.calrovan.project.activity.ActivtityWallpaperPreview;
import com.calrovan.project.activity.ActivtityWallpaperSet;
import com.calrovan.project.activity.skins.ActivitySkinsCustom;
import com.calrovan.project.activity.skins.ActivitySkinsViewer;


import com.calrovan.project.wallpaper.CropImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J12 skins (card screen and viewer) and J13 wallpapers (preview, save, share, crop, set). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkinsWallpapersTest {

    private static final String GAME = "com.mojang.minecraftpe";
    /**
     * The skin type line is the one a save rewrites to Standard_Custom; the other two lines must
     * come back unchanged and in order.
     */
    private static final String OPTIONS = "mp_username:Steve\ngame_skintypefull:Standard_Steve\ngfx_fancygraphics:1\n";
    /**
     * Set in each test, because whether the game counts as installed depends on the constructor
     * argument.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        Host.loadSections();
    }

    /** Writes options.txt as the game keeps it. */
    private static void gameOptions() throws Exception {
        File options = Host.storage("games/com.mojang/minecraftpe/options.txt");
        // The game folders do not exist in fresh storage, so they are created before the write.
        options.getParentFile().mkdirs();
        Files.write(options.toPath(), OPTIONS.getBytes(StandardCharsets.UTF_8));
    }

    private static List<String> optionLines() throws Exception {
        return Files.readAllLines(Host.storage("games/com.mojang/minecraftpe/options.txt").toPath());
    }

    /** The main screen, then the drawer's entry of the section. */
    private void openSection(String title) {
        host.start(new Intent(Host.app(), ActivityMain.class));
        assertTrue(host.tap("Open menu"));
        assertTrue(host.tap(title));
    }

    private void tapCard(int position) {
        // The card list is looked up inside the container, which holds the section that is open.
        RecyclerView list = (RecyclerView) host.current().findViewById(R.id.container).findViewById(R.id.recycleView);
        // Throws NullPointerException if the card at this position is not laid out; the click goes
        // to the inner card view.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.cardView).performClick();
        host.settle();
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 50 settle rounds; the assertion after the loop fails if the condition is still
        // false.
        for (int i = 0; i < 50 && !condition.call(); i++) {
            host.settle();
        }
        assertTrue(condition.call());
    }

    private Bitmap shownSkin() {
        ViewGroup skinLayout = (ViewGroup) host.current().findViewById(R.id.skinLayout);
        ImageView view = (ImageView) skinLayout.getChildAt(0);
        // Null while the image is still loading, which lets waitFor() poll this method.
        return view.getDrawable() == null ? null : ((android.graphics.drawable.BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // A stride equal to the width packs the rows back to back, one int per pixel.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    private static void assertSamePixels(Bitmap expected, Bitmap actual) {
        // Sizes are checked first, so a size mismatch is reported as such and not as an array
        // difference.
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        assertArrayEquals(pixels(expected), pixels(actual));
    }

    private static Bitmap decode(File file) throws Exception {
        // The path is the failure message, naming the file that is missing.
        assertTrue(file.getPath(), file.isFile());
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static Bitmap savedSkin() throws Exception {
        return decode(Host.storage("games/com.mojang/minecraftpe/custom.png"));
    }

    private String dialogTitle() {
        return ((TextView) Host.dialog().findViewById(R.id.alertTitle)).getText().toString();
    }

    @Test
    public void skinCardIsSavedIntoTheGame() throws Exception {
        host = new Host(GAME);
        gameOptions();
        openSection("Skins");
        tapCard(0);
        assertTrue(host.current() instanceof ActivitySkinsCustom);
        // A word beside each button; the viewer's own load button is hidden here, with its word.
        assertEquals(Arrays.asList("Block Add-ons", "Save to Minecraft", "Remove ads"), host.texts());
        waitFor(() -> shownSkin() != null);
        Bitmap knight = decode(new File("stubs/content/skins/knight.png"));
        assertSamePixels(knight, shownSkin());

        host.tap("Save to Minecraft");
        assertSamePixels(knight, savedSkin());
        // Only the skin type line changes; the name and graphics lines keep their values and
        // order.
        assertEquals(Arrays.asList("mp_username:Steve", "game_skintypefull:Standard_Custom", "gfx_fancygraphics:1"),
                optionLines());
        assertEquals("File saved", dialogTitle());
        host.tap("Open");
        // Open launches an activity in the game's package.
        assertEquals(GAME, host.handedOn.get(host.handedOn.size() - 1).getComponent().getPackageName());
    }

    /** Save without the game, then without the game's options file, on both skin screens. */
    @Test
    public void skinSaveStopsWithoutGameOrOptions() throws Exception {
        // No game package, so saving must stop at the install check.
        host = new Host();
        openSection("Skins");
        tapCard(2); // the first of the numbered skins (skins_elements)
        waitFor(() -> shownSkin() != null);
        host.tap("Save to Minecraft");
        assertEquals("Minecraft PE is not installed", dialogTitle());
        // The install check comes before any writing, so no skin file appears.
        assertFalse(Host.storage("games/com.mojang/minecraftpe/custom.png").exists());
        host.tap("OK");

        Host.install(GAME);
        host.tap("Save to Minecraft");
        // With the game installed but no options file, the skin is still written before the error
        // shows.
        assertSamePixels(decode(new File("stubs/content/skins/skin1.png")), savedSkin());
        assertEquals("Error", dialogTitle());
        // The missing options file is reported, not created.
        assertFalse(Host.storage("games/com.mojang/minecraftpe/options.txt").exists());
        host.tap("OK");

        host.start(new Intent(Host.app(), ActivitySkinsViewer.class));
        host.tap("Save to Minecraft");
        // The viewer screen stops with the same error when the options file is missing.
        assertEquals("Error", dialogTitle());
        assertFalse(Host.storage("games/com.mojang/minecraftpe/options.txt").exists());
    }

    @Test
    public void viewerSavesThePickedSkinFile() throws Exception {
        host = new Host(GAME);
        gameOptions();
        host.start(new Intent(Host.app(), ActivityMain.class));
        host.tap("Skin Viewer");
        Activity viewer = host.current();
        assertTrue(viewer instanceof ActivitySkinsViewer);

        host.tap("Load skin file");
        Intent chooser = host.handedOn.get(host.handedOn.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps an ACTION_GET_CONTENT intent, the request whose result the test feeds
        // back below.
        Intent getContent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        // The person picks a skin file the test wrote.
        Bitmap picked = Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 32; y++) {
                picked.setPixel(x, y, Color.rgb(x * 4, y * 8, 200));
            }
        }
        File file = new File(Host.app().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect and the decoded pixels match
            // the bitmap exactly.
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Delivers the chooser's answer to the viewer as if a file had been picked.
        shadowOf(viewer).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        host.settle();
        assertSamePixels(picked, shownSkin());
        // A file that is no image keeps the skin picked before.
        File notes = new File(Host.app().getCacheDir(), "notes.txt");
        Files.write(notes.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        shadowOf(viewer).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notes)));
        host.settle();
        // The text file fails to decode, and the skin shown before stays.
        assertSamePixels(picked, shownSkin());

        host.tap("Save to Minecraft");
        assertSamePixels(picked, savedSkin());
        assertTrue(optionLines().contains("game_skintypefull:Standard_Custom"));
        assertEquals("File saved", dialogTitle());
    }

    @Test
    public void wallpaperIsSavedSharedAndSet() throws Exception {
        host = new Host();
        openSection("Wallpapers");
        tapCard(0);
        assertTrue(host.current() instanceof ActivtityWallpaperPreview);
        assertTrue(host.texts().containsAll(Arrays.asList("Set as wallpaper", "Share", "Save")));

        host.tap("Save");
        File saved = Host.storage("Download/Wallpapers/wallpaper1.png");
        // The saved wallpaper is a byte-for-byte copy of the source file.
        assertArrayEquals(Files.readAllBytes(new File("stubs/content/wallpapers/wallpaper1.png").toPath()),
                Files.readAllBytes(saved.toPath()));

        host.tap("Share");
        Intent chooser = host.handedOn.get(host.handedOn.size() - 1);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share intent carries the image as EXTRA_STREAM.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        host.tap("Set as wallpaper");
        assertTrue(host.current() instanceof ActivtityWallpaperSet);
        final CropImageView crop = (CropImageView) host.current().findViewById(R.id.CropImageView);
        // The crop view loads its image asynchronously, so the test waits before tapping set.
        waitFor(() -> crop.getDrawable() != null);
        assertTrue(host.texts().contains("Set as wallpaper"));
        host.tap("Set as wallpaper");
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(Host.app())).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        // The system wallpaper is exactly the crop under the frame, not the whole image.
        assertSamePixels(crop.getCroppedImage(), wallpaper);
        assertEquals("Wallpaper set", dialogTitle());
        host.tap("OK");
        // After OK the set screen closes and the preview is showing again.
        assertTrue(host.current() instanceof ActivtityWallpaperPreview);
    }

    /** The crop is the bitmap under the frame: centered at first, moved by a drag, kept inside the image. */
    @Test
    public void cropReturnsThePixelsUnderTheFrame() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CropImageView crop = new CropImageView(activity, null);
        // Each pixel tells where it is: red = x, green = y.
        Bitmap source = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                source.setPixel(x, y, Color.rgb(x, y, 0));
            }
        }
        crop.setImageBitmap(source);
        // 400x400 view: the image is drawn twice as large, 100 px below the top.
        crop.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        crop.layout(0, 0, 400, 400);

        android.util.DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        // The frame has the screen's aspect ratio at full bitmap height; on a 1080x1920 screen,
        // for instance, this would be round(100 * 1080 / 1920) = 56.
        int width = Math.round(100f * screen.widthPixels / screen.heightPixels);
        Bitmap centered = crop.getCroppedImage();
        assertEquals(100, centered.getHeight());
        // A delta of 1 allows for rounding of the frame width.
        assertEquals(width, centered.getWidth(), 1);
        // Centered means the frame's left edge lies half its width left of x = 100; with a width
        // of 56 that is 72.
        assertFramed(source, centered, Math.round(100 - width / 2f));

        // At the 2x scale a 40 px drag in the view moves the frame 20 bitmap px, and the 60 px
        // drop changes nothing.
        drag(crop, 200, 200, 240, 260); // 20 bitmap px right; the frame already fills the height
        assertFramed(source, crop.getCroppedImage(), Math.round(100 - width / 2f) + 20);

        drag(crop, 200, 200, 900, 200); // far past the right edge: stops there
        Bitmap atEdge = crop.getCroppedImage();
        // The frame stops with its right edge on the image's, so its left is 200 minus the crop
        // width.
        assertFramed(source, atEdge, 200 - atEdge.getWidth());
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share one down time, so they form a single gesture: press, one move,
        // release.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    private static void assertFramed(Bitmap source, Bitmap crop, int left) {
        assertEquals(source.getHeight(), crop.getHeight());
        // The crop must equal the source block of the same size starting at left and at the top
        // row.
        assertSamePixels(Bitmap.createBitmap(source, left, 0, crop.getWidth(), crop.getHeight()), crop);
    }
}

package android.app.wallpaper;

/**
 * Test-only stand-in for an Android 16 class that the host lacks: Robolectric 4.18.1's
 * ShadowWallpaperManager names it in its members, and the SDK 35 android-all jar has no such
 * class, so without this WallpaperManager can't be used under the test host at all.
 */
public final class WallpaperDescription {
}

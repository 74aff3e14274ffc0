// Stand-in for an Android 16 class that the SDK 35 runtime lacks. Robolectric 4.18.1's
// ShadowWallpaperManager names it in its methods, so WallpaperManager cannot load on SDK 35
// without it. Nothing calls it.
package android.app.wallpaper;

/**
 * Has no members, unlike the Android 16 class; only its name must resolve.
 */
public final class WallpaperDescription {
}

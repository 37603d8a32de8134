// Stands in for the Android 16 (API 36) class android.app.wallpaper.WallpaperDescription, for the
// Robolectric host only: Robolectric 4.18.1's ShadowWallpaperManager names it in a method
// signature, and android-all 15 (API 35) lacks it, so WallpaperManager could not load without it.
// The app never uses it.
package android.app.wallpaper;

public final class WallpaperDescription {
}

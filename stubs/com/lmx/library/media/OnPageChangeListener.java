// Stand-in for com.lmx.library.media.OnPageChangeListener (no registry serves it), written from
// its callers: the app's MyPagerLayoutManager calls it, LiveWallpaperAdapter implements it.
package com.lmx.library.media;

import android.view.View;

/**
 * Told which page of a one-page-at-a-time list has settled on screen.
 */
public interface OnPageChangeListener {
    /**
     * Called each time a page settles, the first page included.
     *
     * @param itemPosition the page's adapter position
     * @param itemView     the page's view
     */
    void onPageSelected(int itemPosition, View itemView);
}

// Stand-in for com.lmx.library.media.VideoPlayAdapter (no registry serves it), written from the
// app's LiveWallpaperAdapter and MyVideoPlayRecyclerView: the adapter of a one-page-at-a-time
// video list.
package com.lmx.library.media;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter that is also told which page has settled on screen.
 */
public abstract class VideoPlayAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH>
        implements OnPageChangeListener {
}

/*
 * Wraps another adapter and adds at most one header row before its items and one footer row after
 * them, each only when its view is non-null. Every position is shifted by the header count before
 * it reaches the inner adapter. The reserved types HEADER and FOOTER send creation to holders that
 * wrap the fixed views and bind nothing. When attached, a grid layout gets a span lookup and
 * staggered layout items get full-span params, so header and footer rows cross all columns.
 */
package com.jaltano.wallpaper.view.adpter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class RefreshAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onCreateViewHolder tests only these values, so an inner view type of 1 or 2 is given the
     * header or footer view whenever that view is set.
     */
    private final int HEADER = 0X1;
    private final int FOOTER = 0X2;

    private View mHeadView;
    private View mFootView;
    private RecyclerView.Adapter mAdapter;

    public RefreshAdapter(View headView, View footView, RecyclerView.Adapter adapter) {
        this.mAdapter = adapter;
        this.mHeadView = headView;
        this.mFootView = footView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER && mHeadView != null) {
            return new HeadViewHolder(mHeadView);
        }
        if (viewType == FOOTER && mFootView != null) {
            return new FootViewHolder(mFootView);
        }
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // Example with header, footer and 5 inner items: the count is 7, position 0 is HEADER,
        // positions 1 to 5 map to inner 0 to 4, and position 6 becomes 5, which is past the inner
        // count, so FOOTER.
        int headCount = getHeadCount();
        if (position < headCount && mHeadView != null) return HEADER;
        position = position - headCount;
        if (mAdapter == null || position >= mAdapter.getItemCount()) return FOOTER;
        return mAdapter.getItemViewType(position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int type = holder.getItemViewType();
        // Staggered grids have no span lookup, so full span is set on each header or footer view
        // as it is attached.
        if (type == HEADER || type == FOOTER) {
            ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
            if (layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) layoutParams).setFullSpan(true);
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // The layout manager is read when the adapter is attached, so it must be set on the
        // RecyclerView before this adapter to get the lookup.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With neither header nor footer every cell spans one column. Otherwise only
                    // the header and footer rows take the full span count.
                    if (mFootView == null) {
                        if (mHeadView == null) return 1;
                    }
                    int type = getItemViewType(position);
                    return type == HEADER || type == FOOTER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headCount = getHeadCount();
        // Header and footer content is left as the caller built it.
        if (position < headCount && mHeadView != null) return;
        position = position - headCount;
        if (mAdapter == null || position >= mAdapter.getItemCount()) return;
        mAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        if (mAdapter != null)
            return mAdapter.getItemCount() + getHeadCount() + getFootCount();
        else
            return getHeadCount() + getFootCount();
    }

    class HeadViewHolder extends RecyclerView.ViewHolder {
        public HeadViewHolder(View headView) {
            super(headView);
        }
    }

    class FootViewHolder extends RecyclerView.ViewHolder {
        public FootViewHolder(View footView) {
            super(footView);
        }
    }

    private int getFootCount() {
        return mFootView != null ? 1 : 0;
    }

    public int getHeadCount() {
        return mHeadView != null ? 1 : 0;
    }

    public RecyclerView.Adapter getAdapter() {
        return mAdapter;
    }
}

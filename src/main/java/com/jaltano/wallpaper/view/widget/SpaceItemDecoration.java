/*
 * Adds fixed spacing around each item of a RecyclerView, choosing the sides by the layout
 * manager's orientation. In vertical layouts every item gets top, left and right space and only
 * the last item also gets bottom space; in horizontal layouts every item gets top, left and bottom
 * space and only the last also gets right space.
 */
package com.jaltano.wallpaper.view.widget;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int left_right;
    private int top_bottom;

    public SpaceItemDecoration(int lr, int tb) {
        left_right = lr;
        top_bottom = tb;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        StaggeredGridLayoutManager staggeredLayoutManager = null;
        GridLayoutManager gridLayoutManager = null;
        // Managers other than grid or staggered grid keep these defaults: vertical, with itemCount
        // 0, so no real item matches the last-position test.
        int orientation = RecyclerView.VERTICAL;
        int itemCount = 0;
        if (parent.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            staggeredLayoutManager = (StaggeredGridLayoutManager) parent.getLayoutManager();
        } else if (parent.getLayoutManager() instanceof GridLayoutManager) {
            gridLayoutManager = (GridLayoutManager) parent.getLayoutManager();
        }
        if (staggeredLayoutManager != null) {
            orientation = staggeredLayoutManager.getOrientation();
            itemCount = staggeredLayoutManager.getItemCount();
        } else if (gridLayoutManager != null) {
            orientation = gridLayoutManager.getOrientation();
            itemCount = gridLayoutManager.getItemCount();
        }

        // Example with tb 10 and lr 8 in a vertical two-column grid of 5 items: rows are 10 apart
        // (top only), columns 16 apart, and item 4 also gets 10 below.
        if (orientation == RecyclerView.VERTICAL) {
            if (parent.getChildAdapterPosition(view) == itemCount - 1) {
                outRect.bottom = top_bottom;
            }
            outRect.top = top_bottom;
            outRect.left = left_right;
            outRect.right = left_right;
        } else if (orientation == RecyclerView.HORIZONTAL) {
            if (parent.getChildAdapterPosition(view) == itemCount - 1) {
                outRect.right = left_right;
            }
            outRect.top = top_bottom;
            outRect.left = left_right;
            outRect.bottom = top_bottom;
        }
    }


}

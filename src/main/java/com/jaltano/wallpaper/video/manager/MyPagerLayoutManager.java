package com.jaltano.wallpaper.video.manager;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.lmx.library.media.VideoPlayAdapter;

/**
 * 竖直整屏翻页：LinearLayoutManager 加 PagerSnapHelper，一次显示一页，并记住当前页。
 */
public class MyPagerLayoutManager extends LinearLayoutManager implements RecyclerView.OnChildAttachStateChangeListener {

    private final PagerSnapHelper snapHelper = new PagerSnapHelper();
    private RecyclerView recyclerView;
    private VideoPlayAdapter<?> onPageChangeListener;
    private onScrollStateChanged mOnScrollStateChanged;
    /**
     * False until a page is selected: the next child attached becomes the current page.
     */
    private boolean haveSelect;
    private int currentPosition = RecyclerView.NO_POSITION;

    public MyPagerLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    void setOnPageChangeListener(VideoPlayAdapter<?> listener) {
        onPageChangeListener = listener;
    }

    /**
     * The listener gets the adapter position of the page on screen each time a scroll settles,
     * and once for the first page selected.
     */
    public void setOnScrollStateChanged(onScrollStateChanged listener) {
        mOnScrollStateChanged = listener;
    }

    /**
     * false makes the next page attached the current one again, as after a refresh.
     */
    public void setHaveSelect(boolean haveSelect) {
        this.haveSelect = haveSelect;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        if (recyclerView != view) {
            recyclerView = view;
            snapHelper.attachToRecyclerView(view);
            view.addOnChildAttachStateChangeListener(this);
        }
    }

    @Override
    public void onChildViewAttachedToWindow(@NonNull View view) {
        if (!haveSelect) {
            haveSelect = true;
            selectPage(getPosition(view), view);
            notifyScrollState();
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(@NonNull View view) {
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != RecyclerView.SCROLL_STATE_IDLE) {
            return;
        }
        View view = snapHelper.findSnapView(this);
        if (view == null) {
            return;
        }
        int position = getPosition(view);
        if (position != currentPosition) {
            selectPage(position, view);
        }
        notifyScrollState();
    }

    private void selectPage(int position, View view) {
        currentPosition = position;
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageSelected(position, view);
        }
    }

    private void notifyScrollState() {
        if (mOnScrollStateChanged != null && currentPosition != RecyclerView.NO_POSITION) {
            mOnScrollStateChanged.onScrollStateChanged(currentPosition);
        }
    }

    /**
     * Despite the name, the value passed is the position of the page now shown.
     */
    public interface onScrollStateChanged {
        void onScrollStateChanged(int state);
    }
}

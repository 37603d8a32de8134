package com.jaltano.wallpaper.video.manager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.lmx.library.media.VideoPlayAdapter;
import com.mileren.dczt.vivo.R;

/**
 * 整屏视频翻页列表，带加载更多。It is a RecyclerView itself, so a SwipeRefreshLayout round it sees
 * whether it can still scroll back to the page above. Its footer is the tv_load_more view of the
 * layout round it, laid over the pages.
 */
public class MyVideoPlayRecyclerView extends RecyclerView {

    private MyPagerLayoutManager layoutManager;
    private OnLoadMore onLoadMore;
    private int loadNumber;
    private int position;
    private int loadListSize;
    private boolean isLoading;
    private boolean isNoMore;
    private boolean isNoData;
    private boolean isFail;

    public MyVideoPlayRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public MyVideoPlayRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyVideoPlayRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        layoutManager = new MyPagerLayoutManager(context);
        setLayoutManager(layoutManager);
    }

    /**
     * Set unwrapped: the adapter indexes its list by adapter position.
     */
    public void setAdapter(VideoPlayAdapter<?> adapter) {
        layoutManager.setOnPageChangeListener(adapter);
        super.setAdapter(adapter);
    }

    @Override
    public MyPagerLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Jumps without animation, so this page is the first one selected.
     */
    @Override
    public void scrollToPosition(int position) {
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * loadNumber is the page size; position is how many pages before the end the next page is
     * fetched.
     */
    public void setLoadMoreListen(OnLoadMore onLoadMore, int loadNumber, int position) {
        this.onLoadMore = onLoadMore;
        this.loadNumber = loadNumber;
        this.position = position;
    }

    /**
     * Size of the batch just added. A full batch means there may be more again.
     */
    public void setLoadListSize(int size) {
        loadListSize = size;
        isFail = false;
        showFooter(null);
        if (size >= loadNumber) {
            isNoMore = false;
            isNoData = false;
        }
    }

    public void onLoadComplete() {
        isLoading = false;
    }

    /**
     * The footer then offers a retry: a tap asks onLoadMore for the same page again.
     */
    public void onLoadFail() {
        isLoading = false;
        isFail = true;
        showFooter("数据加载失败, 点击重试");
    }

    /**
     * Stops further loads. noData means the whole list is empty.
     */
    public void noMoreData(boolean noData) {
        isNoMore = true;
        isNoData = noData;
        isLoading = false;
        if (noData) {
            showFooter("暂无相关内容");
        }
    }

    /**
     * Runs after the layout manager has picked the page the scroll settled on.
     */
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || getAdapter() == null) {
            return;
        }
        int itemCount = getAdapter().getItemCount();
        int current = layoutManager.findLastVisibleItemPosition();
        if (isNoMore) {
            if (!isNoData) {
                showFooter(current == itemCount - 1 ? "到底了~" : null);
            }
        } else if (onLoadMore != null && !isLoading && loadListSize >= loadNumber && current >= itemCount - position) {
            isLoading = true;
            onLoadMore.loadMore();
        }
    }

    /**
     * Shows text in the footer, or hides it for null.
     */
    private void showFooter(String text) {
        TextView footer = null;
        for (ViewParent parent = getParent(); footer == null && parent instanceof View; parent = parent.getParent()) {
            footer = ((View) parent).findViewById(R.id.tv_load_more);
        }
        if (footer == null) {
            return;
        }
        footer.setText(text);
        footer.setVisibility(text == null ? GONE : VISIBLE);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFail && onLoadMore != null) {
                    isFail = false;
                    isLoading = true;
                    showFooter("正在加载...");
                    onLoadMore.loadMore();
                }
            }
        });
    }

    public interface OnLoadMore {
        void loadMore();
    }
}

/*
 * RecyclerView that keeps a status footer under its items and asks a listener for the next page as
 * scrolling nears the end. init builds the footer and registers the internal scroll listener, and
 * setAdapter wraps the caller's adapter in a RefreshAdapter that holds the header and footer. On
 * each scroll-state change that listener forwards the event, finds the last visible position and,
 * when the count rule passes, calls onLoading, which shows the busy footer and calls loadMore. The
 * caller then reports back through onLoadComplete or onLoadFail; isLoading blocks new loads until
 * one of them runs.
 */
package com.jaltano.wallpaper.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.jaltano.wallpaper.view.adpter.RefreshAdapter;

public class RefreshRecyclerView extends RecyclerView {
    private View mHeadView;
    private View mFootView;
    /**
     * isLoading is true from onLoading until onLoadComplete or onLoadFail and suppresses new
     * loads; isFail lets the footer's retry click act.
     */
    private boolean isLoading, isFail = false;
    /**
     * All start at 0. loadNumber must be set nonzero before the scroll check reaches its modulo
     * with a non-empty list, since it is the divisor there.
     */
    private int loadNumber = 0;
    private int position = 0;
    private int loadListSize = 0;
    /**
     * Item count minus the footer, recomputed on each scroll-state change while an adapter is set.
     */
    private int totalItem;
    private ProgressBar progressBar;
    private TextView textView;
    private LinearLayout footerLayout;

    private OnLoadMore onLoadMore;
    private Adapter mAdapter;

    public RefreshRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public RefreshRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Optional caller listener; it gets every event of the internal listener before the load check
     * runs.
     */
    private OnScrollListener myOnScrollListener;

    public void setMyOnScrollListener(OnScrollListener onScrollListener) {
        this.myOnScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void onScrollStateChanged(RecyclerView view, int newState);

        void onScrolled(RecyclerView recyclerView, int dx, int dy);
    }

    private void init(Context context) {
        // Footer row is full width and 40 dp tall, with a small spinner, hidden until loading, to
        // the left of the status text.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 40));
        footerLayout = new LinearLayout(context);
        footerLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.setGravity(Gravity.CENTER);
        footerLayout.setLayoutParams(params);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        progressBar.setVisibility(View.GONE);
        progressBar.setPadding(0, 0, dip2px(context, 5), 0);
        textView = new TextView(context);
        textView.setTextColor(Color.parseColor("#3D3D3D"));
        textView.setText("下拉加载更多...");
        footerLayout.addView(progressBar);
        footerLayout.addView(textView);
        // mAdapter is still null here, so this only records the footer; the wrapping happens in
        // setAdapter.
        addFooterView(footerLayout);
        // Field initializers finish before constructor bodies run, so mOnScrollListener, declared
        // further down, is already set here.
        addOnScrollListener(mOnScrollListener);
    }

    public void addHeaderView(View view) {
        mHeadView = view;
        // An adapter already set is wrapped anew, around its inner adapter when it is already a
        // RefreshAdapter (always, as the footer exists), so it is never wrapped twice.
        if (mAdapter != null) {
            setAdapter(mAdapter instanceof RefreshAdapter ? ((RefreshAdapter) mAdapter).getAdapter() : mAdapter);
        }
    }

    /**
     * With an unwrapped adapter present, it rebuilds mAdapter as a wrapper without calling
     * super.setAdapter, so the view shows the change after the next setAdapter.
     */
    public void addFooterView(View view) {
        mFootView = view;
        if (mAdapter != null && !(mAdapter instanceof RefreshAdapter)) {
            mAdapter = new RefreshAdapter(mHeadView, mFootView, mAdapter);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // init always registers the footer, so the given adapter is wrapped unless
        // addFooterView(null) cleared it and no header is set.
        if (mHeadView == null && mFootView == null) {
            mAdapter = adapter;
        } else {
            mAdapter = new RefreshAdapter(mHeadView, mFootView, adapter);
        }
        super.setAdapter(mAdapter);
    }
    /**
     * loadNumber is the divisor in the scroll check's multiple test; position is how close, in
     * items, the last visible one must come to the end.
     */
    public void setLoadMoreListen(OnLoadMore onLoadMore, int loadNumber, int position) {
        this.onLoadMore = onLoadMore;
        this.loadNumber = loadNumber;
        this.position = position;
    }

    /**
     * Requires onLoadMore from setLoadMoreListen. Also reached from the retry click on the failure
     * footer.
     */
    public void onLoading() {
        isFail = false;
        progressBar.setVisibility(View.VISIBLE);
        textView.setText("正在加载...");
        isLoading = true;
        onLoadMore.loadMore();
    }

    public void onLoadComplete() {
        isFail = false;
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        textView.setText("下拉加载更多...");
    }

    public void onLoadFail() {
        isFail = true;
        isLoading = false;
        progressBar.setVisibility(View.GONE);
        textView.setText("数据加载失败, 点击重试");
        // The listener stays on the footer after this; isFail makes clicks after onLoadComplete or
        // onLoading do nothing.
        footerLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFail) {
                    onLoading();
                }
            }
        });
    }

    /**
     * Shows the empty-result text when noData is true, else the end-of-list text. With noData and
     * a non-null tv, the footer text is hidden and tv shown instead; isLoading is left as it is.
     */
    public void noMoreData(boolean noData, TextView tv) {
        progressBar.setVisibility(View.GONE);
        textView.setText(noData? "暂无相关内容": "到底了~");
        if (noData && tv != null) {
            textView.setVisibility(View.GONE);
            tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 0 disables the multiple test in the scroll check; a size above loadNumber passes the check
     * on its own.
     */
    public void setLoadListSize(int size){
        loadListSize = size;
    }

    public interface OnLoadMore {
        void loadMore();
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (myOnScrollListener != null) {
                myOnScrollListener.onScrolled(recyclerView, dx, dy);
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (myOnScrollListener != null) {
                myOnScrollListener.onScrollStateChanged(recyclerView, newState);
            }
            LayoutManager manager = recyclerView.getLayoutManager();
            // GridLayoutManager extends LinearLayoutManager, so grids take the linear path; any
            // other manager skips the load check.
            StaggeredGridLayoutManager mStaggeredGridLayoutManager = (manager instanceof StaggeredGridLayoutManager)?
                    (StaggeredGridLayoutManager) manager: null;
            LinearLayoutManager mLinearLayoutManager = (manager instanceof LinearLayoutManager)?
                    (LinearLayoutManager) manager: null;
            if (mStaggeredGridLayoutManager == null && mLinearLayoutManager == null) {
                return;
            }
            int lastVisible = 0;
            if (mStaggeredGridLayoutManager != null) {
                // Staggered layouts report one last position per span and the largest is used,
                // e.g. spans [14, 15] give 15.
                int[] lastPositions = new int[mStaggeredGridLayoutManager.getSpanCount()];
                int[] positions = mStaggeredGridLayoutManager.findLastVisibleItemPositions(lastPositions);
                lastVisible = positions[0];
                for (int position: positions) {
                    if (position > lastVisible) {
                        lastVisible = position;
                    }
                }
            }
            if (mLinearLayoutManager != null) {
                lastVisible = mLinearLayoutManager.findLastVisibleItemPosition();
            }
            if (recyclerView.getAdapter() != null) {
                totalItem = recyclerView.getAdapter().getItemCount();
                // The footer counts as an adapter item, so it is removed; a header is not.
                if (mFootView != null) totalItem--;
            }
            // Load the next page once the last visible item is within `position` items of the end
            if (totalItem != 0 && totalItem % loadNumber == 0 && loadListSize != 0 || loadListSize > loadNumber) {
                if (lastVisible >= totalItem - position && !isLoading) {
                    onLoading();
                }
            } else {
                // An empty-result text already shown is kept; otherwise the end-of-list text
                // replaces the current footer text.
                if ("暂无相关内容".equals(textView.getText().toString())) {
                    noMoreData(true, null);
                } else {
                    noMoreData(false, null);
                }
            }
        }
    };

    /**
     * The footer stays in the adapter and in totalItem's count; only its view is hidden.
     */
    public void hideMoreView() {
            footerLayout.setVisibility(View.GONE);
    }

    /**
     * Rounds to nearest by adding 0.5 before truncation, e.g. 5 dp at density 2.75 is 13.75 + 0.5,
     * giving 14 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}

/*
 * Shows a pull-to-refresh, paged list of topics fetched from the server. onRefresh resets the
 * offset to "0", clears the list and calls loadData. Its callback parses the JSON reply into
 * BannerEntity items and passes them to addSpecial, which appends them and creates the adapter on
 * the first page. addSpecial also stores the server's offset in pageIndex, which the loadMore
 * listener reads for the next request. onActivityResult copies like state returned by another
 * screen back into the matching list item.
 */
package com.jaltano.wallpaper.home.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jaltano.wallpaper.WallpaperApplication;
import com.jaltano.wallpaper.entity.BannerEntity;
import com.jaltano.wallpaper.home.adapter.BannerAdapter;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.widget.RefreshRecyclerView;
import com.mileren.dczt.vivo.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HotSpecialActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    private String TAG = "[HotSpecialActivity]";
    private RelativeLayout reBack;
    private SwipeRefreshLayout rlRefresh;
    private RefreshRecyclerView mRecyclerView;
    private TextView tvPrompt;
    private LinearLayoutManager mLinenerLayout;
    /*下一次加载使用的偏移量，"0" 表示第一页*/
    private String pageIndex;
    /**
     * Stays null until the first addSpecial call; later refreshes clear this same list in place
     * rather than replacing it, so the object handed to BannerAdapter in setData is the one that
     * keeps changing.
     */
    private List<BannerEntity> mData = null;
    private BannerAdapter mAdapter;

    /**
     * Page size sent with every request and given to the list's load-more listener; any batch
     * shorter than this ends paging.
     */
    private int limit = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_hot_special_activity);
        // initView must run before initData, because onRefresh touches mRecyclerView and
        // rlRefresh.
        initView();
        initData();
        onClick();
    }

    public void initView() {
        TextView tvTitle;
        View navBar = findViewById(R.id.bn_top_nav_bar);
        tvTitle = navBar.findViewById(R.id.tv_wallpaper_my_list_titile_text);
        reBack = navBar.findViewById(R.id.re_my_list_back);
        rlRefresh = findViewById(R.id.sl_wallpaper_hot_special_refresh);
        rlRefresh.setOnRefreshListener(this);
        mRecyclerView = findViewById(R.id.rv_wallpaper_hot_special_list);
        tvPrompt = findViewById(R.id.tv_prompt);
        mRecyclerView.setHasFixedSize(true);
        mLinenerLayout = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLinenerLayout);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        tvTitle.setText("热门专题");

        ImmersionUtils.show(this, "#FFFFFF");

        HttpProtobuf.getInstance().uploadTaskEvent("topic_list");
    }


    public void initData() {
        onRefresh();
    }

    public void onClick() {
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * The first call creates the adapter and registers the load-more listener; mAdapter is never
     * reset, so every later call, including one after a refresh, only notifies the existing
     * adapter.
     */
    public void setData() {
        if (mAdapter != null) {
            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
            return;
        }
        mAdapter = new BannerAdapter(mData);
        // Item height is 230 dp converted to pixels for this screen's density.
        mAdapter.setContext(this, "topic", ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 230));
        //设置底部加载监听
        mRecyclerView.setLoadMoreListen(loadMore, limit, 4);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onRefresh() {
        // "0" marks the first page; addSpecial compares pageIndex against it to choose between
        // setData and finishing a load-more.
        pageIndex = "0";
        if (mData != null) {
            mData.clear();
        }
        // Notifying right after the clear keeps the view from showing items that are no longer in
        // mData while the request runs.
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        loadData(pageIndex);
    }

    private void loadData(final String pageIndex) {
        RequestApiManager.getInstance().getTopicList(pageIndex, limit, WallpaperApplication.getTopicCount(), new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object responseData) {
                try {
                    // The topic count is set to 1 on any success callback, before the reply is
                    // parsed or its ret checked.
                    WallpaperApplication.setTopicCount(1);
                    JSONObject object = new JSONObject(String.valueOf(responseData));
                    String ret = object.optString("ret", "");
                    String msg = object.optString("msg", "");
                    // Only ret "1" is treated as success; any other value shows msg and marks the
                    // load failed.
                    if (ret.equals("1")) {
                        JSONObject content = object.optJSONObject("content");
                        // Falls back to "0" when the reply has no offset, and addSpecial stores
                        // this value as the next pageIndex.
                        String newOffset = content.optString("offset","0");

                        // A missing content or topics object, or one bad element, throws here. The
                        // catch then drops the whole batch and fails the load.
                        JSONArray topics = content.optJSONArray("topics");
                        List<BannerEntity> data = new ArrayList<>();
                        Gson gson = new Gson();
                        for (int i = 0; i < topics.length(); i++) {
                            BannerEntity t = gson.fromJson(topics.getJSONObject(i).toString(), BannerEntity.class);
                            data.add(t);
                        }
                        addSpecial(data,newOffset);
                    } else {
                        Toast.makeText(HotSpecialActivity.this,msg,Toast.LENGTH_SHORT).show();
                        mRecyclerView.onLoadFail();
                    }

                } catch (Throwable e) {
                    e.printStackTrace();
                    mRecyclerView.onLoadFail();
                }
                // Runs after both the parsed and the failed branch, so the refresh spinner stops
                // either way.
                rlRefresh.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, Call call, String errorMessage) {
                LogUtil.d(TAG + "onFailure msg:" + errorMessage);
                MyCommon.showText(HotSpecialActivity.this, errorMessage);
                rlRefresh.setRefreshing(false);
                mRecyclerView.onLoadFail();
            }
        });
    }




    /**
     * The steps are ordered: pageIndex is overwritten last because the first-page check must still
     * see the offset this batch was requested with. Example with limit 10: a first reply of 10
     * items with offset "10" takes the setData branch, keeps paging on and sets pageIndex to "10";
     * a next reply of 4 items notifies the adapter, and since 4 < 10 calls noMoreData(false,
     * tvPrompt).
     */
    public void addSpecial(List<BannerEntity> list, String newOffset) {
        if(mData == null){
            mData = new ArrayList<>();
        }
        //设置加载的数量
        mRecyclerView.setLoadListSize(list.size());
        mData.addAll(list);
        //  第一页则重新设置数据 ，不是第一页，则是加载更多
        if (pageIndex.equals("0")) {
            setData();
        } else {
            mRecyclerView.onLoadComplete();
            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
        //总数  小于 设置的每页条数  隐藏底部加载更多
        if (list.size() < limit) {
            //小于设置的条数 说明已经没有更多了
            mRecyclerView.noMoreData(mData.size() <= 0, tvPrompt);
        }
        pageIndex = newOffset;
    }


    /**
     * Reads pageIndex when it fires, so each load-more uses the offset saved by the latest
     * addSpecial.
     */
    RefreshRecyclerView.OnLoadMore loadMore = new RefreshRecyclerView.OnLoadMore() {
        @Override
        public void loadMore() {
            loadData(pageIndex);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK && data != null){
            // position and likeCount default to -1 when the extra is absent, and liked defaults to
            // false.
            int position = data.getIntExtra("position", -1);
            int likeCount = data.getIntExtra("likeCount", -1);
            boolean liked = data.getBooleanExtra("liked", false);
            // A missing position (-1), or one the list has not loaded yet, ignores the result.
            if(position < 0 || mData == null || position >= mData.size()) return;
            mData.get(position).setLiked(liked);
            // A missing likeCount returns here, so the liked change set above is kept but the
            // adapter is not notified.
            if(likeCount < 0) return;
            mData.get(position).setLike_count(likeCount);
            if(mRecyclerView.getAdapter() != null){
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }
}

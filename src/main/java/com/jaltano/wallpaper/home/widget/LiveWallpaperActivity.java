/*
 * Shows a scrolling list of wallpapers passed in through the launching Intent, opened at a given
 * index. initData reads the start position, item list, kind id and type from the extras and builds
 * a LiveWallpaperAdapter over that list. onClick then wires the adapter and buttons, so it must
 * run after initData, which creates the adapter. An info panel describes the item at the adapter's
 * current position and is hidden whenever an item is tapped or the selected page changes. The
 * adapter is released both on back and in onDestroy.
 */
package com.jaltano.wallpaper.home.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.home.adapter.LiveWallpaperAdapter;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.WallpaperUtils;
import com.jaltano.wallpaper.video.manager.MyVideoPlayRecyclerView;
import com.mileren.dczt.vivo.R;

import java.util.ArrayList;
import java.util.List;

public class LiveWallpaperActivity extends AppCompatActivity {

    private RelativeLayout reBack;
    private MyVideoPlayRecyclerView mRvList;
    private SwipeRefreshLayout bnRefreshLayout;
    /**
     * Start index from the "position" extra, 0 when absent.
     */
    private int position;
    private LiveWallpaperAdapter adapter;
    private List<Imges> imgs;
    private Activity mActivity;
    private String imgKindId;

    private RelativeLayout rlInfo;
    private ImageView btnInfo;
    private TextView tvImgInfo, tvUserInfo;
    /**
     * Page size given to the list's load-more listener with a threshold of 3.
     */
    private int limit = 10;
    private String type = "";

    private RelativeLayout rlPerviewContainer;
    private RecyclerView rvAppContainer, rvBottomContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_activity_live_wallpaper);
        mActivity = this;
        initView();
        initData();
        onClick();
    }

    public void initView() {
        bnRefreshLayout = findViewById(R.id.bn_wallpaper_fragment_video_swipe_refresh_layout);
        RelativeLayout bn_top_nav_bar = findViewById(R.id.bn_top_nav_bar);
        reBack = findViewById(R.id.re_my_list_back);
        btnInfo = findViewById(R.id.bn_btn_info);

        rlInfo = findViewById(R.id.bn_rl_img_info);
        tvImgInfo = findViewById(R.id.bn_tv_img_info);
        tvUserInfo = findViewById(R.id.bn_tv_user_info);

        rlPerviewContainer = findViewById(R.id.rl_perview_container);
        rvAppContainer = findViewById(R.id.rv_app_container);
        rvBottomContainer = findViewById(R.id.rv_bottom_container);

        // Makes the status bar transparent and lets ImmersionBar adjust the top nav bar so it is
        // not covered by the status bar.
        ImmersionBar.with(this)
                .statusBarColor("#00000000")
                .titleBar(bn_top_nav_bar)
                .init();
        mRvList = findViewById(R.id.rv_wallpaper_live_list);
    }

    public void initData() {
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        // The caller must put a serialized List of Imges under "data"; without it imgs is null and
        // imgs.size() below throws.
        imgs = (List<Imges>) intent.getSerializableExtra("data");
        imgKindId = intent.getStringExtra("imgKindId");
        type = intent.getStringExtra("type");
        adapter = new LiveWallpaperAdapter(this, imgs, imgKindId, type, "");
        mRvList.setLoadMoreListen(loadMore, limit, 3);
        // Tells the list how many items the current batch holds, so it can judge whether a full
        // page of limit items has arrived.
        mRvList.setLoadListSize(imgs.size());
        mRvList.setAdapter(adapter);
        // Swipe-to-refresh is turned off; this screen only shows the list it was given.
        bnRefreshLayout.setEnabled(false);
        // Jumps straight to the item the caller selected rather than the top of the list.
        mRvList.scrollToPosition(position);
    }

    /**
     * 加载更多数据
     */
    private void addImages(List<Imges> list) {
        if (imgs == null) {
            imgs = new ArrayList<>();
        }
        mRvList.setLoadListSize(list.size());
        imgs.addAll(list);
        mRvList.onLoadComplete();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // A batch shorter than limit means there are no more pages.
        if (list.size() < limit) {
            //小于设置的条数 说明已经没有更多了
            mRvList.noMoreData(imgs.size() <= 0);
        }
    }

    public void onClick() {
        // Tapping an item or moving to another page hides the info panel so it never describes an
        // item other than the one shown.
        adapter.setOnItemClickListener(new LiveWallpaperAdapter.OnItemClickListener() {
            @Override
            protected void onItemClick(View view, int position) {
                rlInfo.setVisibility(View.GONE);
            }

            @Override
            protected void onPageSelected(View view, int position) {
                rlInfo.setVisibility(View.GONE);
            }
        });

        rlPerviewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the preview overlay hides it.
                rlPerviewContainer.setVisibility(View.GONE);
            }
        });

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles the panel; opening it rebuilds both texts from the item at
                // adapter.getPosition().
                if (rlInfo.getVisibility() == View.VISIBLE) {
                    rlInfo.setVisibility(View.GONE);
                } else {
                    rlInfo.setVisibility(View.VISIBLE);
                    Imges imges = imgs.get(adapter.getPosition());
                    SpannableStringBuilder ssbImgInfo = new SpannableStringBuilder("live".endsWith(type) ? "视频信息：" : "图片信息：");
                    SpannableStringBuilder ssbUserInfo = new SpannableStringBuilder("来源：");
                    // Size appears only when both values are positive, written height first:
                    // height 1920 and width 1080 give "1920*1080"; otherwise the placeholder is
                    // appended.
                    if (imges.getWidth() > 0 && imges.getHeight() > 0) {
                        ssbImgInfo.append(imges.getHeight() + "*" + imges.getWidth());
                    } else {
                        ssbImgInfo.append("无");
                    }

                    // A non-empty uploader name is shown in quotes; an empty or null one gets the
                    // placeholder.
                    if (!TextUtils.isEmpty(imges.getUname())) {
                        ssbUserInfo.append("用户 \"" + imges.getUname() + "\" 上传");
                    } else {
                        ssbUserInfo.append("无");
                    }
                    tvImgInfo.setText(ssbImgInfo);
                    tvUserInfo.setText(ssbUserInfo);
                }
            }
        });

        /*左上角返回按钮返回点击事件*/
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared as soon as it is read, so the toast appears once per time another
        // part of the app sets it.
        if (WallpaperUtils.getInstance().isJump()) {
            WallpaperUtils.getInstance().setJump(false);
            MyCommon.showText(this, "设置壁纸成功x");
        }
    }

    @Override
    public void onBackPressed() {
        // Releasing here frees the adapter's resources before the activity finishes; onDestroy
        // releases again for exits that skip the back path.
        if (adapter != null) {
            adapter.release();
        }
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            adapter.release();
        }
        // Pairs with the ImmersionBar init in initView.
        ImmersionBar.with(this).destroy();
        super.onDestroy();
    }


    MyVideoPlayRecyclerView.OnLoadMore loadMore = new MyVideoPlayRecyclerView.OnLoadMore() {
        @Override
        public void loadMore() {
            LogUtil.d("加载更多数据");
        }
    };

}

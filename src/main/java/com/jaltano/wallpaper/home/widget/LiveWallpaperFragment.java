/*
 * Shows a list of live wallpapers as a full-screen paging dialog that starts at a given item, with
 * overlays for item info, feedback, like, preview, download and setting. onCreateView runs
 * initView, initData and onClick in that order, because the listeners wired in onClick use the
 * adapter that initData builds from the dialog's bundle. When paging nears the end of the list,
 * the pager's loadMore callback asks the host for more data through getCallbackData(), and the
 * host answers through onLoadSuccess or onLoadFail. Playback is paused in onStop, resumed in
 * onResume through the isStop flag, and released in onDestroyView. Every info, feedback and event
 * action reads the current item as imgs.get(adapter.getPosition()).
 */
package com.jaltano.wallpaper.home.widget;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.home.adapter.LiveWallpaperAdapter;
import com.jaltano.wallpaper.home.adapter.PerViewAdapter;
import com.jaltano.wallpaper.manager.DialogManager;
import com.jaltano.wallpaper.manager.welfare.WelfareManager;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.WallpaperUtils;
import com.jaltano.wallpaper.video.manager.MyPagerLayoutManager;
import com.jaltano.wallpaper.video.manager.MyVideoPlayRecyclerView;
import com.jaltano.wallpaper.view.widget.BaseDialog;
import com.mileren.dczt.vivo.R;

import java.util.List;

public class LiveWallpaperFragment extends BaseDialog {
    private int position;
    private List<Imges> imgs;
    private String imgKindId;
    /**
     * Page size for load-more, also the threshold in onLoadSuccess: a returned page with fewer
     * than 10 items counts as the last one.
     */
    private int limit = 10;
    private LiveWallpaperAdapter adapter;
    private View rootView;
    private String type = "";
    private String pageType = "";
    private String tagType = "";

    private SwipeRefreshLayout bnRefreshLayout;
    private RelativeLayout reBack;
    private ImageView btnInfo;
    private RelativeLayout rlInfo;
    private LinearLayout llFbContainer;
    private TextView tvFbText;
    private TextView tvImgInfo;
    private TextView tvUserInfo;
    private RelativeLayout rlPerviewContainer;
    private RecyclerView rvAppContainer;
    private RecyclerView rvBottomContainer;
    private LinearLayout llFunContainer;
    private LinearLayout llLike;
    private ImageView ivLike;
    private TextView tvLikeCount;
    private LinearLayout llPerview;
    private LinearLayout llDownload;
    private ImageView ivDownload;
    private TextView tvDownload;
    private LinearLayout llSetting;
    private MyVideoPlayRecyclerView mRvList;
    /**
     * Set only by onStop, so onResume restarts playback after a real stop and not on the first
     * resume.
     */
    private boolean isStop = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // The first call inflates, binds and wires the view; later calls return the same
            // rootView without re-reading arguments or adding listeners a second time.
            if (rootView == null) {
                rootView = super.onCreateView(inflater, container, savedInstanceState);
                initView();
                initData();
                onClick();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            dismiss();
            MyCommon.showText(getActivity(), "页面加载失败");
        }
        return rootView;
    }

    public void initView() {
        //初始化控件
        bnRefreshLayout = rootView.findViewById(R.id.bn_wallpaper_fragment_video_swipe_refresh_layout);
        RelativeLayout navBar = rootView.findViewById(R.id.bn_top_nav_bar);
        reBack = rootView.findViewById(R.id.re_my_list_back);
        btnInfo = rootView.findViewById(R.id.bn_btn_info);
        rlInfo = rootView.findViewById(R.id.bn_rl_img_info);
        llFbContainer = rootView.findViewById(R.id.ll_fb_container);
        tvFbText = rootView.findViewById(R.id.tv_fb_text);
        tvImgInfo = rootView.findViewById(R.id.bn_tv_img_info);
        tvUserInfo = rootView.findViewById(R.id.bn_tv_user_info);
        rlPerviewContainer = rootView.findViewById(R.id.rl_perview_container);
        rvAppContainer = rootView.findViewById(R.id.rv_app_container);
        rvBottomContainer = rootView.findViewById(R.id.rv_bottom_container);
        llFunContainer = rootView.findViewById(R.id.ll_fun_container);
        llLike = rootView.findViewById(R.id.ll_wallpaper_like);
        ivLike = rootView.findViewById(R.id.iv_wallpaper_like);
        tvLikeCount = rootView.findViewById(R.id.tv_wallpaper_like_count);
        llPerview = rootView.findViewById(R.id.ll_wallpaper_perview);
        llDownload = rootView.findViewById(R.id.ll_wallpaper_download);
        ivDownload = rootView.findViewById(R.id.iv_wallpaper_download);
        tvDownload = rootView.findViewById(R.id.tv_download_text);
        llSetting = rootView.findViewById(R.id.ll_wallpaper_setting);
        // Makes the status bar transparent and pads the nav bar below it, so the top controls are
        // not covered.
        ImmersionBar.with(this).statusBarColor("#00000000").titleBar(navBar).init();
        // The layout is the video tab's; its pop-up belongs to the tab, not to this pager.
        rootView.findViewById(R.id.rl_popup_container).setVisibility(View.GONE);
        mRvList = rootView.findViewById(R.id.rv_wallpaper_live_list);
    }

    public void initData() {
        // Bundle keys come from the caller: "position" defaults to 0, and "data" must hold a
        // non-null List<Imges> because imgs.size() is read below.
        Bundle bundle = getBundleInfo();
        position = bundle.getInt("position", 0);
        imgs = (List<Imges>) bundle.getSerializable("data");
        imgKindId = bundle.getString("imgKindId");
        type = bundle.getString("type");
        pageType = bundle.getString("pageType");
        tagType = bundle.getString("tagType");
        adapter = new LiveWallpaperAdapter(getActivity(), imgs, imgKindId, type, pageType);
        adapter.setTagType(tagType);

        // The load-more listener gets limit as its page size; when it fires, loadMore below
        // forwards the request to the host.
        mRvList.setLoadMoreListen(loadMore, limit, 3);//设置加载更多的监听
        mRvList.setLoadListSize(imgs.size());//设置数据数量
        mRvList.setAdapter(adapter);
        bnRefreshLayout.setEnabled(false);//设置禁止下拉刷新
        // Jumps straight to the item the caller opened, rather than to the first item.
        mRvList.scrollToPosition(position);//跳转到指定位置
        // Fills the like icon and count once, before any scroll, passing 0 as the state that the
        // scroll-state callback supplies later.
        adapter.upDataLikeView(0, ivLike, tvLikeCount);

        // Two four-column grids fill the preview overlay, one with the "app" PerViewAdapter and
        // one with "bApp".
        StaggeredGridLayoutManager appLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        StaggeredGridLayoutManager bottomLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        rvAppContainer.setLayoutManager(appLayoutManager);
        rvBottomContainer.setLayoutManager(bottomLayoutManager);
        PerViewAdapter appAdapter = new PerViewAdapter(getActivity(), "app");
        PerViewAdapter bappAdapter = new PerViewAdapter(getActivity(), "bApp");
        rvAppContainer.setAdapter(appAdapter);
        rvBottomContainer.setAdapter(bappAdapter);
    }

    /**
     * list is the newly loaded page. Its size goes to the pager and the loading state is ended.
     * For example, with limit 10 a page of 7 items passes the size check and calls noMoreData.
     */
    public void onLoadSuccess(List<Imges> list) {
        mRvList.setLoadListSize(list.size());
        mRvList.onLoadComplete();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // A page shorter than limit is treated as the last one. noMoreData gets true only when
        // imgs is empty.
        if (list.size() < limit) {
            mRvList.noMoreData(imgs.size() > 0 ? false : true);
        }
    }

    public void onLoadFail() {
        mRvList.onLoadFail();
    }

    /**
     * Wires all overlay controls; every handler but reBack's reaches the adapter, so initData must
     * have run first.
     */
    public void onClick() {
        adapter.setOnItemClickListener(new LiveWallpaperAdapter.OnItemClickListener() {
            @Override
            protected void onItemClick(View v, int position) {
                // Tapping the playing item closes the info and preview panels and brings back the
                // function buttons.
                rlInfo.setVisibility(View.GONE);
                rlPerviewContainer.setVisibility(View.GONE);
                llFunContainer.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPageSelected(View v, int position) {
                rlInfo.setVisibility(View.GONE);
            }
        });

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The info button toggles the panel; text is built and the event reported only
                // when it opens.
                if (rlInfo.getVisibility() == View.VISIBLE) {
                    rlInfo.setVisibility(View.GONE);
                } else {
                    rlInfo.setVisibility(View.VISIBLE);
                    Imges imges = imgs.get(adapter.getPosition());
                    // Kind "1" gets the video label and feedback text, any other kind the picture
                    // ones.
                    SpannableStringBuilder imgInfo = new SpannableStringBuilder("1".equals(imges.getKind()) ? "视频信息：" : "图片信息：");
                    SpannableStringBuilder userInfo = new SpannableStringBuilder("来源：");
                    // Size is shown as height*width, for example 1920*1080, only when both values
                    // are positive; otherwise the "none" text is shown.
                    if (imges.getWidth() > 0 && imges.getHeight() > 0) {
                        imgInfo.append(imges.getHeight() + "*" + imges.getWidth());
                    } else {
                        imgInfo.append("无");
                    }
                    if (!TextUtils.isEmpty(imges.getUname())) {
                        userInfo.append("用户 \"" + imges.getUname() + "\" 上传");
                    } else {
                        userInfo.append("无");
                    }

                    if ("1".equals(imges.getKind())) {
                        tvFbText.setText("视频反馈");
                    } else {
                        tvFbText.setText("图片反馈");
                    }
                    tvImgInfo.setText(imgInfo);
                    tvUserInfo.setText(userInfo);
                    //上报查看信息事件
                    HttpProtobuf.getInstance().uploadTaskEvent("mes", null, imgKindId, tagType, imges.getId());
                }
            }
        });

        llFbContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The report dialog is opened for whichever item is on screen when feedback is
                // tapped.
                Imges imges = imgs.get(adapter.getPosition());
                DialogManager.getInstance().showReportDialog(getActivity(), imges.getId());
            }
        });

        // Each scroll-state change passes the new state to the adapter, which refreshes the like
        // view.
        mRvList.getLayoutManager().setOnScrollStateChanged(new MyPagerLayoutManager.onScrollStateChanged() {
            @Override
            public void onScrollStateChanged(int state) {
                adapter.upDataLikeView(state, ivLike, tvLikeCount);
            }
        });

        llLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.onClickLike(ivLike, tvLikeCount);
            }
        });

        llPerview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.onClickPerview(rlPerviewContainer, llFunContainer);
            }
        });

        llDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.onClickDownload();
            }
        });

        llSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.onClickSetting();
            }
        });

        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null && isStop) {
            isStop = false;
            adapter.playStart();
        }

        // The jump flag and the stored value are cleared before use, so a later resume does not
        // repeat the success handling. The value read is sent as the last argument of the
        // "set_fin" event, and both events use the current item's id.
        if (WallpaperUtils.getInstance().isJump()) {
            WallpaperUtils.getInstance().setJump(false);
            String path = WallpaperUtils.getInstance().getVolume();
            WallpaperUtils.getInstance().setVolume("");

            WelfareManager.getInstance().welfareEvent("setd", imgs.get(adapter.getPosition()).getId());

            HttpProtobuf.getInstance().uploadTaskEvent("set_fin", "3", imgKindId, tagType, imgs.get(adapter.getPosition()).getId(), path);

            MyCommon.showText(getContext(), "设置壁纸成功");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Setting isStop before pausing lets onResume restart playback.
        if (adapter != null) {
            isStop = true;
            adapter.playPause();//在页面销毁或者你想要切换为暂停时，调用此方法
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player when the view goes; the cached rootView is not rebuilt by
        // onCreateView afterwards.
        if (adapter != null) {
            adapter.release();//页面销毁释放资源
        }
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bn_wallpaper_activity_live_wallpaper;
    }

    /**
     * Created as a field so initData can hand it to the pager before any scroll; results come back
     * through onLoadSuccess or onLoadFail.
     */
    MyVideoPlayRecyclerView.OnLoadMore loadMore = new MyVideoPlayRecyclerView.OnLoadMore() {
        @Override
        public void loadMore() {
            LogUtil.d("加载更多数据");
            getCallbackData().loadMore();
        }
    };

}

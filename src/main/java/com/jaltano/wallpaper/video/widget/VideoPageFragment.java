/*
 * Shows a vertically paged list of live wallpaper videos and loads further pages from the server.
 * newInstance packs the first page and a page index into the arguments. init then finds the views,
 * builds LiveWallpaperAdapter over that list and wires the controls, and each step uses what the
 * previous one set up. The images field is the list handed to the adapter: onRefresh clears it,
 * addImage appends to it, and both then call notifyDataSetChanged. Playback follows visibility:
 * setUserVisibleHint and onStop pause it, onResume restarts it only while isShow is true, and
 * onDestroy releases the adapter.
 */
package com.jaltano.wallpaper.video.widget;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jaltano.wallpaper.MainActivity;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.entity.InitConfigInfo;
import com.jaltano.wallpaper.home.adapter.LiveWallpaperAdapter;
import com.jaltano.wallpaper.home.adapter.PerViewAdapter;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.manager.BaseFragment;
import com.jaltano.wallpaper.manager.DialogManager;
import com.jaltano.wallpaper.manager.welfare.WelfareManager;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.WallpaperUtils;
import com.jaltano.wallpaper.video.manager.MyPagerLayoutManager;
import com.jaltano.wallpaper.video.manager.MyVideoPlayRecyclerView;
import com.jaltano.wallpaper.view.webview.WebViewManager;
import com.next.easynavigation.view.EasyNavigationBar;
import com.mileren.dczt.vivo.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoPageFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private String TAG = "["+VideoPageFragment.class.getSimpleName()+"]";
    /**
     * Offset string sent with the next request. It starts as the "page" argument, onRefresh resets
     * it to "0", and addImage replaces it with the server's offset after each page.
     */
    private String pageIndex;
    private String isFirst = "0";
    private SwipeRefreshLayout bnRefreshLayout;
    private View root;
    private MyVideoPlayRecyclerView rvListView;
    private ImageView btnInfo;
    private RelativeLayout rlInfo;
    private LinearLayout llFbContainer;
    private TextView tvFbText;
    private TextView tvImgInfo;
    private TextView tvUserInfo;
    private ImageView ivPopupView;
    private RelativeLayout rlPopupContainer;
    private Button btnPopupClose;
    private RelativeLayout reBack;

    /*底部弹框*/
    private RelativeLayout rlPerviewContainer;
    private RecyclerView rvAppContainer;
    private RecyclerView rvBottomContainer;
    private LinearLayout llFunContainer;
    private LinearLayout llLike;
    private LinearLayout llPerview;
    private LinearLayout llDownload;
    private LinearLayout llSetting;

    private ImageView ivLike;
    private TextView tvLikeCount;
    private ImageView ivDownload;
    private TextView tvDownload;

    private LiveWallpaperAdapter adapter;
    private List<Imges> images;
    /**
     * Last visibility reported by setUserVisibleHint. onResume checks it so that a page the user
     * cannot see does not restart playback.
     */
    private boolean isShow = true;
    /**
     * Page size: sent with every request, passed to setLoadMoreListen, and compared in addImage to
     * detect the final page.
     */
    private int limit = 10;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // adapter is only created in initData, so a hint that arrives before init is passed to
        // super and has no effect on playback.
        if (adapter != null) {
            if (isVisibleToUser) {
                isShow = true;
                adapter.playStart();
            } else {
                isShow = false;
                adapter.playPause();
            }
        }
    }

    public static VideoPageFragment newInstance(List<Imges> imges, String pageIndex) {
        Bundle arg = new Bundle();
        // The cast needs the runtime list class to implement Serializable, otherwise it throws
        // ClassCastException here.
        arg.putSerializable("data", (Serializable) imges);
        arg.putString("page", pageIndex);
        VideoPageFragment fragment = new VideoPageFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so its root does not take layout parameters
        // from the container.
        root = inflater.inflate(R.layout.bn_wallpaper_activity_live_wallpaper,null);
        LogUtil.d("onPageSelected setUserVisibleHint b");
        setTitlebar(root.findViewById(R.id.bn_top_nav_bar));
        return root;
    }

    @Override
    public void init() {
        // The order matters: initView needs root from onCreateView, initData needs rvListView, and
        // onClick registers listeners on adapter, which exists only after initData.
        initView();
        initData();
        onClick();
    }

    public void initView() {
        bnRefreshLayout = root.findViewById(R.id.bn_wallpaper_fragment_video_swipe_refresh_layout);
        bnRefreshLayout.setOnRefreshListener(this);

        rvListView = root.findViewById(R.id.rv_wallpaper_live_list);
        reBack = root.findViewById(R.id.re_my_list_back);
        btnInfo = root.findViewById(R.id.bn_btn_info);
        rlInfo = root.findViewById(R.id.bn_rl_img_info);
        llFbContainer = root.findViewById(R.id.ll_fb_container);
        tvFbText = root.findViewById(R.id.tv_fb_text);
        tvImgInfo = root.findViewById(R.id.bn_tv_img_info);
        tvUserInfo = root.findViewById(R.id.bn_tv_user_info);
        rlPopupContainer = root.findViewById(R.id.rl_popup_container);
        btnPopupClose = root.findViewById(R.id.btn_popup_close);
        ivPopupView = root.findViewById(R.id.iv_popup_view);

        rlPerviewContainer = root.findViewById(R.id.rl_perview_container);
        rvAppContainer = root.findViewById(R.id.rv_app_container);
        rvBottomContainer = root.findViewById(R.id.rv_bottom_container);
        llFunContainer = root.findViewById(R.id.ll_fun_container);

        llLike = root.findViewById(R.id.ll_wallpaper_like);
        ivLike = root.findViewById(R.id.iv_wallpaper_like);
        tvLikeCount = root.findViewById(R.id.tv_wallpaper_like_count);
        llPerview = root.findViewById(R.id.ll_wallpaper_perview);
        llDownload = root.findViewById(R.id.ll_wallpaper_download);
        ivDownload = root.findViewById(R.id.iv_wallpaper_download);
        tvDownload = root.findViewById(R.id.tv_download_text);
        llSetting = root.findViewById(R.id.ll_wallpaper_setting);

        reBack.setVisibility(View.GONE);
    }

    public void initData() {
        Bundle bundle = getArguments();
        // Arguments come from newInstance. Without them getArguments returns null and this line
        // throws.
        images = (List<Imges>) bundle.getSerializable("data");
        pageIndex = bundle.getString("page");
        LogUtil.d(TAG+"test size"+images.size());
        adapter = new LiveWallpaperAdapter(getActivity(), images,"1","live","hot");
        // Registers onLoadMore for paging, with limit as the page size. setLoadListSize gets the
        // size of the initial page here, and addImage later gives it the size of each new page.
        rvListView.setLoadMoreListen(onLoadMore, limit, 3);
        rvListView.setLoadListSize(images.size());
        rvListView.setAdapter(adapter);
        // 初始化点赞样式
        adapter.upDataLikeView(0,ivLike,tvLikeCount);

        // Both preview grids are vertical staggered layouts with four columns: one shows the "app"
        // adapter and the other "bApp".
        StaggeredGridLayoutManager appLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        StaggeredGridLayoutManager bottomLayoutManager = new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL);
        rvAppContainer.setLayoutManager(appLayoutManager);
        rvBottomContainer.setLayoutManager(bottomLayoutManager);

        PerViewAdapter appAdapter = new PerViewAdapter(getActivity(), "app");
        PerViewAdapter bAppAdapter = new PerViewAdapter(getActivity(), "bApp");
        rvAppContainer.setAdapter(appAdapter);
        rvBottomContainer.setAdapter(bAppAdapter);
    }

    public void onClick() {
        btnPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlPopupContainer.setVisibility(View.GONE);
            }
        });
        ivPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is reported as a "float" event before navigating. The popup URL is
                // opened in the full-screen web view only when the config provides a non-empty
                // one.
                HttpProtobuf.getInstance().uploadTaskEvent("float","1");
                // 跳转
                String url = InitConfigInfo.getInitConfigInfo().getPopups_hot().getUrl();
                if(!TextUtils.isEmpty(url)) {
                    WebViewManager.getInstance().showFullScreeWebView(getActivity(),WebViewManager.getInstance().getUrl(url,"luckturntable"));
                }
            }
        });

        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles the info panel. Text is rebuilt and the "mes" event is sent
                // only when the panel opens, not when it closes.
                if (rlInfo.getVisibility() == View.VISIBLE) {
                    rlInfo.setVisibility(View.GONE);
                } else {
                    rlInfo.setVisibility(View.VISIBLE);
                    // Reads the current item through the adapter's position, so that position must
                    // be a valid index into images.
                    int index = adapter.getPosition();
                    Imges image = images.get(index);
                    SpannableStringBuilder sb_img_info = new SpannableStringBuilder("视频信息：");
                    SpannableStringBuilder sb_user_info = new SpannableStringBuilder("来源：");
                    // For example, width 1080 and height 1920 give "视频信息：1080*1920". A zero or
                    // negative dimension gives "无" instead. An empty uploader name likewise gives
                    // "无".
                    if (image.getWidth() > 0 && image.getHeight() > 0){
                        sb_img_info.append(image.getWidth() + "*" + image.getHeight());
                    }else {
                        sb_img_info.append("无");
                    }
                    if (!TextUtils.isEmpty(image.getUname())){
                        sb_user_info.append("用户 \"" + image.getUname() + "\" 上传");
                    }else {
                        sb_user_info.append("无");
                    }
                    tvImgInfo.setText(sb_img_info);
                    tvUserInfo.setText(sb_user_info);
                    HttpProtobuf.getInstance().uploadTaskEvent("mes",null,"1",null,image.getId());
                }
            }
        });

        llFbContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the report dialog for the video at the adapter's current position, using
                // that item's id.
                int index = adapter.getPosition();
                Imges image = images.get(index);
                DialogManager.getInstance().showReportDialog(getActivity(),image.getId());
            }
        });

        // A tap on the video undoes what the preview button does: it shows the function bar again,
        // hides the preview and info panels, and restores the MainActivity navigation bar.
        adapter.setOnItemClickListener(new LiveWallpaperAdapter.OnItemClickListener() {
            @Override
            protected void onItemClick(View v, int position) {
                rlInfo.setVisibility(View.GONE);
                llFunContainer.setVisibility(View.VISIBLE);
                rlPerviewContainer.setVisibility(View.GONE);
                if(getActivity() instanceof MainActivity){
                    EasyNavigationBar navigationBar = ((MainActivity) getActivity()).getNavigationBar();
                    navigationBar.getNavigationLayout().setVisibility(View.VISIBLE);
                    navigationBar.getLineView().setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected void onPageSelected(View v, int position) {
                // Switching to another page hides the info panel, so its text never refers to a
                // video that is no longer shown.
                rlInfo.setVisibility(View.GONE);
            }
        });

        // Each scroll-state change refreshes the like icon and count by passing that state to the
        // adapter, the same call initData makes with 0.
        rvListView.getLayoutManager().setOnScrollStateChanged(new MyPagerLayoutManager.onScrollStateChanged() {
            @Override
            public void onScrollStateChanged(int state) {
                adapter.upDataLikeView(state,ivLike,tvLikeCount);
            }
        });

        llLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adapter.onClickLike(ivLike,tvLikeCount);
            }
        });

        llPerview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter receives both preview containers, and the host's bottom navigation
                // bar and its line are hidden. onItemClick shows them again.
                adapter.onClickPerview(rlPerviewContainer,llFunContainer);
                if(getActivity() instanceof MainActivity){
                    EasyNavigationBar navigationBar = ((MainActivity) getActivity()).getNavigationBar();
                    navigationBar.getNavigationLayout().setVisibility(View.GONE);
                    navigationBar.getLineView().setVisibility(View.GONE);
                }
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
    }

    @Override
    public void onRefresh() {
        // Restarting from offset "0" makes addImage treat the next page as a first page rather
        // than a load-more completion.
        pageIndex = "0";
        if(images != null) {
            // Cleared in place because images is the list object given to the adapter in initData.
            // Playback is stopped before the adapter is notified.
            images.clear();
            adapter.playStop();
        }
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loadData(pageIndex);
    }

    private void loadData(String pageIndex) {
        // Requests category "1", type "hot", starting at pageIndex, with up to limit items. The
        // callback parses the reply and hands each page to addImage.
        RequestApiManager.getInstance().getImageList(getActivity(), "1","hot",pageIndex, limit, isFirst, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object obj) {
                try {
                    JSONObject object = new JSONObject(String.valueOf(obj));
                    // A missing "ret" defaults to "0", so only an explicit "1" counts as success.
                    // Any other value shows the server's "msg" as a toast.
                    String reCode = object.optString("ret", "0");
                    String msg = object.optString("msg", "");
                    if (reCode.equals("1")) {
                        JSONObject jsonObject = object.optJSONObject("content");
                        // If "content" or "images" is missing, nothing is appended and load-more
                        // is not marked failed.
                        if(null != jsonObject) {
                            String offset = jsonObject.optString("offset", "0");
                            JSONArray imageArray = jsonObject.optJSONArray("images");
                            if(null != imageArray) {
                                Gson gson = new Gson();
                                // addImage appends this page to the field list that the adapter
                                // was built with.
                                List<Imges> pageImages = new ArrayList<Imges>();
                                // Each array element is deserialized into Imges separately. A null
                                // element throws inside the loop and ends in the catch below.
                                for (int i = 0; i < imageArray.length(); i++) {
                                    pageImages.add(gson.fromJson(imageArray.optJSONObject(i).toString(), Imges.class));
                                }
                                addImage(pageImages, offset);
                            }
                        }
                    }else {
                        Toast.makeText(getActivity(),msg,Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    rvListView.onLoadFail();
                }
                // The refresh spinner is stopped on every path through onSuccess, including after
                // a caught exception.
                bnRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, Call call, String err) {
                bnRefreshLayout.setRefreshing(false);
                // A network failure stops the spinner, marks load-more failed and shows the error
                // text.
                rvListView.onLoadFail();
                Toast.makeText(getActivity(),err, Toast.LENGTH_SHORT).show();
            }
        });
        isFirst = "0";
    }

    MyVideoPlayRecyclerView.OnLoadMore onLoadMore = new MyVideoPlayRecyclerView.OnLoadMore() {
        @Override
        public void loadMore() {
            // Requests from the current pageIndex, which addImage set to the offset returned with
            // the previous page.
            loadData(pageIndex);
        }
    };

    /**
     * Appends one parsed page, updates the list view's paging state, and saves the server offset
     * for the next request.
     */
    public void addImage(List<Imges> newImages, String offset) {
        if (images == null) {
            images = new ArrayList<>();
        }
        images.addAll(newImages);
        rvListView.setLoadListSize(newImages.size());
        // This check must run before pageIndex is overwritten below, because "0" here means the
        // page answers a refresh.
        if (pageIndex.equals("0")) {
            rvListView.getLayoutManager().setHaveSelect(false);
        }
        else {
            rvListView.onLoadComplete();
        }
        adapter.notifyDataSetChanged();
        // With limit 10, a 7-item page calls noMoreData(false), an empty page calls
        // noMoreData(true), and a full 10-item page calls neither.
        if (newImages.size() < limit) {
            rvListView.noMoreData(newImages.size() <= 0);
        }
        pageIndex = offset;
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG+"onResume");
        // Resumes playback only if the last visibility hint said the page is shown.
        if(adapter != null && isShow) {
            adapter.playStart();
        }
        // The jump flag and page type set elsewhere mark a return from setting a wallpaper. Only
        // the "hot" list, which this fragment loads, handles it.
        if(WallpaperUtils.getInstance().isJump()) {
            if(WallpaperUtils.getInstance().getPageType().equals("hot")) { // 判断是否是从同一个列表跳转过来的，没有就不处理
                // Flags and volume are cleared before reporting, so a later resume does not report
                // the same set again.
                WallpaperUtils.getInstance().setJump(false);
                WallpaperUtils.getInstance().setPageType("");
                String volume = WallpaperUtils.getInstance().getVolume();
                WallpaperUtils.getInstance().setVolume("");
                // 设置成功，上传后台
                WelfareManager.getInstance().welfareEvent("setd",images.get(adapter.getPosition()).getId());
                HttpProtobuf.getInstance().uploadTaskEvent("set_fin","3",null,null,images.get(adapter.getPosition()).getId(),volume);
                MyCommon.showText(getActivity(),"设置壁纸成功");
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogUtil.d(TAG+"onPause");
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG+"onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG+"onStop");
        // Playback pauses whenever the fragment stops, whatever the visibility hint says.
        if(adapter != null) adapter.playPause();
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG+"onDestroy");
        // The adapter is released before super.onDestroy. The null check covers a fragment
        // destroyed before initData ran.
        if(adapter != null) adapter.release();
        super.onDestroy();
    }
}

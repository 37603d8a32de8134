/*
 * Shows a two-column staggered grid of wallpaper images and fills it page by page, either from a
 * server request chosen by pageType or, for "my_download", from local files. onCreateView wires
 * the views and calls onRefresh, which resets the page index to "0", empties mData and calls
 * loadData. loadData sends the request, and its callback parses the reply into Imges and hands
 * them to addImages. addImages appends to the shared mData list, builds or notifies the adapter,
 * stores the server's offset as the next page index and reports the end of data. The grid's scroll
 * listener and the wallpaper page opened from a click both page forward through the same loadMore,
 * so new items reach the grid and, while it is visible, the wallpaper page.
 */
package com.jaltano.wallpaper.my.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jaltano.wallpaper.WallpaperApplication;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.home.widget.LiveWallpaperFragment;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.manager.DialogManager;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.FileUtils;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.view.adpter.MyPhotoListAdapter;
import com.jaltano.wallpaper.view.widget.RefreshRecyclerView;
import com.jaltano.wallpaper.view.widget.SpaceItemDecoration;
import com.mileren.dczt.vivo.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPhotoListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private static final String ARG_PAGE_TYPE = "pageType";
    private static final String ARG_SEARCH_CONTENT = "searchText";
    private View root;
    private SwipeRefreshLayout mSwipeReFreshLayout;
    private RefreshRecyclerView mRecyclerView;
    private MyPhotoListAdapter mAdapter;
    private StaggeredGridLayoutManager mGridLayout;
    private List<Imges> mData;
    /**
     * Page size sent with every request and the end-of-list threshold: with limit 10, a reply of 7
     * items calls noMoreData.
     */
    private int limit = 10;
    private String pageType;//页面类型
    /**
     * Sent as "1" only with the first getImageList request of this instance; loadData sets it to
     * "0" after any request, so later refreshes send "0".
     */
    private String isFirst = "1";//是否是刚打开页面
    /**
     * Holds "0" while a first page is loading, which makes addImages call setData; after each page
     * it takes the server's offset, so loadMore asks for the page after the last one received.
     */
    private String pageIndex;//接口下一页索引
    private String kindId;//列表的分类ID
    private String TAG = "[MyPhotoListFragment]";
    /**
     * The wallpaper page last opened from a grid click; load results and failures reach it only
     * while isVisible() is true.
     */
    private LiveWallpaperFragment liveWallpaperFragment;
    private String searchText = "";
    private TextView tvPrompt;

    /**
     * Without a search text, onCreate reads a missing key and searchText becomes null, replacing
     * the empty-string default.
     */
    public static MyPhotoListFragment newInstance(String pageType, String kindId) {
        Bundle args = new Bundle();
        MyPhotoListFragment fragment = new MyPhotoListFragment();
        args.putString(ARG_PAGE_TYPE, pageType);
        args.putString("kindId", kindId);
        fragment.setArguments(args);
        return fragment;
    }

    public static MyPhotoListFragment newInstance(String pageType, String kindId, String searchText) {
        Bundle args = new Bundle();
        MyPhotoListFragment fragment = new MyPhotoListFragment();
        args.putString(ARG_PAGE_TYPE, pageType);
        args.putString("kindId", kindId);
        args.putString(ARG_SEARCH_CONTENT, searchText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so only instances built by one of the
        // newInstance factories can be created.
        pageType = getArguments().getString(ARG_PAGE_TYPE);
        kindId = getArguments().getString("kindId");
        searchText = getArguments().getString(ARG_SEARCH_CONTENT);
        LogUtil.d(TAG + "kindId: " + kindId + ",pageType: " + pageType + ",searchText: " + searchText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.bn_wallpaper_fragment_wallpaper_list, null);

        mSwipeReFreshLayout = root.findViewById(R.id.bn_wallpaper_list_swiperefreshlayout);
        mRecyclerView = root.findViewById(R.id.bn_wallpaper_list_recyclerview);
        tvPrompt = root.findViewById(R.id.tv_prompt);
        mSwipeReFreshLayout.setOnRefreshListener(this);
        mGridLayout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Adds 10dp of spacing, converted to pixels for the current screen density.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, DensityUtil.dip2px(getContext(), 10.0F)));
        mRecyclerView.setLayoutManager(mGridLayout);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Every view creation triggers a full reload starting from page "0".
        onRefresh();
        return root;
    }

    /**
     * The adapter is built around the mData list itself, on the first page and again for a
     * recreated view. Later calls only notify it, so mData has to be changed in place and never
     * replaced.
     */
    public void setData() {
        if (mAdapter != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
            return;
        }
        mAdapter = new MyPhotoListAdapter(getActivity(), mData);
        // The same loadMore listener is handed to the wallpaper page below, so scrolling the grid
        // and paging in the viewer both advance pageIndex.
        mRecyclerView.setLoadMoreListen(loadMore, limit, 4);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MyPhotoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mData == null) {
                    LogUtil.d(TAG + " onItemClick mData is null");
                    return;
                }

                Imges imgModel = mData.get(position);
                Bundle bundle = new Bundle();
                // A kind of "1" opens the viewer in live mode; any other value, including null,
                // opens it as a still image.
                if ("1".equals(imgModel.getKind())) {
                    LogUtil.d("是动态壁纸");
                    bundle.putString("type", "live");
                } else {
                    LogUtil.d("非动态壁纸");
                    bundle.putString("type", "img");
                }
                // The whole list goes along with the clicked position so the viewer can page
                // across every loaded item; the cast holds because addImages creates mData as an
                // ArrayList.
                bundle.putSerializable("data", (Serializable) mData);
                bundle.putInt("position", position);
                bundle.putString("imgKindId", kindId);
                bundle.putString("pageType", pageType);

                // Click telemetry is sent only for the "find" and "topic" page types, each with
                // its own argument layout.
                if ("find".equals(pageType)) {
                    HttpProtobuf.getInstance().uploadTaskEvent("find_cli", null, kindId, null, imgModel.getId());
                } else if ("topic".equals(pageType)) {
                    HttpProtobuf.getInstance().uploadTaskEvent("find_cli", kindId, imgModel.getKind(), null, imgModel.getId());
                }
                // The returned fragment is kept so that later pages and load failures can be
                // forwarded to it.
                liveWallpaperFragment = DialogManager.getInstance().showWallpaperPage(getActivity(), bundle, new CallbackData() {
                    @Override
                    public void loadMore() {
                        LogUtil.e("加载更多列表数据");
                        loadMore.loadMore();
                    }
                });
            }
        });
    }

    @Override
    public void onRefresh() {
        // Resetting to "0" before loading makes addImages treat the reply as a first page.
        pageIndex = "0";
        // mData is cleared in place rather than replaced, and the adapter is notified at once, so
        // the grid empties before the reply arrives.
        if (mData != null) {
            mData.clear();
        }
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        loadData(pageIndex, searchText);
    }

    /**
     * Calls the two-argument form with an empty text, which also overwrites the stored searchText.
     */
    private void loadData(String pageIndex) {
        loadData(pageIndex, "");
    }

    private void loadData(String pageIndex, final String searchText) {
        OkHttpInterface.CallBack callback = new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                try {
                    // A missing ret counts as "0", so only a reply with ret "1" adds images; any
                    // other value toasts the server's msg.
                    JSONObject json = new JSONObject(String.valueOf(data));
                    String ret = json.optString("ret", "0");
                    String msg = json.optString("msg", "");
                    if (ret.equals("1")) {
                        JSONObject content = json.getJSONObject("content");
                        // Becomes the next pageIndex through addImages; if the key is absent,
                        // optString gives an empty string.
                        String offset = content.optString("offset");
                        JSONArray imagesArr = content.optJSONArray("images");
                        List<Imges> imageList = new ArrayList<>();
                        Gson gson = new Gson();
                        // If "images" is absent, imagesArr is null and this throws. The catch
                        // below fails the load and nothing is added.
                        for (int index = 0; index < imagesArr.length(); index++) {
                            String imageJson = imagesArr.getJSONObject(index).toString();
                            imageList.add(gson.fromJson(imageJson, Imges.class));
                        }
                        addImages(imageList, offset);
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    // Any exception while parsing or adding, such as a malformed body, fails this
                    // load for both the grid and a visible wallpaper page.
                    mRecyclerView.onLoadFail();
                    if (liveWallpaperFragment != null && liveWallpaperFragment.isVisible()) {
                        liveWallpaperFragment.onLoadFail();
                    }
                }
                // Reached after success, server error and caught failure alike, so the swipe
                // spinner stops in every case.
                mSwipeReFreshLayout.setRefreshing(false);
                if ("search".equals(pageType)) {
                    // pageIndex here is the requested index captured by this call, not the next
                    // index that addImages stored.
                    HttpProtobuf.getInstance().uploadTaskEvent("search_res", searchText, kindId, pageIndex);
                }
            }

            @Override
            public void onFailure(int code, Call call, String msg) {
                if (getActivity() != null) Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                mSwipeReFreshLayout.setRefreshing(false);
                mRecyclerView.onLoadFail();
                if (liveWallpaperFragment != null && liveWallpaperFragment.isVisible()) {
                    liveWallpaperFragment.onLoadFail();
                }
            }
        };

        // Stored before the request so that loadMore repeats the same search for the next page.
        this.searchText = searchText;
        if ("my_like".equals(pageType)) {
            RequestApiManager.getInstance().getUserLikeImageList(kindId, pageIndex, limit, callback);
        } else if ("my_download".equals(pageType)) {
            // Downloads are read from local storage with no callback, so pull-to-refresh is
            // switched off and addImages runs at once.
            mSwipeReFreshLayout.setEnabled(false);
            addImages(FileUtils.getDownloadFile(getContext(), kindId), "1");
        } else if ("search".equals(pageType)) {
            RequestApiManager.getInstance().search(searchText, kindId, pageIndex, limit, callback);
        } else if ("topic".equals(pageType)) {
            RequestApiManager.getInstance().getTopicImgList(kindId, pageIndex, limit, WallpaperApplication.getTopicImgCount(), callback);
        } else {
            RequestApiManager.getInstance().getImageList(getActivity(), kindId, pageType, pageIndex, limit, isFirst, callback);
        }
        isFirst = "0";
    }

    //添加列表数据
    private void addImages(List<Imges> dataList, String nextPageIndex) {
        if (mData == null) {
            mData = new ArrayList<>();
        }

        if ("my_download".equals(pageType)) {//我的下载列表不需要加载更多
            mRecyclerView.setLoadListSize(0);
        } else {
            mRecyclerView.setLoadListSize(dataList.size());
        }
        // Items are appended, so mData keeps every page loaded since the last refresh.
        mData.addAll(dataList);
        // this.pageIndex still holds the requested index here, because it is advanced only at the
        // end of this method; "0" means a first page.
        if (this.pageIndex.equals("0")) {
            this.setData();
        } else {
            mRecyclerView.onLoadComplete();
            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }

            if (liveWallpaperFragment != null && liveWallpaperFragment.isVisible()) {
                liveWallpaperFragment.onLoadSuccess(dataList);
            }
        }
        // With limit 10, a reply of 10 images leaves paging open, while 7 images or any download
        // list calls noMoreData, passing whether the whole list is empty along with the prompt
        // view.
        if (dataList.size() < limit || "my_download".equals(pageType)) {
            mRecyclerView.noMoreData(mData.size() <= 0, tvPrompt);
        }

        // Advanced last, after the first-page check above has used the old value.
        this.pageIndex = nextPageIndex;
    }

    //加载更多
    RefreshRecyclerView.OnLoadMore loadMore = new RefreshRecyclerView.OnLoadMore() {
        @Override
        public void loadMore() {
            // Downloads are loaded in a single pass, so there is no next page to fetch.
            if ("my_download".equals(pageType)) {
                return;
            }
            loadData(pageIndex, searchText);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

/*
 * Shows one category of wallpapers as a two-column staggered grid that loads pages from the server
 * by offset. Creating the view triggers onRefresh, which empties the list and requests page "0".
 * loadData uses the liked-images request when the type is "my" and the general image request
 * otherwise; its callback parses the reply into Imges and hands them to addImages. addImages
 * appends to mData, builds the adapter on a first page or notifies it on later ones, and stores
 * the server's offset in pageIndex for the next call. Tapping an item opens a wallpaper page that
 * can ask this fragment for more pages and receives each later page's images.
 */
package com.jaltano.wallpaper.home.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.manager.DialogManager;
import com.jaltano.wallpaper.manager.EventManager;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.DensityUtil;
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

public class WallpaperListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private String TAG = "[WallpaperListFragment]";

    private RefreshRecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeReFreshLayout;
    private StaggeredGridLayoutManager mGridLayout;
    private MyPhotoListAdapter mAdapter;

    private View root;
    private List<Imges> mData;

    /**
     * Page size sent with each request; a page that returns fewer items than this is taken as the
     * last one.
     */
    private int limit = 10;
    /**
     * Sent as "1" only on the first request this instance makes; loadData sets it to "0" right
     * after sending, so later refreshes also send "0".
     */
    private String isFirst = "1";
    private int lastPosition = 0;
    /**
     * Set from the arguments in onCreate; tagType comes from the "type" key. A tagType of "my"
     * selects the liked-images request, and a pageType of "find" or "topic" decides which events
     * are uploaded.
     */
    private String pageType, kindId, tagType;
    private TextView tvPrompt;

    /**
     * The wallpaper page opened by the last item click; while it is visible, later pages and load
     * failures are forwarded to it.
     */
    private LiveWallpaperFragment liveWallpaperFragment;

    /**
     * The second argument is stored under "type" and becomes tagType; onCreate reads all three
     * back under the same keys.
     */
    public static WallpaperListFragment newInstance(String pageType, String type, String kindId) {
        Bundle bundle = new Bundle();
        WallpaperListFragment fragment = new WallpaperListFragment();
        bundle.putString("pageType", pageType);
        bundle.putString("type", type);
        bundle.putString("kindId", kindId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageType = getArguments().getString("pageType");
        tagType = getArguments().getString("type");
        kindId = getArguments().getString("kindId");
        LogUtil.d(TAG + "pageType: " + pageType + ", kindId: " + kindId + ", tagType: " + tagType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.bn_wallpaper_fragment_wallpaper_list, null);
        mSwipeReFreshLayout = root.findViewById(R.id.bn_wallpaper_list_swiperefreshlayout);
        mRecyclerView = root.findViewById(R.id.bn_wallpaper_list_recyclerview);
        tvPrompt = root.findViewById(R.id.tv_prompt);

        mSwipeReFreshLayout.setOnRefreshListener(this);

        mGridLayout = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // Adds a spacing of 10 dp, converted to pixels for this screen's density, to the grid
        // items.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, DensityUtil.dip2px(getContext(), 10)));
        mRecyclerView.setLayoutManager(mGridLayout);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setMyOnScrollListener(mOnScrollListener);

        // Starts the first load right away; the adapter is attached only once that page arrives,
        // through addImages and updateList.
        onRefresh();

        return root;
    }

    //更新列表
    private void updateList() {
        // The adapter is built on the first page, and again for a recreated view. Later calls
        // only notify the adapter already attached.
        if (mAdapter != null && mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
            return;
        }
        // mData is non-null here because addImages creates it before it calls this method.
        mAdapter = new MyPhotoListAdapter(getActivity(), mData);
        mRecyclerView.setLoadMoreListen(loadMore, limit, 4);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new MyPhotoListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mData == null) {
                    LogUtil.d(TAG + " onItemClick mData is null");
                    return;
                }

                Imges data = mData.get(position);
                Bundle mBundle = new Bundle();
                // Kind "1" opens the page in live mode; any other kind, including null, opens it
                // as a still image.
                if ("1".equals(data.getKind())) {
                    LogUtil.d("是动态壁纸");
                    mBundle.putString("type", "live");
                } else {
                    LogUtil.d("非动态壁纸");
                    mBundle.putString("type", "img");
                }
                // The whole loaded list and the tapped position are passed so the page can move
                // between items; the cast holds because addImages creates mData as an ArrayList.
                mBundle.putSerializable("data", (Serializable) mData);
                mBundle.putInt("position", position);
                mBundle.putString("imgKindId", kindId);
                mBundle.putString("pageType", pageType);
                mBundle.putString("tagType", tagType);
                // Click events are reported only for the find and topic pages, each with a
                // different argument order; other page types report nothing.
                if ("find".equals(pageType)) {
                    HttpProtobuf.getInstance().uploadTaskEvent("find_cli", null, kindId, tagType, data.getId());
                } else if ("topic".equals(pageType)) {
                    HttpProtobuf.getInstance().uploadTaskEvent("find_cli", kindId, data.getKind(), null, data.getId());
                }

                // The callback lets the opened page request the next page through the same
                // loadMore the grid uses; the result then reaches the page through addImages.
                liveWallpaperFragment = DialogManager.getInstance().showWallpaperPage(getActivity(), mBundle, new CallbackData() {
                    @Override
                    public void loadMore() {
                        LogUtil.e("加载更多列表数据");
                        loadMore.loadMore();
                    }
                });
            }
        });
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Resetting pageIndex to "0" makes addImages treat the next reply as a first page and
        // route it through updateList.
        pageIndex = "0";
        // Cleared in place rather than replaced, so the list object handed to the adapter is the
        // one later pages are added to.
        if (mData != null) mData.clear();
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }

        EventManager.getInstance().delFindImageNum(getContext(), kindId, tagType);

        lastPosition = 0;
        loadData(pageIndex);
    }


    /**
     * @fun 加载更多
     */
    RefreshRecyclerView.OnLoadMore loadMore = new RefreshRecyclerView.OnLoadMore() {
        @Override
        public void loadMore() {
            // Requests the offset stored by the last successful page; after a failed load the same
            // offset is requested again.
            loadData(pageIndex);
        }
    };

    /**
     * Offset of the next page to request: "0" for a first page, then the "offset" value from the
     * last successful reply, or an empty string if that reply had none.
     */
    private String pageIndex;

    //加载列表数据
    private void loadData(String pageIndex) {
        OkHttpInterface.CallBack callBack = new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object bodyStr) {
                try {
                    // Only ret "1" counts as success. A missing ret defaults to "0" and shows msg.
                    // A parse error, or a missing images array (arr is null, so the loop throws),
                    // fails the load: nothing is added and pageIndex stays the same.
                    JSONObject object = new JSONObject(String.valueOf(bodyStr));
                    String ret = object.optString("ret", "0");
                    String msg = object.optString("msg", "");
                    if (ret.equals("1")) {
                        // getJSONObject throws when content is missing, which ends in the catch
                        // block as a failed load.
                        JSONObject content = object.getJSONObject("content");
                        String newOffset = content.optString("offset");
                        JSONArray arr = content.optJSONArray("images");
                        List<Imges> imgList = new ArrayList<>();
                        Gson gson = new Gson();
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject json = arr.getJSONObject(i);
                            // Each array element is turned back into JSON text and mapped onto
                            // Imges by Gson.
                            Imges imges = gson.fromJson(json.toString(), Imges.class);
                            imgList.add(imges);
                        }
                        addImages(imgList, newOffset);
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    mRecyclerView.onLoadFail();
                    if (liveWallpaperFragment != null && liveWallpaperFragment.isVisible()) liveWallpaperFragment.onLoadFail();
                }
                // Runs on every success path, including a parse error or a ret other than "1", so
                // the refresh spinner stops in each case.
                mSwipeReFreshLayout.setRefreshing(false);

                // The find page reports its count after every reply, whether or not the data
                // parsed.
                if ("find".equals(pageType)) EventManager.getInstance().uploadFindPageNum(getContext());
            }

            @Override
            public void onFailure(int code, Call call, String msg) {
                // The toast is shown only while the fragment is attached to an activity.
                if (getActivity() != null) Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                mSwipeReFreshLayout.setRefreshing(false);

                mRecyclerView.onLoadFail();
                if (liveWallpaperFragment != null && liveWallpaperFragment.isVisible()) liveWallpaperFragment.onLoadFail();
            }
        };

        // Liked images are requested by kind, offset and limit only; other types also send the
        // activity, tag type and isFirst flag.
        if ("my".equals(tagType)){
            RequestApiManager.getInstance().getUserLikeImageList(kindId, pageIndex, limit, callBack);
        }else {
            RequestApiManager.getInstance().getImageList(getActivity(), kindId, tagType, pageIndex, limit, isFirst, callBack);
        }

        this.isFirst = "0";
    }

    private void addImages(List<Imges> images, String newOffset) {
        if (mData == null) mData = new ArrayList<>();

        mData.addAll(images);
        mRecyclerView.setLoadListSize(images.size());

        // pageIndex still holds the offset that was just requested, so "0" marks a first page. For
        // example, after onRefresh a reply of 10 items goes to updateList, and pageIndex then
        // becomes the returned offset.
        if (this.pageIndex.equals("0")) {
            updateList();
        } else {
            mRecyclerView.onLoadComplete();
            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }

            // Only later pages are forwarded to the open wallpaper page; a first page goes to the
            // grid alone.
            if (liveWallpaperFragment != null && liveWallpaperFragment.isVisible()) liveWallpaperFragment.onLoadSuccess(images);
        }

        // With limit 10, a page of 7 items ends paging; the first argument is true only when the
        // whole list is still empty, such as a first page of 0 items.
        if (images.size() < limit) {
            mRecyclerView.noMoreData(mData.size() <= 0, tvPrompt);
        }
        // Updated last, after the pageIndex check above, so that check sees the offset of the
        // request that just finished.
        this.pageIndex = newOffset;
    }




    /**
     * Only the idle state is acted on; scroll deltas are ignored.
     */
    private RefreshRecyclerView.OnScrollListener mOnScrollListener = new RefreshRecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // A slide event is reported each time scrolling stops on the find page.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if ("find".equals(pageType)) HttpProtobuf.getInstance().uploadTaskEvent("find_slide", null, kindId, tagType);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}

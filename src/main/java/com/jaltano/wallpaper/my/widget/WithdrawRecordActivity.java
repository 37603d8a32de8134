/*
 * Lists the user's withdrawal records page by page, 30 at a time, from
 * RequestApiManager.walletWithdrawRecord. The first load and every pull-to-refresh go through
 * onRefresh, which clears the list, resets offset and requests "0". RefreshRecyclerView's
 * load-more callback asks for later pages as "offset,limit". A reply whose ret is 1 has its
 * content array turned into RecordInfo objects with Gson. addDatas then appends them, refreshes
 * the list and advances offset by limit.
 */
package com.jaltano.wallpaper.my.widget;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.jaltano.wallpaper.entity.my.RecordInfo;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.my.adpter.WithdrawRecordListAdapter;
import com.jaltano.wallpaper.network.RequestApiManager;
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

public class WithdrawRecordActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    private Activity mActivity;
    private RefreshRecyclerView mRecyclerView;
    private WithdrawRecordListAdapter mAdapter;
    private SwipeRefreshLayout mSwipeReFreshLayout;//下拉标签
    private List<RecordInfo> mData;
    private TextView tvPrompt;
    private RelativeLayout reBack;


    /**
     * limit is the page size. It is sent with each request, given to setLoadMoreListen, and
     * compared in addDatas to detect the last page.
     */
    private int limit = 30;
    /**
     * offset is the start of the next page. addDatas raises it by limit after each successful
     * page, and onRefresh sets it back to 0.
     */
    private int offset = 0;
    RefreshRecyclerView.OnLoadMore loadMore = new RefreshRecyclerView.OnLoadMore() {
        @Override
        public void loadMore() {
            // After one page, offset is 30, so this requests "30,30". The very first load sends
            // only "0".
            String offsetStr = offset + "," + limit;
            loadData(offsetStr);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_fragment_withdraw_record_list);
        mActivity = this;
        initView();
        initData();
        onClick();
    }

    /**
     * 加载界面控件
     */
    public void initView() {
        mSwipeReFreshLayout = findViewById(R.id.bn_wallpaper_list_swiperefreshlayout);
        mRecyclerView = findViewById(R.id.bn_wallpaper_list_recyclerview);
        tvPrompt = findViewById(R.id.tv_prompt);

        View v = findViewById(R.id.bn_top_nav_bar);
        TextView tv = v.findViewById(R.id.tv_wallpaper_my_list_titile_text);
        reBack = v.findViewById(R.id.re_my_list_back);
        tv.setText("提现记录");

        mSwipeReFreshLayout.setOnRefreshListener(this);
        LinearLayoutManager manager = new LinearLayoutManager(mActivity);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * 加载数据
     */
    public void initData() {
        // The first load takes the same path as a pull-to-refresh.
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

    //更新数据
    private void updateList() {
        // The adapter is created on the first filled page only. Later calls just notify the
        // RecyclerView that its data changed.
        if (mAdapter != null) {
            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
            return;
        }
        //设置适配器
        mAdapter = new WithdrawRecordListAdapter(mActivity, mData);
        // The load-more listener is attached together with the adapter, so paging can only start
        // once the first page has arrived.
        mRecyclerView.setLoadMoreListen(loadMore, limit, 10);
        mRecyclerView.setAdapter(mAdapter);
    }

    //刷新
    @Override
    public void onRefresh() {
        // mData is null until the first page arrives, so this clear only takes effect on later
        // refreshes.
        if (mData != null) {
            mData.clear();
        }
        if (mRecyclerView.getAdapter() != null) {
            mRecyclerView.getAdapter().notifyDataSetChanged();
        }
        // offset is reset before the request so that addDatas treats the reply as a first page.
        offset = 0;
        loadData("0");
    }

    // 获取数据
    public void loadData(String offset) {
        RequestApiManager.getInstance().walletWithdrawRecord(limit, offset, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response res, Object obj) {
                try {
                    LogUtil.d("getWithdrawRecord success, data: " + obj);
                    JSONObject jo = new JSONObject(obj.toString());
                    // optInt returns 0 when "ret" is missing, which sends the reply down the
                    // failure branch.
                    int ret = jo.optInt("ret");
                    String msg = jo.optString("msg", "");
                    // Only ret 1 is success. Any other ret shows the server msg and fails the load,
                    // as a parse error does.
                    if (ret == 1) {
                        // When "content" is missing, arr is null and arr.length() throws. The
                        // catch below turns that into onLoadFail.
                        JSONArray arr = jo.optJSONArray("content");
                        List<RecordInfo> list = new ArrayList<>();
                        Gson gson = new Gson();
                        for (int i = 0; i < arr.length(); i++) {
                            String str = arr.getJSONObject(i).toString();
                            list.add(gson.fromJson(str, RecordInfo.class));
                        }
                        addDatas(list);
                    } else {
                        MyCommon.showText(mActivity, msg);
                        mRecyclerView.onLoadFail();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    mRecyclerView.onLoadFail();
                }
                // Because this runs after the try/catch, the refresh spinner stops for success,
                // server error and parse error alike.
                mSwipeReFreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, Call call, String msg) {
                MyCommon.showText(mActivity, msg);
                mSwipeReFreshLayout.setRefreshing(false);
                mRecyclerView.onLoadFail();
            }
        });
    }

    //添加数据
    private void addDatas(List<RecordInfo> arrData) {
        if (mData == null) {
            mData = new ArrayList<>();
        }

        mData.addAll(arrData);
        mRecyclerView.setLoadListSize(arrData.size());
        // An offset of 0 marks the first page after a refresh, which goes through updateList.
        // Later pages end the pending load-more and notify the adapter.
        if (offset == 0) {
            updateList();
        } else {
            mRecyclerView.onLoadComplete();
            if (mRecyclerView.getAdapter() != null) {
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        }

        // A short page means there are no more pages. For example, 12 records with a limit of 30
        // triggers this. noMoreData is also told whether the whole list is empty.
        if (arrData.size() < limit) {
            mRecyclerView.noMoreData(mData.size() <= 0, tvPrompt);
        }

        // offset grows by limit whatever the page size, so a 12-record first page still moves it
        // from 0 to 30.
        offset += limit;
    }
}

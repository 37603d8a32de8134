/*
 * Shows the welfare page: a coin balance with a wallet link, up to two promo images that open web
 * pages, a daily sign-in row and button, ad-coin tiles, and first-time and daily task lists. Each
 * time the fragment becomes visible or is pulled to refresh, WelfareManager reloads the data; its
 * finish callback stops the spinner and binds or rebinds the page. The whole page is one
 * RecyclerView item, so every rebind builds fresh sub-adapters from the shared UserInfo,
 * InitConfigInfo and WelfareInfo singletons. The fragment fields adGoldAdapter and
 * dTaskListAdapter always point at the adapters from the latest bind, so visibility changes and
 * sign-in results reach the current ones.
 */
package com.jaltano.wallpaper.welfare.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaltano.wallpaper.entity.InitConfigInfo;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.entity.WelfareInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.BaseFragment;
import com.jaltano.wallpaper.manager.welfare.WelfareManager;
import com.jaltano.wallpaper.my.widget.MyWalletActivity;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.AnimationUtils;
import com.jaltano.wallpaper.utils.ChangeUtils;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.webview.WebViewManager;
import com.jaltano.wallpaper.view.widget.GoldPromptPopupWindow;
import com.jaltano.wallpaper.welfare.adpter.WelfareAdGoldAdapter;
import com.jaltano.wallpaper.welfare.adpter.WelfareSigninAdapter;
import com.jaltano.wallpaper.welfare.adpter.WelfareTaskListAdapter;
import com.mileren.dczt.vivo.R;

import java.util.ArrayList;
import java.util.List;

public class WallpaperWelfareFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View root;

    /**
     * Prefix for log lines, such as "[WallpaperWelfareFragment]onCreateView".
     */
    private String TAG = "[" + WallpaperWelfareFragment.class.getSimpleName() + "]";

    private SwipeRefreshLayout mSwipeReFreshLayout;

    private RecyclerView mRecyclerView;

    /**
     * Outer single-item adapter, created on the first load and only refreshed after that; the
     * sub-adapters below receive it so they can trigger a full page rebind.
     */
    private WelfareAdapter mAdapter;
    /**
     * Reassigned on every bind of the page item, so these fields always hold the adapters that are
     * currently attached.
     */
    private WelfareTaskListAdapter fTaskListAdapter;
    private WelfareTaskListAdapter dTaskListAdapter;
    private WelfareAdGoldAdapter adGoldAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // root is kept because initView looks up the RecyclerView from it later.
        root = inflater.inflate(R.layout.bn_wallpaper_fragment_welfare_page, null);
        LogUtil.d(TAG + "onCreateView");

        mSwipeReFreshLayout = root.findViewById(R.id.bn_wallpaper_list_swiperefreshlayout);
        // The refresh layout is found here, not in initView, so it exists before setTitlebar and
        // before init sets its listener.
        setTitlebar(mSwipeReFreshLayout);

        return root;
    }


    @Override
    public void init() {
        // Uses root and mSwipeReFreshLayout from onCreateView, so it has to run after that method.
        initView();
        onClick();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Reloads data every time the page becomes visible, and pauses or resumes the ad-coin
     * adapter's timer. On the first visible call there may be no adGoldAdapter yet, because it
     * only exists after the first bind.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {

            initData();

            if (adGoldAdapter != null) {
                adGoldAdapter.startTime();
                adGoldAdapter.runTime();
            }

        }else {
            if (adGoldAdapter != null) {
                adGoldAdapter.stopTime();
            }
        }
    }

    /**
     * A one-span vertical StaggeredGridLayoutManager gives a single column that holds the one page
     * item.
     */
    private void initView() {

        mRecyclerView = root.findViewById(R.id.rv_container);
        mSwipeReFreshLayout.setOnRefreshListener(this);

        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(staggeredGridLayoutManager);

    }

    /**
     * Loads asynchronously; the spinner is only cleared in onFinish, so a manual refresh stays
     * visible until WelfareManager reports back.
     */
    private void initData() {

        WelfareManager.getInstance().init(new CallbackData() {
            @Override
            public void onFinish() {
                mSwipeReFreshLayout.setRefreshing(false);
                startLoadData();
            }
        });

    }

    /**
     * Needs mRecyclerView from initView. The first call attaches a new adapter; later calls call
     * notifyDataSetChanged, which runs onBindViewHolder again with the new data.
     */
    private void startLoadData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter = new WelfareAdapter(getActivity());
            mRecyclerView.setAdapter(mAdapter);
        }

    }

    @Override
    public void onRefresh() {
        initData();
    }

    private void onClick() {

    }


    /**
     * Adapter with exactly one item that lays out the whole welfare page. Every section is bound
     * inside one try block, so an exception in one section stops the sections after it from being
     * bound.
     */
    public class WelfareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context context;

        public WelfareAdapter(Context context) {
            this.context = context;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.bn_wallpaper_welfare_home_item, parent, false);

            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Any Throwable while binding is printed and swallowed below, so the page never
            // crashes on bad data but may end up partly filled.
            try {

                // The balance string is shown as it is, and the cash label is derived from the
                // same string through ChangeUtils.goldKeepDecimal.
                String gold = UserInfo.getUserInfo().getCoin();

                ((ItemViewHolder) holder).tvGoldNum.setText(gold);
                ((ItemViewHolder) holder).tvCashText.setText("可提现 " + ChangeUtils.goldKeepDecimal(gold) + "元 >");

                // The cash link is hidden only when the config value is exactly "0"; any other
                // value, including null, leaves it visible.
                if ("0".equals(InitConfigInfo.getInitConfigInfo().getCoin_entrance())) {
                    ((ItemViewHolder) holder).tvCashText.setVisibility(View.GONE);
                }
                ((ItemViewHolder) holder).tvCashText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The "wd" tap event is uploaded before the wallet screen opens.
                        HttpProtobuf.getInstance().uploadTaskEvent("wd", "1");

                        Intent intent = new Intent(getActivity(), MyWalletActivity.class);
                        startActivity(intent);
                    }
                });

                // Promo images come from the init config. The list is captured as final because
                // the click listeners below read it later.
                final List<InitConfigInfo.WelfareActEntrance> imgList = InitConfigInfo.getInitConfigInfo().getWelfare_act_entrance();

                // With a null or empty list the whole activity container is hidden. With one entry
                // only the first image is bound; with two or more the first two are bound and the
                // rest are ignored.
                if (imgList == null || imgList.size() <= 0) {
                    ((ItemViewHolder) holder).llActivityContainer.setVisibility(View.GONE);
                }

                if (imgList != null && imgList.size() >= 1) {

                    ImageLoadUtils.displayImg(context, ((ItemViewHolder) holder).ivWelfreActivity1, imgList.get(0).getImg_url(), 0);

                    ((ItemViewHolder) holder).ivWelfreActivity1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Each image click reports the entry's name under "welfare" and then
                            // opens that entry's URL with its own tag.
                            HttpProtobuf.getInstance().uploadTaskEvent("welfare", imgList.get(0).getName());

                            openWebView(imgList.get(0).getUrl(), "luckturntable");
                        }
                    });
                }

                if (imgList != null && imgList.size() >= 2) {

                    ImageLoadUtils.displayImg(context, ((ItemViewHolder) holder).ivWelfreActivity2, imgList.get(1).getImg_url(), 0);

                    ((ItemViewHolder) holder).ivWelfreActivity2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            HttpProtobuf.getInstance().uploadTaskEvent("welfare", imgList.get(1).getName());

                            openWebView(imgList.get(1).getUrl(), "tiantianred");
                        }
                    });
                }
                ((ItemViewHolder) holder).tvSigninInfo.setText("已连续签到 " + WelfareInfo.getWelfareInfo().getSign_info().getKeep_num() + " 天");

                // A new sign-in adapter is built on each bind from the current sign-in list and
                // laid out seven cells to a row.
                final WelfareSigninAdapter signinAdapter = new WelfareSigninAdapter(context, WelfareInfo.getWelfareInfo().getSign_info().getLists());
                ((ItemViewHolder) holder).rvSigninList.setLayoutManager(new StaggeredGridLayoutManager(7, StaggeredGridLayoutManager.VERTICAL));
                ((ItemViewHolder) holder).rvSigninList.setAdapter(signinAdapter);

                // round_num is used as an index into the sign-in list. If it falls outside the
                // list, get throws, the outer catch handles it, and the sections after this are
                // not bound.
                final int round_num = ChangeUtils.parseInt(WelfareInfo.getWelfareInfo().getSign_info().getRound_num());
                final int left_reward_num = ChangeUtils.parseInt(WelfareInfo.getWelfareInfo().getSign_info().getLeft_reward_num());

                // state and left_reward_num are captured at bind time. The click handler uses
                // these captured values, so it only sees new state after the page is rebound.
                final String state = WelfareInfo.getWelfareInfo().getSign_info().getLists().get(round_num).getState();

                ((ItemViewHolder) holder).btnSignin.startAnimation(AnimationUtils.getScaleAnimation());

                // When today's entry has state "1", the button offers a video for that entry's
                // reward_coin extra coins. Example: state "1" with left_reward_num 0 shows the
                // signed label and stops the pulsing; state "1" with 2 left keeps the video offer;
                // any other state shows the plain sign-in label.
                if ("1".equals(state)) {
                    int reward_coin = ChangeUtils.parseInt(WelfareInfo.getWelfareInfo().getSign_info().getLists().get(round_num).getReward_coin());
                    ((ItemViewHolder) holder).btnSignin.setText("看视频再领" + reward_coin + "特权金币");

                    if (left_reward_num <= 0) {
                        ((ItemViewHolder) holder).btnSignin.setText("已签到");
                        ((ItemViewHolder) holder).btnSignin.clearAnimation();
                    }

                } else {
                    ((ItemViewHolder) holder).btnSignin.setText("签到");
                }

                ((ItemViewHolder) holder).btnSignin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        try {
                            // A signed day with no rewards left has nothing to claim, so the tap
                            // does nothing.
                            if ("1".equals(state) && left_reward_num <= 0) {
                                return;
                            }
                            boolean isDouble = false;
                            String day = WelfareInfo.getWelfareInfo().getSign_info().getLists().get(round_num).getDay();

                            // A tap on a day that is already signed is sent as the doubled-reward
                            // request, and the "double" event carries the consecutive-day count.
                            if ("1".equals(state)) {
                                isDouble = true;
                                HttpProtobuf.getInstance().uploadTaskEvent("double", WelfareInfo.getWelfareInfo().getSign_info().getKeep_num());

                            }

                            WelfareManager.getInstance().signin(day, isDouble, new CallbackData() {
                                @Override
                                public void onSuccess(String gold) {

                                    MyCommon.showText(context, "签到成功");


                                    GoldPromptPopupWindow.getInstance().showGold(getActivity(), gold);


                                    // The day is marked signed locally before the rebind, so the
                                    // new bind shows the after-sign-in button text without waiting
                                    // for a reload.
                                    WelfareInfo.getWelfareInfo().getSign_info().getLists().get(round_num).setState("1");
                                    // Rebinds the whole page item. That replaces the sub-adapters,
                                    // so the signinAdapter refresh on the next line is on the
                                    // adapter captured at this bind.
                                    notifyDataSetChanged();

                                    signinAdapter.notifyDataSetChanged();

                                    // The daily task list is told sign-in is done so it can
                                    // redraw; it can be null only if no bind has reached that
                                    // section.
                                    if (dTaskListAdapter != null) {
                                        dTaskListAdapter.setSignin(true);
                                        dTaskListAdapter.notifyDataSetChanged();
                                    }

                                }

                                @Override
                                public void onFail(String msg) {
                                    MyCommon.showText(context, msg);
                                }
                            });
                        } catch (Throwable e) {
                            // Any error while preparing the request is printed and shown to the
                            // user as a data error, not thrown.
                            e.printStackTrace();
                            MyCommon.showText(context, "签到失败, 数据异常");
                        }
                    }
                });


                // Built again on each bind with three tiles to a row. The fragment field is
                // overwritten, so setUserVisibleHint starts or stops the timer of only the newest
                // instance.
                adGoldAdapter = new WelfareAdGoldAdapter(context, WelfareInfo.getWelfareInfo().getTask_info().getAd(), mAdapter);
                ((ItemViewHolder) holder).rvAdGoldList.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
                ((ItemViewHolder) holder).rvAdGoldList.setAdapter(adGoldAdapter);

                /* 设置FTASK背景圆角弧形 */
                GradientDrawable fTaskBackground = new GradientDrawable();
                // Both task lists get a white rounded background with a 15dp radius, turned into
                // pixels for this screen.
                fTaskBackground.setCornerRadius(DensityUtil.dip2px(context, 15));
                fTaskBackground.setColor(Color.parseColor("#FFFFFF"));

                /* 设置DTASK背景圆角弧形 */
                GradientDrawable dTaskBackground = new GradientDrawable();
                dTaskBackground.setCornerRadius(DensityUtil.dip2px(context, 15));
                dTaskBackground.setColor(Color.parseColor("#FFFFFF"));

                // The first-time list gets the first tasks and an empty daily list; the daily
                // adapter below gets the reverse. Both get the outer adapter and page RecyclerView
                // so they can act on the page.
                fTaskListAdapter = new WelfareTaskListAdapter(getActivity(), WelfareTaskListAdapter.Type.FIRST, WelfareInfo.getWelfareInfo().getTask_info().getFirst(), new ArrayList<>(), mAdapter, mRecyclerView);
                LinearLayoutManager manager = new LinearLayoutManager(context);
                manager.setOrientation(LinearLayoutManager.VERTICAL);
                ((ItemViewHolder) holder).rvfTaskList.setLayoutManager(manager);
                ((ItemViewHolder) holder).rvfTaskList.setHasFixedSize(true);
                ((ItemViewHolder) holder).rvfTaskList.setAdapter(fTaskListAdapter);
                ((ItemViewHolder) holder).rvfTaskList.setBackground(fTaskBackground);


                dTaskListAdapter = new WelfareTaskListAdapter(getActivity(), WelfareTaskListAdapter.Type.DAILY, new ArrayList<>(), WelfareInfo.getWelfareInfo().getTask_info().getDaily(), mAdapter, mRecyclerView);
                LinearLayoutManager dmanager = new LinearLayoutManager(context);
                dmanager.setOrientation(LinearLayoutManager.VERTICAL);
                ((ItemViewHolder) holder).rvdTaskList.setLayoutManager(dmanager);
                ((ItemViewHolder) holder).rvdTaskList.setHasFixedSize(true);
                ((ItemViewHolder) holder).rvdTaskList.setAdapter(dTaskListAdapter);
                ((ItemViewHolder) holder).rvdTaskList.setBackground(dTaskBackground);


            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * WebViewManager.getUrl combines the URL and tag, and the result opens in a full-screen
         * web view over the current activity.
         */
        public void openWebView(String url, String tag) {
            WebViewManager.getInstance().showFullScreeWebView(getActivity(), WebViewManager.getInstance().getUrl(url, tag));
        }

        @Override
        public int getItemCount() {
            // The page is always one item.
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The type is the position, which is always 0 because there is only one item.
            return position;
        }

        /**
         * Looks up every page view once when the holder is created, so onBindViewHolder only fills
         * them.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            public TextView tvGoldNum, tvCashText;
            public LinearLayout llActivityContainer;
            public ImageView ivWelfreActivity1, ivWelfreActivity2;
            public TextView tvSigninInfo;
            public RecyclerView rvSigninList;
            public Button btnSignin;
            public RecyclerView rvAdGoldList;
            public RecyclerView rvfTaskList;
            public RecyclerView rvdTaskList;  //完成每日任务

            public ItemViewHolder(View itemView) {
                super(itemView);

                tvGoldNum = itemView.findViewById(R.id.tv_gold_num);
                tvCashText = itemView.findViewById(R.id.tv_cash_text);

                llActivityContainer = itemView.findViewById(R.id.ll_activity_container);
                ivWelfreActivity1 = itemView.findViewById(R.id.iv_welfre_activity1);
                ivWelfreActivity2 = itemView.findViewById(R.id.iv_welfre_activity2);

                tvSigninInfo = itemView.findViewById(R.id.tv_signin_info);

                rvSigninList = itemView.findViewById(R.id.rv_signin_list);
                btnSignin = itemView.findViewById(R.id.btn_signin);

                rvAdGoldList = itemView.findViewById(R.id.rv_ad_gold_list);

                rvfTaskList = itemView.findViewById(R.id.rv_ftask_list);
                rvdTaskList = itemView.findViewById(R.id.rv_dtask_list);

            }
        }

    }

}

/*
 * Builds the home screen: a banner carousel, category tabs paired with a pager of wallpaper pages,
 * a search bar, a floating popup and a button that opens the VIP screen. init runs three steps in
 * order: find views, fill tabs and pages from the kinds in InitConfigInfo and request banner data,
 * then attach click handlers. Banner data comes back through the HomeCallBack methods
 * loadBannerData and loadBannerFail. updateTabText keeps the selected tab large and bold and
 * re-centres its text.
 */
package com.jaltano.wallpaper.home.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.Tab;
import com.jaltano.wallpaper.entity.BannerEntity;
import com.jaltano.wallpaper.entity.InitConfigInfo;
import com.jaltano.wallpaper.home.adapter.BannerAdapter;
import com.jaltano.wallpaper.iapi.HomeCallBack;
import com.jaltano.wallpaper.manager.BaseFragment;
import com.jaltano.wallpaper.manager.find.HomeManager;
import com.jaltano.wallpaper.manager.login.LoginManager;
import com.jaltano.wallpaper.my.widget.OpenVipActivity;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.adpter.MyImagePagerAdapter;
import com.jaltano.wallpaper.view.webview.WebViewManager;
import com.mileren.dczt.vivo.R;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class HomePageFragment extends BaseFragment implements HomeCallBack {
    private String TAG = "[HomePageFragment]";

    private View root;
    private Banner mBanner;

    // 首页类型，分类
    private List<InitConfigInfo.Kinds> kinds;

    private TabLayout mTablayout;
    private ViewPager mViewPager;
    private MyImagePagerAdapter adapter;

    private BannerAdapter mbannerAdapter;

    private RelativeLayout rlSearchView;
    private CoordinatorLayout clContainer;
    private AppBarLayout ablBanner;
    private RelativeLayout rlPopupContainer;
    private Button btnPopupClose;
    private Button btnExemptAd;
    private ImageView ivPopupView;

    private ArrayList<BannerEntity> banners = new ArrayList<>();

    // 判断轮播图是否加载失败
    private boolean isBannerFail = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.bn_wallpaper_fragment_home_page, null);
        setBarColor("#15BCE7");
        setBarDarkFont(true);
        return root;
    }

    @Override
    public void init() {
        // Order is required: initData and onClick read the view fields that initView assigns, and
        // would hit null references if run first.
        initView();
        initData();
        onClick();
    }

    private void initView() {
        rlSearchView = root.findViewById(R.id.rl_search_view);
        clContainer = root.findViewById(R.id.cl_container);
        btnExemptAd = root.findViewById(R.id.btn_exempt_ad);
        mTablayout = root.findViewById(R.id.bn_fragment_home_tablayout);
        mViewPager = root.findViewById(R.id.bn_home_viewpager);
        mBanner = root.findViewById(R.id.bn_fragment_find_banner);
        ablBanner = root.findViewById(R.id.abl_banner_content);
        rlPopupContainer = root.findViewById(R.id.rl_popup_container);
        btnPopupClose = root.findViewById(R.id.btn_popup_close);
        ivPopupView = root.findViewById(R.id.iv_popup_view);

        // Keeps one page on each side of the current one alive in the pager.
        mViewPager.setOffscreenPageLimit(1);
    }


    private void initData() {
        // Only the visible page fragment is moved to the resumed state; neighbours stay started.
        adapter = new MyImagePagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        kinds = InitConfigInfo.getInitConfigInfo().getKinds();
        // One tab and one WallpaperTagFragment per kind, titled with the kind's name, so tab index
        // i matches kinds index i; an empty kinds list yields no tabs or pages.
        for (int i = 0; i < kinds.size(); i++) {
            mTablayout.addTab(mTablayout.newTab().setText(kinds.get(i).getName()));
            adapter.addFragment(WallpaperTagFragment.newInstance("find", kinds.get(i)), kinds.get(i).getName());
        }
        mViewPager.setAdapter(adapter);
        // setupWithViewPager removes the tabs added above and recreates them from the adapter's
        // page titles, which is why the custom views are attached in the loop after it.
        mTablayout.setupWithViewPager(mViewPager);

        for (int i = 0; i < mTablayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = mTablayout.getTabAt(i);
            if (tabAt != null) {
                // Looks up the name by the same index in kinds, relying on the adapter holding one
                // page per kind in that order.
                tabAt.setCustomView(getTabView(kinds.get(i).getName()));
            }
        }

        // 加载轮播数据
        HomeManager.getInstance().getTopicSlide(this);

        // Delayed so the tabs have been laid out, since updateTabText skips the centring padding
        // while a tab's width is still 0; the selected tab was chosen before the listener in
        // onClick was registered, so nothing else styles it at start.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Tab tabAt = mTablayout.getTabAt(mTablayout.getSelectedTabPosition());
                if (tabAt != null) {
                    updateTabText(tabAt, true);
                }
            }
        }, 200);
    }

    private void onClick() {
        btnExemptAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 如果没有登录
                 */
                if (!LoginManager.getInstance().isLogin()) {
                    MyCommon.showLoginDialog(getActivity(), null);
                    return;
                }
                HttpProtobuf.getInstance().uploadTaskEvent("buyvip", "2");
                startActivity(new Intent(getActivity(), OpenVipActivity.class));
            }
        });

        rlSearchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() == null) {
                    return;
                }
                HttpProtobuf.getInstance().uploadTaskEvent("search");
                startActivity(new Intent(getActivity(), SearchActivity.class));
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        ivPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap is reported even when the popup URL is empty and no web view opens.
                HttpProtobuf.getInstance().uploadTaskEvent("float", "2");
                String url = InitConfigInfo.getInitConfigInfo().getPopups_find().getUrl();
                if (!TextUtils.isEmpty(url)) {
                    WebViewManager.getInstance().
                            showFullScreeWebView(getActivity(), WebViewManager.getInstance().getUrl(url,
                                    "luckturntable"));
                }
            }
        });

        btnPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rlPopupContainer.setVisibility(View.GONE);
            }
        });

        // 设置下属性的监听器
        mTablayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            // Selected and reselected tabs get the large bold style and unselected ones fall back
            // to the normal style, so the emphasis follows the current tab.
            @Override
            public void onTabSelected(Tab tab) {
                updateTabText(tab, true);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                updateTabText(tab, false);
            }

            @Override
            public void onTabReselected(Tab tab) {
                updateTabText(tab, true);
            }
        });

        ablBanner.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            }
        });

    }

    /**
     * 轮播图加载成功
     *
     * @param bannerData
     */
    @Override
    public void loadBannerData(ArrayList<BannerEntity> bannerData) {
        // The list is kept even when empty, so onActivityResult then sees size 0 and ignores any
        // position.
        this.banners = bannerData;
        if (bannerData.size() <= 0) {
            loadBannerFail("专题数据不存在");
            return;
        }

        // The adapter is created only here, with a non-empty list; onActivityResult relies on
        // this, since a valid position in banners implies this line has run.
        mbannerAdapter = new BannerAdapter(bannerData);
        mbannerAdapter.setContext(getActivity(), "banner");
        mBanner.setAdapter(mbannerAdapter);
        // Ties autoplay to the activity's lifecycle and adds a centred circle indicator in
        // #15BCE7, the colour also passed to setBarColor.
        mBanner.addBannerLifecycleObserver(getActivity())//添加生命周期观察者
                .setIndicator(new CircleIndicator(getActivity()))
                .setIndicatorSelectedColor(Color.parseColor("#15BCE7"))
                .setIndicatorGravity(IndicatorConfig.Direction.CENTER);
    }

    /**
     * 轮播图加载失败
     *
     * @param error
     */
    @Override
    public void loadBannerFail(String error) {
        isBannerFail = true;
        mBanner.setVisibility(View.GONE);
    }

    /**
     * Both text views get the same name; updateTabText finds them by these ids and styles them as
     * a pair, so every tab needs this layout as its custom view.
     */
    private View getTabView(String name) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.bn_tab_item, null);
        TextView tv_top_item = view.findViewById(R.id.tv_top_item);
        TextView tv_top_item_hide = view.findViewById(R.id.tv_top_item_hide);
        tv_top_item.setText(name);
        tv_top_item_hide.setText(name);
        return view;
    }

    private void updateTabText(Tab tab, boolean isCheck) {
        // Throws if the tab has no custom view, so it must only see tabs set up through
        // getTabView.
        TextView tv_top_item = tab.getCustomView().findViewById(R.id.tv_top_item);
        TextView tv_top_item_hide = tab.getCustomView().findViewById(R.id.tv_top_item_hide);

        if (isCheck) {
            tv_top_item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv_top_item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            tv_top_item_hide.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv_top_item_hide.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            tv_top_item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv_top_item.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            tv_top_item_hide.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tv_top_item_hide.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        tv_top_item.setText((tab.getText()));
        // UNSPECIFIED with size 0 measures the text at its natural width for the new size and
        // weight, unconstrained by the tab.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tv_top_item.measure(w, h);
        int width = tv_top_item.getMeasuredWidth();
        int height = tv_top_item.getMeasuredHeight();
        int tabWidth = tab.view.getWidth();
        // Before layout the tab view is 0 wide; the style change stands but no padding is
        // computed.
        if (tabWidth <= 0) {
            return;
        }
        // 左右补齐内边距，使文字在标签内居中
        int leftmargin = (tabWidth - width - (tab.view.getPaddingLeft() + tab.view.getPaddingRight())) / 2;
        tab.view.setPadding(tab.view.getPaddingLeft() + leftmargin, tab.view.getPaddingTop(), tab.view.getPaddingRight() + leftmargin, tab.view.getPaddingBottom());
    }

    public void reduceMarginsInTabs(TabLayout tabLayout, int marginOffset) {

        // Treats the TabLayout's first child as the strip holding one view per tab; if it is not a
        // ViewGroup nothing changes and no layout is requested.
        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip instanceof ViewGroup) {
            ViewGroup tabStripGroup = (ViewGroup) tabStrip;
            for (int i = 0; i < tabStripGroup.getChildCount(); i++) {
                View tabView = tabStripGroup.getChildAt(i);
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).leftMargin = marginOffset;
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).rightMargin = marginOffset;
                }
            }

            tabLayout.requestLayout();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK && data != null) {
            // -1 marks a missing extra. A position the banners list does not hold yet is let go.
            int position = data.getIntExtra("position", -1);
            int likeCount = data.getIntExtra("likeCount", -1);
            boolean isLiked = data.getBooleanExtra("liked", false);

            if (position < 0 || position >= banners.size()) return;
            // The liked flag is stored even when no count came back; only a non-negative count is
            // stored and followed by a banner redraw.
            banners.get(position).setLiked(isLiked);
            if (likeCount < 0) return;
            banners.get(position).setLike_count(likeCount);
            mbannerAdapter.notifyDataSetChanged();

        }
    }

}

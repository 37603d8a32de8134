/*
 * Shows the "my" page: the user's name, avatar, coin balance and VIP state, plus entries for
 * downloads, favourites, about, two privacy pages, cache clearing, logout and a promotional popup.
 * initView puts every widget into the logged-out state, and initData fills them from the shared
 * UserInfo singleton once LoginManager reports a login. initData runs on each onResume and again
 * through userCallback, which is triggered when the page becomes visible and when the login dialog
 * completes. The fields nameParams and loadedAvatarUrl are shared by initView and initData, so any
 * reset path must go through initView.
 */
package com.jaltano.wallpaper.my.widget;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jaltano.wallpaper.entity.InitConfigInfo;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.login.iapi.UserCallback;
import com.jaltano.wallpaper.manager.BaseFragment;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.manager.login.LoginManager;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.GlideCacheUtil;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.webview.WebViewManager;
import com.mileren.dczt.vivo.R;

public class MyPageFragment extends BaseFragment {

    /**
     * Layout params of the name label, captured once in initView and reapplied by initData so both
     * states keep the same 15dp top margin.
     */
    private RelativeLayout.LayoutParams nameParams;
    private RelativeLayout rlUserInfo, reDownload, reCollection, reAbout, rePrivacy, reUserPrivacy, rlClearCache;
    private boolean isWxBind;
    /**
     * URL of the avatar currently shown; it starts empty so that the first logged-in initData
     * always loads the image.
     */
    private String loadedAvatarUrl = "";
    private String vipStatus;
    private String vipTime;
    private TextView tvUserName, tvGoldNum, tvVipTime, tvCacheText;
    private ImageView ivUserIcon, ivWallpaperMyVip, ivPopupView;
    private LinearLayout llGoldInfo;
    private Button btnOpenVip, btnLogout, btnPopupClose;
    /**
     * Created in onCreateView and passed to LoginManager and the login dialog; when called it
     * refreshes this page from UserInfo.
     */
    private UserCallback userCallback;
    private RelativeLayout rlPopupContainer;

    private View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without a parent, so layout params on the root element are not resolved against
        // the container.
        root = inflater.inflate(R.layout.bn_wallpapge_fragment_my_page, null);

        setBarColor("#15BCE7");
        setBarDarkFont(true);

        btnOpenVip = root.findViewById(R.id.btn_my_open_vip);

        rlUserInfo = root.findViewById(R.id.rl_user_info);
        ivUserIcon = root.findViewById(R.id.iv_wallpaper_user_icon);
        ivWallpaperMyVip = root.findViewById(R.id.iv_wallpaper_my_vip);
        tvUserName = root.findViewById(R.id.tv_wallpaper_my_user_name);
        llGoldInfo = root.findViewById(R.id.ll_gold_info);
        tvGoldNum = root.findViewById(R.id.tv_gold_num);
        tvVipTime = root.findViewById(R.id.tv_wallpaper_my_vip_date);
        reDownload = root.findViewById(R.id.re_wallpaper_my_page_download);
        reCollection = root.findViewById(R.id.re_wallpaper_my_page_collection);
        reAbout = root.findViewById(R.id.re_wallpaper_my_page_about);
        rePrivacy = root.findViewById(R.id.re_wallpaper_my_page_privacy);
        reUserPrivacy = root.findViewById(R.id.re_wallpaper_my_page_user_privacy);
        tvCacheText = root.findViewById(R.id.tv_wallpaper_my_cache_text);
        rlClearCache = root.findViewById(R.id.re_wallpaper_my_page_clear);
        btnLogout = root.findViewById(R.id.bn_btn_wallpaper_my_logout);
        rlPopupContainer = root.findViewById(R.id.rl_popup_container);
        btnPopupClose = root.findViewById(R.id.btn_popup_close);
        ivPopupView = root.findViewById(R.id.iv_popup_view);
        // The coin row is hidden only when the init config's coin entrance is exactly "0"; any
        // other value, including null, leaves it visible.
        if ("0".equals(InitConfigInfo.getInitConfigInfo().getCoin_entrance())) {
            llGoldInfo.setVisibility(View.GONE);
        }

        // 初始化View
        initView();
        // 添加事件
        onClick();

        // The callback is created after the click listeners are set, but the listeners read the
        // field only when clicked, so they see the assigned value.
        userCallback = new UserCallback() {
            @Override
            public void updateUserView() {
                // The callback can fire after the fragment is detached, so it returns early
                // instead of calling runOnUiThread on a null activity.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initData();
                    }
                });
            }
        };

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume, so the page reflects login or VIP changes made in activities
        // started from here.
        initData();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Asks LoginManager for fresh user info each time the page becomes visible; the result
            // comes back through userCallback, which is assigned only in onCreateView.
            LoginManager.getInstance().getUserInfo(getContext(), userCallback);
        }
    }

    /**
     * 初始化View
     */
    private void initView() {
        nameParams = (RelativeLayout.LayoutParams) tvUserName.getLayoutParams();
        if (getContext() != null) {
            // Converts 15dp to pixels for the current density, for example 30px at density 2.0.
            nameParams.topMargin = DensityUtil.dip2px(getContext(), 15.0F);
            // Clearing the remembered avatar URL forces initData to reload the real avatar after
            // the next login; it is skipped when there is no context.
            loadedAvatarUrl = "";
            ImageLoadUtils.displayRoundImg(getContext(), ivUserIcon, "", R.mipmap.icon);
        }
        tvUserName.setLayoutParams(nameParams);
        tvUserName.setText("请登录");
        btnOpenVip.setText("开通会员");
        tvGoldNum.setText("金币 0 >");
        tvVipTime.setVisibility(View.GONE);
        // Recomputes the cache size text on every reset, so it also updates after a logout.
        tvCacheText.setText(GlideCacheUtil.getInstance().getCacheSize(getContext()));
        ivWallpaperMyVip.setVisibility(View.GONE);
        btnLogout.setVisibility(View.GONE);
    }

    private void initData() {
        // Every value is read from the UserInfo singleton, which is expected to be filled by
        // LoginManager before userCallback fires.
        String nickname = UserInfo.getUserInfo().getNickname();
        String avatar_url = UserInfo.getUserInfo().getAvatar_url();
        isWxBind = UserInfo.getUserInfo().isWx_bind();
        String uid = UserInfo.getUserInfo().getUid();
        vipStatus = UserInfo.getUserInfo().getVipStatus();
        vipTime = UserInfo.getUserInfo().getVipTime();

        String coin = UserInfo.getUserInfo().getCoin();
        // A null or empty coin value is shown as zero; for example, "120" gives "金币 120 >" and ""
        // gives "金币 0 >".
        if (TextUtils.isEmpty(coin)) {
            coin = "0";
        }
        tvGoldNum.setText("金币 " + coin + " >");

        if (!LoginManager.getInstance().isLogin()) {
            // When logged out, initView overwrites the coin text set just above with "金币 0 >" and
            // hides the logout button and VIP views.
            initView();
            return;
        }

        tvUserName.setText(nickname);
        tvUserName.setLayoutParams(nameParams);
        // The image is only reloaded when the avatar URL changes. initView resets loadedAvatarUrl
        // to "", so the avatar loads again after a logout and re-login.
        if (getContext() != null && !loadedAvatarUrl.equals(avatar_url)) {
            loadedAvatarUrl = avatar_url;
            ImageLoadUtils.displayRoundImg(getContext(), ivUserIcon, loadedAvatarUrl, R.mipmap.bn_default_avatar);
        }
        btnLogout.setVisibility(View.VISIBLE);

        // Only a vipStatus of "1" switches the button to renewal and shows the VIP badge and
        // expiry date; any other status shows them as for a user without VIP.
        if ("1".equals(vipStatus)) {
            btnOpenVip.setText("立即续费");
            tvVipTime.setVisibility(View.VISIBLE);
            ivWallpaperMyVip.setVisibility(View.VISIBLE);
            // The value "9999-99-99" is treated as a special expiry and shown as "永久" instead of a
            // date.
            if ("9999-99-99".equals(vipTime)) {
                tvVipTime.setText("到期时间: 永久");
            } else {
                tvVipTime.setText("到期时间: " + vipTime);
            }
        } else {
            btnOpenVip.setText("开通会员");
            tvVipTime.setVisibility(View.GONE);
            ivWallpaperMyVip.setVisibility(View.GONE);
        }
    }

    /**
     * 给控件添加事件
     */
    private void onClick() {
        // 用户信息点击事件
        rlUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 登录
                if (!LoginManager.getInstance().isLogin()) {
                    // Clicking the user area only opens the login dialog; when already logged in
                    // the click does nothing.
                    MyCommon.showLoginDialog(getActivity(), userCallback);
                }
            }
        });

        reDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyListActivity.class);
                // Downloads and favourites share MyListActivity, which is told which list to show
                // by the "pageType" extra.
                intent.putExtra("pageType", "my_download");
                startActivity(intent);
            }
        });

        reCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyListActivity.class);
                intent.putExtra("pageType", "my_like");
                startActivity(intent);
            }
        });

        reAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyAboutAcitivity.class);
                startActivity(intent);
            }
        });

        rePrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy page address is built by appending the app id from
                // WallpaperAppManager to a fixed path; the user agreement below uses a different
                // path.
                String privacyUrl = "https://api-flow.example/index/privacy/index/" + WallpaperAppManager.getInstance().getAppId();
                WebViewManager.getInstance().showFullScreeWebView(getActivity(), privacyUrl, true);
            }
        });

        reUserPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String privacyUrl = "https://api-flow.example/index/privacy/user/" + WallpaperAppManager.getInstance().getAppId();
                WebViewManager.getInstance().showFullScreeWebView(getActivity(), privacyUrl, true);
            }
        });

        btnOpenVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 登录
                if (!LoginManager.getInstance().isLogin()) {
                    MyCommon.showLoginDialog(getActivity(), userCallback);
                    return;
                }
                // 统计
                HttpProtobuf.getInstance().uploadTaskEvent("buyvip", "3");
                // 跳转到开通会员页面
                Intent intent = new Intent(getActivity(), OpenVipActivity.class);
                startActivity(intent);
            }
        });

        llGoldInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 统计
                HttpProtobuf.getInstance().uploadTaskEvent("wd", "2");
                // 跳转到钱包记录页面
                Intent intent = new Intent(getActivity(), MyWalletActivity.class);
                startActivity(intent);
            }
        });

        // 清理缓存
        rlClearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setTitle("是否需要清理缓存")
                        .setMessage("清理缓存后需要消耗流量进行重新加载壁纸")
                        .setNegativeButton("是", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The completion callback may arrive off the main thread, so the
                                // size label is updated through runOnUiThread, and only while an
                                // activity is still attached.
                                GlideCacheUtil.getInstance().clearImageDiskCache(getContext(), new CallbackData() {
                                    @Override
                                    public void onClearCache() {
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                tvCacheText.setText(GlideCacheUtil.getInstance().getCacheSize(getContext()));
                                            }
                                        });
                                    }
                                });
                            }
                        }).setPositiveButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success the view is reset to the logged-out state through initView; on
                // failure the current view is left unchanged and a message is shown.
                LoginManager.getInstance().logout(getContext(), new CallbackData() {
                    @Override
                    public void onSuccess() {
                        initView();
                        MyCommon.showText(getActivity(), "账号退出成功");
                    }

                    @Override
                    public void onFail(String errorMsg) {
                        MyCommon.showText(getContext(), "账号退出失败, 请重新尝试");
                    }
                });
            }
        });

        ivPopupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 统计
                HttpProtobuf.getInstance().uploadTaskEvent("float", "3");

                // The popup target comes from the init config; an empty URL makes the tap record
                // the event but open nothing.
                String url = InitConfigInfo.getInitConfigInfo().getPopups_my().getUrl();
                if (!TextUtils.isEmpty(url)) {
                    // The configured URL is passed through WebViewManager.getUrl with the
                    // "tiantianred" tag before being opened full screen.
                    WebViewManager.getInstance().showFullScreeWebView(getActivity(), WebViewManager.getInstance().getUrl(url, "tiantianred"));
                }
            }
        });

        btnPopupClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only hides the popup container in this view; nothing is stored, so a
                // newly created view shows it again.
                rlPopupContainer.setVisibility(View.GONE);
            }
        });
    }
}

/*
 * Shows a pop-up image ad configured in InitInfo's windows entry, and closes itself at once if the
 * image URL or scheme is missing. The close button appears only after a delay. A tap on the image
 * opens a web page when the scheme or url is an http link, and otherwise sends an intercept scheme
 * to handleScheme, which opens a wheel page, a red-packet page, the VIP screen or a topic page.
 * Every dismiss also calls the BaseDialog callback's onFinish.
 */
package com.jaltano.wallpaper.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.home.widget.SpecialActivity;
import com.jaltano.wallpaper.manager.login.LoginManager;
import com.jaltano.wallpaper.my.widget.OpenVipActivity;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.ImageLoadUtils;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.webview.BnConstant;
import com.jaltano.wallpaper.view.webview.WebViewManager;
import com.jaltano.wallpaper.view.widget.BaseDialog;
import com.mileren.dczt.vivo.R;

public class WindowsAdFragment extends BaseDialog {

    private RelativeLayout rlContainer;
    private ImageView ivAdView;
    private Button btnClose;
    private View rootView;
    private String url;
    private String scheme;
    private String name;

    /**
     * Returns the inner container rather than the inflated root.
     */
    public View getRootView() {
        return rlContainer;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), null);
            initView();
            initData();
            onClick();
        }
        return rootView;
    }

    private void initView() {
        rlContainer = rootView.findViewById(R.id.rl_container);
        ivAdView = rootView.findViewById(R.id.iv_ad_view);
        btnClose = rootView.findViewById(R.id.btn_wallpaper_dialog_dismiss);
        ImmersionBar.with(this).init();
    }

    /**
     * Reads the image, link, scheme and name from the config on every build; an empty image URL or
     * scheme leads to dismiss, so the caller still gets onFinish.
     */
    private void initData() {
        String img_url = InitInfo.getInitData().getContent().getWindows().getImg_url();
        url = InitInfo.getInitData().getContent().getWindows().getUrl();
        scheme = InitInfo.getInitData().getContent().getWindows().getScheme();
        name = InitInfo.getInitData().getContent().getWindows().getName();
        if (TextUtils.isEmpty(img_url) || TextUtils.isEmpty(scheme)) {
            dismiss();
            return;
        }
        ImageLoadUtils.displayImg(getContext(), ivAdView, img_url, 0);

        HttpProtobuf.getInstance().uploadTaskEvent("pop", name);


        // the close button only shows up after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler is created on the thread that runs onCreateView, so this visibility
                // change runs on that thread's looper after 2000 ms.
                btnClose.setVisibility(View.VISIBLE);

            }
        }, 2000);
    }

    private void onClick() {
        ivAdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                HttpProtobuf.getInstance().uploadTaskEvent("pop_cli", name);
                // The scheme is checked before url, so a scheme holding a web link wins over url;
                // the "https" test is already covered by the "http" prefix test.
                if (!TextUtils.isEmpty(scheme) && (scheme.startsWith("http") || scheme.startsWith("https"))) {
                    WindowsAdFragment.this.dismiss();
                    WebViewManager.getInstance().showFullScreeWebView(getActivity(), WebViewManager.getInstance().getUrl(scheme, ""));
                    return;
                }

                if (!TextUtils.isEmpty(url) && (url.startsWith("http") || url.startsWith("https"))) {
                    WindowsAdFragment.this.dismiss();
                    WebViewManager.getInstance().showFullScreeWebView(getActivity(), WebViewManager.getInstance().getUrl(url, ""));
                    return;
                }
                if (TextUtils.isEmpty(scheme)) {
                    return;
                }
                if (scheme.startsWith(BnConstant.INTERCEPT)) {
                    // For example, a scheme of the form "<intercept>://host/topic/42" gives arr[1]
                    // = "host/topic/42"; anything with no "://" part is ignored.
                    String[] arr = scheme.split("://");
                    if (arr.length < 2) {
                        return;
                    }
                    handleScheme(arr[1]);
                }
            }
        });
        //关闭
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WindowsAdFragment.this.dismiss();

            }
        });


    }

    /**
     * The second path segment chooses the target, so "host/<view>/42" splits into ["host",
     * "<view>", "42"]; with fewer than two segments nothing happens and the pop-up stays open.
     */
    public void handleScheme(String uri) {
        String[] segments = uri.split("/");
        if (segments.length < 2) {
            return;
        }
        switch (segments[1]) {
            //幸运转盘
            case BnConstant.VIEW_LUCKTURN:
                // The wheel and red-packet pages are built from the url field plus a fixed page
                // name, not from the scheme.
                WebViewManager.getInstance().showFullScreeWebView(getActivity(), WebViewManager.getInstance().getUrl(url, "luckturntable"));
                WindowsAdFragment.this.dismiss();
                break;
            //天天领红包
            case BnConstant.VIEW_RED:
                WebViewManager.getInstance().showFullScreeWebView(getActivity(), WebViewManager.getInstance().getUrl(url, "tiantianred"));
                WindowsAdFragment.this.dismiss();
                break;
            //开通VIP
            case BnConstant.VIEW_VIP:
                // Returns without dismissing, so the pop-up stays behind the login dialog.
                if (!LoginManager.getInstance().isLogin()) {
                    MyCommon.showLoginDialog(getActivity(), null);
                    return;
                }
                startActivity(new Intent(getActivity(), OpenVipActivity.class));
                WindowsAdFragment.this.dismiss();
                break;
            //专题页面
            case BnConstant.VIEW_TOPIC:
                // The topic id is the third segment; if it is missing the tap does nothing.
                if (segments.length < 3) {
                    return;
                }
                String topicId = segments[2];
                Intent intent = new Intent(getActivity(), SpecialActivity.class);
                intent.putExtra("topicid", topicId);
                // The activity is started and the pop-up dismissed only while the fragment is
                // still attached to an activity.
                if (getActivity() != null) {
                    getActivity().startActivity(intent);
                    WindowsAdFragment.this.dismiss();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void dismiss() {
        // Each call to dismiss also calls onFinish, so the callback must be set before any path
        // that can dismiss, including the early return in initData.
        super.dismiss();
        getCallbackData().onFinish();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ImmersionBar that initView set up for this fragment.
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bn_wallpaper_dialog_windows_ad;
    }
}

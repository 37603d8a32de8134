/*
 * Opens a URL in a full-screen WebViewFragment dialog, builds page URLs that carry app, device,
 * user and A/B test values, and forwards a draw request to RequestApiManager. The four
 * showFullScreeWebView overloads fill in defaults and meet in one method that configures and shows
 * the dialog. The only state is the eagerly built shared instance and the constant tag.
 */
package com.jaltano.wallpaper.view.webview;

import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.network.RequestApiManager;

import okhttp3.Call;
import okhttp3.Response;

public class WebViewManager {
    /**
     * Built when the class loads, and the same object that getInstance returns.
     */
    public final static WebViewManager instance = new WebViewManager();
    /**
     * Used both as the dialog's view type and as its fragment tag, so BaseDialog.dismiss pops a
     * parent back-stack entry named by this value if one exists.
     */
    private static final String TYPE = "fsWebView";

    /**
     * 获取实例
     */
    public static WebViewManager getInstance() {
        return instance;
    }

    /**
     * 全屏显示页面
     *
     * @param url
     */
    public void showFullScreeWebView(FragmentActivity context, String url) {
        showFullScreeWebView(context, url, false);
    }
    public void showFullScreeWebView(FragmentActivity context, String url, boolean isShowBar) {
        showFullScreeWebView(context, url, isShowBar, null);
    }
    public void showFullScreeWebView(FragmentActivity context, String url, ICallback callback) {
        showFullScreeWebView(context, url, false, callback);
    }
    /**
     * All overloads end here. isShowBar defaults to false and callback to null. Any error while
     * building or showing the dialog is only printed, so a failed show leaves no dialog.
     */
    public void showFullScreeWebView(FragmentActivity context, String url, boolean isShowBar, ICallback callback) {
        try {
            WebViewFragment dialog = new WebViewFragment();
            Bundle bundle = new Bundle();
            // The page address and bar flag reach the fragment in a Bundle under the keys url and
            // isShowBar.
            bundle.putString("url", url);
            bundle.putBoolean("isShowBar", isShowBar);
            dialog.setDialogBackgroundColor(Color.parseColor("#1E80CB"));
            dialog.setBundleInfo(bundle);
            dialog.setViewType(TYPE);
            dialog.setCallBack(callback);
            // Every setter runs before show because BaseDialog.onCreateDialog reads the stored
            // options when it builds the window.
            dialog.show(context.getSupportFragmentManager(), TYPE);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    //获取网址
    public String getUrl(String url, String tag) {
        // A null url throws NullPointerException at the contains check below, since no null test
        // comes first.
        String fullUrl = url;
        if (!fullUrl.contains("?")) {
            fullUrl += "?";
        } else {
            fullUrl += "&";
        }
        // Each value is read from its singleton on every call, so the result reflects the current
        // user and init data; webv is always 1.
        fullUrl += "appid=" + WallpaperAppManager.getInstance().getAppId()
                + "&did=" + WallpaperAppManager.getInstance().getDid()
                + "&appv=" + WallpaperAppManager.getInstance().getAppVersion()
                + "&uid=" + UserInfo.getUserInfo().getUid()
                + "&token=" + UserInfo.getUserInfo().getToken()
                + "&ab_conf_id=" + InitInfo.getInitData().getContent().getAb_conf_id()
                + "&ab_rule_id=" + InitInfo.getInitData().getContent().getAb_rule_id()
                + "&webv=" + 1;
        return fullUrl;
    }

    //开始抽奖
    public void startDraw(String url, String drawId, boolean ad_success, CallbackData callback) {
        // The result reaches the CallbackData through the anonymous OkHttp callback below and is
        // not returned.
        RequestApiManager.getInstance().luckturntableDraw(url, drawId, ad_success, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int error_code, Call call, Response response, Object obj) {
                // obj must be non-null here, since toString is called on it to form the success
                // payload.
                callback.onSuccess(obj.toString());
            }

            @Override
            public void onFailure(int error_code, Call call, String error) {
                // Only the error text is passed on; error_code is not.
                callback.onFail(error);
            }
        });
    }
}

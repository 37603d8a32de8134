/*
 * Hosts a web page in a full-screen dialog, reading a url and an isShowBar flag from the dialog's
 * bundle. When the flag is set, BaseWebView's WebView is wrapped in a NavBarView, and a centred
 * spinner shows until load progress passes 60. Navigation intercepts reload the same WebView with
 * BaseWebView headers, and close requests dismiss the dialog. An ad-poster intercept goes through
 * handleCallback, which fetches data via WebViewManager, decodes it and calls a named JavaScript
 * function in the page. On destroy the WebView is torn down and the caller's ICallback is told the
 * page finished.
 */
package com.jaltano.wallpaper.view.webview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.network.SdkUrlApi;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.widget.BaseDialog;
import com.mileren.dczt.vivo.R;

import java.net.URLDecoder;

import org.json.JSONObject;

public class WebViewFragment extends BaseDialog implements BaseWebView.OnProgressListener, BaseWebView.OnBnInterceptListener, BaseWebView.OnActivityPosterInterceptListener, BaseWebView.OnHttpInterceptListener, View.OnClickListener {

    private View rootView;
    private RelativeLayout layout_fragment;
    private FrameLayout frameLayout;
    private NavBarView navBarView;
    private ProgressBar progressBar;
    private BaseWebView baseWebView;
    private String url;
    private WebView webView;
    private String productName;
    private String amount;
    private long time;
    private boolean isShowBar;
    private final String TAG = "WebViewFragment";

    public WebViewFragment() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bn_fragment_container;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            if (rootView == null) {
                // Built only on the first call and returned as-is afterwards, so initView runs
                // once per instance.
                rootView = super.onCreateView(inflater, container, savedInstanceState);
                initView();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            dismiss();
            MyCommon.showText(getActivity(), "页面加载失败");
        }
        return rootView;
    }

    public void initView() {
        layout_fragment = rootView.findViewById(R.id.bn_layout_fragment);
        frameLayout = rootView.findViewById(R.id.bn_frameLayout);
        RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(
                DensityUtil.dip2px(getActivity(), 50),
                DensityUtil.dip2px(getActivity(), 50));
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        progressBar = new ProgressBar(getActivity(), null,
                android.R.attr.progressBarStyle);
        progressBar.setLayoutParams(progressBarLayoutParams);
        RelativeLayout.LayoutParams fragmentLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(fragmentLayoutParams);
        layout_fragment.setLayoutParams(fragmentLayoutParams);
        // The spinner is created here, before initData, so the showProgress call there already has
        // a view to change.
        layout_fragment.addView(progressBar);
        initData();
    }

    public void initData() {
        showProgress(View.VISIBLE);
        Bundle bundle = getBundleInfo();
        url = bundle.getString("url");
        isShowBar = bundle.getBoolean("isShowBar");
        // With no url, nothing is created or loaded and the spinner stays visible.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        baseWebView = new BaseWebView(getActivity(), BaseWebView.FULL_SCREEN);
        baseWebView.setOnProgressListener(this);
        baseWebView.setOnBnInterceptListener(this);
        baseWebView.setOnActivityPosterInterceptListener(this);
        //默认布局
        RelativeLayout.LayoutParams webviewParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        webView = baseWebView.getWebView();
        webView.setLayoutParams(webviewParams);
        if (isShowBar) {
            // In bar mode the NavBarView takes the WebView as its own child, so only the bar is
            // added to frameLayout.
            navBarView = new NavBarView(getActivity(), "", webView, this);
            frameLayout.addView(navBarView);
            layout_fragment.setBackgroundColor(Color.parseColor("#1E80CB"));
            ImmersionUtils.setView(this, "", 0, false, frameLayout);
        } else {
            frameLayout.addView(webView);
        }
        // Headers are built with an empty parameter string; intercepted loads below pass their own
        // params.
        webView.loadUrl(url, baseWebView.getHeaders(""));
    }


    @Override
    public void interceptClos(int code) {
        dismiss();
    }

    /**
     * 拦截Url
     *
     * @param action 路由
     * @param params 路由参数
     */
    @Override
    public void interceptGo(String action, String params) {
        // Opens in the page's own web view, the one on screen.
        webView.loadUrl(action, baseWebView.getHeaders(params));
    }


    public void showProgress(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }


    @Override
    public void onPageStarted(WebView webView, String pageUrl, Bitmap bitmap) {
    }

    @Override
    public void onPageFinished(WebView webView, String pageUrl) {

    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        // Called repeatedly during a load, so above 60 the title is refreshed on every update (61,
        // 80 and 100 each set it) and the spinner is hidden each time.
        if (newProgress > 60) {
            if (navBarView != null) {
                navBarView.setWebViewTitle(webView.getTitle());
            }
            showProgress(View.GONE);
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        String showUrl = webView.getUrl();
        String newUrl = url;
        if (newUrl != null) {
            if (newUrl.contains("?")) {
                newUrl = url.substring(0, url.indexOf("?")) + "/" + url.substring(url.indexOf("?"));
            }
        }
        if (TextUtils.isEmpty(showUrl)) {
            return;
        }
        // Uses the WebView's current URL, not the failing request's. Any error reported while the
        // start page is showing, compared against newUrl and newUrl plus "/", produces the
        // message.
        if (showUrl.equals(newUrl) || showUrl.equals(newUrl + "/")) {
            MyCommon.showText(getActivity(), "页面加载失败");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (webView != null) {
                // Child views are cleared before destroy() releases the WebView. The callback
                // below is still notified when no WebView was ever created, as with an empty url.
                webView.removeAllViews();
                webView.destroy();
            }
            ICallback callBack = getCallBack();
            if (callBack != null) {
                // Passes 1 and an empty JSON object to the caller. Exceptions from teardown or
                // from the callback are only printed.
                callBack.onFinished(1, new JSONObject());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public void interceptHttp(String httpUrl) {
        // Both fields stay null when no url was given, and the intercept is then ignored.
        if (webView != null && baseWebView != null) {
            webView.loadUrl(httpUrl, baseWebView.getHeaders(""));
        }
    }

    @Override
    public void interceptAdPoster(String reward, String rewardNumber, String jsCallback, String requestParams) {

        boolean showSsp = false;
        // showSsp is true exactly when rewardNumber is non-empty; it is only passed on to
        // startDraw.
        if (!TextUtils.isEmpty(rewardNumber)) {
            showSsp = true;
        } else {
            LogUtil.d(TAG, "interceptAdPoster adParams is null");
        }

        // Without requestParams nothing is requested, so the page gets no JavaScript callback at
        // all.
        if (TextUtils.isEmpty(requestParams)) {
            LogUtil.d(TAG, "interceptAdPoster cParams is null");
            return;
        }
        handleCallback(jsCallback, requestParams, showSsp);
    }

    // 得到广告信息，回调给前端页面
    public void handleCallback(final String jsCallback, String requestParams, boolean showSsp) {
        try {
            String url;
            String jsonString = "";
            // Splitting happens before URL-decoding, so an encoded comma ("%2C") stays inside its
            // part, and parts after the second are ignored. For example, "a%2Fb,%7B%7D" gives the
            // path "a/b" and jsonString "{}".
            String[] parts = requestParams.split(",");
            String bParam = parts[0];
            bParam = URLDecoder.decode(bParam, "utf-8");
            // Relative paths get SdkUrlApi.BASE_URL and "/" in front. Anything starting with
            // "http", including "https", is used as a full URL.
            if (!bParam.startsWith("http")) {
                url = SdkUrlApi.BASE_URL + "/" + bParam;
            } else {
                url = bParam;
            }
            if (parts.length >= 2) {
                jsonString = parts[1];
                jsonString = URLDecoder.decode(jsonString, "utf-8");
            }

            WebViewManager.getInstance().startDraw(url, jsonString, showSsp, new CallbackData() {
                @Override
                public void onSuccess(String content) {
                    try {
                        final JSONObject obj = new JSONObject(content);
                        // The "result" field is unpacked only when the response has a "content"
                        // object; otherwise the response goes back to the page unchanged.
                        JSONObject info = obj.optJSONObject("content");
                        if (info != null) {
                            String result = info.optString("result");
                            // The first two characters are dropped before decodeData. A shorter
                            // string throws here, which ends in the "请求异常" message and no
                            // JavaScript callback.
                            result = result.substring(2);
                            String decryptResult = WallpaperAppManager.getInstance().decodeData(result);
                            // decodeData's output is Base64 text, and its bytes are read with the
                            // platform default charset. They must form a JSON object, which
                            // replaces the original content value.
                            String stringResult = new String(Base64.decode(decryptResult, Base64.NO_WRAP));
                            JSONObject newInfo = new JSONObject(stringResult);
                            obj.put("content", newInfo);
                        }
                        // 以转义后的字符串字面量传给前端
                        callbackJS("javascript:" + jsCallback + "(" + JSONObject.quote(obj.toString()) + ")");
                    } catch (Throwable e) {
                        LogUtil.catchLog(e);
                        MyCommon.showText(getActivity(), "请求异常");
                    }
                }

                @Override
                public void onFail(String msg) {
                    // A failed request only shows msg to the user; the page's callback is not
                    // invoked.
                    MyCommon.showText(getActivity(), msg);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // 回调js
    public void callbackJS(final String jsString) {
        try {
            // The JavaScript return value is ignored. When no url was loaded, webView is null and
            // the catch logs the resulting exception.
            webView.evaluateJavascript(jsString, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String s) {

                }
            });
        } catch (Throwable e) {
            LogUtil.catchLog(e);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isShowBar) {
            // Paired with ImmersionUtils.setView in initData, which runs only in bar mode, so the
            // bar is released only in that mode.
            ImmersionBar.with(this).destroy();
        }
    }
}

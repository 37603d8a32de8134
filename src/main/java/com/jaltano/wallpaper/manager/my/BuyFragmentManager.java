/*
 * Shows a purchase web page inside a dialog and turns what the page does into BuyCallback calls.
 * setUrl and setBuyCallback must run before the dialog starts. onCreateView builds the container
 * and spinner once, and onStart then calls initData, which creates the BaseWebView, attaches it
 * and loads the url. Each page start arms a countdown that a progress above 60 or a page finish
 * cancels. An expired timer or a load error on the purchase url reloads it up to twice before the
 * purchase fails with code "2". Close signals from the page become success, failure "4" or cancel
 * "3", and then dismiss the dialog.
 */
package com.jaltano.wallpaper.manager.my;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.jaltano.wallpaper.my.iapi.BuyCallback;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.webview.BaseWebView;
import com.jaltano.wallpaper.view.widget.BaseDialog;
import com.mileren.dczt.vivo.R;

/**
 * 自定义对话框
 */
public class BuyFragmentManager extends BaseDialog implements BaseWebView.OnProgressListener, BaseWebView.OnBnInterceptListener {

    /**
     * Counts reloads made by onRetryUrl over the dialog's whole life, since nothing resets it;
     * with the check below 2, the url is reloaded at most twice.
     */
    private int retryCount = 0;
    /**
     * Seconds a page may load before the timer gives up; onPageStarted multiplies it by 1000, so 2
     * gives a 2000 ms countdown.
     */
    private long timeout = 2;
    /**
     * Set true when a timer expires and set false again by onTick; while it is true,
     * onProgressChanged neither hides the spinner nor cancels the timer.
     */
    private boolean isTimeOut = false;
    private String url;
    private View rootView;
    private FrameLayout frameLayout;
    private RelativeLayout layout_fragment;
    private WebView webView;
    private ProgressBar progressBar;
    private CountDownTimer countDownTimer;
    private BaseWebView baseWebView;
    private BuyCallback buyCallback;

    public void setBuyCallback(BuyCallback buyCallback) {
        this.buyCallback = buyCallback;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            // Reusing rootView means the container and spinner are built only once, even if
            // onCreateView runs again.
            if (rootView == null) {
                rootView = super.onCreateView(inflater, container, savedInstanceState);
                initView();
            }
        } catch (Throwable e) {
            // On any failure the dialog closes and a toast is shown; rootView is returned as it
            // stands, which may be null.
            e.printStackTrace();
            dismiss();
            MyCommon.showText(getActivity(), "页面加载失败");
        }
        return rootView;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bn_fragment_container;
    }

    public void initView() {

        layout_fragment = rootView.findViewById(R.id.bn_layout_fragment);
        frameLayout = rootView.findViewById(R.id.bn_frameLayout);

        // 进度框
        RelativeLayout.LayoutParams progressBarParams = new RelativeLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 50), DensityUtil.dip2px(getActivity(), 50));
        progressBarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        progressBarParams.addRule(RelativeLayout.CENTER_VERTICAL);

        // The spinner is 50 dp square and centred in layout_fragment; initData shows it and
        // onProgressChanged hides it.
        progressBar = new ProgressBar(getActivity(), null, android.R.attr.progressBarStyle);
        progressBar.setLayoutParams(progressBarParams);

        // webView 框
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(webViewParams);
        layout_fragment.setLayoutParams(webViewParams);
        layout_fragment.addView(progressBar);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Errors from initData are only logged. No callback is sent from here. The page is loaded
        // once; coming back to the dialog keeps it.
        try {
            if (baseWebView == null) {
                initData();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d("BuyFragmentManager initData err");
        }
    }

    public void initData() {
        // The spinner is shown before the url check, so a missing url still shows it briefly
        // before the dialog closes.
        showProgress(View.VISIBLE);
        // A null or empty url fails with code "4" and closes without creating a web view;
        // baseWebView stays null, so a later onStart would run this check again.
        if (TextUtils.isEmpty(url)) {
            if (buyCallback != null) {
                buyCallback.onBuyFail("4", "购买失败, 参数缺失");
            }
            this.dismiss();
            return;
        }

        baseWebView = new BaseWebView(getActivity(), "buy");
        // This dialog receives both the page's progress events and its close and navigation
        // signals.
        baseWebView.setOnProgressListener(this);
        baseWebView.setOnBnInterceptListener(this);

        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView = baseWebView.getWebView();
        webView.setLayoutParams(webViewParams);

        frameLayout.addView(webView);

        // The purchase url gets headers built from an empty from value, while interceptGo passes
        // the page's own from value.
        webView.loadUrl(url, baseWebView.getHeaders(""));
    }

    @Override
    public void interceptClos(int type) {
        // Without a callback the close signal is ignored and the dialog stays open.
        if (buyCallback == null) {
            return;
        }
        // Type 1 means success and 2 means failure "4"; any other value counts as a cancel, so
        // type 0 gives onBuyFail("3", "取消购买").
        switch (type) {
            case 1:
                buyCallback.onBuySuccess();
                break;
            case 2:
                buyCallback.onBuyFail("4", "购买失败");
                break;
            default:
                buyCallback.onBuyFail("3", "取消购买");
                break;
        }
        dismiss();
    }

    @Override
    public void interceptGo(String url, String from) {
        LogUtil.d("Buy interceptGo , url : " + url);
        // Opens in the dialog's web view. Retries apply to the purchase url only.
        webView.loadUrl(url, baseWebView.getHeaders(from));
    }

    public void showProgress(int visibility) {
        if (progressBar != null) {
            progressBar.setVisibility(visibility);
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtil.d("开始计时");
        // A new timer is started on every page start, and it replaces the previous one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // The timer runs timeout * 1000 ms and ticks every second; with timeout 2, onFinish fires
        // 2 s after the page starts unless a later event cancels it.
        countDownTimer = new CountDownTimer(timeout * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                isTimeOut = false;
            }

            @Override
            public void onFinish() {
                // The work is posted to the main looper because WebView methods must be called on
                // the UI thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            isTimeOut = true;
                            webView.stopLoading();
                            // The error path is reused with a null request and error;
                            // onReceivedError reads only view.getUrl, so a timeout on the purchase
                            // url uses up one retry.
                            BuyFragmentManager.this.onReceivedError(webView, null, null);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Once progress passes 60 percent the page counts as loaded, so the spinner is hidden and
        // the timer stopped; after a timeout this is skipped.
        if (newProgress > 60 && !isTimeOut) {
            showProgress(View.GONE);
            if (countDownTimer != null) {
                LogUtil.d("取消计时");
                countDownTimer.cancel();
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // A finished page only stops the timer; the spinner keeps whatever onProgressChanged left.
        if (countDownTimer != null) {
            LogUtil.d("取消计时");
            countDownTimer.cancel();
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        String error_url = view.getUrl();
        LogUtil.d("页面加载失败, url: " + error_url);
        // With no current url there is nothing to compare, so the error is only logged.
        if (TextUtils.isEmpty(error_url)) {
            return;
        }
        // Only errors on the purchase url itself, with or without one trailing slash, lead to a
        // retry; for url "pay", both "pay" and "pay/" match. Errors on pages opened by interceptGo
        // are only logged.
        if (url != null && (error_url.equals(url) || error_url.equals(url + "/"))) {
            onRetryUrl();
        }
    }

    /**
     * 重新加载url
     */
    public void onRetryUrl() {
        LogUtil.d("重新加载页面");
        // Counts 0 and 1 each reload the page; at 2, the third failure reports code "2" and closes
        // the dialog.
        if (retryCount < 2) {
            retryCount++;
            if (webView != null && url != null) {
                webView.loadUrl(url, baseWebView.getHeaders(""));
            }
        } else {
            LogUtil.d("超出次数, 关闭页面");
            if (buyCallback != null) {
                buyCallback.onBuyFail("2", "页面加载失败");
            }
            dismiss();
        }
    }

    @Override
    protected void onBackPressed() {
        // A back press counts as a cancel and reports code "3" after the base handling.
        super.onBackPressed();
        if (buyCallback != null) {
            buyCallback.onBuyFail("3", "取消购买");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps a pending onFinish from touching the web view after it is
        // destroyed.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        try {
            // webView is null when initData never created it, such as when the url was empty.
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

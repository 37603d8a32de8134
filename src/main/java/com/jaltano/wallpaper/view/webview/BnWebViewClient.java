/*
 * Routes URL navigations from a WebView to whichever interceptor callbacks have been set, and
 * forwards page-start, page-finish and error events to an optional progress listener.
 * shouldOverrideUrlLoading splits the URL and tries several checks in order: the custom intercept
 * scheme, then WEIXIN, then http or https, and finally a catch-all external handler. A listener
 * left null simply removes its step from that chain. Pages with certificate errors are cancelled
 * rather than loaded.
 */
package com.jaltano.wallpaper.view.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jaltano.wallpaper.view.webview.iapi.BnOnProgressListener;
import com.jaltano.wallpaper.view.webview.iapi.BnWebExternalIntercept;
import com.jaltano.wallpaper.view.webview.iapi.BnWebHttpIntercept;
import com.jaltano.wallpaper.view.webview.iapi.BnWebIntercept;

public class BnWebViewClient extends WebViewClient {

    private Context context;
    private BnWebIntercept bnWebIntercept;
    private BnWebExternalIntercept bnWebExternalIntercept;
    private BnWebHttpIntercept bnWebHttpIntercept;
    private BnOnProgressListener bnOnProgressListener;

    public BnWebViewClient(Context context) {
        this.context = context;
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        if (!TextUtils.isEmpty(url)) {
            String[] result = url.split("://|/");
            if (result != null && result.length > 1) {
                // The whole split array goes to the listener, so it receives host and path
                // segments as separate entries. With no listener set, the URL falls through to the
                // later checks.
                if (result[0].equals(BnConstant.INTERCEPT) && bnWebIntercept != null) {
                    bnWebIntercept.interceptResult(result);
                    return true;
                }
                if (result[0].equals(BnConstant.WEIXIN) && bnWebExternalIntercept != null) {
                    bnWebExternalIntercept.externalInterceptResult(BnConstant.WEIXIN, url);
                    return true;
                }
                // For http and https the listener's boolean decides the outcome: true means the
                // load is taken over, false lets WebView proceed.
                if ((result[0].equals(BnConstant.HTTPS) || result[0].equals(BnConstant.HTTP)) && bnWebHttpIntercept != null) {
                    return bnWebHttpIntercept.httpInterceptResult(url);
                }
            }
            // Reached for any other scheme, or when the matching listener above was null,
            // including an http URL with no http listener. With an external listener set, every
            // such URL is consumed here and classed only as TEL (by prefix) or UNKNOWN.
            if (bnWebExternalIntercept != null) {
                if (url.startsWith(BnConstant.TEL)) {
                    bnWebExternalIntercept.externalInterceptResult(BnConstant.TEL, url);
                } else {
                    bnWebExternalIntercept.externalInterceptResult(BnConstant.UNKNOWN, url);
                }
                return true;
            }
        }
        // Only an empty URL, or a missing external listener, reaches the default handling.
        return super.shouldOverrideUrlLoading(webView, url);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        if (bnOnProgressListener != null) {
            bnOnProgressListener.onPageStarted(webView, url, bitmap);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if (bnOnProgressListener != null) {
            bnOnProgressListener.onPageFinished(webView, url);
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
        super.onReceivedError(webView, webResourceRequest, webResourceError);
        if (bnOnProgressListener != null) {
            bnOnProgressListener.onReceivedError(webView, webResourceRequest, webResourceError);
        }
    }


    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError sslError) {
        // Any throwable from cancel() is only printed, so this callback never throws back into
        // WebView.
        try {
            // 拒绝证书有误的页面
            handler.cancel();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    public void setBnWebIntercept(BnWebIntercept bnWebIntercept) {
        this.bnWebIntercept = bnWebIntercept;
    }

    public void setBnWebExternalIntercept(BnWebExternalIntercept bnWebExternalIntercept) {
        this.bnWebExternalIntercept = bnWebExternalIntercept;
    }

    public void setBnWebHttpIntercept(BnWebHttpIntercept bnWebHttpIntercept) {
        this.bnWebHttpIntercept = bnWebHttpIntercept;
    }

    public void setBnOnProgressListener(BnOnProgressListener bnOnProgressListener) {
        this.bnOnProgressListener = bnOnProgressListener;
    }


}

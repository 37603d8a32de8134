/*
 * Callbacks for a WebView page load: start with URL and bitmap, finish with URL, and an error tied
 * to the failing request.
 */
package com.jaltano.wallpaper.view.webview.iapi;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public interface BnOnProgressListener {
    void onPageStarted(WebView webView, String url, Bitmap bitmap);
    void onPageFinished(WebView webView, String url);

    void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError);
}

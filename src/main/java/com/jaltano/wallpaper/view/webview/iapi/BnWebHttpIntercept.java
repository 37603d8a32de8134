/*
 * Given a URL, the implementer returns a boolean result to the caller.
 */
package com.jaltano.wallpaper.view.webview.iapi;

public interface BnWebHttpIntercept {
    boolean httpInterceptResult(String url);
}

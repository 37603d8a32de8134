/*
 * One callback receiving a result as a type string and a data string.
 */
package com.jaltano.wallpaper.view.webview.iapi;

public interface BnWebExternalIntercept {
    void externalInterceptResult(String type, String data);
}

/*
 * One callback receiving a result as an array of strings.
 */
package com.jaltano.wallpaper.view.webview.iapi;

public interface BnWebIntercept {
    void interceptResult(String str[]);
}

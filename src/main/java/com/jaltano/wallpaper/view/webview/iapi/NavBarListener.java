/*
 * Three no-argument callbacks named for close, refresh and back actions.
 */
package com.jaltano.wallpaper.view.webview.iapi;

public interface NavBarListener {
    void onClose();

    void onRefresh();

    void onBack();
}

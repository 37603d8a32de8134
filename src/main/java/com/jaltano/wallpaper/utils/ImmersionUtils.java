/*
 * Wraps the ImmersionBar library so callers can tint the status bar and set its font shade for
 * either an Activity or a DialogFragment. Every hide, show and five-argument setView overload
 * funnels into the six-argument setView. That method builds one ImmersionBar, applies colour,
 * title bar and font settings, and calls init last. destroy releases the bar for an Activity.
 */
package com.jaltano.wallpaper.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.gyf.barlibrary.ImmersionBar;

public class ImmersionUtils {

    public static void hide(Activity activity) {
        // An empty colour and colorRes 0 mean no colour and no fitsSystemWindows are set; only
        // dark=false reaches statusBarDarkFont.
        setView(activity, "", 0, false, null);
    }

    public static void show(Activity activity, String color) {
        setView(activity, color, 0, true, null);
    }

    public static void show(Activity activity, int colorRes) {
        setView(activity, "", colorRes, true, null);
    }

    public static void setView(Activity activity, String color, int colorRes, boolean dark, View titleBarView) {
        setView(activity, null, color, colorRes, dark, titleBarView);
    }

    public static void hide(DialogFragment dialogFragment) {
        setView(null, dialogFragment, "", 0, false, null);
    }

    public static void show(DialogFragment dialogFragment, String color) {
        setView(null, dialogFragment, color, 0, true, null);
    }

    public static void show(DialogFragment dialogFragment, int colorRes) {
        setView(null, dialogFragment, "", colorRes, true, null);
    }

    public static void setView(DialogFragment dialogFragment, String color, int colorRes, boolean dark, View titleBarView) {
        setView(null, dialogFragment, color, colorRes, dark, titleBarView);
    }

    /**
     * The Activity wins when both targets are given, and with both null nothing happens. Any
     * Throwable from the library is printed and swallowed.
     */
    public static void setView(Activity activity, DialogFragment dialogFragment, String color, int colorRes, boolean dark, View titleBarView) {
        try {
            ImmersionBar immersionBar = null;

            if (activity != null) {
                immersionBar = ImmersionBar.with(activity);
            } else if (dialogFragment != null) {
                immersionBar = ImmersionBar.with(dialogFragment);
            }

            if (immersionBar == null) {
                return;
            }

            // A non-empty colour string takes priority over colorRes, and colorRes counts only
            // when above 0. fitsSystemWindows(true) is set only when one of the two colours is
            // applied.
            if (!TextUtils.isEmpty(color)) {
                immersionBar.statusBarColor(color);
                immersionBar.fitsSystemWindows(true);
            } else if (colorRes > 0) {
                immersionBar.statusBarColor(colorRes);
                immersionBar.fitsSystemWindows(true);
            }

            //设置标题栏
            if (titleBarView != null) {
                immersionBar.titleBar(titleBarView);
            }

            immersionBar.statusBarDarkFont(dark, 0.2f);
            // init comes after every builder call because it applies the accumulated settings.
            immersionBar.init();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void destroy(Activity activity) {
        // Unlike setView, this is not wrapped in try, so a failure reaches the caller.
        ImmersionBar.with(activity).destroy();
    }

}

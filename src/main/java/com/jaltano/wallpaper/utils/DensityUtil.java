package com.jaltano.wallpaper.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * dp/px 转换和屏幕尺寸
 */
public class DensityUtil {

    /**
     * Adding 0.5 before the cast rounds to the nearest pixel, as RefreshRecyclerView.dip2px does.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The activity window's display width in px, or 0 when the activity is gone.
     */
    public static int getWindowWidth(Activity activity) {
        return getWindowMetrics(activity).widthPixels;
    }

    public static int getWindowHeight(Activity activity) {
        return getWindowMetrics(activity).heightPixels;
    }

    /**
     * 屏幕尺寸 "宽*高"，如 "1080*2340"，用于埋点的 ss 字段。
     */
    public static String getScreen(Context context) {
        try {
            return getScreenWidth(context) + "*" + getScreenHeight(context);
        } catch (Throwable e) {
            return "";
        }
    }

    private static DisplayMetrics getWindowMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        try {
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        } catch (Throwable e) {
            LogUtil.catchLog(e);
        }
        return metrics;
    }
}

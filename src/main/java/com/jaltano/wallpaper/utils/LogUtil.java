/*
 * Filters and tags log output before handing it to android.util.Log. A single static LOG_LEVEL
 * threshold is compared against each method's fixed level, and a message prints when its level is
 * at or above the threshold. setLogLevel changes that threshold for every caller at once. Each
 * method can put an optional flag in brackets in front of the text, and catchLog combines a
 * warning line with an optional stack trace.
 */
package com.jaltano.wallpaper.utils;

import android.text.TextUtils;
import android.util.Log;

public final class LogUtil {

    private static final String TAG = "BINGNIAO_WALLPAPER";

    //日志级别(从低到高)
    private static final int LEVEL_CATCH = 1; //捕获异常日志
    private static final int LEVEL_ERROR = 2; //错误日志
    private static final int LEVEL_WARNING = 3; //警告日志
    private static final int LEVEL_DEBUG = 4; //调试日志
    private static final int LEVEL_INFO = 5; //普通日志

    private static final int LEVEL_ENABLE = -1; //LOG_LEVEL为该变量时表示打印所有层级日志
    /**
     * With the default of 2, i, d, w and e all print (levels 5, 4, 3, 2). hideLog and catchLog's
     * stack trace (level 1) stay silent. Setting -1 lets everything through.
     */
    private static int LOG_LEVEL = LEVEL_ERROR; //层级不低于该值的日志才会打印出来

    // 设置日志显示级别
    public static void setLogLevel(int logLevel) {
        // This line is logged at debug level under the old threshold, before the change takes
        // effect.
        LogUtil.d("BnLog", "setLogLevel : " + logLevel);
        LOG_LEVEL = logLevel;
    }

    public static void i(String printLog) {
        i("", printLog);
    }

    public static void d(String printLog) {
        d("", printLog);
    }

    public static void w(String printLog) {
        w("", printLog);
    }

    public static void e(String printLog) {
        e("", printLog);
    }

    public static void i(String flag, String printLog) {
        if (LEVEL_INFO >= LOG_LEVEL) {
            // A flag "net" becomes the prefix "[net] ", and an empty flag adds nothing. A null
            // flag passes through the ternary and concatenates as "null".
            Log.i(TAG, (!TextUtils.isEmpty(flag) ? "[" + flag + "] " : flag) + printLog);
        }
    }

    public static void d(String flag, String printLog) {
        if (LEVEL_DEBUG >= LOG_LEVEL) {
            Log.d(TAG, (!TextUtils.isEmpty(flag) ? "[" + flag + "] " : flag) + printLog);
        }
    }

    public static void w(String flag, String printLog) {
        if (LEVEL_WARNING >= LOG_LEVEL) {
            Log.w(TAG, (!TextUtils.isEmpty(flag) ? "[" + flag + "] " : flag) + printLog);
        }
    }

    public static void e(String flag, String printLog) {
        if (LEVEL_ERROR >= LOG_LEVEL) {
            Log.e(TAG, (!TextUtils.isEmpty(flag) ? "[" + flag + "] " : flag) + printLog);
        }
    }

    public static void hideLog(String printLog) {
        hideLog("", printLog);
    }

    public static void hideLog(String flag, String printLog) {
        if (LEVEL_CATCH >= LOG_LEVEL) {
            // This writes under its own tag instead of TAG, and only when the threshold is 1 or
            // lower.
            Log.i("BN_H_INFO", (!TextUtils.isEmpty(flag) ? "[" + flag + "] " : flag) + printLog);
        }
    }

    public static void catchLog(String flag, String printLog, Throwable e) {
        try {
            if (!TextUtils.isEmpty(printLog)) {
                // The message line goes out at warning level only when printLog is non-empty, so
                // catchLog(e) prints at most the stack trace.
                w(flag, printLog + ", " + e.getMessage());
            }

            if (LEVEL_CATCH >= LOG_LEVEL) {
                w("", Log.getStackTraceString(e));
            }
        } catch (Throwable ignored) {
        }
    }

    public static void catchLog(String printLog, Throwable e) {
        catchLog("", printLog, e);
    }

    public static void catchLog(Throwable e) {
        catchLog("", "", e);
    }

}

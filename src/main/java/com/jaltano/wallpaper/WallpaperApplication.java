/*
 * Initialises the app's shared helpers at process start, each in its own try block so one failure
 * does not stop the rest, and exposes the Application as a static context. Two static counters
 * track topic opens and topic images, with plain getters and setters. A lifecycle callback flags
 * the app as backgrounded when an activity stops. On the next resume that passes the foreground
 * checks, it reports start type 3 through HttpProtobuf, alongside the types 1 and 2 reported by
 * MainActivity.
 */
package com.jaltano.wallpaper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.BuglyUtil;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MiitUtilsV1022;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.webview.WebFileType;

public class WallpaperApplication extends Application {
    /**
     * Set in onCreate, and null before the Application is created.
     */
    private static Application context;
    public static int topicOpenCount = 0;
    public static int topicImgCount = 0;
    /**
     * Shared by the lifecycle callbacks below. It is set on stop and cleared on the first resume
     * that passes the foreground checks.
     */
    private boolean isBackground = false;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

        try {
            BuglyUtil.getInstance().init(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            WallpaperAppManager.getInstance().init(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            MiitUtilsV1022.getInstance().init(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            WebFileType.getInstance().init();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            // Registered last, so background tracking starts only after the helpers above have
            // been set up.
            registerActivityLifecycleCallbacks(new MyActivityLifecycle());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static Application getContext() {
        return context;
    }

    public static int getTopicCount() {
        return topicOpenCount;
    }

    public static void setTopicCount(int topicOpenCount) {
        WallpaperApplication.topicOpenCount = topicOpenCount;
    }

    public static int getTopicImgCount() {
        return topicImgCount;
    }

    public static void setTopicImgCount(int topicImgCount) {
        WallpaperApplication.topicImgCount = topicImgCount;
    }

    public class MyActivityLifecycle implements ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            if (isBackground) {
                // Reports once per background period, because the flag is cleared in the same
                // step. Either check passing is enough.
                if (MyCommon.isAppOnForeground(activity) || MyCommon.isTopActivityOfApp(activity)) {
                    LogUtil.d("onActivityResumed", "Application Into The Foreground");
                    isBackground = false;
                    HttpProtobuf.getInstance().uploadStart(3);
                }
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Either check failing marks the app as being in the background.
            if (!MyCommon.isAppOnForeground(activity) || !MyCommon.isTopActivityOfApp(activity)) {
                LogUtil.d("onActivityStopped", "Application Into The Background");
                isBackground = true;
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}

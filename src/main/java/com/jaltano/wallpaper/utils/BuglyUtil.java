/*
 * Sets up Bugly crash reporting and feeds the user id into crash reports. init builds a strategy
 * with channel, version and package name plus a crash callback. setUid stores the id that the
 * callback checks before adding a uid entry. Errors in either method are printed and logged, never
 * rethrown.
 */
package com.jaltano.wallpaper.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

public class BuglyUtil {
    /**
     * Prefix for every log line from this class.
     */
    private String TAG = "[BuglyUtil]:";

    /**
     * Shared instance; init and setUid act on the same Bugly state.
     */
    private static BuglyUtil instance = new BuglyUtil();

    public static BuglyUtil getInstance() {
        return instance;
    }

    public void init(Context context) {
        String appId = "YOUR_BUGLY_APP_ID";
        try {
            // The strategy must be fully configured before initCrashReport below receives it.
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
            strategy.setAppChannel("test_channel");//设置渠道
            strategy.setAppVersion(MyCommon.getVersionName(context));      //App的版本
            strategy.setAppPackageName(MyCommon.getPackageName(context));  //App的包名

            strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

                /**
                 * Bugly处理crash时回调，返回的key-value会随crash日志一起上传
                 * 已设置用户ID时附带uid
                 */
                @Override
                public synchronized Map<String, String> onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {
                    try {
                        Map<String,String> map = new HashMap<String, String>();
                        // CrashReport.getUserId() only decides whether to add the field. The value
                        // attached is read from WallpaperAppManager at crash time, so it can
                        // differ from the id passed to setUid.
                        if(!TextUtils.isEmpty(CrashReport.getUserId())) {
                            map.put("uid",WallpaperAppManager.getInstance().getUid());
                        }
                        if(map.size() > 0) {
                            return map;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // With no uid entry, or after an error, Bugly's default callback result is
                    // returned.
                    return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
                }
            });

            CrashReport.initCrashReport(context, appId, true, strategy);
            LogUtil.d(TAG + "bugly init finish");
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "bugly init err msg:" + e.getMessage());
        }

    }

    /**
     * The crash callback adds uid only when CrashReport.getUserId() is non-empty, which is the
     * value set here.
     */
    public void setUid(String uid) {
        try {
            LogUtil.d(TAG + "set bugly uid");
            CrashReport.setUserId(uid);
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d(TAG + "set bugly uid err msg:" + e.getMessage());
        }
    }
}

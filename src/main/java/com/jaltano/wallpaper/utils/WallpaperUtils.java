/*
 * Applies a bitmap as the home and/or lock-screen wallpaper, hands an image file or the app's
 * video wallpaper service to external system screens, and stores the video wallpaper's file path
 * and sound flag in preferences. The shared instance records in isJump, pageType and volume that a
 * handoff to an external screen happened and with what settings, so code running after the user
 * returns can read them through the getters. The live path runs setLiveWallpaper, then save, then
 * changePaper.
 */
package com.jaltano.wallpaper.utils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.service.BnVideoWallpaper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * 设置壁纸
 * Singleton that remembers the last handoff to an external wallpaper screen.
 */
public class WallpaperUtils {
    private String TAG = "[WallpaperUtils]:";
    public static WallpaperUtils instance = new WallpaperUtils();

    public static WallpaperUtils getInstance() {
        return instance;
    }

    /**
     * These are this class's own wallpaper-type codes, not WallpaperManager flags; setWallpaper
     * translates them into platform flags and into the strings passed to the callback.
     */
    public final static int FLAG_SYSTEM = 0;
    public final static int FLAG_LOCK = 1;
    public final static int FLAG_SYSTEM_ADD_LOCK = 2;

    //初始化壁纸跳转设置
    private boolean isJump = false;//是否跳转到系统页面设置了
    /**
     * Set to a fixed literal by the file-path overload and to the caller's value by changePaper;
     * like isJump it is only reset through its setter.
     */
    private String pageType = "";

    private String volume = "";// 1 打开声音 2 关闭声音

    public boolean isJump() {
        return isJump;
    }

    public void setJump(boolean jump) {
        isJump = jump;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }





    /**
     * 设置壁纸
     */
    public void setWallpaper(Context context, ImageView iv, int wtype, CallbackData callback) {
        // The view's drawable must be a BitmapDrawable; otherwise this cast throws outside any try
        // block and the exception reaches the caller.
        Bitmap bt = ((BitmapDrawable) iv.getDrawable()).getBitmap();
        setWallpaper(context, bt, wtype, callback);
    }

    /**
     * 设置壁纸兼容小米
     */
    public void setWallpaper(Context context, String filePath, int wallpapertype) {
        Intent intent = new Intent("miui.intent.action.START_WALLPAPER_DETAIL");
        File tempFile = new File(filePath);
        // The content URI lets the external activity read the file; getUriForFile throws if the
        // file lies outside the paths configured for that provider.
        Uri  uri      = FileProvider.getUriForFile(context,
                context.getApplicationContext().getPackageName() + ".fileProvider",//要与manifest一致
                tempFile);
        intent.setDataAndType(uri, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setComponent(new ComponentName("com.android.thememanager",
                "com.android.thememanager.activity.WallpaperDetailActivity"));
        // If the target activity is not installed, startActivity throws here and the handoff state
        // below stays unchanged.
        context.startActivity(intent);
        isJump = true;
        this.pageType = "xiaomi";
    }
    /**
     * 设置壁纸
     *
     * @param context
     * @param bitmap
     * @param wtype      壁纸类型
     * @param callback   
     */
    public void setWallpaper(Context context, Bitmap bitmap, int wtype, CallbackData callback) {
        try {
            WallpaperManager wm       = WallpaperManager.getInstance(context);
            String           wtypestr = "";
            // With a null manager or bitmap nothing is applied and neither the callback nor any
            // toast runs.
            if (wm != null && bitmap != null) {
                if (wtype == FLAG_SYSTEM || wtype == FLAG_SYSTEM_ADD_LOCK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // On API 24 and later the screen-size rect is passed as the visible crop
                        // hint and backup is allowed; older versions only have the single-argument
                        // call, which sets the home wallpaper.
                        wm.setBitmap(bitmap,
                                new Rect(0, 0, DensityUtil.getScreenWidth(context),
                                        DensityUtil.getScreenHeight(context)),
                                true,
                                WallpaperManager.FLAG_SYSTEM);

                    } else {
                        wm.setBitmap(bitmap);
                    }
                }
                if (wtype == FLAG_LOCK || wtype == FLAG_SYSTEM_ADD_LOCK) {
                    setLockWallpaper(wm, bitmap);
                }
                // Example: FLAG_SYSTEM_ADD_LOCK (2) runs both branches above and reports "3";
                // FLAG_LOCK (1) reports "1" and FLAG_SYSTEM (0) reports "2".
                if (wtype == FLAG_LOCK) {
                    wtypestr = "1";
                } else if (wtype == FLAG_SYSTEM) {
                    wtypestr = "2";
                } else if (wtype == FLAG_SYSTEM_ADD_LOCK) {
                    wtypestr = "3";
                }
                // The callback runs before the success toast, so an exception from the callback is
                // caught below and shows the failure toast although the wallpaper was already set.
                callback.onSuccess(wtypestr);
                MyCommon.showText(context, "壁纸设置成功");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            MyCommon.showText(context, "壁纸设置失败");
        }
    }

    /**
     * 设置锁屏壁纸(没有api)，先试24的，再用反射的
     * @return
     */
    public boolean setLockWallpaper(WallpaperManager wm, Bitmap bitmap) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                wm.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                return true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached before API 24 or when the API 24 call throws; the method is looked up by name at
        // run time, and any failure, including its absence, makes the result false.
        try {
            Class<?> cls = wm.getClass();
            Method   method = cls.getMethod("setBitmapToLockWallpaper",
                    Bitmap.class);
            method.invoke(wm, bitmap);
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 保存视频壁纸链接
     *
     * @param context
     * @param url
     */
    public void save(Context context, String url, boolean isVolume) {
        // The preference file name and both keys must match those read by getLiveWallpaperUrl and
        // isVolume.
        SpUtil.getInstance().saveSp(context, "liveWallpeaper", "filePath", url);
        SpUtil.getInstance().saveSp(context, "liveWallpeaper", "isVolume", isVolume);
    }

    /**
     * 获取下载的视频地址
     *
     * @param context
     */
    public String getLiveWallpaperUrl(Context context) {
        return SpUtil.getInstance().getSpData(context, "liveWallpeaper", "filePath");
    }

    /**
     * 是否打开声音
     *
     * @param context
     */
    public boolean isVolume(Context context) {
        return SpUtil.getInstance().getBoolean(context, "liveWallpeaper", "isVolume");
    }

    public void setLiveWallpaper(Activity activity, String pageType, String filePath, boolean isVolume) {
        try {
            // Saving first stores the file path and sound flag before the live wallpaper screen
            // opens.
            save(activity, filePath, isVolume);
            changePaper(activity, pageType, BnVideoWallpaper.class.getCanonicalName(), isVolume);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            LogUtil.d(TAG + "set liveWallpaper errMsg:" + throwable.getMessage());
        }
    }

    public void wallpaperClear(Activity activity){
        WallpaperManager wm = WallpaperManager.getInstance(activity);
        try {
            wm.clear();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void changePaper(Activity activity, String pageType, String className, boolean isVolume) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                Intent intent = new Intent();
                // The extra names this app's video wallpaper service, so the system preview opens
                // on that service.
                intent.setAction("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                String pkg = activity.getApplicationContext().getPackageName();
                ComponentName cn = new ComponentName(pkg, className);
                intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", cn);
                activity.startActivity(intent);
                // State is recorded only after startActivity returns; the older-API chooser branch
                // records nothing.
                isJump = true;
                this.pageType = pageType;
                if(isVolume){
                    volume = "1";
                }else {
                    volume = "2";
                }
            } else {
                Intent intent = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), "选择壁纸");
                activity.startActivity(intent);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}

package com.jaltano.wallpaper.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.manager.GlideModule;

import java.io.File;
import java.util.Locale;

/**
 * Glide 磁盘缓存：计算大小和清理。
 */
public class GlideCacheUtil {

    private static final GlideCacheUtil instance = new GlideCacheUtil();

    public static GlideCacheUtil getInstance() {
        return instance;
    }

    /**
     * Total size of Glide's cache directories as text, such as "0B" or "23.45MB". GlideModule puts
     * the cache in "glide" under the external cache dir, or the internal one when that already
     * exists; without the module Glide uses its default directory, which is counted too.
     */
    public String getCacheSize(Context context) {
        long size = 0;
        try {
            if (context != null) {
                size += getFolderSize(context.getCacheDir(), GlideModule.DIR_NAME);
                size += getFolderSize(context.getExternalCacheDir(), GlideModule.DIR_NAME);
                size += getFolderSize(Glide.getPhotoCacheDir(context));
            }
        } catch (Throwable e) {
            LogUtil.catchLog(e);
        }
        return getFormatSize(size);
    }

    /**
     * Glide refuses to clear the disk cache on the main thread, so this runs on a worker thread
     * and calls onClearCache there, also after a failure.
     */
    public void clearImageDiskCache(Context context, CallbackData callback) {
        final Context appContext = context == null ? null : context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (appContext != null) {
                        Glide.get(appContext).clearDiskCache();
                    }
                } catch (Throwable e) {
                    LogUtil.catchLog(e);
                }
                if (callback != null) {
                    callback.onClearCache();
                }
            }
        }).start();
    }

    private long getFolderSize(File parent, String name) {
        return parent == null ? 0 : getFolderSize(new File(parent, name));
    }

    private long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * 格式化单位，保留两位小数
     */
    private static String getFormatSize(double size) {
        String[] units = {"KB", "MB", "GB", "TB"};
        if (size < 1024) {
            return (long) size + "B";
        }
        double value = size / 1024;
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.2f", value) + units[i];
    }
}

/*
 * Reads, writes and deletes whole text files through one shared instance, and reports the app's
 * external files directory. Every method catches its own errors and prints the stack trace, so
 * callers get "" or false rather than an exception. A missing file reads as "", just like an empty
 * or unreadable one.
 */
package com.jaltano.wallpaper.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;

public class SDCardUtil {
    private static final String TAG = "[SDCardUtil]:";

    /**
     * Created eagerly when the class loads; the class holds no state, so the instance only gives
     * callers a common access point.
     */
    private static final SDCardUtil instance = new SDCardUtil();
    public static SDCardUtil getInstance(){
        return instance;
    }

    /**
     * 获取app存放地址
     * @return
     */
    public String getAppPath(Context context){
            // getExternalFilesDir returns null when shared storage is unavailable, and then "" is
            // returned.
            File dir = context.getExternalFilesDir("");
            return dir == null ? "" : dir.toString();
    }

    /**
     *获取SD中内容
     * @param file
     * @return
     */
    public String getContent(File file) {
        if (!file.exists()) {
            LogUtil.d( TAG + "getSDCardCrashContent " + file + " not exists");
            return "";
        }
        try (FileInputStream fInputStream = new FileInputStream(file)) {
            // The buffer is sized from available() and filled by one read, then decoded as UTF-8;
            // a zero-length file gives an empty array and so "".
            byte[] buffer = new byte[fInputStream.available()];
            fInputStream.read(buffer);
            return new String(buffer, StandardCharsets.UTF_8);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return "";
    }

    /**
     *获取SD中内容
     * @param context
     * @param path
     * @return
     */
    public String getContent(Context context, String path) {
        // Same read as the File overload, but a missing file returns "" without logging.
        try {
            File file = new File(path);
            if (file.exists()) {
                try (FileInputStream fInputStream = new FileInputStream(file)) {
                    byte[] buffer = new byte[fInputStream.available()];
                    fInputStream.read(buffer);
                    return new String(buffer, StandardCharsets.UTF_8);
                }
            } else {
                return "";
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return "";
    }

    /**
     * 写入SD卡
     * @param context
     * @param path
     * @param text
     * @param append
     */
    public void writeContent(Context context,String path, String text, boolean append) {
        // With append false the file is truncated first, so the text replaces all existing
        // content; FileWriter creates the file when its directory exists.
        try (FileWriter writerStream = new FileWriter(new File(path), append)) {
            writerStream.write(text);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
    /**
     * 记录数据写入SD卡
     * @param file
     * @param text
     * @param append
     */
    public void writeContent(File file, String text, boolean append) {
        // A missing file is only logged; writing still goes ahead and FileWriter creates it.
        if (!file.exists()) {
            LogUtil.d(TAG + "writerCrashContent,file not exists");
        }
        try (FileWriter writerStream = new FileWriter(file, append)) {
            writerStream.write(text);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     *删除SD中内容
     * @param file
     * @return
     */
    public boolean delSDCardFile(File file){
        boolean deleted = false;
        if (!file.exists()) {
            LogUtil.d(TAG + "delSDCard," + file + " not exists");
            return false;
        }
        try {
            // Only an empty file is deleted; a file holding any bytes is kept and the method
            // returns false, as it does for a missing file.
            if(file.length()==0){//文件内容为0
                deleted = file.delete();
                LogUtil.d(TAG + "delSDCard,delType:"+deleted);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return deleted;
    }
}

/*
 * Wraps SharedPreferences access for string, boolean and int values, with the caller naming both
 * the preference file and the key on each call. Every method opens the named file in private mode
 * and catches and prints any error, so reads fall back to "", false or 0 and writes fail without
 * telling the caller. Writes and removals use apply, which returns before the data reaches disk,
 * while clear uses commit and blocks until it is written.
 */
package com.jaltano.wallpaper.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtil {

private static final SpUtil instance = new SpUtil();

public static SpUtil getInstance() {

    return instance;
}

    public void test(Context context){
    }
    private SharedPreferences getSharedPreferences(Context context, String spName) {
        // MODE_PRIVATE limits the file to this app; the framework returns the same cached instance
        // for a given name within the process.
        return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    /**
     * 保存SharePreferences
     */
    public void saveSp(Context context, String spName, String key, String value) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context, spName).edit();
            editor.putString(key, value);
            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void saveSp(Context context, String spName, String key, boolean value) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context, spName).edit();
            editor.putBoolean(key, value);
            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void saveSp(Context context, String spName, String key, int value) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context, spName).edit();
            editor.putInt(key, value);
            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }




    /**
     * 获取数据
     */
    public String getSpData(Context context, String spName, String key) {
        try {
            SharedPreferences prefs = getSharedPreferences(context, spName);
            // A missing key yields "", so callers cannot tell an unset value from one stored as an
            // empty string.
            return prefs.getString(key, "");
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 获取数据
     */
    public boolean getBoolean(Context context, String spName, String key) {
        try {
            SharedPreferences prefs = getSharedPreferences(context, spName);
            return prefs.getBoolean(key, false);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

    }
        /**
         * 获取数据
         */
        public int getInt(Context context, String spName, String key) {
            try {
                SharedPreferences prefs = getSharedPreferences(context, spName);
                // 0 is returned both for an unset key and for a read error.
                return prefs.getInt(key, 0);
            } catch (Throwable e) {
                e.printStackTrace();
                return 0;
            }
        }


    /**
     * 删除key
     */
    public void remove(Context context, String spName, String key) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences(context, spName).edit();
            editor.remove(key);
            editor.apply();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * 清空所有数据
     */
    public void clear(Context context, String spName) {
        try {
            SharedPreferences prefs = getSharedPreferences(context, spName);
            SharedPreferences.Editor editor = prefs.edit();
            // Removes every key in the named file, not only those written through this class.
            editor.clear().commit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}

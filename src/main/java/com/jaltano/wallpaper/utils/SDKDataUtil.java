/*
 * Stores small text values twice, as a file at a given path and as a SharedPreferences entry, and
 * reads them back with the preference copy as a fallback. The preference file name and key are
 * both the path's last segment, so "/a/b/cfg.txt" is mirrored under name and key "cfg.txt", and
 * two paths ending in the same file name share one entry.
 */
package com.jaltano.wallpaper.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.jaltano.wallpaper.WallpaperApplication;

import java.io.File;

/**
*
* @Description: 处理Data目录的数据
**/
public class SDKDataUtil {
    private static String TAG = "[SDKDataUtil]:";
    private static SDKDataUtil instance = new SDKDataUtil();

    public static SDKDataUtil getInstance(){
        return instance;
    }

    public String getSdCardPath(Context context){
        // Joins the external storage root and the package name with a slash; the directory is not
        // created here.
        String path = Environment.getExternalStorageDirectory()+"/"+ MyCommon.getPackageName(context);
        return path;
    }

    /**
     * 保存数据
     */
    public  void saveData(String path,String data){
        try{
            SDCardUtil.getInstance().writeContent(WallpaperApplication.getContext(),path,data,false);
            File file = new File(path);
            String spKey = file.getName();
            SpUtil.getInstance().saveSp(WallpaperApplication.getContext(),spKey,spKey,data);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    /**
     *获取数据
     */
    public String getData(String path){
        String data = "";
        try{
            data = SDCardUtil.getInstance().getContent(WallpaperApplication.getContext(),path);
            if(TextUtils.isEmpty(data)){
                File file = new File(path);
                String spKey= file.getName();
                data = SpUtil.getInstance().getSpData(WallpaperApplication.getContext(),spKey,spKey);
                if(TextUtils.isEmpty(data)){
                    return "";
                }else {
                    // Rewriting the file from the preference copy means the next read is served
                    // from the file again.
                    SDCardUtil.getInstance().writeContent(WallpaperApplication.getContext(),path,data,false);
                    return data;
                }
            }else {
                return data;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
       return "";
    }


    public String getFileName(String path) {
        int start = path.lastIndexOf("/");
        int end = path.length();
        // lastIndexOf finds the final slash, so "a/b/c.png" gives "c.png"; a path with no slash
        // gives null and a trailing slash gives "". end is a length and is never -1.
        if (start != -1 && end != -1) {
            return path.substring(start + 1, end);
        } else {
            return null;
        }
    }

}

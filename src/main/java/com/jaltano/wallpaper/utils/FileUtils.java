/*
 * Stores downloaded wallpapers under <sd card path>/wallpaper/download/<type>. For each type it
 * keeps a JSON index file named "<type>Info" that maps wallpaper id to the Gson-serialized Imges.
 * saveDownloadFile checks that every derived path stays under the download folder, copies the file
 * with copyFile, and then updates the index. getDownloadFile and getWallpaperDownloadInfo read the
 * same index through getDownloadData, and each save reads and rewrites the index whole.
 */
package com.jaltano.wallpaper.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.wallpaper.entity.Imges;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class FileUtils {

    /**
     * 保存下载的文件
     */
    public static void saveDownloadFile(Context cxt, File file, Imges imges) {
        // The type names both the subfolder and the index-file prefix; an empty type falls back to
        // Constant.Image.IMG.
        String img_type = imges.getImg_type();
        if(TextUtils.isEmpty(img_type)) {
            img_type = Constant.Image.IMG;
        }
        String path = SDKDataUtil.getInstance().getSdCardPath(cxt)+"/wallpaper/download/"+img_type;
        String target = SDKDataUtil.getInstance().getFileName(imges.getUrl());
        String infoPath = SDKDataUtil.getInstance().getSdCardPath(cxt)+"/wallpaper/download/"+img_type+"Info";
        LogUtil.d("start save download file, info: " + infoPath);
        String downloadBase = SDKDataUtil.getInstance().getSdCardPath(cxt)+"/wallpaper/download";
        // Rejects an empty file name, a name that resolves outside the type folder, and a type
        // that puts the folder or index outside download. For example, type "../x" resolves to
        // wallpaper/x and fails the second check.
        if(TextUtils.isEmpty(target)
                || !isInsideDir(new File(path), new File(path, target))
                || !isInsideDir(new File(downloadBase), new File(path))
                || !isInsideDir(new File(downloadBase), new File(infoPath))) {
            LogUtil.d("download file path is outside download folder");
            MyCommon.showText(cxt, "壁纸保存失败");
            return;
        }

        // The index is updated only when copyFile reports success.
        boolean success = copyFile(cxt,file, path, target);
        if(success) {
            LogUtil.d("start save download success");
            JSONObject object = new JSONObject();
            try {
                String json = SDKDataUtil.getInstance().getData(infoPath);
                if(!TextUtils.isEmpty(json)) {
                    object = new JSONObject(json);
                }
                String str = new Gson().toJson(imges, Imges.class);
                // remove followed by put keeps one record per id, so downloading the same id again
                // replaces the stored record.
                if(object.has(imges.getId())) {
                    object.remove(imges.getId());
                }
                object.put(imges.getId(), str);
                SDKDataUtil.getInstance().saveData(infoPath,object.toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
            MyCommon.showText(cxt,"壁纸下载成功, 已保存至: "+path+"/"+target);
        } else {
            MyCommon.showText(cxt, "壁纸保存失败");
        }
    }

    /**
     * Each index value is a JSON string parsed back into Imges. Inserting at position 0 reverses
     * the order in which the keys are iterated. A parse error ends the loop and returns what was
     * collected so far.
     */
    public static List<Imges> getDownloadFile(Context cxt, String type){
        List<Imges> listImg = new ArrayList<>();
        try {
            JSONObject object = getDownloadData(cxt, type);
            for (Iterator it = object.keys(); it.hasNext();) {
                Object next = it.next();
                String json = object.getString(next.toString());
                Imges imges = new Gson().fromJson(json, Imges.class);
                listImg.add(0, imges);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return listImg;
    }

    /**
     * 根据壁纸id获取下载的壁纸
     */
    public static Imges getWallpaperDownloadInfo(Context cxt, String type, String wallpaperId) {
        Imges mImg = null;
        try {
            JSONObject object = getDownloadData(cxt,type);
            // optString gives "" for an unknown id, which leaves the result null.
            String json = object.optString(wallpaperId);
            if(!TextUtils.isEmpty(json)){
                mImg = new Gson().fromJson(json, Imges.class);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return mImg;
    }

    /**
     * Maps the codes "1", "2" and "3" to LIVE, IMG and AVATAR; any other value is used as the type
     * name unchanged. Returns an empty object when the index is absent or cannot be parsed.
     */
    private static JSONObject getDownloadData(Context cxt, String type) {
        JSONObject object = new JSONObject();
        try {
            if("1".equals(type)){
                type = Constant.Image.LIVE;
            }else if("2".equals(type)){
                type = Constant.Image.IMG;
            }else if("3".equals(type)){
                type = Constant.Image.AVATAR;
            }
            String path = SDKDataUtil.getInstance().getSdCardPath(cxt)+"/wallpaper/download/"+type+"Info";
            String json = SDKDataUtil.getInstance().getData(path);
            if(!TextUtils.isEmpty(json)) {
                object = new JSONObject(json);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Compares canonical paths, which resolves ".." and symbolic links. A separator is appended to
     * the base so that ".../download2" is not counted as inside ".../download", and a path equal
     * to the base returns false. Any I/O error counts as outside.
     */
    private static boolean isInsideDir(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 将文件复制到目标目录，并通知媒体库扫描
     */
    private static boolean copyFile(Context cxt, File file, String path, String fileName) {
        LogUtil.d("start copy download file");
        boolean success = true;
        FileInputStream is = null;
        FileOutputStream os = null;
        try{
            is = new FileInputStream(file);
            File targetDir = new File(path);
            if(!targetDir.exists()) {
                targetDir.mkdirs();
            }
            File target = new File(path, fileName);
            os = new FileOutputStream(target);
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
            cxt.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://"+target.getAbsolutePath())));
        }catch (Throwable e){
            success = false;
            e.printStackTrace();
        } finally {
            // Both streams are closed on success and on failure; an error while closing is only
            // logged and does not change the returned result.
            try{
                if(is != null) {
                    is.close();
                }
                if(os != null) {
                    os.close();
                }
            }catch (Throwable e){
                e.printStackTrace();
            }
        }
        return success;
    }

}

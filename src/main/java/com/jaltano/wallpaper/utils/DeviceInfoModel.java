/*
 * Produces a device identifier that outlives the app's private data by keeping it both in shared
 * preferences and in a JSON file on external storage. getDeviceID first asks getSdCardDeviceID,
 * which reads the file through getSdCardData. When that gives nothing, it falls back to the
 * preference and then to a new random UUID, and writes the value to the file with saveSdCardData
 * if write permission is granted. The file holds one JSON object whose entries are keyed by
 * packageName, or on MIUI by the MD5 hex of the app's first signing certificate; each entry is a
 * JSON string of key/value pairs. Every file path and non-MIUI key is built from the static
 * packageName, which getDeviceID assigns first.
 */
package com.jaltano.wallpaper.utils;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.security.MessageDigest;
import java.util.UUID;

import org.json.JSONObject;

public class DeviceInfoModel {

    /**
     * Created eagerly and shared; there are no instance fields, so the only shared state is the
     * static packageName.
     */
    private static final DeviceInfoModel instance=new DeviceInfoModel();
    public static final String DEVICE_INFO="os_deviceInfo";
    public static final String DEVICE_ID="device_id";
    /**
     * Read by every file method here for the directory path and the non-MIUI entry key, so
     * getDeviceID must have assigned it before the other methods are called.
     */
    public static String packageName ="";

    public static DeviceInfoModel getInstance() {
        return instance;
    }

    /**
     * Looks in the external-storage file first, then in shared preferences under "device_info",
     * then creates a new UUID. A value found in the file is copied into preferences. A value from
     * preferences or a new UUID is written to the file only when WRITE_EXTERNAL_STORAGE is
     * granted. On any throwable the method returns whatever deviceId held at that point.
     */
    public String getDeviceID(Context mContext){
        // Must come first: getSdCardDeviceID builds its file path and lookup key from packageName.
        packageName=MyCommon.getPackageName(mContext);
        String deviceId="";
        try {
            deviceId =getSdCardDeviceID(mContext);
            LogUtil.d("[SD Card] sdCard device_id:"+deviceId);
            // Empty here covers a missing file, no entry for this app, or an entry without
            // device_id.
            if(TextUtils.isEmpty(deviceId)){
                deviceId= SpUtil.getInstance().getSpData(mContext,"device_info",DEVICE_ID);
                if(TextUtils.isEmpty(deviceId)){
                    // The new UUID is saved to preferences before the permission check, so it is
                    // kept for the next launch even when the file cannot be written.
                    deviceId = UUID.randomUUID().toString();
                    SpUtil.getInstance().saveSp(mContext,"device_info", DEVICE_ID,deviceId);
                }
                LogUtil.d("[SD Card] sp里有deviceId 准备保存到sdCard里");
                // Without the permission the file is never written, so later calls miss on the
                // file again and are served from preferences.
                if(ContextCompat.checkSelfPermission(mContext, permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                    saveSdCardData(mContext,DEVICE_ID,deviceId);
                    LogUtil.d("[SD Card] 有读取权限 准备保存到sdCard里");
                }
                LogUtil.d("[SD Card] Random DeviceID Success , DeviceID : " +deviceId);
            }else{
                // Copies the file's value back into preferences, so preferences that were cleared
                // are refilled from the file.
                SpUtil.getInstance().saveSp(mContext,"device_info",DEVICE_ID,deviceId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Chooses the entry key by platform (signature MD5 on MIUI, packageName elsewhere), then
     * parses that entry a second time because it is stored as a JSON string. Returns "" when the
     * file, the entry or the field is absent, or on any error.
     */
    public String getSdCardDeviceID(Context mContext){
        String deviceId="";
        try {
            JSONObject sdData = getSdCardData(DEVICE_ID);
            if(sdData != null){
                if(DevicesInfoUtil.isMIUI()){
                    if(sdData.has(getSignMd5Str(mContext))){
                        LogUtil.d("[SD Card] : isMIUI = tue , md5 : "+getSignMd5Str(mContext));
                        // optString(DEVICE_ID) gives "" when the field is missing, which
                        // getDeviceID treats as not found.
                        deviceId=new JSONObject(sdData.optString(getSignMd5Str(mContext),"")).optString(DEVICE_ID);
                    }
                }else{
                    if(sdData.has(packageName)){
                        deviceId=new JSONObject(sdData.optString(packageName,"")).optString(DEVICE_ID);
                    }
                }
                LogUtil.d("[SD Card] : SD Card Data , device_id : "+deviceId);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    /**
     * Reads <external storage>/<packageName>/data/<md5 of "os_deviceInfo">. Lines are joined without
     * separators, which JSON parsing tolerates. key only appears in log messages. Returns null on
     * any failure, including a missing file.
     */
    public JSONObject getSdCardData(String key){
        try {
            StringBuilder data = new StringBuilder();
            String path = Environment.getExternalStorageDirectory() + "/" + packageName + "/data";
            File file = new File(path + "/" + Cryptography.md5(DEVICE_INFO));
            BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
            reader.close();
            LogUtil.d("[SD Card] : get "+key+" Data Success");
            return new JSONObject(data.toString());
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d("[SD Card] : get SD Card : "+key+" File Fail , Data Exception");
            return null;
        }
    }

    /**
     * Does a read-modify-write of the whole file: it loads the current object, takes this app's
     * entry or a new one, sets key to value, stores the entry back as a JSON string and rewrites
     * the file. Entries under other keys survive because the full object is written back. When
     * storage is not mounted it only logs.
     */
    public void saveSdCardData(Context mContext,String key,Object value){
        try {
            JSONObject sdJsonData=new JSONObject();
            LogUtil.d("[SD Card] : start Sava "+key+" Data");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                JSONObject sdData = getSdCardData(key);
                // A missing or unreadable file starts from an empty object, so this app's entry
                // also starts empty.
                if(sdData == null){
                    sdData=new JSONObject();
                }else if(DevicesInfoUtil.isMIUI()){
                    if(sdData.has(getSignMd5Str(mContext))){
                        LogUtil.d("[SD Card] : isMIUI = tue , md5 : "+getSignMd5Str(mContext));
                        sdJsonData=new JSONObject(sdData.optString(getSignMd5Str(mContext)));
                    }
                }else{
                    if(sdData.has(packageName)){
                        sdJsonData=new JSONObject(sdData.optString(packageName));
                    }
                }
                // put replaces any earlier value under key, so saving device_id again overwrites
                // it.
                sdJsonData.put(key,value);
                if(DevicesInfoUtil.isMIUI()){
                    sdData.put(getSignMd5Str(mContext),sdJsonData.toString());
                }else{
                    sdData.put(packageName,sdJsonData.toString());
                }
                String filePath = Environment.getExternalStorageDirectory() + "/" + packageName + "/data";
                File parentFile = new File(filePath);
                // Creates <storage>/<packageName>/data on the first save so that the FileWriter
                // below has a directory to write into.
                if (!parentFile.exists()) {
                    parentFile.mkdirs();
                }
                // FileWriter is opened without append, so it truncates and the whole file is
                // replaced by sdData.
                FileWriter writer=new FileWriter(parentFile+"/"+ Cryptography.md5(DEVICE_INFO));
                writer.flush();
                writer.write(sdData.toString());
                writer.close();
                LogUtil.d("[SD Card] : "+key+" Data Sava SD Card Success");
            }else{
                LogUtil.d("[SD Card] : No Permission Read SD Card , "+key+" Sava Data Fail");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d("[SD Card] : Sava SD Card Fail , "+key+" Data Exception");
        }
    }

    /**
     * Removes key from this app's entry and rewrites the whole file. Does nothing if the file
     * can't be read or the storage isn't mounted.
     */
    public void delSdCardData(Activity mContext,String key){
        try {
            LogUtil.d("[SD Card] : start Del "+key+" Data");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                JSONObject sdData = getSdCardData(key);
                if(sdData != null){
                    // The packageName entry is the default, and "{}" stands in when it is absent.
                    // On MIUI it is replaced by the signature-keyed entry when that exists, so an
                    // entry is always written back, empty or not.
                    JSONObject sdJsonData=new JSONObject(sdData.optString(packageName,"{}"));
                    if(DevicesInfoUtil.isMIUI()){
                        if(sdData.has(getSignMd5Str(mContext))){
                            LogUtil.d("[SD Card] : isMIUI = tue , md5 : "+getSignMd5Str(mContext));
                            sdJsonData=new JSONObject(sdData.optString(getSignMd5Str(mContext)));
                        }
                    }
                    if(sdJsonData.has(key)){
                        LogUtil.d("[SD Card] : Del "+key+" Success");
                        sdJsonData.remove(key);
                    }
                    if(DevicesInfoUtil.isMIUI()){
                        sdData.put(getSignMd5Str(mContext),sdJsonData);
                    }else{
                        sdData.put(packageName,sdJsonData);
                    }
                    String filePath = Environment.getExternalStorageDirectory() + "/" + packageName + "/data";
                    File parentFile = new File(filePath);
                    if (!parentFile.exists()) {
                        parentFile.mkdirs();
                    }
                    FileWriter writer=new FileWriter(parentFile+"/"+ Cryptography.md5(DEVICE_INFO));
                    writer.flush();
                    writer.write(sdData.toString());
                    writer.close();
                    LogUtil.d("[SD Card] : "+key+" Data Del SD Card Success");
                }else{
                    LogUtil.d("[SD Card] : "+key+" Data Del Fail , Data Does Not Exist");
                }
            }else{
                LogUtil.d("[SD Card] : No Permission Read SD Card , "+key+" Del Data Fail");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            LogUtil.d("[SD Card] : Del SD Card Data Fail , "+key+" Data Exception");
        }
    }

    /**
     * Hashes the bytes of the first signing certificate with encryptionMD5, giving 32 lowercase
     * hex characters. Returns "" on any error, such as an unknown package or an empty signature
     * array.
     */
    public String getSignMd5Str(Context mContext) {
        try{
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return encryptionMD5(packageInfo.signatures[0].toByteArray());
        }catch(Throwable e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds lowercase hex MD5. Each digest byte is masked with 0xFF so negative bytes map to
     * 0–255, and single-digit values are padded, so 0x0a becomes "0a" rather than "a" and 16 bytes
     * give 32 characters. Returns "" if MD5 cannot be obtained.
     */
    public String encryptionMD5(byte[] bytes){
        StringBuffer sb = new StringBuffer();
        try {
            MessageDigest messageDigest = null;
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(bytes);
            byte[] byteArray = messageDigest.digest();
            for (int i = 0; i < byteArray.length; i++) {
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

}

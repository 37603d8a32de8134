/*
 * Reads facts about the running app from PackageManager and from its own APK file: version name
 * and code, package name, icon, label, an MD5 hex digest of the signing certificate, and the text
 * of a META-INF entry. Readers wrapped in try blocks return a fixed fallback ("0.0.0", 0 or "")
 * instead of throwing; the package-name and icon readers have no such guard.
 */
package com.jaltano.wallpaper.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 获取有关apk及设备的信息
 */
public class ApkInfo {

    /**
     * 获取当前包名版本名称
     */
    public static String getVersionName(Context context) {
        // Any failure, such as the package not being found, gives "0.0.0" instead of an exception.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (Throwable e) {
            return "0.0.0";
        }
    }

    /**
     * 获取当前包名版本号
     */
    public static int getVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (Throwable e) {
            return 0;
        }
    }

    /**
     * 获取当前包名
     */
    public static String getApkPackageName(Context context) {
        return context.getApplicationContext().getPackageName();
    }

    /**
     * 获取当前包的icon ID
     */
    public static int getApkIcon(Context context) {
        return context.getApplicationContext().getApplicationInfo().icon;
    }

    /**
     * 获取apk签名摘要
     */
    public static String getSignMd5Str(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; an empty array throws inside the try and the
            // method returns "".
            byte[] cert = packageInfo.signatures[0].toByteArray();
            return encryptionMD5(cert);
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 根据输入的字节数组生成摘要
     */
    public static String encryptionMD5(byte[] source) {
        // Stays "" when the digest cannot be computed, so callers get an empty string rather than
        // an exception.
        String secure = "";
        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(source);
            byte messageDigest[] = md5.digest();
            StringBuffer securehexStringBuffer = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                // Integer.toHexString drops leading zeros, so a byte 0x0A gives "a" and is padded
                // to "0a", keeping 32 hex characters for MD5's 16 bytes.
                if (Integer.toHexString(0xFF & messageDigest[i]).length() == 1) {
                    securehexStringBuffer.append("0").append(Integer.toHexString(0xFF & messageDigest[i]));
                } else {
                    securehexStringBuffer.append(Integer.toHexString(0xFF & messageDigest[i]));
                }
            }
            secure = securehexStringBuffer.toString();
        } catch (Throwable e) {
        }
        return secure;
    }

    /**
     * 获取当前应用的名称
     * 失败为空字符串
     */
    public static String getAppName(Context context) {
        PackageInfo packageInfo = null;
        String name = "";
        try {
            final PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(context.getApplicationContext().getPackageName(), 0);
            name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
        } catch (Throwable e) {

        }
        return name;
    }

    /**
     * 根据指定文件名称获取文件内容(比如META-INF文件夹下的文件)
     * 只读取第一个匹配的文件
     */
    public static String getMetaInfFile(Context context, String name) {
        // Stays "" when nothing matches, the matching entry is empty or reading fails.
        String str = "";
        ZipFile file = null;
        try {
            String sourceDir = context.getApplicationInfo().sourceDir;
            file = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                // Prefix match, so name "abc" also matches META-INF/abcdef; only the first match
                // in zip order is read.
                if (entry.getName().startsWith("META-INF/" + name)) {
                    // getSize returns -1 when the size is unknown, so such entries and empty ones
                    // are not read but still end the search through the break below.
                    if (entry.getSize() > 0) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(file.getInputStream(entry)));
                        while (true) {
                            String line = br.readLine();
                            if (line == null) {
                                break;
                            }
                            // readLine strips line breaks, so multi-line content comes back joined
                            // into one line.
                            str = str + line;
                        }
                        br.close();
                    }
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Closes the APK zip whether or not the read succeeded.
            if (file != null) {
                try {
                    file.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return str;
    }

}

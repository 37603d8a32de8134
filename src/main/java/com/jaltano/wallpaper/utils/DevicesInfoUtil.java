/*
 * Reads device facts (a MIUI check, model, Android release, IMEI and Android ID) through static
 * calls that turn nulls and exceptions into "" or false. isMIUI reads two system properties
 * through reflection and keeps the answer in a static field after the first call. Every string
 * getter passes its result through nonNull, so callers always get text, never null.
 */
package com.jaltano.wallpaper.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

/**
 * 设备信息，用于埋点和请求头。所有方法都不抛异常，取不到时返回 "" 或 false。
 */
public class DevicesInfoUtil {

    /**
     * Cached, because it picks the key of the shared device-id file and must not change.
     */
    private static Boolean miui;

    /**
     * True when the MIUI version property is set.
     */
    public static boolean isMIUI() {
        // Computed on the first call only. The second property is read only when the first one is
        // empty or null, because || stops early.
        if (miui == null) {
            miui = !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"))
                    || !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.code"));
        }
        return miui;
    }

    public static String getDeviceName() {
        return nonNull(Build.MODEL);
    }

    public static String getAndroidVersion() {
        return nonNull(Build.VERSION.RELEASE);
    }

    /**
     * Needs READ_PHONE_STATE; from Android 10 ordinary apps are refused and get "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            // The permission is checked before the TelephonyManager is touched, and a null context
            // returns "" here without reaching it.
            if (context == null || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists only from API 26 (O); older releases answer through getDeviceId.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return nonNull(tm.getImei());
            }
            return nonNull(tm.getDeviceId());
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidID(Context context) {
        try {
            return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        } catch (Throwable e) {
            return "";
        }
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is not public API, so it is found by name and its static
            // get(String) is invoked with a null receiver. Any reflection failure yields "".
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            return (String) clazz.getMethod("get", String.class).invoke(null, key);
        } catch (Throwable e) {
            return "";
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}

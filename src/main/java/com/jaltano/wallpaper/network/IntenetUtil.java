/*
 * Maps the active connection to a short label, checking in a fixed order: no connection, Wi-Fi or
 * Ethernet, any other non-mobile type, then the mobile subtype grouped into 2G to 5G.
 */
package com.jaltano.wallpaper.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 当前网络类型，用于埋点的 net 字段。
 */
public class IntenetUtil {

    private static final String NETWORK_NONE = "none";
    private static final String NETWORK_WIFI = "wifi";
    private static final String NETWORK_2G = "2g";
    private static final String NETWORK_3G = "3g";
    private static final String NETWORK_4G = "4g";
    private static final String NETWORK_5G = "5g";
    private static final String NETWORK_UNKNOWN = "unknown";

    /**
     * Reads the active network, so it needs only ACCESS_NETWORK_STATE. Mobile networks are mapped
     * by their subtype. Never null: "unknown" when the lookup fails.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but is not connected still counts as none.
            if (info == null || !info.isConnected()) {
                return NETWORK_NONE;
            }
            // Ethernet is reported as "wifi" too.
            if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
                return NETWORK_WIFI;
            }
            // Other types, such as VPN or Bluetooth, give "unknown".
            if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
                return NETWORK_UNKNOWN;
            }
            // The subtype is a TelephonyManager network type constant; a mobile connection with an
            // unlisted one, e.g. NETWORK_TYPE_UNKNOWN, falls through to default.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return NETWORK_2G;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return NETWORK_3G;
                case TelephonyManager.NETWORK_TYPE_LTE:
                // IWLAN, mobile service carried over Wi-Fi, is counted as 4G here.
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return NETWORK_4G;
                // These int constants are inlined at compile time, so on an older system that
                // never reports NR this case simply never matches.
                case TelephonyManager.NETWORK_TYPE_NR:
                    return NETWORK_5G;
                default:
                    return NETWORK_UNKNOWN;
            }
        } catch (Throwable e) {
            return NETWORK_UNKNOWN;
        }
    }
}

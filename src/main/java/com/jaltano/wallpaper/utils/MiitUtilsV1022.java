/*
 * Holds one process-wide helper that starts the MdidSdkHelper identifier SDK and keeps the OAID,
 * VAID and AAID it reports. Callers use getInstance and then init, which reads the SDK version
 * name and calls getData to start the SDK with this object as listener. The SDK reports back
 * through OnSupport, which fills the three fields. Until that callback runs with support, the
 * getters return empty strings.
 */
package com.jaltano.wallpaper.utils;

import android.content.Context;

import com.bun.miitmdid.content.SystemParamters;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MiitUtilsV1022 implements IIdentifierListener {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile MiitUtilsV1022 instance;

    private int code; //功能码
    private String oaid = ""; // OAID
    private String vaid = ""; // VAID
    private String aaid = ""; // AAID
    /**
     * This value remains in use when the SDK version name cannot be read in init.
     */
    private String version = "1.0.22"; //版本号

    public static MiitUtilsV1022 getInstance() {
        if (instance == null) {
            synchronized (MiitUtilsV1022.class) {
                if (instance == null) {
                    instance = new MiitUtilsV1022();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        try {
            try {
                version = SystemParamters.getIns().getSdkVname();
            } catch (Throwable e) {
                LogUtil.d(e.getMessage());
            }

            LogUtil.d("[MiitUtils] init MiitUtils start, version : v" + version);
            getData(context);
        } catch (Throwable e) {
            LogUtil.d("[MiitUtils] init MiitUtils error " + e.getMessage());
        }
    }

    public void getData(Context context) {
        try {
            // Registering this object as the listener routes results to OnSupport. The returned
            // code is only stored and logged, and the success line below is written whenever
            // InitSdk returns without throwing.
            code = MdidSdkHelper.InitSdk(context, false, this);

            //功能码
            LogUtil.d("[MiitUtils] get data result is " + code);
            LogUtil.d("[MiitUtils] init MiitUtils Success, version : v" + version);
        } catch (Throwable e) {
            LogUtil.d("[MiitUtils] init MiitUtils fail, version : v" + version);
        }
    }

    //信息回调
    @Override
    public void OnSupport(boolean supported, IdSupplier idSupplier) {
        // When support is missing or no supplier arrives, the previous values stay, which are
        // empty strings by default.
        if (supported && idSupplier != null) {
            try {
                // OAID
                oaid = idSupplier.getOAID();
                // VAID
                vaid = idSupplier.getVAID();
                // AAID
                aaid = idSupplier.getAAID();

                LogUtil.d("oaid=" + oaid + "vaid=" + vaid + "aaid=" + aaid);
            } catch (Throwable e) {
                LogUtil.d(e.getMessage());
            }
        }
    }

    public String getOaid() {
        return oaid;
    }

    public String getVaid() {
        return vaid;
    }

    public String getAaid() {
        return aaid;
    }

}

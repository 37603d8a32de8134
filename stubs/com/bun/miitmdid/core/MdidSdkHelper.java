// Stand-in for com.bun.miitmdid.core.MdidSdkHelper of the MSA device-id SDK (not served by any
// registry), written from the app's MiitUtilsV1022. This host has no device-id service, so the
// request is answered as unsupported and no id is made up.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {
    /**
     * Result code: the device offers no id service.
     */
    private static final int DEVICE_NOT_SUPPORTED = 1;

    /**
     * Answers through the listener at once.
     *
     * @return 0 when ids are supplied, else the reason they are not
     */
    public static int InitSdk(Context context, boolean isLog, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return DEVICE_NOT_SUPPORTED;
    }
}

// Stand-in for com.bun.miitmdid.interfaces.IIdentifierListener of the MSA device-id SDK (not
// served by any registry), written from the app's MiitUtilsV1022.
package com.bun.miitmdid.interfaces;

/**
 * Receives the answer to MdidSdkHelper.InitSdk.
 */
public interface IIdentifierListener {
    /**
     * @param supported  whether the device has an id service
     * @param idSupplier the ids, or null when not supported
     */
    void OnSupport(boolean supported, IdSupplier idSupplier);
}

// Stand-in for com.bun.miitmdid.interfaces.IdSupplier of the MSA device-id SDK (not served by any
// registry), written from the app's MiitUtilsV1022.
package com.bun.miitmdid.interfaces;

/**
 * The device's ids, handed over when the device supports them.
 */
public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}

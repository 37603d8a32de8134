// Stand-in for com.bun.miitmdid.content.SystemParamters of the MSA device-id SDK (not served by
// any registry), written from the app's MiitUtilsV1022.
package com.bun.miitmdid.content;

/**
 * The SDK's own parameters (the name is spelled as the app calls it).
 */
public class SystemParamters {
    private static final SystemParamters INSTANCE = new SystemParamters();

    public static SystemParamters getIns() {
        return INSTANCE;
    }

    /**
     * @return the version of the SDK API this stand-in offers
     */
    public String getSdkVname() {
        return "1.0.22";
    }
}

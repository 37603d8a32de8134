// Stand-in for com.tencent.mm.opensdk.modelbase.BaseResp of the WeChat SDK: sign-in is not
// rebuilt here, see openapi/WXAPIFactory. Written from the app's calls.
package com.tencent.mm.opensdk.modelbase;

/**
 * WeChat's answer to a request, handed to IWXAPIEventHandler.onResp.
 */
public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    /**
     * One of ErrCode.
     */
    public int errCode;
    public String errStr;
}

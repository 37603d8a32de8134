// Stand-in for com.tencent.mm.opensdk.openapi.IWXAPI of the WeChat SDK: sign-in is not rebuilt
// here, see WXAPIFactory. Written from the app's calls.
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /**
     * @return whether the request was sent
     */
    boolean sendReq(BaseReq req);

    /**
     * Hands the answer carried by an intent to the handler.
     *
     * @return whether the intent carried an answer
     */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}

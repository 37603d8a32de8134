// Stand-in for com.tencent.mm.opensdk.openapi.IWXAPIEventHandler of the WeChat SDK: sign-in is
// not rebuilt here, see WXAPIFactory. Written from the app's calls.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}

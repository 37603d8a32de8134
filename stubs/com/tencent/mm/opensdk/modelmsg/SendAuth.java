// Stand-in for com.tencent.mm.opensdk.modelmsg.SendAuth of the WeChat SDK: sign-in is not rebuilt
// here, see openapi/WXAPIFactory. Written from the app's calls.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * The sign-in request and its answer.
 */
public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /**
         * The one-time code the app's server turns into a user; set when errCode is ERR_OK.
         */
        public String code;
    }
}

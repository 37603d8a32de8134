// Stand-in for com.tencent.mm.opensdk.modelbase.BaseReq of the WeChat SDK: sign-in is not rebuilt
// here, see openapi/WXAPIFactory. Written from the app's calls.
package com.tencent.mm.opensdk.modelbase;

/**
 * A request sent to WeChat through IWXAPI.sendReq.
 */
public abstract class BaseReq {
}

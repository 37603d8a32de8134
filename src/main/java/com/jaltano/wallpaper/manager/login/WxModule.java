/*
 * Wraps the SDK's IWXAPI to start an authorisation request through the installed WeChat app.
 * setWxApi must run first, because it creates and registers the API object that login reads.
 */
package com.jaltano.wallpaper.manager.login;

import android.content.Context;

import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class WxModule {

    private final String TAG = "[WxModule]";
    private static WxModule instance = new WxModule();
    private IWXAPI mApi;

    public static WxModule getInstance() {
        return instance;
    }

    public IWXAPI getWxApi() {
        return mApi;
    }

    public void setWxApi(Context context, String appId) {
        mApi = WXAPIFactory.createWXAPI(context, appId, true);
        mApi.registerApp(appId);
    }

    /**
     * Without setWxApi this only logs and returns, without calling iCallback. When the app is
     * missing, iCallback receives code -1 and a JSON object whose ret is the string "-1".
     * Otherwise an auth request with scope snsapi_userinfo is sent, and iCallback is not called on
     * this path.
     */
    public void login(Context context, ICallback iCallback) {
        if (mApi == null) {
            LogUtil.d(TAG + "login mApi 为空，没setWxApi，即没初始化成功");
            return;
        }

        if (!mApi.isWXAppInstalled()) {
            MyCommon.showText(context, "您的设备未安装微信客户端");

            try {
                JSONObject json = new JSONObject();
                json.put("ret", "-1");
                json.put("msg", "没安装微信客户端");
                iCallback.onFinished(-1, json);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            return;
        }

        LogUtil.d(TAG + "微信登录Start");
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wx_cc";
        mApi.sendReq(req);
    }
}

/*
 * Starts WeChat authorization. login first hands the callback to WXEntryActivity, then builds and
 * registers the WeChat API for the app id. It then either reports a missing client with a toast
 * and code 0, or sends an auth request. The API object lives in an eagerly built singleton and is
 * replaced on every login or setWeChatApi call, so getmApi returns whatever the last call created.
 */
package com.jaltano.wallpaper.login.model;

import android.content.Context;
import android.widget.Toast;

import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.mileren.dczt.vivo.wxapi.WXEntryActivity;

public class WeChatManager {
    private static WeChatManager instance = new WeChatManager();

    public static WeChatManager getInstance() {
        return instance;
    }

    private IWXAPI mApi;
    public IWXAPI getmApi() {
        return mApi;
    }

    private String TAG = "[WeChatMode]:";

    /**
     * Builds the API and registers the app id with WeChat; this must happen before
     * isWXAppInstalled or sendReq can use mApi.
     */
    public void setWeChatApi(Context mContext, String appID) {
        mApi = WXAPIFactory.createWXAPI(mContext, appID, true);
        mApi.registerApp(appID);
    }

    private ICallback mCallback = null;

    /**
     * Shows a Toast when the client is missing, so it should be called on the main thread.
     */
    public void login(Context mContext, String appID, ICallback callback) {
        WXEntryActivity.setCallback(callback);
        setWeChatApi(mContext, appID);
        mCallback = callback;
        if (mApi == null) {
            return;
        }
        boolean isWXInstalled = mApi.isWXAppInstalled();
        if (!isWXInstalled) {
            String errorMsg = "您的设备未安装微信客户端";
            Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
            try {
                // Reports the missing client with code 0; if that throws, the catch calls back
                // again with a fixed message.
                callback.onFinished(0, MyCommon.jsonMsg(errorMsg));
            } catch(Throwable t){
                t.printStackTrace();
                callback.onFinished(0, MyCommon.jsonMsg("login isWXAppInstalled 异常"));
            }
        } else {
            LogUtil.d(TAG + "微信登录Start");
            // Asks for the user-info scope; WeChat returns the state value unchanged in its
            // response.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wx_cc";
            mApi.sendReq(req);
        }
    }
}

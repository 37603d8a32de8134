/*
 * Finishes a WeChat authorization started elsewhere and reports the outcome through a static
 * ICallback that must be set beforehand with setCallback. onCreate hands the launching intent to
 * the WeChat API, which calls back into onResp. When authorization succeeds, the WeChat code is
 * sent to the app server through requestWxBind. A good server reply is saved as the user's info,
 * uid and token, and then the callback receives code 1. Denial gives code 2, cancellation gives
 * code 3, and any other error or exception gives code 0, each with a JSON message.
 */
package com.mileren.dczt.vivo.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.manager.login.LoginManager;
import com.jaltano.wallpaper.manager.login.WxModule;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so it is shared by every instance and outlives the activity. It is read when WeChat
     * responds. If it is null, all results are dropped, and a successful authorization also skips
     * the server bind, because requestWxBind is only called when a callback exists.
     */
    private static ICallback mCallback;
    private static String TAG = "[WXEntryActivity]:";
    /**
     * 设置登录回调
     */
    public static void setCallback(ICallback callback) {
        mCallback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WeChat API dispatches the intent to onReq or onResp on this activity. No content
        // view is set, so the activity only relays the result.
        WxModule.getInstance().getWxApi().handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.d(TAG + "进入微信回调");
        // Each branch calls finish(), so the activity closes whatever the outcome. Result codes
        // given to the callback are 1 for server login success, 2 for denied, 3 for cancelled and
        // 0 for failures.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //1.拿到微信返回的微信code
                String code = ((SendAuth.Resp) resp).code;
                LogUtil.d(TAG + "登录成功");
                //2.把code发送到应用服务器，请求绑定
                if (null != mCallback) {
                    try {
                        // finish() below runs as soon as wxLogin returns, without waiting for the
                        // server result. That result reaches the callback from the handlers in
                        // requestWxBind.
                        requestWxBind(code);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        // This catch covers only exceptions thrown while starting the request, not
                        // those inside its handlers.
                        mCallback.onFinished(0,
                                MyCommon.jsonMsg("登录成功异常：" + e.getMessage()));
                    }
                }

                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                if (null != mCallback) {
                    JSONObject obj = new JSONObject();
                    // errStr comes from the SDK and may be empty. It is wrapped by
                    // MyCommon.jsonMsg as the message for code 2.
                    String msg = ((SendAuth.Resp) resp).errStr;
                    LogUtil.d(TAG + msg);
                    try {
                        mCallback.onFinished(2, MyCommon.jsonMsg(msg));
                    } catch (Throwable e) {
                        e.printStackTrace();
                        mCallback.onFinished(0,
                                MyCommon.jsonMsg("登录失败异常：" + e.getMessage()));
                    }
                }

                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                LogUtil.d(TAG + "取消登录");
                if (null != mCallback) {
                    try {
                        mCallback.onFinished(3, MyCommon.jsonMsg("取消登录"));
                    } catch (Throwable e) {
                        e.printStackTrace();
                        mCallback.onFinished(0,
                                MyCommon.jsonMsg("取消登录异常：" + e.getMessage()));
                    }
                }

                finish();
                break;
            // Other error codes close the activity and report a failure to the callback.
            default:
                LogUtil.d(TAG + "defalut");
                if (null != mCallback) {
                    mCallback.onFinished(0, MyCommon.jsonMsg(resp.errStr));
                }

                finish();
                break;
        }
    }

    /**
     * 微信登录
     *
     * @param wxCode 微信登录效验码
     */
    private void requestWxBind(final String wxCode) {
        RequestApiManager.getInstance().wxLogin(wxCode, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object data) {
                try {
                    // data is turned into text with String.valueOf and parsed as JSON. A body that
                    // is not JSON, including null, throws and is reported as code 0 by the catch
                    // below.
                    JSONObject object = new JSONObject(String.valueOf(data));
                    //返回状态码“1”为成功，其他为失败
                    String ret = object.optString("ret");
                    //提示信息
                    String msg = object.optString("msg");
                    // Success is the string "1", not a number; any other value reports msg to the
                    // callback as a failure.
                    if (ret.equals("1")) {
                        JSONObject content = object.optJSONObject("content");
                        String uid = content.optString("uid");
                        String token = content.optString("token");

                        InitInfo info = new InitInfo();
                        InitInfo.Content mContent = new InitInfo.Content();
                        mContent.setUid(uid);
                        mContent.setToken(token);

                        // A missing or non-numeric bind_type throws here, and a missing content
                        // object throws above; either reaches the callback as a failure below.
                        int bindType = Integer.parseInt(content.optString("bind_type"));
                        mContent.setBind_type(bindType);
                        mContent.setNickname(content.optString("nickname"));
                        mContent.setAvatar_url(content.optString("avatar_url"));
                        mContent.setVip(content.optString("vip"));
                        mContent.setWx_bind(content.optBoolean("wx_bind"));
                        mContent.setWx_appid(content.optString("wx_appid"));
                        info.setContent(mContent);
                        // The coin balance goes onto the shared UserInfo object directly rather
                        // than into the saved entity.
                        UserInfo.getUserInfo().setCoin(content.optString("my_coin"));
                        //保存用户信息
                        LoginManager.getInstance().updateUserInfo(WXEntryActivity.this,
                                new UserInfo.Entity<>().setEntity(info), true);
                        // uid and token are also pushed to the app manager after the user info is
                        // saved. This means the callback below sees all of this state already
                        // updated.
                        WallpaperAppManager.getInstance().setUid(uid);
                        WallpaperAppManager.getInstance().setToken(token);

                        if (null != mCallback) {
                            // On success the callback gets the WeChat code wrapped by jsonMsg, not
                            // the server's uid or token.
                            mCallback.onFinished(1,
                                    MyCommon.jsonMsg(wxCode));
                        }
                    } else if (null != mCallback) {
                        mCallback.onFinished(0, MyCommon.jsonMsg(msg));
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    if (null != mCallback) {
                        mCallback.onFinished(0, MyCommon.jsonMsg("登录成功异常：" + throwable.getMessage()));
                    }
                }
            }

            @Override
            public void onFailure(int code, Call call, String e) {
                // Network failures reach the callback, which shows the message.
                if (null != mCallback) {
                    // e is the failure text from the HTTP layer, passed on as the message with
                    // code 0.
                    mCallback.onFinished(0, MyCommon.jsonMsg(e));
                }
            }
        });
    }
}

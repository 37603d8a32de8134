/*
 * Keeps the shared UserInfo singleton in step with the server. getUserInfo fetches the profile and
 * feeds it to updateUserInfo, which copies fields from either a parsed InitInfo or a raw JSON
 * object. updateUserInfo then calls decodeVip to derive the VIP status from an encoded vip string.
 * logout shows a progress view, re-runs WallpaperAppManager's init and clears the login flag only
 * when that succeeds. Results are written into the process-wide UserInfo rather than returned, so
 * callers read them from there.
 */
package com.jaltano.wallpaper.manager.login;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.login.iapi.UserCallback;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.view.widget.LoadingView;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class LoginManager {

    private static LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Reports the wx_bind flag, not the separate login flag that logout and updateUserInfo set.
     */
    public boolean isLogin() {
        return UserInfo.getUserInfo().isWx_bind();
    }

    /**
     * The progress view is closed on both outcomes before the caller is notified. The login flag
     * is cleared only after init succeeds; on failure it keeps its previous value.
     */
    public void logout(Context context, CallbackData callbackData) {
        final LoadingView loadingView = new LoadingView(context).show("账号退出中, 请稍候...", false);
        WallpaperAppManager.getInstance().initInfo(context, true, new CallbackData() {
            @Override
            public void onSuccess() {
                UserInfo.getUserInfo().setLogin(false);
                loadingView.close();
                callbackData.onSuccess();
            }

            @Override
            public void onFail(String e) {
                loadingView.close();
                callbackData.onFail(e);
            }
        });
    }

    /**
     * The InitInfo shape also sets token and uid, and it skips the whole update when its content
     * is null. The JSON shape sets coin but neither token nor uid, so its decodeVip check uses the
     * uid already stored. In both shapes isWxBind becomes the login flag. Any exception is
     * swallowed, which can leave some fields updated and others not.
     */
    public void updateUserInfo(Context context, UserInfo.Entity userInfoEntity, boolean isWxBind) {
        try {
            if (userInfoEntity.getEntity() instanceof InitInfo) {
                InitInfo initInfo = (InitInfo) userInfoEntity.getEntity();
                if (initInfo.getContent() != null) {
                    UserInfo.getUserInfo().setAvatar_url(initInfo.getContent().getAvatar_url());
                    UserInfo.getUserInfo().setBind_type(initInfo.getContent().getBind_type());
                    UserInfo.getUserInfo().setNickname(initInfo.getContent().getNickname());
                    UserInfo.getUserInfo().setToken(initInfo.getContent().getToken());
                    UserInfo.getUserInfo().setUid(initInfo.getContent().getUid());
                    UserInfo.getUserInfo().setWx_bind(initInfo.getContent().isWx_bind());
                    UserInfo.getUserInfo().setLogin(isWxBind);
                    UserInfo.getUserInfo().setVip(initInfo.getContent().getVip());

                    decodeVip(context, initInfo.getContent().getVip(), initInfo.getContent().getUid());
                }
            } else if (userInfoEntity.getEntity() instanceof JSONObject) {
                JSONObject content = (JSONObject) userInfoEntity.getEntity();
                UserInfo.getUserInfo().setAvatar_url(content.optString("avatar_url"));
                UserInfo.getUserInfo().setBind_type(content.optInt("bind_type"));
                UserInfo.getUserInfo().setCoin(content.optString("my_coin"));
                UserInfo.getUserInfo().setNickname(content.optString("nickname"));
                UserInfo.getUserInfo().setWx_bind(content.optBoolean("wx_bind"));
                UserInfo.getUserInfo().setLogin(isWxBind);
                UserInfo.getUserInfo().setVip(content.optString("vip"));
                decodeVip(context, content.optString("vip"), UserInfo.getUserInfo().getUid());
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * When vip is non-empty its first two characters are dropped; the rest is passed through
     * decodeData, Base64-decoded and split on '^'. The status changes only when there are at least
     * three fields, field 1 equals uid, and field 0 is neither empty nor "0". For example, decoded
     * text T^42^x with uid 42 sets status "1" and time T. A failed check leaves any earlier status
     * unchanged, and decoding errors are swallowed.
     */
    public void decodeVip(Context context, String vip, String uid) {
        try {
            byte[] data;

            if (!TextUtils.isEmpty(vip)) {
                vip = vip.substring(2);
            }

            vip = WallpaperAppManager.getInstance().decodeData(vip);
            data = Base64.decode(vip, Base64.NO_WRAP);

            String str = new String(data);
            String[] split = str.split("\\^");

            if (split.length >= 3) {
                if (uid.equals(split[1])) {
                    if (!TextUtils.isEmpty(split[0]) && !"0".equals(split[0])) {
                        UserInfo.getUserInfo().setVipStatus("1");
                        UserInfo.getUserInfo().setVipTime(split[0]);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * A ret other than 1 fails with the server msg appended only when it is non-empty. The current
     * login flag is passed through, so a profile refresh leaves it unchanged. The user state is
     * written before onSuccess and updateUserView run, so the view reads the new values.
     */
    public void getUserInfo(final Context context, final UserCallback userCallback) {
        RequestApiManager.getInstance().getUserInfo(new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestID, Call call, Response response, Object object) {
                try {
                    LogUtil.d("get user info success, data: " + object);
                    JSONObject jsonObject = new JSONObject(object.toString());
                    int ret = jsonObject.optInt("ret");
                    if (ret != 1) {
                        String msg = jsonObject.optString("msg");
                        msg = TextUtils.isEmpty(msg) ? "" : ", " + msg;
                        userCallback.onFail("查询失败" +  msg);
                        return;
                    }

                    JSONObject content = jsonObject.optJSONObject("content");
                    updateUserInfo(context, new UserInfo.Entity().setEntity(content), UserInfo.getUserInfo().isLogin());
                    userCallback.onSuccess();
                    userCallback.updateUserView();
                } catch (Throwable e) {
                    userCallback.onFail("查询失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int requestID, Call call, String errorMsg) {
                LogUtil.d("get user info fail, msg: " + errorMsg);
                userCallback.onFail("查询失败, " + errorMsg);
            }
        });
    }

}

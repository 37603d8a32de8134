/*
 * Central singleton that collects app and device identifiers, wraps request payloads through
 * bnFmdsz, keeps login credentials in files and runs the startup sequence. init must run first:
 * until it does, the encode and decode methods return "" and the credential accessors build their
 * paths from a null context. initInfo requests init data and reconciles the stored uid/token and
 * sub-uid/sub-token pairs with the server's values. It then updates login state and chains into
 * getConfig, which reuses the cached config from shared preferences or requests a fresh one.
 * Success reaches the caller's CallbackData only from getConfig.
 */
package com.jaltano.wallpaper.manager;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.bnnative.BnFmdsz;
import com.jaltano.wallpaper.WallpaperApplication;
import com.jaltano.wallpaper.entity.InitConfigInfo;
import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.manager.login.LoginManager;
import com.jaltano.wallpaper.manager.login.WxModule;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.DeviceInfoModel;
import com.jaltano.wallpaper.utils.DevicesInfoUtil;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MiitUtilsV1022;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.SDKDataUtil;
import com.jaltano.wallpaper.utils.SpUtil;
import com.jaltano.wallpaper.utils.TimeUtils;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class WallpaperAppManager {
    /**
     * Prefix put in front of every log message from this class.
     */
    private final String TAG = "[WallpaperAppManager]";
    private BnFmdsz bnFmdsz;
    /**
     * Static, so it is set by the first init call only and shared by every instance; later init
     * calls with another context are ignored.
     */
    private static Context context;
    /**
     * Cache for the JSON string built by getOs; an empty value means it has not been built yet.
     */
    private String os = "";

    private static WallpaperAppManager instance = new WallpaperAppManager();

    public static WallpaperAppManager getInstance(){
        return instance;
    }

    public WallpaperAppManager() {
    }

    public void init(Context con) {
        // This guard makes init one-shot, so bnFmdsz is created at most once for the singleton.
        if (context == null) {
            context = con;
            bnFmdsz = new BnFmdsz();
        }
    }

    public String getAppId(){
        // Falls back to the application context so the app id can be read before init has run.
        if (context == null) {
            return MyCommon.getAppID(WallpaperApplication.getContext());
        } else {
            return MyCommon.getAppID(context);
        }
    }

    public String getPackage(){
        // Returns an empty string until init has created bnFmdsz.
        if (bnFmdsz ==null) return "";
        // The payload here is only the current unix time string, encoded with the app id.
        return bnFmdsz.textEncode(context, getAppId(), TimeUtils.unixTimeString());
    }

    /**
     * 签到请求参数包加密
     */
    public String getSigninPackage(String clickId, boolean check){
        if (bnFmdsz ==null) return "";
        // The boolean is sent as the text flag "1" or "0".
        String checkFlag = check ? "1": "0";
        // Fields are joined by "_^", so clickId "abc" with check true gives the time, then
        // "_^abc_^1".
        String payload = TimeUtils.unixTimeString() +"_^" + clickId + "_^" + checkFlag;
        return bnFmdsz.textEncode(context, getAppId(), payload);
    }

    public String getWithdrawPackage(String money){
        if (bnFmdsz ==null) return "";
        // Payload layout is time and money joined by "_^", for example "T_^" followed by the money.
        String payload = TimeUtils.unixTimeString() +"_^" + money;
        return bnFmdsz.textEncode(context, getAppId(), payload);
    }

    public String decodeData(String str){
        // Like the other bnFmdsz wrappers, it yields "" before init.
        if (bnFmdsz ==null) return "";
        return bnFmdsz.textDecode(context,str);
    }

    public String getOs() {
        try {
            // os is assigned only after every field has been added, so an exception midway leaves
            // it empty and the next call tries again.
            if (TextUtils.isEmpty(os)) {
                JSONObject osInfo = new JSONObject();
                osInfo.put("os", "android");
                osInfo.put("osv", DevicesInfoUtil.getAndroidVersion());
                osInfo.put("dn", DevicesInfoUtil.getDeviceName());
                osInfo.put("imei", DevicesInfoUtil.getIMEI(context));
                String oaid = MiitUtilsV1022.getInstance().getOaid();
                osInfo.put("oaid", oaid);
                osInfo.put("channel",MyCommon.getJHChannel(context));
                os = osInfo.toString();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return os;
    }

    public String getDid() {
        // Device id comes from DeviceInfoModel using the context stored by init.
        return DeviceInfoModel.getInstance().getDeviceID(context);
    }

    public String getAppVersion() {
        if (context == null) {
            return MyCommon.getVersionName(WallpaperApplication.getContext());
        } else {
            return MyCommon.getVersionName(context);
        }
    }

    public String getUid() {
        // Each credential is a separate file in the SDKDataUtil storage directory, named uid,
        // token, sub_uid or sub_token; the eight accessors differ only in that name.
        String path = SDKDataUtil.getInstance().getSdCardPath(context)+ File.separator + "uid";
        return SDKDataUtil.getInstance().getData(path);
    }

    public void setUid(String uid) {
        String path = SDKDataUtil.getInstance().getSdCardPath(context)+ File.separator + "uid";
        SDKDataUtil.getInstance().saveData(path,uid);
    }

    public String getToken() {
        String path = SDKDataUtil.getInstance().getSdCardPath(context)+ File.separator + "token";
        return SDKDataUtil.getInstance().getData(path);
    }

    public void setToken(String token) {
        String path = SDKDataUtil.getInstance().getSdCardPath(context)+ File.separator + "token";
        SDKDataUtil.getInstance().saveData(path,token);
    }

    public String getSubUid() {
        String path = SDKDataUtil.getInstance().getSdCardPath(context)+ File.separator + "sub_uid";
        return SDKDataUtil.getInstance().getData(path);
    }

    public void setSubUid(String subUid) {
        String path = SDKDataUtil.getInstance().getSdCardPath(context)+ File.separator + "sub_uid";
        SDKDataUtil.getInstance().saveData(path,subUid);
    }

    public String getSubToken() {
        String path = SDKDataUtil.getInstance().getSdCardPath(context)+ File.separator + "sub_token";
        return SDKDataUtil.getInstance().getData(path);
    }

    public void setSubToken(String token) {
        String path = SDKDataUtil.getInstance().getSdCardPath(context)+ File.separator + "sub_token";
        SDKDataUtil.getInstance().saveData(path,token);
    }

    /**
     * Starts the init request; changeToken is passed to the server and also changes how the
     * sub-uid/sub-token pair is updated below.
     */
    public void initInfo(Context con, boolean changeToken, CallbackData callback){
        RequestApiManager.getInstance().init(changeToken, new OkHttpInterface.CallBack(){
            @Override
            public void onSuccess(int statusCode, Call call, Response response, Object data) {
                LogUtil.d(TAG + "init onSuccess code: " + statusCode + ", data: " + data);
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    int ret = json.optInt("ret");
                    String msg = json.optString("msg");
                    if (ret == 1) {
                        Gson gson = new Gson();
                        // The whole response is parsed into InitInfo, whereas getConfig parses
                        // only the content object.
                        InitInfo.getInitData().setInitInfo(gson.fromJson(String.valueOf(data), InitInfo.class));
                        String uid = WallpaperAppManager.getInstance().getUid();
                        String token = WallpaperAppManager.getInstance().getToken();
                        String subUid = WallpaperAppManager.getInstance().getSubUid();
                        String subToken = WallpaperAppManager.getInstance().getSubToken();
                        String newUid = InitInfo.getInitData().getContent().getUid();
                        String newToken = InitInfo.getInitData().getContent().getToken();
                        // First-run case: when all four stored values are empty and the server
                        // sent both a uid and a token, they are also saved as the sub pair.
                        if (TextUtils.isEmpty(uid) && TextUtils.isEmpty(token)
                            && TextUtils.isEmpty(subUid) && TextUtils.isEmpty(subToken)) {
                            if (!TextUtils.isEmpty(newUid) && !TextUtils.isEmpty(newToken)) {
                                WallpaperAppManager.getInstance().setSubUid(newUid);
                                WallpaperAppManager.getInstance().setSubToken(newToken);
                            }
                        }
                        // Without changeToken, getting back the same uid that was stored clears
                        // the sub pair. On first run the stored uid is "" so, for newUid "42", the
                        // comparison fails and the pair saved just above is kept.
                        if (!changeToken && uid.equals(newUid)) {
                            setSubUid("");
                            setSubToken("");
                        }
                        // The main pair is always overwritten with the server's values, even empty
                        // ones.
                        WallpaperAppManager.getInstance().setUid(newUid);
                        WallpaperAppManager.getInstance().setToken(newToken);
                        WxModule.getInstance().setWxApi(con, InitInfo.getInitData().getContent().getWx_appid());
                        LoginManager.getInstance().updateUserInfo(con, new UserInfo.Entity<>().setEntity(InitInfo.getInitData()), true);
                        // With changeToken, the sub pair is replaced by the new uid and token; the
                        // clearing above only applies when changeToken is false.
                        if (changeToken) {
                            setSubUid(InitInfo.getInitData().getContent().getUid());
                            setSubToken(InitInfo.getInitData().getContent().getToken());
                        }
                        HttpProtobuf.getInstance().uploadTaskEvent("login");
                        // The callback is handed on, and success is reported only from getConfig.
                        getConfig(con, changeToken, callback);
                    } else {
                        // Any ret other than 1 counts as failure, with the server msg appended
                        // when it is present.
                        if (callback != null) {
                            callback.onFail(TextUtils.isEmpty(msg) ? "请求数据失败" : "请求数据失败, " + msg);
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFail("数据解析异常");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Call call, String msg) {
                LogUtil.d(TAG + "init onFailure code:" + statusCode + "/msg:" + msg);
                if (callback != null) {
                    callback.onFail("请求数据失败, " + msg);
                }
            }
        });
    }

    private void getConfig(Context con, boolean changeToken, CallbackData callback) {
        // The A/B ids are saved to the "init_config" preferences before the cache decision, so
        // they are stored on both paths.
        String abConfId = InitInfo.getInitData().getContent().getAb_conf_id();
        String abRuleId = InitInfo.getInitData().getContent().getAb_rule_id();
        SpUtil.getInstance().saveSp(con, "init_config", "ab_conf_id", abConfId);
        SpUtil.getInstance().saveSp(con, "init_config", "ab_rule_id", abRuleId);
        String isUpdateConfig = InitInfo.getInitData().getContent().getUpdate_conf();
        // The cached config is used only when update_conf is not "1", cdata is non-empty, parsing
        // succeeds and callback is non-null. Otherwise control falls through to a network request.
        if (!"1".equals(isUpdateConfig)) {
            String cacheStr = SpUtil.getInstance().getSpData(con, "init_config","cdata");
            if (!TextUtils.isEmpty(cacheStr)) {
                try {
                    JSONObject json = new JSONObject(cacheStr);
                    Gson gson = new Gson();
                    InitConfigInfo.getInitConfigInfo().setInitConfigInfo(gson.fromJson(json.toString(), InitConfigInfo.class));
                    if (callback != null) {
                        callback.onSuccess();
                        // The return sits inside the callback check, so a null callback still
                        // triggers the network request even after a successful cache load.
                        return;
                    }
                } catch (Throwable e) {
                    LogUtil.catchLog(e);
                }
            }
        }
        RequestApiManager.getInstance().initConfig(changeToken, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int statusCode, Call call, Response response, Object data) {
                try {
                    LogUtil.d(TAG + "init_config onSuccess code: " + statusCode + ", data: " + data);
                    JSONObject json = new JSONObject(data.toString());
                    int ret = json.optInt("ret");
                    String msg = json.optString("msg");
                    if (ret == 1) {
                        // Only the content object is parsed and stored as cdata, which is the form
                        // the cache branch above reads back.
                        JSONObject content = json.optJSONObject("content");
                        if (content != null) {
                            Gson gson = new Gson();
                            InitConfigInfo.getInitConfigInfo().setInitConfigInfo(gson.fromJson(content.toString(), InitConfigInfo.class));
                            // The cache is written after the in-memory config is set, so a later
                            // start without update_conf "1" can skip this request.
                            SpUtil.getInstance().saveSp(con, "init_config","cdata", content.toString());
                            if (callback != null) {
                                callback.onSuccess();
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onFail(TextUtils.isEmpty(msg) ? "请求数据失败" : "请求数据失败, " + msg);
                        }
                    }
                } catch (Throwable e) {
                    LogUtil.catchLog(e);
                    if (callback != null) {
                        callback.onFail("数据解析异常");
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Call call, String msg) {
                LogUtil.d(TAG + "init_config onFailure code:" + statusCode + "/msg:" + msg);
                if (callback != null) {
                    callback.onFail("请求数据失败, " + msg );
                }
            }
        });
    }

    /**
     * The callback is invoked without a null check on every path, so callers must pass a non-null
     * one.
     */
    public void likeImage(String userId, String routeType, String likeType, CallbackData callback){
        RequestApiManager.getInstance().likeImg(userId, routeType, likeType, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int statusCode, Call call, Response response, Object data) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(data));
                    int ret = json.optInt("ret");
                    String msg = json.optString("msg");
                    if (ret == 1) {
                        // Only ret equal to 1 counts as success, and a missing ret reads as 0.
                        callback.onSuccess();
                    } else {
                        // A non-empty server msg is appended to the failure text. A parse
                        // exception reports through onFail too.
                        callback.onFail(TextUtils.isEmpty(msg) ? "收藏失败" : "收藏失败, " + msg);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    callback.onFail("收藏失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int statusCode, Call call, String msg) {
                // Transport failures reuse the same failure prefix with the network message
                // appended.
                callback.onFail("收藏失败, " + msg);
            }
        });
    }

}

/*
 * Sends analytics reports to the statistics server. Each public upload method gathers its fields
 * into a string map. A private builder wraps that map with device, app, user and A/B identifiers
 * in a protobuf message. okHttpGet serialises the message, Base64-encodes it and sends it as the
 * query string of a GET to the base URL plus /flow/start, /flow/ad or /flow/event. Device info is
 * rebuilt for every report. A successful report whose event is the first-launch or first-home
 * event saves a true flag through SpUtil under first_data.
 */
package com.jaltano.wallpaper.statistics;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.jaltano.wallpaper.WallpaperApplication;
import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.entity.OkHttpInfo;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.network.IntenetUtil;
import com.jaltano.wallpaper.network.OkHttpClientInstance;
import com.jaltano.wallpaper.network.SdkUrlApi;
import com.jaltano.wallpaper.utils.ApkInfo;
import com.jaltano.wallpaper.utils.Constant;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.DevicesInfoUtil;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MiitUtilsV1022;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.SpUtil;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 描述：埋点
 **/

public class HttpProtobuf {
    /**
     * Created eagerly, so every caller shares this one instance and its url.
     */
    private static final HttpProtobuf instance = new HttpProtobuf();
    /**
     * Base of every report URL; each upload appends its own path to it.
     */
    private String url = SdkUrlApi.BASE_TJ_URL;

    public static HttpProtobuf getInstance() {
        return instance;
    }

    /**
     * loginStatus goes straight into the start message's f field. The event handed to okHttpGet is
     * FLOW_START, which matches neither first-event check, so this report never sets a stored
     * flag.
     */
    public void uploadStart(int loginStatus) {
        LogUtil.d("uploadStart type: " + loginStatus);
        okHttpGet(Constant.PushEvent.FLOW_START, Constant.PushEvent.FLOW_START, url + "/flow/start", getStartInfo(loginStatus).toByteArray());
    }

    /**
     * The ad payload holds exactly one entry, eventName mapped to data. It is also the event name
     * checked after a successful send.
     */
    public void uploadAdEvent(String union, String code, String event, String eventName, String data) {
        HashMap<String, String> map = new HashMap<>();
        map.put(eventName, data);
        LogUtil.d("uploadAdEvent eventType: " + event + ", event: " + eventName + ", union: " + union + ", adCode: " + code + ", data: " + map);
        // event fills the message's event field, while eventName is what okHttpGet compares after
        // success; for example, eventName first_launch makes a successful send store the launch
        // flag.
        okHttpGet(Constant.PushEvent.FLOW_AD, eventName, url + "/flow/ad", getFlowAdInfo(union, code, event, map).toByteArray());
    }

    /**
     * The keys type, tid, ctype, op, num and remain are fixed, and the event is always currency.
     * Unlike the task path, values are put in as given without the empty check of addHashMap.
     */
    public void uploadCurrencyEvent(String taskName, String id, String coinType, String op, String value, String total) {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", taskName);
        map.put("tid", id);
        map.put("ctype", coinType);
        map.put("op", op);
        map.put("num", value);
        map.put("remain", total);
        LogUtil.d("uploadCurrencyEvent type: " + taskName + ", data: " + map);
        okHttpGet(Constant.PushEvent.FLOW_EVENT, Constant.PushEvent.Event.CURRENCY, url + "/flow/event", getFlowEventInfo(Constant.PushEvent.Event.CURRENCY, map).toByteArray());
    }

    /**
     * The shorter overloads pad the missing tabs with null, which addHashMap drops, so
     * uploadTaskEvent("button", "home") sends data {tab_a=home}.
     */
    public void uploadTaskEvent(String event) {
        uploadTaskEvent(event,null,null,null,null,null);
    }

    public void uploadTaskEvent(String event,String tabA) {
        uploadTaskEvent(event,tabA,null,null,null,null);
    }

    public void uploadTaskEvent(String event,String tabA, String tabB) {
        uploadTaskEvent(event,tabA,tabB,null,null,null);
    }

    public void uploadTaskEvent(String event,String tabA,String tabB,String tabC) {
        uploadTaskEvent(event,tabA,tabB,tabC,null,null);
    }

    public void uploadTaskEvent(String event,String tabA,String tabB,String tabC,String tabD) {
        uploadTaskEvent(event,tabA,tabB,tabC,tabD,null);
    }

    public void uploadTaskEvent(String event,String tabA,String tabB,String tabC,String tabD,String tabE) {
        HashMap<String, String> map = new HashMap<>();
        try {
            // 只放入非空的tab标签
            map = addHashMap(map, "tab_a",tabA);
            map = addHashMap(map, "tab_b",tabB);
            map = addHashMap(map, "tab_c",tabC);
            map = addHashMap(map, "tab_d",tabD);
            map = addHashMap(map, "tab_e",tabE);
        } catch (Throwable e) {
            LogUtil.catchLog(e);
        }
        // event is also the name checked after a successful send, so passing first_launch or
        // first_main through here can set the stored flags.
        LogUtil.d("uploadTaskEvent event: " + event + ", data: " + map);
        okHttpGet(Constant.PushEvent.FLOW_EVENT, event, url + "/flow/event", getFlowEventInfo(event, map).toByteArray());
    }

    /**
     * Puts value under item only when both are non-empty, so null or "" tabs never reach the
     * report. Returns the same map it was given, which lets callers chain by reassignment.
     */
    public HashMap<String, String> addHashMap(HashMap<String, String> map, String item,String value) {
        try {
            if (!TextUtils.isEmpty(item) && !TextUtils.isEmpty(value)) {
                map.put(item, value);
            }
        } catch (Throwable e) {
            LogUtil.catchLog(e);
        }
        return map;
    }

    /**
     * The whole serialised message travels in the URL; NO_WRAP keeps the Base64 text on one line
     * with no breaks inside the query.
     */
    private void okHttpGet(String interfaceName, String event, String url, byte[] body) {
        // Read before the request so the asynchronous success callback has a context for writing
        // the flags.
        Context context = WallpaperApplication.getContext();
        final String query = new String(Base64.encode(body, Base64.NO_WRAP));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        //设置请求超时时间
        okHttpInfo.setTime(15);
        //设置请求重新试图数量
        okHttpInfo.setRetryNum(2);
        // Results arrive only in this callback, so the upload methods return nothing and never
        // report success or failure to their callers.
        OkHttpClientInstance.getInstance().get(url + "?" + query, null, okHttpInfo,
                new OkHttpInterface.CallBack() {
                    @Override
                    public void onSuccess(int code, Call call, Response response, Object resp) {
                        LogUtil.d("HttpProtobuf Success");
                        // Flags are written only on success, so a failed first-launch or
                        // first-main report leaves its flag unset.
                        if (Constant.PushEvent.Event.FIRST_LAUNCH.equals(event)) {
                            LogUtil.d("saveSp event: " + event);
                            SpUtil.getInstance().saveSp(context, Constant.SpName.FIRST_DATA, Constant.SpName.Key.F_LAUNCH, true);
                        }
                        if (Constant.PushEvent.Event.FIRST_MAIN.equals(event)) {
                            LogUtil.d("saveSp event: " + event);
                            SpUtil.getInstance().saveSp(context, Constant.SpName.FIRST_DATA, Constant.SpName.Key.F_SHOW_HOME, true);
                        }
                    }

                    @Override
                    public void onFailure(int code, Call call, String msg) {
                        // Failure is only logged; beyond the retry count set above, nothing
                        // resends the report.
                        LogUtil.d("HttpProtobuf Fail , msg : " + msg);
                    }
                });
    }

    /**
     * The start message carries only device info, app id and the login status, with no uid or A/B
     * ids.
     */
    private WallpaperReportData.FlowStart getStartInfo(int loginStatus) {
        return WallpaperReportData.FlowStart.newBuilder()
                .setDi(getDeviceInfo())
                .setAppid(WallpaperAppManager.getInstance().getAppId())
                .setF(loginStatus)
                .build();
    }

    private WallpaperReportData.FlowAd getFlowAdInfo(String union, String code, String event, HashMap<String, String> data) {
        // A/B ids are read fresh for each message; null or empty ones become "" because generated
        // protobuf setters reject null.
        String abcId = InitInfo.getInitData().getContent().getAb_conf_id();
        String abrId = InitInfo.getInitData().getContent().getAb_rule_id();
        WallpaperReportData.FlowAd.Builder builder = WallpaperReportData.FlowAd.newBuilder()
                                                        .setDi(getDeviceInfo())
                                                        .setAppid(WallpaperAppManager.getInstance().getAppId())
                                                        .setUnion(union)
                                                        .setCode(code)
                                                        .setEvent(event)
                                                        .setUid(WallpaperAppManager.getInstance().getUid())
                                                        .setAbcid(TextUtils.isEmpty(abcId) ? "" : abcId)
                                                        .setAbrid(TextUtils.isEmpty(abrId) ? "" : abrId);
        // The map is copied only when non-null and non-empty; an exception while copying is
        // logged, and the message is still built and sent.
        if (data != null) {
            try {
                if (data.size() > 0) {
                    builder.putAllData(data);
                }
            } catch (Throwable e) {
                LogUtil.catchLog(e);
            }
        }
        return builder.build();
    }

    /**
     * Same layout as getFlowAdInfo without the union and code fields.
     */
    private WallpaperReportData.FlowEvent getFlowEventInfo(String event, HashMap<String, String> data) {
        String abcId = InitInfo.getInitData().getContent().getAb_conf_id();
        String abrId = InitInfo.getInitData().getContent().getAb_rule_id();
        WallpaperReportData.FlowEvent.Builder builder = WallpaperReportData.FlowEvent.newBuilder()
                                                            .setDi(getDeviceInfo())
                                                            .setAppid(WallpaperAppManager.getInstance().getAppId())
                                                            .setEvent(event)
                                                            .setUid(WallpaperAppManager.getInstance().getUid())
                                                            .setAbcid(TextUtils.isEmpty(abcId) ? "" : abcId)
                                                            .setAbrid(TextUtils.isEmpty(abrId) ? "" : abrId);
        if (data != null) {
            try {
                if (data.size() > 0) {
                    builder.putAllData(data);
                }
            } catch (Throwable e) {
                LogUtil.catchLog(e);
            }
        }
        return builder.build();
    }

    /**
     * Built anew for each message, so network type and the other fields reflect the moment of
     * sending; idfa and adId are always "" and os is always "android".
     */
    private WallpaperReportData.FlowDeviceInfo getDeviceInfo() {
        Application application = WallpaperApplication.getContext();
        String netType = IntenetUtil.getNetworkType(application);
        return WallpaperReportData.FlowDeviceInfo.newBuilder()
                .setDid(WallpaperAppManager.getInstance().getDid())
                .setIdfa("")
                .setDn(DevicesInfoUtil.getDeviceName())
                .setNet(netType)
                .setOsv(DevicesInfoUtil.getAndroidVersion())
                .setAppv(ApkInfo.getVersionName(application))
                .setOs("android")
                .setSs(DensityUtil.getScreen(application))
                .setImei(DevicesInfoUtil.getIMEI(application))
                .setAdId("")
                .setAndId(DevicesInfoUtil.getAndroidID(application))
                .setOaid(MiitUtilsV1022.getInstance().getOaid())
                .setCh(MyCommon.getJHChannel(application))
                .build();
    }
}

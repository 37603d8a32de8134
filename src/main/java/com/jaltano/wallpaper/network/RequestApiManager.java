/*
 * Builds and sends the signed POST requests the wallpaper app makes to its backend, with one
 * method per endpoint. Each method fills a fresh HashMap with the same base fields: app id, Unix
 * time, OS, device id, app version, a uid and a token. It then adds its own parameters and
 * computes a "sign" entry from everything already in the map, using the app key. Finally it hands
 * the map, an OkHttpInfo with timeout and retry settings, and the caller's callback to
 * OkHttpClientInstance.post. Results come back only through that callback, and no method returns
 * data or keeps state between calls. init, initConfig and sendFeedBack take uid and token from
 * WallpaperAppManager, while every later method reads them from UserInfo at call time.
 */
package com.jaltano.wallpaper.network;

import android.app.Activity;
import android.text.TextUtils;

import com.jaltano.wallpaper.WallpaperApplication;
import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.entity.OkHttpInfo;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.SpUtil;
import com.jaltano.wallpaper.utils.TimeUtils;

import java.util.HashMap;

public class RequestApiManager {

    /**
     * Prefix for the debug lines that init and initConfig write. No other method logs.
     */
    private static String TAG = "[RequestApiManager]";
    
    /**
     * Created eagerly when the class loads, and getInstance always returns this one object. The
     * request methods keep no fields and build a new map per call, so two calls running at once do
     * not share request data.
     */
    private static RequestApiManager instance = new RequestApiManager();

    public static RequestApiManager getInstance() {
        return instance;
    }

    /**
     * 默认配置
     * @return
     */
    public OkHttpInfo getOkHttpInfo(){
        // Builds a new object on every call, so a caller can change it without affecting anyone
        // else. It uses time 20 and 2 retries, unlike the per-request settings below, which use
        // time 10.
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(20L);
        okHttpInfo.setRetryNum(2);
        return okHttpInfo;
    }

    /**
     * 初始化
     * @param isTourist
     * @param callBack
     */
    public void init(boolean isTourist, OkHttpInterface.CallBack callBack){
        // A new map per request. Keys are put once each, so no later put silently overwrites an
        // earlier field before signing.
        HashMap<String,Object> map = new HashMap<>();

        // The base fields, which every method in this class repeats in the same form. Changing one
        // of them means changing all the copies.
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        // The tourist flag picks the identity pair: a registered session sends getUid/getToken,
        // and a tourist session sends getSubUid/getSubToken. Both pairs come from
        // WallpaperAppManager, not UserInfo.
        if (!isTourist) {
            map.put("uid", WallpaperAppManager.getInstance().getUid());
            map.put("token", WallpaperAppManager.getInstance().getToken());
        } else {
            map.put("uid", WallpaperAppManager.getInstance().getSubUid());
            map.put("token", WallpaperAppManager.getInstance().getSubToken());
        }
        // init sends the package name alongside the base fields. Only some methods below do this.
        map.put("package", WallpaperAppManager.getInstance().getPackage());
        // The A/B ids are read from the "init_config" preferences with the keys "ab_conf_id" and
        // "ab_rule_id". This is stored data from an earlier run, not live state.
        String abConfId = SpUtil.getInstance().getSpData(WallpaperApplication.getContext(), "init_config", "ab_conf_id");
        String abRuleId = SpUtil.getInstance().getSpData(WallpaperApplication.getContext(), "init_config", "ab_rule_id");
        // TextUtils.isEmpty is true for both null and "". On a first launch with nothing stored,
        // both ids are therefore sent as "0" rather than being left out or sent as null.
        map.put("ab_conf_id", TextUtils.isEmpty(abConfId) ? "0" : abConfId);
        map.put("ab_rule_id", TextUtils.isEmpty(abRuleId) ? "0" : abRuleId);
        // The sign is computed last so that getSign sees every other field, but not "sign" itself,
        // because the put happens after getSign returns. Any new parameter must be added above
        // this line or it will not be covered by the signature.
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        // Time 10 is used in both cases. A registered session gets retry -1 and ret 1, while a
        // tourist gets retry 2 and leaves ret at whatever OkHttpInfo starts with.
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        if (!isTourist) {
            okHttpInfo.setRetryNum(-1);
            okHttpInfo.setRet(1);
        } else {
            okHttpInfo.setRetryNum(2);
        }
        // the session token is kept out of the log
        HashMap<String,Object> logMap = new HashMap<>(map);
        logMap.remove("token");
        LogUtil.d(TAG + logMap.toString());
        // Posts to the INIT endpoint. Success or failure reaches the caller only through callBack.
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.INIT, map, okHttpInfo, callBack);

    }

    /**
     * 拉取配置
     * @param isTourist
     * @param callBack
     */
    public void initConfig(boolean isTourist, OkHttpInterface.CallBack callBack){
        // Mirrors init, with two differences in where identity and A/B ids come from. The tourist
        // flag here only changes the retry settings.
        HashMap<String,Object> map = new HashMap<>();

        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        // Unlike init, the uid and token always come from getUid/getToken, even when isTourist is
        // true. A tourist call therefore sends the registered identity with tourist retry
        // settings.
        map.put("uid", WallpaperAppManager.getInstance().getUid());
        map.put("token", WallpaperAppManager.getInstance().getToken());
        map.put("package", WallpaperAppManager.getInstance().getPackage());
        // The A/B ids come from the content of InitInfo's init data rather than from preferences,
        // with no "0" fallback. This call therefore expects init's result to be held in InitInfo
        // already, and it sends whatever values that content holds.
        map.put("ab_conf_id", InitInfo.getInitData().getContent().getAb_conf_id());
        map.put("ab_rule_id", InitInfo.getInitData().getContent().getAb_rule_id());
        // As in init, the sign is the last entry and covers every other field, including both A/B
        // ids read just above.
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));

        // The same settings rule as init: time 10 either way, retry -1 with ret 1 when registered,
        // and retry 2 when a tourist.
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        if (!isTourist) {
            okHttpInfo.setRetryNum(-1);
            okHttpInfo.setRet(1);
        } else {
            okHttpInfo.setRetryNum(2);
        }
        // the session token is kept out of the log
        HashMap<String,Object> logMap = new HashMap<>(map);
        logMap.remove("token");
        LogUtil.d(TAG + logMap.toString());
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.INIT_CONFIG, map, okHttpInfo, callBack);

    }

    /**
     * 发送意见反馈建议
     * @param type              反馈类型
     * @param content           反馈内容
     * @param imgId             图片ID
     * @param callBack
     */
    public void sendFeedBack(String type, String content, String imgId, OkHttpInterface.CallBack callBack){
        // Feedback uses WallpaperAppManager's uid and token like init, not UserInfo like the
        // methods below. It also sends no package field.
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", WallpaperAppManager.getInstance().getUid());
        map.put("token", WallpaperAppManager.getInstance().getToken());
        // type, content and imgId go in exactly as passed. A HashMap accepts null values, so a
        // missing image id is still present as a key when getSign runs.
        map.put("type", type);
        map.put("ctn", content);
        map.put("imgid", imgId);
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        // No time or retry is set here, so this request runs with whatever defaults a new
        // OkHttpInfo carries, not the 10 and 2 used elsewhere.
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.FEED_BACK, map, okHttpInfo, callBack);

    }

    /**
     * 获取专题滑动展示
     * @param callBack
     */
    public void getTopicSlide(OkHttpInterface.CallBack callBack){
        // Sends only the base fields and the sign. There are no request-specific parameters.
        HashMap<String,Object> map = new HashMap<>();

        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        // From here on, uid and token are read from UserInfo.getUserInfo() at the moment of the
        // call. A change to that record affects the next request, not ones already sent.
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());

        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        // Time 10 with 2 retries is the setting shared by nearly every method below. sendFeedBack
        // and walletWithdrawRecord are the only ones that leave it unset.
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.TOPIC_SLIDE, map, okHttpInfo, callBack);

    }

    /**
     * 获取专题列表
     * @param offset
     * @param limit
     * @param first
     * @param callBack
     */
    public void getTopicList(String offset, int limit, int first, OkHttpInterface.CallBack callBack){
        // Paging request for topics. offset is passed as a String cursor, while limit and first
        // are boxed to Integer when put into the Object map.
        HashMap<String,Object> map = new HashMap<>();

        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        // The paging fields are added after the identity fields and before the sign, so the
        // signature covers them.
        map.put("offset", offset);
        map.put("limit", limit);
        map.put("first", first);
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.TOPIC_LIST, map, okHttpInfo, callBack);
    }

    /**
     * 获取指定专题下的图片列表
     * @param topicId
     * @param offset
     * @param limit
     * @param first
     * @param callBack
     */
    public void getTopicImgList(String topicId, String offset, int limit, int first, OkHttpInterface.CallBack callBack){
        // Same paging fields as getTopicList, plus "topicid" to pick the topic. All of them
        // precede the sign.
        HashMap<String,Object> map = new HashMap<>();


        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("topicid", topicId);
        map.put("offset", offset);
        map.put("limit", limit);
        map.put("first", first);
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.TOPIC_IMG_LIST, map, okHttpInfo, callBack);

    }

    /**
     * 获取专题信息
     * @param topicId
     * @param callBack
     */
    public void getTopicInfo(String topicId, OkHttpInterface.CallBack callBack){
        // Fetches one topic by "topicid". There are no paging fields here.
        HashMap<String,Object> map = new HashMap<>();

        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("topicid", topicId);

        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.TOPIC_INFO, map, okHttpInfo, callBack);

    }

    /**
     * 收藏专题(喜欢)
     * @param topicId
     * @param op
     * @param callBack
     */
    public void likeTopic(String topicId, int op, OkHttpInterface.CallBack callBack){
        // op is an int here, while likeImg takes it as a String. The request goes to the
        // TOPIC_IMG_LIKE endpoint constant.
        HashMap<String,Object> map = new HashMap<>();

        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("topicid", topicId);
        // op is sent unchanged. This method gives no meaning to its values and does not check
        // them.
        map.put("op", op);
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.TOPIC_IMG_LIKE, map, okHttpInfo, callBack);

    }

    /**
     * 获取热词列表
     * @param callBack
     */
    public void getHotWords(OkHttpInterface.CallBack callBack){
        // Only the base fields and the sign are sent.
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());

        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.HOT_WORDS, map, okHttpInfo, callBack);

    }

    /**
     * 搜索
     * @param keyword
     * @param imgKind
     * @param offset
     * @param limit
     * @param callBack
     */
    public void search(String keyword, String imgKind, String offset, int limit, OkHttpInterface.CallBack callBack){
        // Search sends "kw" for the keyword and "imgkind" alongside offset and limit. Unlike the
        // list calls, it sends no "first" field.
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("imgkind", imgKind);
        map.put("kw", keyword);
        map.put("offset", offset);
        map.put("limit", limit);
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.SEARCH, map, okHttpInfo, callBack);

    }

    /**
     * 获取图片列表
     * @param imgKind  壁纸分类id
     * @param imgType
     * @param limit    获取个数
     * @param first
     * @param callBack
     */
    public void getImageList(Activity activity, String imgKind, String imgType, String offset, int limit, String first, OkHttpInterface.CallBack callBack){
        // activity is read only for its window size, which becomes part of the signed request.
        // first is a String here, while the topic list methods take it as an int.
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("imgkind", imgKind);
        map.put("imgtype", imgType);
        // swidth and sheight come from DensityUtil for the given activity. Calling from a
        // different activity or orientation can change these values and thus the signed request.
        map.put("swidth", DensityUtil.getWindowWidth(activity));
        map.put("sheight", DensityUtil.getWindowHeight(activity));
        map.put("offset", offset);
        map.put("limit", limit);
        map.put("first", first);
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.IMG_LIST, map, okHttpInfo, callBack);

    }

    /**
     * 收藏图片 (喜欢)
     * @param imgKind  图片类型，同 imgkind
     * @param imgId    壁纸id
     * @param op
     * @param callBack
     */
    public void likeImg(String imgKind, String imgId, String op, OkHttpInterface.CallBack callBack){
        // op is a String here, unlike likeTopic's int. imgKind and imgId identify the image as the
        // server expects them.
        HashMap<String,Object> map = new HashMap<>();

        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("imgkind", imgKind);
        map.put("imgid", imgId);
        map.put("op", op);
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.LIKE_IMG, map, okHttpInfo, callBack);

    }

    /**
     * 获取用户喜欢的某分类下的壁纸
     * @param imgKind
     * @param offset
     * @param limit
     * @param callBack
     */
    public void getUserLikeImageList(String imgKind, String offset, int limit, OkHttpInterface.CallBack callBack){
        // The same paging pair as search, scoped by "imgkind" to one category. No "first" field is
        // sent.
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("imgkind", imgKind);
        map.put("offset", offset);
        map.put("limit", limit);
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.USER_LIKES, map, okHttpInfo, callBack);

    }

    /**
     * 获取用户信息
     * @param callBack
     */
    public void getUserInfo(OkHttpInterface.CallBack callBack){
        // Unlike most UserInfo-based calls, this one also sends the package name.
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("package", WallpaperAppManager.getInstance().getPackage());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());

        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.USER_INFO, map, okHttpInfo, callBack);

    }

    /**
     * Sends the package name, the fixed value "1" under "type", and the code passed in as
     * "wx_code". The current uid and token also go along.
     */
    public void wxLogin(String wxCode, OkHttpInterface.CallBack callBack){
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("package", WallpaperAppManager.getInstance().getPackage());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        // The "1" is a literal, and no caller can change it through this method.
        map.put("type", "1");
        map.put("wx_code", wxCode);
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WX_LOGIN, map, okHttpInfo, callBack);

    }

    /**
     * Like wxLogin, but with neither the package nor the "type" field; only "wx_code" is added to
     * the base fields.
     */
    public void wxBind(String wxCode, OkHttpInterface.CallBack callBack){
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("wx_code", wxCode);
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WX_BIND, map, okHttpInfo, callBack);
    }

    /**
     * 下单
     * @param kind
     * @param productId   商品ID
     * @param total       订单总价格
     * @param callBack
     */
    public void vipBuy(String kind, String productId, String total, OkHttpInterface.CallBack callBack){
        // Order placement. kind, productId and total are sent as Strings exactly as given. This
        // method does no formatting or checking of the price.
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("kind", kind);
        map.put("product_id", productId);
        map.put("total", total);
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.VIP_BUY, map, okHttpInfo, callBack);

    }

    /**
     * 主动向服务器请求订单状态
     * @param sn        订单号
     * @param callBack
     */
    public void getOrderState(String sn, OkHttpInterface.CallBack callBack){
        // Asks the server for the state of the order with serial "sn". The answer comes only
        // through callBack.
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("sn", sn);
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.GET_ORDER_STATE, map, okHttpInfo, callBack);

    }

    /**
     * Sends only the base fields and the sign, with the usual time 10 and 2 retries.
     */
    public void walletInit(OkHttpInterface.CallBack callBack){
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WALLET_INIT, map, okHttpInfo, callBack);

    }

    /**
     * Same shape as walletInit, differing only in the endpoint constant.
     */
    public void walletEggs(OkHttpInterface.CallBack callBack){
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WALLET_EGGS, map, okHttpInfo, callBack);

    }

    /**
     * The "package" field here does not come from getPackage. It is derived by getWithdrawPackage
     * from withdrawType, so different withdrawal types send different package values under the
     * same key.
     */
    public void walletWithdraw(String withdrawType, OkHttpInterface.CallBack callBack){
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        // This value is placed before the sign, so it is covered by the signature like every other
        // field.
        map.put("package", WallpaperAppManager.getInstance().getWithdrawPackage(withdrawType));
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());

        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WALLET_WITHDRAW, map, okHttpInfo, callBack);

    }

    /**
     * 提现记录列表
     * @param limit
     * @param offset
     * @param callBack
     */
    public void walletWithdrawRecord(int limit, String offset, OkHttpInterface.CallBack callBack){
        // limit is an int and offset a String, the same types as the other paging calls, though
        // here the parameters come in the reverse order.
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("offset", offset);
        map.put("limit", limit);
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        // As in sendFeedBack, no time or retry is set, so OkHttpInfo's own defaults apply to this
        // request.
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WITHDRAW_RECORD, map, okHttpInfo, callBack);

    }

    /**
     * Base fields only, sent to the WELFARE_INIT endpoint with time 10 and 2 retries.
     */
    public void welfareInit(OkHttpInterface.CallBack callBack){
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WELFARE_INIT, map, okHttpInfo, callBack);

    }

    /**
     * The image id goes out under "img_id" with an underscore, while sendFeedBack and likeImg use
     * "imgid". The key must match what this endpoint reads.
     */
    public void welfareEvent(String event, String imgId, OkHttpInterface.CallBack callBack){
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("event", event);

        map.put("img_id", imgId);
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WELFARE_EVENT, map, okHttpInfo, callBack);

    }

    /**
     * 签到
     * @param signinId
     * @param flag
     * @param callBack
     */
    public void welfareSignin(String signinId, boolean flag, OkHttpInterface.CallBack callBack){
        // The "package" value is derived by getSigninPackage from signinId and flag instead of the
        // app package, and it is then signed with the rest.
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("package", WallpaperAppManager.getInstance().getSigninPackage(signinId, flag));
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WELFARE_SIGNIN, map, okHttpInfo, callBack);

    }

    /**
     * 观看视频
     * @param signinId
     * @param flag
     * @param callBack
     */
    public void welfareWatch(String signinId, boolean flag, OkHttpInterface.CallBack callBack){
        // Builds exactly the same fields as welfareSignin, including the getSigninPackage value.
        // Only the target endpoint, WELFARE_WATCH, differs.
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("package", WallpaperAppManager.getInstance().getSigninPackage(signinId, flag));
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WELFARE_WATCH, map, okHttpInfo, callBack);

    }

    /**
     * @param taskId
     * @param callBack
     */
    public void welfareTaskRec(String taskId, OkHttpInterface.CallBack callBack){
        // Adds only "task_id" to the base fields before signing.
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());

        map.put("task_id", taskId);

        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WELFARE_TASKREC, map, okHttpInfo, callBack);

    }

    /**
     * @param taskId
     * @param callBack
     */
    public void welfareTaskGold(String taskId, OkHttpInterface.CallBack callBack){
        // The same fields as welfareTaskRec, sent to WELFARE_TASK_GOLD instead.
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());

        map.put("task_id", taskId);
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        OkHttpClientInstance.getInstance().post(SdkUrlApi.URL.WELFARE_TASK_GOLD, map, okHttpInfo, callBack);

    }

    /**
     * The only method whose target is chosen by the caller: url is posted to as given rather than
     * taken from SdkUrlApi. drawId and flag feed getSigninPackage to produce the "package" field.
     */
    public void luckturntableDraw(String url, String drawId, boolean flag, OkHttpInterface.CallBack callBack){
        HashMap<String,Object> map = new HashMap<>();
        map.put("appid", WallpaperAppManager.getInstance().getAppId());
        map.put("time", TimeUtils.unixTime());
        map.put("os", WallpaperAppManager.getInstance().getOs());
        map.put("did", WallpaperAppManager.getInstance().getDid());
        map.put("appv", WallpaperAppManager.getInstance().getAppVersion());
        map.put("package", WallpaperAppManager.getInstance().getSigninPackage(drawId, flag));
        map.put("uid", UserInfo.getUserInfo().getUid());
        map.put("token", UserInfo.getUserInfo().getToken());
        map.put("sign", MyCommon.getSign(map, MyCommon.getAppKey(WallpaperApplication.getContext())));
        OkHttpInfo okHttpInfo = new OkHttpInfo();
        okHttpInfo.setTime(10L);
        okHttpInfo.setRetryNum(2);
        // The map, settings and callback are the same kind as in every other method, but the
        // endpoint is the url argument.
        OkHttpClientInstance.getInstance().post(url, map, okHttpInfo, callBack);
    }
}

/*
 * Turns the server replies for the topic banner and for feedback submission into callback calls.
 * Each method hands a callback to RequestApiManager, parses the reply text as a JSON envelope
 * whose ret field must equal 1, and routes the outcome to the caller's callback. A ret other than
 * 1 forwards the server's msg, and transport failures forward the error text after a fixed prefix.
 * Any exception while parsing becomes a fixed parse-failure message. The class keeps no state
 * between calls apart from the log tag and the eagerly built shared instance.
 */
package com.jaltano.wallpaper.manager.find;

import com.google.gson.Gson;
import com.jaltano.wallpaper.entity.BannerEntity;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.HomeCallBack;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.LogUtil;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeManager {

    private final String TAG = "[HomeManager]";
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    public static final HomeManager instance = new HomeManager();

    public static HomeManager getInstance() {
        return instance;
    }

    public HomeManager() {

    }
    /**
     * Banner entries come from content.topics, and Gson maps each element to a BannerEntity in
     * array order, so a reply with three topics yields a three-item list.
     */
    public void getTopicSlide(final HomeCallBack callBack) {
        RequestApiManager.getInstance().getTopicSlide(new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestID, Call call, Response response, Object object) {
                try {
                    LogUtil.d(TAG + "getTopicSlide success data: " + object);
                    JSONObject jsonObject = new JSONObject(object.toString());
                    int ret = jsonObject.optInt("ret");

                    // optInt yields 0 when ret is absent or not numeric, so such replies also take
                    // this failure path with whatever msg holds.
                    if (ret != 1) {
                        String msg = jsonObject.optString("msg");
                        callBack.loadBannerFail(msg);
                        return;
                    }

                    ArrayList<BannerEntity> bannerEntities = new ArrayList<>();
                    // When content or topics is missing, the next dereference throws inside the
                    // try, and the caller gets the parse-failure message instead of an empty list.
                    JSONObject content = jsonObject.optJSONObject("content");
                    JSONArray topics = content.optJSONArray("topics");

                    Gson gson = new Gson();
                    for (int i = 0; i < topics.length(); i++) {
                        JSONObject topic = topics.getJSONObject(i);
                        BannerEntity bannerEntity = gson.fromJson(topic.toString(), BannerEntity.class);
                        bannerEntities.add(bannerEntity);
                    }
                    callBack.loadBannerData(bannerEntities);
                } catch (Throwable e) {
                    e.printStackTrace();
                    callBack.loadBannerFail("加载专题数据失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int requestID, Call call, String errorMsg) {
                callBack.loadBannerFail("加载专题数据失败, " + errorMsg);
            }
        });
    }

    /**
     * Only success or failure is reported; the reply's content is not read.
     */
    public void sendFeedBack(String type, String problem, String contact,final CallbackData callbackData) {
        RequestApiManager.getInstance().sendFeedBack(type, problem, contact, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestID, Call call, Response response, Object object) {
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    int ret = jsonObject.optInt("ret");
                    if (ret != 1) {
                        String msg = jsonObject.optString("msg");
                        callbackData.onFail("发送反馈失败, " + msg);
                        return;
                    }
                    callbackData.onSuccess();
                } catch (Throwable e) {
                    e.printStackTrace();
                    callbackData.onFail("发送反馈失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int requestID, Call call, String errorMsg) {
                callbackData.onFail("发送反馈失败, " + errorMsg);
            }
        });
    }

}

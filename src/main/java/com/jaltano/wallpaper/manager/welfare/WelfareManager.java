/*
 * Wraps the welfare requests of RequestApiManager and turns each JSON reply into updates of the
 * shared WelfareInfo and UserInfo singletons, then calls the caller's CallbackData. Every reply is
 * read the same way: ret equal to 1 means success with the payload under content, and any other
 * ret sends msg, when present, into onFail. Exceptions thrown while parsing are caught and
 * printed, and except in init they become a data-parse failure message, so a malformed reply
 * reaches the caller as onFail and not as a crash. signin and watchAd read sign_info and task_info
 * from the WelfareInfo object whose content init sets.
 */
package com.jaltano.wallpaper.manager.welfare;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.entity.WelfareInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.ChangeUtils;
import com.jaltano.wallpaper.utils.LogUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

public class WelfareManager {
    /**
     * Created eagerly; the class has no fields of its own, and all state it touches lives in the
     * WelfareInfo and UserInfo singletons.
     */
    public static final WelfareManager instance = new WelfareManager();

    public static WelfareManager getInstance() {
        return instance;
    }

    /**
     * Loads the welfare state. onFinish runs after success, after a ret other than 1, after a
     * parse exception and after a request failure alike, so the caller only learns that the
     * request ended and must read WelfareInfo to see whether it was filled.
     */
    public void init(final CallbackData callback) {
        RequestApiManager.getInstance().welfareInit(new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object obj) {
                try {
                    LogUtil.d("welfare init success, data: " + obj);
                    JSONObject json = new JSONObject(obj.toString());
                    int ret = json.optInt("ret");
                    if (ret == 1) {
                        JSONObject content = json.optJSONObject("content");
                        // Replaces the stored welfare data with the parsed content object; the
                        // coin balance in UserInfo is then copied from its user_info.
                        WelfareInfo.getWelfareInfo().setWelfareInfo(new Gson().fromJson(content.toString(), WelfareInfo.class));
                        String coin = WelfareInfo.getWelfareInfo().getUser_info().getMy_coin();
                        UserInfo.getUserInfo().setCoin(coin);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // Placed after the try so the caller is notified even when parsing throws.
                callback.onFinish();
            }

            @Override
            public void onFailure(int code, Call call, String data) {
                callback.onFinish();
            }
        });
    }

    /**
     * rewardNum and isVideoAd are sent with the request; isVideoAd also chooses which local
     * bookkeeping and which events follow a success. onSuccess receives the get_coin text from the
     * reply.
     */
    public void signin(String rewardNum, final boolean isVideoAd, final CallbackData callback) {
        RequestApiManager.getInstance().welfareSignin(rewardNum, isVideoAd, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object obj) {
                try {
                    LogUtil.d("welfare init success, data: " + obj);
                    JSONObject json = new JSONObject(obj.toString());
                    int ret = json.optInt("ret");
                    String msg = json.optString("msg");
                    if (ret != 1) {
                        callback.onFail(TextUtils.isEmpty(msg) ? "签到失败" : "签到失败, " + msg);
                        return;
                    }
                    JSONObject content = json.optJSONObject("content");
                    String coin = content.optString("my_coin");
                    String keepNum = content.optString("keep_num");
                    String getCoin = content.optString("get_coin");
                    UserInfo.getUserInfo().setCoin(coin);
                    // An empty keep_num leaves the stored value as it was instead of blanking it.
                    if (!TextUtils.isEmpty(keepNum)) {
                        WelfareInfo.getWelfareInfo().getSign_info().setKeep_num(keepNum);
                    }
                    if (isVideoAd) {
                        // Lowers the locally held left_reward_num by one so the screen matches
                        // without a fresh init; for example "3" is stored back as "2".
                        int leftRewardNum = ChangeUtils.parseInt(WelfareInfo.getWelfareInfo().getSign_info().getLeft_reward_num());
                        leftRewardNum -= 1;
                        WelfareInfo.getWelfareInfo().getSign_info().setLeft_reward_num(leftRewardNum + "");
                        // The doubled sign-in and the plain sign-in report under different task
                        // and currency event names, both carrying keep_num, get_coin and the new
                        // balance.
                        HttpProtobuf.getInstance().uploadTaskEvent("double_fin", keepNum);
                        HttpProtobuf.getInstance().uploadCurrencyEvent("签到翻倍", "0", "1", "1", getCoin, coin);
                    } else {
                        HttpProtobuf.getInstance().uploadTaskEvent("sign", keepNum);
                        HttpProtobuf.getInstance().uploadCurrencyEvent("签到", "0", "1", "1", getCoin, coin);
                    }
                    callback.onSuccess(getCoin);
                } catch (Throwable t) {
                    t.printStackTrace();
                    callback.onFail("签到失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int code, Call call, String data) {
                callback.onFail("签到失败, " + data);
            }
        });
    }

    /**
     * position indexes task_info's ad list and must point at the ad entry this request was made
     * for; objectID and isWatch only go into the request.
     */
    public void watchAd(final int position, String objectID, boolean isWatch, final CallbackData callback) {
        RequestApiManager.getInstance().welfareWatch(objectID, isWatch, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object obj) {
                try {
                    LogUtil.d("watchAd reward success, data: " + obj);
                    JSONObject json = new JSONObject(obj.toString());
                    int ret = json.optInt("ret");
                    String msg = json.optString("msg");
                    if (ret != 1) {
                        callback.onFail(TextUtils.isEmpty(msg) ? "领取失败" : "领取失败, " + msg);
                        return;
                    }
                    JSONObject content = json.optJSONObject("content");
                    String coin = content.optString("my_coin");
                    String waitTime = content.optString("wait_time");
                    String getCoin = content.optString("get_coin");
                    UserInfo.getUserInfo().setCoin(coin);
                    // Stores the server's wait_time on the ad entry at position; a position
                    // outside the list throws here and ends in the catch's failure message, after
                    // the coin balance above was already set.
                    WelfareInfo.getWelfareInfo().getTask_info().getAd().get(position).setWait_time(waitTime);
                    HttpProtobuf.getInstance().uploadCurrencyEvent("看视频领金币", "0", "1", "1", getCoin, coin);
                    callback.onSuccess(getCoin);
                } catch (Throwable t) {
                    t.printStackTrace();
                    callback.onFail("领取失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int code, Call call, String data) {
                callback.onFail("领取失败, " + data);
            }
        });
    }

    /**
     * Checks only ret; on success the caller gets back the same taskID it passed, and no shared
     * state changes.
     */
    public void taskRec(final String taskID, final CallbackData callback) {
        RequestApiManager.getInstance().welfareTaskRec(taskID, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object obj) {
                try {
                    LogUtil.d("taskRec reward success, data: " + obj);
                    JSONObject json = new JSONObject(obj.toString());
                    int ret = json.optInt("ret");
                    String msg = json.optString("msg");
                    if (ret != 1) {
                        callback.onFail(TextUtils.isEmpty(msg) ? "领取任务失败" : "领取任务失败, " + msg);
                        return;
                    }
                    callback.onSuccess(taskID);
                } catch (Throwable t) {
                    t.printStackTrace();
                    callback.onFail("领取任务失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int code, Call call, String data) {
                callback.onFail("领取任务失败, " + data);
            }
        });
    }

    /**
     * Claims a task's coins: on success the balance in UserInfo is replaced by my_coin and
     * get_coin is handed to the caller.
     */
    public void taskGold(final String taskID, final CallbackData callback) {
        RequestApiManager.getInstance().welfareTaskGold(taskID, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object obj) {
                try {
                    LogUtil.d("taskGold reward success, data: " + obj);
                    JSONObject json = new JSONObject(obj.toString());
                    int ret = json.optInt("ret");
                    String msg = json.optString("msg");
                    if (ret != 1) {
                        callback.onFail(TextUtils.isEmpty(msg) ? "领取奖励失败" : "领取任务失败, " + msg);
                        return;
                    }

                    JSONObject content = json.optJSONObject("content");
                    String coin = content.optString("my_coin");
                    String getCoin = content.optString("get_coin");
                    UserInfo.getUserInfo().setCoin(coin);
                    // Unlike the other currency events, taskID is sent in the second field so the
                    // report names the task.
                    HttpProtobuf.getInstance().uploadCurrencyEvent("任务奖励领取", taskID, "1", "1", getCoin, coin);
                    callback.onSuccess(getCoin);
                } catch (Throwable t) {
                    t.printStackTrace();
                    callback.onFail("领取奖励失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int code, Call call, String data) {
                callback.onFail("领取奖励失败, " + data);
            }
        });
    }

    /**
     * Reports event and data without a caller callback; both outcomes are only logged.
     */
    public void welfareEvent(String event, String data) {
        LogUtil.d("welfareEvent start, event: " + event);
        RequestApiManager.getInstance().welfareEvent(event, data, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int code, Call call, Response response, Object obj) {
                try {
                    LogUtil.d("welfareEvent success, data: " + obj);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, Call call, String data) {
                LogUtil.d("welfareEvent fail, msg: " + data);
            }
        });
    }
}

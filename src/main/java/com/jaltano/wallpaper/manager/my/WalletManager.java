/*
 * Loads and changes the user's coin wallet through server calls, keeping the shared WalletInfo and
 * UserInfo holders in step with each reply. init fetches the wallet, stores it, copies its coin
 * balance into UserInfo and then calls onFinish whatever the outcome. knockEggs and withdraw
 * update the balance, upload a currency event through HttpProtobuf and report through onSuccess or
 * onFail with a message. knockEggs also updates the count of eggs left. The manager holds no
 * fields and is used through one shared instance.
 */
package com.jaltano.wallpaper.manager.my;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.entity.my.WalletInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.LogUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 钱包
 */
public class WalletManager {
    public static final WalletManager instance = new WalletManager();

    public static WalletManager getInstance() {
        return instance;
    }

    /**
     * 获取钱包信息
     */
    public void init(CallbackData callbackData) {
        RequestApiManager.getInstance().walletInit(new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int statusCode, Call call, Response response, Object object) {
                try {
                    LogUtil.d("wallet init success, data: " + object);
                    // A parse failure is only printed; the caller is still told through onFinish
                    // below.
                    JSONObject jsonObject = new JSONObject(object.toString());
                    int ret = jsonObject.optInt("ret");
                    // Any ret other than 1 leaves the stored wallet unchanged and reports no
                    // error.
                    if (ret == 1) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        Gson gson = new Gson();
                        // Gson maps the content fields onto a new WalletInfo, which is copied into
                        // the shared holder; the balance is then read back from that holder.
                        WalletInfo info = gson.fromJson(content.toString(), WalletInfo.class);
                        WalletInfo.getWalletInfo().setWalletInfo(info);
                        UserInfo.getUserInfo().setCoin(WalletInfo.getWalletInfo().getMy_coin());
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // onFinish runs after success, a non-1 ret and a parse failure, as well as from
                // onFailure, so a caller waiting on it always continues.
                callbackData.onFinish();
            }

            @Override
            public void onFailure(int statusCode, Call call, String msg) {
                callbackData.onFinish();
            }
        });
    }

    /**
     * 砸金蛋
     */
    public void knockEggs(CallbackData callbackData) {
        RequestApiManager.getInstance().walletEggs(new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int statusCode, Call call, Response response, Object object) {
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    int ret = jsonObject.optInt("ret");
                    if (ret == 1) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        // optString returns an empty string for a missing field, so a reply
                        // without my_coin sets the balance to "".
                        String my_coin = content.optString("my_coin");
                        String eggs_left_num = content.optString("eggs_left_num");
                        WalletInfo.getWalletInfo().setEggs_left_num(eggs_left_num);
                        UserInfo.getUserInfo().setCoin(my_coin);

                        String get_coin = content.optString("get_coin");

                        // The event carries the coins gained and the new balance taken from the
                        // same reply.
                        HttpProtobuf.getInstance().uploadCurrencyEvent("砸金蛋", "0", "1", "1", get_coin, my_coin);

                        // The amount won is passed to the caller as the server's string.
                        callbackData.onSuccess(get_coin);

                    } else {
                        String msg = jsonObject.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            msg = ", " + msg;
                        }
                        callbackData.onFail("砸金蛋失败" + msg);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    callbackData.onFail("砸金蛋失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int statusCode, Call call, String msg) {
                callbackData.onFail("砸金蛋失败, " + msg);
            }
        });
    }


    /**
     * coinCost is not sent with the request. It is used only in the uploaded event.
     */
    public void withdraw(int coinCost, String money, CallbackData callbackData) {
        RequestApiManager.getInstance().walletWithdraw(money, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int statusCode, Call call, Response response, Object object) {
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());
                    int ret = jsonObject.optInt("ret");
                    // msg is read before ret is checked but is used only in the failure text.
                    String msg = jsonObject.optString("msg");
                    if (ret == 1) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        // Without content, the balance update and the event are skipped, but
                        // success is still reported.
                        if (content != null) {
                            String my_coin = content.optString("my_coin");
                            // An empty my_coin keeps the old balance, but the event below is still
                            // uploaded with the empty value.
                            if (!TextUtils.isEmpty(my_coin)) {
                                UserInfo.getUserInfo().setCoin(my_coin);
                            }

                            // coinCost becomes text for the event only, so 100 is sent as "100".
                            HttpProtobuf.getInstance().uploadCurrencyEvent("提现", "0", "1", "2", coinCost + "", my_coin);
                        }
                        callbackData.onSuccess();

                    } else {
                        // An empty msg gives "提现失败" alone, and "x" gives "提现失败, x".
                        callbackData.onFail(TextUtils.isEmpty(msg) ? "提现失败" : "提现失败, " + msg);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    callbackData.onFail("提现失败, 数据异常");
                }
            }

            @Override
            public void onFailure(int statusCode, Call call, String msg) {
                callbackData.onFail("提现失败, " + msg);
            }
        });
    }
}

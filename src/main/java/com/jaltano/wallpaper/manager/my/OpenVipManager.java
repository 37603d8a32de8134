/*
 * Runs a membership purchase through server calls and a purchase dialog, reporting through a
 * caller's BuyCallback. buy asks the server for an order and passes its sn, type and data to
 * getOrderSuccess. showBuyWebView opens BuyFragmentManager on a page url. getOrderState checks
 * whether an order was paid and in every case refreshes the user through updateUserInfo, which
 * makes the final onBuySuccess or onBuyFail call. Cancelled or unpaid orders use code "3" and
 * other failures use "4".
 */
package com.jaltano.wallpaper.manager.my;

import android.content.Context;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.login.iapi.UserCallback;
import com.jaltano.wallpaper.manager.login.LoginManager;
import com.jaltano.wallpaper.my.iapi.BuyCallback;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.LogUtil;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 会员
 */
public class OpenVipManager {

    /**
     * The manager holds no fields, so one shared instance serves every caller.
     */
    public static final OpenVipManager instance = new OpenVipManager();

    public static OpenVipManager getInstance() {
        return instance;
    }

    /**
     * 购买会员
     */
    public void buy(String kind, String productId, String total, BuyCallback buyCallback) {
        RequestApiManager.getInstance().vipBuy(kind, productId, total, new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int statusCode, Call call, Response response, Object object) {
                try {
                    LogUtil.d("get order info success, data: " + object);
                    JSONObject jsonObject = new JSONObject(object.toString());
                    int ret = jsonObject.optInt("ret");
                    // Only ret 1 counts as success. If content is absent, optJSONObject returns
                    // null and the next line throws, which the catch reports as a parse failure
                    // with code "4".
                    if (ret == 1) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        String sn = content.optString("sn");
                        int type = content.optInt("type");
                        String data = content.optString("data");
                        buyCallback.getOrderSuccess(sn, type, data);

                    } else {
                        String msg = jsonObject.optString("msg");
                        // The comma is added only when the server sent a message: msg "x" gives
                        // "创建订单失败, x", and an empty msg gives "创建订单失败".
                        if (!TextUtils.isEmpty(msg)) {
                            msg = ", " + msg;
                        }
                        buyCallback.onBuyFail("4", "创建订单失败" + msg);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    buyCallback.onBuyFail("4", "创建订单失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int statusCode, Call call, String msg) {
                LogUtil.d("get order info fail, msg: " + msg);
                buyCallback.onBuyFail("4", "创建订单失败, " + msg);
            }
        });
    }

    /**
     * 获取付款状态
     */
    public void getOrderState(Context context, String orderSn, BuyCallback buyCallback) {
        RequestApiManager.getInstance().getOrderState(orderSn, new OkHttpInterface.CallBack() {

            @Override
            public void onSuccess(int statusCode, Call call, Response response, Object object) {
                try {
                    LogUtil.d("get order state success, data: " + object);
                    JSONObject jsonObject = new JSONObject(object.toString());
                    int ret = jsonObject.optInt("ret");
                    if (ret == 1) {
                        JSONObject content = jsonObject.optJSONObject("content");
                        boolean payed = content.optBoolean("payed");
                        // Paid orders pass an empty msg, which updateUserInfo treats as success.
                        // Unpaid orders pass a message starting with "取消付款", which it maps to code
                        // "3".
                        if (payed) {
                            updateUserInfo(context, true, buyCallback, "");
                        } else {
                            updateUserInfo(context, false, buyCallback, "取消付款, 订单未支付");
                        }
                    } else {
                        String msg = jsonObject.optString("msg");
                        if (!TextUtils.isEmpty(msg)) {
                            msg = ", " + msg;
                        }
                        updateUserInfo(context, false, buyCallback, "订单查询失败" + msg);
                    }
                } catch (Throwable e) {
                    // Even when the reply cannot be parsed, the user is still refreshed, and the
                    // message asks the user to go by whether the goods arrived.
                    updateUserInfo(context, false, buyCallback, "订单查询失败, 请以商品到账为准");
                }
            }

            @Override
            public void onFailure(int statusCode, Call call, String msg) {
                updateUserInfo(context, false, buyCallback, "订单查询失败, 请以商品到账为准, " + msg);
            }
        });
    }

    /**
     * The result depends only on msg: an empty msg ends in onBuySuccess, and any other text ends
     * in onBuyFail after the user info refresh returns.
     */
    public void updateUserInfo(Context context, boolean isPaid, BuyCallback buyCallback, String msg) {
        LogUtil.d("start get user info");
        LoginManager.getInstance().getUserInfo(context, new UserCallback() {
            @Override
            public void onSuccess() {
                // Messages containing "取消付款" report code "3", as with "取消付款, 订单未支付", while
                // "订单查询失败" and other text report "4".
                if (!TextUtils.isEmpty(msg)) {
                    if (msg.contains("取消付款")) {
                        buyCallback.onBuyFail("3", msg);
                    } else {
                        buyCallback.onBuyFail("4", msg);
                    }
                    return;
                }
                buyCallback.onBuySuccess();
            }

            @Override
            public void onFail(String error) {
                // If the refresh fails, any message is reported with code "4", even an unpaid one;
                // an empty msg still gives success, so the order check decides the result.
                if (!TextUtils.isEmpty(msg)) {
                    buyCallback.onBuyFail("4", msg);
                    return;
                }
                buyCallback.onBuySuccess();
            }
        });
    }

    /**
     * 显示购买页面
     */
    public void showBuyWebView(FragmentActivity activity, String url, BuyCallback buyCallback) {
        BuyFragmentManager buyDialog = new BuyFragmentManager();
        buyDialog.setBuyCallback(buyCallback);
        buyDialog.setUrl(url);
        // The same "buyView" name is used as the dialog's view type and as its fragment tag.
        buyDialog.setViewType("buyView");
        try {
            // If show throws, the error is only printed and buyCallback is never called.
            buyDialog.show(activity.getSupportFragmentManager(), "buyView");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}

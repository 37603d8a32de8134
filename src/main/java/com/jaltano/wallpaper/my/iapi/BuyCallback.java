package com.jaltano.wallpaper.my.iapi;

/**
 * Purchase callbacks: order details when an order is made, and success or failure with a string
 * error code.
 */
public interface BuyCallback {
    /**
     * 获取订单成功
     * @param orderID
     * @param amount
     * @param pointName
     */
    void getOrderSuccess(String orderID,int amount,String pointName);

    /**
     * 购买成功回调
     */
    void onBuySuccess();

    /**
     * 购买失败回调
     *
     * @param errorCode  错误码
     * @param errorMsg   错误信息
     */
    void onBuyFail(String errorCode, String errorMsg);

}

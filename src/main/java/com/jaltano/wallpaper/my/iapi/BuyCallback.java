package com.jaltano.wallpaper.my.iapi;

/**
 * Purchase callbacks: order details when an order is made, and success or failure with a string
 * error code.
 */
public interface BuyCallback {
    /**
     * 获取订单成功
     * @param sn    订单号
     * @param type  支付类型: 0 失败, 1 app支付, 2 h5支付
     * @param data  支付数据 (app支付的链接或h5页面地址)
     */
    void getOrderSuccess(String sn,int type,String data);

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

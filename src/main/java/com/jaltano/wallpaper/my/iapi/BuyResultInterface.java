package com.jaltano.wallpaper.my.iapi;

/**
 * Purchase outcome listener with a separate cancel case, and a channel for typed JSON data.
 */
public interface BuyResultInterface {
    /**
     * 购买成功
     */
    void onBuySuccess();


    /**
     * 购买取消
     */
    void onBuyCancel();


    /**
     * 购买失败
     */
    void onBuyFail(String error);



    /**
     * 发送CP数据接口
     *
     * @param type
     * @param JSONString
     */
    void sendCpData(String type, String JSONString);

}

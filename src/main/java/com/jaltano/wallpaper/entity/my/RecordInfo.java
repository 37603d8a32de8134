/*
 * Holds one withdrawal record as string fields (order number, creation time, amount and state),
 * all null until set. A static instance is created on the first getRecordInfo call and returned
 * afterwards.
 */
package com.jaltano.wallpaper.entity.my;

/**
 * 提现记录
 */

public class RecordInfo {
    private static RecordInfo recordInfo;
    private String orderSn;
    private String  crtime;
    private String money;
    private String state;

    public static RecordInfo getRecordInfo() {
        if (recordInfo == null) {
            recordInfo = new RecordInfo();
        }
        return recordInfo;
    }

    /**
     * Although it is called on an instance, this replaces the shared static record that
     * getRecordInfo returns; passing null makes the next get create a fresh empty one.
     */
    public void setRecordInfo(RecordInfo   recordInfo) {
        RecordInfo.recordInfo = recordInfo;
    }

    public String getOrderSn() {
        return orderSn;
    }

    public void setOrderSn(String orderSn) {
        this.orderSn = orderSn;
    }

    public String getCrtime() {
        return crtime;
    }

    public void setCrtime(String crtime) {
        this.crtime = crtime;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}

/*
 * Carries per-request options: a type label, a timeout value, a retry count, optional headers and
 * an integer result field. The defaults are "text", 15, no retries, no headers and -999 for the
 * result, and each setter simply replaces one value.
 */
package com.jaltano.wallpaper.entity;

import java.util.HashMap;

/**
 *网络请求参数类
 */
public class OkHttpInfo {
    private String type="text";//默认为text类型
    private long time = 15;//请求超时时间
    private int retryNum=0;//重试次数
    private HashMap<String,Object> headerData=null;
    private int ret = -999;

    public long getTime() {
        return time;
    }

    public int getRetryNum() {
        return retryNum;
    }

    public HashMap<String, Object> getHeaderData() {
        return headerData;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setRetryNum(int retryNum) {
        this.retryNum = retryNum;
    }

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    /**
     * Stores the given map itself, so later changes made by the caller show through getHeaderData.
     */
    public void setHeaderData(HashMap<String, Object> headerData) {
        this.headerData = headerData;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

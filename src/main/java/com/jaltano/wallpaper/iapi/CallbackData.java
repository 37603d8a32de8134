/*
 * Base for network and cache callbacks whose handlers are all empty, so a subclass overrides only
 * the events it needs.
 */
package com.jaltano.wallpaper.iapi;

public abstract class CallbackData {
    //网络获取数据
    public void onSuccess(String data){

    }
    //网络获取失败
    public void onFail(String errorMessage){

    }

    public void onSuccess(){

    }

    public void onFinish(){

    }
    //加载更多网络数据
    public void loadMore(){

    }
    //清除缓存
    public void onClearCache(){

    }
    //视频文件
    public void onVideoFile(String filePath){

    }
}

package com.jaltano.wallpaper.iapi;

import org.json.JSONObject;

public interface ICallback {

    /**
     * WeChatManager passes code 0 with a message object when the WeChat client is missing.
     */
    void onFinished(int code, JSONObject object);
}

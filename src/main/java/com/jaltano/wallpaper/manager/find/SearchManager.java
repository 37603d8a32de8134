/*
 * Fetches hot search words from the server and keeps a local search history. The history is a JSON
 * array of strings, oldest first, stored under the HISTORY key in the searchInfo preferences
 * through SpUtil. getSearchInfo reads that array and upDataHistoryInfo rewrites it. The lists
 * handed back to callers are reversed, so the newest term comes first. Hot words use the same
 * ret/msg/content reply envelope as the other managers and are passed on as raw JSON text.
 */
package com.jaltano.wallpaper.manager.find;

import android.content.Context;
import android.text.TextUtils;

import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.OkHttpInterface;
import com.jaltano.wallpaper.network.RequestApiManager;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.SpUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchManager {

    private final String TAG = "[SearchManager]";
    public static final SearchManager instance = new SearchManager();

    public static SearchManager getInstance() {
        return instance;
    }

    /**
     * On success the caller receives content.hotwords serialised back to a JSON string, not a
     * parsed list. A missing content or hotwords field throws and is reported as the parse
     * failure.
     */
    public void getHotWords(final CallbackData callBack) {
        RequestApiManager.getInstance().getHotWords(new OkHttpInterface.CallBack() {
            @Override
            public void onSuccess(int requestID, Call call, Response response, Object object) {
                try {
                    LogUtil.d(TAG + "getHotWords success data: " + object);
                    JSONObject jsonObject = new JSONObject(object.toString());
                    int ret = jsonObject.optInt("ret");

                    if (ret != 1) {
                        String msg = jsonObject.optString("msg");
                        callBack.onFail(TextUtils.isEmpty(msg)? "热词获取失败" : "热词获取失败, " + msg);
                        return;
                    }
                    JSONObject content = jsonObject.optJSONObject("content");
                    JSONArray hotwords = content.optJSONArray("hotwords");
                    callBack.onSuccess(hotwords.toString());
                } catch (Throwable e) {
                    e.printStackTrace();
                    callBack.onFail("热词获取失败, 数据解析异常");
                }
            }

            @Override
            public void onFailure(int requestID, Call call, String errorMsg) {
                callBack.onFail("热词获取失败, " + errorMsg);
            }
        });
    }

    public static final String HISTORY = "historyTetx";

    public List<String> upDataHistoryInfo(Context context, String keyword) {
        return upDataHistoryInfo(context, keyword, false);
    }

    /**
     * Every stored copy of keyword is removed. Unless isRemove is set, keyword is then appended at
     * the end, which makes it the most recent entry. For stored [a, b, c] and keyword b: a is
     * kept, b is removed, and i steps back so c is not skipped; then b is appended, saving [a, c,
     * b] and returning [b, c, a]. With isRemove the save is [a, c] and the return is [c, a].
     */
    public List<String> upDataHistoryInfo(Context context, String keyword, boolean isRemove) {
        List<String> arr = new ArrayList<>();
        JSONArray hisJsonArray = getSearchInfo(context, HISTORY);
        for (int i = 0; i < hisJsonArray.length(); i++) {
            String str = hisJsonArray.optString(i);
            if (keyword.equals(str)) {
                hisJsonArray.remove(i);
                --i;
            } else {
                arr.add(0, hisJsonArray.optString(i));
            }
        }

        if (!isRemove) {
            //搜索的关键词压入
            hisJsonArray.put(keyword);
            arr.add(0, keyword);
        }

        //重新保存
        SpUtil.getInstance().saveSp(context, "searchInfo", HISTORY, hisJsonArray.toString());
        return arr;
    }

    public List<String> getHistoryList(Context context) {
        List<String> arr = new ArrayList<>();
        try {
            JSONArray hisJsonArray = getSearchInfo(context, HISTORY);
            for (int i = 0; i < hisJsonArray.length(); i++) {
                arr.add(0, hisJsonArray.getString(i));
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return arr;
    }

    public void clearHistory(Context context) {
        SpUtil.getInstance().remove(context, "searchInfo", HISTORY);
    }

    /**
     * Any read or parse failure is swallowed and the empty array is returned, so callers never
     * receive null.
     */
    public JSONArray getSearchInfo(Context context, String tag) {
        JSONArray array = new JSONArray();
        try{
            String  data = SpUtil.getInstance().getSpData(context, "searchInfo" ,tag);
            array = new JSONArray(data);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        return array;
    }
}

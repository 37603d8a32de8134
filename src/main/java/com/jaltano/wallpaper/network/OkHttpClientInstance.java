/*
 * Sends form POST, query-string GET and plain image GET requests asynchronously through one shared
 * OkHttp client, and hands each result to an OkHttpInterface.CallBack on the Android main thread.
 * Each public request method builds a Request, gets the lazily built static client, enqueues a new
 * Call with a fresh OkHttpClientCallBack, and returns that Call, or null when building or sending
 * throws. The callback keeps its own retry counter. It re-sends the same request after a transport
 * failure and, for non-image requests, when the reply's JSON "ret" field differs from the value
 * OkHttpInfo expects.
 */
package com.jaltano.wallpaper.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jaltano.wallpaper.entity.OkHttpInfo;
import com.jaltano.wallpaper.iapi.OkHttpInterface;

import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpClientInstance {

    private static final OkHttpClientInstance instance = new OkHttpClientInstance();
    public static OkHttpClientInstance getInstance()
    {
        return instance;
    }


    private static OkHttpClient mOkHttpClient;
    /**
     * The client is built on first use and reused after that, so the read timeout comes from
     * whichever request arrives first. A later call that passes a different time gets the cached
     * client with the first timeout. The connect timeout is always 10 seconds.
     */
    private OkHttpClient getOkHttpClient(long time){
        if(mOkHttpClient != null){return mOkHttpClient;}
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        setSSL(builder);
        mOkHttpClient = builder.connectTimeout(10, TimeUnit.SECONDS).readTimeout(time, TimeUnit.SECONDS).build();
        return mOkHttpClient;
    }

    /**
     * A null map yields no headers. Each value goes through String.valueOf, so a null value is
     * sent as the text "null".
     */
    private Request.Builder addHeaders(HashMap<String, Object> headerEntity){
        Request.Builder request = new Request.Builder();
        if(headerEntity != null){
            for(String key : headerEntity.keySet()){
                request.addHeader(key, String.valueOf(headerEntity.get(key)));
            }
        }
        return request;
    }

    /**
     * POST请求
     * @param url 请求url
     * @param post 请求参数
     * @param callBack 请求回调
     */
    public Call post(String url, HashMap<String, Object> post, OkHttpInterface.CallBack callBack){
        return post(url, post, new OkHttpInfo(), callBack);
    }
    /**
     * POST请求
     * @param url 请求url
     * @param dataEntity 请求参数
     * @param info post请求信息
     * @param callBack 请求回调
     */
    public Call post(String url, HashMap<String, Object> dataEntity, OkHttpInfo info, OkHttpInterface.CallBack callBack){
        // Any throwable while building or enqueueing, including one from a null info, is reported
        // at once on the calling thread through onFailure, with code -1 and a null Call.
        try{
            FormBody.Builder builder = new FormBody.Builder();
            if(dataEntity != null){
                for(String key : dataEntity.keySet()){
                    builder.add(key, String.valueOf(dataEntity.get(key)));
                }
            }
            FormBody formBody = builder.build();
            Request request = addHeaders(info.getHeaderData())
                    .url(url)
                    .post(formBody)
                    .build();
            Call call = getOkHttpClient(info.getTime()).newCall(request);
            call.enqueue(new OkHttpClientCallBack(callBack, info));
            return call;
        }catch (Throwable e){
            e.printStackTrace();
            callBack.onFailure(-1, null, "调用网络请求错误");
            return null;
        }
    }

    /**
     * GET请求
     * @param url 请求url
     * @param get 请求参数
     * @param callBack 请求回调
     */
    public Call get(String url, HashMap<String, Object> get, OkHttpInterface.CallBack callBack){
        return get(url, get, new OkHttpInfo(), callBack);
    }
    /**
     * GET请求
     * @param url 请求url
     * @param dataEntity 请求参数
     * @param info get请求信息
     * @param callBack 请求回调
     */
    public Call get(String url, HashMap<String, Object> dataEntity, OkHttpInfo info, OkHttpInterface.CallBack callBack){
        // Each value is URL-encoded as UTF-8 but keys are not, and pairs follow the HashMap's
        // iteration order; page=1 and q="a b" give page=1&q=a+b in some order.
        StringBuilder getParams = new StringBuilder();
        try {
            if(dataEntity != null){
                for(String key : dataEntity.keySet()){
                    if(getParams.length() > 0) getParams.append("&");
                    getParams.append(String.format("%s=%s", key, URLEncoder.encode(String.valueOf(dataEntity.get(key)), "utf-8")));
                }
            }
            // With no parameters the URL is used as given. Otherwise "?" and the query are
            // appended, so {"page":1} turns a URL ending in /list into .../list?page=1.
            String getUrl = String.format("%s%s", url, TextUtils.isEmpty(getParams) ? getParams.toString() : "?" + getParams.toString());
            Request request = addHeaders(info.getHeaderData())
                    .url(getUrl)
                    .build();
            Call call = getOkHttpClient(info.getTime()).newCall(request);
            call.enqueue(new OkHttpClientCallBack(callBack, info));
            return call;
        }catch (Throwable e){
            // Unlike post, a failure here is only printed: the callback is not told and the caller
            // gets a null Call.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends no extra headers or parameters. The "img" type makes the callback skip the JSON "ret"
     * check, while transport failures are still retried as far as a new OkHttpInfo's retryNum
     * allows.
     */
    public Call getImge(String url, OkHttpInterface.CallBack callBack){
        try {
            OkHttpInfo info = new OkHttpInfo();
            info.setType("img");
            Request request = new Request.Builder()
                    .get()
                    .url(url).build();
            Call call = getOkHttpClient(info.getTime()).newCall(request);
            call.enqueue(new OkHttpClientCallBack(callBack, info));
            return call;
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 设置SSL证书校验
     * @param builder 客户端构建器
     */
    public void setSSL(OkHttpClient.Builder builder){
        // Passing a null KeyStore makes the factory use the platform's default certificates. If
        // any step throws, the exception is dropped and the builder keeps OkHttp's own default TLS
        // setup.
        try {
            // 使用系统默认的证书校验
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            // The first trust manager is cast to X509TrustManager, because OkHttp takes that same
            // manager together with the socket factory.
            final X509TrustManager trustManager = (X509TrustManager) trustManagerFactory.getTrustManagers()[0];
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            builder.sslSocketFactory(sslSocketFactory, trustManager);
        }catch (Throwable e){};
    }

    /**
     * okhttp请求回调
     */
    private class OkHttpClientCallBack extends OkHttpInterface{
        private CallBack callBack;
        private OkHttpInfo info;
        /**
         * The count belongs to this instance and carries across retries, because each re-sent call
         * is enqueued with this same object.
         */
        private int retryCount = 0;
        private OkHttpClientCallBack(CallBack callBack, OkHttpInfo info){
            this.callBack = callBack;
            this.info = info;
            setType(info.getType());
        }
        @Override
        public void onSuccess(final int code, final Call call, final Response response, final Object data) {
            try {
                if(info.getType().equals("img")){
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (callBack != null) callBack.onSuccess(code, call, response, data);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else{
                    // The body is checked only when its text is non-empty. A null data becomes the
                    // text "null", which JSONObject rejects, so it ends in the parse-failure
                    // branch below.
                    if(!TextUtils.isEmpty(String.valueOf(data))){
                        int ret = new JSONObject(String.valueOf(data)).optInt("ret", -1);
                        // A retry happens when the expected ret is not -999 (that value turns the
                        // check off), retries remain or retryNum is -1 (no limit), and "ret" (-1
                        // when absent) differs. With expected 0 and retryNum 2, replies of 1, 1, 1
                        // cause two re-sends and the third reply is delivered as a success.
                        if(info.getRet() != -999 && (retryCount < info.getRetryNum() || info.getRetryNum() == -1) && ret != info.getRet()){
                            retryCount++;
                            // Returning here keeps the rejected reply from reaching the caller.
                            getOkHttpClient(info.getTime()).newCall(call.request()).enqueue(OkHttpClientCallBack.this);
                            return;
                        }
                    }
                    // Posted to the main looper so the caller's handler runs on the UI thread; a
                    // throw inside that handler is only printed.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (callBack != null) callBack.onSuccess(code, call, response, data);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // A body that is not JSON, such as a proxy's error page, is reported as a failure
                // at once, without the retries.
                postFailure(code, call, "数据解析异常");
            }
        }

        @Override
        public void onFailure(final int code, final Call call, final String error) {
            // Failures use the same retry budget as "ret" mismatches, because both increment retryCount.
            if((retryCount < info.getRetryNum() || info.getRetryNum() == -1)){
                retryCount++;
                getOkHttpClient(info.getTime()).newCall(call.request()).enqueue(OkHttpClientCallBack.this);
                return;
            }
            // With retryNum 0 the first failure is delivered at once.
            postFailure(code, call, error);
        }

        /** Hands a failure to the caller on the main thread. */
        private void postFailure(final int code, final Call call, final String error) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (callBack != null) callBack.onFailure(code, call, error);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

}

package com.jaltano.wallpaper.iapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Maps OkHttp callbacks onto onSuccess/onFailure with a code and a readable message. A body that
 * can't be read is reported as a network failure; anything else thrown inside, including by the
 * handlers, is caught and printed, never rethrown. The response is closed once handled.
 */
public abstract class OkHttpInterface implements Callback {
    private String type = "";
    /**
     * Only "img" decodes the body as a Bitmap; any other value delivers the body string. A null
     * type makes equals throw inside the catch, so no callback fires.
     */
    public void setType(String type){
        this.type = type;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        try{
            String errorMessage = "网络异常";
            if(!TextUtils.isEmpty(e.getMessage())){
                // Only the exact message "timeout" gets the timeout text; any other non-empty
                // message gets the generic server failure text.
                errorMessage += " , " + (e.getMessage().equals("timeout") ? "连接超时" : "请求服务器失败");
            }
            // -1 marks a transport failure, so it never collides with an HTTP status code.
            onFailure(-1, call, errorMessage);
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    @Override
    public void onResponse(Call call, Response resp) throws IOException {
        try{
            if(resp.isSuccessful()){
                if(type.equals("img")){
                    // decodeStream returns null for a body that is not a decodable image, and that
                    // null is passed on as data.
                    Bitmap bitmap = BitmapFactory.decodeStream(resp.body().byteStream());
                    onSuccess(resp.code(), call, resp, bitmap);
                }else{
                    onSuccess(resp.code(), call, resp, resp.body().string());
                }
            }else{
                // Non-2xx responses report the HTTP code with the server's status message
                // appended.
                String errorMessage = "服务器异常 , " + resp.message();
                onFailure(resp.code(), call, errorMessage);
            }
        }catch(IOException e){
            onFailure(call, e);
        }catch(Throwable t){
            t.printStackTrace();
        }finally{
            resp.close();
        }
    }

    public abstract void onFailure(int code, Call call, String errorMessage);
    public abstract void onSuccess(int code, Call call, Response resp, Object data);

    public interface CallBack{
        void onFailure(int code, Call call, String errorMessage);
        void onSuccess(int code, Call call, Response resp, Object data);
    }
}

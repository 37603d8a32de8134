/*
 * Extends WebChromeClient to log page console output, forward load progress and let pages pick
 * files. A file request stores the page's callback, then showFile launches a picker through the
 * host Fragment with request code 1001. The host's onActivityResult must reach this class, which
 * delivers the chosen Uri or Uris to the stored callback and clears it. Single-Uri callbacks serve
 * the openFileChooser path and Uri array callbacks the onShowFileChooser path, chosen by API level
 * when the result comes back.
 */
package com.jaltano.wallpaper.view.webview;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.jaltano.wallpaper.utils.LogUtil;

public class BnWebChromeClient extends WebChromeClient {

    private Activity activity ;
    private Fragment fragment ;
    /**
     * Pending callbacks; one of each is held, and a new request overwrites the previous one.
     */
    private ValueCallback<Uri> valueCallback ;
    private ValueCallback<Uri[]> valueCallbackList ;
    private BaseWebView.OnProgressListener onProgressListener;
    /**
     * Request code used when launching the picker; results with any other code are ignored.
     */
    private final int INTENT_PHOTO = 1001 ;

    public BnWebChromeClient(Activity activity){
        this.activity = activity ;
    }

    public void setFragment(Fragment fragment){
        this.fragment = fragment ;
    }

    public void setOnProgressListener(BaseWebView.OnProgressListener onProgressListener){
        this.onProgressListener = onProgressListener ;
    }

    /**
     * Returning true marks the message handled, so it is logged only through LogUtil with its line
     * and source.
     */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        LogUtil.i("BnWebChromeClient",consoleMessage.message() + " -- From line "
                + consoleMessage.lineNumber() + " of "
                + consoleMessage.sourceId());
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if(null != onProgressListener){
            onProgressListener.onProgressChanged(view,newProgress);
        }
    }

    /**
     * These are not overrides of the public API; both store the single-Uri callback, and the
     * capture argument is ignored.
     */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType){
        valueCallback = uploadFile ;
        showFile(acceptType);
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        valueCallback = uploadFile ;
        showFile(acceptType);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        valueCallbackList = filePathCallback ;
        if(Build.VERSION.SDK_INT >= 21){
            if(null != fileChooserParams && fileChooserParams.getAcceptTypes().length > 0){
                showFile(fileChooserParams.getAcceptTypes()[0]);
            }else {
                showFile("*/*");
            }
        }
        return true ;
    }


    /**
     * Below API 19 uses ACTION_GET_CONTENT with the requested type; from 19 on it picks from
     * external images with that type. Without a fragment nothing is launched and the stored
     * callback stays pending.
     */
    private void showFile(String acceptType){
        LogUtil.d("[BnWebChromeClient] Start Select File , Type : " + acceptType) ;
        if(TextUtils.isEmpty(acceptType)){
            acceptType = "*/*" ;
        }
        Intent intent = new Intent() ;
        if(Build.VERSION.SDK_INT < 19){
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setType(acceptType) ;
        }else {
            intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, acceptType);
        }

        if(null != fragment){
            fragment.startActivityForResult(intent,INTENT_PHOTO);
        }
    }

    /**
     * Below API 21 hands back data.getData(). From 21 on it collects every ClipData item for
     * multi-select, but a non-null data string then replaces that array with a single Uri. Both
     * callbacks are cleared at the end, even after an exception, so a later request starts fresh.
     */
    private void seleteH5File(Intent data){
        try{
            if(Build.VERSION.SDK_INT < 21){
                if(null == valueCallback){
                    LogUtil.d("[BnWebChromeClient] The fileChooserParams is null") ;
                    return ;
                }
                Uri result = data.getData() ;
                valueCallback.onReceiveValue(result);
                LogUtil.d("[BnWebChromeClient] File Callback Success , < 21") ;
            }else {
                if(null == valueCallbackList){
                    LogUtil.d("[BnWebChromeClient] The fileChooserParamsList is null") ;
                    return ;
                }
                Uri[] results = null ;
                String dataString = data.getDataString() ;
                ClipData clipData = data.getClipData() ;
                if(null != clipData){
                    results = new Uri[clipData.getItemCount()] ;
                    for(int i = 0 ; i < clipData.getItemCount() ; i++){
                        ClipData.Item item = clipData.getItemAt(i) ;
                        results[i] = item.getUri() ;
                    }
                }
                if(null != dataString){
                    results = new Uri[]{Uri.parse(dataString)} ;
                }
                valueCallbackList.onReceiveValue(results);
                LogUtil.d("[BnWebChromeClient] File Callback Success , > 21") ;
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        valueCallback = null ;
        valueCallbackList = null ;
    }

    /**
     * On cancel the pending callback still receives a value, null for the array path, so the
     * WebView can open a chooser again; only the callback for the running API level is answered.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        if(requestCode == INTENT_PHOTO){
            if(resultCode == Activity.RESULT_OK){
                seleteH5File(data);
            }else {
                if(Build.VERSION.SDK_INT < 21 && null != valueCallback){
                    valueCallback.onReceiveValue(null == data ? null : data.getData());
                    valueCallback = null ;
                    return ;
                }
                if(Build.VERSION.SDK_INT >= 21 && null != valueCallbackList){
                    valueCallbackList.onReceiveValue(null);
                    valueCallbackList = null ;
                }
            }
        }
    }
}

/*
 * Wraps a WebView created for one Activity, configures it, and turns URL interceptions reported by
 * BnWebViewClient into app actions. The constructor builds the view and its settings, then
 * registers this object as that client's internal, external, HTTP and progress handler, so its
 * callbacks land in externalInterceptResult, interceptResult, httpInterceptResult and the page
 * progress methods. Custom commands arrive as a String array whose index 1 is the command name;
 * interceptResult maps it to a number and hands it to one handler, which decodes arguments and
 * either starts an Intent or calls a host listener. The tag given at construction changes how
 * plain http links are handled, and the host must set a Fragment and forward onActivityResult for
 * file picking to work.
 */
package com.jaltano.wallpaper.view.webview;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.jaltano.wallpaper.home.widget.SpecialActivity;
import com.jaltano.wallpaper.my.widget.OpenVipActivity;
import com.jaltano.wallpaper.my.widget.WithdrawRecordActivity;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.webview.iapi.BnOnProgressListener;
import com.jaltano.wallpaper.view.webview.iapi.BnWebExternalIntercept;
import com.jaltano.wallpaper.view.webview.iapi.BnWebHttpIntercept;
import com.jaltano.wallpaper.view.webview.iapi.BnWebIntercept;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;

public class BaseWebView implements BnWebIntercept , BnWebExternalIntercept
        , BnWebHttpIntercept , BnOnProgressListener{

    /**
     * Context for the WebView, both clients, Intents, toasts and the clipboard; every
     * startActivity call in this class goes through it.
     */
    private Activity activity ;
    /**
     * Page kind chosen by the host from the constants below; within this class only BULLETIN and
     * UPDATE change behaviour, in httpInterceptResult.
     */
    private String tag ;

    /**
     * 各页面主要是通过 Tag来加以区分特殊界面
     */
    public static final String TEL_SERVICE = "tel_service" ; //客服QQ微信跳转 - tel_service
    public static final String PERSONAL_CENTER = "personal_center" ; //个人中心 - personal_center
    public static final String H5_GAME = "h5_game" ; //H5游戏 - h5_game
    public static final String GAME_SPIRIT = "game_spirit" ; //游戏精灵 - game_spirit
    public static final String GAME_ACTIVITY = "game_activity" ; //游戏活动[开服表] - game_activity
    public static final String BULLETIN = "bulletin_board" ; //公告栏 - bulletin_board
    public static final String FULL_SCREEN = "full_screen" ; //APP-会员特权[全屏] - full_screen
    public static final String GIFT = "gift" ; //礼包 - gift
    public static final String PROTOCOL = "protocol" ; //隐私协议 - protocol
    public static final String FORUM = "forum" ; //论坛 - forum
    public static final String BUY = "buy" ; //购买会员 - buy
    public static final String UPDATE = "update" ; //APP版本更新 - update
    public static final String EXERCOSE = "exercise" ; //exercise

    private BnWebChromeClient bnWebChromeClient ;
    private WebView mWebView;
    private WebSettings mWebSettings;
    private BnWebViewClient bnWebViewClient ;

    /**
     * Host callbacks set through the setters below; most handlers return quietly when their
     * listener is null.
     */
    private OnBnInterceptListener onBnInterceptListener;
    private OnBnGameSpiritListener onBnGameSpiritListener;
    private OnExternalInterceptListener onExternalInterceptListener;
    private OnHttpInterceptListener onHttpInterceptListener ;
    private OnActivityPosterInterceptListener onActivityPosterInterceptListener ;
    private OnProgressListener onProgressListener ;

    /**
     * Builds and configures the WebView at once, so getWebView returns a ready view right after
     * construction.
     */
    public BaseWebView(Activity activity , String tag){
        this.activity = activity ;
        this.tag = tag ;
        init();
    }

    /**
     * Any Throwable while creating or configuring the WebView is printed and swallowed, so
     * construction itself does not throw from here.
     */
    private void init(){
        try {
            initView() ;
            initSetting() ;
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    private void initView(){
        mWebView = new WebView(activity) ;
    }

    /**
     * Returns headers for loadUrl: a Referer entry only when referer is non-empty, so
     * getHeaders("") yields an empty map and the page loads without extra headers.
     */
    public HashMap<String,String> getHeaders(String referer){
        HashMap<String,String> hashMap = new HashMap<>() ;
        if(!TextUtils.isEmpty(referer)){
            hashMap.put("Referer",referer) ;
        }
        return hashMap ;
    }


    private void initSetting(){
        /**
         * WebView Setting
         */
        mWebSettings = mWebView.getSettings() ;
        mWebSettings.setJavaScriptEnabled(true) ;
        mWebSettings.setAppCacheEnabled(true);
        mWebSettings.setTextZoom(100);
        String userAgent = mWebSettings.getUserAgentString();
        // Appends the BnConstant.INTERCEPT marker to the default user agent, separated by a space,
        // so it is sent in the User-Agent of every request this view makes.
        userAgent = userAgent + " " + BnConstant.INTERCEPT;
        mWebSettings.setUserAgentString(userAgent);
        mWebSettings.setDomStorageEnabled(true) ;
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true) ;
        mWebSettings.setMediaPlaybackRequiresUserGesture(false);
        CookieManager cookieManager = CookieManager.getInstance() ;
        cookieManager.setAcceptCookie(true) ;
        /** Webview Debug */
        if(Build.VERSION.SDK_INT >= 19){
            ApplicationInfo applicationInfo = activity.getApplicationInfo() ;
            if(0 != (applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)){
                WebView.setWebContentsDebuggingEnabled(true) ;
            }
        }

        // BnWebViewClient reports its interceptions back to this object through the four
        // interfaces it implements; without these registrations none of the handler methods below
        // would run.
        bnWebViewClient = new BnWebViewClient(activity) ;
        bnWebViewClient.setBnWebIntercept(this);
        bnWebViewClient.setBnWebExternalIntercept(this);
        bnWebViewClient.setBnWebHttpIntercept(this);
        bnWebViewClient.setBnOnProgressListener(this);
        mWebView.setWebViewClient(bnWebViewClient) ;

        // Progress updates and file chooser requests go to the chrome client, which
        // setOnProgressListener and setFragment configure later.
        bnWebChromeClient = new BnWebChromeClient(activity);
        mWebView.setWebChromeClient(bnWebChromeClient);
    }

    /**
     * WEB拦截执行流程:
     * 1 ----> externalInterceptResult  处理外部协议( 微信 TEL )
     * 2 ----> interceptResult  处理内部协议 ( 点击 , 从自己APP自身打开
     */

    @Override
    public void externalInterceptResult(String method, String fullPath) {
        /**
         * 微信 , 电话同理
         */
        switch (method){
            // Any method value other than these three is ignored.
            case BnConstant.WEIXIN :
                interceptFromWx(fullPath) ;
                break ;
            case BnConstant.TEL:
                telInterceptResult(fullPath) ;
                break ;
            case BnConstant.UNKNOWN:
                interceptFromApp(fullPath) ;
                break ;
        }
    }

    /**
     * Returns true on every path. The extension is the text after the last dot: for a link ending
     * in app.apk it is apk, while a link ending in a.apk?x=1 gives apk?x=1. File types go to an
     * external ACTION_VIEW handler with a toast; bulletin and update pages pass the link to the
     * host; every other page reloads it in this same WebView.
     */
    @Override
    public boolean httpInterceptResult(String httpUrl) {
        /**
         * 判断是文件下载操作
         */
        String[] urlParts = httpUrl.split("\\.");
        String extension = urlParts[urlParts.length-1];
        //判断是否属于文件类型，如果是文件类型则调用浏览器下载
        if (WebFileType.getInstance().isWebFileType(extension)) {
            MyCommon.showText(activity, "当前为 文件下载 , 请使用浏览器打开");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpUrl));
            activity.startActivity(intent);
            return true ;
        } else {
            switch (tag){
                /** 升级或者公告等不需要在本页面进行展示 */
                case BULLETIN :
                case UPDATE:
                    interceptFromHttp(httpUrl) ;
                    return true ;
                default:
                    // Loads in place with no Referer header, because getHeaders receives an empty
                    // string.
                    mWebView.loadUrl(httpUrl, getHeaders(""));
                    return true ;
            }
        }
    }


    /**
     * Two-stage dispatch: the first switch maps the command name at index 1 to an action number,
     * the second calls its handler. The array must hold at least two elements. Unknown commands
     * leave action at -1 and nothing happens; outweb and fly become actions 3 and 4, and both open
     * the link externally through interceptFromFly.
     */
    @Override
    public void interceptResult(String[] result) {
        /**
         * 优先拦截客制化协议
         */
        LogUtil.d("interceptResult result:"+ Arrays.toString(result));
        int action = -1 ;
        switch (result[1]){
            case BnConstant.POSTER :
                action = 0 ;
                break ;
            case BnConstant.COLOSE_WEB :
                action = 1 ;
                break ;
            case BnConstant.GO_WEB :
                action = 2 ;
                break ;
            case BnConstant.OUT_WEB :
                action = 3 ;
                break ;
            case BnConstant.FLY_WEB :
                action = 4 ;
                break ;
            case BnConstant.COPY_WEB :
                action = 5 ;
                break ;
            case BnConstant.INPUT_TEXT :
                action = 6 ;
                break ;
            case BnConstant.VIEW :
                action = 7 ;
                break ;
            default:
                break ;
        }

        switch (action){
            /**
             * 广告页
             */
            case 0 :
                interceptFromPoster(result) ;
                break ;
            case 1 :
                interceptFromClose(result) ;
                break ;
            case 2 :
                interceptFromGo(result) ;
                break ;
            case 3 :
            case 4 :
                interceptFromFly(result) ;
                break ;
            case 5 :
                interceptFromCopy(result) ;
                break ;
            case 6 :
                /** 输入字符串并且拦截 */
                interceptSetInputText(result) ;
                break ;
            case 7 :
                /** APP页面跳转 如: app://view/vip */
                interceptJumpPage(result) ;
                break ;
        }
    }

    /**
     * 广告页: 解析奖励与类型参数后交给监听处理
     */
    protected void interceptFromPoster(String[] interceptResult){
        // Needs a listener and at least four elements. Index 2 is split on commas: for reward,5
        // the reward is reward and rewardNumber the decoded 5; if the first part is anything else,
        // rewardNumber stays empty. Index 3 is split too: for cb,a,b the callback is cb and
        // requestParams a,b; only the first three parts are read, and with fewer than three
        // requestParams stays empty. Decoding errors are printed and the listener is not called.
        try{
            if(null == onActivityPosterInterceptListener){
                return ;
            }
            if(interceptResult.length < 4){
                return ;
            }
            String[] rewardParts = interceptResult[2].split(",") ;
            String reward = rewardParts[0] ;
            String rewardNumber = "" ;
            if(reward.equals("reward")){
                if(rewardParts.length >= 2){
                    rewardNumber = URLDecoder.decode(rewardParts[1],"utf-8") ;
                }
            }
            String[] callbackParts = interceptResult[3].split(",") ;
            String jsCallback = callbackParts[0] ;
            String requestParams = "" ;
            if(callbackParts.length >= 3){
                requestParams = callbackParts[1] + "," + callbackParts[2] ;
            }
            onActivityPosterInterceptListener.interceptAdPoster(reward,rewardNumber,jsCallback,requestParams);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**关闭页面

     app://pclose/1 点击左右角x关闭窗口 --> right

     app://pclose/2 back关闭窗口 ----> back

     app://pclose 通用形式
     */
    protected void interceptFromClose(String[] interceptResult){
        // Without a listener the command is dropped. No argument means generic close (0); argument
        // 1 or 2 maps to status 1 or 2; any other argument leads to no call.
        if(null == onBnInterceptListener){
            return ;
        }
        if(interceptResult.length <= 2){
            /**
             * 通用关闭
             */
            onBnInterceptListener.interceptClos(0);
        }else {
            /**
             * 右上角X
             */
            if(interceptResult[2].equals("1")){
                onBnInterceptListener.interceptClos(1);
            }else if(interceptResult[2].equals("2")){
                /**
                 * back
                 */
                onBnInterceptListener.interceptClos(2);
            }
        }
        return ;
    }

    /**
     跳转 -- p[]://go/协议编辑地址( 需编码 如中文 )

     app://go/xxxxxxx //跳转页面

     该协议传输内容为编码后的文本，所以需要在安卓程序中进行解码

     bnapp://go/xxxxxxx
     */

    protected void interceptFromGo(String[] interceptResult){
        if(null == onBnInterceptListener){
            return ;
        }
        // Index 2 is the URL-decoded target and a decoded index 3 is passed as extra. Only arrays
        // of exactly three or four elements lead to a call; a two-element array throws on index 2,
        // which the catch prints.
        try {
            String url = URLDecoder.decode(interceptResult[2],"utf-8") ;
            if(interceptResult.length == 3){
                onBnInterceptListener.interceptGo(url,"");
            }else if(interceptResult.length == 4){
                String param = URLDecoder.decode(interceptResult[3],"utf-8") ;
                onBnInterceptListener.interceptGo(url,param);
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     跳转 -- 转浏览器
     */
    protected void interceptFromFly(String[] interceptResult){
        // Opens the decoded link at index 2 with ACTION_VIEW, letting the system pick the browser
        // or app; with no argument nothing happens, and a failure such as no matching activity is
        // printed.
        try{
            if(interceptResult.length > 2){
                try {
                    String out = URLDecoder.decode(interceptResult[2],"utf-8") ;
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(out));
                    activity.startActivity(intent) ;
                }catch (Throwable throwable){
                    throwable.printStackTrace();
                }
            }
        }catch (Throwable throwable){}
    }

    /**
     APP复制

     bnapp://copy/xxxxxxx //复制功能 xxxxxxx 已经过 urlencode，客户端需要 urldecode 解码后再复制
     */
    protected void interceptFromCopy(String[] interceptResult){
        // Decodes index 2 and puts it on the system clipboard as plain text labelled text, then
        // shows a success toast; without an argument nothing is copied.
        if(interceptResult.length > 2){
            try {
                String copyTitle = URLDecoder.decode(interceptResult[2],"utf-8") ;
                ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE) ;
                ClipData clipData = ClipData.newPlainText("text",copyTitle) ;
                clipboardManager.setPrimaryClip(clipData) ;
                MyCommon.showText(activity,"复制成功");
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
        }
    }

    /**
     * A.app://itext/需要输入的字符串；  //输入字符


     */
    protected void interceptSetInputText(String[] interceptResult){
        // On success the decoded text is delivered and the method returns; when the argument is
        // missing or decoding or delivery throws, control falls through and an empty string is
        // sent instead, provided the listener is set.
        if(interceptResult.length > 2){
            try {
                String inputText = URLDecoder.decode(interceptResult[2],"utf-8") ;
                onBnGameSpiritListener.setWebInputText(inputText);
                return;
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
        }
        if(null != onBnGameSpiritListener)
            onBnGameSpiritListener.setWebInputText("");
    }

    /**
     • 提现页 app://view/tixian

     • VIP页 app://view/vip
     */

    protected void interceptJumpPage(String[] interceptResult){
        // Index 2 names the page: tixian opens WithdrawRecordActivity, vip opens OpenVipActivity,
        // and topic opens SpecialActivity with index 3 as the topicid extra, passed undecoded and
        // only when present. Other names are ignored.
        if(interceptResult.length > 2){
            try {
                switch (interceptResult[2]){
                    case BnConstant.VIEW_TIXIAN :
                        /**
                         * 提现页
                         */
                        activity.startActivity(new Intent(activity, WithdrawRecordActivity.class));
                        break ;
                    case BnConstant.VIEW_VIP :
                        /**
                         * VIP页
                         */
                        activity.startActivity(new Intent(activity, OpenVipActivity.class));
                        break ;
                    /**
                     * 专题活动等
                     * bnapp://view/topic/xxxx
                     */
                    case BnConstant.VIEW_TOPIC : {
                        if(interceptResult.length >= 4){
                            String topic = interceptResult[3] ;
                            Intent intent = new Intent(activity, SpecialActivity.class) ;
                            intent.putExtra("topicid",topic) ;
                            activity.startActivity(intent);
                        }
                        break ;
                    }
                }
            }catch (Throwable throwable){
                throwable.printStackTrace();
            }
        }
    }

    /**
     * 拦截微信 交由系统处理
     * @param url
     */
    protected void interceptFromWx(String url){
        // Any failure, such as no app registered for the link, shows a toast asking the user to
        // confirm the app is installed.
        try{
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent) ;
        }catch (Throwable throwable){
            MyCommon.showText(activity,"请确认是否已安装微信App");
        }
    }

    /**
     * 拨打电话
     * @param url
     */
    public void telInterceptResult(String url){
        LogUtil.d("intercept tel: " + url);
        try {
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            activity.startActivity(intent);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * APP协议交由系统处理,跳转到其他APP
     */
    protected void interceptFromApp(String url){
        try{
            // Used for unknown schemes; launch failures such as no handling app are printed and
            // the page stays as it is.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)) ;
            activity.startActivity(intent);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
    }

    /**
     * 需求拦截HTTP
     */
    protected void interceptFromHttp(String url){
        // Passes bulletin and update links to the host; with no listener the link is dropped,
        // while httpInterceptResult still returns true.
        if(null != onHttpInterceptListener)
            onHttpInterceptListener.interceptHttp(url);
    }

    public void setOnBnInterceptListener(OnBnInterceptListener onBnInterceptListener){
        this.onBnInterceptListener = onBnInterceptListener ;
    }

    public void setOnBnGameSpiritListener(OnBnGameSpiritListener onBnGameSpiritListener){
        this.onBnGameSpiritListener = onBnGameSpiritListener ;
    }

    public void setOnExternalInterceptListener(OnExternalInterceptListener onExternalInterceptListener){
        this.onExternalInterceptListener = onExternalInterceptListener ;
    }

    public void setOnHttpInterceptListener(OnHttpInterceptListener onHttpInterceptListener){
        this.onHttpInterceptListener = onHttpInterceptListener ;
    }

    public void setOnActivityPosterInterceptListener(OnActivityPosterInterceptListener onActivityPosterInterceptListener){
        this.onActivityPosterInterceptListener = onActivityPosterInterceptListener ;
    }

    /**
     * The three page callbacks come from BnWebViewClient and are forwarded unchanged to the host's
     * listener when one is set.
     */
    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        if(null != onProgressListener){
            onProgressListener.onPageStarted(webView,url,bitmap);
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        if(null != onProgressListener){
            onProgressListener.onPageFinished(webView,url);
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest resourceRequest, WebResourceError resourceError) {
        if(null != onProgressListener){
            onProgressListener.onReceivedError(webView,resourceRequest,resourceError);
        }
    }

    /**
     * Also hands the listener to the chrome client, because onProgressChanged is reported there
     * rather than through the view client.
     */
    public void setOnProgressListener(OnProgressListener onProgressListener){
        this.onProgressListener = onProgressListener ;
        /**
         * WebChromeClient
         */
        bnWebChromeClient.setOnProgressListener(onProgressListener);
    }

    /**
     * The chrome client launches its picker only through this fragment, so file inputs open
     * nothing until one is set.
     */
    public void setFragment(Fragment fragment){
        bnWebChromeClient.setFragment(fragment);
    }

    /**
     * Select File onActivityResult Callback
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host must forward its own onActivityResult here so the chrome client can deliver the
        // chosen file back to the page.
        bnWebChromeClient.onActivityResult(requestCode, resultCode, data);
    }

    public WebView getWebView(){
        return mWebView;
    }

    /**
     * Positive sizes are treated as dp and converted to pixels; zero or negative values pass
     * unchanged, so -1 and -2 keep their RelativeLayout meaning of MATCH_PARENT and WRAP_CONTENT.
     */
    public void setWebViewInfo(int width,int height){
        int widthPx = width ;
        int heightPx = height ;
        if(width > 0){
            widthPx = DensityUtil.dip2px(activity,width) ;
        }
        if(height > 0){
            heightPx = DensityUtil.dip2px(activity,height) ;
        }
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(widthPx,heightPx);
        mWebView.setLayoutParams(relativeParams);
    }

    /**
     * interceptClos receives 0, 1 or 2 as chosen in interceptFromClose; interceptGo receives the
     * decoded target and extra, with an empty extra when none was given.
     */
    public interface OnBnInterceptListener{
        /**
         * 关闭窗口
         * @param closeStatus
         * 0 --- > 通用关闭
         * 1 --- > 右上角x
         * 2 --- > back键
         */
        void interceptClos(int closeStatus) ;
        void interceptGo(String title,String extra) ;
    }

    public interface OnBnGameSpiritListener{
        void setWebInputText(String text) ;
    }

    public interface OnExternalInterceptListener{}

    public interface OnHttpInterceptListener{
        void interceptHttp(String httpUrl) ;
    }

    /**
     * Receives the four values parsed in interceptFromPoster: reward kind, decoded reward number,
     * callback name and the comma-joined request parameters.
     */
    public interface OnActivityPosterInterceptListener{
        void interceptAdPoster(String reward,String rewardNumber,String id,String extra) ;
    }

    /**
     * Started, finished and error events arrive through BaseWebView from the view client, while
     * onProgressChanged comes straight from BnWebChromeClient.
     */
    public interface OnProgressListener{
        void onPageStarted(WebView webView, String url, Bitmap bitmap);
        void onPageFinished(WebView webView, String url) ;
        void onProgressChanged(WebView webView, int newProgress);
        void onReceivedError(WebView webView, WebResourceRequest resourceRequest, WebResourceError resourceError);
    }

}

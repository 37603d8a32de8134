/*
 * Holds the string keys shared by the WebView classes: scheme names for external routing, the
 * marker appended to the user agent, custom command names matched at index 1 of an intercepted
 * command, and page names for the view command.
 */
package com.jaltano.wallpaper.view.webview;

public class BnConstant {

    public static final String HTTP = "http" ;
    public static final String HTTPS = "https" ;
    public static final String WEIXIN = "weixin" ;
    public static final String INTERCEPT = "f23ed13e";     //拦截标识—— f23ed13e
    public static final String TEL = "tel" ;              //电话
    public static final String UNKNOWN = "unknown" ;    //未知协议

    /**
     * 客制化拦截协议
     */
    public static final String POSTER = "poster" ;        //广告页
    public static final String COLOSE_WEB = "pclose" ;    //关闭页面
    public static final String GO_WEB = "go" ;            //跳转至新页面
    public static final String OUT_WEB = "outweb" ;       //跳转至外部浏览器
    public static final String FLY_WEB = "fly" ;          //跳转至第三方APP浏览器
    public static final String COPY_WEB = "copy" ;          //复制功能
    public static final String INPUT_TEXT = "itext" ;     //输入

    /**
     * Targets of the view command; BaseWebView routes tixian, vip and topic to screens.
     */
    public static final String VIEW = "view" ;
    public static final String VIEW_TIXIAN = "tixian" ;

    public static final String VIEW_VIP = "vip" ;
    public static final String VIEW_TOPIC = "topic" ;
    public static final String VIEW_RED = "tiantianred" ;
    public static final String VIEW_LUCKTURN = "luckturntable" ;

}

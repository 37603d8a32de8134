/*
 * Holds the string keys used as request parameter names, grouped into nested classes by the
 * request they belong to: init, feedback, login, device info, topic and image lists, purchases,
 * welfare and web-view jumps. Only constants are declared and nothing here builds or sends a
 * request, so each value's spelling must match what the receiving side expects.
 */
package com.jaltano.wallpaper.utils;

public class ParamsKey {

    //初始化
    public static class INIT {

        //uid
        public static final String UID = "uid";
        //应用id
        public static final String APP_ID = "appid";
        //应用版本号
        public static final String APP_VERSION = "appv";
        //操作系统类型
        public static final String OS = "os";

        //设备id
        public static final String DID = "did";
        //请求时间戳
        public static final String TIME = "time";
        //包名
        public static final String PACKAGE = "package";
        //请求验证签名
        public static final String SIGN = "sign";
        //sdk token
        public static final String TOKEN = "token";
        // ab测试组
        public static final String AB_CONF_ID = "ab_conf_id";
        public static final String AB_RULE_ID = "ab_rule_id";
    }

    //反馈参数
    public static class FeedBack {
        public static final String TYPE = "type";
        public static final String CTN = "ctn";
    }


    //登录参数
    public static class LOGIN {
        /**
         * Its value "type" is the same string as FeedBack.TYPE, so the two constants produce the
         * same key on the wire and differ only by which group the caller picks.
         */
        public static final String LOGIN_TYPE = "type";
        public static final String WX_CODE = "wx_code";
    }

    //app信息
    public static class OS {
        public static final String IMEI_CODE = "imei";
        public static final String OAID_CODE = "oaid";
        public static final String CHANNEL = "channel";
        public static final String OSV = "osv";
        public static final String DN = "dn";
    }

    //专题列表参数
    public static class Topic {
        public static final String KW = "kw";
        public static final String LIMIT = "limit";
        public static final String OFFSET = "offset";

        /**
         * The field name OPTION does not match the key actually sent, which is "op"; search for
         * the value, not the name, when tracing its use.
         */
        public static final String OPTION = "op";

        public static final String FIRST = "first";
        public static final String TOPIC_ID = "topicid";
    }

    //媒体列表参数
    public static class ImageList {
        public static final String IMG_ID = "imgid";
        public static final String IMG_KIND = "imgkind";
        public static final String S_WIDTH = "swidth";
        public static final String S_HEIGHT = "sheight";
        public static final String IMG_TYPE = "imgtype";
    }

    //购买接口
    public static class Buy {
        public static final String KIND = "kind";
        public static final String PRODUCT_ID = "product_id";
        public static final String SN = "sn";
        public static final String TOTAL = "total";
    }


    //福利接口
    public static class Welfare {
        //event 领取规则
        public static final String EVENT = "event";
        /**
         * Spelled "img_id" with an underscore, unlike ImageList.IMG_ID which is "imgid", so the
         * two constants cannot be swapped between welfare and image-list requests.
         */
        public static final String IMG_ID = "img_id";
        public static final String TASK_ID = "task_id";
    }


    //WebView带参数跳转的参数
    public static class WebView {
        public static final String WEB_V = "webv"; //版本号
        public static final String ACTID = "actid"; //活动id
    }

}

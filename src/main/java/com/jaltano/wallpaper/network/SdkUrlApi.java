/*
 * Holds the server addresses that requests are sent to: two base hosts and, in the nested URL
 * class, endpoint addresses built from BASE_URL plus fixed paths. The privacy addresses are
 * absolute and do not use BASE_URL.
 */
package com.jaltano.wallpaper.network;

/**
 * @Description: 请求网络资源地址
 */

public final class SdkUrlApi
{
    /**
     * BASE_URL is not final, and the URL constants copy it once, when the nested class is first
     * initialised. A new value set after that point does not reach them; only a change made before
     * URL is first used is seen.
     */
    public static String BASE_URL = "https://devapi.appserver.example";
    public static String BASE_TJ_URL = "https://tj.appserver.example";

    /**
     * Because BASE_URL is not a constant, these fields are worked out at class initialisation and
     * are not inlined into the classes that read them.
     */
    public static final class URL
    {
        public static final String INIT = BASE_URL + "/mileren/user/init";
        public static final String INIT_CONFIG = BASE_URL + "/mileren/user/conf";
        public static final String FEED_BACK = BASE_URL + "/mileren/user/feedback";
        public static final String TOPIC_SLIDE = BASE_URL + "/mileren/topic/slide";
        public static final String TOPIC_LIST = BASE_URL + "/mileren/topic/list";
        public static final String TOPIC_IMG_LIST = BASE_URL + "/mileren/topic/images";
        public static final String TOPIC_INFO = BASE_URL + "/mileren/topic/info";
        public static final String TOPIC_IMG_LIKE = BASE_URL + "/mileren/topic/like";
        public static final String HOT_WORDS = BASE_URL + "/mileren/search/hotwords";
        public static final String SEARCH = BASE_URL + "/mileren/search/results";
        public static final String IMG_LIST = BASE_URL + "/mileren/image/list";
        public static final String LIKE_IMG = BASE_URL + "/mileren/image/like";
        public static final String USER_LIKES = BASE_URL + "/mileren/image/userlikes";
        public static final String USER_INFO = BASE_URL + "/mileren/user/info";
        public static final String WX_LOGIN = BASE_URL + "/mileren/user/login";
        public static final String WX_BIND = BASE_URL + "/mileren/user/wxbind";
        public static final String VIP_BUY = BASE_URL + "/mileren/fu/init";
        public static final String GET_ORDER_STATE = BASE_URL + "/mileren/fu/state";
        public static final String WALLET_INIT = BASE_URL + "/mileren/wallet/init";
        public static final String WALLET_EGGS = BASE_URL + "/mileren/wallet/eggs";
        public static final String WALLET_WITHDRAW = BASE_URL + "/mileren/wallet/withdraw";
        public static final String WITHDRAW_RECORD = BASE_URL + "/mileren/wallet/record";
        public static final String WELFARE_INIT = BASE_URL + "/mileren/welfare/init";//福利页面初始化接口
        public static final String WELFARE_EVENT = BASE_URL + "/mileren/event/push";//激励事件上报接口
        public static final String WELFARE_SIGNIN = BASE_URL + "/mileren/welfare/signin";//每日签到
        public static final String WELFARE_WATCH = BASE_URL + "/mileren/welfare/watch";//每日看视频
        public static final String WELFARE_TASKREC = BASE_URL + "/mileren/welfare/taskrec";//任务积分领取
        public static final String WELFARE_TASK_GOLD = BASE_URL + "/mileren/welfare/task";//任务金币领取
        /*隐私协议*/
        public static final String PRIVACY_INDEX = "https://api.appserver.example/index/privacy/index/";
        /**
         * These privacy addresses end with a slash and name their own host, so changing BASE_URL
         * does not affect them.
         */
        public static final String PRIVACY_MONTHLY = "https://api.appserver.example/index/privacy/monthly/";
        public static final String PRIVACY_USER = "https://api.appserver.example/index/privacy/user/";
        public static final String PRIVACY_MEMBER = "https://api.appserver.example/index/privacy/member/";
    }

}

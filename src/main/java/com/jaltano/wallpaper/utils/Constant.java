/*
 * Groups string constants used across the app: report interface and event names, image and banner
 * list types, preference file and key names, and a web view version. Values are sent or stored
 * exactly as written, so changing one changes what reports carry or which stored flag is read.
 */
package com.jaltano.wallpaper.utils;

public class Constant {

    /**
     * HttpProtobuf passes FLOW_START, FLOW_AD and FLOW_EVENT as the interface name of each
     * request.
     */
    public static class PushEvent {

        // 块状事件
        public static final String COLLECTD = "collectd";
        // dom挂载、卸载事件
        public static final String DOWND = "downd";
        // 广告相关事件
        public static final String FLOW_AD = "flowAd";
        // 频繁事件
        public static final String FLOW_EVENT = "flowEvent";
        // 启动事件
        public static final String FLOW_START = "flowStart";
        // 设置到后端的事件
        public static final String SETD = "setd";
        // 视区事件
        public static final String VIEWD = "viewd";

        /**
         * Values go out as the event field of reports. HttpProtobuf sends CURRENCY for currency
         * events and compares successful events with FIRST_LAUNCH and FIRST_MAIN to set stored
         * flags.
         */
        public static class Event {
            // 点击事件
            public static final String BUTTON = "button";
            // 购买VIP
            public static final String BUYVIP = "buyvip";
            // 第一次点击后上传
            public static final String CLI_PUSH = "cli_push";
            // 点击弹窗
            public static final String CLI_TOPIC_POP = "cli_topic_pop";
            // 更新弹窗
            public static final String CLI_UPDATE = "cli_update";
            // 输入热词
            public static final String CLI_WORD = "cli_word";
            // 货币相关
            public static final String CURRENCY = "currency";
            // 翻倍
            public static final String DOUBLE = "double";
            // 翻倍完成
            public static final String DOUBLE_FIN = "double_fin";
            // 下载
            public static final String DOWN = "down";
            // 彩蛋
            public static final String EGG = "egg";
            // 点击紧急入口
            public static final String FIND_CLI = "find_cli";
            // 滑动紧急入口
            public static final String FIND_SLIDE = "find_slide";
            // 第一次打开APP
            public static final String FIRST_LAUNCH = "first_launch";
            // 第一次进入首页
            public static final String FIRST_MAIN = "first_main";
            // float相关
            public static final String FLOAT = "float";
            // 点击动态链接
            public static final String GO = "go";
            // 启动APP
            public static final String LAUNCH = "launch";
            // 登录
            public static final String LOGIN = "login";
            // 登陆完成
            public static final String LOGIN_FIN = "login_fin";
            // 打开APP
            public static final String MAIN = "main";
            // 输入文字
            public static final String MES = "mes";
            // 打开方式
            public static final String METHOD = "method";
            // 支付
            public static final String PAY = "pay";
            // 支付情况
            public static final String PAY_RES = "pay_res";
            // 弹窗
            public static final String POP = "pop";
            // 关闭弹窗
            public static final String POP_CLI = "pop_cli";
            // 隐私政策
            public static final String PRIVACY = "privacy";
            // receive 消息接收
            public static final String RECE = "rece";
            // 奖励
            public static final String REWARD = "reward";
            // 搜索
            public static final String SEARCH = "search";
            // 搜索到的结果
            public static final String SEARCH_RES = "search_res";
            // 设置
            public static final String SET = "set";
            // 修改值
            public static final String SET_FIN = "set_fin";
            // 签到
            public static final String SIGN = "sign";
            // 在应用内看时滑动
            public static final String SLIDE = "slide";
            public static final String SMASH = "smash";
            // smash奖励
            public static final String SMASH_REWARD = "smash_reward";
            // 点击开屏
            public static final String SPLASH_CLI = "splash_cli";
            // 开屏展示
            public static final String SPLASH_SHOW = "splash_show";
            // 查看内容
            public static final String TOPIC_CLI = "topic_cli";
            // 作品列表显示浮层
            public static final String TOPIC_LIST = "topic_list";
            // 点击作品列表的作品
            public static final String TOPIC_LIST_CLI = "topic_list_cli";
            // 解锁
            public static final String UNLOCK = "unlock";
            // 点击解锁
            public static final String UNLOCK_CLI = "unlock_cli";
            // 解锁页面关闭返回
            public static final String UNLOCK_CLO = "unlock_clo";
            // 解锁完成
            public static final String UNLOCK_FIN = "unlock_fin";
            // 解锁后
            public static final String UNLOCK_N = "unlock_n";
            // 查看
            public static final String VIEW = "view";
            // 观看视频广告
            public static final String WATCH = "watch";
            // 观看视频广告完成
            public static final String WATCH_FIN = "watch_fin";
            public static final String WD = "wd";
            // 打开福利弹窗
            public static final String WELFARE = "welfare";
        }
    }

    /**
     * 图片接口的参数type的列表
     */
    public static class Image {

        /**
         * SEARCH and TOPIC share their values with Event.SEARCH and Banner.ListType.TOPIC, so the
         * value alone does not tell which group a string came from.
         */
        public static class ListType {
            // 发现
            public static final String FIND = "find";
            // 热门
            public static final String HOT = "hot";
            // 我的下载
            public static final String MY_DOWNLOAD = "my_download";
            // 我的喜欢
            public static final String MY_LIKE = "my_like";
            // 搜索
            public static final String SEARCH = "search";
            // 主题
            public static final String TOPIC = "topic";
        }

        // 头像
        public static final String AVATAR = "avatar";
        // 图片
        public static final String IMG = "img";
        // 动态图片
        public static final String LIVE = "live";
    }


    /**
     * Banner list types; TOPIC holds the same "topic" value as Image.ListType.TOPIC.
     */
    public static class Banner {

        public static class ListType {
            // banner
            public static final String BANNER = "banner";
            // 主题
            public static final String TOPIC = "topic";
        }
    }

    /**
     * HttpProtobuf writes true into the FIRST_DATA file under F_LAUNCH or F_SHOW_HOME once the
     * matching first event is reported successfully.
     */
    public static class SpName{
        public static final String FIRST_DATA = "first_data";
        public static final String SLIDE_DATA = "slide_data";

        public static class Key{
            /**
             * Set to true after a first_launch report succeeds.
             */
            public static final String F_LAUNCH = "f_launch";
            /**
             * Set to true after a first_main report succeeds.
             */
            public static final String F_SHOW_HOME = "f_show_home";
        }
    }

    /**
     * webview相关
     */
    public static class WebView {

        // 当前webView的版本号
        public static final String WEB_VERSION = "1";
    }
}

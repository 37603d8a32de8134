/*
 * Keeps the user/init response as one app-wide object. getInitData returns a shared instance that
 * stays empty until a parsed response is installed with setInitInfo, and the installed content can
 * also be edited in place through its setters. Content carries the identity, token, profile and
 * encrypted VIP data, plus three nested blocks: membership prices, a popup advertisement and a
 * new-version notice. Identity, profile and vip fields have setters; the A/B ids, update_conf and
 * the nested blocks are read-only after parsing.
 */
package com.jaltano.wallpaper.entity;

/**
 * user/init 的返回：Gson 解析整个 {ret, msg, content}，只用到 content。
 */
public class InitInfo {

    /**
     * Shared instance that starts empty and is reached through getInitData.
     */
    private static InitInfo initInfo;
    /**
     * Null until the first successful init.
     */
    private Content content;

    /**
     * Returns the shared instance and creates an empty one on the first call.
     */
    public static InitInfo getInitData() {
        // Before setInitInfo is called, this returns an instance whose getContent() is null, so
        // check it before chaining getInitData().getContent().
        if (initInfo == null) {
            initInfo = new InitInfo();
        }
        return initInfo;
    }

    /**
     * This replaces the static shared instance for all callers, not this object's own fields.
     */
    public void setInitInfo(InitInfo initInfo) {
        InitInfo.initInfo = initInfo;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    /**
     * The setters let the stored content be updated in place without replacing the shared
     * InitInfo.
     */
    public static class Content {
        private String uid;
        private String token;
        private String wx_appid;
        private String ab_conf_id;
        private String ab_rule_id;
        private String update_conf;// "1" 重新请求 user/conf
        private String avatar_url;
        /**
         * An int, so an absent value reads as 0, while the string fields read as null.
         */
        private int bind_type;
        private String nickname;
        private boolean wx_bind;
        private String vip;// 加密的会员信息
        private Products products;
        private Windows windows;
        private NewVersion new_version;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public String getWx_appid() {
            return wx_appid;
        }

        public void setWx_appid(String wx_appid) {
            this.wx_appid = wx_appid;
        }

        public String getAb_conf_id() {
            return ab_conf_id;
        }

        public String getAb_rule_id() {
            return ab_rule_id;
        }

        public String getUpdate_conf() {
            return update_conf;
        }

        public String getAvatar_url() {
            return avatar_url;
        }

        public void setAvatar_url(String avatar_url) {
            this.avatar_url = avatar_url;
        }

        public int getBind_type() {
            return bind_type;
        }

        public void setBind_type(int bind_type) {
            this.bind_type = bind_type;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public boolean isWx_bind() {
            return wx_bind;
        }

        public void setWx_bind(boolean wx_bind) {
            this.wx_bind = wx_bind;
        }

        public String getVip() {
            return vip;
        }

        public void setVip(String vip) {
            this.vip = vip;
        }

        public Products getProducts() {
            return products;
        }

        public Windows getWindows() {
            return windows;
        }

        public NewVersion getNew_version() {
            return new_version;
        }
    }

    /**
     * 会员价格，单位分。
     */
    public static class Products {
        /**
         * Strings in fen, e.g. "1200" is 12.00 yuan; parse them before formatting, and expect null
         * on an unfilled instance.
         */
        private String month;
        private String year;
        private String life;

        public String getMonth() {
            return month;
        }

        public String getYear() {
            return year;
        }

        public String getLife() {
            return life;
        }
    }

    /**
     * 弹窗广告
     */
    public static class Windows {
        private String img_url;
        private String url;
        private String scheme;
        private String name;

        public String getImg_url() {
            return img_url;
        }

        public String getUrl() {
            return url;
        }

        public String getScheme() {
            return scheme;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * 新版本提示
     */
    public static class NewVersion {
        /**
         * appv is a version string; nothing here compares it with the installed version, so
         * callers must do that themselves.
         */
        private String appv;
        private String desc;
        private String url;

        public String getAppv() {
            return appv;
        }

        public String getDesc() {
            return desc;
        }

        public String getUrl() {
            return url;
        }
    }
}

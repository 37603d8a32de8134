/*
 * Holds the signed-in user's state as one mutable singleton that cannot be replaced, so every
 * update writes fields on the instance returned by getUserInfo. Login state is held twice, as
 * wx_bind and as login, and the two flags are set independently. The nested Entity wrapper carries
 * one value of any type and has a fluent setter.
 */
package com.jaltano.wallpaper.entity;

/**
 * 当前用户，只在内存中，由 LoginManager 从 init、info、login 的返回填充。
 */
public class UserInfo {

    private static UserInfo userInfo;
    private String uid;
    private String token;
    private String nickname;
    private String avatar_url;
    private int bind_type;
    private boolean wx_bind;// 已绑定微信即视为已登录
    private boolean login;
    private String vip;// 加密的会员信息
    private String vipStatus;// "1" 会员
    private String vipTime;// 会员到期时间, "9999-99-99" 终身
    /**
     * A count kept as a string; parse it before adding or subtracting.
     */
    private String coin;// 金币数量

    /**
     * Returns the shared instance and creates an empty one on the first call.
     */
    public static UserInfo getUserInfo() {
        // The instance lives only as long as the process; a new process starts with every field
        // null, false or 0.
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public void setBind_type(int bind_type) {
        this.bind_type = bind_type;
    }

    public boolean isWx_bind() {
        return wx_bind;
    }

    public void setWx_bind(boolean wx_bind) {
        this.wx_bind = wx_bind;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getVipStatus() {
        return vipStatus;
    }

    public void setVipStatus(String vipStatus) {
        this.vipStatus = vipStatus;
    }

    public String getVipTime() {
        return vipTime;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }

    public String getCoin() {
        return coin;
    }

    public void setCoin(String coin) {
        this.coin = coin;
    }

    /**
     * Carries what updateUserInfo reads from: an InitInfo or the raw "content" JSONObject.
     */
    public static class Entity<T> {
        private T entity;

        /**
         * setEntity returns this, so new Entity<InitInfo>().setEntity(info) builds and fills a
         * wrapper in one expression.
         */
        public T getEntity() {
            return entity;
        }

        public Entity<T> setEntity(T entity) {
            this.entity = entity;
            return this;
        }
    }
}

/*
 * Holds the remote configuration as one app-wide object. getInitConfigInfo hands out a shared
 * instance that stays empty until a parsed response is installed with setInitConfigInfo; after
 * that, every caller sees the new object. Flags and counts arrive as strings, so they are compared
 * with equals or parsed before arithmetic. The nested types describe home categories, floating
 * popup links and welfare activity entries, and they have only getters.
 */
package com.jaltano.wallpaper.entity;

import java.io.Serializable;
import java.util.List;

/**
 * user/conf 返回的 content：远程配置。
 */
public class InitConfigInfo {

    /**
     * Shared instance that starts empty and is reached through getInitConfigInfo.
     */
    private static InitConfigInfo initConfigInfo;
    private String welfare_tab;// "0" 隐藏福利页
    /**
     * In fen, so "1990" means 19.90 yuan.
     */
    private String life_price;// 终身会员价格（分），非空时覆盖 products.life
    /**
     * Null when the response has no kinds, as on an empty instance.
     */
    private List<Kinds> kinds;// 首页分类
    private Popups popups_hot;
    private Popups popups_find;
    private Popups popups_my;
    private String coin_entrance;// "0" 隐藏金币入口
    private List<WelfareActEntrance> welfare_act_entrance;
    /**
     * A count held as a string; parse it with Integer.parseInt before counting down, which throws
     * on null or non-numeric text.
     */
    private String lock_num;// 免费解锁次数

    /**
     * Returns the shared instance and creates an empty one on the first call.
     */
    public static InitConfigInfo getInitConfigInfo() {
        // An empty instance returns null from every getter, so callers must handle a config that
        // has not arrived yet.
        if (initConfigInfo == null) {
            initConfigInfo = new InitConfigInfo();
        }
        return initConfigInfo;
    }

    /**
     * This replaces the static shared instance for all callers, not this object's own fields.
     */
    public void setInitConfigInfo(InitConfigInfo initConfigInfo) {
        InitConfigInfo.initConfigInfo = initConfigInfo;
    }

    public String getWelfare_tab() {
        return welfare_tab;
    }

    public String getLife_price() {
        return life_price;
    }

    public List<Kinds> getKinds() {
        return kinds;
    }

    public Popups getPopups_hot() {
        return popups_hot;
    }

    public Popups getPopups_find() {
        return popups_find;
    }

    public Popups getPopups_my() {
        return popups_my;
    }

    public String getCoin_entrance() {
        return coin_entrance;
    }

    public List<WelfareActEntrance> getWelfare_act_entrance() {
        return welfare_act_entrance;
    }

    public String getLock_num() {
        return lock_num;
    }

    /**
     * 首页分类：id 作为 imgkind，types 是它的子分类。
     */
    public static class Kinds implements Serializable {
        private String id;
        private String name;
        private List<TypesBean> types;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<TypesBean> getTypes() {
            return types;
        }

        /**
         * 子分类：id 作为 imgtype，"my" 表示我的收藏。
         */
        public static class TypesBean implements Serializable {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }

    /**
     * 悬浮弹窗链接
     */
    public static class Popups {
        /**
         * One link per popup field: popups_hot, popups_find and popups_my each hold their own
         * instance, and an unset one is null.
         */
        private String url;

        public String getUrl() {
            return url;
        }
    }

    /**
     * 福利页活动入口
     */
    public static class WelfareActEntrance {
        private String img_url;
        private String name;
        private String url;

        public String getImg_url() {
            return img_url;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}

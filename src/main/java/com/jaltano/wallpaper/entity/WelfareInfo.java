/*
 * Holds the welfare page data as one app-wide object. getWelfareInfo returns a shared instance
 * that stays empty until a parsed response is installed with setWelfareInfo. The setters cover
 * only what changes after loading: streak days, remaining double and repair counts, a day's state,
 * an ad's wait time and a task's state. Every number is a string, so arithmetic needs parsing and
 * the result is stored back as text, e.g.
 * setKeep_num(String.valueOf(Integer.parseInt(getKeep_num()) + 1)).
 */
package com.jaltano.wallpaper.entity;

import java.util.List;

/**
 * welfare/init 返回的 content：金币、签到、看视频和任务。页面操作后会就地修改。
 */
public class WelfareInfo {

    /**
     * Only setWelfareInfo replaces this; getWelfareInfo never overwrites a non-null instance.
     */
    private static WelfareInfo welfareInfo;
    private User user_info;
    private SignInfo sign_info;
    private TaskInfo task_info;

    /**
     * Returns the shared instance and creates an empty one on the first call.
     */
    public static WelfareInfo getWelfareInfo() {
        // An empty instance returns null from getUser_info, getSign_info and getTask_info, so
        // check these before reading nested fields.
        if (welfareInfo == null) {
            welfareInfo = new WelfareInfo();
        }
        return welfareInfo;
    }

    /**
     * This replaces the static shared instance for all callers, not this object's own fields.
     */
    public void setWelfareInfo(WelfareInfo welfareInfo) {
        WelfareInfo.welfareInfo = welfareInfo;
    }

    public User getUser_info() {
        return user_info;
    }

    public SignInfo getSign_info() {
        return sign_info;
    }

    public TaskInfo getTask_info() {
        return task_info;
    }

    public static class User {
        /**
         * Text such as "350"; parse it before adding a reward.
         */
        private String my_coin;// 总金币数量

        public String getMy_coin() {
            return my_coin;
        }
    }

    /**
     * 七日签到，数值都是字符串。
     */
    public static class SignInfo {
        private String keep_num;// 连续签到天数
        /**
         * Parsed to an int before it is used as an index, e.g. "3" selects lists.get(3).
         */
        private String round_num;// 今天在 lists 中的下标
        private String left_reward_num;// 今日剩余翻倍次数
        private String left_repair_num;// 剩余补签次数
        private List<Lists> lists;

        public String getKeep_num() {
            return keep_num;
        }

        public void setKeep_num(String keep_num) {
            this.keep_num = keep_num;
        }

        public String getRound_num() {
            return round_num;
        }

        public String getLeft_reward_num() {
            return left_reward_num;
        }

        /**
         * Written back after each doubling, e.g. "2" becomes "1".
         */
        public void setLeft_reward_num(String left_reward_num) {
            this.left_reward_num = left_reward_num;
        }

        public String getLeft_repair_num() {
            return left_repair_num;
        }

        public void setLeft_repair_num(String left_repair_num) {
            this.left_repair_num = left_repair_num;
        }

        public List<Lists> getLists() {
            return lists;
        }

        /**
         * 一天的签到
         */
        public static class Lists {
            private String state;// "1" 已签, "2" 未到, "3" 可补签
            private String day;
            private String label;
            private String sign_coin;
            private String reward_coin;// 看视频翻倍的金币

            public String getState() {
                return state;
            }

            /**
             * Changing state from "3" to "1" turns a repairable day into a signed one.
             */
            public void setState(String state) {
                this.state = state;
            }

            public String getDay() {
                return day;
            }

            public String getLabel() {
                return label;
            }

            public String getSign_coin() {
                return sign_coin;
            }

            public String getReward_coin() {
                return reward_coin;
            }
        }
    }

    public static class TaskInfo {
        private List<Ad> ad;
        private List<First> first;
        private List<Daily> daily;

        public List<Ad> getAd() {
            return ad;
        }

        public List<First> getFirst() {
            return first;
        }

        public List<Daily> getDaily() {
            return daily;
        }

        /**
         * 看视频领金币
         */
        public static class Ad {
            private String ad_id;
            private String coin;
            private String task_id;
            private String wait_time;// 距下次可看的秒数，整数字符串

            public String getAd_id() {
                return ad_id;
            }

            public String getCoin() {
                return coin;
            }

            public String getTask_id() {
                return task_id;
            }

            public String getWait_time() {
                return wait_time;
            }

            /**
             * Store the remaining seconds back as text, e.g. "90" for one and a half minutes.
             */
            public void setWait_time(String wait_time) {
                this.wait_time = wait_time;
            }
        }

        /**
         * 新手任务
         */
        public static class First {
            private String task_id;
            private String coin;
            private String title;
            private String desc;
            private String state;// "0" 领任务, "1" 去完成, "2" 领奖励, "3" 已领取

            public String getTask_id() {
                return task_id;
            }

            public String getCoin() {
                return coin;
            }

            public String getTitle() {
                return title;
            }

            public String getDesc() {
                return desc;
            }

            public String getState() {
                return state;
            }

            /**
             * Moves a task through the numbered states, e.g. from "2" to "3" once the reward is
             * claimed.
             */
            public void setState(String state) {
                this.state = state;
            }
        }

        /**
         * 每日任务，带进度 cur/target。
         */
        public static class Daily extends First {
            private String cur;
            private String target;

            public String getCur() {
                return cur;
            }

            public String getTarget() {
                return target;
            }
        }
    }
}

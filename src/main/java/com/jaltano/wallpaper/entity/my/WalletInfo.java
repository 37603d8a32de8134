/*
 * Holds wallet data as strings: a coin total, a remaining count and a list of withdrawal options,
 * each option described by the nested type. As with the record type, a static instance is built
 * lazily by getWalletInfo and can be swapped through setWalletInfo. Callers that read through the
 * static getter therefore all see one shared object.
 */
package com.jaltano.wallpaper.entity.my;

import java.util.List;

/**
 * 我的钱包信息
 */

public class WalletInfo {

    private static WalletInfo walletInfo;
    private String my_coin;// 总金币数量
    private String eggs_left_num;	// 金蛋剩余次数
    /**
     * Null until set, so callers that iterate it need to handle that case.
     */
    private List<WithdrawInfo> withdraw_info;
    public static WalletInfo getWalletInfo() {
        if (walletInfo == null) {
            walletInfo = new WalletInfo();
        }
        return walletInfo;
    }

    /**
     * Replaces the shared static instance rather than this object's fields; null makes the next
     * getWalletInfo build an empty one.
     */
    public void setWalletInfo(WalletInfo  walletInfo) {
        WalletInfo.walletInfo = walletInfo;
    }

    public String getMy_coin() {
        return my_coin;
    }

    public void setMy_coin(String my_coin) {
        this.my_coin = my_coin;
    }

    public String getEggs_left_num() {
        return eggs_left_num;
    }

    public void setEggs_left_num(String eggs_left_num) {
        this.eggs_left_num = eggs_left_num;
    }

    public List<WithdrawInfo> getWithdraw_info() {
        return withdraw_info;
    }

    public void setWithdraw_info(List<WithdrawInfo> withdraw_info) {
        this.withdraw_info = withdraw_info;
    }

    /**
     * Static nested, so options can be created without a wallet. All seven fields are strings,
     * null until set, and none of them is parsed or checked.
     */
    public static class WithdrawInfo {
        private String money;
        private String coin;//提现最大金币数
        private String view;//获取观看次数
        private String keep;//保留观看次数
        private String desc;//描述
        private String user_left;
        private String app_left;

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getCoin() {
            return coin;
        }

        public void setCoin(String coin) {
            this.coin = coin;
        }

        public String getView() {
            return view;
        }

        public void setView(String view) {
            this.view = view;
        }

        public String getKeep() {
            return keep;
        }

        public void setKeep(String keep) {
            this.keep = keep;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getUser_left() {
            return user_left;
        }

        public void setUser_left(String user_left) {
            this.user_left = user_left;
        }

        public String getApp_left() {
            return app_left;
        }

        public void setApp_left(String app_left) {
            this.app_left = app_left;
        }
    }
}

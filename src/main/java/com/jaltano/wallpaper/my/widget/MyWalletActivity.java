/*
 * Displays the user's coin balance with its cash estimate, the WeChat binding row and a grid of
 * withdrawal amounts, and lets the user withdraw, open the egg dialog or view withdrawal records.
 * onCreate runs initView, initData and onClick in that order. First the views are looked up. Then
 * WalletManager.init starts behind a loading view, and its onFinish calls startLoadData. Finally
 * the click listeners are attached. startLoadData re-reads the shared UserInfo and WalletInfo
 * singletons each time it runs, which happens again after the egg dialog finishes and after a
 * successful withdrawal. The chosen withdrawal option is shared between the grid listener, which
 * sets selectPaymentPosition, and the withdraw button, which reads it.
 */
package com.jaltano.wallpaper.my.widget;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.entity.my.WalletInfo;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.login.iapi.UserCallback;
import com.jaltano.wallpaper.manager.DialogManager;
import com.jaltano.wallpaper.manager.login.LoginManager;
import com.jaltano.wallpaper.manager.my.WalletManager;
import com.jaltano.wallpaper.my.adpter.WalletAmountListAdapter;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.AnimationUtils;
import com.jaltano.wallpaper.utils.ChangeUtils;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.widget.LoadingView;
import com.mileren.dczt.vivo.R;

import java.util.List;

/**
 * Description: 我的钱包
 */
public class MyWalletActivity extends AppCompatActivity {
    /**
     * Same object as this, kept for the callbacks and helper calls that need the activity.
     */
    private FragmentActivity mActivity;
    private TextView tvTitle;//标题
    private RelativeLayout reBack;//返回
    private TextView tvRecord;//提现记录
    private TextView tvGoldCoin;//当前金币
    private TextView tvGoldToAmount;//金币转化的金额
    private ImageView ivEgg;//砸金蛋控件
    private RelativeLayout rlWxBind;//微信绑定
    private TextView tvBindText;//微信绑定或者微信昵称
    private GridView gvAmountList;//提现金额列表
    private TextView tvDesc;//提现说明
    private Button btnWithdraw;//提现
    private WalletAmountListAdapter amountListAdapter;//金额列表适配器
    /**
     * Read from WalletInfo in startLoadData and indexed by selectPaymentPosition both for the
     * description and for the withdrawal itself.
     */
    private List<WalletInfo.WithdrawInfo> withdrawOptions;//提现数据
    /**
     * Starts at 0 so the first option's description shows before any click; a negative value means
     * no amount is chosen.
     */
    private int selectPaymentPosition = 0;//选中提现条目

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_activity_my_wallet);
        mActivity = this;
        initView();
        initData();
        onClick();
    }

    public void initView() {
        tvTitle = findViewById(R.id.tv_wallpaper_my_list_titile_text);
        reBack = findViewById(R.id.re_my_list_back);
        tvRecord = findViewById(R.id.tv_record);
        tvGoldCoin = findViewById(R.id.tv_wallpaper_my_wallet_current_coin);
        tvGoldToAmount = findViewById(R.id.tv_wallpaper_my_wallet_about_cash_text);
        ivEgg = findViewById(R.id.iv_my_wallet_egg);
        rlWxBind = findViewById(R.id.rl_wallpaper_my_wallet_bind_wx_layout);
        tvBindText = findViewById(R.id.tv_bind_text);
        gvAmountList = findViewById(R.id.gv_wallet_amount_list);
        tvDesc = findViewById(R.id.tv_withdraw_desc);
        btnWithdraw = findViewById(R.id.btn_wallpaper_get_cash);

        // Colours the status bar for this page; paired with ImmersionUtils.destroy in onDestroy.
        ImmersionUtils.show(mActivity,"#FCF3EB");
        // Draws the binding row from the cached UserInfo right away, before wallet data arrives;
        // startLoadData redraws it.
        upDataWxView();
    }

    public void initData() {
        // The animation runs until onDestroy clears it.
        ivEgg.startAnimation(AnimationUtils.getScaleAnimation());

        // The loading view stays up until WalletManager.init reports onFinish.
        LoadingView loadingView = new LoadingView(mActivity).show("数据加载中...",false);
        WalletManager.getInstance().init(new CallbackData() {
            @Override
            public void onFinish() {
                // Fills the page before closing the loader, so the withdrawal grid already exists
                // when the loader disappears.
                startLoadData();
                loadingView.close();
            }
        });
    }

    public void startLoadData() {
        // Balance and options come from shared singletons, so each call shows whatever they hold
        // at that moment.
        String coin = UserInfo.getUserInfo().getCoin();
        withdrawOptions = WalletInfo.getWalletInfo().getWithdraw_info();

        upDataWxView();
        // An empty or null coin is shown as "0", while the cash estimate still passes the raw
        // value to goldKeepDecimal.
        tvGoldCoin.setText((TextUtils.isEmpty(coin) ? "0" : coin));
        tvGoldToAmount.setText("约" + ChangeUtils.goldKeepDecimal(coin) + "元");

        //提现数据适配
        if (amountListAdapter != null) {
            return;
        }
        amountListAdapter = new WalletAmountListAdapter(mActivity, withdrawOptions);
        gvAmountList.setAdapter(amountListAdapter);

        // Shows the description of the option at selectPaymentPosition, which is 0 on the first
        // call; an empty description hides the text view.
        String desc = withdrawOptions.get(selectPaymentPosition).getDesc();
        tvDesc.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        tvDesc.setText((TextUtils.isEmpty(desc) ? "" : desc));

        amountListAdapter.setOnItemClickListener(new WalletAmountListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int selectPosition) {
                // The adapter's selectPosition becomes the selection. A negative one hides the
                // description and makes the withdraw button ask for an amount.
                selectPaymentPosition = selectPosition;

                String desc = "";
                if (selectPaymentPosition >= 0) {
                    // The text comes from the clicked position, while the withdrawal later reads
                    // selectPaymentPosition.
                    desc = withdrawOptions.get(position).getDesc();
                }

                tvDesc.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
                tvDesc.setText((TextUtils.isEmpty(desc) ? "" : desc));
            }
        });
    }

    public void onClick() {
        ivEgg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the egg click, then opens the dialog with the remaining egg count from
                // WalletInfo.
                HttpProtobuf.getInstance().uploadTaskEvent("egg");
                String eggNum = WalletInfo.getWalletInfo().getEggs_left_num();
                Bundle bundle = new Bundle();
                bundle.putString("eggNum",eggNum);
                DialogManager.getInstance().showEggsDialog(mActivity, bundle, new CallbackData() {
                    @Override
                    public void onFinish() {
                        // The refresh is posted to the UI thread because startLoadData changes
                        // views.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                startLoadData();
                            }
                        });

                    }
                });
            }
        });

        //绑定微信
        rlWxBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only when logged out: after a login the row is redrawn through
                // updateUserView, and a cancel leaves it unchanged. A tap while logged in does
                // nothing.
                if (!LoginManager.getInstance().isLogin()) {
                    MyCommon.showLoginDialog(MyWalletActivity.this, new UserCallback() {
                        @Override
                        public void updateUserView() {
                            upDataWxView();
                        }

                        @Override
                        public void onLoginCancel() {

                        }
                    });
                }
            }
        });

        //返回
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //提现记录
        tvRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyWalletActivity.this, WithdrawRecordActivity.class);
                startActivity(intent);
            }
        });

        //立即提现
        btnWithdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order, a chosen amount, then login, then enough coins, and the
                // first that fails shows its message and stops.
                if (selectPaymentPosition < 0) {
                    MyCommon.showText(mActivity, "请选择提现的金额");
                    return;
                }

                if (!LoginManager.getInstance().isLogin()) {
                    MyCommon.showText(mActivity, "请先绑定微信账号");
                    return;
                }

                // Coin values are parsed as int; a null or non-numeric value throws and lands in
                // the catch below with a data error message.
                try {
                    String amount = withdrawOptions.get(selectPaymentPosition).getMoney();
                    int goldCoin = Integer.parseInt(withdrawOptions.get(selectPaymentPosition).getCoin());
                    int nowCoin = Integer.parseInt(UserInfo.getUserInfo().getCoin());
                    // An option costing "3000" coins with a balance of "2500" stops here with 金币不足
                    // and sends no request.
                    if (nowCoin < goldCoin) {
                        MyCommon.showText(MyWalletActivity.this, "金币不足");
                        return;
                    }

                    WalletManager.getInstance().withdraw(goldCoin, amount, new CallbackData() {
                        @Override
                        public void onSuccess() {
                            MyCommon.showText(MyWalletActivity.this, "提现成功");
                            // Re-reads the balance from UserInfo after success; the grid and the
                            // selection stay as they are.
                            startLoadData();
                        }

                        @Override
                        public void onFail(String msg) {
                            MyCommon.showText(MyWalletActivity.this, msg);
                        }
                    });
                } catch (Throwable th) {
                    th.printStackTrace();
                    MyCommon.showText(MyWalletActivity.this, "提现失败, 数据异常");
                }
            }
        });
    }

    /**
     * 更新微信控件
     */
    private void upDataWxView() {
        GradientDrawable bg = new GradientDrawable();
        int dimens = DensityUtil.dip2px(this, 8f);
        // Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // two top corners are rounded by 8dp.
        bg.setCornerRadii(new float[]{dimens, dimens, dimens, dimens, 0, 0, 0, 0});
        // Both branches use the same background colour; only the text differs, a bind prompt when
        // unbound or the user's nickname when bound.
        if (!UserInfo.getUserInfo().isWx_bind()) {
            bg.setColor(Color.parseColor("#EAEAEA"));
            tvBindText.setText("去绑定>");
        } else {
            bg.setColor(Color.parseColor("#EAEAEA"));
            tvBindText.setText(UserInfo.getUserInfo().getNickname());
        }
        rlWxBind.setBackground(bg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionUtils.destroy(this);
        // Stops the egg animation started in initData.
        ivEgg.clearAnimation();//资源回收
    }
}

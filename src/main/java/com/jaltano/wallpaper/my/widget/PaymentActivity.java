/*
 * Runs the checkout for one plan, using the title, amount and product id that OpenVipActivity
 * passes as extras. A pay button calls startBuy with method "1" or "2", which hands the order to
 * OpenVipManager with this activity as the BuyCallback. getOrderSuccess opens the payment in one
 * of two ways, chosen by the returned type: an external app through a URI, or an in-app web view.
 * After an external app, onResume asks for the order state using the saved sn. isBuy and isJumpApp
 * are the shared state; onBuyFail and onBuySuccess clear both. Success sets a result that
 * OpenVipActivity reads and then finishes.
 */
package com.jaltano.wallpaper.my.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltano.wallpaper.manager.my.OpenVipManager;
import com.jaltano.wallpaper.my.iapi.BuyCallback;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.ChangeUtils;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.widget.LoadingView;
import com.mileren.dczt.vivo.R;

/**
 * 充值界面
 */
public class PaymentActivity extends AppCompatActivity implements BuyCallback {
    /**
     * This constant hides Activity.RESULT_OK inside this class. OpenVipActivity compares the
     * result code against this value, 1001.
     */
    public static final int RESULT_OK = 1001;
    private RelativeLayout btnBack;//回到-按钮
    private TextView tvTitle;
    private ImageView btnInfo;
    private Button btnWxBuy, btnAliBuy ;
    private TextView tvAmount;
    private LoadingView loadingView;
    private Activity mActivity;
    /**
     * isBuy is true from startBuy until onBuyFail or onBuySuccess. While it is true, further pay
     * taps only show a toast.
     */
    private boolean isBuy = false;
    private boolean isJumpApp = false;// 是否跳转支付宝/微信
    private String productID;
    private String amount;
    /**
     * sn is saved in getOrderSuccess and used by onResume to query the order state after returning
     * from the payment app.
     */
    private String sn;
    private String data;
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_activity_payment);
        mActivity = this;

        initView();
        initData();
        onClick();
    }

    /*********************************************************************************
     * 加载界面控件
     *********************************************************************************/
    public void initView() {
        View v = findViewById(R.id.bn_top_nav_bar);
        tvTitle = v.findViewById(R.id.tv_wallpaper_my_list_titile_text);
        btnInfo = v.findViewById(R.id.bn_btn_info);

        btnWxBuy = findViewById(R.id.btn_wallpaper_payment_wx);
        btnAliBuy = findViewById(R.id.btn_wallpaper_payment_alipay);
        tvAmount = findViewById(R.id.tv_paytment_amount);
        TextPaint tp = tvAmount.getPaint();
        tp.setFakeBoldText(true);

        btnBack = v.findViewById(R.id.re_my_list_back);
        tvTitle.setText("官方收银台");
        btnInfo.setVisibility(View.VISIBLE);
        ImmersionUtils.show(this, "#FFFFFF");
    }

    //初始化数据
    public void initData() {
        String title = mActivity.getIntent().getStringExtra("title");
        amount = mActivity.getIntent().getStringExtra("amount");
        productID = mActivity.getIntent().getStringExtra("product_id");

        // When the formatted amount is empty, the amount view keeps the text from its layout.
        String convert = ChangeUtils.amountKeepDecimal(amount);
        if (!TextUtils.isEmpty(convert)) {
            tvAmount.setText("￥" + convert + "元");
        }
    }


    /****************************************************************************************
     * 监听
     ****************************************************************************************/
    public void onClick() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyCommon.showText(mActivity, "客服信息");
            }
        });
        // 微信支付
        btnWxBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBuy("1");
            }
        });
        // 支付宝支付
        btnAliBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBuy("2");
            }
        });
    }

    /**
     * isBuy is set before the call to the manager, so a second tap arriving before any callback is
     * refused. The loading view opened here stays up until a callback closes it.
     */
    public void startBuy(String method) {
        if (isBuy) {
            LogUtil.d("start vip buy in...");
            MyCommon.showText(mActivity, "正在支付中, 前稍等");
            return;
        }
        LogUtil.d("start vip buy");
        isBuy = true;

        loadingView = new LoadingView(mActivity).show("正在启动支付, 请稍等...", false);

        // 支付方式上传
        HttpProtobuf.getInstance().uploadTaskEvent("method", method);

        // Passing this as the callback routes the outcome to getOrderSuccess, onBuyFail or
        // onBuySuccess.
        OpenVipManager.getInstance().buy(method, productID, amount, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 调用第三方支付APP后再次回到应用，通过查询订单的状态确认是否支付成功
        if (isJumpApp) {
            LogUtil.d("start check order state");
            OpenVipManager.getInstance().getOrderState(mActivity, sn, this);
        }
    }

    @Override
    public void getOrderSuccess(String sn, int type, String data) {
        LogUtil.d("get order success start buy, sn: " + sn + ", type: " + type + ", data: " + data);
        this.sn = sn;
        // 支付失败
        if (0 == type) {
            onBuyFail("4", "打开付款页面失败, 类型错误");
        }
        // app支付
        else if (1 == type) {
            // The flag is set before startActivity so that the resume after the user comes back
            // triggers the order check. If the launch throws, onBuyFail clears the flag again.
            isJumpApp = true;

            try {
                // For this type, data is treated as a URI and opened with ACTION_VIEW by whichever
                // app handles it.
                Uri uri = Uri.parse(data);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Throwable e) {
                e.printStackTrace();
                onBuyFail("4", "启动应用失败, 请检查是否已安装对应的应用");
            }

        }
        // h5支付
        else if (2 == type) {
            // For this type, data goes to the manager's web view, again with this activity as the
            // callback.
            OpenVipManager.getInstance().showBuyWebView(this, data, this);
        }
    }

    @Override
    public void onBuyFail(String errorCode, String msg) {
        LogUtil.d("buy fail, msg: " + msg);
        // Resetting both flags allows a new purchase and stops onResume from checking the order.
        // loadingView is the one created in startBuy.
        isJumpApp = false;
        isBuy = false;
        loadingView.close();
        MyCommon.showText(mActivity, msg);
        // 支付结果上传
        HttpProtobuf.getInstance().uploadTaskEvent("pay_res", errorCode);
    }

    @Override
    public void onBuySuccess() {
        LogUtil.d("buy success");
        isJumpApp = false;
        isBuy = false;
        loadingView.close();
        MyCommon.showText(mActivity, "购买成功");
        // 通知会员页面支付成功
        setResult(RESULT_OK, new Intent());
        finish();
        // 支付结果上传
        HttpProtobuf.getInstance().uploadTaskEvent("pay_res", "1");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionUtils.destroy(mActivity);
    }
}

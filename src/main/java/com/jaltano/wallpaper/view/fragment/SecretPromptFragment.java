/*
 * Gates a secret wallpaper behind a prompt dialog. On first view creation, members whose vip
 * status is "1" are passed straight through with onSuccess, and the dialog dismisses itself. Other
 * users see the lifetime membership price and three buttons. Unlock reports onSuccess and
 * dismisses; open-VIP asks users who are not logged in to log in and otherwise starts
 * OpenVipActivity; close only dismisses. The prompt, unlock and close paths upload HttpProtobuf
 * events tagged with kindId, typeId, imgId and type, so the setters must be called before the view
 * is created.
 */
package com.jaltano.wallpaper.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltano.wallpaper.entity.InitConfigInfo;
import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.manager.login.LoginManager;
import com.jaltano.wallpaper.my.widget.OpenVipActivity;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.ChangeUtils;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.view.widget.BaseDialog;
import com.mileren.dczt.vivo.R;

public class SecretPromptFragment extends BaseDialog {
    private View rootView;
    private TextView tvPrompt;
    private LinearLayout llAdContainer;
    private Button btnUnLock;
    private Button btnOpenVip;
    private Button btnClose;

    private int num = 0;
    /**
     * These tags default to empty strings and are sent as they stand if no setter is called.
     */
    private String type = "";
    private String kindId = "";
    private String typeId = "";
    private String imgId = "";

    public void setType(String type) {
        this.type = type;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public void setKindId(String kindId) {
        this.kindId = kindId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), null);
            initView();
            initData();
            onClick();
        }
        return rootView;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bn_wallpaper_dialog_secret;
    }

    private void initView() {
        tvPrompt = rootView.findViewById(R.id.tv_prompt);
        llAdContainer = rootView.findViewById(R.id.ll_ad_container);
        btnUnLock = rootView.findViewById(R.id.btn_unlock);
        btnOpenVip = rootView.findViewById(R.id.btn_my_open_vip);
        btnClose = rootView.findViewById(R.id.btn_wallpaper_dialog_dismiss);
        // 设置沉浸式状态栏
        ImmersionBar.with(this).init();
    }

    private void initData() {
        try {
            // 会员
            if ("1".equals(UserInfo.getUserInfo().getVipStatus())) {
                getCallbackData().onSuccess();
                dismiss();
                // Returning here also skips the "unlock" event below, so it is reported only for
                // users who see the prompt.
                return;
            } else {
                String lifePrice = InitConfigInfo.getInitConfigInfo().getLife_price();
                // TextUtils.isEmpty is true for null as well as "", so either falls back to the
                // lifetime product price from InitInfo.
                if (TextUtils.isEmpty(lifePrice)) {
                    lifePrice = InitInfo.getInitData().getContent().getProducts().getLife();
                }
                tvPrompt.setText("终身会员现在只需" + ChangeUtils.amountKeepDecimal(lifePrice) + "元");
            }
            // 统计
            HttpProtobuf.getInstance().uploadTaskEvent("unlock",
                    "1", kindId, typeId, imgId, type);
        } catch (Throwable e) {
            // Any failure, including one in the member check, is logged, and the dialog stays up
            // with whatever prompt text it had.
            LogUtil.catchLog(e);
        }
    }

    private void onClick() {
        btnUnLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 统计
                HttpProtobuf.getInstance().uploadTaskEvent("unlock_cli",
                        "1", kindId, typeId, imgId, type);

                // Order: the click event, then onSuccess and dismiss, then the finish event, so
                // unlock_fin is sent after the callback has run.
                getCallbackData().onSuccess();
                dismiss();

                // 统计
                HttpProtobuf.getInstance().uploadTaskEvent("unlock_fin",
                        "1", kindId, typeId, imgId, type);
            }
        });

        btnOpenVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without login the login dialog opens, and no event is sent.
                if (!LoginManager.getInstance().isLogin()) {
                    MyCommon.showLoginDialog(getActivity(), null);
                    return;
                }
                // 统计
                HttpProtobuf.getInstance().uploadTaskEvent("buyvip", "1");
                Intent intent = new Intent(getActivity(), OpenVipActivity.class);
                startActivity(intent);
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close event carries "2" where the others carry "1".
                dismiss();
                // 统计
                HttpProtobuf.getInstance().uploadTaskEvent("unlock_clo",
                        "2", kindId, typeId, imgId, type);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the ImmersionBar init in initView.
        ImmersionBar.with(this).destroy();
    }
}

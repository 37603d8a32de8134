/*
 * Asks the user to unlock a wallpaper, with a vivo-style "unlock N to go ad-free" counter kept in
 * shared preferences under "unlock"/"num". VIP users, and users whose stored count already reaches
 * the configured lock number, get onSuccess at once and the dialog dismisses itself. Otherwise the
 * unlock button raises the count by one and reports success, the VIP button opens the purchase
 * screen once the user is logged in, and the close button only dismisses. Every step uploads a
 * task event tagged with the kind, type and image ids given through the setters, so those setters
 * must run before the view is created.
 */
package com.jaltano.wallpaper.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltano.wallpaper.entity.InitConfigInfo;
import com.jaltano.wallpaper.entity.UserInfo;
import com.jaltano.wallpaper.manager.login.LoginManager;
import com.jaltano.wallpaper.my.widget.OpenVipActivity;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.jaltano.wallpaper.utils.SpUtil;
import com.jaltano.wallpaper.view.widget.BaseDialog;
import com.mileren.dczt.vivo.R;

public class UnLockPromptFragment extends BaseDialog {

    /**
     * num is the saved unlock count as it was read when the view was built; lockNum is parsed from
     * the init config and stays 0 if parsing fails.
     */
    private int num = 0;
    private int lockNum;
    private String type = "";
    private String kindId = "";
    private String typeId = "";
    private String imgId = "";
    private View rootView;
    private TextView tvPrompt;
    private TextView tvProgress;
    private LinearLayout llAdContainer;
    private Button btnUnLock;
    private Button btnOpenVip;
    private Button btnClose;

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
        // Views, data and listeners are set up in this order, and only once, because initData and
        // onClick need the views that initView finds.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), null);
            initView();
            initData();
            onClick();
        }
        return rootView;
    }

    private void initView() {
        tvPrompt = rootView.findViewById(R.id.tv_prompt);
        tvProgress = rootView.findViewById(R.id.tv_progress);
        llAdContainer = rootView.findViewById(R.id.ll_ad_container);
        btnUnLock = rootView.findViewById(R.id.btn_unlock);
        btnOpenVip = rootView.findViewById(R.id.btn_my_open_vip);
        btnClose = rootView.findViewById(R.id.btn_wallpaper_dialog_dismiss);

        ImmersionBar.with(this).init();
    }

    private void initData() {
        // A VIP status of "1" skips the whole prompt, so no counter is read and no event is
        // uploaded.
        if ("1".equals(UserInfo.getUserInfo().getVipStatus())) {
            getCallbackData().onSuccess();
            dismiss();
            return;
        }
        num = SpUtil.getInstance().getInt(getContext(), "unlock", "num");
        try {
            lockNum = Integer.parseInt(InitConfigInfo.getInitConfigInfo().getLock_num());
            // For example, with num 5 and lockNum 5, the user already qualifies, so success is
            // reported and the dialog closes without being shown.
            if (num >= lockNum) {
                getCallbackData().onSuccess();
                dismiss();
                return;
            }
            tvPrompt.setText("解锁" + lockNum + "张壁纸后即可永久免广告设置");
            tvProgress.setText("当前进度：" + num + "/" + lockNum);

            HttpProtobuf.getInstance().uploadTaskEvent("unlock", "2", kindId, typeId, imgId, type);
        } catch (Throwable e) {
            LogUtil.catchLog(e);
        }
    }


    private void onClick() {
        //解锁
        btnUnLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HttpProtobuf.getInstance().uploadTaskEvent("unlock_cli", "2", kindId, typeId, imgId, type);
                // The stored count becomes num + 1, while the field itself is not updated; with
                // num 2 and lockNum 3 it saves 3 and also sends "unlock_n" with the value "3".
                SpUtil.getInstance().saveSp(getContext(), "unlock", "num", num + 1);
                getCallbackData().onSuccess();
                dismiss();
                if (num + 1 == lockNum) {
                    HttpProtobuf.getInstance().uploadTaskEvent("unlock_n", "" + (num + 1));
                }
                HttpProtobuf.getInstance().uploadTaskEvent("unlock_fin", "2", kindId, typeId, imgId, type);

            }
        });
        //开通vip
        btnOpenVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user who is not logged in gets the login dialog, and the prompt stays open.
                if (!LoginManager.getInstance().isLogin()) {
                    MyCommon.showLoginDialog(getActivity(), null);
                    return;
                }
                HttpProtobuf.getInstance().uploadTaskEvent("buyvip", "1");
                startActivity(new Intent(getActivity(), OpenVipActivity.class));

            }
        });
        //关闭
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HttpProtobuf.getInstance().uploadTaskEvent("unlock_clo", "2", kindId, typeId, imgId, type);
                dismiss();
            }
        });


    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ImmersionBar that initView set up for this fragment.
        ImmersionBar.with(this).destroy();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bn_wallpaper_dialog_lock_num;
    }
}

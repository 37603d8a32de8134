/*
 * Shows a choice dialog and closes it after a tap, passing the tapped icon's code string to the
 * callback from BaseDialog's getCallbackData. The type set before the view is first created picks
 * which of two icon groups is visible. The live group offers sound or silent, and any other type
 * offers lock, desktop or both. Codes repeat across groups, so the caller reads them by the type
 * it set.
 */
package com.jaltano.wallpaper.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gyf.barlibrary.ImmersionBar;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.view.widget.BaseDialog;
import com.mileren.dczt.vivo.R;

public class WallpaperSettingFragment extends BaseDialog {
    private View rootView;
    private LinearLayout llLiveContainer;
    private LinearLayout llImgContainer;

    private ImageView ivSound;
    private ImageView ivSilent;
    private ImageView ivLock;
    private ImageView ivDesktop;
    private ImageView ivLockAndDesktop;

    /**
     * Read only in initData during the first onCreateView. Setting it after the view exists does
     * not change which group is shown.
     */
    private String type = "live";

    public void setType(String type) {
        this.type = type;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.bn_wallpaper_dialog_setting;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cached view: later calls reuse it, so initData and the listeners run only once.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutResId(), null);
            initView();
            initData();
            onClick();
        }
        return rootView;
    }

    private void initView() {
        llLiveContainer = rootView.findViewById(R.id.ll_live_container);
        llImgContainer = rootView.findViewById(R.id.ll_img_container);
        ivSound = rootView.findViewById(R.id.iv_sound);
        ivSilent = rootView.findViewById(R.id.iv_silent);
        ivLock = rootView.findViewById(R.id.iv_lock);
        ivDesktop = rootView.findViewById(R.id.iv_desktop);
        ivLockAndDesktop = rootView.findViewById(R.id.iv_lock_and_desktop);

        ImmersionUtils.hide(this);
    }

    private void initData() {
        // Putting the constant first also sends a null type to the image group instead of
        // throwing.
        if ("live".equals(type)) {
            llLiveContainer.setVisibility(View.VISIBLE);
            llImgContainer.setVisibility(View.GONE);
        } else {
            llLiveContainer.setVisibility(View.GONE);
            llImgContainer.setVisibility(View.VISIBLE);
        }
    }

    private void onClick() {
        ivSound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Live group: sound gives "1" and silent gives "0".
                getCallbackData().onSuccess("1");
                dismiss();
            }
        });
        ivSilent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCallbackData().onSuccess("0");
                dismiss();
            }
        });
        // Image group: lock gives "1", desktop gives "0", and lock and desktop together give "2".
        ivLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCallbackData().onSuccess("1");
                dismiss();
            }
        });
        ivDesktop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCallbackData().onSuccess("0");
                dismiss();
            }
        });
        ivLockAndDesktop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCallbackData().onSuccess("2");
                dismiss();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ImmersionBar state tied to this fragment when its view is destroyed.
        ImmersionBar.with(this).destroy();
    }

}

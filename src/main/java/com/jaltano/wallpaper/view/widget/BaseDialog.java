/*
 * A DialogFragment base that builds its own window in onCreateDialog from options stored by the
 * setters, while subclasses supply the content layout through getLayoutResId, which onCreateView
 * inflates. The setters must run before show, since onCreateDialog reads them when it first builds
 * the dialog and returns that same dialog on every later call. Back key-ups go through
 * onBackPressed, which pops the child back stack until one entry is left and then calls dismiss.
 * dismiss also pops this dialog's tag from the parent stack. getCallBack, getCallbackData and
 * getBundleInfo never return null.
 */
package com.jaltano.wallpaper.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.utils.LogUtil;

import org.json.JSONObject;

public abstract class BaseDialog extends DialogFragment {
    protected boolean mBackPressEnabled = true;
    /**
     * Handed to setCanceledOnTouchOutside when the dialog is built; false by default, so a touch
     * outside the dialog does not close it.
     */
    private boolean mEnableTouchCancel = false;
    private String viewType = "";
    /**
     * Null unless setCallBack was called; getCallBack then returns a callback that only logs.
     */
    private ICallback callBack;
    private Bundle bundleInfo;
    private FrameLayout root;
    private Dialog dialog;
    /**
     * -1 means no gravity was chosen; onCreateDialog applies only values above zero.
     */
    private int gravity = -1;
    /**
     * Asks for the full-screen theme, but isShowEditText takes precedence, and a host activity
     * that is already full screen gets that theme anyway.
     */
    private boolean isFullScreen = false;
    /**
     * When true, the Holo dialog theme is used regardless of every other option.
     */
    private boolean isShowEditText = false;
    /**
     * The window's background color value, transparent unless set.
     */
    private int dialogBackgroundColor = Color.TRANSPARENT;
    /**
     * Null until set or until getCallbackData creates an empty one.
     */
    private CallbackData callbackData;

    /**
     * 为 true 时返回键关闭弹窗，否则屏蔽返回键
     */
    public void setBackPressEnabled(boolean enabled){
        this.mBackPressEnabled = enabled;
    }

    /**
     * 是否允许在 对话框 以外的区域 点击关闭。点击后会调用 cancel()
     */
    public void setEnableTouchCancel(boolean enable) {
        this.mEnableTouchCancel = enable;
    }

    /**
     * 设置弹窗类型
     *
     * @param type 类型
     */
    public void setViewType(String type) {
        this.viewType = type;
    }


    public void setCallBack(ICallback callBack) {
        this.callBack = callBack;
    }

    /**
     * 设置返回参数
     */
    public void setCallbackData(CallbackData callbackData) {
        this.callbackData = callbackData;
    }

    /**
     * 获取返回参数
     */
    public CallbackData getCallbackData() {
        // Created once and kept, so repeated calls return the same object and anything stored on
        // it survives.
        if (this.callbackData == null) {
            this.callbackData = new CallbackData() {
            };
        }
        return this.callbackData;
    }

    /**
     * 设置 参数
     */
    public void setBundleInfo(Bundle bundle) {
        this.bundleInfo = bundle;
    }

    /**
     * @param gravity 显示位置
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * 显示形式
     */
    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    /**
     * 是否显示输入框
     *
     * @param isShowEditText 是否显示
     */
    public void setShowEditText(boolean isShowEditText) {
        this.isShowEditText = isShowEditText;
    }

    public void setDialogBackgroundColor(int dialogBackgroundColor) {
        this.dialogBackgroundColor = dialogBackgroundColor;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        try {
            // Options changed after the first build have no effect, because the cached dialog is
            // returned as it was.
            if (dialog != null) {
                return dialog;
            }
            // The root is only the initial content; DialogFragment later places the view returned
            // by onCreateView into this dialog.
            root = new FrameLayout(getActivity());
            root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Theme order is edit box, then the host's FLAG_FULLSCREEN, then isFullScreen, e.g. a
            // full-screen host with isFullScreen false still gets the full-screen theme.
            if (isShowEditText) {
                dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Dialog);
            } else if ((getActivity().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
            } else if (isFullScreen) {
                dialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
            } else {
                dialog = new Dialog(getActivity());
            }
            dialog.setCanceledOnTouchOutside(mEnableTouchCancel);
            // The no-title feature is requested before setContentView because Android throws if a
            // window feature is requested after content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Clearing the dim flag leaves the screen behind the dialog at full brightness.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setContentView(root);

            try {
                // If this color cannot be set, the window falls back to transparent.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(dialogBackgroundColor));
            } catch (Throwable e) {
                e.printStackTrace();
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }

            // By default the window fills the screen. With a positive gravity the block below
            // switches it to full width and content height at that edge, e.g. Gravity.BOTTOM gives
            // a strip across the bottom.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            if (gravity > 0) {
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.gravity = gravity;
                dialog.getWindow().setAttributes(layoutParams);
            }


            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                    // Only the key-up of Back is handled, and down events pass through. When
                    // mBackPressEnabled is true Back runs onBackPressed. Otherwise it is consumed
                    // and does nothing.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if (mBackPressEnabled){
                            onBackPressed();
                            return true;
                        } else if (!mBackPressEnabled) {
                            return true;
                        }

                    }
                    return false;
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return dialog;
    }

    /**
     * 返回关闭
     */
    protected void onBackPressed() {
        try {
            // Pops one child entry while more than one remains, e.g. with a count of 2 it drops to
            // 1; at 1 or 0 the whole dialog is dismissed.
            if (getChildFragmentManager().getBackStackEntryCount() > 1) {
                getChildFragmentManager().popBackStackImmediate();
            } else {
                LogUtil.d("最后一个Fragment");
                dismiss();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void dismiss() {
        // Pops only this dialog's own entry (named by its tag), if it is on the parent back stack,
        // before dismissing; the host's other entries stay. Each step has its own try, so
        // super.dismiss still runs if popping fails.
        try {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStackImmediate(getTag(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            super.dismiss();
        } catch (Throwable e){
            e.printStackTrace();
        }
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    public ICallback getCallBack() {
        // When no callback was set, a fresh logging callback is made on each call and not stored,
        // so a later setCallBack still takes effect.
        return callBack == null ? new ICallback() {
            @Override
            public void onFinished(int code, JSONObject jsonObject) {
                LogUtil.d("[BaseDialog] getCallBack == null");
            }
        } : callBack;
    }

    @SuppressWarnings("unused")
    public Bundle getBundleInfo() {
        // Created lazily, so subclasses can read keys without a null check even if setBundleInfo
        // was never called.
        if (null == bundleInfo) {
            bundleInfo = new Bundle();
        }
        return bundleInfo;
    }

    /**
     * 设置显示长宽
     *
     * @param dialogWid
     * @param dialogHei
     */
    @SuppressWarnings("unused")
    public void setDialogWidth(int dialogWid, int dialogHei) {
        try {
            // Any size of zero or less becomes MATCH_PARENT, e.g. (720, 0) gives a window 720 px
            // wide and full height; WRAP_CONTENT cannot be requested this way. If the dialog is
            // not built yet, the NullPointerException is caught and printed and no size is
            // applied.
            if (dialogWid <= 0) {
                dialogWid = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (dialogHei <= 0) {
                dialogHei = ViewGroup.LayoutParams.MATCH_PARENT;
            }

            dialog.getWindow().setLayout(dialogWid, dialogHei);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 向编辑框填入数据
     *
     * @param key 数据
     */
    public void setInputText(String key) {
    }
}

/*
 * Shows a short centered popup with a "+N 金币" gold amount over an activity and hides it after 2000
 * ms through a main-looper Handler. The shared instance holds at most one popup: a call while one
 * is showing dismisses it and cancels its pending hide before showing the new one. When no anchor
 * view is available, or any step throws, the amount is shown through MyCommon.showText instead. An
 * empty amount shows nothing.
 */
package com.jaltano.wallpaper.view.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;
import com.mileren.dczt.vivo.R;

public class GoldPromptPopupWindow {
    public final static GoldPromptPopupWindow instance = new GoldPromptPopupWindow();
    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The popup currently on screen, or null after the hide runnable has run.
     */
    private PopupWindow popupWindow;
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // The shared instance keeps no popup, and so no activity view, once it is hidden.
            popupWindow = null;
        }
    };

    public static GoldPromptPopupWindow getInstance() {
        return instance;
    }

    public void showGold(Activity activity, String numStr) {
        // With no anchor given, showGold falls back to the activity's decor view.
        showGold(activity, null, numStr);
    }

    public void showGold(Activity activity, View rootView, String numStr) {
        try {
            // Inflated without a parent, since the PopupWindow below sizes the content itself to
            // WRAP_CONTENT.
            View contentView = LayoutInflater.from(activity).inflate(R.layout.bn_wallpaper_gold_prompt, null);
            RelativeLayout rootLayout = contentView.findViewById(R.id.rl_container);
            TextView tvGoldNum = contentView.findViewById(R.id.tv_gold_num);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(DensityUtil.dip2px(activity, 10.0F));
            drawable.setColor(Color.parseColor("#DD4B4B4C"));
            rootLayout.setBackground(drawable);

            // A null or empty amount returns before any popup is made, leaving any popup already
            // showing untouched.
            if (TextUtils.isEmpty(numStr)) {
                return;
            } else {
                tvGoldNum.setText("+ " + numStr + " 金币");
            }

            View root = activity.getWindow().getDecorView();
            // The old hide is cancelled as well, or it would close the new popup early, e.g. a
            // first popup at 0 s and a second at 1.5 s would see the second closed at 2 s.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                if (handler != null && runnable != null) {
                    handler.removeCallbacks(runnable);
                }
            }
            //popwindow
            popupWindow = new PopupWindow(contentView,
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.update();
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setTouchable(true);

            // Only when neither anchor exists does the text fallback run; the new popup is then
            // never shown.
            if (root == null && rootView == null) {
                MyCommon.showText(activity, "获取" + numStr + "金币");
                LogUtil.d("DialogManager", "showPopupText getDecorView is Null");
                return;
            }
            popupWindow.setAnimationStyle(R.style.yh_tips_dialog_anim);
            // An explicit rootView takes precedence over the decor view.
            View anchor = rootView != null ? rootView : root;
            popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            if (handler != null) {
                // The hide is scheduled only after showAtLocation succeeds, so a failed show
                // leaves no timer.
                handler.postDelayed(runnable, 2000);
            }
        } catch (Throwable e) {
            // Any failure while inflating or showing still reports the gold amount through the
            // text fallback.
            MyCommon.showText(activity, "获取" + numStr + "金币");
            LogUtil.d("ToastUtils", "showPopupText load fail");
        }
    }
}

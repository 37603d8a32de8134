/*
 * Shows a banner at the top of the activity announcing a new app version from InitInfo's
 * new_version data, then hides it after five seconds. One shared instance holds the current popup
 * and a single runnable; showing again dismisses the earlier banner and cancels its timer first.
 * The update button logs a click event through HttpProtobuf and opens the url with an ACTION_VIEW
 * intent. Any Throwable while building or showing the banner is caught and logged, so a failure
 * only means no banner.
 */
package com.jaltano.wallpaper.view.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jaltano.wallpaper.entity.InitInfo;
import com.jaltano.wallpaper.statistics.HttpProtobuf;
import com.jaltano.wallpaper.utils.LogUtil;
import com.mileren.dczt.vivo.R;

public class UpdatePromptPopupWindow {

    private PopupWindow popupWindow;
    /**
     * Bound to the main looper, so the auto-hide runs on the UI thread whatever thread posted it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public static UpdatePromptPopupWindow getInstance() {
        return instance;
    }

    /**
     * Created when the class is initialized; getInstance returns this same object, so popup and
     * timer state are shared by all callers.
     */
    public static final UpdatePromptPopupWindow instance = new UpdatePromptPopupWindow();

    public void showUpdata(Activity activity) {
        showUpdata(activity, null);
    }

    /**
     * view is the anchor for showAtLocation; when it is null the activity's decor view is used.
     */
    public void showUpdata(final Activity activity, View view) {
        try {
            final View contentView = LayoutInflater.from(activity).inflate(R.layout.bn_wallpaper_update_prompt, null);
            TextView tvTitle = contentView.findViewById(R.id.tv_title);
            TextView tvContent = contentView.findViewById(R.id.tv_content);
            Button btn = contentView.findViewById(R.id.btn_update);

            final String version = InitInfo.getInitData().getContent().getNew_version().getAppv();
            String desc = InitInfo.getInitData().getContent().getNew_version().getDesc();
            String url = InitInfo.getInitData().getContent().getNew_version().getUrl();
            // Without a url nothing is shown, and any banner already showing is left as it is.
            if (TextUtils.isEmpty(url)) {
                return;
            }

            tvTitle.setText("发现新版本 v" + version);
            tvContent.setText(desc);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HttpProtobuf.getInstance().uploadTaskEvent("cli_update");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    activity.startActivity(intent);
                }
            });

            View decorView = activity.getWindow().getDecorView();
            // Dismisses the earlier banner and cancels its pending auto-hide. Otherwise the old
            // timer would close the new banner early, because runnable acts on whatever popupWindow
            // holds.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
                if (handler != null && runnable != null) {
                    handler.removeCallbacks(runnable);
                }
            }
            popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
            popupWindow.setBackgroundDrawable(dw);
            popupWindow.update();
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setTouchable(true);
            // Only when both anchors are missing is the banner not shown; the new popup still
            // replaces the field.
            if (decorView == null && view == null) {
                LogUtil.d("UpdataPromptPopupWindow", "getDecorView is Null");
            } else {
                popupWindow.setAnimationStyle(R.style.bn_update_popwin_anim_style);
                if (view == null) {
                    view = decorView;
                }
                // Anchored at the top, centered horizontally, with no offset.
                popupWindow.showAtLocation(view, Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 0);
                if (handler != null) {
                    // If the banner was dismissed before the delay ends, the runnable finds it not
                    // showing and does nothing.
                    handler.postDelayed(runnable, 5000);
                }
            }
        } catch (Throwable e) {
            LogUtil.d("UpdataPromptPopupWindow", "load fail");
        }
    }

    /**
     * A single instance, so removeCallbacks in showUpdata cancels exactly the pending auto-hide.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    };

}

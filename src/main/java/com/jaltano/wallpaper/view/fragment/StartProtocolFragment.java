/*
 * Shows the first-launch consent dialog, built in code inside a bare FrameLayout, with the privacy
 * summary text and two buttons. Declining dismisses the dialog, finishes the host activity and
 * kills the current process. Agreeing writes a shared-preference flag, then reports success
 * through the BaseDialog callback before dismissing. The two inline links in the summary open the
 * user agreement or the privacy policy in a full-screen web view through showProtocol.
 */
package com.jaltano.wallpaper.view.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.SpUtil;
import com.jaltano.wallpaper.view.webview.WebViewManager;
import com.jaltano.wallpaper.view.widget.BaseDialog;
import com.mileren.dczt.vivo.R;

public class StartProtocolFragment extends BaseDialog {

    /**
     * NAME is the shared-preference file and IS_SHOW the boolean key that the agree button sets to
     * true.
     */
    public static String NAME = "start_protocol";
    public static String IS_SHOW = "is_show_start_protocol";
    public static String IS_AGREE = "is_agree_start_protocol";
    public boolean isAgree = false;
    private FrameLayout rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content is built only once, so later onCreateView calls for the same instance return
        // the existing FrameLayout rather than inflating again.
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();
        }
        return rootView;
    }

    public void initView() {

        // The layout is inflated without a parent and attached to rootView at the end of this
        // method, so rootView must already exist when this runs.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.bn_fragment_user_policy_prompt, null);
        TextView tvContact = view.findViewById(R.id.bn_tv_contact);
        Button btnLeft = view.findViewById(R.id.bn_btn_left);
        Button btnRight = view.findViewById(R.id.bn_btn_right);
        ImmersionUtils.show(StartProtocolFragment.this,"");
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    LogUtil.d("[StartProtocolFragment] onClick cancel");
                    StartProtocolFragment.this.dismiss();
                    getActivity().finish();
                    // After the activity is finished, killing the process ends the app completely
                    // when the user refuses; any failure in this sequence is only printed.
                    int pid = Process.myPid();
                    if (pid != 0) {
                        Process.killProcess(pid);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.d("[StartProtocolFragment] onClick agree");
                // The flag is saved before the callback runs, so code reacting to onSuccess can
                // already read it from preferences.
                SpUtil.getInstance().saveSp(getActivity(), NAME, IS_SHOW, true);
                getCallbackData().onSuccess();
                StartProtocolFragment.this.dismiss();
            }
        });


        // Each span covers its whole word (0 to length) and is exclusive at both ends, so text
        // appended after it does not become part of the link.
        SpannableString agreementSpan = new SpannableString("用户协议");
        agreementSpan.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        LogUtil.d("[StartProtocolFragment] onClick agreement");
                        showProtocol("agreement");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Calling super keeps the default link styling, such as the underline, and
                        // only the colour is then replaced with the orange tint.
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#EA8B47"));
                    }
                }, 0, agreementSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        SpannableString privacySpan = new SpannableString("隐私政策");
        privacySpan.setSpan(
                new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        LogUtil.d("[StartProtocolFragment] onClick privacy");
                        showProtocol("privacy");
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#EA8B47"));
                    }
                }, 0, privacySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        // setText clears anything left over, and each append keeps the spans of the
        // SpannableString it adds, which is how the two links sit inside the plain text.
        tvContact.setText("感谢您使用多彩主题壁纸APP！\n");
        tvContact.append("1.在浏览使用时，我们可能会申请系统设备权限收集设备信息、日志信息，用于推送和安全风控；\n");
        tvContact.append("2.我们可能会申请存储权限，用于下载图文、视频或缓存相关文件；\n");
        tvContact.append("3.为给您提供发布服务，我们可能会申请手机存储、摄像头、麦克风等权限；\n");
        tvContact.append("4.摄像头、麦克风、相册等权限只有经过明示授权才会使用，不会默认或强制开启；\n");
        tvContact.append("5.您可以通过阅读完整版《");
        tvContact.append(agreementSpan);
        tvContact.append("》和《");
        tvContact.append(privacySpan);
        tvContact.append("》来了解详细信息。");

        // Without LinkMovementMethod, taps on the TextView never reach the ClickableSpan onClick
        // handlers.
        tvContact.setMovementMethod(LinkMovementMethod.getInstance());


        rootView.addView(view);

    }

    /**
     * The exact string "agreement" selects the user-agreement path, and any other value selects
     * the privacy-policy path; both URLs end with the app id, and exceptions are caught and
     * printed so a failed open leaves the dialog as it is.
     */
    private void showProtocol(String type) {
        try {
            if (type.equals("agreement")) {
                WebViewManager.getInstance().showFullScreeWebView(getActivity(), "https://api-flow.wallpaper.example/index/privacy/user/" + WallpaperAppManager.getInstance().getAppId(), true, null);
            } else {
                WebViewManager.getInstance().showFullScreeWebView(getActivity(), "https://api-flow.wallpaper.example/index/privacy/index/" + WallpaperAppManager.getInstance().getAppId(), true, null);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Returns 0 because the view is built by hand in onCreateView instead of from a layout
     * resource.
     */
    @Override
    protected int getLayoutResId() {
        return 0;
    }


}

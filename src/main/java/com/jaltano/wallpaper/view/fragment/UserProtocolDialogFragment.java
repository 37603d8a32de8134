/*
 * Shows the user agreement or the privacy policy inside a dialog whose views are all built in
 * code. The layout is a vertical LinearLayout holding a close icon, a bold title and a
 * BaseWebView. setType decides both the title and which of the two privacy URLs is loaded, and the
 * close icon dismisses the dialog.
 */
package com.jaltano.wallpaper.view.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.utils.DensityUtil;
import com.jaltano.wallpaper.view.webview.BaseWebView;
import com.jaltano.wallpaper.view.widget.BaseDialog;
import com.mileren.dczt.vivo.R;

public class UserProtocolDialogFragment extends BaseDialog {

    private FrameLayout rootView;
    private String type = "";
    private BaseWebView baseWebView;

    /**
     * Must be called before the view is created, since initView reads type only once; "agreement"
     * chooses the user agreement, and any other value, including the default empty string, chooses
     * the privacy policy.
     */
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Building the view only when rootView is null keeps the web view and its loaded page
        // across repeated onCreateView calls.
        if (rootView == null) {
            rootView = new FrameLayout(getActivity());
            initView();
        }
        return rootView;
    }

    private void initView() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setBackgroundResource(R.drawable.bn_my_item_bg);

        // The close icon is 35dp square with 12dp padding on every side, and its right gravity
        // places it at the end of the vertical layout.
        LinearLayout.LayoutParams imgClosePramas = new LinearLayout.LayoutParams(DensityUtil.dip2px(getActivity(), 35), DensityUtil.dip2px(getActivity(), 35));
        ImageView imgClose = new ImageView(getActivity());
        imgClose.setImageDrawable(getResources().getDrawable(R.mipmap.bn_btn_close));
        int padding = DensityUtil.dip2px(getActivity(), 12);
        imgClose.setPadding(padding, padding, padding, padding);

        imgClosePramas.gravity = Gravity.RIGHT;
        imgClose.setLayoutParams(imgClosePramas);


        LinearLayout.LayoutParams tvTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView tvTitle = new TextView(getActivity());
        tvTitle.setText(type.equals("agreement") ? "用户协议" : "隐私政策");
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        tvTitleParams.gravity = Gravity.CENTER;
        tvTitleParams.bottomMargin = DensityUtil.dip2px(getActivity(), 10);
        tvTitle.setLayoutParams(tvTitleParams);

        baseWebView = new BaseWebView(getActivity(), BaseWebView.PROTOCOL);
        // MATCH_PARENT lets the web view fill the space left under the icon and the title inside
        // the card.
        baseWebView.getWebView().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        baseWebView.getWebView().setBackgroundColor(Color.WHITE);


        linearLayout.addView(imgClose);
        linearLayout.addView(tvTitle);
        linearLayout.addView(baseWebView.getWebView());
        rootView.addView(linearLayout);

        // These use the same two URL paths as StartProtocolFragment.showProtocol, each with the
        // app id appended, so changes to those pages must be made in both places.
        if (type.equals("agreement")) {
            baseWebView.getWebView().loadUrl("https://api-flow.wallpaper.example/index/privacy/user/" + WallpaperAppManager.getInstance().getAppId());
        } else {
            baseWebView.getWebView().loadUrl("https://api-flow.wallpaper.example/index/privacy/index/" + WallpaperAppManager.getInstance().getAppId());
        }


        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserProtocolDialogFragment.this.dismiss();
            }
        });


    }


    /**
     * Returns 0 because onCreateView builds the content itself instead of inflating a layout
     * resource.
     */
    @Override
    protected int getLayoutResId() {
        return 0;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

}

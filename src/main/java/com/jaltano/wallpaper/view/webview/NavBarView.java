/*
 * Builds a vertical layout with an inflated bar of title and buttons above a supplied WebView. The
 * back, refresh and close buttons map onto that WebView's history, its reload, and the intercept
 * listener's close call. The BUY_VIEW type hides refresh and close and makes back close the page
 * directly.
 */
package com.jaltano.wallpaper.view.webview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaltano.wallpaper.view.webview.iapi.NavBarListener;
import com.mileren.dczt.vivo.R;

public class NavBarView extends LinearLayout implements NavBarListener, View.OnClickListener {

    private TextView tv_title;
    private Button btn_back, btn_refresh, btn_close;
    private View view;
    private Context context;
    private WebView webView;
    private BaseWebView.OnBnInterceptListener onBnInterceptListener;
    private String type = "";
    public static final String BUY_VIEW = "buyView";

    /**
     * The webView must not already have a parent, since initView adds it as a child. Any failure
     * inside initView is swallowed, so the constructor itself does not throw.
     */
    public NavBarView(Context context, String type, WebView webView, BaseWebView.OnBnInterceptListener onBnInterceptListener) {
        super(context);
        this.context = context;
        this.webView = webView;
        this.type = type;
        this.onBnInterceptListener = onBnInterceptListener;
        try {
            initView();
        } catch (Throwable e) {

        }
    }

    public void initView() {
        // Inflated with a null root, so layout attributes on the XML root are ignored and the bar
        // gets this LinearLayout's default child params.
        view = LayoutInflater.from(context).inflate(R.layout.bn_nav_bar_view, null);
        tv_title = view.findViewById(R.id.bn_tv_web_title);
        btn_back = view.findViewById(R.id.bn_btn_back);
        btn_refresh = view.findViewById(R.id.bn_btn_refresh);
        btn_close = view.findViewById(R.id.bn_btn_close);
        // INVISIBLE rather than GONE, so the hidden buttons still occupy their space in the bar.
        if (type.equals(BUY_VIEW)) {
            btn_refresh.setVisibility(View.INVISIBLE);
            btn_close.setVisibility(View.INVISIBLE);
        } else {
            btn_refresh.setVisibility(View.VISIBLE);
            btn_close.setVisibility(View.VISIBLE);
        }

        btn_back.setOnClickListener(this);
        btn_refresh.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        this.setOrientation(VERTICAL);
        this.addView(view);
        // The bar is added before the page, so in the vertical layout it sits on top.
        this.addView(webView);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == btn_back.getId()) {
            if (type.equals(BUY_VIEW)) {
                onClose();
            } else {
                onBack();
            }
        }
        if (id == btn_refresh.getId()) {
            onRefresh();
        }
        if (id == btn_close.getId()) {
            onClose();
        }
    }

    public void setWebViewTitle(String title) {
        tv_title.setText(title);
    }


    @Override
    public void onBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            onClose();
        }
    }

    @Override
    public void onRefresh() {
        webView.reload();
    }

    @Override
    public void onClose() {
        // The listener must be non-null here; 0 is the only code this view sends.
        onBnInterceptListener.interceptClos(0);
    }
}

/*
 * Shows an about screen with a title bar and back button, the app's version name and icon taken
 * from ApkInfo, and two text links that open policy pages. onCreate calls initView first because
 * initData and onClick use the fields it looks up. Each link builds its address by appending the
 * app id from WallpaperAppManager, then opens it full screen through WebViewManager. onDestroy
 * releases the status bar styling that initView applies through ImmersionUtils.
 */
package com.jaltano.wallpaper.my.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltano.wallpaper.manager.WallpaperAppManager;
import com.jaltano.wallpaper.utils.ApkInfo;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.view.webview.WebViewManager;
import com.mileren.dczt.vivo.R;

/***
 *  关于我们
 */
public class MyAboutAcitivity extends AppCompatActivity {
    private RelativeLayout reBack;
    private TextView tvVersion,tvUserPrivacy,tvPrivacy;
    private ImageView ivAppIcon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_activity_my_about);
        initView();
        initData();
        onClick();
    }

    public void initView(){
        // The title and back button sit inside the included navigation bar, so they are looked up
        // from that view rather than from the activity root.
        View view = findViewById(R.id.bn_top_nav_bar);
        TextView tvTitle = view.findViewById(R.id.tv_wallpaper_my_list_titile_text);
        reBack = view.findViewById(R.id.re_my_list_back);

        tvVersion = findViewById(R.id.tv_version);
        ivAppIcon = findViewById(R.id.iv_app_icon);
        tvUserPrivacy = findViewById(R.id.tv_user_privacy);
        tvPrivacy = findViewById(R.id.tv_privacy);

        tvTitle.setText("关于我们");
        // Applies white status bar styling, which onDestroy undoes.
        ImmersionUtils.show(this,"#FFFFFF");
    }

    private void initData() {
        //显示app版本
        tvVersion.setText("版本号: v" + ApkInfo.getVersionName(this));
        // getApkIcon returns a drawable resource id, which is set directly on the image.
        ivAppIcon.setImageResource(ApkInfo.getApkIcon(this));
    }

    private void onClick(){
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back simply closes this screen.
                finish();
            }
        });
        tvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The app id becomes the last path segment, so each app id opens its own page.
                String url ="https://api.wallpaper-host.example/index/privacy/index/"+WallpaperAppManager.getInstance().getAppId();
                WebViewManager.getInstance().showFullScreeWebView(MyAboutAcitivity.this,url,true);
            }
        });
        tvUserPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This link differs from the one above only in the path segment before the app id.
                String url ="https://api.wallpaper-host.example/index/privacy/user/"+WallpaperAppManager.getInstance().getAppId();
                WebViewManager.getInstance().showFullScreeWebView(MyAboutAcitivity.this,url,true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //透明状态栏破坏
        ImmersionUtils.destroy(this);
    }
}

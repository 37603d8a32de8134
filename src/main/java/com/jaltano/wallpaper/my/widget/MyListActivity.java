/*
 * Hosts three tabbed pages of MyPhotoListFragment, one each for dynamic wallpapers, static
 * wallpapers and avatars, under a title that reads as downloads or favorites. The "pageType"
 * intent extra picks the title and is passed unchanged to every fragment, together with a category
 * string of "1", "2" or "3". A ViewPager holds the fragments and the TabLayout is linked to it.
 * Status bar styling set through ImmersionUtils at start is released in onDestroy.
 */
package com.jaltano.wallpaper.my.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.view.adpter.MyImagePagerAdapter;
import com.mileren.dczt.vivo.R;

/***
 * 我的列表（收藏，下载），存放动态壁纸，静态壁纸，精选头像三个Fragment
 */
public class MyListActivity extends FragmentActivity {
    private MyImagePagerAdapter adapter; //viewpager适配器

    private ViewPager mViewPager;
    private TabLayout mTablayout;


    private RelativeLayout reBack;
    private TextView tvTitle;

    private String pageType;

    /**
     * onCreate
     *
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_activity_my_list);
        // A failure in status bar styling is printed and ignored, so the screen still opens.
        try {
            ImmersionUtils.show(this, "#FFFFFF");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Calling equals on the literal avoids a crash when the extra is missing. Any value other
        // than "my_download", null included, gives the favorites title.
        pageType=getIntent().getStringExtra("pageType");//我的下载：my_download，其余为我的收藏，标题设置
        View view = findViewById(R.id.bn_top_nav_bar);
        tvTitle = view.findViewById(R.id.tv_wallpaper_my_list_titile_text);
        mTablayout = findViewById(R.id.bn_wallpaper_my_list_tablayout);
        mViewPager =  findViewById(R.id.vp_wallpaper_my_pager);
        //预加载其他页面数目
        mViewPager.setOffscreenPageLimit(1);
        reBack = view.findViewById(R.id.re_my_list_back);

        if("my_download".equals(pageType)){
            tvTitle.setText("我的下载");
        }else {
            tvTitle.setText("我的收藏");
        }
        //添加tabLayout页面
        mTablayout.addTab(mTablayout.newTab().setText("动态壁纸"));
        mTablayout.addTab(mTablayout.newTab().setText("静态壁纸"));
        mTablayout.addTab(mTablayout.newTab().setText("精选头像"));

        // With this behavior only the visible fragment reaches the resumed state, and the other
        // loaded pages stay merely started.
        adapter = new MyImagePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The category strings "1", "2" and "3" must follow the same order as the tab titles.
        adapter.addFragment(MyPhotoListFragment.newInstance(pageType,"1"), "动态壁纸");
        adapter.addFragment(MyPhotoListFragment.newInstance(pageType,"2"), "静态壁纸");
        adapter.addFragment(MyPhotoListFragment.newInstance(pageType,"3"), "精选头像");

        mViewPager.setAdapter(adapter);
        // setupWithViewPager repopulates the tabs from the adapter, so the titles given to
        // addFragment are the ones shown.
        mTablayout.setupWithViewPager(mViewPager);
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back only finishes this activity.
                finish();
            }
        });

    }

    /**
     * onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //透明状态栏破坏
        ImmersionUtils.destroy(this);
    }

}

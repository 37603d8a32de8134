/*
 * Shows full-screen images from a list of Imges passed in the launching intent, starting at a
 * chosen index. onCreate reads the "data", "position" and "imgKindId" extras. initViews then
 * builds the WallpaperDetailAdapter with the kind id and finds the RecyclerView, and setViews
 * connects the two and positions the list.
 */
package com.jaltano.wallpaper.home.widget;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltano.wallpaper.entity.Imges;
import com.jaltano.wallpaper.home.adapter.WallpaperDetailAdapter;
import com.mileren.dczt.vivo.R;

import java.util.List;

/**
 * @ClassName WallpaperActivity
 * @Description 　壁纸的展示列表
 */
public class WallpaperActivity extends AppCompatActivity {
    private String TAG = "[WallpaperActivity]";
    private List<Imges> mData;                                  //全屏查看时需要展示的图片
    private int position;                                       //查看图片的位置
    private WallpaperDetailAdapter adapter;                     //大图展示的列表适配器
    private RecyclerView rvImgList;                             //大图展示列表
    private LinearLayoutManager mLayoutManager;
    private String imgKindId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bn_wallpaper_activity_wallpaper_detail);
        Intent intent = getIntent();
        // The list arrives as a Serializable extra and is cast without a check.
        mData = (List<Imges>) intent.getSerializableExtra("data");
        position = intent.getIntExtra("position", 0);
        imgKindId = intent.getStringExtra("imgKindId");
        // initViews must run before setViews, which uses both the adapter and rvImgList.
        initViews();
        setViews();
    }

    /**
     * @MethodName onDestroy
     * @Description 生命周期
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setViews() {
        mLayoutManager = new LinearLayoutManager(this);
        rvImgList.setLayoutManager(mLayoutManager);
        rvImgList.setItemAnimator(new DefaultItemAnimator());
        rvImgList.setAdapter(adapter);
        adapter.setData(mData);
        // The list jumps straight to the requested image, with no animated scroll.
        rvImgList.scrollToPosition(position);
        // The snap helper makes each fling settle on exactly one item, so the default vertical
        // list pages one image at a time.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(rvImgList);
    }

    /**
     * @MethodName initViews
     * @Description 初始化控件
     */
    private void initViews() {
        adapter = new WallpaperDetailAdapter(this, imgKindId);
        rvImgList = findViewById(R.id.bn_wallpaper_list_recyclerview);
    }


}

/*
 * Base fragment adding two things: a one-shot lazy first load, and status-bar styling through
 * ImmersionBar. The lazy load runs init only once the view exists and the fragment has been marked
 * visible to the user. The styling uses the colors, dark-font flag and title bar view set
 * beforehand. With lazy loading off, the lifecycle hooks skip the flag logic and this class never
 * calls init. The ImmersionBar state is destroyed in onDestroy.
 */
package com.jaltano.wallpaper.manager;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;
import com.gyf.barlibrary.SimpleImmersionFragment;
import com.jaltano.wallpaper.entity.Imges;

import java.util.List;

public class BaseFragment extends SimpleImmersionFragment {
    private int iBarColor = 0;
    private String sBarColor = "";
    private boolean isBarDarkFont = false;
    /**
     * Defaults to true; set it to false before onViewCreated to bypass the lazy path.
     */
    private boolean isLazyLoad = true;
    /**
     * This flag and isUIVisible are the two halves of the lazy-load condition, and both are
     * cleared after init runs.
     */
    private boolean isViewCreated = false;
    private boolean isUIVisible = false;
    private onUpDataInfo upDataInfo;
    private View titleBar;

    //加载更多
    public void loadMoreData(){

    }

    public onUpDataInfo getUpDataInfo() {
        return upDataInfo;
    }

    public void setUpDataInfo(onUpDataInfo upDataInfo) {
        this.upDataInfo = upDataInfo;
    }

    public interface onUpDataInfo{
        void upDataInfo(List<Imges> imgesInfo);
    }


    public boolean isLazyLoad() {
        return isLazyLoad;
    }

    public void setLazyLoad(boolean lazyLoad) {
        isLazyLoad = lazyLoad;
    }

    public void init() {
        //由子类重写，执行首次加载
    }

    /**
     * 指定时间执行第一次加载
     *
     * @param view
     * @param savedInstanceState
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isLazyLoad){
            return;
        }
        isViewCreated = true;
        lazyLoad();
    }

    /**
     * 指定时间执行第一次加载
     *
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isLazyLoad){
            return;
        }
        if (isVisibleToUser) {
            // The hint may arrive before or after the view exists, and whichever comes second
            // triggers init. For example, if the fragment becomes visible first, isUIVisible stays
            // true until onViewCreated sets the other flag.
            isUIVisible = true;
            lazyLoad();
        } else {
            isUIVisible = false;
        }
    }

    /**
     * The bar setters only store values; they take effect at the next initImmersionBar call.
     */
    public void setBarDarkFont(boolean flag) {
        isBarDarkFont = flag;
    }

    public void setBarColor(int color) {
        iBarColor = color;
    }

    public void setBarColor(String color) {
        sBarColor = color;
    }

    public void setTitlebar(View view){
        titleBar = view;
    }

    /**
     * Does nothing when immersionBarEnabled is false; any error while styling is printed, not
     * thrown.
     */
    @Override
    public void initImmersionBar() {
        if (!immersionBarEnabled()){
            return;
        }
        try {
            ImmersionBar immersionBar = ImmersionBar.with(this);
            // A non-empty string color wins over the int color, and the int is applied only when
            // positive, so the default 0 means no color change. Either color also turns on
            // fitsSystemWindows.
            if (!TextUtils.isEmpty(sBarColor)) {
                immersionBar.statusBarColor(sBarColor);
                immersionBar.fitsSystemWindows(true);
            } else if (iBarColor > 0) {
                immersionBar.statusBarColor(iBarColor);
                immersionBar.fitsSystemWindows(true);
            }

            immersionBar.statusBarDarkFont(isBarDarkFont);
            if (titleBar != null) {
                immersionBar.titleBar(titleBar);
            }

            immersionBar.init();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Because both flags reset after init, returning to a page whose view was kept sets only
     * isUIVisible. So init does not run again until the view is recreated.
     */
    private void lazyLoad() {
        if (!isLazyLoad){
            return;
        }
        if (!isViewCreated || !isUIVisible) {
            return;
        }
        init();
        //数据加载完毕后，恢复标志量
        isViewCreated = false;
        isUIVisible = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImmersionBar.with(this).destroy();
    }



}

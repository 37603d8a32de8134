/*
 * Each show method creates a new fragment, fills it through setters, and shows it on the
 * activity's support fragment manager under a tag equal to the view type it sets. Callers pass a
 * CallbackData that the fragment stores; the report dialog takes none. A null activity is one
 * failure the catch absorbs. showWallpaperPage is the only method that lets the caller detect
 * failure, by returning null.
 */
package com.jaltano.wallpaper.manager;

import android.os.Bundle;
import android.view.Gravity;

import androidx.fragment.app.FragmentActivity;

import com.jaltano.wallpaper.home.widget.LiveWallpaperFragment;
import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.view.FeedbackReportFragment;
import com.jaltano.wallpaper.view.WallpaperSettingFragment;
import com.jaltano.wallpaper.view.fragment.MyWalletEggsFragment;
import com.jaltano.wallpaper.view.fragment.SecretPromptFragment;
import com.jaltano.wallpaper.view.fragment.UnLockPromptFragment;
import com.jaltano.wallpaper.view.fragment.WindowsAdFragment;

/**
 * Singleton that builds and shows each dialog fragment. Every method catches exceptions and only
 * prints them, so a failed show leaves no dialog.
 */
public class DialogManager {
    /**
     * Created eagerly; the public field and getInstance give the same object.
     */
    public static final DialogManager instance = new DialogManager();

    public static DialogManager getInstance() {
        return instance;
    }

    /**
     * 解锁提示弹窗
     */
    public void showUnLock(FragmentActivity activity, String kind, String typeId, String getType, String imgId, CallbackData data){
        try{
            // Nothing here checks for an existing "unlock" fragment, so each call adds another
            // one.
            UnLockPromptFragment unLockFragment = new UnLockPromptFragment();
            // Arguments reach the setters by position, not by name: kind goes to setType, typeId
            // to setKindId and getType to setTypeId.
            unLockFragment.setType(kind);
            unLockFragment.setKindId(typeId);
            unLockFragment.setTypeId(getType);
            unLockFragment.setImgId(imgId);
            unLockFragment.setCallbackData(data);
            // Back press is turned off here and in showWindows. showSecret, showEggsDialog,
            // showReportDialog and showWallpaperPage leave the fragment's own default.
            unLockFragment.setBackPressEnabled(false);
            unLockFragment.setViewType("unlock");
            unLockFragment.show(activity.getSupportFragmentManager(), "unlock");
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * 隐私提示弹窗
     */
    public void showSecret(FragmentActivity activity, String kind, String typeId, String getType, String imgId, CallbackData data){
        try{
            SecretPromptFragment secretFragment = new SecretPromptFragment();
            secretFragment.setType(kind);
            secretFragment.setKindId(typeId);
            // Same crossed mapping as showUnLock; setBackPressEnabled is not called here.
            secretFragment.setTypeId(getType);
            secretFragment.setImgId(imgId);
            secretFragment.setCallbackData(data);
            secretFragment.setViewType("secret_prompt");
            secretFragment.show(activity.getSupportFragmentManager(), "secret_prompt");
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * 广告弹窗
     */
    public void showWindows(FragmentActivity activity, CallbackData data){
        try{
            WindowsAdFragment windowFragment = new WindowsAdFragment();
            windowFragment.setViewType("windows_ad");
            windowFragment.setBackPressEnabled(false);
            windowFragment.setCallbackData(data);
            windowFragment.show(activity.getSupportFragmentManager(), "windows_ad");
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * 彩蛋弹窗
     */
    public void showEggsDialog(FragmentActivity activity, Bundle bundle, CallbackData data){
        try{
            MyWalletEggsFragment eggsFragment = new MyWalletEggsFragment();
            // The bundle is passed through setBundleInfo, not setArguments; showWallpaperPage does
            // the same.
            eggsFragment.setBundleInfo(bundle);
            eggsFragment.setViewType("eggs");
            eggsFragment.setCallbackData(data);
            eggsFragment.show(activity.getSupportFragmentManager(), "eggs");
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * 反馈和举报对话框
     */
    public void showReportDialog(FragmentActivity activity, String imgId){
        try{
            FeedbackReportFragment feedbackReportFragment = new FeedbackReportFragment();
            // This dialog gets only the image id and no CallbackData.
            feedbackReportFragment.setImgId(imgId);
            feedbackReportFragment.setViewType("report");
            feedbackReportFragment.show(activity.getSupportFragmentManager(), "report");
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    /**
     * 壁纸页面弹窗
     */
    public LiveWallpaperFragment showWallpaperPage(FragmentActivity activity, Bundle bundle, CallbackData data){
        try{
            // Returns the shown fragment so the caller can keep a handle on it. On any failure the
            // catch falls through to return null, so callers must null-check the result.
            LiveWallpaperFragment fragment = new LiveWallpaperFragment();
            fragment.setBundleInfo(bundle);
            fragment.setCallbackData(data);
            fragment.setViewType("wallpaper_page");
            fragment.show(activity.getSupportFragmentManager(), "wallpaper_page");
            return fragment;
        }catch(Throwable t){
            t.printStackTrace();
        }
        return null;
    }

    /**
     * 设置壁纸弹窗
     */
    public void showWallpaperSetting(FragmentActivity activity, String type, CallbackData data){
        try{
            WallpaperSettingFragment wallpaperSettingFragment = new WallpaperSettingFragment();
            // type and the callback are the only caller values handed to this fragment; gravity
            // and the cancel flags are fixed here.
            wallpaperSettingFragment.setType(type);
            // Anchored to the bottom with touch cancel on. This is the only dialog here that
            // passes true to setBackPressEnabled.
            wallpaperSettingFragment.setGravity(Gravity.BOTTOM);
            wallpaperSettingFragment.setEnableTouchCancel(true);
            wallpaperSettingFragment.setBackPressEnabled(true);
            wallpaperSettingFragment.setCallbackData(data);
            wallpaperSettingFragment.setViewType("wallpaper_setting");
            wallpaperSettingFragment.show(activity.getSupportFragmentManager(), "wallpaper_setting");
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

}

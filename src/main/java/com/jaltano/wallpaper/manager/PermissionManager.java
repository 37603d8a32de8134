/*
 * Keeps one pending request at a time in the singleton. onRequestRunPermission stores the
 * permission list and the callback, and the host activity must forward onRequestPermissionsResult
 * and onResume so the request can be re-checked. A denial answers nothing and leaves the request
 * pending. A new request replaces the stored callback, so the earlier one is never answered.
 */
package com.jaltano.wallpaper.manager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.utils.MyCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：存储（设备号、登录信息和下载的壁纸）和电话状态（IMEI）。
 * The callback gets code 1 once the permissions are granted; it is answered at most once, on the
 * main thread.
 */
public class PermissionManager {

    /**
     * Results with any other request code are ignored.
     */
    private static final int REQUEST_CODE = 0x5101;
    private static final String[] DEFAULT_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    private static final PermissionManager instance = new PermissionManager();

    private String[] permissions;
    private ICallback callback;

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * permissions null means the default list.
     */
    public void onRequestRunPermission(Activity activity, String[] permissions, ICallback callback) {
        this.permissions = permissions == null ? DEFAULT_PERMISSIONS : permissions;
        this.callback = callback;
        String[] missing = getMissing(activity);
        // Below Android 6.0, permissions are granted at install, so the answer comes at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || missing.length == 0) {
            finish(1, "ok");
            return;
        }
        ActivityCompat.requestPermissions(activity, missing, REQUEST_CODE);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        // grantResults is not read; the real grant state is re-checked instead, so a partial grant
        // keeps the request pending.
        check(activity);
    }

    /**
     * Re-checks a pending request, e.g. when the user comes back from the system settings.
     */
    public void onResume(Activity activity) {
        if (callback != null && permissions != null) {
            check(activity);
        }
    }

    /**
     * Answers 1 once nothing is missing; until then the request stays pending.
     */
    private void check(Activity activity) {
        if (getMissing(activity).length == 0) {
            finish(1, "ok");
        }
    }

    private String[] getMissing(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        // For example, storage granted but phone state denied gives a one-element array.
        return missing.toArray(new String[0]);
    }

    private void finish(int code, String msg) {
        // The field is cleared before the call, so a check reached from inside the callback cannot
        // answer twice.
        ICallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onFinished(code, MyCommon.jsonMsg(msg));
        }
    }
}

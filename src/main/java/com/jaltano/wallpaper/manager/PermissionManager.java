package com.jaltano.wallpaper.manager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.utils.LogUtil;
import com.jaltano.wallpaper.utils.MyCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限：存储（设备号、登录信息和下载的壁纸）和电话状态（IMEI）。
 * The callback gets code 1 once the permissions are granted, or once the user chooses to go on
 * without them, so the caller always has a way forward. It is answered at most once, on the main
 * thread.
 */
public class PermissionManager {

    private static final int REQUEST_CODE = 0x5101;
    private static final String[] DEFAULT_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    private static final PermissionManager instance = new PermissionManager();

    private String[] permissions;
    private ICallback callback;
    /**
     * Set only while the user is on the app's settings page; onResume re-checks then.
     */
    private boolean toSettings;

    public static PermissionManager getInstance() {
        return instance;
    }

    /**
     * permissions null means the default list.
     */
    public void onRequestRunPermission(Activity activity, String[] permissions, ICallback callback) {
        this.permissions = permissions == null ? DEFAULT_PERMISSIONS : permissions;
        this.callback = callback;
        this.toSettings = false;
        String[] missing = getMissing(activity);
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
        check(activity);
    }

    /**
     * Does nothing unless this manager sent the user to the settings page for a pending request.
     */
    public void onResume(Activity activity) {
        if (!toSettings || callback == null) {
            return;
        }
        toSettings = false;
        check(activity);
    }

    private void check(Activity activity) {
        if (getMissing(activity).length == 0) {
            finish(1, "ok");
        } else {
            showDeniedDialog(activity);
        }
    }

    /**
     * Without storage the app cannot keep its device id, login or downloads, so the user is told
     * and may open the settings or go on anyway.
     */
    private void showDeniedDialog(final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage("保存壁纸和账号信息需要存储和电话权限，请在设置中开启")
                .setCancelable(false)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            toSettings = true;
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        } catch (Throwable e) {
                            LogUtil.catchLog(e);
                            toSettings = false;
                            finish(1, "denied");
                        }
                    }
                })
                .setNegativeButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish(1, "denied");
                    }
                })
                .show();
    }

    private String[] getMissing(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing.toArray(new String[0]);
    }

    private void finish(int code, String msg) {
        ICallback cb = callback;
        callback = null;
        if (cb != null) {
            cb.onFinished(code, MyCommon.jsonMsg(msg));
        }
    }
}

/*
 * Shows the splash layout for two seconds and then runs a consent step. If the stored protocol
 * flag is not set, a start-protocol dialog that ignores back is shown, and accepting it continues
 * with isAgree true; otherwise the flow continues with false. The permission request through
 * PermissionManager comes next, and only result code 1 opens MainActivity with the isAgree extra
 * and closes the splash. The pending step is held in consentStep, so onStop can cancel it and
 * onRestart can post it again.
 */
package com.jaltano.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.jaltano.wallpaper.iapi.CallbackData;
import com.jaltano.wallpaper.iapi.ICallback;
import com.jaltano.wallpaper.manager.PermissionManager;
import com.jaltano.wallpaper.utils.ImmersionUtils;
import com.jaltano.wallpaper.utils.SpUtil;
import com.jaltano.wallpaper.view.fragment.StartProtocolFragment;
import com.mileren.dczt.vivo.R;

import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {
    private final Handler handler = new Handler();
    // The pending consent step; null once it has run.
    private Runnable consentStep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launcher starts this activity on top of an existing task, it finishes at once
        // so the user returns to the screen already open.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
        setContentView(R.layout.splash_activity);
        ImmersionUtils.show(this, "#FFFFFF");

        handler.postDelayed(consentStep = new Runnable() {
            @Override
            public void run() {
                consentStep = null;

                try {
                    // While the flag is false, the dialog is shown and this run ends;
                    // startPermission(true) follows only from its onSuccess.
                    if (!SpUtil.getInstance().getBoolean(SplashScreenActivity.this, StartProtocolFragment.NAME, StartProtocolFragment.IS_SHOW)) {
                        StartProtocolFragment startProtocolFragment = new StartProtocolFragment();
                        startProtocolFragment.setViewType("start_protocol");
                        startProtocolFragment.setBackPressEnabled(false);
                        startProtocolFragment.setCallbackData(new CallbackData() {
                            @Override
                            public void onSuccess() {
                                startPermission(true);
                            }
                        });
                        startProtocolFragment.show(getSupportFragmentManager(), "start_protocol");
                        return;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                startPermission(false);
            }
        }, 2000);


    }

    private void startPermission(boolean isAgree) {
        PermissionManager.getInstance().onRequestRunPermission(this, null, new ICallback() {
            @Override
            public void onFinished(int code, JSONObject content) {
                // Other codes leave the splash on screen with nothing further scheduled.
                if (code == 1) {
                    startMain(isAgree);
                }
            }
        });
    }

    private void startMain(boolean isAgree) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("isAgree", isAgree);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Left within the 2 s: the consent step waits until the splash is back on screen.
        handler.removeCallbacks(consentStep);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (consentStep != null) {
            // The step is reposted with a full 2 s delay, not the time that was left.
            handler.postDelayed(consentStep, 2000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        PermissionManager.getInstance().onResume(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImmersionUtils.destroy(this);
    }
}

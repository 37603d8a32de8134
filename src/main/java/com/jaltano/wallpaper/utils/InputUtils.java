/*
 * Shows and hides the soft keyboard through InputMethodManager, either for the view that has focus
 * now or for a given EditText. The EditText variants post their work 100 ms later on a Handler
 * bound to the calling thread's Looper, so that thread must have one. The immediate variants fall
 * back to a fresh, unattached View when nothing has focus, so the manager call still gets a
 * non-null view.
 */
package com.jaltano.wallpaper.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputUtils {

    /**
     * 为当前获取焦点的View显示键盘
     */
    public static void showSoftInput(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        View currentFocus = activity.getCurrentFocus();
        // The throwaway View exists only so that showSoftInput receives a non-null argument.
        if (currentFocus == null) {
            currentFocus = new View(activity);
        }
        // SHOW_FORCED is used here, while the EditText variant asks with SHOW_IMPLICIT.
        inputMethodManager.showSoftInput(currentFocus, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 显示EditText输入法
     */
    public static void showSoftInput(final Activity activity, final EditText editText) {
        // requestFocus runs inside the delayed task, so focus moves 100 ms after this call
        // returns, not at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager == null) {
                    return;
                }
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    /**
     * 隐藏键盘
     */
    public static void hideSoftInput(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus == null) {
            currentFocus = new View(activity);
        }
        // The token comes from whatever holds focus at call time.
        inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
    }

    /**
     * 隐藏键盘
     */
    public static void hideSoftInput(final Activity activity, final EditText editText) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager == null) {
                    return;
                }
                // The token comes from the EditText itself, not from whatever holds focus when the
                // delayed task runs.
                inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }
        }, 100);
    }

}

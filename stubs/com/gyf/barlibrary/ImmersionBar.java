// Stand-in for the status bar helper com.gyf.barlibrary.ImmersionBar (no registry serves it),
// written from the app's calls. The window's content is laid out under a status bar that is
// transparent unless a colour is set.
package com.gyf.barlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Collects the settings of one with(...) chain; nothing reaches the window before init().
 */
public class ImmersionBar {
    /**
     * Top padding and height a title bar had before it was first moved below the status bar, so
     * that repeated init() calls do not add the status bar height again.
     */
    private static final Map<View, int[]> TITLE_BARS = new WeakHashMap<>();

    private final Activity activity;
    private final DialogFragment dialogFragment;
    private String colorString = "";
    private int colorRes = 0;
    private Boolean fitsSystemWindows;
    private View titleBar;
    private boolean darkFont = false;

    private ImmersionBar(Activity activity, DialogFragment dialogFragment) {
        this.activity = activity;
        this.dialogFragment = dialogFragment;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity, null);
    }

    public static ImmersionBar with(Fragment fragment) {
        return new ImmersionBar(fragment.getActivity(), null);
    }

    /**
     * Uses the dialog's window when the dialog exists, else the activity's.
     */
    public static ImmersionBar with(DialogFragment dialogFragment) {
        return new ImmersionBar(dialogFragment.getActivity(), dialogFragment);
    }

    /**
     * @param color "#RRGGBB" or "#AARRGGBB"
     */
    public ImmersionBar statusBarColor(String color) {
        colorString = color;
        colorRes = 0;
        return this;
    }

    /**
     * @param colorRes a colour resource id
     */
    public ImmersionBar statusBarColor(int colorRes) {
        this.colorRes = colorRes;
        colorString = "";
        return this;
    }

    /**
     * With true, the content view sits below the status bar instead of under it.
     */
    public ImmersionBar fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    /**
     * The view is moved down by the status bar height, so it stays clear of a see-through bar.
     */
    public ImmersionBar titleBar(View view) {
        titleBar = view;
        return this;
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        darkFont = isDarkFont;
        return this;
    }

    /**
     * Dark icons are available on every version this app runs on, so the dimming alpha is unused.
     */
    public ImmersionBar statusBarDarkFont(boolean isDarkFont, float statusAlpha) {
        return statusBarDarkFont(isDarkFont);
    }

    @SuppressWarnings("deprecation")
    public void init() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        int color = Color.TRANSPARENT;
        if (colorString != null && colorString.length() > 0) {
            color = Color.parseColor(colorString);
        } else if (colorRes > 0) {
            color = ContextCompat.getColor(window.getContext(), colorRes);
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);

        View decor = window.getDecorView();
        // Only the status bar is laid over; the navigation bar keeps its own space.
        int flags = decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (darkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);

        if (fitsSystemWindows != null) {
            ViewGroup content = decor.findViewById(android.R.id.content);
            if (content != null) {
                View target = content.getChildCount() > 0 ? content.getChildAt(0) : content;
                target.setFitsSystemWindows(fitsSystemWindows);
                target.requestApplyInsets();
            }
        }
        if (titleBar != null) {
            placeTitleBar(titleBar);
        }
    }

    /**
     * Nothing is kept per host: title bars are held weakly and dropped with their views.
     */
    public void destroy() {
    }

    private Window getWindow() {
        if (dialogFragment != null) {
            Dialog dialog = dialogFragment.getDialog();
            if (dialog != null && dialog.getWindow() != null) {
                return dialog.getWindow();
            }
        }
        return activity == null ? null : activity.getWindow();
    }

    private static void placeTitleBar(View view) {
        int[] original = TITLE_BARS.get(view);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (original == null) {
            original = new int[]{view.getPaddingTop(), params == null ? 0 : params.height};
            TITLE_BARS.put(view, original);
        }
        int statusBarHeight = 0;
        int id = view.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = view.getResources().getDimensionPixelSize(id);
        }
        // A fixed height grows with the padding, so the bar's own content keeps its room.
        if (params != null && original[1] > 0) {
            params.height = original[1] + statusBarHeight;
            view.setLayoutParams(params);
        }
        view.setPadding(view.getPaddingLeft(), original[0] + statusBarHeight,
                view.getPaddingRight(), view.getPaddingBottom());
    }
}

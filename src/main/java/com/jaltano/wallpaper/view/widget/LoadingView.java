package com.jaltano.wallpaper.view.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Wraps an indeterminate ProgressDialog. canCancel decides whether the user can cancel it.
 */
public class LoadingView {
    private ProgressDialog dialog;
    private Context mContext;

    public LoadingView(Context context) {
        this.mContext = context;
    }

    public LoadingView show(String text, boolean canCancel) {
        // Each call creates a new dialog and replaces the reference, so a previous one still
        // showing is closed first.
        close();
        dialog = ProgressDialog.show(mContext, null, text, true, canCancel);
        return this;
    }

    public LoadingView close() {
        // Does nothing if show() was never called or the dialog is already gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        return this;
    }


}

/*
 * Shows a spinner dialog that touches and the system back cancel cannot close. Only
 * dismissProgressDialog or the listener's own call closes it. The caller keeps the returned dialog
 * to pass to dismissProgressDialog later.
 */
package com.dalrito.Helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * A spinner dialog that stays up until dismissed; the back key is handed to the listener.
 */
public class ProgressBarHelper {

    public interface OnBackPressedListener {
        void onBackPressedCancel(Dialog dialog);
    }

    public static Dialog showProgressDialog(Activity activity, final OnBackPressedListener listener) {
        final ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Only the key release is handled, so one back press gives one callback; returning
                // true stops any further back handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if (listener != null) listener.onBackPressedCancel(dialog);
                    return true;
                }
                return false;
            }
        });
        dialog.show();
        return dialog;
    }

    /**
     * Safe to call with null or an already closed dialog; both do nothing.
     */
    public static void dismissProgressDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

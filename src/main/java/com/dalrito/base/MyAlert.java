/*
 * Builds full-screen alert dialogs with no background from shared layouts. Each one fills in the
 * title, message and button text, and reports the pressed button to a caller-supplied listener:
 * true for confirm, false for cancel. Every dialog is non-cancelable, so only its buttons close
 * it, and each button closes the dialog before calling the listener.
 */
package com.dalrito.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrito.kada.R;

/**
 * Des：自訂義提示框基本視窗
 */
public class MyAlert {
    //-----自動義 提示框 回傳點擊事件-----
    public static void setOnDialogClickListener(OnDialogClickListener click) {
        // Overwrites the class-wide listener, so only one is held at a time across all callers.
        onDialogClickListener = click;
    }

    private static OnDialogClickListener onDialogClickListener;

    /**
     * status is true for the confirm button and false for the cancel button.
     */
    public interface OnDialogClickListener {
        void onDialogClick(View view, boolean status);
    }

    /**
     * 提示框 只有按一次 確認鍵時
     */
    public static void showDialogToast(Activity activity, String title, String subText, String okText, OnDialogClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle).create();

        //引入view
        View viewDialog = LayoutInflater.from(activity).inflate(R.layout.dialog_common, null);
        TextView text = viewDialog.findViewById(R.id.title_tv);
        text.setText(title);

        TextView tvSubText = viewDialog.findViewById(R.id.dialog_message);
        tvSubText.setText(subText);

        TextView btnCancel = viewDialog.findViewById(R.id.dialog_cancel);
        // INVISIBLE rather than GONE hides the cancel button but keeps its space in the layout.
        // Only the confirm button can then close the dialog.
        btnCancel.setVisibility(View.INVISIBLE);

        TextView btnOk = viewDialog.findViewById(R.id.dialog_agree);
        btnOk.setText(okText);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is cancelled before the listener runs. With a null listener, pressing
                // the button just closes the dialog.
                dialog.cancel();
                if (listener != null) {
                    listener.onDialogClick(view, true);
                }

            }
        });

        dialog.setView(viewDialog);
        // The back key and taps outside cannot dismiss the dialog, so its buttons are the only way
        // to close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 提示框 共用
     */
    public static void showDialogCommon(Activity activity, String login_hint, String subText, String okText, String cancelText, OnDialogClickListener listener) {
        // 背景全透明
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle).create();

        //引入view
        View viewDialog = LayoutInflater.from(activity).inflate(R.layout.dialog_common, null);
        TextView title = viewDialog.findViewById(R.id.title_tv);
        title.setText(login_hint);

        TextView tvSubText = viewDialog.findViewById(R.id.dialog_message);
        tvSubText.setText(subText);

        TextView btnCancel = viewDialog.findViewById(R.id.dialog_cancel);
        btnCancel.setText(cancelText);

        TextView btnOk = viewDialog.findViewById(R.id.dialog_agree);
        btnOk.setText(okText);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                if (listener != null) {
                    listener.onDialogClick(view, true);
                }

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports false to the same listener that the confirm button uses.
                dialog.cancel();
                if (listener != null) {
                    listener.onDialogClick(view, false);
                }
            }
        });
        dialog.setView(viewDialog);
        dialog.setCancelable(false);
        dialog.show();
    }

    //提示訊息
    public static void showErrorMessage(Activity activity, String title, String message) {
        // Uses the dialog_synchronize_finish layout with one fixed OK label and no listener.
        // Pressing OK only closes the dialog.
        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.FullNoBackgroundDialogStyle).create();

        View viewDialog = LayoutInflater.from(activity).inflate(R.layout.dialog_synchronize_finish, null);

        TextView titleTextView = viewDialog.findViewById(R.id.title_tv);
        titleTextView.setText(title);

        TextView messageTextView = viewDialog.findViewById(R.id.dialog_message);
        messageTextView.setText(message);

        TextView btnOkTextView = viewDialog.findViewById(R.id.dialog_goNext);
        btnOkTextView.setText(R.string.Daily_Next_OK);
        btnOkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        dialog.setView(viewDialog);
        dialog.setCancelable(false);
        dialog.show();
    }
}

/*
 * Shows a non-cancelable, full-width dialog that announces the training has finished. It is
 * stamped with today's date and has one button that passes its click to a registered listener. The
 * dialog and the listener are static, so a setOnDialogClickListener call on any instance changes
 * where every later click goes. closeAlertDialog and getGameFinishDialog act on the dialog shown
 * most recently.
 */
package com.dalrito.base;

import android.app.AlertDialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrito.kada.R;

import java.util.Calendar;
import java.util.Date;

public class GameFinishDialog {
    private static AlertDialog myDialog;
    /**
     * Static even though its setter is an instance method, so the last listener set through any
     * instance wins.
     */
    private static OnDialogClickListener onDialogClickListener;

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        onDialogClickListener = listener;
    }

    public interface OnDialogClickListener {
        void onDialogClick(View v);
    }

    public static void showDialog(Context context) {
        String status = context.getResources().getString(R.string.FinishApp);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_daily_finish, null);
        TextView dateText = v.findViewById(R.id.date);
        TextView text = v.findViewById(R.id.text);
        TextView btn_1 = v.findViewById(R.id.daily_btn_1);


        Calendar cal = Calendar.getInstance();
        Date currTime = cal.getTime();
        CharSequence date = DateFormat.format("yyyy-MM-dd", currTime);
        // Formats today as yyyy-MM-dd and then swaps the dashes for slashes, so the date shows as
        // yyyy/MM/dd.
        dateText.setText(date.toString().replaceAll("-", "/"));
        text.setText(status);
        btn_1.setText(R.string.QueryTrainingResult);
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read when the click happens, so a listener set after showDialog
                // still receives it.
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(view);
                }
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        builder.setView(v).setCancelable(false);
        AlertDialog alertDialog = builder.create();
        btn_1.setFocusable(false);
        alertDialog.show();
        myDialog = alertDialog;
    }

    //=============================================================================================
    //  關閉 Dialog
    //=============================================================================================
    public static void closeAlertDialog() {
        // myDialog is not reset after cancel, so getGameFinishDialog keeps returning the cancelled
        // dialog.
        if (myDialog != null) {
            myDialog.cancel();
        }
    }

    public static AlertDialog getGameFinishDialog() {
        return myDialog;
    }
}

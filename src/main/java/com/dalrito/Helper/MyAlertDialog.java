/*
 * Shows a dialog that can't be dismissed by back or outside taps, built from the dialog_daily
 * layout with a given message and one confirm button. The newest dialog is kept in a static field
 * so closeAlertDialog can dismiss it from elsewhere. Either the button or closeAlertDialog cancels
 * the dialog and clears that field.
 */
package com.dalrito.Helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrito.kada.R;

public class MyAlertDialog {

    /**
     * Only one reference is kept; a second setAlertDialog call replaces it, leaving the earlier
     * dialog closable only through its own button.
     */
    public static AlertDialog alertDialog;

    //region #AlertDialog顯示
    public static void setAlertDialog(Activity activity, String strMsg){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog alndlg = builder.create();
        //取得自訂義view物件
        LayoutInflater inflater = LayoutInflater.from(activity);
        // No parent is passed because the view is attached to the dialog by setView below.
        View dialogView = inflater.inflate(R.layout.dialog_daily, null);
        //設定自訂view設定
        TextView textView = dialogView.findViewById(R.id.dialog_message);
        textView.setText(strMsg);
        TextView btn = dialogView.findViewById(R.id.dialog_goNext);
        btn.setText(R.string.Daily_Next_OK);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(alndlg != null){
                    alndlg.cancel();
                }
                alertDialog = null;
            }
        });
        //設定自訂view
        alndlg.setView(dialogView);
        //設定無法手動消除
        alndlg.setCancelable(false);
        alndlg.show();

        // Stored only after show, so closeAlertDialog cancels a dialog that is already on screen.
        alertDialog = alndlg;
    }
    //endregion
    //region #AlertDialog隱藏
    public static void closeAlertDialog(){
        if(alertDialog != null){
            alertDialog.cancel();
        }
        alertDialog = null;
    }
    //endregion
}

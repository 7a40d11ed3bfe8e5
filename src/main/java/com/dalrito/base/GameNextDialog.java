/*
 * Builds the next-training dialog, which lists items with finished marks. Daily items come from
 * Parameter.getDailyData through GameNextDialog_Adapter, and course items come from a
 * CourseProjectObject through GameNextMachine_Adapter. Neither show method builds a new dialog
 * while myDialog is set; closeAlertDialog cancels the dialog and resets the field. Button clicks
 * go to static listeners set through instance setters. AutoShowDialog also shows a cancel button
 * wired to the second listener.
 */
package com.dalrito.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrito.data.CourseProjectObject;
import com.dalrito.data.DailyData;
import com.dalrito.kada.R;
import com.dalrito.library.Parameter;

import java.util.ArrayList;

public class GameNextDialog {
    private static AlertDialog myDialog;
    private static OnDialogClickListener onDialogClickListener;
    private static OnDialogCancelClickListener onDialogCancelClickListener;
    private static GameNextDialog_Adapter dailyAdapter;
    private static GameNextMachine_Adapter courseAdapter;

    public void setOnDialogClickListener(OnDialogClickListener listener) {
        onDialogClickListener = listener;
    }
    public interface OnDialogClickListener {
        void onDialogClick(View v);
    }

    public void setOnDialogCancelClickListener(OnDialogCancelClickListener listener) {
        onDialogCancelClickListener = listener;
    }
    public interface OnDialogCancelClickListener {
        void onDialogClick(View v);
    }

    //=============================================================================================
    //  顯示 訓練結束 提示框
    //=============================================================================================
    public static void showDialog(Context context, boolean isDaily, CourseProjectObject course_data) {
        // Returns at once while a dialog from either show method is still recorded, so callers
        // must call closeAlertDialog first.
        if (myDialog != null) return;

        View v = LayoutInflater.from(context).inflate(R.layout.dialog_daily_next, null);
        TextView title = v.findViewById(R.id.title_tv);
        TextView btn_1 = v.findViewById(R.id.dialog_goNext);
        ListView listView = v.findViewById(R.id.listView);
        LinearLayout cancelLayout = v.findViewById(R.id.daily_cancel_l);
        // The cancel row is hidden, so this dialog offers only the go-next button.
        cancelLayout.setVisibility(View.GONE);
        String msg1 = context.getResources().getString(R.string.Daily_Next_Yes);
        String msg2;
        // Daily mode keeps the Daily_Next_Yes label. Course mode picks Daily_Next_OK or
        // GoToOtherApp depending on Parameter.IsUseKADAOpen() and swaps in the gn_ button and
        // title backgrounds.
        if (isDaily) {
            msg2 = context.getResources().getString(R.string.nextTraing);
        } else {
            if (Parameter.IsUseKADAOpen()) {
                msg1 = context.getResources().getString(R.string.Daily_Next_OK);
            } else {
                msg1 = context.getResources().getString(R.string.GoToOtherApp);
            }
            msg2 = context.getResources().getString(R.string.nextTraing);
            btn_1.setBackgroundResource(R.drawable.gn_btn_0);
            title.setBackgroundResource(R.drawable.gn_base_0);
        }

        btn_1.setText(msg1);
        title.setText(msg2);

        if (isDaily) {
            ArrayList<DailyData> gameList = Parameter.getDailyData();
            // An empty daily list ends the call before any dialog is built. myDialog stays null,
            // so a later call can try again.
            if (gameList.size() <= 0) return;

            dailyAdapter = new GameNextDialog_Adapter(context);
            listView.setAdapter(dailyAdapter);
            dailyAdapter.setData(gameList);
        } else {
            courseAdapter = new GameNextMachine_Adapter(context);
            listView.setAdapter(courseAdapter);
            courseAdapter.setData(course_data);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.FullWidthDialogStyle);
        builder.setView(v).setCancelable(false);
        AlertDialog alertDialog = builder.create();
        btn_1.setFocusable(false);
        alertDialog.show();
        // The listener is attached after show(), but it reads the static listener only when
        // clicked, so later setter calls still take effect.
        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onDialogClickListener != null) {
                    onDialogClickListener.onDialogClick(view);
                }
            }
        });
        // Recording the dialog here is what blocks further show calls until closeAlertDialog runs.
        myDialog = alertDialog;
    }

    //=============================================================================================
    //  顯示 未完成課程 提示框
    //=============================================================================================
    public static void AutoShowDialog(Activity activity) {
        // Uses the same single-dialog guard as showDialog.
        if (myDialog != null) return;

        View v = LayoutInflater.from(activity).inflate(R.layout.dialog_daily_next, null);
        TextView title = v.findViewById(R.id.title_tv);
        TextView btn_1 = v.findViewById(R.id.dialog_goNext);
        TextView btn_2 = v.findViewById(R.id.dialog_cancel);
        ListView listView = v.findViewById(R.id.listView);

        String msg1 = activity.getResources().getString(R.string.unFinishCourseToast);
        String msg2 = activity.getResources().getString(R.string.Daily_Next_OK);
        String msg3 = activity.getResources().getString(R.string.Daily_Next_No);

        title.setText(msg1);
        btn_1.setText(msg2);
        btn_2.setText(msg3);

        ArrayList<DailyData> gameList = Parameter.getDailyData();
        // With no daily data nothing is shown and myDialog stays null.
        if (gameList.size() <= 0) return;

        dailyAdapter = new GameNextDialog_Adapter(activity);
        listView.setAdapter(dailyAdapter);
        dailyAdapter.setData(gameList);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.FullWidthDialogStyle);
        builder.setView(v).setCancelable(false);
        AlertDialog alertDialog = builder.create();
        btn_1.setFocusable(false);
        btn_2.setFocusable(false);

        // Nothing is shown on a finishing activity. myDialog is then left unset, so the built
        // dialog is dropped and later calls are not blocked.
        if(!activity.isFinishing()){
            alertDialog.show();
            btn_1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onDialogClickListener != null) {
                        onDialogClickListener.onDialogClick(view);
                    }
                }
            });
            btn_2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onDialogCancelClickListener != null) {
                        onDialogCancelClickListener.onDialogClick(view);
                    }
                }
            });
            myDialog = alertDialog;
        }
    }

    //=============================================================================================
    //  關閉 Dialog
    //=============================================================================================
    public static void closeAlertDialog() {
        // The adapters are cleared only when a dialog exists. myDialog is reset in every case, so
        // the next show call can go ahead.
        if (myDialog != null) {
            dailyAdapter = null;
            courseAdapter = null;
            myDialog.cancel();
        }
        myDialog = null;
    }

    public static AlertDialog getGameNextDialog() {
        return myDialog;
    }
}

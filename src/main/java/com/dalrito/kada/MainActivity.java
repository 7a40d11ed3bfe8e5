package com.dalrito.kada;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dalrito.base.GameNextDialog;
import com.dalrito.data.DailyData;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;

/**
 * Main menu. Opens the screens that nothing else opens, and carries on a daily task that comes
 * back to it (Variable.getDailyTask()). The web pages open over it and come back by finishing;
 * the other screens replace it and come back by starting it, so each is alone when it leaves the
 * app. Declared singleTask, so starting it from over a web page comes back to this instance.
 */
public class MainActivity extends MRAActivity implements View.OnClickListener {

    private final Handler handler = new Handler();

    private final Runnable checkDailyTask = new Runnable() {
        @Override
        public void run() {
            CheckDailyTask();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        page = Variable.PAGE.MainPage;
        InitParameter();
        InitInterface();
        InitTouch();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        page = Variable.PAGE.MainPage;
        Variable.NowActivity = this;
        // Coming from BluetoothActivity, AskCheck and DelaySec say whether and when the daily task
        // is carried on; any other return carries it on at once.
        Intent intent = getIntent();
        if (intent.hasExtra("AskCheck")) {
            boolean askCheck = intent.getBooleanExtra("AskCheck", false);
            int delaySec = intent.getIntExtra("DelaySec", 0);
            intent.removeExtra("AskCheck");
            if (askCheck) handler.postDelayed(checkDailyTask, delaySec * 1000L);
        } else {
            CheckDailyTask();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(checkDailyTask);
    }

    @Override
    public void InitParameter() {

    }

    @Override
    public void InitInterface() {

    }

    @Override
    public void InitTouch() {
        int[] ids = {R.id.btnTraining, R.id.btnDailyTraining, R.id.btnHistory, R.id.btnDailyTask,
                R.id.btnChangeUser, R.id.btnAddUser, R.id.btnSetting};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btnTraining:
                intent = new Intent(this, TrainingActivity.class);
                break;
            case R.id.btnDailyTraining:
                intent = new Intent(this, WebActivity.class);
                break;
            case R.id.btnHistory:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("IsPassport", true);
                break;
            case R.id.btnDailyTask:
                intent = new Intent(this, DailyTaskActivity.class);
                break;
            case R.id.btnChangeUser:
                intent = new Intent(this, ChangeUserActivity.class);
                break;
            case R.id.btnAddUser:
                intent = new Intent(this, AddUserActivity.class);
                intent.putExtra("IsNewUser", true);
                break;
            default:
                intent = new Intent(this, SystemSettingActivity.class);
                break;
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        // The web pages come back by finishing; every other screen comes back by starting this one.
        if (!WebActivity.class.getName().equals(intent.getComponent().getClassName())) finish();
    }

    /**
     * Course opens the daily training page, which checks the device itself; Play starts the round
     * of the current daily item; PauseGame offers the unfinished items again; Unlink goes back to
     * the device page.
     */
    private void CheckDailyTask() {
        switch (Variable.getDailyTask()) {
            case Course:
                startActivity(new Intent(this, WebActivity.class));
                break;
            case Play:
                DailyData dailyData = Parameter.getNowItem();
                Bundle bundle = new Bundle();
                bundle.putInt("Type", Parameter.getGameType(dailyData.getTrainingType()));
                bundle.putInt("Time", dailyData.getTrainingTime());
                bundle.putInt("Level", dailyData.getDifficulty());
                Intent intent = new Intent(this, GameActivity.class);
                intent.putExtra("Bundle", bundle);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
            case PauseGame:
                GameNextDialog nextDialog = new GameNextDialog();
                nextDialog.setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {
                    @Override
                    public void onDialogClick(View v) {
                        GameNextDialog.closeAlertDialog();
                        Variable.setDailyTask(Variable.DailyTask.Play);
                        CheckDailyTask();
                    }
                });
                nextDialog.setOnDialogCancelClickListener(new GameNextDialog.OnDialogCancelClickListener() {
                    @Override
                    public void onDialogClick(View v) {
                        GameNextDialog.closeAlertDialog();
                        Variable.setDailyTask(Variable.DailyTask.None);
                    }
                });
                GameNextDialog.AutoShowDialog(this);
                break;
            case Unlink:
                Variable.setDailyTask(Variable.DailyTask.None);
                startActivity(new Intent(this, BluetoothActivity.class));
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
                break;
            default:
                break;
        }
    }
}

/*
 * Shows the end-of-game summary and, while a daily task is being played, runs a ten-second
 * countdown toward the next step. onCreate calls InitParameter, which fills the score array and
 * may mark the daily item done and start the countdown, then InitInterface, which draws a
 * four-slice pie from that array and fills the text fields from Variable. The countdown task runs
 * on a Timer thread and posts each tick to a Handler on the thread that started it. At zero it
 * either offers the next daily game or, once no daily item is left, moves on to another installed
 * app, a web page or the Play Store. The home button and onDestroy both cancel the shared Timer.
 */
package com.dalrito.kada;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalrito.api.ApiConnection;
import com.dalrito.base.GameFinishDialog;
import com.dalrito.base.GameNextDialog;
import com.dalrito.base.MyAlert;
import com.dalrito.data.CourseProjectObject;
import com.dalrito.data.DailyData;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.StringAnalysis;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.service.ReceiveByteIntentService;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class GameResultActivity extends MRAActivity {

    @BindView(R.id.correctRate)
    TextView correctRate;
    @BindView(R.id.HitCount)
    TextView HitCount;
    @BindView(R.id.gameLevel)
    TextView gameLevel;
    @BindView(R.id.gameTime)
    TextView gameTime;
    @BindView(R.id.consumeCal)
    TextView consumeCal;
    @BindView(R.id.resultPoint)
    TextView resultPoint;
    @BindView(R.id.pieImgView)
    ImageView pieImgView;
    @BindView(R.id.txtAvgSpeed)
    TextView txtAvgSpeed;
    @BindView(R.id.textAdjustment)
    TextView textAdjustment;
    @BindView(R.id.textProgress)
    TextView textProgress;
    @BindView(R.id.llDailyTask)
    LinearLayout llDailyTask;
    @BindView(R.id.textItemName)
    TextView textItemName;
    @BindView(R.id.textNextItem)
    TextView textNextItem;

    /**
     * Pie slice values in slice order: hits, correct rate, a fixed 30 and the game level times
     * ten; getPicBmp maps 100 to a full quarter.
     */
    private int[] score = {0,0,0,0};
    private String textDailyNext = "";

    /**
     * Replaced by startTimer, which cancels this instance first; removeTimer sets it to null, so
     * each later use checks for null or creates a new one.
     */
    private Timer tenSecTimer = new Timer();

    private ReceiveByteIntentService receiveByte;

    @Override
    public void InitParameter(){
        int GameTime = getIntent().getIntExtra("GameTime", 1);
        // Turns seconds into whole minutes, rounding up: 125 gives 2 + 1 = 3, 120 gives exactly 2,
        // and the default of 1 gives 0 + 1 = 1.
        GameTime = GameTime / 60 + (GameTime % 60 > 0 ? 1 : 0);
        String strTrainingSec = getResources().getString(R.string.TrainingSec);
        gameTime.setText(strTrainingSec.replace("%1$d", String.valueOf(GameTime)));

        score[0] = Variable.HIT;
        score[1] = Variable.getCorrectRate();
        score[2] = 30;
        // Level 3 becomes 30, which getPicBmp draws as a 27-degree sweep.
        score[3] = Variable.gameLV * 10;

        textDailyNext = getResources().getString(R.string.Daily_Next);

        // Without a protocol object the daily task panel is left as the layout sets it and no
        // countdown starts.
        if(Global.baseProtocol == null)
            return;

        //每日任務
        if(Variable.getDailyTask() == Variable.DailyTask.Play) {
            // Marks the item done and starts the countdown before the panel is shown.
            checkDailyTask();
            llDailyTask.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void InitInterface(){
        final DecimalFormat df = new DecimalFormat("0.00");

        setPic();
        correctRate.setText(String.valueOf(Variable.getCorrectRate()));
        HitCount.setText(Variable.HIT + "/" + Variable.ARRIVAL);

        String itemFormat = getResources().getString(R.string.Level);
        String strResult = itemFormat.replace("%1$d",String.valueOf(Variable.gameLV));
        gameLevel.setText(strResult);

        String strburnCalories = getResources().getString(R.string.burnCalories);
        String strResult1 = strburnCalories.replace("%1$d",df.format(Variable.getBurnCalories()));
        consumeCal.setText(strResult1);

        resultPoint.setText(String.valueOf(Variable.HIT));
        String strAverageSpeed = getResources().getString(R.string.AverageSpeed);
        txtAvgSpeed.setText(strAverageSpeed.replace("%1$d",Variable.getReactionSeconds()));

        textProgress.setText(Variable.Progress);
        if(Variable.progressState == Variable.ProgressState.PLUS) {
            textAdjustment.setText("+");
        }
        else {
            textAdjustment.setText("-");
        }
    }

    @Override
    public void InitTouch(){

    }

    //檢查每日任務
    private void checkDailyTask() {
        // Taken before it is marked finished, so its training type can still be sent to the server
        // below.
        DailyData nowItem = Parameter.getNowItem();
        Parameter.setNowItemFinish();
        //確認完成
        // The course flags are fetched again only once the server has answered, so they include
        // this item.
        ApiConnection.setAiTrainingDay(nowItem.getTrainingType(), new ApiConnection.OnSetAiTrainingDay() {
            // All three callbacks make the same call, so a failed report still refreshes the
            // course flags.
            @Override
            public void onNetworkOrServerFailed(String message) {
                ApiConnection.getAiTrainingDay("all", null);
            }

            @Override
            public void onRequestFail(String message) {
                ApiConnection.getAiTrainingDay("all", null);
            }

            @Override
            public void onRequestSuccess() {
                ApiConnection.getAiTrainingDay("all", null);
            }
        });
        //取下一筆未完成的資料
        DailyData dailyData = Parameter.getNextItem();
        // The state set here is what the countdown reads at zero: Finish leads to
        // showFinishKADADialog, NextItem to showDialog.
        if(dailyData == null) {
            Variable.setDailyTask(Variable.DailyTask.Finish);
        }
        else {
            Variable.setDailyTask(Variable.DailyTask.NextItem);
            textItemName.setText(Parameter.getGameTypeName(dailyData.getTrainingType(), this));
        }
        startTimer();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_results);

        // Must follow setContentView, because the binding searches the inflated layout for each
        // view.
        ButterKnife.bind(this);

        page = Variable.PAGE.GameResultPage;

        Variable.NowActivity = this;
        Variable.nowResultActivity = this;
        // InitParameter has to run before InitInterface, since setPic reads the score array that
        // InitParameter fills.
        InitParameter();
        InitInterface();
        InitTouch();
    }
    @Override
    protected void onDestroy() {
        // However the screen is left, its countdown ends with it.
        removeTimer();
        super.onDestroy();
    }
    @OnClick(R.id.btnBackHome)
    public void onViewClicked(View view) {
        GoMain();
    }
    private void GoMain() {

        // Cancelled first, so a countdown that is still running cannot open a dialog after the
        // main screen is shown.
        removeTimer();
        Variable.setGameInit();

        Intent intent = new Intent(this , MainActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }
    public void setPic() {
        // Each slice is drawn on its own 400 by 400 bitmap and copied onto this one at the origin;
        // all slices have the same size, so they stack into one pie.
        Bitmap bitmap = Bitmap.createBitmap(400,400, Bitmap.Config.ARGB_8888);
        Canvas cs = new Canvas(bitmap);
        Paint paint = new Paint();
        Bitmap[] bmp = {null,null,null,null};
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);

        for(int i =0;i<4;i++)
        {
            bmp[i] = getPicBmp(i, score[i]);
            cs.drawBitmap(bmp[i], 0, 0, paint);
        }

        pieImgView.setImageDrawable(new BitmapDrawable(bitmap));

    }
    private Bitmap getPicBmp(int type, int Score)
    {

        // Row index matches the score index and slice type, so score[2] is drawn in red.
        int[][] c = { {R.color.blueColor,R.color.blueColor},{R.color.greenColor,R.color.greenColor},{R.color.redColor,R.color.redColor},{R.color.yellowColor,R.color.yellowColor}	};

        int degree  = 90;

        // Score 100 gives a sweep of 90 degrees, and higher scores are held there, so each slice
        // stays within its own quarter. Zero or negative scores draw the full quarter.
        int score = (int)(Score * 0.9f);
        // Score 50 gives 45 degrees; 120 gives 108, which is cut back to 90.
        if(Score <=0 || score > degree)
            score = degree;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        if(Score >0)
            paint.setColor(Color.parseColor(getString(c[type][0])));
        else
            paint.setColor(Color.parseColor(getString(c[type][1])));

        // Start angle in degrees clockwise from three o'clock: type 0 starts at -90 (twelve
        // o'clock), 1 at 0, 2 at 90 and 3 at 180, so type 2 with score 50 covers 90 to 135.
        float degreeNow = 90 * type - degree;

        Bitmap bitmap = Bitmap.createBitmap(400,400, Bitmap.Config.ARGB_8888);
        Canvas cs = new Canvas(bitmap);
        RectF oval = new RectF(0f, 0f, 400f, 400f);
        // useCenter is true, so the arc is closed through the centre as a wedge, not drawn as a
        // curved strip.
        cs.drawArc(oval, degreeNow, score, true, paint);
        cs.save();

        return bitmap;
    }

    /**
     * Counts down one step per run; the message code tells the handler whether to keep counting,
     * open the next daily game or leave for another app.
     */
    class tenSecTimerTask extends TimerTask {
        private int inCountdown = 1;
        private int goNextItem = 2;
        private int goOtherApp = 3;

        /**
         * Starts at 10 and drops by one after each run, so runs send 10 down to 1 as countdown
         * ticks and 0 as the final step.
         */
        private int sec_ = 10;

        @Override
        public void run() {
            Message message = new Message();
            // The final code is chosen when sec_ reaches 0, by reading the daily task state that
            // checkDailyTask set.
            if(sec_ > 0) {
                message.what = inCountdown;
            }
            else {
                if(Variable.getDailyTask() == Variable.DailyTask.Finish) {
                    message.what = goOtherApp;
                }
                else {
                    message.what = goNextItem;
                }
            }
            message.arg1 = sec_;
            myHandler.sendMessage(message);
            sec_ -= 1;
        }

        /**
         * new Handler() binds to the Looper of the thread that builds the task; startTimer is
         * reached from onCreate, so handleMessage runs on the main thread and may touch views.
         */
        private Handler myHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {//handlemessage為要實現的功能
                // Runs on every tick, including the last one, so the shown number reaches 0.
                textNextItem.setText(String.valueOf(msg.arg1));
                if(msg.what == goNextItem) {
                    // Cancelling here stops further runs, so the dialog opens only once.
                    removeTimer();
                    showDialog();
                    llDailyTask.setVisibility(View.GONE);
                }
                else if(msg.what == goOtherApp) {
                    removeTimer();
                    showFinishKADADialog();
                }
            }
        };
    }
    public void startTimer() {
        // Cancels any earlier countdown, including the Timer made when the field was set, so two
        // tasks never count at once.
        removeTimer();
        tenSecTimer = new Timer();
        // No first delay and a one-second period: 10 is shown at once and the final step comes
        // about ten seconds later.
        tenSecTimer.schedule(new tenSecTimerTask(), 0, 1000);
    }

    public void removeTimer()
    {
        // The check lets removeTimer run twice, as it does when GoMain is followed by onDestroy.
        if(tenSecTimer !=null) {
            tenSecTimer.cancel();
            tenSecTimer.purge();
            tenSecTimer = null;
        }
    }
    private void showFinishKADADialog() {
        //判斷跳轉的頁面
        final CourseProjectObject courseProject = new StringAnalysis( ).getAllCourseMessage(this, Variable.NowSystem.account);
        //開啟下一個頁面 並呼叫webActivity
        if(courseProject.UnFinish) {//還有未完成課程
            // When this check passes, the course object from getSystemTable is used instead of the
            // one just read.
            if (checkTableContract(courseProject)) {
                gotoOtherMachine(getSystemTable.getChangeCourseProjectObject());
            }
            else if (checkHaveTable()) {
                if (checkHaveInstallAPP(courseProject.finalNextPageName))//還要判斷應用程式有沒有真的安裝
                {
                    gotoOtherMachine(courseProject);
                }
                else {
                    // The package name is put into the message text where its placeholder stands.
                    String str = getResources().getString(R.string.gotoOtherMachine).replace("%1$d", courseProject.finalNextPageName);
                    MyAlert.showErrorMessage(this, getString(R.string.errorMessage), str);
                }
            } else {
                String str = getResources().getString(R.string.gotoOtherMachine).replace("%1$d", courseProject.finalNextPageName);
                MyAlert.showErrorMessage(this, getString(R.string.errorMessage), str);
            }
        } else {//全部都完成
            showFinishAllDialog();
        }
    }
    private void showFinishAllDialog() {
        GameFinishDialog finishDialog = new GameFinishDialog();
        finishDialog.setOnDialogClickListener(new GameFinishDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view) {
                GameFinishDialog.closeAlertDialog();
                // The dialog is already closed, so without Wi-Fi the user stays on this screen
                // after the error.
                if (!Variable.getWifiState(GameResultActivity.this)) {
                    MyAlert.showErrorMessage(GameResultActivity.this, "", GameResultActivity.this.getString(R.string.please_connect_to_the_internet_webview));
                    return;
                }
                Intent intent = new Intent();
                // Extras read by WebActivity.
                intent.putExtra("IsPassport", true);
                intent.putExtra("CanPageJump", false);
                intent.setClass(GameResultActivity.this, WebActivity.class);
                GameResultActivity.this.startActivity(intent);
            }
        });
        GameFinishDialog.showDialog(this);
    }
    private void gotoOtherMachine(final CourseProjectObject courseProject) {
        GameNextDialog nextDialog = new GameNextDialog();
        nextDialog.setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View v) {
                GameNextDialog.closeAlertDialog();
                // Cleared before launching, whichever branch follows.
                Parameter.clear();
                if (!openApp(GameResultActivity.this, courseProject.finalNextPageName, courseProject.finalJson))//沒有安裝該應用程式 to google下載
                    goToGooglePlayStoreDownload(courseProject.finalNextPageName);
                else
                    setCloseAndJumpOtherApp();
            }
        });
        // Unlike showDialog, this passes false and the course object, so the dialog is shown for a
        // move to another app.
        GameNextDialog.showDialog(this, false, courseProject);
    }
    public void setCloseAndJumpOtherApp() {
        Global.DisconnectAllBLE();      //斷線
        Parameter.clear();
        System.gc();                    //清空快取
        finish();                       //關閉當前頁面
    }
    private void showDialog() {
        GameNextDialog nextDialog = new GameNextDialog();
        nextDialog.setOnDialogClickListener(new GameNextDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(View view) {
                GameNextDialog.closeAlertDialog();
                GoNextDaily();
            }
        });
        GameNextDialog.showDialog(this, true, null);
    }

    public void GoNextDaily() {
        // Set back to Play, so the next result screen runs checkDailyTask again.
        Variable.setDailyTask(Variable.DailyTask.Play);

        // The game type, time and difficulty of the next game come from this item.
        DailyData dailyData = Parameter.getNowItem();

        Bundle bundle = new Bundle();
        bundle.putInt("Type", Parameter.getGameType(dailyData.getTrainingType()));
        bundle.putInt("Time", dailyData.getTrainingTime());
        bundle.putInt("Level", dailyData.getDifficulty());
        Intent intent = new Intent(this , GameActivity.class);
        // The three values are nested in one Bundle under the key "Bundle", not set as separate
        // extras.
        intent.putExtra("Bundle", bundle);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /*
     * Launches the app if it is installed; returns false otherwise.
     */
    public boolean openApp(Context context, String packagename, String finalJson) {
        PackageManager manager = context.getPackageManager();
        try {

            // Null when the package is not installed or has no launcher activity, which sends the
            // caller to the Play Store.
            Intent i = manager.getLaunchIntentForPackage(packagename);
            if (i == null) {
                return false;
            }
            Log.w("LuLu", "send json:" + finalJson);
            // The course JSON and the daily URL go to the launched app as extras.
            i.putExtra("data",finalJson);
            i.putExtra("url",Parameter.getUrlDaily());
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(i);
            // Disconnects and finishes here as well, before the caller's setCloseAndJumpOtherApp
            // does the same.
            Global.DisconnectAllBLE();
            finish();
            return true;
        }catch (ActivityNotFoundException e)
        {

        }
        // Reached when starting the activity throws ActivityNotFoundException.
        return false;
    }
    private void goToGooglePlayStoreDownload(String packageName) {
        try {
            // Tries the Play Store app's market link first and falls back to the web page when no
            // app handles it.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}

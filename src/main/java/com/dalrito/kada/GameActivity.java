/*
 * Runs one timed training session: it reads type, minutes and level from the launching intent and
 * picks a game object. It then shows a three-second countdown and ticks a background Timer once a
 * second. Each tick sends a message to a main-thread Handler, which updates the views or stops the
 * run. The session ends in one of four ways: time running out, which uploads the record and opens
 * the result page; a user interrupt from the pause overlay; a Bluetooth loss; or a machine that
 * stops replying. The last three send the user back to the main or training screen. Session data
 * is shared through static fields of Variable, such as HIT, ARRIVAL and gameLV.
 */
package com.dalrito.kada;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalrito.Helper.GamePauseHelper;
import com.dalrito.api.ApiConnection;
import com.dalrito.kada.game.DetectionTypeGame;
import com.dalrito.kada.game.Game;
import com.dalrito.kada.game.QuestionTypeGame;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.service.ReceiveByteIntentService;
import com.dalrito.sql.RecordDB;

import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Setup runs in a fixed order from onCreate: InitParameter creates game and reDb, InitInterface
 * starts the receiver and the countdown, and InitTouch wires the pause overlay.
 */
public class GameActivity extends MRAActivity {

    @BindView(R.id.txtCorrectRate)
    TextView txtCorrectRate;
    @BindView(R.id.textCountdown)
    TextView textCountdown;
    @BindView(R.id.txtAnswerNumber)
    TextView txtAnswerNumber;
    @BindView(R.id.txtArrival)
    TextView txtArrival;
    @BindView(R.id.txtCalories)
    TextView txtCalories;
    @BindView(R.id.txtAvgSpeed)
    TextView txtAvgSpeed;
    @BindView(R.id.game_info)
    ConstraintLayout game_info;
    @BindView(R.id.txtGameTime)
    TextView txtGameTime;
    @BindView(R.id.txtPoint)
    TextView txtPoint;
    @BindView(R.id.btnPause)
    ImageView btnPause;
    @BindView(R.id.GamePausePage)
    GamePauseHelper gamePauseHelper;
    @BindView(R.id.textLevel)
    TextView textLevel;

    private RecordDB reDb;
    private ReceiveByteIntentService receiveByte;
    private boolean IsPause = true;//暫停狀態、狀態切換
    /**
     * Once set by the end button it is never cleared, so both overlay buttons ignore every later
     * click.
     */
    private boolean lock = false;//暫停狀態鎖定
    /**
     * Seconds-tick threshold compared with Variable.BLE_SEND_Count. Reaching it is treated as the
     * machine not replying. The default of 10 is raised in InitParameter for some types and levels.
     */
    private int MachineNoReply = 10;
    private String unitCal = "", unitSec = "";

    /**
     * Remaining seconds, starting at timeM * 60 and decremented once per unpaused tick; 0 or less
     * means the run went its full length.
     */
    private int time;
    private Game game;
    private int timeM; //單位：分鐘
    private int type;//遊戲類型
    /**
     * Message codes for viewUpdate; any code other than the first three is handled as the end of
     * the game.
     */
    private int UpdatedInterface = 1;
    private int EndGame = 2;
    private int bleUnLink = 3;
    private int MachineError = 4;
    /**
     * Null whenever no countdown is running; every stop path cancels it and then clears it.
     */
    private Timer timer = null;
    public int nowLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game_activity);
        ButterKnife.bind(this);

        page = Variable.PAGE.GamePage;
        Variable.NowActivity = this;
        Variable.setGameInit();
        Variable.nowGameActivity = this;
        // On this path no Init method runs, so game, reDb and receiveByte all stay null.
        if (Variable.BLE_UnLink) {
            BluetoothDisconnection();
        } else {
            InitParameter();
            InitInterface();
            InitTouch();
        }
    }

    @Override
    public void InitParameter() {
        unitCal = getString(R.string.unitCalories);
        unitSec = getString(R.string.unitSec);
        Variable.getEndMsg = false;
        // getBundleExtra returns null when the extra is absent, so the caller must always supply
        // "Bundle", or the next line throws.
        Bundle bundle = getIntent().getBundleExtra("Bundle");
        type = bundle.getInt("Type");
        timeM = bundle.getInt("Time");
        nowLevel = bundle.getInt("Level");
        Variable.gameLV = nowLevel;
        // For example, Time = 3 gives 180 seconds and the label "3:00".
        time = timeM * 60;
        txtGameTime.setText(timeM + ":00");
        gamePauseHelper.setVisibility(View.GONE);
        game_info.setVisibility(View.GONE);
        // Test mode gets its own game class with a fixed 120 s, separate from timeM.
        if(type==Global.testMode){
            game = new DetectionTypeGame(GameActivity.this);
            game.setTime(2*60);
        }else {
            game = new QuestionTypeGame(GameActivity.this);
        }

        // Returning here also skips setting the type and level on the game and skips InitRecord,
        // so reDb stays null.
        if (Global.baseProtocol == null) {
            return;
        }
        game.baseProtocol = Global.baseProtocol;
        game.setGameType(type);
        game.setLevel(nowLevel);
        // Game mode takes 20 whatever the level. Otherwise level 10 takes 20 and level 6 to 9 take
        // 15.
        if (type == Global.gameMode) {
            MachineNoReply = 20;
        } else if (nowLevel == 10) {
            MachineNoReply = 20;
        } else if (nowLevel >= 6) {
            MachineNoReply = 15;
        }

        // The literal "%1$d" placeholder is replaced with plain text rather than passed through
        // String.format.
        textLevel.setText(getString(R.string.Level).replace("%1$d", String.valueOf(nowLevel)));
        game.Score = 0;
        InitRecord();
    }


    @Override
    public void InitInterface() {
        initService();
        game.GameStart();
        IsGetStartMessage();
    }

    private void IsGetStartMessage() {
        // Handler() is created on the main thread here, so the countdown starts on the UI thread
        // after 300 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CountdownTimer();
            }
        }, 300);
    }

    @Override
    public void InitTouch() {
        gamePauseHelper.setOnClickListener(new GamePauseHelper.OnUiItemClickListener() {
            @Override
            public void onClick(Boolean btnStatus) {
                // false means resume and true means end; the end branch sets lock before showing
                // the dialog, so a double tap cannot start the interrupt twice.
                if (btnStatus == false) {//復原
                    //防連續點擊
                    if (lock) return;
                    gamePauseHelper.setVisibility(View.GONE);
                    setReStart();
                } else { //結束
                    //防連續點擊
                    if (lock) return;
                    lock = true;
                    setStartingRunProgressDialog(getString(R.string.Interrupt), false, false, GameActivity.this);
                    EndOfTheWay();
                }
            }
        });
    }

    /**
     * Only the fields fixed at the start are set here; getRecord fills the results when the
     * session ends.
     */
    private void InitRecord() {
        reDb = new RecordDB(this);
        reDb.Training_Date = Variable.GetDate() + " " + Variable.GetTime();
        reDb.Member_Code = Variable.UserDB.Member_Code;
        reDb.Training_Type = 0;
        reDb.Weeks_Number = 1;
        reDb.UpLoad = "0";
    }

    private void initService() {
        receiveByte = new ReceiveByteIntentService();
        receiveByte.onStart();
    }

    @OnClick(R.id.btnPause)
    public void onViewClicked(View view) {
        // Pausing sets the game state that makes StartGame's ticks skip decrementing time, so the
        // clock freezes until setReStart.
        gamePauseHelper.setVisibility(View.VISIBLE);
        setPause();
    }

    private void CountdownTimer() {
        // Runs for 3 s with a 1 s interval; each tick shows the whole seconds left, and the start
        // sound plays when the display reads 1.
        new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long sec = millisUntilFinished / 1000;
                textCountdown.setText(String.valueOf(sec));
                if (sec == 1) playStartGameSound();
            }

            @Override
            public void onFinish() {
                textCountdown.setVisibility(View.GONE);
                game_info.setVisibility(View.VISIBLE);
                StartGame();
            }
        }.start();


    }

    public void StartGame() {
        game.StartQuestion();
        timer = new Timer();
        // TimerTask runs on the Timer's own thread, so it never touches views and passes every
        // change to viewUpdate as a Message.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // While paused the tick does nothing, so time is not lost during the pause overlay
                // or after an error has set Pause.
                if (game.nowState != Game.State.Pause) {
                    time--;
                    // Disconnection is checked before the reply counter, so when both hold,
                    // bleUnLink wins; each branch returns before time is reported.
                    if (Variable.BLE_UnLink) { //藍芽中斷
                        game.nowState = Game.State.Pause;
                        Message message_ui = new Message();
                        message_ui.what = bleUnLink;
                        viewUpdate.sendMessage(message_ui);
                        return;
                    }
                    // For example, at level 7 of a non-game-mode session the threshold is 15, so
                    // the error fires once BLE_SEND_Count reaches 15.
                    if (Variable.BLE_SEND_Count >= MachineNoReply) { // 機台無回應
                        Log.d("TAG","+++++++++++++++++++++++++++++++++++++++++++++ BLE_SEND_Count = " + Variable.BLE_SEND_Count);
                        Log.d("TAG","+++++++++++++++++++++++++++++++++++++++++++++ MachineNoReply = " + MachineNoReply);
                        game.nowState = Game.State.Pause;
                        Message message_ui = new Message();
                        message_ui.what = MachineError;
                        viewUpdate.sendMessage(message_ui);
                        return;
                    }
                    // time counts down, so the cases run in the order 33, 32, 31, 30: wait and
                    // switch to level 10, start PK, play the PK music, then restart with the PK
                    // sound. The last 30 seconds of a play game therefore run at level 10.
                    if (game.nowGame == Game.GameMode.playGame) {
                        switch (time) {
                            case 31:
                                game.PkMusic();
                                break;
                            case 32:
                                game.GamePK();
                                break;
                            case 30:
                                game.GameReStart();
                                playPKGameSound();
                                break;
                            case 33:
                                game.GameWait();
                                game.setLevel(10);
                                break;
                        }
                    } else if(game.nowGame == Game.GameMode.testGame)
                        game.setTime(time);

                    Message message = new Message();
                    // When time reaches 0 the message becomes EndGame, which leads to setEndGame
                    // and the upload path.
                    if (time > 0) message.what = UpdatedInterface;
                    else message.what = EndGame;
                    message.arg1 = time;
                    viewUpdate.sendMessage(message);
                }
            }
        }, 1000, 1000);
    }

    /**
     * Created during field initialisation on the main thread, so handleMessage runs on the UI
     * thread and can touch views.
     */
    private Handler viewUpdate = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UpdatedInterface) {
                txtGameTime.setText(Variable.SecToMinute(msg.arg1));
                textLevel.setText(getString(R.string.Level).replace("%1$d", String.valueOf(Variable.gameLV)));
            } else if (msg.what == bleUnLink) {
                // A Bluetooth loss only pauses the game and stops the timer; it does not end the
                // game or leave the screen here.
                setPause();
                if (timer != null) timer.cancel();
                timer = null;
            } else if (msg.what == MachineError) {
                // Machine error tears down the timer, the daily task, the receiver and the game
                // before showing the no-reply handling.
                if (timer != null) timer.cancel();
                Variable.setDailyTask(Variable.DailyTask.None);
                timer = null;
                receiveByte.onDestroy();
                Log.d("TAG","++++++++++++++++++++++++++++++++++++++++++++++ MachineError");
                game.GameClear();
                setMachineNoReply();
            } else {
                // EndGame waits 1000 ms before setEndGame finishes the run.
                setEndGame(1000);
            }
        }
    };

    /**
     * Refreshes the score views by event tag: HIT updates every stat, ESCAPE only
     * hit/arrival/rate, LEVEL only the level label, and ARRIVAL changes nothing.
     */
    public void UpdatedInterface(String state) {

        if (state.contentEquals("HIT")) {
            txtAnswerNumber.setText(String.valueOf(Variable.HIT));
            txtArrival.setText("/" + String.valueOf(Variable.ARRIVAL));
            txtPoint.setText(String.valueOf(Variable.HIT));
            txtCorrectRate.setText(String.valueOf(Variable.getCorrectRate()));
            txtAvgSpeed.setText(Variable.getReactionSeconds());
            // "0.#" keeps at most one decimal, e.g. 12.34 gives "12.3" and 12.0 gives "12".
            DecimalFormat format = new DecimalFormat("0.#");
            txtCalories.setText(format.format(Variable.getBurnCalories()));
        } else if (state.contentEquals("ARRIVAL")) {

        } else if (state.contentEquals("ESCAPE")) {
            txtAnswerNumber.setText(String.valueOf(Variable.HIT));
            txtArrival.setText("/" + String.valueOf(Variable.ARRIVAL));
            txtCorrectRate.setText(String.valueOf(Variable.getCorrectRate()));
        } else if (state.contentEquals("LEVEL")) {
            textLevel.setText(getString(R.string.Level).replace("%1$d", String.valueOf(Variable.gameLV)));
        }
    }

    /**
     * Stops the timer, receiver and game without navigating; the return value is always true.
     */
    public boolean leaveGame() {
        if (timer != null) timer.cancel();
        timer = null;
        receiveByte.onDestroy();
        game.GameEnd();
        return true;
    }

    /**
     * User-chosen end: no record is built, written or uploaded on this path.
     */
    private void EndOfTheWay() {
        if (timer != null) timer.cancel();
        timer = null;
        game.GameEnd();
        WaitEndMessage();
    }

    /**
     * Counts unanswered polls in WaitEndMessage; it is never reset.
     */
    private int FailCount = 0;

    /**
     * Polls every second for the end message. With no message, checks at FailCount 0 to 4
     * reschedule, and the sixth check (FailCount 5) gives up and goes home, so the wait lasts
     * about 6 s at most.
     */
    private void WaitEndMessage() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Variable.getEndMsg) {
                    GoMain();
                } else {
                    if (FailCount == 5) {
                        setCompletingRun();
                        GoMain();
                    } else WaitEndMessage();
                    FailCount++;
                }
            }
        }, 1000);
    }

    /**
     * The parameter is the delay in milliseconds and shadows the field; GameActivity.this.time is
     * the remaining seconds.
     */
    public void setEndGame(int time) {
        if (timer != null) timer.cancel();
        timer = null;
        game.GameEnd();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setCompletingRun();
                // Only a run whose clock reached 0 uploads and shows results; any earlier end goes
                // straight back to GoMain.
                if (GameActivity.this.time <= 0) {
                    UploadInfo();
                } else GoMain();
            }
        }, time);
    }

    private void setPause() {
        game.GamePause();
    }


    private void setReStart() {
        game.GameReStart();
    }

    private void GoResultPage() {
        setCompletingRun();
        receiveByte.onDestroy();
        // Elapsed seconds, e.g. a 5-minute run ended at 0 gives 300.
        int gameTime = timeM * 60 - time;
        // The receiver is already destroyed before this check, so an app close leaves no listener
        // even though no page opens.
        if (Variable.IsAppClose) return;
        Intent intent = new Intent(this, GameResultActivity.class);
        intent.putExtra("GameTime", gameTime);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    private void GoMain() {
        receiveByte.onDestroy();
        Variable.setGameInit();
        if (Variable.IsAppClose) return;
        // A daily-task Play session is switched to PauseGame and returns to MainActivity; every
        // other session returns to TrainingActivity.
        if (Variable.getDailyTask() == Variable.DailyTask.Play) {
            Variable.setDailyTask(Variable.DailyTask.PauseGame);
            Intent intent = new Intent(this, MainActivity.class);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, TrainingActivity.class);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
            finish();
        }

    }

    public void playStartGameSound() {
        Variable.sound.playSound(0);
    }

    public void playPKGameSound() {
        Variable.sound.playSound(1);
    }

    private void UploadInfo() { //上傳訓練紀錄
        setStartingRunProgressDialog(getString(R.string.UploadData), false, false, this);
        // On success the record is uploaded; on either failure the record is still built (and
        // written to SQL if time is 0) and the result page opens 100 ms later.
        ApiConnection.testConnection(new ApiConnection.OnTestConnectionListener() {
            @Override
            public void onRequestSuccess(String result) {
                Log.d("TAG", "................... wifi Success");
                sendTrainingRecord();
            }

            @Override
            public void onRequestFail(String result) {
                Log.d("TAG", "................... wifi fail");
                // Called only for its side effects on reDb, Variable.Progress and the local
                // database; the JSON it returns is dropped.
                getRecord();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GoResultPage();
                    }
                }, 100);
            }

            @Override
            public void onNetworkOrServerFailed(String result) {
                Log.d("TAG", "................... wifi Server Failed");
                getRecord();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GoResultPage();
                    }
                }, 100);
            }
        });
    }

    private void sendTrainingRecord() {
        // getRecord runs first and writes the local row when time is 0, before the upload is
        // attempted.
        ApiConnection.getCustomTrainingRecord(getRecord(), reDb.Member_Code, reDb.Training_Date, new ApiConnection.OnCustomMadeTrainingRecords() {
            @Override
            public void onRequestSuccess(String add_time, String id) {
                Log.d("TAG", "................... upload success");
                // The result page opens only when updateState returns true; an upload failure
                // opens it directly.
                if (Variable.RecordDB.updateState(add_time, id)) GoResultPage();
            }

            @Override
            public void onRequestFail(String responseString) {
                Log.d("TAG", "................... upload fail");
                GoResultPage();
            }

        });
    }

    private void writeSQL() {
        reDb.InsertData();
    }

    /**
     * Copies Variable's session counters into reDb, computes progress, writes the row on a
     * full-length run and returns a one-element JSON array for upload.
     */
    private String getRecord() {
        reDb.Training_Time = timeM;
        reDb.Game_Type = game.getGameType();
        reDb.difficulty = Variable.gameLV;
        reDb.Correct_Number = Variable.HIT;
        reDb.Total_Number = Variable.ARRIVAL;
        reDb.Score = Variable.HIT;
        reDb.Correct_Rate = String.valueOf(Variable.getCorrectRate());
        reDb.Training_Code = getTrainTime();
        reDb.Avg_Speed = Variable.getReactionSeconds();
        reDb.Calories = getDoubleToString(Variable.getBurnCalories());
        // No arrivals gives 0; a first record for this member, difficulty and game type gives 100;
        // a later HIT of 0 forces 0 again.
        if (Variable.ARRIVAL == 0) reDb.Progress = 0;
        else {
            int LastProgress = Variable.RecordDB.getProgress(Variable.UserDB.Member_Code, reDb.difficulty, reDb.Game_Type);
            if (LastProgress == 0) reDb.Progress = 100;
            else {
                // Integer hits per minute: 45 hits in 3 minutes gives 15, and with LastProgress 20
                // the state becomes LESS and Progress is 15 - 20 = -5.
                int Progress = reDb.Correct_Number / reDb.Training_Time;
                if(LastProgress > Progress)
                    Variable.progressState = Variable.ProgressState.LESS;
                reDb.Progress = Progress - LastProgress;
            }
            if (Variable.HIT == 0) reDb.Progress = 0;
        }
        // Stored without sign, e.g. -5 becomes "5"; the direction is carried only by
        // progressState.
        Variable.Progress = String.valueOf(Math.abs(reDb.Progress));
        JSONArray data = new JSONArray();
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("add_time", reDb.Training_Date);
            // Every value except game_type is sent as a string, and training_type is always empty.
            jobj.put("training_type", "");
            jobj.put("game_type", reDb.Game_Type);
            jobj.put("weeks_number", "1");
            jobj.put("training_time", String.valueOf(reDb.Training_Time));
            jobj.put("difficulty", String.valueOf(reDb.difficulty));
            jobj.put("total_number", String.valueOf(reDb.Total_Number));
            jobj.put("answer_number", String.valueOf(reDb.Correct_Number));
            jobj.put("total_score", String.valueOf(reDb.Score));
            jobj.put("avg_speed", reDb.Avg_Speed);
            jobj.put("calories", reDb.Calories);
            jobj.put("progress", String.valueOf(reDb.Progress));
            data.put(jobj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only an exact 0 counts as a normal finish for the local write.
        if (time == 0) writeSQL(); //正常結束 寫入訓練記錄
        return data.toString();
    }

    private int getTrainTime() {
        return timeM * 60 - time;
    }

    private String getDoubleToString(double data) {
        // At most two decimals with no trailing zeros, e.g. 3.456 gives "3.46" and 3.0 gives "3".
        DecimalFormat df = new DecimalFormat("#.##");
        return df.format(data);
    }
}

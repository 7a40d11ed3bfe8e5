/*
 * Runs a snake game on four SnakeData entries kept in a static list, using two background threads
 * started by StartTimer. One thread ticks the snakes, letting those marked 1 in randDevice run and
 * accrue time while the rest wait. The other keeps re-arming any snake whose Go flag is clear with
 * a random show time and speed. When autoLevelUp is set, a Handler loop raises the level whenever
 * the correct rate beats a per-mode threshold. baseProtocol and randDevice must be assigned before
 * setGameType, GameStart or StartQuestion use them. GameEnd and GameClear stop the threads by
 * clearing InGame first.
 */
package com.dalrito.kada.game;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.dalrito.data.SnakeData;
import com.dalrito.kada.GameActivity;
import com.dalrito.library.Variable;
import com.dalrito.protocol.BaseProtocol;
import com.dalrito.protocol.KADAProtocol;

import java.util.ArrayList;
import java.util.Timer;

public class Game {
    public final String TAG = "Game";
    /**
     * Read by both worker threads on each pass. Open, Init and setProblem all count as running,
     * because the threads single out only Pause, End and Wait.
     */
    public volatile State nowState;
    public GameMode nowGame;
    public BaseProtocol baseProtocol;
    private String GameType = "ka01";
    /**
     * Set by setGameType; when true, StartTimer also starts the hourMeter level check.
     */
    private boolean autoLevelUp = false;
    /**
     * A level rise needs the correct rate to be strictly above this value, so 0 lets any rate
     * above 0 qualify.
     */
    private int maxHitRate = 80;
    /**
     * Number of hourMeter ticks counted between correct-rate checks.
     */
    private int repeatCompareSec = 30;

    /**
     * Set by hourMeter after a level rise; TimerThread then sleeps an extra 500 ms once and clears
     * it.
     */
    private boolean LevelUp = false;

    //---------Snake---------//
    public static ArrayList<SnakeData> listSnakeData = new ArrayList<SnakeData>();
    /**
     * While a flag is false, SnakeCheck re-arms that snake on every pass.
     */
    public static boolean Snake1Go = false;
    public static boolean Snake2Go = false;
    public static boolean Snake3Go = false;
    public static boolean Snake4Go = false;
    public static boolean IsSnakeHit = false;
    /**
     * Return delay in ms, passed to each snake through setAutoBack.
     */
    public int DelayedProblem = 500;

    //---------遊戲難度區分---------//
    public int[] snakeSpeed_1 = {0};
    public int[] snakeSpeed_2 = {1};
    public int[] snakeSpeed_3 = {0, 1};
    public int[] snakeSpeed_4 = {0, 1, 2};
    public int[] snakeSpeed_5 = {2};
    public int[] snakeSpeed = snakeSpeed_1;

    public int Score = 0;
    /**
     * One entry per snake, 1 for run and 0 for wait. It is null until assigned. setParam reads
     * indices 0–3 and TimerThread walks its whole length, so it must hold exactly four entries
     * before StartTimer.
     */
    public int[] randDevice;
    public int lastRand = 0;
    public int maxSnake = 0;
    public int minSnake = 0;
    public int backDelay_3500 = 3500;
    public int backDelay_3000 = 3000;
    public int backDelay_2500 = 2500;
    public int backDelay_2000 = 2000;
    public int backDelay_1500 = 1500;
    public int backDelay_1000 = 1000;

    public int showDelayL1 = 1000;
    public int showDelayL2 = 500;
    public int showDelayL3 = 200;

    //---------Initial Time---------//
    public int[] initSpeed = {3000, 3500, 4000, 4500};
    public int[] initSpeedL0 = {2500, 3500, 4500, 5500};
    public int[] initSpeedL1 = {3000, 3500, 4000, 4500};
    public int[] initSpeedL2 = {1500, 2000, 2500, 3000};
    public int[] initSpeedL3 = {1050, 1100, 1150, 1200};
    public int[] initSpeedL4 = {600, 630, 660, 690};

    private int nowSnake = 0;

    private Timer timer = null;

    /**
     * Worker threads loop while this is true.
     */
    private volatile boolean InGame = false;
    public ArrayList<Integer> nowTopics;
    private Thread snakeThread;

    public GameActivity gameActivity;


    /**
     * The context must be a GameActivity, or the cast throws ClassCastException. setLevel here
     * runs a subclass override before that subclass's own field initializers have run.
     */
    public Game(Context context) {

        gameActivity = (GameActivity) context;

        nowTopics = new ArrayList<>();

        setLevel(gameActivity.nowLevel);
        InitSnake();

    }

    public void setGameType(int gameIndex) {
        switch (gameIndex) {
            case 0:
                GameType = "ka01";
                nowGame = GameMode.exerciseGame;
                // baseProtocol is null after construction, so it must be assigned before this
                // call.
                baseProtocol.CMD_GameTypeData(KADAProtocol.Manual_Control);
                // Case 0 leaves autoLevelUp and repeatCompareSec as they were, which on a fresh
                // Game is false and 30. An index outside 0–4 changes nothing.
                maxHitRate = 0;
                break;
            case 1:
                GameType = "ka02";
                nowGame = GameMode.trainingGame;
                baseProtocol.CMD_GameTypeData(KADAProtocol.Manual_Control);
                repeatCompareSec = 30;
                maxHitRate = 80;
                autoLevelUp = true;
                break;
            case 2:
                GameType = "ka03";
                nowGame = GameMode.challengeGame;
                baseProtocol.CMD_GameTypeData(KADAProtocol.Manual_Control);
                repeatCompareSec = 15;
                maxHitRate = 80;
                autoLevelUp = true;
                break;
            case 3:
                GameType = "ka04";
                nowGame = GameMode.playGame;
                baseProtocol.CMD_GameTypeData(KADAProtocol.Manual_Control);
                repeatCompareSec = 10;
                maxHitRate = 0;
                autoLevelUp = true;
                break;
            case 4:
                GameType = "ka05";
                nowGame = GameMode.testGame;
                baseProtocol.CMD_GameTypeData(KADAProtocol.Manual_Control);
                repeatCompareSec = 10;
                maxHitRate = 0;
                autoLevelUp = false;
                break;
        }
    }

    public void setProblem() {
        nowState = State.setProblem;
    }

    public String getGameType() {
        return GameType;
    }

    /**
     * Only used as the Runnable passed to a new Thread in StartTimer.
     */
    private Runnable TimerThread = new Thread() {
        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // An InterruptedException is printed and the loop carries on. The loop exits because
            // GameEnd and GameClear clear InGame before they interrupt it.
            while (InGame) {
                if (nowState != Game.State.Pause && nowState != Game.State.End && nowState != Game.State.Wait) {
                    // Indexes listSnakeData by randDevice position, so randDevice cannot be longer
                    // than the four snakes.
                    for (int i = 0; i < randDevice.length; i++) {
                        SnakeData data = listSnakeData.get(i);
                        if (randDevice[i] == 1) {
                            data.canRun(true);
                            data.setAddSec();
                        } else {
                            data.canRun(false);
                            data.setWaitAdd();
                        }
                    }

                    if (LevelUp) {
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    LevelUp = false;
                } else if (nowState == Game.State.Pause) {
                    for (int i = 0; i < randDevice.length; i++) {
                        SnakeData data = listSnakeData.get(i);

                        if (randDevice[i] == 1) {
                            data.setPauseAdd();
                        } else {
                            data.setWaitAdd();
                        }
                    }
                } else if (nowState == Game.State.Wait) {
                    for (int i = 0; i < randDevice.length; i++) {
                        SnakeData data = listSnakeData.get(i);
                        data.setWaitAdd();
                    }
                }
                try {
                    Thread.sleep(Variable.GameDelayMillisecond);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * setParam places the snakes first, so both threads start from those show times.
     */
    public void StartTimer() {
        setParam();

        snakeThread = new Thread(TimerThread);
        snakeThread.start();

        snakeStateThread = new Thread(SnakeCheck);
        snakeStateThread.start();

        if (autoLevelUp)
            StartHandler();
    }

    private void InitSnake() {
        if (listSnakeData.size() > 0) {
            listSnakeData.clear();
        }
        // Always builds four snakes, indices 0 to 3, matching the four cases in SnakeCheck.check.
        for (int i = 0; i < 4; i++) {
            SnakeData data = new SnakeData();
            data.setSnake(i);
            data.setSpeed_(0);
            listSnakeData.add(data);
        }
    }

    /**
     * Gives each running snake its first show time, speed and return delay. One random index out
     * of 0–3 shows after 500 ms, and the other running snakes follow at cumulative gaps of 3000
     * ms, or 100 ms above level 8. Example: with randDevice {0,0,1,1} at level 6, startBack 2
     * gives snake 2 a delay of 500 and snake 3 a delay of 3500. startBack 0 lands on an idle
     * snake, so snakes 2 and 3 get 3500 and 6500.
     */
    private boolean setParam() {
        int startBack = (int) (Math.random() * 4);
        int levelUp = 3000;
        if (Variable.gameLV > 8) {
            levelUp = 100;
        }
        int nextTime = 500;
        int index = 0;
        for (SnakeData data : listSnakeData) {
            // Every snake gets the protocol, whether it runs or not.
            data.baseProtocol = baseProtocol;
            if (randDevice[index] == 1) {
                data.canRun(true);
                if (startBack == index) {
                    data.setShowCount(500);
                } else {
                    nextTime += levelUp;
                    data.setShowCount(nextTime);
                }
                // Starts at the first entry of the speed table; later launches in SnakeCheck pick
                // a random entry.
                data.setSpeed_(snakeSpeed[0]);
                data.setAutoBack(DelayedProblem);
            } else {
                data.canRun(false);
            }
            index++;
        }

        return true;
    }

    private Runnable SnakeCheck = new Runnable() {

        // Captured from DelayedProblem while Game is constructed, then refreshed on each running
        // pass so that tuning changes reach new launches.
        private int delayTime = DelayedProblem;

        @Override
        public void run() {
            while (InGame) {
                if (nowState != Game.State.Pause && nowState != Game.State.End && nowState != Game.State.Wait) {
                    delayTime = DelayedProblem;
                    for (int i = 0; i < 4; i++) {
                        check(i);
                    }
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Re-arms snake index whenever its Go flag is clear; with the flag still clear, this
        // repeats on every 1 ms pass.
        private void check(int index) {
            switch (index) {
                case 0:
                    if (!Snake1Go) {
                        SnakeGo(0, getNextShowTime(), getRandSpeed());
                    }
                    break;

                case 1:
                    if (!Snake2Go) {
                        SnakeGo(1, getNextShowTime(), getRandSpeed());
                    }
                    break;
                case 2:
                    if (!Snake3Go) {
                        SnakeGo(2, getNextShowTime(), getRandSpeed());
                    }
                    break;
                case 3:
                    if (!Snake4Go) {
                        SnakeGo(3, getNextShowTime(), getRandSpeed());
                    }
                    break;
                default:
                    break;

            }
        }

        private int getRandSpeed() {
            // Scales Math.random to an index below the length. Example: snakeSpeed_4 has three
            // entries, and 0.7 times 3 is 2.1, so entry 2 is chosen.
            return snakeSpeed[(int) (Math.random() * snakeSpeed.length)];
        }

        private int getNextShowTime() {
            return initSpeed[(int) (Math.random() * initSpeed.length)];
        }

        // Sets speed, show delay and return delay on one snake, using the delay captured for this
        // pass.
        private void SnakeGo(int snake, int initTime, int randSpeed) {

            SnakeData data = listSnakeData.get(snake);

            data.setSpeed_(randSpeed);
            data.setShowCount(initTime);
            data.setAutoBack(delayTime);
        }
    };

    public enum State {
        Open,
        Init,
        setProblem,
        Wait,
        Pause,
        End
    }

    public enum GameMode {
        exerciseGame,
        trainingGame,
        challengeGame,
        playGame,
        testGame
    }

    public enum SnakeState_ {
        departure,
        comeBack,
        Waiting
    }

    /**
     * Posts detectionMeter once after one second; it shares nowSec with hourMeter.
     */
    private void DetectionHandler() {
        handler.postDelayed(detectionMeter, 1000);
    }

    private int nowSec = 0;

    /**
     * Adds one to nowSec unless paused, and does not post itself again.
     */
    private Runnable detectionMeter = new Runnable() {
        @Override
        public void run() {
            if (nowState != State.Pause) {
                nowSec += 1;
            }
        }
    };

    /**
     * Hooks for subclasses; the base versions do nothing.
     */
    public void setLevel(int level) {
    }

    public void setTime(int sec) {
    }


    /**
     * Created without a Looper argument, so it posts to the thread that constructs the Game, and
     * that thread needs a Looper.
     */
    private Handler handler = new Handler();

    private void StartHandler() {
        handler.postDelayed(hourMeter, 1000);
    }

    public boolean IsLockLevelUp = false;

    /**
     * Runs first after 1000 ms, then every 1100 ms. It counts unpaused ticks, and when the count
     * reaches repeatCompareSec it raises the level by one (capped at Variable.maxLevel) if the
     * correct rate beats maxHitRate. The count then restarts whether or not the level rose.
     * Example: challenge mode checks at 15 ticks, and a rate of 85 against 80 takes level 4 to 5.
     */
    private Runnable hourMeter = new Runnable() {
        @Override
        public void run() {

            if (nowState != State.Pause) {
                nowSec += 1;
            }

            if (nowSec == repeatCompareSec) {
                int correctRate = Variable.getCorrectRate();
                if (correctRate > maxHitRate) {

                    IsLockLevelUp = true;
                    int level = gameActivity.nowLevel + 1;
                    if (level > Variable.maxLevel) {
                        level = Variable.maxLevel;
                    }

                    Log.d("TAG", "+++++++++++++++++++++++ Level:" + level);
                    try {
                        // Blocks the handler's thread for 500 ms before the level changes.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    IsLockLevelUp = false;
                    // Makes TimerThread hold its next tick for an extra 500 ms.
                    LevelUp = true;

                    gameActivity.nowLevel = level;
                    Variable.gameLV = gameActivity.nowLevel;
                    setLevel(gameActivity.nowLevel);
                }
                nowSec = 0;
            }

            // Stops posting once End is set; a pause keeps it ticking but stops the count.
            if (nowState != State.End) {
                handler.postDelayed(this, 1100);
            }
        }
    };

    /**
     * Interrupting ends any current sleep. The threads exit only because InGame is already false.
     */
    private void removeTimer() {

        if (snakeThread != null && snakeThread.isAlive()) {
            snakeThread.interrupt();
        }
        snakeThread = null;

        if (snakeStateThread != null && snakeStateThread.isAlive()) {
            snakeStateThread.interrupt();
        }
        snakeStateThread = null;
    }

    private Thread snakeStateThread;


    public void GameStart() {

        nowState = State.Init;
        baseProtocol.CMD_GameStartOrEnd();
    }

    public void StartQuestion() {
        // InGame must be true before the threads start, or their loops exit at once.
        InGame = true;
        StartTimer();
    }

    public void GameEnd() {
        InGame = false;
        nowState = State.End;
        removeTimer();

        baseProtocol.CMD_End();
        Variable.IsPause = false;

        // Sends the start/end command again 800 ms after CMD_End; GameClear leaves out this step.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                baseProtocol.CMD_GameStartOrEnd();
                Log.d("MyWriteThread", "Game End");
            }
        }, 800);
    }

    public void GameClear() {
        InGame = false;
        nowState = State.End;
        removeTimer();

        baseProtocol.CMD_End();
        Variable.IsPause = false;

    }

    public void GameWait() {
        nowState = State.Wait;
        // Forces level 10 and tells each snake to return. In Wait, TimerThread only adds wait time
        // and SnakeCheck stops re-arming snakes.
        gameActivity.nowLevel = 10;
        Variable.gameLV = gameActivity.nowLevel;
        for (int i = 0; i < 4; i++) {
            SnakeData data = listSnakeData.get(i);
            data.setSnakeAutoBack();
        }
        Log.d("Game", "*********************************** " + nowState + "  " + baseProtocol.CMD_Size());
    }

    public void GamePK() {
        // GameReStart reads this flag to replay the tension music.
        InPK = true;
        baseProtocol.CMD_ManualControlGameData(getVoicePK());
    }

    private boolean InPK = false;
    private KADAProtocol.VoiceCode getVoicePK(){
        return KADAProtocol.VoiceCode.StartPK;
    }

    public void GamePause() {
        // TimerThread then logs pause time for running snakes, and hourMeter stops counting.
        nowState = State.Pause;
        Variable.IsPause = true;

    }

    public void PkMusic() {
        Variable.IsPause = false;
        baseProtocol.CMD_StartBGMtData( KADAProtocol.VoiceBGM.tensionBGM);
    }


    /**
     * The threads and hourMeter started by StartTimer run on through a pause or wait, so only the
     * snakes' protocol, run flags and first show times are set again.
     */
    public void GameReStart() {
        nowState = State.Init;
        Variable.IsPause = false;
        setParam();
        if(InPK)
        baseProtocol.CMD_StartBGMtData( KADAProtocol.VoiceBGM.tensionBGM);

    }
}

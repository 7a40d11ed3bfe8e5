/*
 * Drives a timed round in which snakes come out on one side at a time. The caller feeds each
 * remaining second into setTime. At four fixed marks it switches between the right pair and the
 * left pair of snakes and resets the level, and on other multiples of 6 it raises the level by
 * one. Each side switch rewrites the inherited tuning fields (speed table, return delay, show-time
 * table, randDevice) that Game's worker threads read on their next pass, so a switch takes effect
 * without restarting them. The level is always written to gameActivity.nowLevel and
 * Variable.gameLV together.
 */
package com.dalrito.kada.game;

import android.content.Context;
import android.util.Log;

import com.dalrito.library.Variable;

public class DetectionTypeGame extends Game {
    /**
     * Game's constructor calls setLevel, which dispatches to the empty override below, then
     * rebuilds the four shared snake entries.
     */
    public DetectionTypeGame(Context context) {
        super(context);
    }

    /**
     * Called with the remaining second. At the four fixed marks the active side and the level
     * change: 30 gives right at level 6, 60 left at 6, 90 right at 1, and 120 left at 1. The marks
     * are multiples of 6, so no 6-second step happens on them.
     */
    @Override
    public void setTime(int sec) {
        //30秒往右
        //60秒往左
        Log.d("TAG", "DetectionTypeGame sec:" + sec);
        if (sec == 30) {
            RightGeneralMode(6);
            gameActivity.nowLevel = 6;
            Variable.gameLV = gameActivity.nowLevel;
        } else if (sec == 60) {
            LeftGeneralMode(6);
            gameActivity.nowLevel = 6;
            Variable.gameLV = gameActivity.nowLevel;
        } else if (sec == 90) {
            RightGeneralMode(1);
            gameActivity.nowLevel = 1;
            Variable.gameLV = gameActivity.nowLevel;
        } else if (sec == 120) {
            // Only the call before the first tick (GameActivity's setTime(2*60)) comes here, so
            // nowLevel and Variable.gameLV keep the level chosen for the mode.
            LeftGeneralMode(1);
        } else {
            // Every other second falls through here, and only multiples of 6 change anything
            // there. Zero is a multiple of 6, so setTime(0) also steps the level.
            IsUpdateLevel(sec);
        }
    }

    /**
     * Raises the level by one, capped at Variable.maxLevel, when nowSec is a multiple of 6.
     * Example: sec 36 with nowLevel 6 gives level 7, while sec 35 does nothing. At the cap the
     * same level is written back.
     */
    private void IsUpdateLevel(int nowSec) {
        if (nowSec % 6 == 0) {
            int level = gameActivity.nowLevel + 1;
            if (level > Variable.maxLevel) {
                level = Variable.maxLevel;
            }
            gameActivity.nowLevel = level;
            Variable.gameLV = gameActivity.nowLevel;
            setLevel(gameActivity.nowLevel);
        }
    }

    /**
     * Has no body; the worker threads are started by Game.StartTimer.
     */
    public void TimerStart() {
    }

    //---------------右側出現-------------//
    public void RightGeneralMode(int level) {
        // Levels pair up. Odd levels use the longer show-time table initSpeedL2 and even levels
        // use initSpeedL3. Speed table and return delay step every two levels: 1–2 use
        // snakeSpeed_1 at 3000 ms, 3–4 snakeSpeed_2 at 3000, 5–6 snakeSpeed_3 at 2500, and 7–8
        // snakeSpeed_4 at 2000. Levels 9 and 10 both use initSpeedL4. A level outside 1–10 matches
        // no case and leaves every field as it was.
        switch (level) {
            case 1:
                snakeSpeed = snakeSpeed_1;
                DelayedProblem = backDelay_3000;
                initSpeed = initSpeedL2;
                minSnake = 2;
                maxSnake = 3;
                // Entries 2 and 3 are set, so Game's timer thread lets only snakes 2 and 3 run and
                // keeps snakes 0 and 1 waiting.
                randDevice = new int[]{0, 0, 1, 1};
                break;
            case 2:
                snakeSpeed = snakeSpeed_1;
                DelayedProblem = backDelay_3000;
                initSpeed = initSpeedL3;
                minSnake = 2;
                maxSnake = 3;
                randDevice = new int[]{0, 0, 1, 1};
                break;
            case 3:
                snakeSpeed = snakeSpeed_2;
                DelayedProblem = backDelay_3000;
                initSpeed = initSpeedL2;
                minSnake = 2;
                maxSnake = 3;
                randDevice = new int[]{0, 0, 1, 1};
                break;
            case 4:
                snakeSpeed = snakeSpeed_2;
                DelayedProblem = backDelay_3000;
                initSpeed = initSpeedL3;
                minSnake = 2;
                maxSnake = 3;
                randDevice = new int[]{0, 0, 1, 1};
                break;
            case 5:
                snakeSpeed = snakeSpeed_3;
                DelayedProblem = backDelay_2500;
                initSpeed = initSpeedL2;
                minSnake = 2;
                maxSnake = 3;
                randDevice = new int[]{0, 0, 1, 1};
                break;
            case 6:
                snakeSpeed = snakeSpeed_3;
                DelayedProblem = backDelay_2500;
                initSpeed = initSpeedL3;
                minSnake = 2;
                maxSnake = 3;
                randDevice = new int[]{0, 0, 1, 1};
                break;
            case 7:
                snakeSpeed = snakeSpeed_4;
                DelayedProblem = backDelay_2000;
                initSpeed = initSpeedL2;
                minSnake = 2;
                maxSnake = 3;
                randDevice = new int[]{0, 0, 1, 1};
                break;
            case 8:
                snakeSpeed = snakeSpeed_4;
                DelayedProblem = backDelay_2000;
                initSpeed = initSpeedL3;
                minSnake = 2;
                maxSnake = 3;
                randDevice = new int[]{0, 0, 1, 1};
                break;
            case 9:
                snakeSpeed = snakeSpeed_4;
                DelayedProblem = backDelay_2000;
                initSpeed = initSpeedL4;
                minSnake = 2;
                maxSnake = 3;
                randDevice = new int[]{0, 0, 1, 1};
                break;
            case 10:
                snakeSpeed = snakeSpeed_5;
                DelayedProblem = backDelay_2000;
                initSpeed = initSpeedL4;
                minSnake = 2;
                maxSnake = 3;
                randDevice = new int[]{0, 0, 1, 1};
                break;
        }
    }

    //---------------左側出現-------------//
    public void LeftGeneralMode(int level) {
        // Uses the same level table as RightGeneralMode; only the side differs.
        switch (level) {
            case 1:
                snakeSpeed = snakeSpeed_1;
                DelayedProblem = backDelay_3000;
                initSpeed = initSpeedL2;
                minSnake = 0;
                maxSnake = 1;
                // Mirror of the right side: snakes 0 and 1 run while 2 and 3 wait.
                randDevice = new int[]{1, 1, 0, 0};
                break;
            case 2:
                snakeSpeed = snakeSpeed_1;
                DelayedProblem = backDelay_3000;
                initSpeed = initSpeedL3;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{1, 1, 0, 0};
                break;
            case 3:
                snakeSpeed = snakeSpeed_2;
                DelayedProblem = backDelay_3000;
                initSpeed = initSpeedL2;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{1, 1, 0, 0};
                break;
            case 4:
                snakeSpeed = snakeSpeed_2;
                DelayedProblem = backDelay_3000;
                initSpeed = initSpeedL3;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{1, 1, 0, 0};
                break;
            case 5:
                snakeSpeed = snakeSpeed_3;
                DelayedProblem = backDelay_2500;
                initSpeed = initSpeedL2;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{1, 1, 0, 0};
                break;
            case 6:
                snakeSpeed = snakeSpeed_3;
                DelayedProblem = backDelay_2500;
                initSpeed = initSpeedL3;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{1, 1, 0, 0};
                break;
            case 7:
                snakeSpeed = snakeSpeed_4;
                DelayedProblem = backDelay_2000;
                initSpeed = initSpeedL2;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{1, 1, 0, 0};
                break;
            case 8:
                snakeSpeed = snakeSpeed_4;
                DelayedProblem = backDelay_2000;
                initSpeed = initSpeedL3;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{1, 1, 0, 0};
                break;
            case 9:
                snakeSpeed = snakeSpeed_4;
                DelayedProblem = backDelay_2000;
                initSpeed = initSpeedL4;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{1, 1, 0, 0};
                break;
            case 10:
                snakeSpeed = snakeSpeed_5;
                DelayedProblem = backDelay_2000;
                initSpeed = initSpeedL4;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{1, 1, 0, 0};
                break;
        }
    }

    /**
     * Has no body, so calls from Game's constructor, IsUpdateLevel and Game's hourMeter record a
     * level but change no tuning. Only the two mode methods set speeds and delays.
     */
    @Override
    public void setLevel(int level) {
    }
}

/*
 * Configures a Game subclass so that each new problem targets one randomly chosen topic, and maps
 * a level number to speed, delay, topic range and device flags according to the current game mode.
 * setLevel picks one of three level tables by nowGame, and each table writes snakeSpeed,
 * DelayedProblem, initSpeed, minSnake, maxSnake and randDevice, fields shared with the parent
 * class. setProblem then reads minSnake and maxSnake to choose the next topic, so setLevel must
 * run before setProblem for a level's range to apply. lastRand persists between calls so that
 * back-to-back problems differ whenever the range holds more than one value.
 */
package com.dalrito.kada.game;

import android.content.Context;
import android.util.Log;

public class QuestionTypeGame extends Game
{

    public QuestionTypeGame(Context context)
    {
        super(context);
    }


    @Override
    public void setProblem()
    {
        super.setProblem();
        nowTopics.clear();
        // Math.random() is in [0,1), so the truncating cast gives 0 to maxSnake-1; with maxSnake
        // 3, a draw of 0.95 gives 2.
        int rand = (int)(Math.random()*maxSnake);
         if (lastRand != rand){
            lastRand = rand;
        }
        else {
            // avoid repeating the previous question type
            rand++;
            // On a repeat the offset steps up by one and wraps to 0 at maxSnake, so with maxSnake
            // 3 a repeated 2 becomes 0; when maxSnake is 1 the wrap lands back on 0, so that range
            // always repeats the same topic.
            if (rand >= maxSnake) {
                rand = 0;
            }
            lastRand = rand;

            Log.e("Rand","max:"+ maxSnake);
            Log.e("Rand","rand:"+ rand);
        }
        Log.e("Rand","snake:"+ rand);
        // The stored topic is the offset plus minSnake, so general level 4 (minSnake 1, maxSnake
        // 3) yields topic 1 or 2.
        nowTopics.add(rand + minSnake);

    }



    /**
     * Test-mode table: levels 1 to 9 all use minSnake 0 and maxSnake 1, so setProblem always
     * yields topic 0 there, and only level 10 widens the range to topics 1 to 4. randDevice
     * alternates every two levels between {1,1,0,0} and {0,0,1,1}, and levels 1 to 4 use
     * snakeSpeed_1 while 5 to 10 use snakeSpeed_2. A level outside 1 to 10 matches no case and
     * leaves every field unchanged.
     */
    private  void setTestMode(int Level) {
        switch (Level) {
            case 1:
                snakeSpeed = snakeSpeed_1;
                DelayedProblem = backDelay_3500;
                initSpeed = initSpeedL0;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{1, 1, 0, 0};
                break;
            case 2:
                snakeSpeed = snakeSpeed_1;
                DelayedProblem = backDelay_3000;
                initSpeed = initSpeedL1;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{1, 1, 0, 0};
                break;
            case 3:
                snakeSpeed = snakeSpeed_1;
                DelayedProblem = backDelay_3500;
                initSpeed = initSpeedL0;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{0, 0, 1, 1};
                break;
            case 4:
                snakeSpeed = snakeSpeed_1;
                DelayedProblem = backDelay_3000;
                initSpeed = initSpeedL1;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{0, 0, 1, 1};
                break;
            case 5:
                snakeSpeed = snakeSpeed_2;
                DelayedProblem = backDelay_2500;
                initSpeed = initSpeedL2;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{1, 1, 0, 0};
                break;
            case 6:
                snakeSpeed = snakeSpeed_2;
                DelayedProblem = backDelay_2000;
                initSpeed = initSpeedL3;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{1, 1, 0, 0};
                break;
            case 7:
                snakeSpeed = snakeSpeed_2;
                DelayedProblem = backDelay_2500;
                initSpeed = initSpeedL2;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{0, 0, 1, 1};
                break;
            case 8:
                snakeSpeed = snakeSpeed_2;
                DelayedProblem = backDelay_2000;
                initSpeed = initSpeedL3;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{0, 0, 1, 1};
                break;
            case 9:
                snakeSpeed = snakeSpeed_2;
                DelayedProblem = backDelay_1500;
                initSpeed = snakeSpeed_3;
                minSnake = 0;
                maxSnake = 1;
                randDevice = new int[]{1, 1, 0, 0};
                break;
            case 10:
                snakeSpeed = snakeSpeed_2;
                DelayedProblem = backDelay_1500;
                initSpeed = snakeSpeed_3;
                minSnake = 1;
                maxSnake = 4;
                randDevice = new int[]{0, 0, 1, 1};
                break;
        }
    }

    @Override
    public void setLevel(int Level) {
        DelayedProblem = backDelay_3500;
        if (nowGame == GameMode.testGame) {
            setTestMode(Level);
        } else if (nowGame == GameMode.playGame) {
            setGameMode(Level);
        } else {
            setGeneralMode(Level);
        }
    }

    private void setNomore() {
    }

    /**
     * Play-mode table: levels 1 to 3 use minSnake 1 and maxSnake 2, so only topic 1 is drawn,
     * while levels 4 to 10 use 0 and 3, giving topics 0 to 2. Speeds cycle snakeSpeed_1, _2, _3
     * across levels 1 to 3, 4 to 6 and 7 to 9, with level 10 jumping to snakeSpeed_5 and
     * initSpeedL4. randDevice is all ones at every level.
     */
    private void setGameMode(int Level) {
        switch (Level) {
            case 1:
                Log.d("AddSec","***********************************   get update to level 1");
                snakeSpeed = snakeSpeed_1;
                DelayedProblem = backDelay_3500;
                initSpeed = initSpeedL0;
                minSnake = 1;
                maxSnake = 2;
                randDevice = new int[]{1, 1, 1, 1};
                break;
            case 2:
                Log.d("AddSec","***********************************   get update to level 2");
                snakeSpeed = snakeSpeed_2;
                DelayedProblem = backDelay_3000;
                initSpeed = initSpeedL1;
                minSnake = 1;
                maxSnake = 2;
                randDevice = new int[]{1, 1, 1, 1};
                break;
            case 3:
                Log.d("AddSec","***********************************   get update to level 3");
                snakeSpeed = snakeSpeed_3;
                DelayedProblem = backDelay_2500;
                initSpeed = initSpeedL2;
                minSnake = 1;
                maxSnake = 2;
                randDevice = new int[]{1, 1, 1, 1};
                break;
            case 4:
                Log.d("AddSec","***********************************   get update to level 4");
                snakeSpeed = snakeSpeed_1;
                DelayedProblem = backDelay_3000;
                initSpeed = initSpeedL0;
                minSnake = 0;
                maxSnake = 3;
                randDevice = new int[]{1, 1, 1, 1};
                break;
            case 5:
                Log.d("AddSec","***********************************   get update to level 5");
                snakeSpeed = snakeSpeed_2;
                DelayedProblem = backDelay_2500;
                initSpeed = initSpeedL1;
                minSnake = 0;
                maxSnake = 3;
                randDevice = new int[]{1, 1, 1, 1};
                break;
            case 6:
                Log.d("AddSec","***********************************   get update to level 6");
                snakeSpeed = snakeSpeed_3;
                DelayedProblem = backDelay_2000;
                initSpeed = initSpeedL2;
                minSnake = 0;
                maxSnake = 3;
                randDevice = new int[]{1, 1, 1, 1};
                break;
            case 7:
                Log.d("AddSec","***********************************   get update to level 7");
                snakeSpeed = snakeSpeed_1;
                DelayedProblem = backDelay_2500;
                initSpeed = initSpeedL0;
                minSnake = 0;
                maxSnake = 3;
                randDevice = new int[]{1, 1, 1, 1};
                break;
            case 8:
                Log.d("AddSec","***********************************   get update to level 8");
                snakeSpeed = snakeSpeed_2;
                DelayedProblem = backDelay_2000;
                initSpeed = initSpeedL1;
                minSnake = 0;
                maxSnake = 3;
                randDevice = new int[]{1, 1, 1, 1};
                break;
            case 9:
                Log.d("AddSec","***********************************   get update to level 9");
                snakeSpeed = snakeSpeed_3;
                DelayedProblem = backDelay_1500;
                initSpeed = initSpeedL2;
                minSnake = 0;
                maxSnake = 3;
                randDevice = new int[]{1, 1, 1, 1};
                break;
            case 10:
                Log.d("AddSec","***********************************   get update to level 10");
                snakeSpeed = snakeSpeed_5;
                DelayedProblem = backDelay_3000;
                initSpeed = initSpeedL4;
                minSnake = 0;
                maxSnake = 3;
                randDevice = new int[]{1, 1, 1, 1};
                break;
            default:
                break;
        }
    }

    /**
     * General-mode table: levels 1, 2 and 9 draw only topic 1, levels 4 and 6 draw topics 1 to 2,
     * levels 3 and 5 draw 0 to 2, and levels 7, 8 and 10 draw 0 to 3. Each range pairs with its
     * own randDevice pattern, and only levels 7 to 10 set all four flags. Level 9 alone uses
     * snakeSpeed_4, and level 10 uses snakeSpeed_5 with initSpeedL4.
     */
    private void setGeneralMode(int Level) {
        switch (Level) {
            case 1:
                snakeSpeed = snakeSpeed_1;
                DelayedProblem = backDelay_3500;
                initSpeed = initSpeedL0;
                minSnake = 1;
                maxSnake = 2;
                randDevice = new int[]{0, 1, 1, 0};
                break;
            case 2:
                snakeSpeed = snakeSpeed_3;
                DelayedProblem = backDelay_2500;
                initSpeed = initSpeedL1;
                minSnake = 1;
                maxSnake = 2;
                randDevice = new int[]{0, 1, 1, 0};
                break;
            case 3:
                snakeSpeed = snakeSpeed_1;
                DelayedProblem = backDelay_3500;
                initSpeed = initSpeedL1;
                minSnake = 0;
                maxSnake = 3;
                randDevice = new int[]{1, 1, 1, 0};
                break;
            case 4:
                snakeSpeed = snakeSpeed_2;
                DelayedProblem = backDelay_2500;
                initSpeed = initSpeedL2;
                minSnake = 1;
                maxSnake = 3;
                randDevice = new int[]{0, 1, 1, 1};
                break;
            case 5:
                snakeSpeed = snakeSpeed_1;
                DelayedProblem = backDelay_3500;
                initSpeed = initSpeedL1;
                minSnake = 0;
                maxSnake = 3;
                randDevice = new int[]{1, 1, 1, 0};
                break;
            case 6:
                snakeSpeed = snakeSpeed_2;
                DelayedProblem = backDelay_2500;
                initSpeed = initSpeedL2;
                minSnake = 1;
                maxSnake = 3;
                randDevice = new int[]{0, 1, 1, 1};
                break;
            case 7:
                snakeSpeed = snakeSpeed_1;
                DelayedProblem = backDelay_3500;
                initSpeed = initSpeedL1;
                minSnake = 0;
                maxSnake = 4;
                randDevice = new int[]{1, 1, 1, 1};
                break;
            case 8:
                snakeSpeed = snakeSpeed_2;
                DelayedProblem = backDelay_2500;
                initSpeed = initSpeedL2;
                minSnake = 0;
                maxSnake = 4;
                randDevice = new int[]{1, 1, 1, 1};

                break;
            case 9:
                snakeSpeed = snakeSpeed_4;
                DelayedProblem = backDelay_2500;
                initSpeed = initSpeedL3;
                minSnake = 1;
                maxSnake = 2;
                randDevice = new int[]{1, 1, 1, 1};
                break;
            case 10:
                snakeSpeed = snakeSpeed_5;
                DelayedProblem = backDelay_2000;
                initSpeed = initSpeedL4;
                minSnake = 0;
                maxSnake = 4;
                randDevice = new int[]{1, 1, 1, 1};
                break;
        }
    }

}

/*
 * Per-snake tick scheduler: a counter mySec advances by Variable.GameDelayMillisecond on each
 * tick, and the snake departs when it equals ShowCount and returns when it equals BackTime. Set
 * baseProtocol and call canRun(true), then setShowCount before setAutoBack, because BackTime is
 * built from ShowCount. Departure and return also write shared static state in Variable and Game.
 */
package com.dalrito.data;

import android.util.Log;

import com.dalrito.kada.game.Game;
import com.dalrito.library.Variable;
import com.dalrito.protocol.BaseProtocol;

public class SnakeData {

    public Game.SnakeState_ STATE;
    private int Snake=0;
    private int speed_=0;
    private int ShowCount=0;
    private int BackTime=0;
    private int mySec=0;
    private boolean enable=false;

    public BaseProtocol baseProtocol;

    public void setSnake(int snakeIndex) {
        Snake = snakeIndex;
    }

    public void setSpeed_(int speed) {
        speed_ = speed;
    }

    public void canRun(boolean enable){
        this.enable=enable;
    }

    public void setShowCount(int time) {
        if(!this.enable)
        {
            return;
        }
        // While already Waiting, repeated calls are ignored, so a pending departure time is not
        // pushed back.
        if(STATE == Game.SnakeState_.Waiting)
        {
            return;
        }
        STATE = Game.SnakeState_.Waiting;
        ShowCount = mySec + time;
        Log.d("AddSec","***********************************  S"+Snake+"  mySec:"+mySec+"  sec:"+time+"  ShowCount:"+ShowCount);
    }

    public void setAutoBack(int time) {
        // With a step of 100, mySec 300, setShowCount(500) gives ShowCount 800, and
        // setAutoBack(1000) then gives BackTime 1800.
        BackTime = ShowCount + time;
    }

    public void setAddSec() {
        mySec = mySec + Variable.GameDelayMillisecond;

        Log.d("AddSec","S"+Snake+"   BackTime:"+BackTime+"    ShowCount:"+ShowCount+"    mySec:"+mySec);

        // The checks use exact equality, so delays that are not multiples of the step are never
        // reached and the command never fires.
        if(mySec == ShowCount)
        {
            baseProtocol.CMD_snakeMoveData(Snake,speed_);
            STATE = Game.SnakeState_.departure;
            setSnakeGoState();
            Log.d("AddSec"+Snake,"CMD_snakeMoveData");
        }

        if(mySec == BackTime)
        {
            baseProtocol.COD_snakeBackData(Snake);
            setSnakeBackState();
            Log.d("AddSec"+Snake,"COD_snakeBackData");
        }

        // Once both deadlines have passed, BackTime is moved one step ahead. The next tick then
        // equals it and resends the back command, so the return repeats on every second tick.
        if(mySec > ShowCount && mySec > BackTime){
            BackTime = mySec + Variable.GameDelayMillisecond;
        }
    }

    public void setSnakeAutoBack() {
        BackTime = mySec;
        baseProtocol.COD_snakeBackData(Snake);
        setSnakeBackState();
    }

    public void setPauseAdd() {
        mySec = mySec + Variable.GameDelayMillisecond;
        ShowCount = ShowCount + Variable.GameDelayMillisecond;
        // Pausing shifts the departure later along with the clock and resets the return to one
        // step after it, which discards the earlier setAutoBack offset.
        BackTime = ShowCount + Variable.GameDelayMillisecond;
    }

    public void setWaitAdd() {
        mySec = mySec + Variable.GameDelayMillisecond;
        // Only a snake that has already departed is sent the back command; in both branches the
        // state becomes comeBack, but the Game.SnakeNGo flags stay unchanged.
        if(Game.SnakeState_.departure == STATE)
        {
            baseProtocol.COD_snakeBackData(Snake);
            STATE = Game.SnakeState_.comeBack;
        }
        else
        {
            STATE = Game.SnakeState_.comeBack;
        }
    }

    private void setSnakeGoState() {
        // Indexes 0 to 3 map to snakes 1 to 4; any other index records no start time.
        switch (Snake)
        {
            case 0:
                Variable.snake1MoveStart = System.currentTimeMillis();
                break;
            case 1:
                Variable.snake2MoveStart = System.currentTimeMillis();
                break;
            case 2:
                Variable.snake3MoveStart = System.currentTimeMillis();
                break;
            case 3:
                Variable.snake4MoveStart = System.currentTimeMillis();
                break;
        }
    }

    private void setSnakeBackState() {
        STATE = Game.SnakeState_.comeBack;
        switch (Snake)
        {
            case 0:
                Game.Snake1Go = false;
                break;
            case 1:
                Game.Snake2Go = false;
                break;
            case 2:
                Game.Snake3Go = false;
                break;
            case 3:
                Game.Snake4Go = false;
                break;
        }
    }

    /**
     * Only the counters are cleared; STATE and enable keep their values, so a snake still Waiting
     * ignores the next setShowCount.
     */
    public void setRest() {
        ShowCount = 0;
        BackTime = 0;
        mySec = 0;
    }
}

/*
 * Checks when a SnakeData sends its move and back commands. A BaseProtocol subclass records each
 * command with the value of a simulated clock, and the loop advances that clock by
 * Variable.GameDelayMillisecond for each setAddSec call. No device or timer is involved: time
 * moves only as the loop calls setAddSec.
 */
package com.dalrito.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.dalrito.kada.game.Game;
import com.dalrito.library.Variable;
import com.dalrito.protocol.BaseProtocol;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** One snake's clock: when its move and back commands go to the device. */
@RunWith(RobolectricTestRunner.class)
public class SnakeDataRulesTest {

    @Test
    public void snakeLeavesAtItsShowTimeAndComesBackAfterItsDelay() {
        final List<String> sent = new ArrayList<>();
        // A one-element array, so the anonymous subclass reads the clock value the loop keeps
        // changing.
        final int[] clock = {0};
        SnakeData snake = new SnakeData();
        snake.baseProtocol = new BaseProtocol(RuntimeEnvironment.getApplication(), true, false) {
            @Override public void CMD_snakeMoveData(int s, int speed) { sent.add("move " + s + "/" + speed + " at " + clock[0]); }
            @Override public void COD_snakeBackData(int s) { sent.add("back " + s + " at " + clock[0]); }
        };
        snake.setSnake(2);
        snake.setSpeed_(1);
        snake.setShowCount(500);              // disabled: ignored
        snake.canRun(true);
        snake.setShowCount(500);
        snake.setShowCount(100);              // already waiting: not rescheduled
        // The back command is due 1000 ms after the move: 500 + 1000 = 1500.
        snake.setAutoBack(1000);
        Game.Snake3Go = true;
        // The loop ends at 1500, so both timestamps match only if GameDelayMillisecond divides 500
        // and 1500 exactly. A step of 40 would end at 1520 instead.
        while (clock[0] < 1500) {
            clock[0] += Variable.GameDelayMillisecond;
            snake.setAddSec();
        }
        // The move comes at 500, from the first setShowCount after canRun(true), not at 100.
        assertEquals(Arrays.asList("move 2/1 at 500", "back 2 at 1500"), sent);
        assertEquals(Game.SnakeState_.comeBack, snake.STATE);
        assertFalse(Game.Snake3Go);           // free for the next question
    }
}

/*
 * Checks the cursor Parameter keeps over the daily list. load builds items ka01, ka02 and onward
 * from a string of 0s and 1s, and finishAndNext repeats what the result page does after each
 * round. A second test checks that each daily code maps to a game type that reports the same code
 * back.
 */
package com.dalrito.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dalrito.data.DailyData;
import com.dalrito.kada.GameActivity;
import com.dalrito.kada.game.Game;
import com.dalrito.kada.game.QuestionTypeGame;
import com.dalrito.protocol.BaseProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The daily list's cursor (result page: finish the played item, then offer the next). */
@RunWith(RobolectricTestRunner.class)
public class ParameterRulesTest {

    private static void load(String finished) {
        // Parameter is used only through static calls, so setReset drops the previous list before
        // each load.
        Parameter.setReset();
        StringBuilder json = new StringBuilder("{\"data\":[");
        for (int i = 0; i < finished.length(); i++) {
            // One item per character: "010" gives ka01 unfinished, ka02 finished and ka03
            // unfinished.
            json.append(i == 0 ? "" : ",").append("{\"trainingType\":\"ka0").append(i + 1)
                .append("\",\"trainingTime\":1,\"difficulty\":1,\"isFinished\":")
                .append(finished.charAt(i)).append('}');
        }
        Parameter.encodingJson(json.append("]}").toString());
    }

    /** What the result page does after each round: mark the played item, ask for the next. */
    private static String finishAndNext() {
        Parameter.setNowItemFinish();
        DailyData next = Parameter.getNextItem();
        return next == null ? null : next.getTrainingType();
    }

    @Test
    public void eachUnfinishedItemIsPlayedOnceInOrder() {
        load("000");
        assertEquals("ka01", Parameter.getNowItem().getTrainingType());
        assertEquals("ka02", finishAndNext());
        assertEquals("ka03", finishAndNext());
        assertNull(finishAndNext());

        load("100");                          // the first item was done earlier today
        assertEquals("ka02", Parameter.getNowItem().getTrainingType());
        assertEquals("ka03", finishAndNext());
        assertNull(finishAndNext());

        // A finished item in the middle is skipped, so the next item after ka01 is ka03.
        load("010");
        assertEquals("ka01", Parameter.getNowItem().getTrainingType());
        assertEquals("ka03", finishAndNext());
        assertNull(finishAndNext());
    }

    @Test
    public void dailyCodeStartsTheGameThatRecordsTheSameCode() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).get();
        Game game = new QuestionTypeGame(activity);
        // An empty CMD_GameTypeData keeps setGameType away from any device.
        game.baseProtocol = new BaseProtocol(RuntimeEnvironment.getApplication(), true, false) {
            @Override public void CMD_GameTypeData(int data) { }
        };
        for (String code : new String[]{"ka01", "ka02", "ka03", "ka04", "ka05"}) {
            game.setGameType(Parameter.getGameType(code));
            assertEquals(code, game.getGameType());
        }
    }
}

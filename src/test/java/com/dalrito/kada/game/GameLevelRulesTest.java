/*
 * Checks that the level tables give values a round can run on: QuestionTypeGame for types 0 to 3
 * at levels 1 to 10, and DetectionTypeGame in its left and right modes. The detection test then
 * calls setTime with falling times to see the side and the level change at set marks.
 * assertPlayable holds the rules both tests share.
 */
package com.dalrito.kada.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrito.kada.GameActivity;
import com.dalrito.library.Variable;
import com.dalrito.protocol.BaseProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The level tables a round runs on (GameActivity: type 4 is the detection game, 0-3 questions). */
@RunWith(RobolectricTestRunner.class)
public class GameLevelRulesTest {

    private GameActivity activity;

    @Before
    public void activity() {
        // The activity is built without create(), so no lifecycle runs; the games only get it as
        // their host here.
        activity = Robolectric.buildActivity(GameActivity.class).get();
    }

    /** Snake speeds index the three move commands; times must be whole ticks (SnakeData fires on an exact tick). */
    private static void assertPlayable(String where, Game g, int[] devices) {
        int tick = Variable.GameDelayMillisecond;
        if (devices != null) assertArrayEquals(where, devices, g.randDevice);
        assertEquals(where, 4, g.randDevice.length);
        int on = 0;
        for (int d : g.randDevice) on += d;
        // A positive sum over randDevice means at least one of the four devices is on.
        assertTrue(where, on > 0);
        for (int s : g.snakeSpeed) assertTrue(where, s >= 0 && s <= 2);
        // Each time must be at least one tick and a whole number of ticks; with a 100 ms tick, 250
        // would fail.
        for (int t : g.initSpeed) assertTrue(where, t >= tick && t % tick == 0);
        assertTrue(where, g.DelayedProblem >= tick && g.DelayedProblem % tick == 0);
    }

    @Test
    public void questionGameHasAPlayableTableForEachModeAndLevel() {
        Game g = new QuestionTypeGame(activity);
        // CMD_GameTypeData is overridden with an empty body, so setGameType goes to no device.
        g.baseProtocol = new BaseProtocol(RuntimeEnvironment.getApplication(), true, false) {
            @Override public void CMD_GameTypeData(int data) { }
        };
        for (int type = 0; type <= 3; type++) {
            g.setGameType(type);
            for (int level = 1; level <= 10; level++) {
                g.setLevel(level);
                assertPlayable("type " + type + " level " + level, g, null);
            }
        }
    }

    @Test
    public void detectionGameSwitchesSideAndLevelAtItsMarks() {
        DetectionTypeGame g = new DetectionTypeGame(activity);
        int[] left = {1, 1, 0, 0}, right = {0, 0, 1, 1};
        for (int level = 1; level <= 10; level++) {
            g.LeftGeneralMode(level);
            assertPlayable("left " + level, g, left);
            g.RightGeneralMode(level);
            assertPlayable("right " + level, g, right);
        }

        // Starting from level 4, setTime(90) sets the right side and resets both level counters to
        // 1.
        activity.nowLevel = 4;
        g.setTime(90);
        assertArrayEquals(right, g.randDevice);
        assertEquals(1, activity.nowLevel);
        assertEquals(1, Variable.gameLV);
        g.setTime(84);                        // every 6 s one level up
        g.setTime(83);
        assertEquals(2, Variable.gameLV);
        g.setTime(60);
        assertArrayEquals(left, g.randDevice);
        assertEquals(6, Variable.gameLV);
        // At the top level, a later mark must not raise nowLevel past maxLevel.
        activity.nowLevel = Variable.maxLevel;
        g.setTime(36);
        assertEquals(Variable.maxLevel, activity.nowLevel);
    }
}

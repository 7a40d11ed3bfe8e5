/*
 * Checks the round figures Variable works out after setGameInit: the correct rate, the mean
 * reaction time and the calories counted per hit.
 */
package com.dalrito.library;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The round's figures shown on the game and result pages and stored in the record. */
@RunWith(RobolectricTestRunner.class)
public class VariableRulesTest {

    @Before
    public void newRound() {
        // Variable's counters are static, so each test starts from a reset round.
        Variable.setGameInit();
    }

    @Test
    public void correctRateIsWholePercentOfArrivalsCappedAt100() {
        assertEquals(0, Variable.getCorrectRate());
        Variable.ARRIVAL = 9;
        Variable.HIT = 7;
        // 7 hits of 9 arrivals is 77.8%, kept as 77, so the rate is cut rather than rounded.
        assertEquals(77, Variable.getCorrectRate());
        Variable.HIT = 12;
        assertEquals(100, Variable.getCorrectRate());
    }

    @Test
    public void reactionIsMeanSecondsPerHitAndCaloriesFollowWeight() {
        assertEquals("0", Variable.getReactionSeconds());
        Variable.HIT = 2;
        Variable.updateReactionSpeed(1000);
        Variable.updateReactionSpeed(0);      // an escape adds no time
        Variable.updateReactionSpeed(1500);
        // The timed hits, 1000 and 1500 ms, sum to 2500 ms. Divided by HIT = 2, that is 1250 ms,
        // shown as 1.25.
        assertEquals("1.25", Variable.getReactionSeconds());

        Variable.setHitCal(60);               // 60 kg: 8.4 * 60 / 3600 per hit
        Variable.hitSnakeBack();
        Variable.setHitCal(90);
        Variable.hitSnakeBack();
        // 8.4 * 60 / 3600 = 0.14 and 8.4 * 90 / 3600 = 0.21; each hit adds its share at the weight
        // set before it.
        assertEquals(0.14 + 0.21, Variable.getBurnCalories(), 1e-9);
        assertEquals(2, Variable.POINT);
    }
}

package com.dalrito.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrito.kada.game.Game;
import com.dalrito.library.Variable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

/** The text lines the device sends during a round, as the game page's reader counts them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveByteRulesTest {

    /** A 20-character line whose last six characters are its label. */
    private static String label(String six) {
        return String.format("%14s%s", "", six);
    }

    @Test
    public void targetResultsCountHitsEscapesAndTheLevel() throws Exception {
        Variable.setGameInit();
        Variable.snake2MoveStart = System.currentTimeMillis() - 800;
        Game.Snake2Go = true;
        Game.Snake4Go = true;
        for (String line : new String[]{
                label("GameLe"), "5\r\n",       // a value line too short for a level
                label("[ENTER"), "] GAME_STARTCOUNTDOW",
                label("TARGET"), "[1] HIT\r\n",
                label("TARGET"), "[3] ESCAPE\r\n",
                label("GameLe"), "vel = 4\r\n"}) {
            Variable.replyQueue.add(line);
        }
        ReceiveByteIntentService reader = new ReceiveByteIntentService();
        reader.onStart();
        long end = System.currentTimeMillis() + 5000;
        while (Variable.gameLV != 4 && System.currentTimeMillis() < end) Thread.sleep(10);
        reader.onDestroy();

        assertTrue(Variable.getStartMsg);
        assertEquals(2, Variable.ARRIVAL);
        assertEquals(1, Variable.HIT);
        assertEquals(1, Variable.ESCAPE);
        assertEquals(50, Variable.getCorrectRate());
        assertEquals(4, Variable.gameLV);
        assertFalse(Game.Snake2Go);           // "[1]" is the second snake
        assertFalse(Game.Snake4Go);
        double seconds = Double.parseDouble(Variable.getReactionSeconds());
        assertTrue(seconds >= 0.8 && seconds < 2);
        assertEquals(0.14, Variable.getBurnCalories(), 1e-9);
    }

    /** After onEnd only the end reader takes lines: the game reader no longer counts them. */
    @Test
    public void afterOnEndTheGameReaderStops() throws Exception {
        Variable.setGameInit();
        ReceiveByteIntentService reader = new ReceiveByteIntentService();
        reader.onStart();
        reader.onEnd();
        Thread.sleep(100);
        for (int i = 0; i < 200; i++) {
            Variable.replyQueue.add(label("TARGET"));
            Variable.replyQueue.add("[0] HIT\r\n");
        }
        long end = System.currentTimeMillis() + 5000;
        while (!Variable.replyQueue.isEmpty() && System.currentTimeMillis() < end) Thread.sleep(10);
        Thread.sleep(100);
        reader.onDestroy();
        assertEquals(0, Variable.ARRIVAL);
    }

    /** The device's lines arrive on the main thread while the reader takes them on its own: none is lost. */
    @Test
    public void everyLineQueuedWhileTheReaderRunsIsRead() throws Exception {
        Variable.setGameInit();
        ReceiveByteIntentService reader = new ReceiveByteIntentService();
        reader.onStart();
        int targets = 100000;
        Random pace = new Random(1);
        for (int i = 0; i < targets; i++) {
            Variable.replyQueue.add(label("TARGET"));
            Variable.replyQueue.add("[0] HIT\r\n");
            // a little while between the device's messages, as notifications come
            long until = System.nanoTime() + pace.nextInt(4000);
            while (System.nanoTime() < until) Thread.onSpinWait();
        }
        long end = System.currentTimeMillis() + 10000;
        while (Variable.ARRIVAL < targets && System.currentTimeMillis() < end) Thread.sleep(10);
        reader.onDestroy();
        assertEquals(targets, Variable.ARRIVAL);
    }
}

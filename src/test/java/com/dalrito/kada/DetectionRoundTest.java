package com.dalrito.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.dalrito.library.Variable;
import com.dalrito.sql.RecordDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stub.AndroidSystem;
import stub.DeviceStandIn;
import stub.SavedLogin;

/**
 * A round in test mode (DetectionTypeGame, a fixed two minutes): its side and level schedule, then
 * the pause page: resume, and end early with the wait for the device's end reply.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectionRoundTest {

    @Test
    public void detectionScheduleThenPauseResumeAndEndEarly() {
        AndroidSystem system = SavedLogin.startPaired();
        DeviceStandIn device = DeviceStandIn.inRange;
        Set<Thread> earlier = snakeThreads();
        system.click(R.id.btnTraining).await(TrainingActivity.class, 5000);
        system.click(R.id.trainingView5);
        GameActivity game = system.await(GameActivity.class, 20000);
        TextView clock = game.findViewById(R.id.txtGameTime), level = game.findViewById(R.id.textLevel);
        assertEquals("2:00", clock.getText().toString());
        int start = device.received.indexOf(0x20) + 1;

        // the first half minute: the left snakes, one step; a level up every 6 s
        assertTrue(system.runUntil(() -> level.getText().toString().equals("Level 5"), 40000));
        assertEquals("01:36", clock.getText().toString());
        assertOnly("m,nh", commands(device, start));

        // at 1:30 the right snakes, from level 1 again
        assertTrue(system.runUntil(() -> level.getText().toString().equals("Level 1"), 8000));
        system.run(500);
        int right = device.received.size();
        assertTrue(system.runUntil(() -> level.getText().toString().equals("Level 2"), 8000));
        List<Integer> after = commands(device, right);
        assertOnly("./yt", after);
        assertTrue(after.contains((int) '.') || after.contains((int) '/'));

        // pause: the clock stops and nothing goes to the device; resume: it runs on
        system.click(R.id.btnPause);
        View pausePage = game.findViewById(R.id.GamePausePage);
        assertEquals(View.VISIBLE, pausePage.getVisibility());
        system.run(300);
        String paused = clock.getText().toString();
        int sentBefore = device.received.size();
        system.run(2500);
        assertEquals(paused, clock.getText().toString());
        assertEquals(sentBefore, device.received.size());
        system.click(R.id.btnStart);
        assertEquals(View.GONE, pausePage.getVisibility());
        assertTrue(system.runUntil(() -> !clock.getText().toString().equals(paused), 2500));
        Set<Thread> running = snakeThreads();
        running.removeAll(earlier);
        assertEquals("the round's two snake threads go on, no second pair", 2, running.size());

        // end early: the device is told, its end reply awaited, and the menu is back; no record
        system.click(R.id.btnPause).click(R.id.btnHome);
        assertTrue(system.dialogTexts().contains(game.getString(R.string.Interrupt)));
        system.await(TrainingActivity.class, 8000); // the app sends the end after 0.8 s, then polls six times a second apart
        assertTrue("the device's end reply came", Variable.getEndMsg);
        assertEquals("[]", new RecordDB(system.top()).getUnUploadItem());
    }

    /** Threads running a round's snake loops (Game's runnables). */
    private static Set<Thread> snakeThreads() {
        Set<Thread> threads = new HashSet<>();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement e : t.getValue()) {
                if (e.getClassName().startsWith("com.dalrito.kada.game.Game$") && e.getMethodName().equals("run")) threads.add(t.getKey());
            }
        }
        return threads;
    }

    private static List<Integer> commands(DeviceStandIn device, int from) {
        synchronized (device.received) {
            return new ArrayList<>(device.received.subList(from, device.received.size()));
        }
    }

    private static void assertOnly(String allowed, List<Integer> commands) {
        for (int c : commands) assertTrue("command " + (char) c + " in " + commands, allowed.indexOf(c) >= 0);
    }
}

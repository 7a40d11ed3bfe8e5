/*
 * Plays one training-mode ka02 round end to end after login and pairing, with a previous 60-hit
 * round stored as the baseline. The test follows the countdown, the live hit, arrival and rate
 * counters, the device's commands and the level-up. It ends on the result screen. The outcome is
 * checked on screen, on the server, and in RecordDB, which must hold no unsent rows and must
 * return this round's hits as the next baseline.
 */
package com.dalrito.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.widget.TextView;

import com.dalrito.library.Sound;
import com.dalrito.library.Variable;
import com.dalrito.sql.RecordDB;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.AndroidSystem;
import stub.DeviceStandIn;
import stub.SavedLogin;
import stub.ServerStandIn;

/**
 * A whole training-mode round (QuestionTypeGame) from the app's start, its record
 * uploaded and the result screen, measured against the member's previous round.
 */
@RunWith(RobolectricTestRunner.class)
public class RoundTest {

    @Test
    public void roundCountsTheDevicesLinesLevelsUpAndItsRecordIsStoredUploadedAndShown() throws Exception {
        AndroidSystem system = SavedLogin.loginAndPair("sunrise", "sun1234");
        DeviceStandIn device = DeviceStandIn.inRange;
        String member = Variable.UserDB.Member_Code;
        RecordDB records = new RecordDB(system.top());
        // Seeds the baseline that the result screen and the uploaded progress are measured
        // against, so progress comes out as hit minus 60.
        previousRound(records, member, 60);

        system.click(R.id.btnTraining).await(TrainingActivity.class, 5000);
        system.click(R.id.trainingView2);
        GameActivity game = system.await(GameActivity.class, 20000);

        // 3-2-1, the start sound on the 1
        TextView countdown = game.findViewById(R.id.textCountdown);
        assertTrue(system.runUntil(() -> text(countdown).equals("2"), 3000));
        // The start sound must be absent at "2" and present at "1", which pins it to the last step
        // of the countdown.
        assertFalse(startSoundPlayed());
        assertTrue(system.runUntil(() -> text(countdown).equals("1"), 2000));
        assertTrue(startSoundPlayed());

        // every target is hit, until one stays up past its time and is sent back: it escapes
        TextView hits = game.findViewById(R.id.txtAnswerNumber), arrivals = game.findViewById(R.id.txtArrival),
                rate = game.findViewById(R.id.txtCorrectRate), level = game.findViewById(R.id.textLevel);
        int sent = device.received.size();
        assertTrue(system.runUntil(() -> number(hits) >= 3, 20000));
        int h = number(hits);
        assertEquals("/" + h, text(arrivals));
        assertEquals("100", text(rate));
        assertEquals(String.valueOf(h), text(game.findViewById(R.id.txtPoint)));
        double reaction = Double.parseDouble(text(game.findViewById(R.id.txtAvgSpeed)));
        assertTrue("reaction " + reaction, reaction > 0.5 && reaction < 1.2);
        // Calories are 0.14 per hit with at most one decimal shown; for example 7 hits give 0.98,
        // shown as "1".
        assertEquals(new DecimalFormat("0.#").format(h * 0.14), text(game.findViewById(R.id.txtCalories)));
        // With a 60 s reaction the device lets a target stay up past its time, so arrivals pass
        // hits and the rate falls below 100; 800 ms then restores quick hits.
        device.reactionMs = 60000;
        assertTrue(system.runUntil(() -> !text(rate).equals("100"), 15000));
        device.reactionMs = 800;
        int a = Integer.parseInt(text(arrivals).substring(1));
        h = number(hits);
        assertTrue(a > h);
        // The rate is a truncated integer percent: 9 hits out of 10 arrivals give 90.
        assertEquals(String.valueOf(h * 100 / a), text(rate));

        // level 1 moves snakes 1 and 2 one step ("," and "."), backs "h" and "y"
        for (int command : new ArrayList<>(device.received.subList(sent, device.received.size()))) {
            assertTrue("command " + (char) command, ",.hy".indexOf(command) >= 0);
        }

        // over 80 % right after about 33 s: level 2
        assertEquals("Level 1", text(level));
        assertTrue(system.runUntil(() -> text(level).equals("Level 2"), 40000));
        assertTrue(Integer.parseInt(text(rate)) > 80);

        // the round runs down; its record is stored, uploaded and shown
        GameResultActivity result = system.await(GameResultActivity.class, 45000);
        int hit = Variable.HIT, arrival = Variable.ARRIVAL;
        assertTrue(hit > 10 && arrival > hit);
        int progress = hit - 60;   // hits per minute against the previous round's 60
        List<String> shown = system.screenTexts();
        // Sign and size of the progress are separate texts; expecting "-" and -progress assumes
        // fewer hits than the previous 60, e.g. 40 hits give progress -20, shown as "-" and "20".
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList(String.valueOf(hit), hit + "/" + arrival,
                String.valueOf(hit * 100 / arrival), "Level 2", "Training time: 1 min", "-", String.valueOf(-progress))));
        assertTrue(shown.toString(), shown.contains(String.format("Average reaction time: %s s", Variable.getReactionSeconds())));
        assertTrue(shown.toString(), shown.contains(String.format("Calories burned: %.2f kcal", hit * 0.14)));

        List<JSONObject> uploaded = ServerStandIn.records(member);
        assertEquals(1, uploaded.size());
        JSONObject sentRecord = uploaded.get(0);
        assertEquals("ka02", sentRecord.getString("game_type"));
        assertEquals("1", sentRecord.getString("training_time"));
        assertEquals("2", sentRecord.getString("difficulty"));
        assertEquals(String.valueOf(hit), sentRecord.getString("answer_number"));
        assertEquals(String.valueOf(arrival), sentRecord.getString("total_number"));
        assertEquals(String.valueOf(hit), sentRecord.getString("total_score"));
        assertEquals(String.valueOf(progress), sentRecord.getString("progress"));
        assertEquals("[]", records.getUnUploadItem());            // stored, and marked sent
        assertEquals(hit, records.getProgress(member, 2, "ka02")); // the next round compares with this one

        system.click(R.id.btnBackHome).await(MainActivity.class, 5000);
    }

    /**
     * Writes an uploaded ka02 record at difficulty 1 through RecordDB's public fields; the final
     * "[]" check relies on UpLoad "1" leaving it out of getUnUploadItem.
     */
    private static void previousRound(RecordDB db, String member, int hitsInAMinute) {
        db.Training_Date = "2024-01-01 10:00:00";
        db.Member_Code = member;
        db.Game_Type = "ka02";
        db.Training_Time = 1;
        db.difficulty = 1;
        db.Correct_Number = hitsInAMinute;
        db.UpLoad = "1";
        db.InsertData();
    }

    /**
     * Reads Sound's private soundPool from the shared Variable.sound by reflection and asks
     * Robolectric's shadow whether either start clip played.
     */
    private static boolean startSoundPlayed() throws Exception {
        Field pool = Sound.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        SoundPool sounds = (SoundPool) pool.get(Variable.sound);
        return shadowOf(sounds).wasResourcePlayed(R.raw.foot01_english) || shadowOf(sounds).wasResourcePlayed(R.raw.foot02_english);
    }

    /**
     * An empty counter before the first hit reads as 0 instead of failing Integer.parseInt.
     */
    private static int number(TextView view) {
        return view.getText().length() == 0 ? 0 : Integer.parseInt(view.getText().toString());
    }

    private static String text(Object view) {
        return ((TextView) view).getText().toString();
    }
}

package com.dalrito.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.dalrito.library.Variable;
import com.dalrito.sql.RecordDB;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.AndroidSystem;
import stub.DeviceStandIn;
import stub.SavedLogin;
import stub.ServerStandIn;

/**
 * A game-mode round (QuestionTypeGame with its PK end) offline: with the server out of
 * reach the record is kept unsent and the result still shown; the next start sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineRoundTest {

    @Test
    public void roundPlayedOfflineIsKeptAndSentAtTheNextStart() throws Exception {
        AndroidSystem system = SavedLogin.loginAndPair("sunrise", "sun1234");
        DeviceStandIn device = DeviceStandIn.inRange;
        String member = Variable.UserDB.Member_Code;
        RecordDB records = new RecordDB(system.top());

        system.click(R.id.btnTraining).await(TrainingActivity.class, 5000);
        system.click(R.id.trainingView4);
        GameActivity game = system.await(GameActivity.class, 20000);
        ServerStandIn.stop();

        // the hits shown only ever grow, as the device counts them (each of its lines read)
        TextView hits = game.findViewById(R.id.txtAnswerNumber);
        List<String> drops = new ArrayList<>();
        int[] most = {0};
        system.everyStep.add(() -> {
            int shown = hits.getText().length() == 0 ? 0 : Integer.parseInt(hits.getText().toString());
            if (shown < most[0]) drops.add(most[0] + " to " + shown);
            most[0] = Math.max(most[0], shown);
        });

        // game mode's last half minute: every snake back, level 10, the PK voice and its music
        TextView level = game.findViewById(R.id.textLevel);
        assertTrue(system.runUntil(() -> level.getText().toString().equals("Level 10"), 40000));
        int beforePk = device.received.size();
        assertTrue(system.runUntil(() -> device.received.subList(beforePk, device.received.size()).contains(0x65), 4000));
        List<Integer> pk = device.received.subList(beforePk, device.received.size());
        assertTrue(pk.toString(), pk.indexOf(0x78) >= 0 && pk.indexOf(0x78) < pk.indexOf(0x65)); // "x" PK voice, then "e" music

        system.await(GameResultActivity.class, 40000);
        assertEquals("hits shown dropped", "[]", drops.toString());
        int hit = Variable.HIT, arrival = Variable.ARRIVAL;
        assertTrue(system.screenTexts().containsAll(Arrays.asList(hit + "/" + arrival, "Level 10", "Training time: 1 min")));
        JSONArray kept = new JSONArray(records.getUnUploadItem());
        assertEquals(1, kept.length());
        assertEquals("ka04", kept.getJSONObject(0).getString("game_type"));
        assertEquals(String.valueOf(hit), kept.getJSONObject(0).getString("answer_number"));
        assertEquals(0, ServerStandIn.records(member).size());

        // home, the app left; back in reach, the next start sends the kept record as it was stored
        system.click(R.id.btnBackHome).await(MainActivity.class, 5000);
        system.pressHome();
        assertTrue(system.runUntil(() -> system.top() == null, 5000));
        ServerStandIn.start(RuntimeEnvironment.getApplication());
        system.launch();
        assertTrue(system.runUntil(() -> ServerStandIn.records(member).size() == 1, 15000));
        JSONObject sent = ServerStandIn.records(member).get(0);
        JSONObject stored = kept.getJSONObject(0);
        for (String field : new String[]{"add_time", "game_type", "training_time", "difficulty", "total_number", "answer_number", "total_score"}) {
            assertEquals(field, stored.getString(field), sent.getString(field));
        }
        assertEquals("10", sent.getString("difficulty"));
        assertEquals(String.valueOf(hit), sent.getString("total_score"));
        assertTrue(system.runUntil(() -> records.getUnUploadItem().equals("[]"), 5000));
    }
}

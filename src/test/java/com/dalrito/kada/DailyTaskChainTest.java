package com.dalrito.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.dalrito.protocol.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import stub.AndroidSystem;
import stub.SavedLogin;
import stub.ServerStandIn;
import stub.WebPage;

/** A daily task of two KADA items run from the daily training page to the daily report. */
@RunWith(RobolectricTestRunner.class)
public class DailyTaskChainTest {

    @Test
    public void twoItemsRunOneAfterTheOtherThenTheFinishDialogOpensTheDailyReport() throws Exception {
        AndroidSystem system = SavedLogin.startPairedInSunrise();
        system.click(R.id.btnChangeUser).await(ChangeUserActivity.class, 5000);
        system.tap("Amy Chen");
        system.await(MainActivity.class, 5000);
        system.click(R.id.btnDailyTraining).await(WebActivity.class, 5000);
        assertTrue(system.runUntil(() -> WebPage.of(system.top()).text().contains("Daily training of Amy Chen"), 8000));
        // Amy did her SPOZ item on that machine today, so KADA's two are what is left.
        ServerStandIn.post("/spoz/api/set_ai_training_day", "app_name=spoz_community&email=KD0001&training_type=sp01");

        WebPage.of(system.top()).click("com.dalrito.kada.training");
        Bundle round = system.await(GameActivity.class, 20_000).getIntent().getBundleExtra("Bundle");
        assertEquals(Global.exerciseMode + "/1/2", round.getInt("Type") + "/" + round.getInt("Time") + "/" + round.getInt("Level"));

        // after the round: the item is done on the server, ten seconds, then the next-item dialog
        system.await(GameResultActivity.class, 75_000);
        assertTrue(system.runUntil(() -> ServerStandIn.dailyTaskJson("KD0001").contains("\"trainingType\":\"ka01\",\"trainingTime\":1,\"difficulty\":2,\"isFinished\":1"), 5000));
        String mode = system.top().getString(R.string.ChallengeMode);
        assertTrue(system.runUntil(() -> system.dialogTexts().toString().contains(mode), 13_000));
        system.latestDialog().findViewById(R.id.dialog_goNext).performClick();
        round = system.await(GameActivity.class, 5000).getIntent().getBundleExtra("Bundle");
        assertEquals(Global.challengeMode + "/1/4", round.getInt("Type") + "/" + round.getInt("Time") + "/" + round.getInt("Level"));

        // none left and every app's course done: the finish dialog, then today's report
        system.await(GameResultActivity.class, 75_000);
        String finished = system.top().getString(R.string.FinishApp);
        assertTrue(system.runUntil(() -> system.dialogTexts().contains(finished), 15_000));
        system.latestDialog().findViewById(R.id.daily_btn_1).performClick();
        system.await(WebActivity.class, 5000);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(system.runUntil(() -> WebPage.of(system.top()).text().contains("Daily tasks done: 2 of 2"), 8000));
        assertTrue(WebPage.of(system.top()).url().endsWith("/member_daily_report/web/" + today + "/" + today + "/Nw/en"));
    }


}

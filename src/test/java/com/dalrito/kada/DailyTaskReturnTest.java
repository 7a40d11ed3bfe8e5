package com.dalrito.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalrito.library.Variable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.AndroidSystem;
import stub.DeviceStandIn;
import stub.SavedLogin;
import stub.ServerStandIn;
import stub.WebPage;

/** Each daily-task state that comes back to the menu is carried on there. */
@RunWith(RobolectricTestRunner.class)
public class DailyTaskReturnTest {

    @Test
    public void courseThenPlayThenPauseGameOkAndCancelThenUnlink() {
        SavedLogin.save(DeviceStandIn.MAC);
        AndroidSystem system = new AndroidSystem().launch(new Intent().putExtra("data", ServerStandIn.dailyTaskJson("KD0001")));
        DeviceStandIn device = DeviceStandIn.inRange;

        // Course (linked, AskCheck): the daily training page checks the device, then Play starts the first item
        system.await(WebActivity.class, 30000);
        assertEquals(1, system.await(GameActivity.class, 30000).getIntent().getBundleExtra("Bundle").getInt("Time"));

        // a round ended early comes back as PauseGame: OK plays the item again, "Not now" stays on the menu
        String unfinished = system.top().getString(R.string.unFinishCourseToast);
        endRoundEarly(system);
        assertTrue(system.dialogTexts().contains(unfinished));
        system.latestDialog().findViewById(R.id.dialog_goNext).performClick();
        assertEquals(1, system.await(GameActivity.class, 10000).getIntent().getBundleExtra("Bundle").getInt("Time"));
        endRoundEarly(system);
        system.latestDialog().findViewById(R.id.dialog_cancel).performClick();
        system.run(500);
        assertTrue(system.top() instanceof MainActivity);
        assertTrue(system.dialogs().isEmpty());
        assertEquals(Variable.DailyTask.None, Variable.getDailyTask());

        // Unlink: a silent device on a training link of the daily page sends the menu back to pairing
        device.silent = true;
        system.click(R.id.btnDailyTraining);
        assertTrue(system.runUntil(() -> WebPage.of(system.await(WebActivity.class, 5000)).links().size() > 0, 10000));
        WebPage.of(system.top()).click("Start");
        String noReply = system.top().getString(R.string.machineLinkFail);
        assertTrue(system.runUntil(() -> system.dialogTexts().contains(noReply), 25000));
        device.silent = false;
        ((AlertDialog) system.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        system.await(BluetoothActivity.class, 5000);
        system.await(MainActivity.class, 25000);

        // Home while the page checks a silent device: the check ends with the page, and its dialogs
        device.silent = true;
        system.click(R.id.btnDailyTraining);
        assertTrue(system.runUntil(() -> WebPage.of(system.await(WebActivity.class, 5000)).links().size() > 0, 10000));
        WebPage.of(system.top()).click("Start");
        assertTrue(system.dialogTexts().contains(system.top().getString(R.string.EndTheGame)));
        system.pressHome();
        assertTrue(system.runUntil(() -> system.top() == null, 3000));
        system.run(14000);
        assertTrue(system.dialogTexts().toString(), system.dialogs().isEmpty());
    }

    private static void endRoundEarly(AndroidSystem system) {
        system.run(4000); // the 3-2-1 countdown
        system.click(R.id.btnPause).click(R.id.btnHome);
        system.await(MainActivity.class, 10000);
    }
}

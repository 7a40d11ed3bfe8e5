package com.dalrito.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.AndroidSystem;
import stub.DeviceStandIn;
import stub.SavedLogin;

/**
 * A round's error paths: the device stops answering during a round (no-reply dialog, back to
 * pairing), then in the next round the link is lost (lost-link dialog, back to pairing).
 */
@RunWith(RobolectricTestRunner.class)
public class RoundNoReplyLinkLostTest {

    @Test
    public void silentDeviceEndsTheRoundWithTheNoReplyDialog_lostLinkWithTheReconnectDialog() {
        AndroidSystem system = SavedLogin.startPaired();
        DeviceStandIn device = DeviceStandIn.inRange;

        // the device goes silent: after ten unanswered commands the round stops
        TextView clock = startRound(system);
        device.silent = true;
        int silentFrom = device.received.size();
        String noReply = system.top().getString(R.string.machineLinkFail);
        assertTrue(system.runUntil(() -> system.dialogTexts().contains(noReply), 30000));
        assertTrue(device.received.size() - silentFrom >= 10);
        assertClockStopped(system, clock);
        device.silent = false;
        ((AlertDialog) system.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        system.await(BluetoothActivity.class, 3000);
        system.await(MainActivity.class, 25000);

        // the link drops: the round stops and asks to connect again
        clock = startRound(system);
        device.dropLink();
        String lost = system.top().getString(R.string.ble_reconnect);
        assertTrue(system.runUntil(() -> system.dialogTexts().contains(lost), 5000));
        assertClockStopped(system, clock);
        ((AlertDialog) system.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(system.await(BluetoothActivity.class, 3000).getIntent().getBooleanExtra("Reconnect", false));
        system.await(MainActivity.class, 25000);
    }

    /** Opens a training-mode round and runs it past its countdown; returns its clock. */
    private static TextView startRound(AndroidSystem system) {
        system.click(R.id.btnTraining).await(TrainingActivity.class, 5000);
        system.click(R.id.trainingView2);
        TextView clock = system.await(GameActivity.class, 20000).findViewById(R.id.txtGameTime);
        assertTrue(system.runUntil(() -> clock.getText().toString().equals("00:59"), 6000));
        return clock;
    }

    private static void assertClockStopped(AndroidSystem system, TextView clock) {
        String stopped = clock.getText().toString();
        system.run(1500);
        assertEquals(stopped, clock.getText().toString());
    }
}

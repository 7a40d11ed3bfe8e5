package com.dalrito.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.dalrito.protocol.Global;
import com.dalrito.sql.EnhanceDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import stub.AndroidSystem;
import stub.DeviceStandIn;
import stub.SavedLogin;

/** The training menu's handshake with the device, and its no-reply dialog. */
@RunWith(RobolectricTestRunner.class)
public class TrainingHandshakeTest {

    @Test
    public void silentDeviceGetsTheDialogAnsweringOneOpensTheGame() {
        new EnhanceDB(RuntimeEnvironment.getApplication()).UpdateValue(Global.trainingMode, 3, 4);
        AndroidSystem system = SavedLogin.startPaired();
        DeviceStandIn device = DeviceStandIn.inRange;

        // a silent device: game type (tried five times), a snake out and back, then the dialog
        device.silent = true;
        system.click(R.id.btnTraining).await(TrainingActivity.class, 5000);
        system.click(R.id.trainingView2);
        String noReply = system.top().getString(R.string.machineLinkFail);
        assertTrue(system.runUntil(() -> system.dialogTexts().contains(noReply), 20000));
        assertEquals(Arrays.asList(0x32, 0x32, 0x32, 0x32, (int) 'm', (int) 'n'), device.received.subList(0, 6));

        // OK goes back to pairing, which links again by itself; now the device answers
        device.silent = false;
        ((AlertDialog) system.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        system.await(MainActivity.class, 25000);
        system.click(R.id.btnTraining).await(TrainingActivity.class, 5000);
        system.click(R.id.trainingView2);
        Bundle round = system.await(GameActivity.class, 20000).getIntent().getBundleExtra("Bundle");
        assertEquals(Global.trainingMode, round.getInt("Type"));
        assertEquals(3, round.getInt("Time"));
        assertEquals(4, round.getInt("Level"));
    }
}

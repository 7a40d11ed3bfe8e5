package com.dalrito.kada;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.AndroidSystem;
import stub.DeviceStandIn;
import stub.SavedLogin;

/** The back key's confirm dialog and the Home key end the device session, drop the link and close. */
@RunWith(RobolectricTestRunner.class)
public class LeavingTest {

    @Test
    public void backConfirmedOnAScreenAndHomeOnTheMenuAndInAGameCloseTheApp() {
        AndroidSystem system = SavedLogin.startPaired();
        DeviceStandIn device = DeviceStandIn.inRange;

        // back on the training menu: cancel stays, OK drops the link and closes
        system.click(R.id.btnTraining).await(TrainingActivity.class, 5000);
        String closeApp = system.top().getString(R.string.CloseApp);
        system.pressBack();
        assertTrue(system.dialogTexts().contains(closeApp));
        system.latestDialog().findViewById(R.id.dialog_cancel).performClick();
        system.run(1000);
        assertTrue(system.top() instanceof TrainingActivity && device.linked());
        system.pressBack();
        system.latestDialog().findViewById(R.id.dialog_agree).performClick();
        assertTrue(system.runUntil(() -> system.top() == null, 3000));
        assertFalse(device.linked());

        // Home on the menu, after the app is opened again
        system.launch().await(MainActivity.class, 30000);
        assertTrue(device.linked());
        system.pressHome();
        assertTrue(system.runUntil(() -> system.top() == null && !device.linked(), 3000));

        // Home in a round: the device gets the game's end (0x20) before the link goes
        system.launch().await(MainActivity.class, 30000);
        system.click(R.id.btnTraining).await(TrainingActivity.class, 5000);
        system.click(R.id.trainingView2).await(GameActivity.class, 20000);
        system.run(4000); // the 3-2-1 countdown; the round is on
        int before = device.received.size();
        system.pressHome();
        assertTrue(system.runUntil(() -> system.top() == null && !device.linked(), 5000));
        assertTrue(device.received.subList(before, device.received.size()).contains(0x20));
    }
}

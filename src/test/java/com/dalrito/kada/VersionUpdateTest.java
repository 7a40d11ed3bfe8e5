/*
 * Sets ServerStandIn to report version 19 and launches the app, then waits for the update dialog.
 * Pressing its positive button must send an intent for the app's store page, and the splash must
 * stay on top.
 */
package com.dalrito.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stub.AndroidSystem;
import stub.ServerStandIn;

/** The once-a-day version check when the server has a newer version. */
@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {

    @Test
    public void newerVersionOnTheServerAsksToUpdateAndOpensTheStore() {
        AndroidSystem system = new AndroidSystem();
        ServerStandIn.setAppVersion(19);
        system.launch();
        // The dialog texts are the failure message, so a failing wait shows what was actually on
        // screen.
        assertTrue(system.dialogTexts().toString(), system.runUntil(
                () -> system.dialogTexts().contains("A new version is available. Please update the app."), 10_000));

        ((AlertDialog) system.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        system.run(3000);
        List<Intent> sent = system.otherApps();
        // Only the last intent sent to other apps is checked, so earlier intents do not affect the
        // result.
        assertEquals("market://details?id=com.dalrito.kada", sent.get(sent.size() - 1).getDataString());
        assertTrue(system.top() instanceof LogoActivity);
    }
}

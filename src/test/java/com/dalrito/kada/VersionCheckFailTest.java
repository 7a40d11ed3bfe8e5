/*
 * Sets ServerStandIn to give no app version and launches the app, then checks that the failed
 * check is reported in a toast while the app still reaches the login page.
 */
package com.dalrito.kada;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.AndroidSystem;
import stub.ServerStandIn;

/** A version check the server cannot answer goes on to the next page. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckFailTest {

    @Test
    public void failedCheckSaysSoAndGoesOnToLogin() {
        AndroidSystem system = new AndroidSystem();
        // Set before launch, because the version check starts as the app launches.
        ServerStandIn.setAppVersion(null);
        system.launch().await(LoginActivity.class, 15_000);
        assertTrue(ShadowToast.showedToast("Could not check for updates."));
    }
}

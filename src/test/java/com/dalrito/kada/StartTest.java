/*
 * Launches the app with nothing saved and checks that the splash screen comes first, showing its
 * version text, and then that the login page follows with its web view already loaded from the
 * local server.
 */
package com.dalrito.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.AndroidSystem;

/** A fresh install starts on the splash with its version, then goes to the login page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallGoesFromSplashToLogin() {
        AndroidSystem system = new AndroidSystem().launch();
        assertTrue(system.top() instanceof LogoActivity);
        assertTrue(system.screenTexts().contains("v2.6"));

        // The splash moves on by itself, so await allows up to 30000 ms for the login page to come
        // on top.
        LoginActivity login = system.await(LoginActivity.class, 30000);
        assertEquals("http://127.0.0.1:8089/spoz/app/area_index/kada/0/en",
                shadowOf(login.webView).getLastLoadedUrl());
    }
}

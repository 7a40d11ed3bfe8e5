/*
 * Drives WebActivity from the main menu through one long scenario: another user is picked, then
 * the daily training page, the history page with a refresh, two downloads, back navigation and the
 * no-connection case are run in turn. Page content is read through WebPage and server data is
 * changed through ServerStandIn. The order matters: the record posted partway through must appear
 * only after the refresh, and the server is stopped only for the last step.
 */
package com.dalrito.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;

import stub.AndroidSystem;
import stub.SavedLogin;
import stub.ServerStandIn;
import stub.WebPage;

/** The web pages of WebActivity, from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    @Test
    public void pagesLoadRefreshGoBackDownloadAndShowTheOtherMachineAndWifiDialogs() throws Exception {
        AndroidSystem system = SavedLogin.startPairedInSunrise();
        // Switching the user first means every page below is built for that member, whose name the
        // page texts must contain.
        system.click(R.id.btnChangeUser).await(ChangeUserActivity.class, 5000);
        system.tap("Amy Chen");
        system.await(MainActivity.class, 5000);

        // daily training: another app's training link gets the other-machine dialog
        system.click(R.id.btnDailyTraining).await(WebActivity.class, 5000);
        assertTrue(system.runUntil(() -> WebPage.of(system.top()).text().contains("Daily training of Amy Chen"), 8000));
        assertTrue(WebPage.of(system.top()).url().endsWith("/spoz/login/member_daily_task/Nw/en"));
        // A link with another app's training scheme does not leave the page. Instead a dialog asks
        // to continue there, and step lets that dialog appear.
        WebPage.of(system.top()).click("com.dalrito.spoz-community.training");
        system.step();
        assertTrue(system.dialogTexts().toString(), system.dialogTexts().contains("Please continue this training on SPOZ."));
        // Closes the dialog through its own layout button, then start_bt leaves the page.
        system.latestDialog().findViewById(R.id.dialog_goNext).performClick();
        system.click(R.id.start_bt).await(MainActivity.class, 5000);

        // history record: pull to refresh shows a record uploaded meanwhile
        WebActivity web = system.click(R.id.btnHistory).await(WebActivity.class, 5000);
        assertTrue(system.runUntil(() -> WebPage.of(web).text().matches(".*History record of Amy Chen .* 0 records .*"), 8000));
        assertTrue(WebPage.of(web).url().endsWith("/spoz/login/member_profile/Nw/kada/en"));
        // The record is posted while the page is already open, so only a reload can change the
        // count from 0 to 1.
        ServerStandIn.post("/spoz/api/set_custom_made_training_records", "app_name=kada&email=KD0001&post_data="
                + URLEncoder.encode("[{\"add_time\":\"2024-05-02 10:00:00\",\"game_type\":\"1\",\"total_score\":\"15\"}]", "UTF-8"));
        pull(system, web.findViewById(R.id.swipe_contain));
        assertTrue(system.runUntil(() -> WebPage.of(web).text().contains(" 1 record "), 5000));
        assertFalse(((SwipeRefreshLayout) web.findViewById(R.id.swipe_contain)).isRefreshing());

        // download: the file is saved and its notification posted
        WebPage.of(web).click("Download records");
        // The notification is awaited first, so the file is read only after the download has
        // finished.
        File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "records-KD0001.csv");
        NotificationManager notifications = (NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(system.runUntil(() -> shadowOf(notifications).size() == 1, 5000));
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("2024-05-02 10:00:00,"));
        Notification n = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("File downloaded: records-KD0001.csv", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Since Android O, a notification posted to a channel that does not exist is not shown, so
        // the channel is looked up as well.
        assertTrue("its channel exists", notifications.getNotificationChannel(n.getChannelId()) != null);

        // a file the server does not have: told as failed, no notification
        String missing = WebPage.of(web).links().stream().filter(l -> l.endsWith(".csv")).findFirst().get().replace("KD0001", "KD0999");
        // Calls the web view's download listener directly, as a click on such a link would.
        shadowOf(web.webView).getDownloadListener().onDownloadStart(missing, "", "attachment; filename=\"records-KD0999.csv\"", "text/csv", 0);
        assertTrue(system.runUntil(() -> ShadowToast.showedToast(web.getString(R.string.fileDownloadFail)), 5000));
        assertEquals(1, shadowOf(notifications).size());

        // back goes back a page, and home from the first
        WebPage.of(web).click("Today's report");
        assertTrue(WebPage.of(web).text().contains("Daily report of Amy Chen"));
        // start_bt goes back one page while the web view has history, and leaves for the menu from
        // the first page.
        system.click(R.id.start_bt);
        assertTrue(WebPage.of(web).text().contains("History record of Amy Chen"));
        system.click(R.id.start_bt).await(MainActivity.class, 5000);

        // no connection: the Wi-Fi dialog, whose button opens the Wi-Fi settings
        ServerStandIn.stop();
        system.click(R.id.btnDailyTraining).await(WebActivity.class, 5000);
        String noWifi = system.top().getString(R.string.msg_nowifi);
        assertTrue(system.runUntil(() -> system.dialogTexts().contains(noWifi), 8000));
        // More than one dialog may be open, so the positive button of every shown alert dialog is
        // clicked.
        for (Dialog d : system.dialogs()) {
            Button ok = d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) : null;
            if (ok != null && ok.isShown()) ok.performClick();
        }
        assertTrue(system.runUntil(() -> !system.otherApps().isEmpty()
                && "android.net.wifi.PICK_WIFI_NETWORK".equals(system.otherApps().get(system.otherApps().size() - 1).getAction()), 2000));
    }



    /** A finger pulling the page down from its top. */
    private static void pull(AndroidSystem system, SwipeRefreshLayout view) throws Exception {
        // All events share the down time t. Each move's event time is t plus its y, so the finger
        // moves 30 px every 30 ms down to y 600 and lifts at t + 700.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 30; y <= 600; y += 30) view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, x, 600, 0));
        system.step();
        assertTrue("the pull is taken", view.isRefreshing());
        // Its spinner's animation, which Robolectric does not run, ends by calling the listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        // The listener is a private field, so reflection is needed. Calling onRefresh runs what
        // the page does when a pull has finished.
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
    }
}

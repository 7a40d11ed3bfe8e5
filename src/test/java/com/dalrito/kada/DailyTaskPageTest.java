/*
 * Logs in from a fresh launch through the web login page and pairs with the one device in the
 * gallery. It then opens the daily-task page, which shows Ben Lin's daily training. A pull-down
 * gesture sent straight to the SwipeRefreshLayout starts a refresh, and a reload of the page is
 * what ends it.
 */
package com.dalrito.kada;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Gallery;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.AndroidSystem;
import stub.WebPage;

/** The daily-task page shows the member's daily tasks, and a pull reloads it. */
@RunWith(RobolectricTestRunner.class)
public class DailyTaskPageTest {

    @Test
    public void showsTheSelectedMembersTasksAndPullToRefreshReloads() {
        AndroidSystem system = new AndroidSystem().launch();
        WebPage.of(system.await(LoginActivity.class, 15_000)).submit("account", "sunrise", "password", "sun1234");
        Gallery gallery = system.await(BluetoothActivity.class, 10_000).findViewById(R.id.BlueGallery);
        // Waits until the gallery lists exactly one device before tapping item 0.
        assertTrue(system.runUntil(() -> gallery.getCount() == 1, 5000));
        gallery.performItemClick(null, 0, 0);
        system.await(MainActivity.class, 20_000);

        system.click(R.id.btnDailyTask);
        DailyTaskActivity daily = system.await(DailyTaskActivity.class, 5000);
        WebPage page = WebPage.of(daily);
        // The page text is the failure message, so a wrong page shows what it held.
        assertTrue(page.text(), page.text().contains("Daily training of Ben Lin"));

        // a pull down from the page's top starts the refresh; the reloaded page ends it
        SwipeRefreshLayout swipe = daily.findViewById(R.id.swipe_contain);
        long t = SystemClock.uptimeMillis();
        // Every event shares down time t. The drag runs from y 50 to 700, well past the distance
        // that starts a refresh, and the up event releases it.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 50, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 200, 300, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_MOVE, 200, 700, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 200, 700, 0));
        system.run(500);
        // The refresh is still running 500 ms after release, because nothing has ended it yet.
        assertTrue(swipe.isRefreshing());
        page.reload();
        assertTrue(page.text().contains("Daily training of Ben Lin"));
        // Only the page finishing its reload clears the refreshing state.
        assertFalse(swipe.isRefreshing());
    }
}

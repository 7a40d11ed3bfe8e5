package com.dalrito.kada;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.AndroidSystem;
import stub.SavedLogin;

/** Each menu button opens its screen, and that screen's way back returns to the menu. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void eachButtonOpensItsScreenAndComesBack() {
        AndroidSystem system = SavedLogin.startPaired();
        system.click(R.id.btnTraining).await(TrainingActivity.class, 5000);
        system.click(R.id.imgBack).await(MainActivity.class, 5000);
        system.click(R.id.btnDailyTraining).await(WebActivity.class, 5000);
        assertTrue(system.screenTexts().contains(system.top().getString(R.string.dailyTraining)));
        system.click(R.id.start_bt).await(MainActivity.class, 5000);
        system.click(R.id.btnHistory).await(WebActivity.class, 5000);
        assertTrue(system.screenTexts().contains(system.top().getString(R.string.historyRecord)));
        system.click(R.id.start_bt).await(MainActivity.class, 5000);
        system.click(R.id.btnChangeUser).await(ChangeUserActivity.class, 5000);
        system.click(R.id.imgBack).await(MainActivity.class, 5000);
        system.click(R.id.btnAddUser).await(AddUserActivity.class, 5000);
        system.click(R.id.imgBack).await(MainActivity.class, 5000); // a new user's form goes back to the menu
        system.click(R.id.btnSetting).await(SystemSettingActivity.class, 5000);
        system.click(R.id.imgBack).await(MainActivity.class, 5000);
        // the daily-task page has no way back but leaving the app (LeavingTest)
        system.click(R.id.btnDailyTask).await(DailyTaskActivity.class, 5000);
    }
}

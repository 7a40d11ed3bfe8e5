/*
 * Starts the app with an Intent whose "data" extra holds a daily task for member KD0001. Once
 * pairing opens, the test checks that the app switched to the sunrise account and set the daily
 * course. It also checks for two items, the current one being ka01 for one minute, then that both
 * members were fetched and KD0001 selected.
 */
package com.dalrito.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.sql.UserDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.AndroidSystem;
import stub.ServerStandIn;

/** Another app opens this one with a member's daily-task JSON in the "data" extra. */
@RunWith(RobolectricTestRunner.class)
public class OpenedByOtherAppTest {

    @Test
    public void dailyTaskFromAnotherAppSwitchesAccountFetchesMembersAndSetsTheCourse() {
        AndroidSystem system = new AndroidSystem();
        system.launch(new Intent().putExtra("data", ServerStandIn.dailyTaskJson("KD0001")));
        system.await(BluetoothActivity.class, 15_000);

        assertEquals("sunrise", ApiEncrypt.decryptData(Variable.NowSystem.account));
        assertEquals(Variable.DailyTask.Course, Variable.getDailyTask());
        assertEquals(2, Parameter.getDailyDataSize());
        assertEquals("ka01", Parameter.getNowItem().getTrainingType());
        assertEquals(1, Parameter.getNowItem().getTrainingTime());
        // Only the member fetch is awaited with runUntil, since the members may still be arriving
        // after the pairing screen is already on top.
        assertTrue(system.runUntil(() -> new UserDB(system.top()).SelectAllUser().size() == 2, 5000));
        UserDB selected = new UserDB(system.top());
        assertEquals("KD0001", ApiEncrypt.decryptData(selected.Member_Code));
        assertEquals("Amy Chen", selected.getDecodeMemberName());
    }
}

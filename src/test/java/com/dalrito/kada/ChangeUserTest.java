/*
 * Walks the change-user list from a saved sunrise login with two synced members, Amy and Ben.
 * Selecting Amy makes her the current member and loads her daily lists, and editing Ben opens the
 * form with his name. Deleting needs the account password: a wrong one leaves both the local
 * database and ServerStandIn unchanged, and the right one removes Amy from both. Without a
 * network, a prompt shows instead of the password dialog, and cancelling it keeps Ben.
 */
package com.dalrito.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.sql.UserDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.AndroidSystem;
import stub.SavedLogin;
import stub.ServerStandIn;

/** Change user — the list, select, edit, delete (password, network). */
@RunWith(RobolectricTestRunner.class)
public class ChangeUserTest {

    @Test
    public void listSelectEditAndDeleteWithPasswordAndNetwork() {
        AndroidSystem system = SavedLogin.startPairedInSunrise();
        assertTrue(system.runUntil(() -> names(system).size() == 2, 5000)); // the sync brought the members

        system.click(R.id.btnChangeUser).await(ChangeUserActivity.class, 5000);
        // The list shows both members before anything is changed.
        assertTrue(system.screenTexts().containsAll(List.of("Amy Chen", "Ben Lin")));

        // select Amy: her daily lists come (api/get_ai_training_day), then the main menu
        row(system, "Amy Chen").findViewById(R.id.textName).performClick();
        system.await(MainActivity.class, 5000);
        // Selecting a row makes that member Variable.UserDB.
        assertEquals("Amy Chen", Variable.UserDB.getDecodeMemberName());
        // Global.haveSPOZ becomes true only once Amy's daily lists have arrived.
        assertTrue("Amy's spoz list", Global.haveSPOZ);

        // edit Ben: the form shows him, back returns here
        system.click(R.id.btnChangeUser).await(ChangeUserActivity.class, 5000);
        row(system, "Ben Lin").findViewById(R.id.btnEdit).performClick();
        AddUserActivity form = system.await(AddUserActivity.class, 5000);
        assertEquals("Ben Lin", ((EditText) form.findViewById(R.id.edit_name)).getText().toString());
        system.click(R.id.imgBack).await(ChangeUserActivity.class, 5000);

        // delete Amy (Ben is the one the edit loaded): a wrong password changes nothing, the right one deletes her,
        // on the server too (api/edit_member with del_upload "false")
        deleteWith(system, "Amy Chen", "sun123");
        // A wrong password gives only a toast: the local list and the server record stay as they
        // were.
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Amy Chen", "Ben Lin"), names(system));
        assertNotNull(ServerStandIn.member("KD0001"));
        deleteWith(system, "Amy Chen", "sun1234");
        system.await(ChangeUserActivity.class, 5000);
        assertEquals(List.of("Ben Lin"), names(system));
        // The server delete is polled for, since it may finish after the local delete.
        assertTrue("Amy is gone from the server", system.runUntil(() -> ServerStandIn.member("KD0001") == null, 5000));
        // Deleting Amy leaves Ben's server record in place.
        assertNotNull(ServerStandIn.member("KD0002"));
        assertFalse(system.screenTexts().contains("Amy Chen"));

        // without a connection only the settings prompt shows
        ConnectivityManager cm = (ConnectivityManager) system.top().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app treats the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        row(system, "Ben Lin").findViewById(R.id.btnDel).performClick();
        system.step();
        // Offline, the delete button shows the no-connection prompt instead of the password
        // dialog.
        assertTrue(system.dialogTexts().contains(system.top().getString(R.string.msg_deluser_nowifi)));
        ((AlertDialog) system.latestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Cancelling the prompt deletes nothing.
        assertEquals(List.of("Ben Lin"), names(system));
    }

    private static void deleteWith(AndroidSystem system, String name, String password) {
        row(system, name).findViewById(R.id.btnDel).performClick();
        // The step lets the password dialog appear before latestDialog is read, and the last step
        // lets the confirm handler run.
        system.step();
        AlertDialog dialog = (AlertDialog) system.latestDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        system.step();
    }

    /** The list row showing the name. */
    private static View row(AndroidSystem system, String name) {
        ListView list = system.top().findViewById(R.id.userList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textName)).getText().toString().equals(name)) return row;
        }
        // The error lists the screen's texts, so a missing row can be seen in the failure message.
        throw new AssertionError("no row " + name + " in " + system.screenTexts());
    }

    private static List<String> names(AndroidSystem system) {
        List<String> names = new ArrayList<>();
        for (com.dalrito.data.MemberData m : new UserDB(system.top()).SelectAllUser()) names.add(m.getDecryptMember_Name());
        return names;
    }
}

/*
 * Drives the add-user form end to end from a saved sunrise login with two synced members. First it
 * adds Carl: the empty-name check, the date picker, the female button and the metric spinners. It
 * then reads his record back from ServerStandIn, decrypting the name with ApiEncrypt, and from the
 * local UserDB. Next it switches the settings to imperial and edits Amy, checking what the form
 * shows in feet, inches and pounds, and what is uploaded in cm and kg. The helpers find a member's
 * row, the spinners and the shown values.
 */
package com.dalrito.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalrito.Helper.MyAlertDialog;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.MemberData;
import com.dalrito.library.Variable;
import com.dalrito.sql.UserDB;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stub.AndroidSystem;
import stub.SavedLogin;
import stub.ServerStandIn;

/** Add a user (checks, date picker, sex, metric spinners, upload) and edit one in imperial units. */
@RunWith(RobolectricTestRunner.class)
public class AddUserTest {

    @Test
    public void newUserIsCheckedSavedAndUploaded_editInImperialKeepsSexAndConvertsHeight() {
        AndroidSystem system = SavedLogin.startPairedInSunrise();
        // Waits until the local database holds both synced members.
        assertTrue(system.runUntil(() -> names(system).size() == 2, 5000));
        // select returns the AndroidSystem so the call can chain into await.
        select(system, "Amy Chen", R.id.textName).await(MainActivity.class, 5000); // a user is selected

        AddUserActivity form = system.click(R.id.btnAddUser).await(AddUserActivity.class, 5000);
        assertEquals("New user", text(form, R.id.textTitle));
        system.click(R.id.btnOk);                                        // no name yet
        assertTrue(system.dialogTexts().toString(), system.dialogTexts().contains("Please fill in the name."));
        // The error dialog is closed before the form is filled in again.
        MyAlertDialog.closeAlertDialog();

        ((TextView) form.findViewById(R.id.edit_name)).setText("Carl Wu");
        system.click(R.id.editYear);
        DatePickerDialog picker = (DatePickerDialog) system.latestDialog();
        // DatePicker months start at zero, so 4 is May, which appears as "05" below.
        picker.getDatePicker().updateDate(1948, 4, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        system.step();
        assertEquals("1948-05-09", text(form, R.id.editYear) + "-" + text(form, R.id.edit_Month) + "-" + text(form, R.id.editDay));
        system.click(R.id.btnFemale);
        assertEquals(List.of("150", "50"), selected(form));               // metric: cm from 50, kg from 13
        // A spinner's index is its value minus the first item: 165 - 50 = 115 shows "165", and 60
        // - 13 = 47 shows "60".
        height(form, 0).setSelection(165 - 50);
        weight(form).setSelection(60 - 13);
        system.click(R.id.btnOk).await(MainActivity.class, 5000);

        JSONObject carl = ServerStandIn.member("KD0003");
        // The name is uploaded encrypted, so it is decrypted for the comparison. The female button
        // gives sex 0.
        assertEquals("Carl Wu 0 1948-05-09 165 60", ApiEncrypt.decryptData(carl.optString("name")) + " " + carl.optInt("sex")
                + " " + carl.optString("birthday") + " " + carl.optString("height") + " " + carl.optString("weight"));
        assertEquals(List.of("Amy Chen", "Ben Lin", "Carl Wu"), names(system));
        // The new member becomes Variable.UserDB, whose Member_Code is stored encrypted.
        assertEquals("KD0003 Carl Wu", ApiEncrypt.decryptData(Variable.UserDB.Member_Code) + " " + Variable.UserDB.getDecodeMemberName());

        // imperial units (settings), then edit Amy: she shows as female; 158 cm is 5 ft 2 in, 52 kg 114 lbs
        system.click(R.id.btnSetting).await(SystemSettingActivity.class, 5000);
        system.click(R.id.imageNext2).click(R.id.imgBack).await(MainActivity.class, 5000);
        form = select(system, "Amy Chen", R.id.btnEdit).await(AddUserActivity.class, 5000);
        Button female = form.findViewById(R.id.btnFemale);
        // White text on btnFemale is what the form shows for Amy's stored sex.
        assertEquals(form.getColor(R.color.white), female.getCurrentTextColor());
        assertEquals(List.of("5", "2", "114"), selected(form));
        // Child 2 of heightLL is the inches spinner, and the list starts at 0, so index 5 is 5 in.
        height(form, 2).setSelection(5);                                  // 5 ft 5 in = 165.1 cm
        // The weight index is still kg minus 13: 55 - 13 = 42, shown as 121 lbs because 55 kg is
        // about 121.25 lbs.
        weight(form).setSelection(55 - 13);
        assertEquals(List.of("5", "5", "121"), selected(form));
        // Saving an edit returns to the change-user list, where a new user's save returns to the
        // main menu.
        system.click(R.id.btnOk).await(ChangeUserActivity.class, 5000);
        JSONObject amy = ServerStandIn.member("KD0001");
        // The server still gets metric values: 5 ft 5 in is uploaded as 165, and 121 lbs as 55.
        assertEquals("0 165 55", amy.optInt("sex") + " " + amy.optString("height") + " " + amy.optString("weight"));
    }

    /** Taps a view of the member's row on the change-user list. */
    private static AndroidSystem select(AndroidSystem system, String name, int id) {
        // Searches only the rows the ListView has laid out. If no name matches, nothing is clicked
        // and the caller's await fails.
        system.click(R.id.btnChangeUser).await(ChangeUserActivity.class, 5000);
        ListView list = system.top().findViewById(R.id.userList);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.textName)).getText().toString().equals(name)) row.findViewById(id).performClick();
        }
        system.step();
        return system;
    }

    private static Spinner height(AddUserActivity form, int child) {
        // In metric heightLL holds one spinner. In imperial, children 0 and 2 are the feet and
        // inches spinners.
        return (Spinner) ((LinearLayout) form.findViewById(R.id.heightLL)).getChildAt(child);
    }

    private static Spinner weight(AddUserActivity form) {
        return form.findViewById(R.id.weightSP);
    }

    /** What the height spinner(s) and the weight spinner show. */
    private static List<String> selected(AddUserActivity form) {
        List<String> shown = new ArrayList<>();
        LinearLayout heights = form.findViewById(R.id.heightLL);
        for (int i = 0; i < heights.getChildCount(); i++) {
            // Children that are not spinners are skipped, so the list holds one height value in
            // metric and two in imperial.
            if (heights.getChildAt(i) instanceof Spinner) shown.add(((Spinner) heights.getChildAt(i)).getSelectedItem().toString());
        }
        shown.add(weight(form).getSelectedItem().toString());
        return shown;
    }

    private static String text(AddUserActivity form, int id) {
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    private static List<String> names(AndroidSystem system) {
        List<String> names = new ArrayList<>();
        // Read from the database through the top activity, with each name decrypted.
        for (MemberData m : new UserDB(system.top()).SelectAllUser()) names.add(m.getDecryptMember_Name());
        return names;
    }
}

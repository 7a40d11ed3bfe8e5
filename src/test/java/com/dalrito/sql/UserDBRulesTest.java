/*
 * Checks UserDB's member rules under Robolectric. Each test starts from three server members saved
 * in one batch, the third of them disabled, and compares the member IDs read back through ids. The
 * change-user list drops disabled members, while getAllMemberData keeps them. A batch holding a
 * member whose birthday lacks a day reports false and leaves the stored rows at three. Selection
 * keeps exactly one member selected as the app picks a default, switches user or adds a member on
 * the device.
 */
package com.dalrito.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.dalrito.data.MemberData;
import com.dalrito.library.Variable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which members the change-user list shows and which one the app trains with. */
@RunWith(RobolectricTestRunner.class)
public class UserDBRulesTest {

    private UserDB db;

    @Before
    public void members() {
        Context c = RuntimeEnvironment.getApplication();
        Variable.NowSystem = new SystemDB(c);
        db = new UserDB(c);
        ArrayList<MemberData> list = new ArrayList<>();
        list.add(member(1, 1));
        list.add(member(2, 1));
        list.add(member(3, 0));               // disabled on the server
        db.setUpdateAllMemberData(list);
    }

    /**
     * The birthday is a full date, and the code and name follow the ID, so member 2 has code "c2".
     */
    private static MemberData member(int id, int able) {
        MemberData m = new MemberData();
        m.setmember_id(id);
        m.setmember_code("c" + id);
        m.setmember_name("n" + id);
        m.setbirthday("1950-03-07");
        m.setIs_Able(able);
        return m;
    }

    /**
     * With selectedOnly false it keeps every ID in list order; with true, only members whose
     * Is_Select is 1.
     */
    private static List<Integer> ids(List<MemberData> list, boolean selectedOnly) {
        List<Integer> out = new ArrayList<>();
        for (MemberData m : list) if (!selectedOnly || m.getIs_Select() == 1) out.add(m.getmember_id());
        return out;
    }

    @Test
    public void listShowsEnabledMembersOnly() {
        assertEquals(Arrays.asList(1, 2), ids(db.SelectAllUser(), false));
        assertEquals(3, db.getAllMemberData().size());
    }

    @Test
    public void aBatchWithAMemberThatCannotBeStoredIsReportedUnsaved() {
        ArrayList<MemberData> list = new ArrayList<>();
        list.add(member(4, 1));
        MemberData noDay = member(5, 1);
        noDay.setbirthday("1950-03");
        list.add(noDay);
        // Member 4 is valid, yet the count stays at 3 afterwards, so it is not stored either.
        assertFalse(db.setUpdateAllMemberData(list));
        assertEquals(3, db.getAllMemberData().size());
    }

    @Test
    public void exactlyOneEnabledMemberIsSelected() {
        db.getNowSelectUser();                // none selected: highest enabled ID
        // Member 3 has the highest ID but is disabled, so 2 is chosen.
        assertEquals(2, db.User_ID);
        assertEquals(Arrays.asList(2), ids(db.getAllMemberData(), true));

        db.setCancelLastSelect();             // change user
        // Row 0 of getAllMemberData is member 1 here, so its code "c1" is the one selected.
        db.onSelectNowUser(db.getAllMemberData().get(0).getMember_code());
        assertEquals(1, db.User_ID);
        assertEquals(Arrays.asList(1), ids(db.getAllMemberData(), true));

        db.User_ID = 4;                       // a member added on this device becomes the selected one
        db.Member_Code = "c4";
        db.InsertData();
        db.Select();
        assertEquals(4, db.User_ID);
        assertEquals(Arrays.asList(4), ids(db.getAllMemberData(), true));
    }
}

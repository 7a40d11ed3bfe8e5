/*
 * Drives the community login from a fresh launch. The version check's toast comes first. A
 * rejected password leaves the same LoginActivity on top. The right password then opens pairing,
 * with the saved account and community name decrypting to plain text. Both members are read back
 * from USER in stored order.
 */
package com.dalrito.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.MemberData;
import com.dalrito.library.Variable;
import com.dalrito.sql.UserDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.AndroidSystem;
import stub.WebPage;

/** The community login (and the version check when the server has no newer version). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void wrongPasswordStaysOnThePage_rightOneStoresTheMembersAndOpensPairing() {
        AndroidSystem system = new AndroidSystem().launch();
        LoginActivity login = system.await(LoginActivity.class, 15_000);
        assertTrue(ShadowToast.showedToast("You have the latest version."));

        // sun123 is one character short of the accepted sun1234, so the page shows its error text
        // instead of moving on.
        WebPage page = WebPage.of(login).submit("account", "sunrise", "password", "sun123");
        system.run(500);
        assertTrue(page.text(), page.text().contains("Wrong account or password."));
        // assertSame checks the very instance, so a recreated login screen would fail as well.
        assertSame(login, system.top());

        page.submit("account", "sunrise", "password", "sun1234");
        system.await(BluetoothActivity.class, 10_000);
        assertEquals("sunrise", ApiEncrypt.decryptData(Variable.NowSystem.account));
        assertEquals("Sunrise Community Center", ApiEncrypt.decryptData(Variable.NowSystem.community_name));
        List<String> users = new ArrayList<>();
        for (MemberData m : new UserDB(system.top()).SelectAllUser()) {
            users.add(m.getDecryptMember_Name() + " " + m.getDecryptMember_code() + " " + m.getbirthday());
        }
        assertEquals("[Amy Chen KD0001 1950-03-07, Ben Lin KD0002 1946-11-20]", users.toString());
    }
}

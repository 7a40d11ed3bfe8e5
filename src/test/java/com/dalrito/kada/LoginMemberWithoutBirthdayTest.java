/*
 * Launches the app, submits the login page for the harbor community, waits for pairing, and checks
 * that the first stored member's decrypted name and code read back with "--" where a birthday
 * would be.
 */
package com.dalrito.kada;

import static org.junit.Assert.assertEquals;

import com.dalrito.data.MemberData;
import com.dalrito.sql.UserDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.AndroidSystem;
import stub.WebPage;

/** The login with a community whose member has no birthday on record stores the member too. */
@RunWith(RobolectricTestRunner.class)
public class LoginMemberWithoutBirthdayTest {

    @Test
    public void aMemberWithoutBirthdayIsStoredToo() {
        AndroidSystem system = new AndroidSystem().launch();
        WebPage.of(system.await(LoginActivity.class, 15_000)).submit("account", "harbor", "password", "harbor99");
        system.await(BluetoothActivity.class, 10_000);
        // get(0) relies on the members being stored by the time pairing opens; an empty USER table
        // throws here instead of failing the assertion.
        MemberData cai = new UserDB(system.top()).SelectAllUser().get(0);
        assertEquals("Cai Wu HB0001 --", cai.getDecryptMember_Name() + " " + cai.getDecryptMember_code() + " " + cai.getbirthday());
    }
}

/*
 * Puts the app, before its launch, in the state a finished login leaves it in: the SYSTEM row
 * holds an account, password, community name and id, saved through the app's own SystemDB as
 * LoginActivity.saveLoginData saves them (account, password and name come from the login page
 * encrypted; here the app's own encryption makes them). LogoActivity then opens
 * BluetoothActivity instead of the login page. With a last device saved, BluetoothActivity links
 * to it by itself when a scan finds it. loginAndPair instead logs in through the page, for a
 * start with the server's members in USER.
 */
package stub;

import android.widget.Gallery;

import com.dalrito.kada.BluetoothActivity;
import com.dalrito.kada.LoginActivity;
import com.dalrito.kada.MainActivity;
import com.dalrito.kada.R;
import com.dalrito.library.Variable;
import com.dalrito.sql.SystemDB;

import org.robolectric.RuntimeEnvironment;

public class SavedLogin {

    public static final String ACCOUNT = "tester", PASSWORD = "secret", COMMUNITY = "Test Community", COMMUNITY_ID = "1";

    /** Saves the login and the address of the last device linked ("" for none). */
    public static void save(String lastMac) {
        save(lastMac, ACCOUNT, PASSWORD, COMMUNITY, COMMUNITY_ID);
    }

    /** Saves the login of the given community (account, password, name plain) and the last device. */
    public static void save(String lastMac, String account, String password, String community, String communityId) {
        SystemDB system = new SystemDB(RuntimeEnvironment.getApplication());
        system.account = Variable.getEncryptDataAndRemoveWrap(account);
        system.password = Variable.getEncryptDataAndRemoveWrap(password);
        system.community_name = Variable.getEncryptDataAndRemoveWrap(community);
        system.community_id = communityId;
        system.lastMAC = lastMac;
        system.Save();
    }

    /**
     * Starts the app with nothing saved and logs in through the community's page as a user does
     * (LoginActivity keeps the community's members, the last one selected), then taps the device
     * in range on the pairing page; runs to MainActivity.
     */
    public static AndroidSystem loginAndPair(String account, String password) {
        AndroidSystem system = new AndroidSystem().launch();
        WebPage.of(system.await(LoginActivity.class, 15000)).submit("account", account, "password", password);
        Gallery gallery = system.await(BluetoothActivity.class, 15000).findViewById(R.id.BlueGallery);
        if (!system.runUntil(() -> gallery.getCount() == 1, 10000)) throw new AssertionError("the device is not shown");
        gallery.performItemClick(null, 0, 0);
        system.await(MainActivity.class, 25000);
        return system;
    }

    /** Starts the app logged in with the device stand-in as its last device; runs to MainActivity. */
    public static AndroidSystem startPaired() {
        return startPaired(ACCOUNT, PASSWORD, COMMUNITY, COMMUNITY_ID);
    }

    /** The same, logged in to the given community (a server community: its members get synced). */
    public static AndroidSystem startPaired(String account, String password, String community, String communityId) {
        save(DeviceStandIn.MAC, account, password, community, communityId);
        AndroidSystem system = new AndroidSystem().launch();
        system.await(MainActivity.class, 30000);
        return system;
    }

    /** As startPaired(), logged in to the server stand-in's "sunrise" community (Amy Chen, Ben Lin). */
    public static AndroidSystem startPairedInSunrise() {
        return startPaired("sunrise", "sun1234", "Sunrise Community Center", "12");
    }
}

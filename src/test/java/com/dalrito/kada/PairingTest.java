package com.dalrito.kada;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Gallery;
import android.widget.TextView;

import com.dalrito.sql.SystemDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.AndroidSystem;
import stub.DeviceStandIn;
import stub.SavedLogin;

/** Device pairing, from the app's start with an account saved. */
@RunWith(RobolectricTestRunner.class)
public class PairingTest {

    @Test
    public void foundTappedRetriedAndLinkedByItself() {
        SavedLogin.save("");
        AndroidSystem system = new AndroidSystem().launch();
        DeviceStandIn device = DeviceStandIn.inRange;
        BluetoothActivity page = system.await(BluetoothActivity.class, 20000);

        // the tips rotate by themselves, and by prev/next (wrapping)
        TextView number = page.findViewById(R.id.ArticleNumber);
        assertTrue(system.runUntil(() -> number.getText().toString().equals("2/6"), 9000));
        system.click(R.id.ArticlePrev).click(R.id.ArticlePrev);
        assertEquals("6/6", number.getText().toString());
        system.click(R.id.ArticleNext);
        assertEquals("1/6", number.getText().toString());

        // the device shows in the gallery; a tap links to it, and a failed link offers the retry
        Gallery gallery = page.findViewById(R.id.BlueGallery);
        assertTrue(system.runUntil(() -> gallery.getCount() == 1, 5000));
        device.failLinks = true;
        gallery.performItemClick(null, 0, 0);
        assertTrue(system.runUntil(() -> system.dialogTexts().contains(page.getString(R.string.ble_timeout)), 10000));
        assertEquals(DeviceStandIn.MAC, new SystemDB(page).lastMAC);

        // after OK the next scan finds the saved last device, which links by itself
        device.failLinks = false;
        ((AlertDialog) system.latestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        system.await(MainActivity.class, 25000);
        assertTrue("the pairing page's scan ended with it", shadowOf(((BluetoothManager) page.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).getLeScanCallbacks().isEmpty());
    }
}

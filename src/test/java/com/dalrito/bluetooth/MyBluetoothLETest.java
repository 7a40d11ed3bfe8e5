/*
 * Runs MyBluetoothLE under Robolectric in three checks: the limits of its write queue, its
 * checksum and frame builders, and a connect, write and drop cycle against the simulated device
 * DeviceStandIn.inRange. JUnit builds a new test object for each test method, so each one starts
 * with a new ble and an empty queue. The link test moves time forward only through AndroidSystem's
 * run and runUntil. It records every connection status through the Statuses listener.
 */
package com.dalrito.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrito.blelibrary.BluetoothLEClass;
import com.dalrito.blelibrary.BluetoothLEUtils;
import com.dalrito.library.Variable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.AndroidSystem;
import stub.DeviceStandIn;

/** The command queue, the frames and the link that the pairing, the handshake and a round rest on. */
@RunWith(RobolectricTestRunner.class)
public class MyBluetoothLETest {

    private final MyBluetoothLE ble = new MyBluetoothLE(RuntimeEnvironment.getApplication(), false, "test");

    @Test
    public void queueRejectsZeroKeepsItsHeadAndTrimsPastTwenty() {
        // Zero is refused and not queued, which is why the 21 writes below make the size exactly
        // 21.
        assertFalse(ble.writeToBLE(0, false, DeviceStandIn.MAC));
        for (int i = 1; i <= 21; i++) ble.writeToBLE(i, false, DeviceStandIn.MAC);
        assertEquals(21, ble.getCommArraySize());
        // With more than twenty queued, this write cuts the queue back to its head, command 1,
        // with 22 behind it, so commands 2 to 21 are gone.
        ble.writeToBLE(22, false, DeviceStandIn.MAC);
        assertEquals(Arrays.asList(1, 22), Arrays.asList(ble.getComm(0), ble.getComm(1)));
        ble.writeToBLE(23, false, DeviceStandIn.MAC);
        // After 23 and then 24, sent with true, only the head and 24 remain, so the size stays at
        // 2.
        ble.writeToBLE(24, true, DeviceStandIn.MAC);
        assertEquals(2, ble.getCommArraySize());
        assertEquals(Arrays.asList(1, 24), Arrays.asList(ble.getComm(0), ble.getComm(1)));
    }

    @Test
    public void framesAndChecksumFollowTheirExamples() {
        // The expected value is the low byte of the sum of every field's bytes: FB+FE+00+03+01+05
        // = 0x202, giving 02.
        assertEquals("02", ble.calcChecksum("FB", "FE", "0003", "01", "05"));
        // The same sum holds here: A1+01+02 = A4, and 03 matches the three bytes A1, 01 and 02.
        assertEquals("FB03A10102A4BF", ble.buildCmdString("A1", "0102"));
        // This is the checksum example's fields in order, with that checksum 02 at the end.
        assertEquals("FBFE0003010502", ble.buildCmdStringForThermo("01", "05"));
    }

    @Test
    public void linkSendsLowBytesInOrderHoldsThemInPauseAndReportsItsDrop() {
        AndroidSystem system = new AndroidSystem();
        DeviceStandIn device = DeviceStandIn.inRange;
        // Synchronized because the listener adds to the list while runUntil reads it.
        List<Integer> statuses = Collections.synchronizedList(new ArrayList<Integer>());
        ble.setOnIMBluetoothLEListener(new Statuses(statuses));
        ble.connect(Collections.singletonList(DeviceStandIn.MAC));
        assertTrue(system.runUntil(ble::isConnected, 3000));

        Variable.IsPause = true;
        // Only the low byte reaches the device: 0x100|'m' is 0x16D, but the device records 0x6D,
        // 'm'.
        ble.writeMessage(0x100 | 'm', false);
        ble.writeMessage('n', false);
        system.run(300);
        // While Variable.IsPause is true, 300 ms pass and nothing is sent. Both writes are held,
        // not dropped.
        assertTrue(device.received.isEmpty());
        Variable.IsPause = false;
        assertTrue(system.runUntil(() -> device.received.size() == 2, 3000));
        // Once the pause is lifted, the two bytes arrive in the order they were written.
        assertEquals(Arrays.asList((int) 'm', (int) 'n'), device.received);

        device.dropLink();
        assertTrue(system.runUntil(() -> statuses.contains(18), 3000));
        // Exactly two statuses are recorded, 17 and then 18, with 18 coming after the drop and
        // nothing repeated.
        assertEquals(Arrays.asList(17, 18), statuses);
        assertFalse(ble.isConnected());
    }

    /**
     * Records connection statuses only. The other callbacks are required by the interface and do
     * nothing.
     */
    private static class Statuses implements BluetoothLEClass.OnIMBluetoothLEListener {
        private final List<Integer> statuses;

        Statuses(List<Integer> statuses) {
            this.statuses = statuses;
        }

        public void connectionStatus(int status, String address) {
            statuses.add(status);
        }

        public void scanResult(String address, String name, int rssi, byte[] scanRecord) {
        }

        public void dataResult(String data, BluetoothLEUtils bluetoothLEUtils) {
        }

        public void onBtStateChanged(boolean isEnabled) {
        }
    }
}

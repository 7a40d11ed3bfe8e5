package com.dalrito.blelibrary;

import android.os.Handler;
import android.os.Looper;

/**
 * The library's handler on the main thread. Every listener call (scan results, connection
 * status, notify data, Bluetooth on/off) and every GATT event is posted through it, so they all
 * run on the main thread, one after another.
 */
public class BluetoothLEHandler extends Handler {

    BluetoothLEHandler() {
        super(Looper.getMainLooper());
    }
}

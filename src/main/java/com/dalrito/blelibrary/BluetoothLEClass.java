package com.dalrito.blelibrary;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

import util.BaseUtils;

/**
 * The adapter side of the library: Bluetooth support and on/off state, and LE scans of a given
 * length. Results reach the OnIMBluetoothLEListener on the main thread. BluetoothLEUtils adds the
 * link to one device and its command queue.
 */
public abstract class BluetoothLEClass {

    /** connectionStatus code: a scan period has ended. */
    static final int STATUS_SCAN_FINISH = 4;

    /**
     * Callbacks of the library, all on the main thread.
     */
    public interface OnIMBluetoothLEListener {
        /** A device seen by the scan. name is "" when the device has none. */
        void scanResult(String address, String name, int rssi, byte[] scanRecord);

        /** 4 scan finished, 17 connected, 18 disconnected, 20 connect failed (timeout). */
        void connectionStatus(int status, String address);

        /** The text onChanged made of a notification of the device. */
        void dataResult(String data, BluetoothLEUtils bluetoothLEUtils);

        /** Bluetooth was switched on (true) or off (false) while scanning or linked. */
        void onBtStateChanged(boolean isEnabled);
    }

    private final Context mContext;
    private final boolean isDebug;
    private final String mTag;

    final BluetoothLEHandler mHandler = new BluetoothLEHandler();

    private OnIMBluetoothLEListener mListener;

    private String utilMacAddress = "";

    private volatile boolean isScanning = false;
    private boolean isReportRepeat = false;
    private final Set<String> scannedAddress = new HashSet<String>();

    private boolean isWatchingBtState = false;

    /**
     * @param debug writes the library's debug logs
     * @param TAG   log tag of the library's logs
     */
    public BluetoothLEClass(Context context, boolean debug, String TAG) {
        Context app = context.getApplicationContext();
        mContext = (app != null) ? app : context;
        isDebug = debug;
        mTag = TAG;
    }

    public void setOnIMBluetoothLEListener(OnIMBluetoothLEListener listener) {
        mListener = listener;
    }

    /**
     * The address this utils stands for: writeMessage passes it to writeToBLE, and the scan's end
     * is reported with it.
     */
    public void setUtilMacAddress(String address) {
        utilMacAddress = (address != null) ? address : "";
    }

    String getUtilMacAddress() {
        return utilMacAddress;
    }

    Context getContext() {
        return mContext;
    }

    BluetoothAdapter getAdapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return (manager != null) ? manager.getAdapter() : null;
    }

    /**
     * True when the device has Bluetooth LE and a Bluetooth adapter.
     */
    public boolean isSupportBluetooth(Activity activity) {
        return activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && getAdapter() != null;
    }

    public boolean isBTEnabled() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * True from startLEScan until its time is up or stopLEScan.
     */
    public boolean isScanning() {
        return isScanning;
    }

    /**
     * Scans for LE devices for the given number of seconds, then reports connectionStatus(4).
     * Each device found is reported through scanResult, once per scan unless isReportRepeat. A
     * scan already running is ended first, without its report. When the adapter cannot scan (off,
     * missing, no permission) the period still runs and ends with its report, so a caller that
     * scans again on each end keeps trying until Bluetooth is on.
     */
    public void startLEScan(int seconds, boolean isReportRepeat) {
        stopLEScan();
        this.isReportRepeat = isReportRepeat;
        scannedAddress.clear();
        isScanning = true;

        boolean isStarted = false;
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            try {
                isStarted = adapter.startLeScan(mLeScanCallback);
            } catch (SecurityException e) {
                printLog("e", "startLEScan no permission: " + e.getMessage());
            }
        }
        printLog("d", "startLEScan " + seconds + " s, started = " + isStarted);

        mHandler.postDelayed(mScanEndRunnable, Math.max(seconds, 0) * 1000L);
        updateBtStateWatch();
    }

    /**
     * Ends the scan now. No connectionStatus(4) is reported for it.
     */
    public void stopLEScan() {
        mHandler.removeCallbacks(mScanEndRunnable);
        if (!isScanning) return;
        stopAdapterScan();
        isScanning = false;
        updateBtStateWatch();
        printLog("d", "stopLEScan");
    }

    private void stopAdapterScan() {
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null) return;
        try {
            adapter.stopLeScan(mLeScanCallback);
        } catch (SecurityException e) {
            printLog("e", "stopLeScan no permission: " + e.getMessage());
        }
    }

    private final Runnable mScanEndRunnable = new Runnable() {
        @Override
        public void run() {
            stopAdapterScan();
            isScanning = false;
            updateBtStateWatch();
            printLog("d", "scan finished");
            if (mListener != null) {
                mListener.connectionStatus(STATUS_SCAN_FINISH, utilMacAddress);
            }
        }
    };

    private final BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            final String address = device.getAddress();
            String deviceName = null;
            try {
                deviceName = device.getName();
            } catch (SecurityException e) {
                printLog("e", "getName no permission: " + e.getMessage());
            }
            final String name = (deviceName != null) ? deviceName : "";

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // results that arrive after the scan has ended are dropped
                    if (!isScanning) return;
                    if (!isReportRepeat && !scannedAddress.add(address)) return;
                    printLog("d", "scanResult " + address + " " + name + " rssi " + rssi);
                    if (mListener != null) {
                        mListener.scanResult(address, name, rssi, scanRecord);
                    }
                }
            });
        }
    };

    /**
     * Sends a result to the listener on the main thread, after what is already posted.
     */
    void postConnectionStatus(final int status, final String address) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                printLog("d", "connectionStatus " + status + " " + address);
                if (mListener != null) {
                    mListener.connectionStatus(status, address);
                }
            }
        });
    }

    void postDataResult(final String data, final BluetoothLEUtils bluetoothLEUtils) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.dataResult(data, bluetoothLEUtils);
                }
            }
        });
    }

    /**
     * True while a link is open or being opened; BluetoothLEUtils answers for its link.
     */
    boolean isLinkOpen() {
        return false;
    }

    /**
     * Bluetooth on/off changes are watched only while scanning or linked, so an idle utils holds
     * no receiver.
     */
    void updateBtStateWatch() {
        boolean isNeeded = isScanning || isLinkOpen();
        if (isNeeded == isWatchingBtState) return;
        if (isNeeded) {
            mContext.registerReceiver(mBtStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        } else {
            mContext.unregisterReceiver(mBtStateReceiver);
        }
        isWatchingBtState = isNeeded;
    }

    private final BroadcastReceiver mBtStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            if (state != BluetoothAdapter.STATE_ON && state != BluetoothAdapter.STATE_OFF) return;
            final boolean isEnabled = (state == BluetoothAdapter.STATE_ON);
            printLog("d", "onBtStateChanged " + isEnabled);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onBtStateChanged(isEnabled);
                    }
                }
            });
        }
    };

    /**
     * Debug logs are written only in debug mode; warnings and errors always.
     */
    void printLog(String level, String msg) {
        if (isDebug || "w".equals(level) || "e".equals(level)) {
            BaseUtils.printLog(level, mTag, msg);
        }
    }
}

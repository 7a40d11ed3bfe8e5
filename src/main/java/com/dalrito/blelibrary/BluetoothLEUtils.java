package com.dalrito.blelibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The GATT link to one device and its command queue.
 *
 * connect opens the link; once connected, services are discovered and handed to
 * searchGattServices. The link is ready when that bound at least one write characteristic into
 * charWriteList: connectionStatus(17) is then reported and onWriteThreadStart is called, whose
 * WriteThread drains the queue. A link that fails before it is ready is tried again up to
 * MAX_RECONNECT_COUNT times, then reported as 18. A ready link that drops is reported as 18.
 * Notifications go through onChanged to the listener's dataResult.
 *
 * All GATT events are handled on the main thread. The queue may be used from any thread.
 */
public abstract class BluetoothLEUtils extends BluetoothLEClass {

    static final int STATUS_CONNECTED = 17;
    static final int STATUS_DISCONNECTED = 18;

    private static final int MAX_RECONNECT_COUNT = 3;
    private static final long RECONNECT_DELAY = 500;

    /** Write characteristics bound by searchGattServices; emptied before each discovery. */
    public final List<BluetoothGattCharacteristic> charWriteList = new CopyOnWriteArrayList<BluetoothGattCharacteristic>();

    /** Notify characteristics counted by searchGattServices; reset before each discovery. */
    protected int charNotifyCount = 0;

    /** Commands sent since the device last answered; set to 0 when a link becomes ready. */
    public volatile int sendCount = 0;

    private final List<Integer> commArray = Collections.synchronizedList(new ArrayList<Integer>());

    private String linkAddress;
    private volatile BluetoothGatt mBluetoothGatt;
    private volatile boolean isGattConnected = false;
    private volatile boolean isLinkReady = false;
    private boolean isReconnecting = false;
    private int reconnectCount = 0;

    private volatile WriteThread mWriteThread;

    public BluetoothLEUtils(Context context, boolean debug, String TAG) {
        super(context, debug, TAG);
    }

    /**
     * Called on the main thread each time a link becomes ready; starts the thread that sends the
     * queue.
     */
    public abstract void onWriteThreadStart(BluetoothLEHandler mHandler);

    /**
     * Queues writeData for address.
     *
     * @param isClearOther drop the waiting commands first
     * @return whether the command was queued
     */
    public abstract boolean writeToBLE(int writeData, boolean isClearOther, String address);

    /**
     * Binds the characteristics of the discovered services of link index: write characteristics
     * go into charWriteList.
     */
    public abstract void searchGattServices(int index, List<BluetoothGattService> gattServices);

    /**
     * Text of a notification, handed to dataResult. Called on the GATT thread, while the value is
     * current.
     */
    public abstract String onChanged(BluetoothGattCharacteristic characteristic);

    /**
     * Text of a characteristic read; a non-empty text is handed to dataResult.
     */
    public abstract String onRead(BluetoothGattCharacteristic characteristic);

    // ---------------------------------------------------------------- command queue

    /**
     * Queues data through writeToBLE with the utils mac address.
     */
    public boolean writeMessage(int data, boolean isClearOther) {
        return writeToBLE(data, isClearOther, getUtilMacAddress());
    }

    protected void addCommArray(int data) {
        commArray.add(data);
    }

    /**
     * The command at index i, or 0 when there is none.
     */
    public int getComm(int i) {
        synchronized (commArray) {
            return (i >= 0 && i < commArray.size()) ? commArray.get(i) : 0;
        }
    }

    /**
     * Removes the command at index i; nothing when there is none.
     */
    public void removeComm(int i) {
        synchronized (commArray) {
            if (i >= 0 && i < commArray.size()) {
                commArray.remove(i);
            }
        }
    }

    /**
     * Removes every command but the head, which the write thread may be sending.
     */
    protected void removeOtherComm() {
        synchronized (commArray) {
            while (commArray.size() > 1) {
                commArray.remove(commArray.size() - 1);
            }
        }
    }

    public void removeAllComm() {
        commArray.clear();
    }

    public int getCommArraySize() {
        return commArray.size();
    }

    // ---------------------------------------------------------------- link

    public void setReconnectCount(int count) {
        reconnectCount = count;
    }

    /**
     * Opens the link to the first address of the list (one device per utils; the rest are
     * ignored). A link or attempt already open is closed first, without a report. The result is
     * reported as 17 connected or 18 failed.
     */
    public void connect(List<String> addresses) {
        if (addresses == null || addresses.isEmpty()) return;
        if (addresses.size() > 1) {
            printLog("w", "connect: one device per utils, using " + addresses.get(0));
        }
        mHandler.removeCallbacks(mReconnectRunnable);
        isReconnecting = false;
        closeLink();

        linkAddress = addresses.get(0);
        openGatt();
    }

    private void openGatt() {
        printLog("d", "connect " + linkAddress + ", reconnectCount = " + reconnectCount);
        BluetoothGatt gatt = null;
        BluetoothAdapter adapter = getAdapter();
        if (adapter != null) {
            try {
                BluetoothDevice device = adapter.getRemoteDevice(linkAddress);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    gatt = device.connectGatt(getContext(), false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
                } else {
                    gatt = device.connectGatt(getContext(), false, mGattCallback);
                }
            } catch (IllegalArgumentException | SecurityException e) {
                printLog("e", "connectGatt " + linkAddress + " failed: " + e.getMessage());
            }
        }
        mBluetoothGatt = gatt;
        updateBtStateWatch();
        if (gatt == null) {
            onConnectFailed();
        }
    }

    private final Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            isReconnecting = false;
            openGatt();
        }
    };

    /**
     * An attempt failed before the link was ready: try again after RECONNECT_DELAY, or report the
     * link down (18) once MAX_RECONNECT_COUNT retries are used.
     */
    private void onConnectFailed() {
        closeGatt();
        if (reconnectCount < MAX_RECONNECT_COUNT) {
            reconnectCount++;
            isReconnecting = true;
            mHandler.postDelayed(mReconnectRunnable, RECONNECT_DELAY);
            printLog("w", "connect " + linkAddress + " failed, retry " + reconnectCount);
        } else {
            updateBtStateWatch();
            printLog("w", "connect " + linkAddress + " failed, no more retries");
            postConnectionStatus(STATUS_DISCONNECTED, linkAddress);
        }
    }

    /**
     * Closes the link or the attempt in progress, stops the write thread and reports code with
     * the device address. Nothing is reported when there was no link or attempt.
     */
    public void disconnect(int code) {
        boolean wasOpen = isLinkOpen();
        mHandler.removeCallbacks(mReconnectRunnable);
        isReconnecting = false;
        closeLink();
        if (wasOpen) {
            postConnectionStatus(code, linkAddress);
        }
    }

    private void closeLink() {
        stopWriteThread();
        isLinkReady = false;
        closeGatt();
        updateBtStateWatch();
    }

    private void closeGatt() {
        isGattConnected = false;
        BluetoothGatt gatt = mBluetoothGatt;
        mBluetoothGatt = null;
        if (gatt == null) return;
        try {
            gatt.disconnect();
            gatt.close();
        } catch (SecurityException e) {
            printLog("e", "close gatt no permission: " + e.getMessage());
        }
    }

    @Override
    boolean isLinkOpen() {
        return mBluetoothGatt != null || isReconnecting;
    }

    /**
     * True while the link is ready (from the report of 17 until it closes).
     */
    public boolean isConnected() {
        return isLinkReady;
    }

    /**
     * The gatt of link index while it is connected, else null. There is one link, index 0.
     */
    public BluetoothGatt getBluetoothGatt(int index) {
        BluetoothGatt gatt = mBluetoothGatt;
        return (index == 0 && isGattConnected) ? gatt : null;
    }

    /**
     * Asks the device for the signal strength of the link; the answer is logged.
     */
    public void readRSSI() {
        BluetoothGatt gatt = getBluetoothGatt(0);
        if (gatt == null) return;
        try {
            gatt.readRemoteRssi();
        } catch (SecurityException e) {
            printLog("e", "readRemoteRssi no permission: " + e.getMessage());
        }
    }

    void setWriteThread(WriteThread writeThread) {
        WriteThread old = mWriteThread;
        if (old != null && old != writeThread) {
            old.stopWrite();
        }
        mWriteThread = writeThread;
    }

    private void stopWriteThread() {
        WriteThread writeThread = mWriteThread;
        mWriteThread = null;
        if (writeThread != null) {
            writeThread.stopWrite();
        }
    }

    // ---------------------------------------------------------------- GATT events, on the main thread

    private void handleConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // events of a gatt already closed are stale
        if (gatt != mBluetoothGatt) return;
        printLog("d", "onConnectionStateChange status = " + status + ", newState = " + newState);

        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            if (isGattConnected) return;
            isGattConnected = true;
            boolean isDiscovering = false;
            try {
                isDiscovering = gatt.discoverServices();
            } catch (SecurityException e) {
                printLog("e", "discoverServices no permission: " + e.getMessage());
            }
            if (!isDiscovering) {
                onConnectFailed();
            }
        } else if (status != BluetoothGatt.GATT_SUCCESS || newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (isLinkReady) {
                closeLink();
                postConnectionStatus(STATUS_DISCONNECTED, linkAddress);
            } else {
                onConnectFailed();
            }
        }
    }

    private void handleServicesDiscovered(BluetoothGatt gatt, int status) {
        if (gatt != mBluetoothGatt || !isGattConnected || isLinkReady) return;
        if (status != BluetoothGatt.GATT_SUCCESS) {
            printLog("w", "onServicesDiscovered status = " + status);
            onConnectFailed();
            return;
        }

        charWriteList.clear();
        charNotifyCount = 0;
        searchGattServices(0, gatt.getServices());
        if (charWriteList.isEmpty()) {
            printLog("w", "no write characteristic on " + linkAddress);
            onConnectFailed();
            return;
        }

        isLinkReady = true;
        sendCount = 0;
        postConnectionStatus(STATUS_CONNECTED, linkAddress);
        onWriteThreadStart(mHandler);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleConnectionStateChange(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleServicesDiscovered(gatt, status);
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            if (gatt != mBluetoothGatt) return;
            String data = onChanged(characteristic);
            if (data != null) {
                postDataResult(data, BluetoothLEUtils.this);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (gatt != mBluetoothGatt || status != BluetoothGatt.GATT_SUCCESS) return;
            String data = onRead(characteristic);
            if (data != null && data.length() > 0) {
                postDataResult(data, BluetoothLEUtils.this);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            printLog("d", "onReadRemoteRssi " + linkAddress + " rssi = " + rssi + ", status = " + status);
        }
    };
}

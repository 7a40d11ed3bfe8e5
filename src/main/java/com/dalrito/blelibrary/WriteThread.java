package com.dalrito.blelibrary;

/**
 * Sends the command queue of a BluetoothLEUtils to the device. run() calls write() for as long
 * as the link is ready and the thread has not been stopped; write() sends one queued command.
 * While the queue is empty the thread sleeps IDLE_TIME ms between checks instead of calling
 * write().
 *
 * A new thread replaces the one the utils held before, which is stopped; disconnect and a lost
 * link stop it too.
 */
public abstract class WriteThread extends Thread {

    private static final int IDLE_TIME = 5;

    private final BluetoothLEUtils bluetoothLEUtils;

    private volatile boolean isStop = false;

    public WriteThread(BluetoothLEUtils bluetoothLEUtils) {
        super("BLE WriteThread");
        this.bluetoothLEUtils = bluetoothLEUtils;
        bluetoothLEUtils.setWriteThread(this);
    }

    /**
     * Sends one command of the queue. Called only while the queue holds at least one command.
     */
    protected abstract void write();

    @Override
    public void run() {
        while (!isStop && bluetoothLEUtils.isConnected()) {
            if (bluetoothLEUtils.getCommArraySize() == 0) {
                try {
                    Thread.sleep(IDLE_TIME);
                } catch (InterruptedException e) {
                    return;
                }
                continue;
            }
            write();
        }
    }

    /**
     * Ends the loop after the write in progress, if any.
     */
    void stopWrite() {
        isStop = true;
    }
}

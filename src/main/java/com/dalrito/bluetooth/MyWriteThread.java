/*
 * Sends the queued commands of a MyBluetoothLE one byte at a time: each write call reads the head
 * of the command queue, writes it to the first write characteristic of the first GATT connection,
 * pauses, then removes it. Results go to the listener, which MyBluetoothLE sets to itself. Private
 * helpers swap the nibbles of each hex byte and rotate its bits to yield a second hex string.
 */
package com.dalrito.bluetooth;

import android.util.Log;

import com.dalrito.blelibrary.WriteThread;
import com.dalrito.library.Variable;

import java.util.Locale;

import util.BaseUtils;

public class MyWriteThread extends WriteThread{

    private static final String TAG = MyWriteThread.class.getSimpleName();

    /**
     * TIME is the pause in milliseconds while paused and after every characteristic write;
     * SendTime is the pause before a sent command is removed from the queue.
     */
    private  static final int TIME = 10;
    private static final int SendTime = 10;
    private static final int TIME_LONG = 3000;

    private MyBluetoothLE myBluetooth;

    public OnWriteStateListener mOnWriteStateListener;

    /**
     * Write Thread回應
     */
    public interface OnWriteStateListener {
        void onWriteMessage(boolean isWriteSuccess, String writeData);
    }

    public void setOnWriteStateListener(OnWriteStateListener listener) {
        mOnWriteStateListener = listener;
    }

    public MyWriteThread(MyBluetoothLE myBluetooth) {
        super(myBluetooth);
        this.myBluetooth = myBluetooth;
    }

    /**
     * Swaps each byte's nibbles, then rotates it left by two bits and returns upper-case hex.
     * Example: "1F" becomes F1, then C7.
     */
    private String encryptProtocolData(String input){
        String ret = "";
        input  = swapData(input);
        ret = parserLeft(input);

        return ret.toUpperCase(Locale.US);
    }

    private String swapData(String input){
        String ret = "";

        // Works on two-digit pairs, so a trailing odd digit is dropped; a pair that is not hex
        // throws NumberFormatException. Example: 0x1F gives 0xF1.
        for(int j=0;j<(input.length()/2);j++) {
            String data1 = input.substring(j*2,(j*2)+2);
            int intData=Integer.parseInt(data1, 16);
            int a = ((intData&0x0F)<<4)   ;
            int b = ((intData&0xF0)>>4)   ;
            intData = a|b;

            String d = String.format("%02x", intData);
            ret = ret + d;
        }

        return ret;
    }

    private String parserLeft(String input){
        String ret = "";

        for(int j=0;j<(input.length()/2);j++) {
            String data1 = input.substring(j*2,(j*2)+2);
            int intData=Integer.parseInt(data1, 16);
            // Shifts left by two and moves the old top two bits (0x80 to 2, 0x40 to 1) into the
            // bottom, a two-bit rotate within the byte: 0xF1 (11110001) gives 0xC7 (11000111).
            int a = ((intData<<2)&0xfc)   ;
            int b = ((intData&0x80)!= 0)?2:0  ;
            int c = ((intData&0x40)!= 0)?1:0    ;
            intData = a|b|c;
            String d = String.format("%02x", intData);
            ret = ret + d;
        }
        return ret;
    }

    public void run() {
        super.run();
    }

    @Override
    public void write() {
        // While Variable.IsPause is set, each call only sleeps and leaves the queue alone.
        if(Variable.IsPause){
            try {
                Thread.sleep(TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return;
        }

        int writeData = myBluetooth.getComm(0);
        BaseUtils.printLog("d",TAG,"write  = "+ writeData);
        // A zero at the head is dropped without being sent.
        if(writeData == 0){
            myBluetooth.removeComm(0);
            return;
        }

        // sendCount goes up before the write, so it also counts writes that writeData skips for
        // lack of a GATT.
        myBluetooth.sendCount ++;
        writeData(writeData);

        // The head is removed only after the sleep, so an interrupted sleep leaves the command
        // queued and it is sent again on the next call.
        try {
            Thread.sleep(SendTime);
            myBluetooth.removeComm(0);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    private void writeData(int data) {
        // Nothing is sent without a GATT at index 0; otherwise charWriteList must already hold at
        // least one write characteristic from searchGattServices.
        if(myBluetooth.getBluetoothGatt(0)!=null) {
            BaseUtils.printLog("d","PPGO","writeCharacteristic byte: ++++++++++++++++++++++++++++++++++++++++++++++ "+Integer.toHexString(data));
            boolean status;
            // Only the low eight bits are sent, e.g. 0x141 goes out as 0x41.
            byte[] newValue = {(byte) data};
            myBluetooth.charWriteList.get(0).setValue(newValue);
            status = myBluetooth.getBluetoothGatt(0).writeCharacteristic(myBluetooth.charWriteList.get(0));
            // The send counter and Variable.SnakeMove advance only when a listener is set; without
            // one the write still happens but is followed only by a log line.
            if(mOnWriteStateListener!=null) {
                Variable.BLE_SEND_Count++;
                mOnWriteStateListener.onWriteMessage(status, String.valueOf(data));
                Variable.SnakeMove(data);
            }else{
                Log.d(TAG,"write fail");
            }
            try {
                Thread.sleep(TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

    }
}

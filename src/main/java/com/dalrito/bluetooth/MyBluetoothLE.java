/*
 * Drives a BLE link on top of BluetoothLEUtils: searchGattServices picks the write and notify
 * characteristics out of one known service, writeToBLE queues integer commands that the
 * MyWriteThread started in onWriteThreadStart then sends, and write results flow back from that
 * thread through onWriteMessage to any listener set here. Incoming notifications come back from
 * onChanged as ASCII text. The buildCmdString methods assemble hex frames of header, length,
 * command, body and a checksum from calcChecksum, and return them as text.
 */
package com.dalrito.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.dalrito.blelibrary.BluetoothLEHandler;
import com.dalrito.blelibrary.BluetoothLEUtils;
import com.dalrito.library.Variable;

import java.util.List;
import java.util.UUID;

import util.BaseUtils;

public class MyBluetoothLE extends BluetoothLEUtils implements MyWriteThread.OnWriteStateListener {

    private  static  final  String TAG = MyBluetoothLE.class.getSimpleName();

    /**
     * Frame start and end markers, each two hex digits; buildCmdString wraps every frame in both,
     * while the thermometer frame uses only HEADER.
     */
    public  static  final String HEADER = "FB";
    public  static  final String END = "BF";
    public  static  final  String DEVICE_CODE_BPM_SEND = "FF";
    public  static  final  String DEVICE_CODE_BPM_REPLY = "31";
    public  static  final  String DEVICE_CODE_THERMO_APP_REPLY = "FE";
    public  static  final  String DEVICE_CODE_THERMO_SEND = "41";

    /**
     * Character offsets into a hex frame laid out as buildCmdString builds it: characters 2 to 4
     * hold the length byte and 4 to 6 the command byte, right after the two-character header.
     */
    public  static  final  int CMD_LENGTH_INDEX_START = 2;
    public  static  final  int CMD_LENGTH_INDEX_END = 4;
    public  static  final  int CMD_CMD_INDEX_START = 4;
    public  static  final  int CMD_CMD_INDEX_END = 6;

    /**
     * The service whose characteristics searchGattServices inspects; MY_UUID_WRITE and
     * MY_UUID_NOTIFY are matched only inside it.
     */
    private static final UUID MY_UUID_SERVICE= UUID.fromString("6E40FFF0-B5A3-F393-E0A9-E50E24DCCA9E");
    public static UUID MY_UUID_WRITE= UUID.fromString("6E40FFF3-B5A3-F393-E0A9-E50E24DCCA9E");
    public static UUID MY_UUID_NOTIFY= UUID.fromString("6E40FFF2-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID MY_UUID_UPDATE_NOTIFICATION_DESCRIPTOR_UUID = UUID.fromString("6E40FFF2-B5A3-F393-E0A9-E50E24DCCA9E");

    /**
     * Receives the write results that onWriteMessage relays from the write thread; while it is
     * null they are dropped.
     */
    public OnWriteStateListener mOnWriteStateListener;
    public void setOnWriteStateListener(OnWriteStateListener listener) {
        mOnWriteStateListener = listener;
    }

    /**
     * Queue size past which writeToBLE clears pending commands before adding a new one.
     */
    private static final int COMMAND_COUNT = 20;

    public  MyBluetoothLE(Context context, boolean debug, String TAG) {
        super(context, debug, TAG);
    }

    @Override
    public void onWriteThreadStart(BluetoothLEHandler mHandler) {
        // The thread reports back to this object, which relays each result to
        // mOnWriteStateListener.
        MyWriteThread mWriteThread = new MyWriteThread(this);
        mWriteThread.setOnWriteStateListener(this);
        mWriteThread.start();
    }

    /**
     * Synchronized on this object, so concurrent callers add commands one at a time; returns true
     * whenever a command is added.
     */
    @Override
    public synchronized boolean writeToBLE(int writeData, boolean isClearOther, String address) {
        BaseUtils.printLog("d",TAG,"Row addCommArray = " + writeData + ",address = " + address);
        // Zero is refused with false, and the write thread also drops any zero it finds at the
        // head of the queue.
        if(writeData == 0) return false;

        // With isClearOther, or once more than 20 commands are pending, removeOtherComm runs
        // before the add.
        if(isClearOther || getCommArraySize()>COMMAND_COUNT) {
            removeOtherComm();
        }
        addCommArray(writeData);
        BaseUtils.printLog("d",TAG,"writeMessage  getCommArraySize   = "+ getCommArraySize());
        return true;
    }


    @Override
    public void searchGattServices(int index, List<BluetoothGattService> gattServices) {
        BaseUtils.printLog("d",TAG,"searchGattServices 第 "+index+" 顆藍牙 Service");
        if (gattServices == null) return;
        //每個藍牙也許有服務也許有複數
        for (BluetoothGattService gattService : gattServices) {
            BaseUtils.printLog("d",TAG,"-->搜尋到Service UUID = " + gattService.getUuid());
            if (gattService.getUuid().equals(MY_UUID_SERVICE)) {
                BaseUtils.printLog("d",TAG,"-->搜尋到Service UUID = " + MY_UUID_SERVICE);
                //每個服務也許有不同的BLE Function
                for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {

                    if (gattCharacteristic.getUuid().equals(MY_UUID_WRITE)) {
                        // No-response writes; every matching characteristic is appended, but the
                        // write thread always sends through the first entry of charWriteList.
                        gattCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);//寫入的方法
                        charWriteList.add(gattCharacteristic);
                        BaseUtils.printLog("d", TAG, "-->搜尋到Write  NAME = " + getBluetoothGatt(index).getDevice().getName());
                        BaseUtils.printLog("d", TAG, "-->搜尋到Write  address = " + getBluetoothGatt(index).getDevice().getAddress());
                    } else if (gattCharacteristic.getUuid().equals(MY_UUID_NOTIFY)) {//只有接收有Notify
                        // Enables notifications locally, then writes ENABLE_NOTIFICATION_VALUE to
                        // a descriptor so the peripheral starts sending; the lookup by UUID is
                        // kept only when the characteristic lists no descriptors.
                        getBluetoothGatt(index).setCharacteristicNotification(gattCharacteristic, true);
                        BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(MY_UUID_UPDATE_NOTIFICATION_DESCRIPTOR_UUID);

                        // the last descriptor of the characteristic is the one enabled
                        for (BluetoothGattDescriptor dp : gattCharacteristic.getDescriptors()) {
                            descriptor = dp;
                        }

                        // When no descriptor is found, nothing is written to the peripheral, yet
                        // charNotifyCount still goes up.
                        if (descriptor != null) {
                            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                            getBluetoothGatt(index).writeDescriptor(descriptor);
                        }
                        charNotifyCount++;
                        BaseUtils.printLog("e", TAG, "-->Notify  charNotifyCount = " + charNotifyCount);
                        BaseUtils.printLog("e", TAG, "-->搜尋到Notify  UUID = " + gattCharacteristic.getUuid());
                    }
                }
            }
        }
    }

    @Override
    public String onChanged(BluetoothGattCharacteristic characteristic) {
        // Notification bytes are turned into text with Variable.bytesToAscii and returned
        // unchanged.
        String message = Variable.bytesToAscii(characteristic.getValue());
        BaseUtils.printLog("d","LuLu","onChanged()  message = "+message);
        return message;
    }

    @Override
    public String onRead(BluetoothGattCharacteristic characteristic) {
        // Reads give no text back; only notifications are decoded.
        return "";
    }


    /**
     * Adds init to every two-digit hex pair of header+length+cmd+body and keeps the low 8 bits as
     * two upper-case hex digits. A trailing odd digit is ignored, and any text that is not hex
     * makes it return "00". Example: init "00", header "00", length "00", cmd "01", body "0A0B"
     * gives the pairs 00,00,01,0A,0B, which sum to 0x16, so "16".
     */
    public String calcChecksum(String init, String header, String length, String cmd, String body) {
        BaseUtils.printLog("d", "calcChecksum----", "calcChecksum cmd = " + cmd);
        BaseUtils.printLog("d", "calcChecksum----", "calcChecksum lengthstr = " + length);
        BaseUtils.printLog("d", "calcChecksum----", "calcChecksum  data= " + body);

        try {
            int dec = Integer.parseInt(init, 16);
            String data = header + length +  cmd + body;
            int sum = dec;
            int jump = 2;
            int start = 0;
            int end = jump;
            for (int i = 0; i < (data.length() / jump); i++) {
                if (end > data.length()) break;
                sum += Integer.parseInt(data.substring(start, end), 16);
                start += jump;
                end += jump;
            }
            // Masking keeps the sum to one byte, e.g. 0x1F0 becomes "f0"; a single digit such as
            // "7" is padded to "07" before upper-casing.
            String hex = Integer.toHexString(sum & 0xff);
            if (hex.length() == 1) hex = "0" + hex;
            BaseUtils.printLog("d", "calcChecksum----", "checksumStr = " + hex);
            return hex.toUpperCase();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return "00";
    }

    /**
     * Frame is HEADER, one length byte equal to the body bytes plus one for the command, cmd,
     * body, checksum and END. Because init, header and length are passed as "00", the checksum
     * covers only cmd and body. Example: cmd "01", body "0A0B" gives length "03", checksum "16"
     * and the frame "FB03010A0B16BF". The length digits come from %02x, so values of 10 and above
     * are lower case.
     */
    public String buildCmdString(String cmd, String body) {
        String init = "00";
        String header = "00";
        String length = "00";
        String cmdStr = HEADER + String.format("%02x", (body.length() / 2) + 1) + cmd + body + calcChecksum(init, header, length, cmd, body) + END;
        BaseUtils.printLog("d", "buildCmdString----", "字串解析 = " + cmdStr);
        return cmdStr;
    }

    /**
     * Joins init and body with no length, checksum or markers.
     */
    public String buildCmdStringForEBody(String init ,String body) {
        String cmdStr = init + body;
        BaseUtils.printLog("d", "buildCmdString----", "字串解析 = " + cmdStr);
        return cmdStr;
    }

    /**
     * Frame is HEADER, DEVICE_CODE_THERMO_APP_REPLY, a four-digit length of the body bytes plus
     * two, cmd, body and checksum, with no END marker; the checksum starts from HEADER's value and
     * also adds the device code and length. Example: cmd "01", body "0A" gives length "0003", a
     * sum of 0xFB+0xFE+0x00+0x03+0x01+0x0A = 519 with low byte 0x07, so "FBFE0003010A07".
     */
    public String buildCmdStringForThermo(String cmd, String body) {
        String init = HEADER;
        String header = DEVICE_CODE_THERMO_APP_REPLY;
        String length = String.format("%04x", (body.length() / 2) + 1 + 1);
        String cmdStr = HEADER + DEVICE_CODE_THERMO_APP_REPLY + length + cmd + body + calcChecksum(init, header, length, cmd, body);
        BaseUtils.printLog("d", "buildCmdString----", "字串解析 = " + cmdStr);

        return cmdStr;
    }

    /**
     * Write Thread回應
     */
    @Override
    public void onWriteMessage(boolean isWriteSuccess, String writeData) {
        if(mOnWriteStateListener!=null){
            mOnWriteStateListener.onWriteMessage(isWriteSuccess,writeData);
        }
    }


    /**
     * Same shape as MyWriteThread.OnWriteStateListener: writeData is the sent command as a decimal
     * string, and isWriteSuccess is the result of writeCharacteristic.
     */
    public interface OnWriteStateListener {
         void onWriteMessage(boolean isWriteSuccess, String writeData);
    }
}

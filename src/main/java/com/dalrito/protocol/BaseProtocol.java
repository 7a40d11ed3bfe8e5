/*
 * Drives one Bluetooth LE device through MyBluetoothLE and passes game commands to a KADAProtocol
 * that shares the same MyBluetoothLE. Scan, connect and disconnect calls go down to MyBluetoothLE,
 * which calls back into scanResult, connectionStatus, dataResult and onWriteMessage. Write results
 * and incoming data are reposted through mHandler, so their listeners run on the looper of the
 * thread that built the object. In simulation mode no Bluetooth objects are made, and timers post
 * fake scan results and a fake connect instead.
 */
package com.dalrito.protocol;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalrito.blelibrary.BluetoothLEClass;
import com.dalrito.blelibrary.BluetoothLEUtils;
import com.dalrito.bluetooth.MyBluetoothLE;
import com.dalrito.library.Variable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import util.BaseUtils;

public class BaseProtocol implements BluetoothLEClass.OnIMBluetoothLEListener ,MyBluetoothLE.OnWriteStateListener{

	private static final String TAG = "BaseProtocol";
	/**
	 * These are the values kept in BleStatus. connect ignores calls while the status is
	 * BLE_TRY_CONNECT, and connectionStatus sets CONNECT, DISCONNECT or EMPTY on the instance that
	 * Global returns for the mac.
	 */
	public static final int BLE_EMPTY = 0;
	// 此为 藍芽連接成功時的訊息
	public static final int BLE_CONNECT = 1;
	/**
	 * disconnect message
	 */
	public static final int BLE_DISCONNECT = 2;
	/**
	 * try connect message
	 */
	public static final int BLE_TRY_CONNECT = 3;

	/**
	 * 燈光模式
	 */
	public static final int DEVICE_LIGHT_OFF = 0;
	public static final int DEVICE_RED_ON = 1;
	public static final int DEVICE_RED_FLASH = 2;
	public static final int DEVICE_GREEN_ON = 3;
	public static final int DEVICE_GREEN_FLASH = 4;

	/**
	 * 燈光閃爍的時間
	 */
	public static final int DEVICE_TIME_100MS = 0;
	public static final int DEVICE_TIME_300MS = 1;
	public static final int DEVICE_TIME_500MS = 2;
	public static final int DEVICE_TIME_1SEC = 3;
	public static final int DEVICE_TIME_2SEC = 4;

	private static int AnylisysCount;
	private static double[] maxSensorData = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};
	private static double[] avgSensorData = {0.0, 0.0, 0.0, 0.0, 0.0, 0.0};

	//SDK Version
	private String sdkVersion = "V1.0";

	private List<String> BLEaddress = new ArrayList<String>();//紀錄藍芽連接的address

	//-----------------------
	private String macAddress = "null";

	//設備的類型 0-->Protocol 1-->SPOZ
	public static final int DEVICE_TYPE_SPOZ = 1;
	/**
	 * Set by connect's type argument or by setDeviceType. setOnNotifyStateListener reads it when
	 * called and forwards the listener to KADAProtocol only for DEVICE_TYPE_SPOZ, so the type must
	 * be set before that listener is registered.
	 */
	private int deviceType;

	/**
	 * setLightByOrder uses this as an index into five-entry tables, so it handles only 0 to 4
	 * there. The value 0 leaves the lights unchanged.
	 */
	private int playerOrder = 1;
	private int playerScore = 0;
	private float playerCalories = 0f;

	private float caloriesLevel = 0f;
	private int playerStatus = 0;
	private float CorrectRate = 0f;
	private int CorrectTimes = 0;

	private int BleStatus = 0;
	private int lightCounter = 0;
	/**
	 * This is non-null while the light timer runs, which keeps setLightByOrder from starting a
	 * second timer.
	 */
	private Timer lightTimer = null;
	private int delayTimer = 0;

	/**
	 * When true, the constructor returns before myBluetooth and kadaProtocol are created. Most
	 * public methods then return early or report a fixed result instead of touching them.
	 */
	private boolean isSimulationMode = false;

	public enum ConnectState {
		ScanFinish, Connected, Disconnect,ConnectTimeout
	}

	/**
	 * Holds the last state computed by connectionStatus. Status codes it does not map leave this
	 * value unchanged.
	 */
	public ConnectState mConnectState;
	private KADAProtocol kadaProtocol;

	//IMBluetooth
	private MyBluetoothLE myBluetooth;

	public BaseProtocol(Context context, boolean isSimulationMode, boolean isDataModeWithHeader) {
		this.isSimulationMode = isSimulationMode;
		if (isSimulationMode) {
			return;
		}
		
		if (Variable.DEBUG_MODE) Log.d(TAG, "new BaseProtocol");
		//IMBluetooth

		macAddress = "null";
		// macAddress is still the literal "null" here. setMacAddress or connect supply the real
		// address later.
		myBluetooth = new MyBluetoothLE(context, isDataModeWithHeader, macAddress);
		if (myBluetooth != null) {
			myBluetooth.setOnIMBluetoothLEListener(this);//IMBluetooth call back function
			myBluetooth.setOnWriteStateListener(this);
		} else {
			Log.d(TAG, "myBluetooth = null");
		}

		// KADAProtocol gets the same MyBluetoothLE, and the CMD_ methods below reach the device
		// only through it.
		kadaProtocol = new KADAProtocol(myBluetooth, isSimulationMode, isDataModeWithHeader);
	}


	/**
	 * Receives write results from onWriteMessage after mHandler reposts them as message 1000.
	 */
	public MyBluetoothLE.OnWriteStateListener mOnWriteStateListener;

	public void setOnWriteStateListener(MyBluetoothLE.OnWriteStateListener listener) {
		mOnWriteStateListener = listener;
	}

	//----------

	public String getMacAddress(){
		return macAddress;
	}

	/**
	 * Keeps the local field and the address held by MyBluetoothLE in step.
	 */
	public void setMacAddress(String mac){
		macAddress = mac;
		myBluetooth.setUtilMacAddress(mac);
	}

	public int getPlayerOrder(){
		return playerOrder;
	}
	public void setPlayerOrder(int order) {
		playerOrder = order;
	}

	public int getPlayerScore(){
		return playerScore;
	}
	public void setPlayerScore(int score) {
		playerScore = score;
	}
	public float getCaloriesLevel(){
		return caloriesLevel;
	}
	public void setCaloriesLevel(float caloriesLevel){
		this.caloriesLevel = caloriesLevel;
	}
	public float getPlayerCalories(){
		return playerCalories;
	}
	public void setPlayerCalories(float calories) {
		playerCalories = calories;
	}
	public float getCorrectRate(){
		return CorrectRate;
	}
	public void setCorrectRate(float correctRate){
		CorrectRate = correctRate;
	}
	public int getCorrectTimes(){
		return CorrectTimes;
	}
	public void setCorrectTimes(int correctTimes){
		CorrectTimes = correctTimes;
	}
	public int getBleStatus(){
		return BleStatus;
	}
	public void setBleStatus(int status){
		BleStatus = status;
	}
	/**
	 * Starts a repeating timer whose period depends on the player order. For playerOrder 3,
	 * delayTimer is time[3] = 3500, so the task first runs after 3500 ms and then every 3500 ms.
	 * While connected, each run only steps lightCounter through the row lightTime[3].
	 */
	public void setLightByOrder() {
		if (Variable.DEBUG_MODE) Log.d(TAG, "0407 setLightByOrder playerOrder=" + playerOrder);
		if (playerOrder == 0) {
			//風扇不計順位時 不改變燈光
			return;
		}
		//斷線時 先不要改變燈光
		if (BleStatus == BLE_CONNECT && lightTimer == null) {
			// Entry 0 is never read, because order 0 returned above.
			int [] time = {1000, 1000, 2500, 3500, 4500};
			delayTimer = time[playerOrder];
			lightCounter = 0;
			lightTimer = new Timer();
			lightTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Row 0 has four entries and rows 1 to 4 have two, so the wrap below depends
					// on the row length.
					int[][] lightTime = {{DEVICE_RED_ON, DEVICE_RED_ON, DEVICE_RED_ON, DEVICE_RED_ON}, {DEVICE_GREEN_FLASH, DEVICE_LIGHT_OFF}, {DEVICE_GREEN_FLASH, DEVICE_LIGHT_OFF}, {DEVICE_GREEN_FLASH, DEVICE_LIGHT_OFF}, {DEVICE_GREEN_FLASH, DEVICE_LIGHT_OFF}};
					if (Variable.DEBUG_MODE) Log.d(TAG, "0227 run playerOrder=" + playerOrder);
					if (Variable.DEBUG_MODE) Log.d(TAG, "0227 run lightCounter=" + lightCounter);
					if (BleStatus == BLE_CONNECT && myBluetooth != null) {
						lightCounter++;
						// Trace for a two-entry row: the counter starts at 0 and becomes 1, then 2
						// wraps to 0, so it alternates 1, 0, 1, 0.
						if (lightCounter >= lightTime[playerOrder].length)
							lightCounter = 0;
					} else {
						// the timer ends with its task, so the next setLightByOrder starts a new one
						clearLight();
					}
				}
			}, delayTimer, delayTimer);
		}
	}

	/**
	 * Returns at once when no timer is running, so repeated calls do nothing. Setting the field to
	 * null lets setLightByOrder start a fresh timer.
	 */
	public void clearLight() {
		if (lightTimer == null)
			return;
		//關閉計時器
		lightTimer.cancel();
		lightTimer = null;
	}

	//設定監聽遙控器號碼
	public interface OnNotifyStateListener{
		void onNotifyMessage(String message);
	}
	public OnNotifyStateListener mOnNotifyStateListener;
	/**
	 * The stored listener gets incoming data through mHandler message 1001. For SPOZ devices it is
	 * also handed to KADAProtocol.
	 */
	public void setOnNotifyStateListener(OnNotifyStateListener listener) {
		mOnNotifyStateListener = listener;
		if (getDeviceType() == DEVICE_TYPE_SPOZ){
			kadaProtocol.setOnNotifyStateListener(listener);
		}
	}

	/**
	 * Callback function
	 * 藍芽設備搜尋後/藍芽設備連接後的回調
	 */
	public interface OnConnectStateListener {
		void onScanResult(String mac, String name, int rssi);
		void onConnectionState(ConnectState connectState, String mac);
		void onBtStateChanged(boolean enable);
	}

	/**
	 * Static, so every BaseProtocol shares whichever listener was set last. It must be set before
	 * scanning, connecting or disconnecting, because the callbacks below call it directly and only
	 * the simulated scan in mHandler checks it for null.
	 */
	static public OnConnectStateListener onConnectStateListener;

	public void setOnConnectStateListener(OnConnectStateListener listener) {
		onConnectStateListener = listener;
	}

	/**
	 * In simulation mode this only stops the simulated scan timer.
	 */
	public void readRSSI() {
		if (isSimulationMode) {
			cancelSimulationTimer();
			return;
		}

		myBluetooth.readRSSI();
	}

	/**
	 * 藍芽是否支援
	 * @return
	 */
	public boolean isSupportBluetooth(Activity activity) {
		// This and the other is* checks return true in simulation mode, so callers go ahead
		// without hardware.
		return isSimulationMode || myBluetooth.isSupportBluetooth(activity);
	}

	/**
	 * 藍芽是否啟動
	 * @return
	 */
	public boolean isEnableBt() {
		return isSimulationMode || myBluetooth.isBTEnabled();
	}

	/**
	 * 是否在搜尋
	 * @return
	 */
	public boolean isScanning() {
		return isSimulationMode || myBluetooth.isScanning();
	}


	/**
	 * 是否在連線
	 * @return
	 */
	public boolean isConnected() {
		return isSimulationMode || myBluetooth.isConnected();
	}


	/**
	 * 搜尋藍芽設備
	 *
	 * @param time 搜尋時間
	 */
	public void startScan(int time) {
		if (isSimulationMode) {
			// Simulated scan: ten fake devices, posted through mHandler message 100.
			startSimulationTimer();
			return;
		}

		myBluetooth.startLEScan(time, false);
	}

	/**
	 * 停止搜尋藍芽
	 */
	public void stopScan() {
		if (isSimulationMode) {
			cancelSimulationTimer();
			return;
		}

		myBluetooth.stopLEScan();
	}

	/**
	 * 連接藍芽設備
	 *
	 * @param Address
	 */
	public void connect(String Address,int type) {
		// Ignores the call while an attempt is pending. The status stays BLE_TRY_CONNECT until
		// connectionStatus updates the instance that Global returns for the address.
		if (getBleStatus() == BLE_TRY_CONNECT)
			return;

		if (isSimulationMode) {
			// Simulated connect: any running fake scan is stopped, and 1500 ms later message 101
			// reports a connection for the current macAddress. The BLE_TRY_CONNECT status and the
			// address are not set on this path.
			mHandler.removeMessages(0);
			cancelSimulationTimer();
			simulationTimer = new Timer();
			simulationTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(101);
				}
			}, 1500);
			return;
		}

		setBleStatus(BLE_TRY_CONNECT);
		deviceType = type;
		myBluetooth.setUtilMacAddress(Address);
		macAddress = Address;

		// The address is wrapped in a one-element list for MyBluetoothLE.connect. The reconnect
		// count is reset to zero before every new attempt.
		List<String> connectAddress = new ArrayList<String>();
		connectAddress.add(Address);
		myBluetooth.setReconnectCount(0);
		myBluetooth.connect(connectAddress);
	}

	//     斷開到設備,清除所有資料 清除設備所有訊號, 並且斷線
	public void disconnect() {
		if (isSimulationMode) {
			// no Bluetooth object exists in simulation mode
			onConnectStateListener.onConnectionState(ConnectState.Disconnect, macAddress);
			return;
		}

		// Stops the light timer before the link is dropped.
		clearLight();
		myBluetooth.disconnect(18);
	}

	@Override
	public void onWriteMessage(boolean success, String value) {
		// The write result is packed as what 1000, arg1 1 for success and 0 for failure, and obj
		// as the value, so mOnWriteStateListener runs on mHandler's thread.
		Message message = new Message();
		message.what = 1000;
		message.arg1 = success?1:0;
		message.obj = value;
		mHandler.sendMessage(message);
	}

	public void onBtStateChanged(boolean isEnabled) {
		onConnectStateListener.onBtStateChanged(isEnabled);
	}


	public void scanResult(String address, String name, int rssi, byte[] scanRecord) {
		onConnectStateListener.onScanResult(address, name, rssi);
	}


	/**
	 * Maps status codes to states: 4 is ScanFinish, 17 is Connected, 18 is Disconnect and 20 is
	 * ConnectTimeout. BleStatus changes on the instance that Global holds for the mac, which may
	 * differ from this one, while mConnectState changes here. For example, 17 with a registered
	 * mac sets that instance to BLE_CONNECT and reports Connected.
	 */
	public void connectionStatus(int status, String mac) {

		BaseUtils.printLog("d", "test", " Protocol-------connectionStatus   = " + status);
		BaseUtils.printLog("d", "test", " Protocol--this   = " + mac);
		// This is null when no instance is registered for the mac; then only mConnectState
		// changes.
		BaseProtocol baseProtocol = Global.getBaseProtocol(mac);

		switch (status) {
			case 4:

				mConnectState = ConnectState.ScanFinish;

				break;

			case 17:
				BaseUtils.printLog("d", "baseProtocol", "\u63a5\u5230\u9023\u7d50\u6210\u529f\u7684\u8a0a\u606f");
				BaseUtils.printLog("d", "test", "Protocol-------mac   = " + mac);
				if(baseProtocol != null) {
					baseProtocol.setBleStatus(BLE_CONNECT);
				}
				mConnectState = ConnectState.Connected;
				break;

			case 18:
				if(baseProtocol!=null) {
					baseProtocol.setBleStatus(BLE_DISCONNECT);
				}
				BaseUtils.printLog("d", "baseProtocol", "\u85cd\u7259\u65b7\u7dda");
				mConnectState = ConnectState.Disconnect;
				break;

			case 20:
				if(baseProtocol != null) {
					baseProtocol.setBleStatus(BLE_EMPTY);
				}
				BaseUtils.printLog("d", "baseProtocol", "timeout");
				mConnectState = ConnectState.ConnectTimeout;
				break;
		}
		// Every status is reported, including unmapped codes, which repeat the previous state.
		// That state may still be null if no mapped code has arrived yet.
		onConnectStateListener.onConnectionState(mConnectState, mac);
	}

	/**
	 * @return 設備型態
	 */
	public int getDeviceType() {
		return deviceType;
	}

	public String getSDKVersion(){
		return sdkVersion;
	}

	/**
	 * 設定設備型態
	 */
	public void setDeviceType(int type) {
		deviceType = type;
	}

	public void setSPOZOnDataResponseListener(KADAProtocol.OnDataResponseListener listener) {
		kadaProtocol.setOnDataResponseListener(listener);
	}

	/**
	 * 傳送此次遊戲玩法給SPOZ
	 */
	public void CMD_GameTypeData(int data) {
		// no Bluetooth object exists in simulation mode
		if (isSimulationMode || myBluetooth.getBluetoothGatt(0) == null)
			return;
		// Both the GATT at index 0 and its device must exist; otherwise the command is dropped
		// with no error. The CMD_ methods below use the same guard.
		if (myBluetooth.getBluetoothGatt(0).getDevice() == null)
			return;
		kadaProtocol.CMD_GameTypeData(data);
	}

	/**
	 * 傳送遊戲開始待機與開始運動命令
	 */
	public void CMD_GameStartOrEnd() {
		if (isSimulationMode || myBluetooth.getBluetoothGatt(0) == null)
			return;
		if (myBluetooth.getBluetoothGatt(0).getDevice() == null)
			return;
		kadaProtocol.CMD_GameStartOrEnd();
		Log.d("MyWriteThread", "BaseProtocol CMD_GameStartOrEnd");
	}

	/**
	 * 傳送遊戲控制指令(暫停/結束)
	 */
	public void CMD_ManualControlGameData(KADAProtocol.VoiceCode type) {
		if (isSimulationMode || myBluetooth.getBluetoothGatt(0) == null)
			return;
		if (myBluetooth.getBluetoothGatt(0).getDevice() == null)
			return;
		kadaProtocol.CMD_ManualControlGameData(type);
	}

	/**
	 * 傳送是否播放BGM與開始時間
	 */
	public void CMD_StartBGMtData(KADAProtocol.VoiceBGM type) {
		if (isSimulationMode || myBluetooth.getBluetoothGatt(0) == null)
			return;
		if (myBluetooth.getBluetoothGatt(0).getDevice() == null)
			return;
		kadaProtocol.CMD_StartBGMtData(type);
	}

	/**
	 * 傳送小蛇移動 x, y
	 */
	public void CMD_snakeMoveData(int x, int y) {
		if (isSimulationMode || myBluetooth.getBluetoothGatt(0) == null)
			return;
		if (myBluetooth.getBluetoothGatt(0).getDevice() == null)
			return;
		kadaProtocol.CMD_snakeMoveData(x, y);
	}

	/**
	 * 傳送小蛇退回個數
	 */

	public void COD_snakeBackData(int Data) {
		if (isSimulationMode || myBluetooth.getBluetoothGatt(0) == null)
			return;
		if (myBluetooth.getBluetoothGatt(0).getDevice() == null)
			return;
		kadaProtocol.COD_snakeBackData(Data);
	}

	public boolean CMD_End() {
		// Queued commands are cleared only when a GATT exists. The result is true either way.
		if (isSimulationMode || myBluetooth.getBluetoothGatt(0) == null)
			return true;
		myBluetooth.removeAllComm();
		return true;
	}

	public int CMD_Size() {
		// Returns 9999 rather than 0 when there is no link, so this case never looks like an empty
		// queue.
		if (isSimulationMode || myBluetooth.getBluetoothGatt(0) == null)
			return 9999;
		return myBluetooth.getCommArraySize();
	}

	public void dataResult(String inData, BluetoothLEUtils bluetoothLEUtils) {
		BaseUtils.printLog("d", TAG, "Base Protocol  dataResult  -> " + inData);
		if (Variable.DEBUG_MODE) Log.i(TAG, "baseprotocol bluetooth = " + bluetoothLEUtils + ",size = " + bluetoothLEUtils.getCommArraySize());
		// Upper-casing with Locale.US keeps the text independent of the device locale. Under a
		// Turkish locale, for example, "i" would otherwise become a dotted capital.
		String data = inData.toUpperCase(Locale.US);
		myBluetooth.sendCount = 0;//receive data then reset sendCount

		// The notify listener receives the data later, on mHandler's thread, as message 1001.
		Message message = new Message();
		message.what = 1001;
		message.obj = data;
		mHandler.sendMessage(message);
        // KADAProtocol gets the same upper-cased data at once, on the Bluetooth callback thread,
        // before the notify listener sees it.
        kadaProtocol.dataResult(data, bluetoothLEUtils);

	}



	// 模擬搜尋到的設備數
	public int position = 0;
	// 模擬連接計時器
	private Timer simulationTimer;

	/**
	 * Message codes: 100 is a fake scan result, 101 a fake connect, 1000 a write result and 1001
	 * incoming data. Code 0 does nothing, and connect removes pending 0 messages.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					break;
				case 100:
					// The scan timer posts every 700 ms, starting after 100 ms. position runs from
					// 1 to 10, so the fake rssi goes from -39 to -30, and the timer stops after
					// the tenth result.
					position++;
					if (onConnectStateListener != null)
						onConnectStateListener.onScanResult("abcde12345678" + position, "Fuel " + position, position - 40);

					if (position >= 10) {
						simulationTimer.cancel();
						simulationTimer = null;
					}
					break;
				case 101:
					// 17 is the code that connectionStatus treats as connected.
					connectionStatus(17,macAddress);
					break;
				case 1000:
					//write bluetooth
					if (mOnWriteStateListener != null) {
						mOnWriteStateListener.onWriteMessage(msg.arg1 == 1, (String)msg.obj);
					}
					break;
				case 1001:
					//notify data
					if (mOnNotifyStateListener != null) {
						mOnNotifyStateListener.onNotifyMessage((String)msg.obj);
					}
					break;
			}
		}
	};

	private void startSimulationTimer() {
		// Any earlier timer is cancelled first so only one posts results. Resetting position
		// restarts the fake device numbering at 1.
		cancelSimulationTimer();
		position = 0;
		simulationTimer = new Timer();
		simulationTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(100);
			}
		}, 100, 700);
	}

	private void cancelSimulationTimer() {
		if (simulationTimer != null) {
			simulationTimer.cancel();
			simulationTimer = null;
		}
	}
}

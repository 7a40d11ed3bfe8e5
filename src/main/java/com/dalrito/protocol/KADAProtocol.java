/*
 * Sends game commands to a KADA device over a MyBluetoothLE link and receives its replies. Each
 * public command method turns a mode, enum value or snake index into one byte code and writes it
 * with myBluetooth.writeMessage. In simulation mode the constructor leaves myBluetooth and the
 * buffers unset, and every command method returns before writing. dataResult receives raw replies,
 * clears Variable.BLE_SEND_Count and appends the reply to Variable.replyQueue. A Handler passes
 * messages 1000 and 1001 to the write and notify listeners, and the data listener is static, so
 * setting it on any instance replaces it for all of them.
 */
package com.dalrito.protocol;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalrito.blelibrary.BluetoothLEUtils;
import com.dalrito.bluetooth.MyBluetoothLE;
import com.dalrito.kada.game.Game;
import com.dalrito.library.Variable;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Timer;

import util.BaseUtils;

public class KADAProtocol {
	
	private static final String TAG = "KADAProtocol";
	
	private static final int USER_ID_LENGTH = 11;
	private static final int DEVICE_ID_LENGTH = 6;
	
	private static final int WRITE_USER_ID = 6;
	
	private static final int WRITE_DEVICE_ID = 10;
	
	private static final int READ_DEVICE_INFO = 11;
	private static final int READ_USER_ID_AND_VERSION_DATA = 5;
	private static final int READ_PULSE_INFO = 7;
	private static final int READ_OSCILLATION_GRAPH = 8;
	
	private static final int READ_INFO = 207;

	private static final int READ_GSENSOR = 193;
	private static final int SET_GSENSORFREQUENCY = 195;
	private static final int SET_GSENSORLIGHT = 199;
	
	private static final String CMD_REPLY_RESULT_SUCCESS = "81";
	private static final String CMD_REPLY_RESULT_NACK = "91";
	
	private static final String SPACE_ASSCII = "20";
	
	private static final int RECEIVED_ERROR_COUNT = 10000;
	
	public static final int Regular_Game = 1;
	public static final int Manual_Control = 2;
	
	public static final int ACTION_MATCH = 0;
	public static final int ACTION_CONFIRM = 1;

	private static final int DISCONNECT_BLE = 4;

	private int receiveErrorCount = 0;
	
	private StringBuilder allReceivedCommand;
	
	private boolean isSimulationMode = false;

	public BaseProtocol.OnNotifyStateListener mOnNotifyStateListener;
	
	public OnWriteStateListener mOnWriteStateListener;
	/**
	 * Static and shared by every instance; the last setOnDataResponseListener call wins.
	 */
	public static OnDataResponseListener onDataResponseListener;
	
	private MyBluetoothLE myBluetooth;
	
	private ArrayList<Integer[]> pairPlayer;
	
	private Timer simulationTimer;
	
	/**
	 * Counted up by handler message 100; when it reaches 10 the simulation timer is cancelled and
	 * cleared.
	 */
	public int position = 0;
	// 每條蛇三步的移動指令
	private int[] snake1Going = {109,106,117};
	private int[] snake2Going = {44,107,105};
	private int[] snake3Going = {46,108,111};
	private int[] snake4Going = {47,59,112};

	/**
	 * In simulation mode the constructor returns before assigning myBluetooth, allReceivedCommand
	 * and pairPlayer, so they stay null; each command method checks isSimulationMode first so none
	 * of them touches those fields.
	 */
	public KADAProtocol(MyBluetoothLE myBluetooth, boolean isSimulationMode,boolean inWriteMode) {
		
		this.isSimulationMode = isSimulationMode;
		
		if(this.isSimulationMode){
			
			return;
		}
		
        allReceivedCommand = new StringBuilder();
        
		this.myBluetooth = myBluetooth;
		
		pairPlayer = new ArrayList<Integer[]>();
	}
	
	/**
	 * The field initialiser runs even in simulation mode, and a Handler built with no Looper
	 * argument binds to the creating thread's Looper, so instances must be created on a thread
	 * that has one.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			// msg.obj carries the notify text; with no listener set the message is dropped.
			case 1001:
				if (mOnNotifyStateListener != null) {
					mOnNotifyStateListener.onNotifyMessage((String) msg.obj);
				}
				break;

			// arg1 equal to 1 reports success; any other value reports failure, and msg.obj
			// carries the text.
			case 1000:
				if (mOnWriteStateListener != null) {
					mOnWriteStateListener
							.onWriteMessage(msg.arg1 == 1, (String) msg.obj);
				}
				break;
			
			case 100:
				
				position++;
				
				if(position>=10){
					
					simulationTimer.cancel();
					// Message 100 must arrive only while simulationTimer is set, because it is
					// cancelled here without a null check.
					simulationTimer = null;
				}
				
				break;
				
			}
		}
	};

	public void setOnWriteStateListener(OnWriteStateListener onWriteStateListener) {
		// 外面來的聽者 傳給 自己
		this.mOnWriteStateListener = onWriteStateListener;
	}
	
	public void setOnNotifyStateListener(BaseProtocol.OnNotifyStateListener mOnNotifyStateListener) {
		// 外面來的聽者 傳給 自己
		this.mOnNotifyStateListener = mOnNotifyStateListener;
	}
	
	public void setOnDataResponseListener(OnDataResponseListener mDataListener) {
		// 外面來的聽者 傳給 自己
		KADAProtocol.onDataResponseListener = mDataListener;
	}
	/**
	 * 送出game type 指令
	 * 
	 * @param mode
	 */
	public void CMD_GameTypeData(int mode) {
		
		if(isSimulationMode){
			
			return;
		}
			
		// A mode other than Regular_Game or Manual_Control leaves code at 0, and 0 is still
		// written.
		int code = 0;
		
		switch (mode) {			

		case Regular_Game:
			code = 0x31;
			break;
			
		case Manual_Control:
			code = 0x32;
			break;
			
		}
		
		myBluetooth.writeMessage(code, true);
		
	}
	
	/**
	 * 送出開始指令
	 */
	public void CMD_GameStartOrEnd() {
		
		if(isSimulationMode){
			
			return;
		}
		// Start and end share the code 0x20; nothing in this method says which one is meant.
		int code = 0x20;

		myBluetooth.writeMessage(code, true);
		Log.d("MyWriteThread", "CMD_GameStartOrEnd");
	}
	
	
	/**
	 * 手機遙控器傳送語音
	 * 
	 * 傳送遙控器為字母 a ~ z 
	 * 
	 * @param code
	 */
	public void CMD_ManualControlGameData(VoiceCode code) {
		
		if(isSimulationMode){
			
			return;
		}
		
		// Codes are ASCII letters, as the Javadoc says: 0x64 is d, 102 is f, 0x61 is a, 0x73 is s,
		// 0x78 is x and 0x7A is z. A null code throws NullPointerException at the switch.
		int voice = 0;
		
		switch (code) {
		
		case Start1:
			voice = 0x64;
			break;
			
		case Start2:
			voice = 102;
			break;

		case NotBad:
			voice = 0x61;
			break;

		case beganSerious:
			voice = 0x73;
			break;

		case StartPK:
			voice = 0x78;
			break;

		case Showdown:
			voice = 0x7A;
			break;		
			
		}
	
		
		myBluetooth.writeMessage(voice, false);
	}

	
	
	public void CMD_StartBGMtData(VoiceBGM code){
		
		if(isSimulationMode){
			
			return;
		}
		
		// Again ASCII letters: 0x71 is q, 0x77 is w and 0x65 is e. A value with no case writes 0.
		int voice = 0;
		switch (code) {
		case generalBGM:
			voice = 0x71;
			break;
		case StopBGM:
			voice = 0x77;
			break;
		case tensionBGM:
			voice = 0x65;
			break;
	
		}		
		myBluetooth.writeMessage(voice, false);

	}

	/**
	 * @param snake 蛇ID 0~3 , step 0~2 次數
	 */
	public void CMD_snakeMoveData(int snake,int step){
		if(isSimulationMode){
			
			return;
		}
		
		// Example: snake 2 with step 1 picks snake3Going[1] = 108 and sets Game.Snake3Go before
		// the write.
		int voice = 0;
		
		// step must be 0 to 2 or the array lookup throws. The snake flag in Game is set before the
		// write; snake outside 0 to 3 sets no flag and writes 0.
		switch(snake){
		    case 0 :
			    voice=snake1Going[step];
			    Game.Snake1Go = true;
				Log.w("STATE_TH","Snake1Go");
			  break;
			
			case 1 :
				voice=snake2Going[step];
				Game.Snake2Go = true;
				Log.w("STATE_TH","Snake2Go");
			  break;
			case 2 :
				 voice=snake3Going[step];
				 Game.Snake3Go = true;
				 Log.w("STATE_TH","Snake3Go");
		      break;
			case 3 :
				voice=snake4Going[step];
				Game.Snake4Go =true;
				Log.w("STATE_TH","Snake4Go");
				break;
			
		}
		myBluetooth.writeMessage(voice, false);

	}

	public void COD_snakeBackData(int snake){
		if(isSimulationMode){
			
			return;
		}
		
		// Back codes are ASCII n, h, y and t for snakes 0 to 3; unlike the move command, no Game
		// flag changes.
		int voice = 0;
		
		// snake outside 0 to 3 writes 0.
		switch(snake){
		    case 0 :	
			    voice=0x6E;
		      break;
			
			case 1 :
				voice=0x68;
			  break;
			case 2 :
				voice=0x79;
		      break;
			case 3 :
				voice=0x74;
				break;
		}
	
		myBluetooth.writeMessage(voice, false);
		
	}
	
    /**
     * Does not parse; it resets the send counter and queues the raw reply on Variable.replyQueue.
     * results must be non-null.
     */
    public void dataResult(String results,BluetoothLEUtils t) {
    	
       	// results must be non-null, because length() is called on it before anything else.
       	BaseUtils.printLog("d", TAG, "row dataResult  -> " + results + "  length:" + results.length());
    	
    	// t is dereferenced only when Variable.DEBUG_MODE is on, so a null t is accepted when
    	// debugging is off.
    	if(Variable.DEBUG_MODE) Log.i(TAG, "kada protocol bluetooth = " + t
				+ ",size = " + t.getCommArraySize());
    	
    	Variable.BLE_SEND_Count = 0;
			
    	// The reply is queued exactly as received, with no header, length or end checks.
    	Variable.replyQueue.add(results);
    }

    private void handleReceived(String cmd, String address) {
    	
    	BaseUtils.printLog("d", TAG, "handleReceived message = " + cmd +",macaddress ="+address);
		
		int cmdType = Integer.parseInt(cmd.substring(4, 6), 16);
		
		BaseUtils.printLog("d", TAG, "1026 cmd = " + cmdType);
		
		String data = cmd.substring(6, cmd.length() - 4);
		
		BaseUtils.printLog("d", TAG, " data = " + data );
		
		BaseUtils.printLog("d", TAG, " MyVariable.KADAStatus = " + Variable.KADAStatus);
		
			switch (cmdType) {
				
			case READ_INFO:
		
				String targetValue = data.substring(6, 8);
						
				Float battery = Float.parseFloat(targetValue);		
				
				NumberFormat pulse = NumberFormat.getNumberInstance(); 
				
				pulse.setMaximumFractionDigits(2);
				
			
				
				break;
				
			case READ_GSENSOR:
								
				Log.d(TAG, "READ_GSENSOR cmd =" + data);

		        if (data.substring(4, data.length()).length() < 24) {      
				
					if(Variable.DEBUG_MODE) Log.d(TAG, "~~~~~length is low for sensor data");
				
					return;
			    }
		        
	
			    
				switch(Variable.KADAStatus){
				
				case Variable.STATE_PAIR:
					
					
					// While pairing, a device that already has an order is ignored.
					// onDataResponseListener must be set, and the address is passed as the second
					// argument.
					if (Global.getOrderByMac(address) != 0) {
						if(Variable.DEBUG_MODE) Log.d(TAG, "0227 order=" + Global.getOrderByMac(address));
						
						return;
					}
					
					onDataResponseListener.onPairAction(ACTION_CONFIRM, address, 0);
					
					break;
				
				case Variable.STATE_TRAINING:
					
					if(Variable.DEBUG_MODE) Log.d(TAG, "1026 STATE_TRAINING");
						
						
					int order = Global.getOrderByMac(address);
	
					if(Variable.DEBUG_MODE) Log.d(TAG, " order=" + order);
						
				}
				
				break;
				
			case SET_GSENSORFREQUENCY:

				BaseUtils.printLog("d", TAG, "SET_GSENSORFREQUENCY data = " + data );

				break;
			case SET_GSENSORLIGHT:

				BaseUtils.printLog("d", TAG, "0227 SET_GSENSORLIGHT data = " + data );

				break;
			default:
				
				receiveError(data);
				
				return;
			}
			
			receiveErrorCount = 0;
   
    }
    
    private int getPlayerCounter(String address, int target) {
    	
    	int counter = 0;
    	
    	int order = Global.getBaseProtocolID(address);
    	
    	if (order == -1) {
			return 0;
		}
    	
    	Integer[] playerArray = pairPlayer.get(order);
		
		for (int i = 0; i < playerArray.length; i++) {
			if (playerArray[i] > target) {
				return i;
			}
		}
		
		return counter;
		
    	
	}

	private boolean isCorrectHeader(String value) {
		
        if (value.startsWith("FB")) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isCorrectEnd(String value) {

        if (value.endsWith("BF")) {
            return true;
        } else {
            return false;
        }
    }
    
    private int getCorrectLength(String value) {
    	
        int dataLength = Integer.parseInt(value.substring(2, 4), 16);

        return (dataLength + 4) * 2;
    }
    
    private void receiveError(String receiveError) {
    	
    	
    	BaseUtils.printLog("e", TAG, "接收錯誤 receiveError = " + receiveError);
        
    	int frontLength = allReceivedCommand.length();
    	
    	BaseUtils.printLog("e", TAG, "接收錯誤  receiveErrorCount = " + receiveErrorCount);
    	receiveErrorCount++;
    			
		// After more than RECEIVED_ERROR_COUNT errors the whole buffer is emptied and counting restarts.
		if (receiveErrorCount > RECEIVED_ERROR_COUNT) {
			
			receiveErrorCount = 0;
			
			allReceivedCommand.delete(0, frontLength);
				
		}
		
    	else {
    		
			int startIndex = receiveError.indexOf("BFFB");
			
			if (startIndex != -1) {
				
				allReceivedCommand.delete(0, startIndex + 2);
				
				return;
			}
			else{
				
				allReceivedCommand.delete(0, frontLength);
				
				return;
			}
			
		}
	}
    
	private int getPlayerMatchLight(int device) {
		
		switch (device) {
		
		case 1:
			return 1; 

		case 2:
			return 2;
			
		case 3:
			return 3;
			
		case 4:
			return 4;
		}
		
		return 0;
	}
	
	
	private void setPlayerMatchTime(int player, String time) {
		
		
	}
	
    /**
     * onWriteMessage receives the success flag taken from msg.arg1 in handler message 1000.
     */
    public static interface OnWriteStateListener {
		public abstract void onWriteMessage(boolean isSuccess, String msg);
	}

	public static interface OnDataResponseListener {

		public abstract void onReadActionDetect(int order, String err);
		
		public abstract void onPairAction(int action, String err, int index);
	}

	/**
	 * CMD_ManualControlGameData maps each value to a letter code; a constant added here with no
	 * case in that switch writes 0.
	 */
	public enum VoiceCode {

		NotBad,

		beganSerious,

		Start1,

		Start2,

		Showdown, // z

		StartPK, // x 雙人PK

	}

	/**
	 * CMD_StartBGMtData maps each value to a letter code; a constant with no case there writes 0.
	 */
	public enum VoiceBGM {

		generalBGM,

		StopBGM, // w

		tensionBGM,
	}
	

}

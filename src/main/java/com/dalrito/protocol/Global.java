/*
 * Keeps process-wide static state for one Bluetooth LE device and for per-product result text. A
 * single static baseProtocol slot stands for the device: lookups by MAC address or player order
 * compare against it and return null, 0 or -1 when it is empty or does not match, while
 * addBaseList fills the slot only when no device with that address is already there. Each product
 * has a text and count pair set by a set*String method; the matching get*String method wraps that
 * pair with account_ and memberCode_ into one JSON object. Call setAccount and setMemberCode
 * before reading any of those strings, or they carry empty values.
 */
package com.dalrito.protocol;

import android.content.Context;
import android.util.Log;

import com.dalrito.library.Variable;

public class Global{

	/**
	 * Account and member code start empty and are written between quotes exactly as given, with no
	 * escaping, by every get*String method.
	 */
	private static String account_ = "";
	private static String memberCode_ = "";
	public static boolean typeIsBigSoda = false;
	/**
	 * The one device slot read by all lookups below; clearAllBLEOrder, getConnectNumber,
	 * setStartSensor, DisconnectNoUseBLE and getBaseProtocolByOrder dereference it without a null
	 * check, so it must be set before they are called.
	 */
	public static BaseProtocol baseProtocol;
	public static boolean BLERecordflag = false;
	public static boolean haveKADA = false;
	
	
	public static int testMode = 4;
	public static int trainingMode = 1;
	public static int presetSPOZ = 0;
	public static int challengeMode = 2;
	public static int gameMode = 3; 
	public static int exerciseMode = 0;
	/**
	 * These three flags have no initialiser and so start false, like any static boolean field.
	 */
	public static boolean haveSODA_S ;
	public static boolean haveSPOZ ;
	public static boolean HaveSubject ;
	/**
	 * The Is*Finish flags start true and IsUnbuiltCourses starts false.
	 */
	public static boolean IsKadaFinish  = true;
	public static boolean IsBrainrichFinish = true;
	public static boolean IsSpozFinish  = true;
	public static boolean IsWhiztoysFinish  = true;
	public static boolean IsSodaFinish = true;
	public static boolean IsUnbuiltCourses = false;
	/**
	 * Each text is inserted unquoted as the value of "data", so it must already be valid JSON (an
	 * object, an array or a quoted string) for the built string to parse.
	 */
	private static String SPOZText = "";
	private static int SPOZCount = 0;
	private static String SodaText = "";
	private static int SodaCount = 0;
	private static String MeSodaText = "";
	private static int MeSodaCount = 0;
	private static String KadaText = "";
	private static int KADACount = 0;
	private static String BrainrichText = "";
	private static int BrainrichCount = 0;
	private static String WhiztoysText = "";
	private static int WhiztoysCount = 0;
	public static boolean haveBrainRich = false ;
	public static boolean haveWhiztoys = false ;
	
	
	public static void setAccount(String account){
		account_=account;
	}


	public static void setMemberCode(String memberCode){
		memberCode_=memberCode;
	}
	
	public static String getAccount(){
		return account_;
	}
	
	public static String getMemberCode(){
		return memberCode_;
	}

	/**
	 * The value is logged only when Variable.DEBUG_MODE is on; the count and text are stored
	 * either way.
	 */
	public static void setBrainrichString(String value , int num )
    {
		if(Variable.DEBUG_MODE) Log.w("0409","Brainrich="+value);
    	BrainrichCount = num;
    	BrainrichText = value;
    }
    public static String getBrainrichString()
    {
    	// Example: count 3, account "a", member code "m" and text [1] give
    	// {"count":"3","account":"a","memberCode":"m","data":[1]}; the count is written as a
    	// quoted string, not a number.
    	StringBuilder sb = new StringBuilder();
    	sb.append("{\"count\"");
    	sb.append(":\""+BrainrichCount+"\"");
    	sb.append(",\"account\":");
    	sb.append("\""+account_+"\"");
    	sb.append(",\"memberCode\":");
    	sb.append("\""+memberCode_+"\"");
    	sb.append(",\"data\":"+BrainrichText);
    	sb.append("}");
    	return  sb.toString();
    }

    public static void setSPOZString(String value , int num )
    {
    	if(Variable.DEBUG_MODE) Log.w("0409","SPOZ="+value);
    	SPOZCount = num;
    	SPOZText = value;
    }
    public static String getSPOZString()
    {
    	StringBuilder sb = new StringBuilder();
    	sb.append("{\"count\"");
    	sb.append(":\""+SPOZCount+"\"");
    	sb.append(",\"account\":");
    	sb.append("\""+account_+"\"");
    	sb.append(",\"memberCode\":");
    	sb.append("\""+memberCode_+"\"");
    	sb.append(",\"data\":"+SPOZText);
    	sb.append("}");
    	return  sb.toString();    	
    }
    
    /**
     * Also overwrites the MeSoda pair, so getMeSODAString returns the same data until
     * setMeSODAString is called afterwards; whichever setter runs last decides what
     * getMeSODAString returns.
     */
    public static void setSODAString(String value , int num )
    {
    	SodaCount = num;
    	SodaText = value;
    	MeSodaText = value;
    	MeSodaCount = num;
    }
    public static String getSODAString()
    {
    	StringBuilder sb = new StringBuilder();
    	sb.append("{\"count\"");
    	sb.append(":\""+SodaCount+"\"");
    	sb.append(",\"account\":");
    	sb.append("\""+account_+"\"");
    	sb.append(",\"memberCode\":");
    	sb.append("\""+memberCode_+"\"");
    	sb.append(",\"data\":"+SodaText);
    	sb.append("}");
    	return  sb.toString();      	
    }

    /**
     * Changes only the MeSoda pair; getSODAString keeps returning what setSODAString stored.
     */
    public static void setMeSODAString(String value , int num )
    {
    	MeSodaText = value;
    	MeSodaCount = num;
    }
    public static String getMeSODAString()
    {
    	StringBuilder sb = new StringBuilder();
    	sb.append("{\"count\"");
    	sb.append(":\""+MeSodaCount+"\"");
    	sb.append(",\"account\":");
    	sb.append("\""+account_+"\"");
    	sb.append(",\"memberCode\":");
    	sb.append("\""+memberCode_+"\"");
    	sb.append(",\"data\":"+MeSodaText);
    	sb.append("}");
    	return  sb.toString();      	
    }

    public static void setKADAString(String value , int num )
    {
    	KADACount = num;
    	KadaText = value;
    }
    public static String getKADAString()
    {
    	StringBuilder sb = new StringBuilder();
    	sb.append("{\"count\"");
    	sb.append(":\""+KADACount+"\"");
    	sb.append(",\"account\":");
    	sb.append("\""+account_+"\"");
    	sb.append(",\"memberCode\":");
    	sb.append("\""+memberCode_+"\"");
    	sb.append(",\"data\":"+KadaText);
    	sb.append("}");
    	return  sb.toString();  	
    }
    public static void setWhiztoysString(String value, int num) {
    	WhiztoysText = value;
		WhiztoysCount = num;
	}
    public static String getWhiztoysString()
    {
    	StringBuilder sb = new StringBuilder();
    	sb.append("{\"count\"");
    	sb.append(":\""+WhiztoysCount+"\"");
    	sb.append(",\"account\":");
    	sb.append("\""+account_+"\"");
    	sb.append(",\"memberCode\":");
    	sb.append("\""+memberCode_+"\"");
    	sb.append(",\"data\":"+WhiztoysText);
    	sb.append("}");
    	return  sb.toString();  	
    }
	
	/**
	 * There is only one slot, so this matches at most one device; baseProtocol must be
	 * non-null here.
	 */
	public static BaseProtocol getBaseProtocolByOrder(int order) {

		if (baseProtocol.getPlayerOrder() == order) {
			return baseProtocol;
		}
		
		return null;
	}
	
	/**
	 * Order 0 means no player order has been assigned, and an order above u lies outside the first
	 * u players. Either case disconnects the device, resets its order and empties the slot.
	 * Example with u = 2: order 3 is dropped and order 1 is kept.
	 */
	public static void DisconnectNoUseBLE(int u) {
		int order = baseProtocol.getPlayerOrder();

		if (order == 0 || order > u) {
			if (Variable.DEBUG_MODE)
				Log.d("global", "1112 DisconnectNoUseBLE disconnect");
			baseProtocol.disconnect();
			baseProtocol.setPlayerOrder(0);
			baseProtocol = null;
		}
	}
	
	/**
	 * Returns 0 both when the slot is empty and when the address differs, so callers treat 0 as no
	 * order; mac must be non-null because equals is called on it.
	 */
	public static int getOrderByMac(String mac) {
		if(Variable.DEBUG_MODE) Log.d("Golbal", "robin getOrderByMac mac="+mac);
		if (baseProtocol == null) {
			return 0;
		}
		if(mac.equals(baseProtocol.getMacAddress())){
			if(Variable.DEBUG_MODE) Log.d("Golbal", "robin getOrderByMac mac-1="+baseProtocol.getMacAddress());
			if(Variable.DEBUG_MODE) Log.d("Golbal", "robin getOrderByMac order="+baseProtocol.getPlayerOrder());
			return baseProtocol.getPlayerOrder();
		}
		
		return 0;
	}
	
	public static void clearAllBLEOrder() {

		if(Variable.DEBUG_MODE) Log.d("Golbal", "robin clearAllBLEOrder");
		// Only the order is reset; the connection and the slot are left as they are.
		baseProtocol.setPlayerOrder(0);
		
	}
	
	/**
	 * With an empty slot only the log line runs; otherwise the device is disconnected whatever its
	 * connection state and the slot is emptied.
	 */
	public static void DisconnectAllBLE() {
		if(Variable.DEBUG_MODE) Log.d("Golbal", "1127 robin DisconnectAllBLE");

		if (baseProtocol != null) {
			if(Variable.DEBUG_MODE) Log.d("Golbal", "1127 i = 0, connect = "
					+ baseProtocol.isConnected());
			
			if(Variable.DEBUG_MODE) Log.d("Golbal", "1127 address = "
					+ baseProtocol.getMacAddress());
			baseProtocol.disconnect();
			baseProtocol = null;
		}
	}
	
	
	/**
	 * A device already stored under this address is returned unchanged; otherwise a new
	 * BaseProtocol replaces whatever the slot held. context must implement both
	 * BaseProtocol.OnConnectStateListener and KADAProtocol.OnDataResponseListener, or the casts
	 * throw ClassCastException.
	 */
	public static BaseProtocol addBaseList(Context context, String address) {
		
		BaseProtocol bp = null;
		
		bp = getBaseProtocol(address);
		
		if (bp == null) {
					
			bp = new BaseProtocol(context,false,true);
			bp.setMacAddress(address);
			bp.setOnConnectStateListener((BaseProtocol.OnConnectStateListener) context);			
			bp.setSPOZOnDataResponseListener((KADAProtocol.OnDataResponseListener) context);
			
			baseProtocol = bp;
		
		}
		
		return bp;
	}

	public static boolean clearBaseProtocol(String macAddress) {

		if(Variable.DEBUG_MODE) Log.d("basepro", "1112 clearBaseProtocol");
		if(baseProtocol == null){
			
			return false;
		}
				
		// disconnect is called only for a connected device, but the slot is emptied in both cases;
		// true is returned only when the address matched.
		if (baseProtocol.getMacAddress().equals(macAddress)) {
			
			if (baseProtocol.isConnected()) {
				baseProtocol.disconnect();
			}

			
			baseProtocol = null;
			return true;
		}

		return false;
	}
	

	
	public static BaseProtocol getBaseProtocol(String macAddress) {
		Log.e("Kiki",macAddress);
		if(baseProtocol == null){
			return null;
		}

		// Any exception thrown while reading or comparing the stored address is logged, and the
		// method then returns null as for a mismatch.
		try {	
			if(baseProtocol.getMacAddress().equals(macAddress)){
				return baseProtocol;
			}
		} catch(Exception ex){
			Log.e("Global getBaseProtocol","error:"+ex.getMessage().toString());
		}

		return null;

	}
	
	/**
	 * Returns null when the slot is empty, otherwise the stored address.
	 */
	public static String getFirstBaseProtocolMac() {

		if(baseProtocol!=null){

			return baseProtocol.getMacAddress();
			
		}
		
		return null;
	}

	
	/**
	 * 0 is the index of the only slot; -1 means the slot is empty or holds another address.
	 */
	public static int getBaseProtocolID(String macAddress) {

		if (baseProtocol == null) {

			return -1;
		}

		if (baseProtocol.getMacAddress().equals(macAddress)) {
			return 0;
		}

		return -1;
	}

    /**
     * The result can only be 0 or 1, since there is one slot.
     */
    public static int getConnectNumber() {
		int count = 0;

		if (baseProtocol.isConnected()) {
			count++;
		}

		return count;
	}
	
	public static void setStopSensor(){

		if (baseProtocol == null) {
			return;
		}

		baseProtocol.isConnected();
	}
    
	public static void setStartSensor(){

		// The light is cleared only on a connected device; an unconnected one is left as it is.
		if(baseProtocol.isConnected()){
			baseProtocol.clearLight();					
		}
	}



	/**
	 * Only KADAStatus STATE_PAIR gives 2; every other status gives 0.
	 */
	public static int getDataFrequency() {
		
		
		if(Variable.KADAStatus == Variable.STATE_PAIR){
			return 2;		 
		}
		
		return 0;
	}

	
}

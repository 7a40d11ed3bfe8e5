/*
 * Keeps one shared, all-static copy of the game's live state and the helpers that read it, sync it
 * with the cloud API and format dates, times and arrays. During a round, setGameInit clears the
 * counters and timers, BLE command codes start snake timers through SnakeMove, and each hit feeds
 * hitSnakeBack and putReactionSeconds. getCorrectRate, getReactionSeconds and getBurnCalories then
 * turn those totals into result values. The upload helpers read the UserDB, RecordDB and NowSystem
 * handles, so those must be assigned before UserDBSend, RecordSend or SendMemberToCloud is called.
 */
package com.dalrito.library;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.util.Log;

import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.MemberData;
import com.dalrito.kada.GameActivity;
import com.dalrito.kada.GameResultActivity;
import com.dalrito.sql.EnhanceDB;
import com.dalrito.sql.RecordDB;
import com.dalrito.sql.SystemDB;
import com.dalrito.sql.UserDB;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Variable {
	
	public enum DailyTask {
		FirstOpen, None, Play, PauseGame, NextItem, Finish, Unlink, Course
	}
	
	public enum PAGE {
		AddUserPage, BluetoothPage, ChangeUserPage, GamePage, GameResultPage, LoginPage, LogoPage, MainPage, SystemSettingPage, TrainingPage, WebPage
	}
	
	// show/hide debug log
	public static boolean DEBUG_MODE = true;
	
	//ble传送的次数计算
	public static int BLE_SEND_Count = 0;
	public static boolean BLE_UnLink = false;
	
	public static boolean IsAppClose = false;
	public static boolean IsFirstGoBluetooth = false;
	
	public static int FirstOpenApp = 0;
	
	public static boolean saveApiToUserdb = false;
	public static String MachineType = "kada";
	
	public static DailyTask getDailyTask() {
		return dailyTask;
	}

	public static void setDailyTask(DailyTask dailyTask) {
		Variable.dailyTask = dailyTask;
	}

	/**
	 * Starts at FirstOpen on each process start; the accessors above read and replace this one
	 * shared value.
	 */
	private static DailyTask dailyTask = DailyTask.FirstOpen;
	
	private static boolean isImperial = true;
	public static void setIsImperial(boolean isImperial)
	{
		Variable.isImperial = isImperial;
	}

	public static boolean getIsImperial()
	{
		return isImperial;
	}
	
	public static int KADAStatus = 0;
	public static final int start = 0;
	public static final int click = 13;
	public static final int press = 14;

	public static final int gamePK = 1;
	/**
	 * These height and weight bounds (centimetre range, feet 1–8 with inches 0–11, weight 13–300)
	 * are only declared here; nothing in this class checks input against them.
	 */
	public final static int HEIGHT_RANGE_MIN = 50;
	public final static int HEIGHT_RANGE_MAX = 250;
	public final static int HEIGHT_RANGE_MIN_INCH = 0;
	public final static int HEIGHT_RANGE_MAX_INCH = 11;
	public final static int HEIGHT_RANGE_MIN_FEET = 1;
	public final static int HEIGHT_RANGE_MAX_FEET = 8;

	public final static int WEIGHT_RANGE_MIN = 13;
	public final static int WEIGHT_RANGE_MAX = 300;
	
	static public Sound sound;
	public static int ARRIVAL = 0, HIT = 0, ESCAPE = 0, gameLV = 1, POINT = 0;
	public enum ProgressState {
		PLUS, LESS
	}
	public static ProgressState progressState = ProgressState.PLUS;

	static public String Progress = "0";
	static public boolean IsESCAPED = false;
//設定起始狀態
	public static long endHit = 0;
	public static long startHit = 0;
	public static boolean getStartMsg = false;	
//設定終止狀態
	public static boolean getEndMsg = true;

	/**
	 * The default oneSecHitCal of 0.14 equals oneMinCal / 60, the same value setHitCal gives for
	 * cal = 60. totalCal holds the sum for the current round.
	 */
	private static double oneMinCal = 8.4;
	private static double oneSecHitCal = 0.14;
	private static double totalCal = 0;

	public static int PresetWeightMale = 70;
	public static int PresetWeightFemale = 60;

	/**
	 * Holds each raw value passed to putReactionSeconds, while totalReactionSeconds keeps their
	 * running sum; setGameInit clears both.
	 */
	public static ArrayList<Long> ReactionSeconds = new ArrayList<Long>();
	private static long totalReactionSeconds;

	public static long snake1MoveStart = 0;
	public static long snake2MoveStart = 0;
	public static long snake3MoveStart = 0;
	public static long snake4MoveStart = 0;
	public static long snake1MoveBack = 0;
	public static long snake2MoveBack = 0;
	public static long snake3MoveBack = 0;
	public static long snake4MoveBack = 0;

	public static boolean IsARRIVAL = false;
	public static boolean IsHIT = false;
	public static boolean IsESCAPE = false;
	public static boolean IsGameLevel = false;
	public static boolean IsTARGET = false;
	public static int GameDelayMillisecond = 5;
	public static boolean IsPause = false;
	public static int addDelayTime = 125;
	/**
	 * volatile because setGameInit replaces the reference rather than clearing it, so other
	 * threads see the new deque.
	 */
	public static volatile LinkedBlockingDeque<String> replyQueue = new LinkedBlockingDeque<String>();

	//上傳記錄同步標記
	public static boolean UpdateRecordSuccess = false;

	//語系	'E':English	'J':日本		'T':中文
	public static Character SysLanguage = 'T';

	///////////////////////////////////////////////////////////////////////////////

	public static UserDB UserDB;
	public static RecordDB RecordDB;
	public static SystemDB NowSystem;
	public static EnhanceDB EnhanceDB;

	//API SQL
	public static UserDB UserDBAPI;
	public static RecordDB RecordDBAPI;
	
	///////////////////////////////set game level 1 - 10//////////////////////////////
	/** Introduction: set game level
	 *  set max GameLevel value
	 */
	public static int maxLevel = 10;
	
	/** Introduction: set game level
	 *  set min GameLevel value
	 */
	public static int minLevel = 1;

	///////////////////////////////set game time time 1 - 20//////////////////////////////
	/** Introduction: set game time
	 *  set max GameTime value
	 */
	public static int maxTime = 20;
	
	/** Introduction: set game time
	 *  set min GameTime value
	 */
	public static int minTime = 1;
	
	//目前的Activity
	public static MRAActivity NowActivity ;
	//Game的Activity
	public static GameActivity nowGameActivity;
	//GameResult的Activity
	public static GameResultActivity nowResultActivity;

	/**
	 * Scales the per-hit calorie amount by cal. For example, cal = 100 gives 8.4 * 100 / 3600 ≈
	 * 0.233; cal = 0 makes hits add nothing.
	 */
	public static void setHitCal(int cal)
	{
		oneSecHitCal = oneMinCal * cal / 60 / 60;
	}

	/**
	 * Called once per hit from hitSnakeBack, so totalCal equals hits times the oneSecHitCal in
	 * effect at each hit.
	 */
	public static void plusBurnCalories()
	{
		totalCal += oneSecHitCal;
	}

	public static double getBurnCalories()
	{
		return totalCal;
	}

	/**
	 * Integer percentage, truncated: HIT 7 of ARRIVAL 9 gives 700 / 9 = 77. The result is capped
	 * at 100 when HIT exceeds ARRIVAL, and ARRIVAL 0 returns 0 before any division.
	 */
	public static int getCorrectRate() {
		if(ARRIVAL==0){
			return 0;
		}
		else if(ARRIVAL > 0 && HIT == 0){
			return 0;
		}
		else {
			int cr= (Variable.HIT * 100 / Variable.ARRIVAL);
			if (cr>100){
				return 100;
			}else{
				return cr;
			}
		}
	}

	public static void setGameInit() {
		ARRIVAL = 0;
		HIT = 0;
		ESCAPE = 0;
		gameLV = 1;
		POINT = 0;
		IsARRIVAL = false;
		IsHIT = false;
		IsESCAPE = false;
		IsPause = false;
		totalReactionSeconds = 0;
		ReactionSeconds.clear();
		totalCal = 0;
		snake1MoveStart = 0;
		snake2MoveStart = 0;
		snake3MoveStart = 0;
		snake4MoveStart = 0;
		snake1MoveBack = 0;
		snake2MoveBack = 0;
		snake3MoveBack = 0;
		snake4MoveBack = 0;
		getStartMsg=false;
		
		progressState = ProgressState.PLUS;

		// replyQueue gets a new list, not clear(), so any code still holding the old list keeps its
		// contents. ReactionSeconds is cleared in place. endHit, startHit and getEndMsg are not
		// reset here.
		replyQueue = new LinkedBlockingDeque<String>();
	}

	/**
	 * Adds to the sum without recording the value in ReactionSeconds and without the negative-sum
	 * handling that putReactionSeconds applies.
	 */
	public static void updateReactionSpeed(long l)
	{
		totalReactionSeconds += l;
	}

	/**
	 * Stamps the hit time, counts a point and adds calories; HIT is not changed here.
	 */
	public static void hitSnakeBack() {
		endHit         = System.currentTimeMillis();
		POINT++;
		plusBurnCalories();
	}

	/**
	 * If adding l would take the sum below zero, the sum is replaced by its absolute value. With a
	 * total of 100 and l = -300, the total becomes 200. The list always gets the raw l.
	 */
	public static void putReactionSeconds(long l)
	{
		if( totalReactionSeconds + l < 0 )
		{
			totalReactionSeconds = Math.abs(totalReactionSeconds + l);
		}
		else
		{
			totalReactionSeconds += l;
		}
		ReactionSeconds.add(l);
	}

	/**
	 * Averages the total over HIT and shows it in seconds with up to two decimals. A total of 2500
	 * with HIT 3 gives 833, then 0.833, shown as "0.83". DecimalFormat follows the default locale,
	 * so the separator may not be a dot.
	 */
	public static String getReactionSeconds()
	{
		String avg = "0";

		try {
			if(totalReactionSeconds==0){
				return "0";
			}else{
				// whole-millisecond average; throws when HIT is 0 and falls back to "0"
				double SumSec = totalReactionSeconds / HIT ;
				Log.d("getReactionSeconds", "L:"+totalReactionSeconds+"  HIT:"+HIT+"  avg:"+SumSec);

				SumSec = SumSec * 0.001;
				DecimalFormat fmt = new DecimalFormat("#.##");
				avg = fmt.format(SumSec);
			}
		}catch (Exception e){
			return avg;
		}

		return avg;
	}


	/**
	 * Maps each row flagged by SelectUPdateUser into a MemberData. The birthday is built as
	 * year-month-day, and the upload flags are fixed at ins "false", upd "true", del "true".
	 */
	public static void UserDBSend() {

		ArrayList<String> MemberCode = new ArrayList<String>();
		ArrayList<String> ProductCode = new ArrayList<String>();

		MemberData info = null;
		ArrayList<HashMap<String, Object>> key = UserDB.SelectUPdateUser();
		if (key.size() != 0) {
			for (int i = 0; i < key.size(); i++) {
				info = new MemberData();
				info.setmember_code(key.get(i).get("Member_Code").toString());
				info.setmember_name(key.get(i).get("User_Name").toString());
				info.setarea_name(key.get(i).get("User_Community").toString());
				info.setsex(key.get(i).get("User_Gender").toString());
				info.setbirthday(key.get(i).get("User_Birth").toString() + "-" + key.get(i).get("User_Birth_Month").toString() + "-" + key.get(i).get("User_Birth_Day").toString());
				info.setapp_name(MachineType);
				info.setins_upload("false");
				info.setupd_upload("true");
				info.setdel_upload("true");
				info.setheight(key.get(i).get("User_Height").toString());
				info.setweight(key.get(i).get("User_Weight").toString());
				info.setaccount(NowSystem.account);
				if( DEBUG_MODE ) Log.d( "", "tester" + info );
			}
		}
	}


	/**
	 * The flag is set false on entry and true once the loop ends. Neither callback touches it, so
	 * it does not reflect whether any upload succeeded.
	 */
	public static void RecordSend() {
		UpdateRecordSuccess = false;
		JSONArray AllRecord = RecordDB.SelectUPdateUser();
		if (AllRecord.length() >0)
		{
			for (int i = 0; i < AllRecord.length(); i++)
			{
				JSONObject Record = null;
				try
				{
					Record		= AllRecord.getJSONObject(i);
					final String email		= Record.getString("email");
					final String add_time 	= Record.getString("add_time");

					// Each record is sent alone as a one-element array, together with its own
					// email and add_time.
					JSONArray tempRecord = new JSONArray();
					tempRecord.put(Record);

					ApiConnection.getCustomTrainingRecord(tempRecord.toString(), email, add_time, new ApiConnection.OnCustomMadeTrainingRecords() {
						@Override
						public void onRequestSuccess(String TitleString, String date_id) {
							Log.d("TAG", "................... upload success");
							// Marks the record as uploaded in RecordDB only on a success callback;
							// failed records keep their state.
							RecordDB.updateState(TitleString, date_id);

						}

						@Override
						public void onRequestFail(String error) {
							Log.d("TAG", "................... upload fail");

						}
					});
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		}

		UpdateRecordSuccess = true;
	}


	/**
	 * Unlike UserDBSend, this copies the upload flags and score from the member currently loaded
	 * in UserDB and passes the object to SendMemberAPI.
	 */
	public static void SendMemberToCloud(Context context) {
		if( DEBUG_MODE ) Log.d( "variable", "SendMemberToCloud" );
		// Sends the member loaded in UserDB with its own upload flags (Del_Upload "false" deletes it)
		MemberData info = new MemberData();
		info.setmember_code(UserDB.Member_Code);
		info.setmember_name(UserDB.User_Name);
		info.setarea_name(UserDB.User_Community);
		info.setsex(UserDB.User_Gender);
		info.setbirthday(UserDB.User_Birth + "-" + UserDB.User_Birth_Month + "-" + UserDB.User_Birth_Day);
		info.setapp_name(MachineType);
		info.setins_upload(UserDB.Ins_Upload);
		info.setupd_upload(UserDB.Upd_Upload);
		info.setdel_upload(UserDB.Del_Upload);
		info.setheight(UserDB.User_Height);
		info.setweight(UserDB.User_Weight);
		info.setfraction(UserDB.User_Score);
		info.setaccount(NowSystem.account);
		ApiConnection.SendMemberAPI(info);
	}


	/**
	 * Returns true for any connected active network, whatever its type; a missing active network
	 * returns false.
	 */
	public static boolean getWifiState( Context context ) {
		if( DEBUG_MODE ) Log.d( "variable", "getWifiState" );
		
		ConnectivityManager manager = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		
		if( networkInfo == null )
			return false;
		else if( networkInfo.isConnected() )
			return true;
		else
			return false;
	}

	/**
	 * Removes line breaks from the encrypted text so it fits on one line.
	 */
	public static String getEncryptDataAndRemoveWrap(String data) {
		return ApiEncrypt.encryptData( data ).replace( "\n", "" );
	}

	/**
	 * Treats the input as encrypted when decrypting it yields a different string; text that
	 * decrypts to itself counts as plain.
	 */
	public static boolean getDataHaveEncode(String dataEncode) {
		return ! dataEncode.contentEquals( ApiEncrypt.decryptData( dataEncode ) );
	}

	public static final int STATE_SELECT = 0;
	public static final int STATE_PAIR = 1;
	public static final int STATE_TRAINING = 2;

	/////////////////////////////////////////////////
	// start the move timer of the snake that the received command code belongs to
	public static void SnakeMove(int snakeNum){

		// Each code sets one snake's timer to now plus addDelayTime (125 ms by default). Several
		// codes share one snake, and codes not listed are ignored.
		switch (snakeNum){
			case 105:
				snake2MoveStart = System.currentTimeMillis() + addDelayTime;
				break;
			case 44:
				snake2MoveStart = System.currentTimeMillis() + addDelayTime;
				break;
			case 111:
				snake3MoveStart = System.currentTimeMillis() + addDelayTime;
				break;
			case 107:
				snake2MoveStart = System.currentTimeMillis() + addDelayTime;
				break;
			case 46:
			case 108:
				snake3MoveStart = System.currentTimeMillis() + addDelayTime;
				break;
			case 117:
			case 106:
			case 109:
				snake1MoveStart = System.currentTimeMillis() + addDelayTime;
				break;
			case 47:
			case 59:
			case 112:
				snake4MoveStart = System.currentTimeMillis() + addDelayTime;
				break;
		}
	}

	/**
	 * ISO-8859-1 maps each byte to exactly one char from 0 to 255, so the string length equals the
	 * array length.
	 */
	public static String bytesToAscii(byte[] data) {
		String str = "";
		try {
			str = new String( data, "ISO8859-1" );
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}  
		
		return str;
	}

	/**
	 * An empty or non-numeric entry throws NumberFormatException; there is no fallback here.
	 */
	public static int[] StringAryToIntAry(String[] sAry) {
		int[] iAry = new int[sAry.length];
		for(int index=0;index<iAry.length;index++){
			iAry[index] = Integer.parseInt(sAry[index]);
		}
		return iAry;
	}
	
	/**
	 * A null array, an empty array or an empty first entry yields an empty array. Any later empty
	 * entry becomes 0, so {"1.5", "", "2"} gives {1.5, 0, 2}.
	 */
	public static float[] StringAryToFloatAry( String[] sAry )
	{
		int index = 0;
		float[] fAry = new float[0];
		
		if( sAry != null && sAry.length > 0 && ! sAry[ 0 ].equals( "" ) ) {
			fAry = new float[ sAry.length ];
			
			for( index = 0 ; index < fAry.length ; index ++ ) {
				fAry[ index ] = sAry[ index ].equals( "" ) ? 0 : Float.parseFloat( sAry[ index ] );
			}
		}
		
		return fAry;
	}
	
	/**
	 * Null or non-numeric input returns 0, so it cannot be told apart from a real "0".
	 */
	public static int getStringToInteger(String val){
		int value = 0;
		try{
			value = Integer.valueOf(val);
		}catch (Exception e){
			
		}
		return value;
	}
	public static String getInput_time(){
        return DateFormat.format("yyyy-MM-dd kk:mm:ss", Calendar.getInstance().getTime()).toString();
    }

	/**
	 * Zero-padded 24-hour clock time; 9:05:07 gives "09:05:07".
	 */
	public static String GetTime(){
		Calendar time = Calendar.getInstance();
		
		String TimeStr = "";
		int Hour   = time.get( Calendar.HOUR_OF_DAY );
		int Minute = time.get( Calendar.MINUTE );
		int Second = time.get( Calendar.SECOND );
		
		TimeStr =	SetIntegerPlace(Hour, 2) + ":" +
					SetIntegerPlace(Minute, 2) + ":" +
					SetIntegerPlace(Second, 2)
					;
		
		return TimeStr;
		
	}

	/**
	 * The week number depends on the default locale's rules for the first day of the week.
	 */
	public static int GetWeekOfYear(){
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.WEEK_OF_YEAR);
	}

	public static String GetDate(){
		Calendar time = Calendar.getInstance();		
		String   DateStr = ""; 
		
		int Year   = time.get( Calendar.YEAR );
		// Calendar.MONTH counts from 0, hence the + 1.
		int Month  = time.get( Calendar.MONTH ) + 1;
		int Day    = time.get( Calendar.DAY_OF_MONTH );
		DateStr =	Year + "-" +
					SetIntegerPlace(Month, 2) + "-" +
					SetIntegerPlace(Day, 2);
		 
		if( DEBUG_MODE ) Log.d("Variable", "Date++++++++++" + DateStr );

		return DateStr;	
	}
	
	
	/**
	 * Pads with leading zeros up to Place digits but never truncates: 7 with Place 2 gives "07",
	 * and 123 gives "123".
	 */
	public static String SetIntegerPlace(int Value, int Place){
		String string = "";
		NumberFormat formatter = NumberFormat.getInstance(); 
		formatter.setGroupingUsed(false); 
		formatter.setMinimumIntegerDigits(Place); 
		string = formatter.format(Value);
		return string;
	}
	
	/**
	 * Minutes are not capped at 59: 125 gives "02:05", and 3600 gives "60:00".
	 */
	public static String SecToMinute(int Second){
		String string = "";
		int Minute = Second/60;
		int Sec = Second%60;
		string = FillInZero(Minute) + ":" + FillInZero(Sec);
		return string;
	}
	
	public static String FillInZero(int Value){
		String str = "";
		if(Value<10){
			str = "0" + Value;
		}else{
			str = String.valueOf(Value);
		}
		return str;
	}	
	/**
	 * Sets SysLanguage and returns the matching code. Every language other than English and
	 * Japanese, Chinese included, maps to 'T' and "tw".
	 */
	public static String getSysLanguage(){
		String language = Locale.getDefault().getLanguage();
		if(DEBUG_MODE) Log.d("healthy", "language="+language);
		
		if (language.equals("en")){
			SysLanguage='E';
			return "en";
		}else if(language.equals("ja")){
			SysLanguage='J';
			return "jp";	
		}
		else{
			SysLanguage='T';
			return "tw";
		}		
	}
	
}

/*
 * Stores training results in the RECORD table by copying public fields into ContentValues and
 * reading rows back through cursors that look up columns by name. Callers fill the public fields
 * and call InsertData, which inserts a new row, or calls Save when SelectExist finds that member
 * and date already stored. Query methods return recent training dates, a per-game progress value,
 * and per-date maps that fall back to fixed defaults when no row matches. Rows whose UpLoad column
 * is '0' are gathered into JSON for upload. updateState or ClearUploadFlag then set that column to
 * another value, so those rows drop out of later '0' queries.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dalrito.library.Variable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Database handle and CREATE_RECORD used below come from DataBaseClass. An instance holds one
 * record's values in its public fields between calls.
 */
public class RecordDB extends DataBaseClass {

	/**
	 * Table name used by every query, insert, update and delete here; cleanTable names the table
	 * by its literal text instead.
	 */
	private final String DB_name = "RECORD";
	/**
	 * Projection for the multi-column queries; its order does not matter because every read finds
	 * columns by name with getColumnIndex.
	 */
	private final String[] DB_ary = { "Training_Date", "Member_Code", "Training_Type", "Game_Type", 
			"Weeks_Number ", "Training_Time", "difficulty", "Correct_Number", 
			"Total_Number", "Score", "Correct_Rate", "Training_Code", 
			"Avg_Speed", "Calories", "Progress", "UpLoad" };
	
	/**
	 * Values of the record being written; InsertData and Save copy them into the columns of the
	 * same name, and Save also uses Training_Date and Member_Code to pick the rows to update.
	 */
	public String Training_Date;
	public String Member_Code;
	public int Training_Type;
	public String Game_Type;
	public int Weeks_Number ;
	public int Training_Time;
	public int difficulty;
	public int Correct_Number;
	public int Total_Number;
	public int Score;
	public String Correct_Rate;
	/**
	 * ClearUploadFlag matches rows by this value, so it must be set before that call.
	 */
	public int Training_Code;
	public String Avg_Speed;
	public String Calories;
	public int Progress;
	/**
	 * Written only when InsertData adds a new row; Save leaves the stored UpLoad column as it is,
	 * so an overwritten row keeps its upload state.
	 */
	public String UpLoad;

	public RecordDB(Context context) {
		super(context);
	}

	
	/**
	 * Writes the current field values, logging them before and after only when Variable.DEBUG_MODE
	 * is set; the fields are not changed between the two logs.
	 */
	public void InsertData() {

		if(Variable.DEBUG_MODE){
			Log.d("Asiz", "alex " + "============ 原始分數 ============");
			Log.d("Asiz", "alex Training_Date = " + Training_Date);
			Log.d("Asiz", "alex Member_Code = " + Member_Code);
			Log.d("Asiz", "alex Training_Type = " + Training_Type);
			Log.d("Asiz", "alex Game_Type = " + Game_Type);
			Log.d("Asiz", "alex Weeks_Number = " + Weeks_Number);
			Log.d("Asiz", "alex Training_Time = " + Training_Time);
			Log.d("Asiz", "alex difficulty = " + difficulty);
			Log.d("Asiz", "alex Correct_Number = " + Correct_Number);
			Log.d("Asiz", "alex Total_Number = " + Total_Number);
			Log.d("Asiz", "alex Score = " + Score);
			Log.d("Asiz", "alex Correct_Rate = " + Correct_Rate);		
			Log.d("Asiz", "alex Training_Code = " + Training_Code);
			Log.d("Asiz", "alex Avg_Speed = " + Avg_Speed);
			Log.d("Asiz", "alex Calories = " + Calories);
			Log.d("Asiz", "alex Progress = " + Progress);
			Log.d("Asiz", "===================================");
		}
		
		
		// A row counts as existing when it has the same member and training date. If one exists,
		// Save overwrites it, matching the same member and date.
		if (!SelectExist(Member_Code, Training_Date)) {
			// New row: every field is copied, UpLoad included, and whatever UpLoad holds decides
			// whether the upload queries, which look for '0', will pick this row up.
			ContentValues cv = new ContentValues();
			cv.put("Training_Date", Training_Date);
			cv.put("Member_Code", Member_Code);
			cv.put("Training_Type", Training_Type);
			cv.put("Game_Type", Game_Type);
			cv.put("Weeks_Number", Weeks_Number);
			cv.put("Training_Time", Training_Time);
			cv.put("difficulty", difficulty);
			cv.put("Correct_Number", Correct_Number);
			cv.put("Total_Number", Total_Number);
			cv.put("Score", Score);
			cv.put("Correct_Rate", Correct_Rate);
			cv.put("Training_Code", Training_Code);
			cv.put("Avg_Speed", Avg_Speed);
			cv.put("Calories", Calories);
			cv.put("Progress", Progress);
			cv.put("UpLoad", UpLoad);
			Database.insert(DB_name, null, cv);
		} else {
			// Existing row: Save overwrites every column except UpLoad.
			Save();
		}
		
		if(Variable.DEBUG_MODE){
			Log.d("Asiz", "============ 處理後分數 ============");
			Log.d("Asiz", "alex Training_Date = " + Training_Date);
			Log.d("Asiz", "alex Member_Code = " + Member_Code);
			Log.d("Asiz", "alex Training_Type = " + Training_Type);
			Log.d("Asiz", "alex Game_Type = " + Game_Type);
			Log.d("Asiz", "alex Weeks_Number = " + Weeks_Number);
			Log.d("Asiz", "alex Training_Time = " + Training_Time);
			Log.d("Asiz", "alex difficulty = " + difficulty);
			Log.d("Asiz", "alex Correct_Number = " + Correct_Number);
			Log.d("Asiz", "alex Total_Number = " + Total_Number);
			Log.d("Asiz", "alex Score = " + Score);
			Log.d("Asiz", "alex Correct_Rate = " + Correct_Rate);		
			Log.d("Asiz", "alex Training_Code = " + Training_Code);
			Log.d("Asiz", "alex Avg_Speed = " + Avg_Speed);
			Log.d("Asiz", "alex Calories = " + Calories);
			Log.d("Asiz", "alex Progress = " + Progress);
		}
	}

	/**
	 * Updates every row with this Training_Date and Member_Code. If no row matches, nothing is
	 * written and nothing is inserted.
	 */
	public void Save() {
		ContentValues cv = new ContentValues();
		cv.put("Training_Date", Training_Date);
		cv.put("Member_Code", Member_Code);
		cv.put("Training_Type", Training_Type);
		cv.put("Game_Type", Game_Type);
		cv.put("Weeks_Number", Weeks_Number);
		cv.put("Training_Time", Training_Time);
		cv.put("difficulty", difficulty);
		cv.put("Correct_Number", Correct_Number);
		cv.put("Total_Number", Total_Number);
		cv.put("Score", Score);
		cv.put("Correct_Rate", Correct_Rate);
		cv.put("Training_Code", Training_Code);
		cv.put("Avg_Speed", Avg_Speed);
		cv.put("Calories", Calories);
		cv.put("Progress", Progress);
		// Both match values pass through String.valueOf, so a null Training_Date or Member_Code is
		// matched as the text "null".
		Database.update(DB_name, cv, "Training_Date=? and Member_Code=?",
				new String[] { String.valueOf(Training_Date), String.valueOf(Member_Code) });
		cv.clear();
	}
	
	/**
	 * Matches on the Game_Type field of this instance rather than on an argument, so that field
	 * must be set before the call.
	 */
	public void DeleteData(String Date, int number) {
		Database.delete(DB_name, "Training_Date=? and Game_Type=?",
				new String[] { String.valueOf(Date), String.valueOf(Game_Type) });
	}
	
	
	
	/**
	 * Reads the newest row for the member and game (Training_Date descending, at most 90 rows
	 * fetched) and returns its Correct_Number divided by Training_Time; returns 0 when no row
	 * matches.
	 */
	public int getProgress(String member_code, int difficulty, String game_type) {
		
		Cursor cursor;
		
		// Only game type "ka01" adds difficulty to the match, and that int is concatenated into
		// the SQL text rather than bound.
		if(game_type.contentEquals("ka01") ) {
			cursor = Database.query(DB_name, DB_ary, "Member_Code = ? and Game_Type = ? and difficulty = " + difficulty, new String[] { String.valueOf(member_code), game_type } ,null ,null ,"Training_Date DESC" ,"90");
		} else {
			cursor = Database.query(DB_name, DB_ary, "Member_Code = ? and Game_Type = ?", new String[] { String.valueOf(member_code), game_type } ,null ,null ,"Training_Date DESC" ,"90");
		}

		
		int rate = 0;
		
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			int correct = cursor.getInt(cursor.getColumnIndex("Correct_Number"));
			int time = cursor.getInt(cursor.getColumnIndex("Training_Time"));
			// Integer division drops the fraction: 45 correct over time 10 gives 4, and 7 over 3
			// gives 2.
			rate = correct / time;
		}
		
		cursor.close();
		
		return rate;
	}
	
	
	
	/**
	 * Marks every row for this member and date with UpLoad '1', which takes them out of the '0'
	 * filter of the upload queries; returns true whatever the update affected.
	 */
	public boolean updateState(String Member_Code, String date) {
		ContentValues cv = new ContentValues();
		cv.put("UpLoad", "1");
		Database.update(DB_name, cv,  "Member_Code = ? and Training_Date = ?",
				new String[] { String.valueOf(Member_Code), String.valueOf(date) });
		cv.clear();
		return true;
	}
	
	/**
	 * Returns a JSON array string with one object per row whose UpLoad is '0', in cursor order,
	 * and "[]" when there is none. Numeric columns are sent as strings and training_type is always
	 * empty; unlike SelectUPdateUser, no member code is included.
	 */
	public String getUnUploadItem() {
		Cursor cursor = Database.query(DB_name, DB_ary, "UpLoad = '0'", null, null, null, null, null);
		
		
		JSONObject data = null;
		JSONArray members = new JSONArray();
		
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			while(!cursor.isAfterLast()) {
				try {
					data = new JSONObject();
					data.put("add_time", cursor.getString(cursor.getColumnIndex("Training_Date")));
					data.put("training_type", "");
					data.put("game_type", cursor.getString(cursor.getColumnIndex("Game_Type")));
					data.put("weeks_number", String.valueOf(cursor.getInt(cursor.getColumnIndex("Weeks_Number"))));
					data.put("training_time", String.valueOf(cursor.getInt(cursor.getColumnIndex("Training_Time"))));
					data.put("difficulty", String.valueOf(cursor.getInt(cursor.getColumnIndex("difficulty"))));
					data.put("total_number", String.valueOf(cursor.getInt(cursor.getColumnIndex("Total_Number"))));
					data.put("answer_number", String.valueOf(cursor.getInt(cursor.getColumnIndex("Correct_Number"))));
					data.put("total_score", String.valueOf(cursor.getInt(cursor.getColumnIndex("Score"))));
					data.put("avg_speed", cursor.getString(cursor.getColumnIndex("Avg_Speed")));
					data.put("calories", cursor.getString(cursor.getColumnIndex("Calories")));
					data.put("progress", String.valueOf(cursor.getInt(cursor.getColumnIndex("Progress"))));
					
					members.put(data);
					cursor.moveToNext();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		cursor.close();
		
		return members.toString();
	}
	
	
	
	/**
	 * Collects Correct_Number from every matching row in cursor order; the game number is put into
	 * the SQL text as a quoted literal while the user id is bound.
	 */
	public ArrayList<Integer> SelectScore(int Game_type, String user_ID) {
		Cursor cursor = Database.query(DB_name, new String[] { "Correct_Number" }, "Training_Item='" + Game_type + "' and User_ID=?", new String[] { String.valueOf(user_ID) },null,null,null, null);
		ArrayList<Integer> int_ary = new ArrayList<Integer>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			int_ary.add(cursor.getInt(cursor.getColumnIndex("Correct_Number")));
		}
		return int_ary;
	}
	
	/**
	 * Returns the training dates of the member's newest rows, newest first and at most 90, so the
	 * list size is the number of those rows.
	 */
	public ArrayList<String> SelectDateSize(String member_code) {
		Cursor cursor = Database.query(DB_name, DB_ary, "Member_Code=?", new String[] { String.valueOf(member_code) }, null, null, "Training_Date DESC", "90");
		ArrayList<String> string_ary = new ArrayList<String>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			string_ary.add(cursor.getString(cursor.getColumnIndex("Training_Date")));
		}
		cursor.close();
		
		return string_ary;
	}
	
	
	
	/**
	 * Returns one row's values for the date and game number as a map, or a map of fixed defaults
	 * (level 1, time 3, zeros and empty strings) when nothing matches. With adjust 0 the score is
	 * rescaled by training time; any other value keeps the stored score, as SelectRecord does with
	 * 1.
	 */
	public HashMap<String, Object> SelectDate(String time_date, int Game_Type, int adjust) {
		Cursor cursor = Database.query(DB_name, DB_ary, "Training_Date=? and Training_Item='" + Game_Type + "'", new String[] { String.valueOf(time_date) }, null, null,
				null, "1");
		HashMap<String, Object> data = new HashMap<String, Object>();
		
		if (cursor.moveToFirst()) {
			int time = cursor.getInt(cursor.getColumnIndex("Training_Time"));
			int score = cursor.getInt(cursor.getColumnIndex("Score"));
			
			if (adjust == 0) {
				
				// scale the raw score by training time, depending on the game
				float scoree = score;
				// Game numbers other than 0 to 3 fall through the switch and keep the stored
				// score.
				switch (Game_Type) {
				case 0:
				case 1:
					// Games 0 and 1: score times time times 60, over 100; score 50 and time 3 give
					// 50*180/100 = 90.
					scoree = (scoree * ((float) time * 60)) / 100;
					break;
				case 2:
					// Game 2: score times 1.35 times time; score 50 and time 3 give about 202.5,
					// truncated to 202 below.
					scoree = scoree * (1.35f * (float) time);
					break;
				case 3:
					scoree = scoree * (1.68f * (float) time);
					break;
				}
				// The cast truncates toward zero, dropping any fraction.
				score = (int) scoree;
			}

			data.put("Training_Level", cursor.getInt(cursor.getColumnIndex("Training_Level")));
			data.put("Training_Time", time);
			data.put("Training_Number", cursor.getInt(cursor.getColumnIndex("Training_Number")));
			data.put("Correct_Number", cursor.getInt(cursor.getColumnIndex("Correct_Number")));
			data.put("Correct_Time", cursor.getString(cursor.getColumnIndex("Correct_Time")));
			data.put("Score", score);
			data.put("Ask_Level", cursor.getString(cursor.getColumnIndex("Ask_Level")));
			data.put("Correct_Level", cursor.getString(cursor.getColumnIndex("Correct_Level")));
			data.put("Correct_Rate", cursor.getString(cursor.getColumnIndex("Correct_Rate")));
			data.put("Integration", cursor.getString(cursor.getColumnIndex("Integration")));
			
		} else {
			data.put("Training_Level", 1);
			data.put("Training_Time", 3);
			data.put("Training_Number", 0);
			data.put("Correct_Number", 0);
			data.put("Correct_Time", "");
			data.put("Score", 0);
			data.put("Ask_Level", "");
			data.put("Correct_Level", "");
			data.put("Integration", "");
		}
		return data;
	}

	/**
	 * Returns the first row the query yields for the date, from any member or game, with its raw
	 * score. If nothing matches, the defaults are 99 for Training_Item and Training_Level, 3 for
	 * Training_Time, and 0 or empty text elsewhere.
	 */
	public HashMap<String, Object> SelectRecordFromDate(String time_date) {
		Cursor cursor = Database.query(DB_name, DB_ary, "Training_Date=?", new String[] { String.valueOf(time_date) }, null, null,
				null, null);
		HashMap<String, Object> data = new HashMap<String, Object>();
		
		if (cursor.moveToFirst()) {
			int time = cursor.getInt(cursor.getColumnIndex("Training_Time"));
			int score = cursor.getInt(cursor.getColumnIndex("Score"));
			data.put("Training_Item", cursor.getInt(cursor.getColumnIndex("Training_Item")));
			data.put("Training_Level", cursor.getInt(cursor.getColumnIndex("Training_Level")));
			data.put("Training_Time", time);
			data.put("Training_Number", cursor.getInt(cursor.getColumnIndex("Training_Number")));
			data.put("Correct_Number", cursor.getInt(cursor.getColumnIndex("Correct_Number")));
			data.put("Correct_Time", cursor.getString(cursor.getColumnIndex("Correct_Time")));
			data.put("Ask_Level", cursor.getString(cursor.getColumnIndex("Ask_Level")));
			data.put("Correct_Level", cursor.getString(cursor.getColumnIndex("Correct_Level")));
			data.put("Correct_Rate", cursor.getString(cursor.getColumnIndex("Correct_Rate")));
            data.put("Integration", cursor.getString(cursor.getColumnIndex("Integration")));
            data.put("Score", score);
		} else {
            data.put("Training_Item", 99);
			data.put("Training_Level", 99);
			data.put("Training_Time", 3);
			data.put("Training_Number", 0);
			data.put("Correct_Number", 0);
			data.put("Correct_Time", "");
			data.put("Score", 0);
			data.put("Ask_Level", "");
			data.put("Correct_Level", "");
			data.put("Correct_Rate", 0);
            data.put("Integration", "");
		}
		cursor.close();
		return data;
	}
	
	/**
	 * Like SelectDateSize but with no ordering and no 90-row limit, so it lists the date of every
	 * row for the member in query order.
	 */
	public ArrayList<String> GetDateDataFromUid(String member_code) {
		Cursor cursor = Database.query(DB_name, DB_ary, "Member_Code=?", new String[] { String.valueOf(member_code) }, null, null, null, null);
		ArrayList<String> string_ary = new ArrayList<String>();
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			string_ary.add(cursor.getString(cursor.getColumnIndex("Training_Date")));
		}
		cursor.close();
		return string_ary;
	}
	
	/**
	 * Builds a grid of 5 lists, one per game number 0 to 4, each holding the SelectDate map for
	 * every date in date_ary in the same order, with adjust 1 so scores are not rescaled. Missing
	 * date and game pairs get SelectDate's default map, so each inner list has date_ary.size()
	 * entries.
	 */
	public ArrayList<ArrayList<HashMap<String, Object>>> SelectRecord(ArrayList<String> date_ary) {
		ArrayList<ArrayList<HashMap<String, Object>>> record_ary = new ArrayList<ArrayList<HashMap<String, Object>>>();
		for (int i = 0; i < 5; i++) {

			ArrayList<HashMap<String, Object>> Game_data = new ArrayList<HashMap<String, Object>>();
			for (int j = 0; j < date_ary.size(); j++) {
				HashMap<String, Object> date_data = SelectDate(date_ary.get(j), i, 1);
				Game_data.add(j, date_data);
			}
			record_ary.add(Game_data);
		}
		return record_ary;
	}

	/**
	 * True when at least one row has this date and member; the query fetches at most one row
	 * because only existence matters, and InsertData uses it to choose between insert and update.
	 */
	public boolean SelectExist(String Member_Code, String Date) {
		Boolean return_value = false;
		Cursor cursor = Database.query(DB_name, DB_ary, "Training_Date = ? and Member_Code = ?", new String[] { String.valueOf(Date), String.valueOf(Member_Code) } ,null ,null ,null ,"1");
		if (cursor.moveToFirst()) {
			return_value = true;
		}
		cursor.close();
		return return_value;
	}
	
	/**
	 * Drops the RECORD table with all its rows, then recreates it empty through the inherited
	 * CREATE_RECORD.
	 */
	public void cleanTable() {
		Database.execSQL("DROP TABLE IF EXISTS RECORD");
		CREATE_RECORD();
	}
	
	
	
	// ------------------ upload method ------------------------- //
	
	public JSONArray SelectUPdateUser() {
		// Builds the upload payload from rows whose UpLoad is '0', adding the member code as
		// "email".
		ArrayList<String> UserAry = new ArrayList<String>();
		// Same '0' filter as getUnUploadItem; rows are then read by position, one JSON object
		// each.
		Cursor cursor = Database.query(DB_name, DB_ary,"UpLoad ='0'", null, null, null, null, null);
		if(Variable.DEBUG_MODE){
			Log.d("", "samcursor＝" + cursor.getCount());
		}
		
		JSONObject datas = null;
		JSONArray UserData = new JSONArray(); 

		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				datas = new JSONObject();
				cursor.moveToPosition(i);
				// A JSONException skips only the current row, since its object is added to the
				// array after all its puts succeed.
				try {
					datas.put("email", cursor.getString(cursor.getColumnIndex("Member_Code")));
					datas.put("add_time", cursor.getString(cursor.getColumnIndex("Training_Date")));
					datas.put("training_type", "");
					datas.put("game_type", cursor.getString(cursor.getColumnIndex("Game_Type")));
					// weeks_number is always sent as "1" here, whatever the stored column holds.
					datas.put("weeks_number", "1");
					datas.put("training_time", String.valueOf(cursor.getInt(cursor.getColumnIndex("Training_Time"))));
					datas.put("difficulty", String.valueOf(cursor.getInt(cursor.getColumnIndex("difficulty"))));
					datas.put("total_number", String.valueOf(cursor.getInt(cursor.getColumnIndex("Total_Number"))));
					datas.put("answer_number", String.valueOf(cursor.getInt(cursor.getColumnIndex("Correct_Number"))));
					datas.put("total_score", String.valueOf(cursor.getInt(cursor.getColumnIndex("Score"))));
					datas.put("avg_speed", cursor.getString(cursor.getColumnIndex("Avg_Speed")));
					datas.put("calories", cursor.getString(cursor.getColumnIndex("Calories")));
					// progress is read as a string here, whereas getUnUploadItem reads it as an
					// int.
					datas.put("progress", cursor.getString(cursor.getColumnIndex("Progress")));
					
					
					UserData.put(datas);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		cursor.close();
		return UserData;
	}
	
	//上傳完成關閉上傳旗標
	public void ClearUploadFlag() {
		ContentValues cv = new ContentValues();
		cv.put("UpLoad", "true");
		// Sets UpLoad to the text "true" on rows whose Training_Code equals the field, which is
		// concatenated into the SQL. Any value other than '0' keeps those rows out of both upload
		// queries.
		Database.update(DB_name, cv, "Training_Code='" + Training_Code + "'", null);
		cv.clear();
	}
	
}

/*
 * Mirrors a row of the SYSTEM table in public fields. The constructor loads the first stored row
 * into the fields with Select, then calls Update, which asks Variable for the current week of year
 * and date. Callers change fields and call Save, which writes them back to the row whose VerID is
 * 7.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dalrito.library.Variable;

public class SystemDB extends DataBaseClass {

	private final String DB_name = "SYSTEM";
	private final String[] DB_ary = { "VerID", "lastMAC", "lastUpdate_Week", "account", "password", "community_name", "community_id", "lastUpdate_Day", "set_timestamps", "is_buy" };

	/**
	 * Starts at 7, the same value Save matches on; Select overwrites it with the stored value when
	 * a row exists.
	 */
	public int VerID = 7;
	public String lastMAC;
	public int lastUpdate_Week;
	public String lastUpdate_Day;
	public String account;
	public String password;
	public String community_name;
	public String community_id;
	public long set_timestamps;
	public int is_buy;

	
	public SystemDB(Context context) {
		super(context);
		Select();
		Update();
	}

	public void Save() {
		ContentValues cv = new ContentValues();
		cv.put("VerID", VerID);
		cv.put("lastMAC", lastMAC);
		cv.put("lastUpdate_Week", lastUpdate_Week);
		cv.put("lastUpdate_Day", lastUpdate_Day);
		cv.put("account", account);
		cv.put("password", password);
		cv.put("community_name", community_name);
		cv.put("community_id", community_id);
		cv.put("set_timestamps", set_timestamps);
		cv.put("is_buy", is_buy);		
		// Update only: if no row has VerID 7, nothing is written and no row is created.
		Database.update(DB_name, cv, "VerID='7'", null);		
		cv.clear();
	}

	public void Select() {
		// The seventh argument is the orderBy text, so rows are sorted by their first column and
		// only the first is read; with no row, the fields keep VerID 7 and Java defaults.
		Cursor cursor = Database.query(DB_name, DB_ary, null, null, null, null, "1");
		if (cursor.moveToFirst()) {
			VerID = cursor.getInt(cursor.getColumnIndex("VerID"));
			lastMAC = cursor.getString(cursor.getColumnIndex("lastMAC"));
			lastUpdate_Week = cursor.getInt(cursor.getColumnIndex("lastUpdate_Week"));
			lastUpdate_Day = cursor.getString(cursor.getColumnIndex("lastUpdate_Day"));
			account = cursor.getString(cursor.getColumnIndex("account"));
			password = cursor.getString(cursor.getColumnIndex("password"));
			community_name = cursor.getString(cursor.getColumnIndex("community_name"));
			community_id = cursor.getString(cursor.getColumnIndex("community_id"));
			set_timestamps = cursor.getLong(cursor.getColumnIndex("set_timestamps"));
			is_buy = cursor.getInt(cursor.getColumnIndex("is_buy"));
			
			if(Variable.DEBUG_MODE)
                Log.d("Asiz", "datasam = " + account + " , kim = " + community_id);
		
		}
		cursor.close();
	}

	/**
	 * Calls Variable.GetWeekOfYear and Variable.GetDate and keeps nothing from them in this
	 * object's fields.
	 */
	public void Update() {
		Variable.GetWeekOfYear();
		Variable.GetDate();
	}

	
}

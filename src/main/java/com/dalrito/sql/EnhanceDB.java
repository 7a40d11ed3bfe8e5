/*
 * Reads and writes the ENHANCE table, which holds one row per training item with its time, level
 * and priority, through the static Database inherited from DataBaseClass. The super constructor
 * opens the database, running onCreate or onUpgrade if needed, before InitData seeds any missing
 * default rows. As a result, items 0, 1, 2, 50 and 99 are present once construction finishes. Save
 * writes the public fields, while UpdateValue takes its values as arguments; both only update
 * existing rows.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.dalrito.data.EnhanceData;

import java.util.ArrayList;

public class EnhanceDB extends DataBaseClass {

    private final String DB_name = "ENHANCE";
    /**
     * Inputs for Save: set all four, with Training_Item naming the row to overwrite.
     */
    public int Training_Item, Training_Time, Training_Level, Training_Priority;
    private final String[] DB_ary = { "Training_Item", "Training_Time", "Training_Level", "Training_Priority" } ;

    public EnhanceDB(Context context) {
        super(context);
        InitData();
    }


    public void Save(){
        ContentValues cv=new ContentValues();
        cv.put("Training_Item", Training_Item);
        cv.put("Training_Time", Training_Time);
        cv.put("Training_Level", Training_Level);
        cv.put("Training_Priority",Training_Priority);
        // Training_Item is an INT column, so SQLite compares the quoted number as an integer; with
        // no matching row nothing is written, since update never inserts.
        Database.update(DB_name,cv,"Training_Item='" + Training_Item + "'", null);
        cv.clear();
    }

    public int SelectTime(int index)
    {
        // Example: item 50 with a stored time of 1 returns 1; an item with no row, such as 7,
        // returns the fallback 3.
        Cursor c = Database.query(DB_name,new String[]{"Training_Time"},"Training_Item='"+index+"'", null, null, null, null, "1");
        if(c.moveToFirst()) {
            int time = c.getInt(c.getColumnIndex("Training_Time"));
            c.close();
            return time;
        }
        c.close();
        return 3;
    }

    public ArrayList<EnhanceData> SelectAll()
    {
        Cursor c = Database.query(DB_name,DB_ary,null, null, null, null, null, null);
        final ArrayList<EnhanceData> Items = new ArrayList<>();
        // Rows come in whatever order the query returns, since no ORDER BY is given.
        for(int i = 0 ; i < c.getCount() ; i++)
        {
            c.moveToPosition(i);
            EnhanceData data = new EnhanceData();
            data.setTraining_Item(c.getInt(c.getColumnIndex("Training_Item")));
            data.setTraining_Time(c.getInt(c.getColumnIndex("Training_Time")));
            data.setTraining_Level(c.getInt(c.getColumnIndex("Training_Level")));
            data.setTraining_Priority(c.getInt(c.getColumnIndex("Training_Priority")));
            Items.add(data);
        }
        c.close();

        return Items;
    }

    /**
     * Training_Priority is left as it was.
     */
    public void UpdateValue(int code, int time, int lv)
    {
        // As with Save, an unknown code matches no row, and nothing is added.
        ContentValues cv=new ContentValues();
        cv.put("Training_Time",time);
        cv.put("Training_Level",lv);
        Database.update(DB_name,cv,"Training_Item='" + code + "'", null);
    }

    public boolean SelectExist(int item)
    {
        Cursor c = Database.query(DB_name,DB_ary,"Training_Item='"+item+"'", null, null, null, null, "1");
        // An empty cursor means the item has no row; otherwise moveToFirst confirms the first of
        // at most one row (limit "1").
        if(c.getCount() <= 0) {
            c.close();
            return false;
        }
        boolean exist = c.moveToFirst();
        c.close();
        return exist;
    }

    // Inserts a default row for each training item that is not stored yet
    private void InitData()
    {
        // Each default has Training_Time 1, Training_Level 1 and a Training_Priority equal to its
        // item number; an existing row is left untouched, so edited values survive later
        // constructions.
        if(!SelectExist(0))
        {
            ContentValues cv=new ContentValues();
            cv.put("Training_Item", 0);
            cv.put("Training_Time", 1);
            cv.put("Training_Level", 1);
            cv.put("Training_Priority",0);
            Database.insert(DB_name,null,cv);
        }
        if(!SelectExist(1))
        {
            ContentValues cv=new ContentValues();
            cv.put("Training_Item", 1);
            cv.put("Training_Time", 1);
            cv.put("Training_Level", 1);
            cv.put("Training_Priority",1);
            Database.insert(DB_name,null,cv);
        }
        if(!SelectExist(2))
        {
            ContentValues cv=new ContentValues();
            cv.put("Training_Item", 2);
            cv.put("Training_Time", 1);
            cv.put("Training_Level", 1);
            cv.put("Training_Priority",2);
            Database.insert(DB_name,null,cv);
        }
        if(!SelectExist(50))
        {
            ContentValues cv=new ContentValues();
            cv.put("Training_Item", 50);
            cv.put("Training_Time",1);
            cv.put("Training_Level", 1);
            cv.put("Training_Priority",50);
            Database.insert(DB_name,null,cv);
        }
        if(!SelectExist(99))
        {
            ContentValues cv=new ContentValues();
            cv.put("Training_Item", 99);
            cv.put("Training_Time",1);
            cv.put("Training_Level", 1);
            cv.put("Training_Priority",99);
            Database.insert(DB_name,null,cv);
        }
    }
}

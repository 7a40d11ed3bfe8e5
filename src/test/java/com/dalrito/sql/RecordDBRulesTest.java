package com.dalrito.sql;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The previous round a new round's progress is measured against (GameActivity.getRecord:
 * hits per minute now minus getProgress; 0 from getProgress means a first round, shown as 100).
 */
@RunWith(RobolectricTestRunner.class)
public class RecordDBRulesTest {

    private RecordDB db;

    private void round(String member, String date, String type, int level, int hits, int minutes) {
        db.Training_Date = date;
        db.Member_Code = member;
        db.Game_Type = type;
        db.difficulty = level;
        db.Correct_Number = hits;
        db.Training_Time = minutes;
        db.UpLoad = "0";
        db.InsertData();
    }

    @Test
    public void progressBaseIsHitsPerMinuteOfTheMembersNewestRoundOfThatGame() {
        db = new RecordDB(RuntimeEnvironment.getApplication());
        round("A", "2024-03-09 10:00:00", "ka02", 2, 20, 5);
        round("A", "2024-03-10 09:00:00", "ka02", 3, 31, 5);
        round("A", "2024-03-09 23:00:00", "ka02", 3, 90, 5);
        round("B", "2024-03-11 09:00:00", "ka02", 3, 50, 5);
        round("A", "2024-03-12 09:00:00", "ka03", 3, 80, 5);
        round("A", "2024-03-08 09:00:00", "ka01", 4, 24, 3);

        assertEquals(6, db.getProgress("A", 7, "ka02"));   // 31 / 5, any level
        assertEquals(10, db.getProgress("B", 3, "ka02"));
        assertEquals(8, db.getProgress("A", 4, "ka01"));   // ka01 compares the same level only
        assertEquals(0, db.getProgress("A", 5, "ka01"));
        assertEquals(0, db.getProgress("C", 1, "ka02"));

        round("A", "2024-03-12 09:00:00", "ka02", 3, 40, 5);   // the member's row at that time is this round's
        assertEquals(8, db.getProgress("A", 7, "ka02"));
    }

    /** A phone that had database version 4 gets today's RECORD table. */
    @Test
    public void upgradeFromVersion4RebuildsRecord() {
        Context c = RuntimeEnvironment.getApplication();
        SQLiteDatabase old = c.openOrCreateDatabase("KADACommuityDB", 0, null);
        old.execSQL("CREATE TABLE RECORD( Training_Date TEXT, Member_Code TEXT, Training_Item INT, Score INT)");
        old.execSQL("CREATE TABLE USER( User_ID INTEGER PRIMARY KEY, User_Name TEXT)");
        old.setVersion(4);
        old.close();
        db = new RecordDB(c);
        round("A", "2024-03-09 10:00:00", "ka02", 2, 20, 5);
        assertEquals(4, db.getProgress("A", 2, "ka02"));
    }
}

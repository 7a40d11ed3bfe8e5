/*
 * Opens the app's SQLite file through SQLiteOpenHelper, creating or migrating its five tables and
 * seeding one SYSTEM row. The constructor calls getWritableDatabase, which makes the framework run
 * onCreate or onUpgrade before returning. Both of those store their db argument in the static
 * Database first, because every CREATE_ and INIT_ helper writes through that field rather than a
 * parameter. Since Database is static, every instance and subclass, such as EnhanceDB, shares the
 * connection stored most recently.
 */
package com.dalrito.sql;

import static com.dalrito.library.Variable.DEBUG_MODE;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalrito.library.Variable;

public class DataBaseClass extends SQLiteOpenHelper {

    /**
     * Shared by all instances; reassigned by each constructor call, onCreate and onUpgrade.
     */
    protected static SQLiteDatabase Database;
    /**
     * Raising this makes the framework run onUpgrade on the next open, passing the stored version
     * as oldVersion; INIT_SYSTEM also writes it as the SYSTEM row's key.
     */
    protected static final int DBVersion  = 7;
    protected static final String DBName = "KADACommuityDB";
    protected static final String ID = "_id";

    public DataBaseClass(Context context) {
        super(context, DBName, null, DBVersion);
        Database = getWritableDatabase();
    }

    public void onCreate(SQLiteDatabase db) {
        // Must come before the CREATE_ calls, which use Database; CREATE_SYSTEM must also run
        // before INIT_SYSTEM inserts into that table.
        Database = db;
       CREATE_SYSTEM();
        CREATE_BLE();
        CREATE_RECORD();
        CREATE_ENHANCE();
        CREATE_USER();
        INIT_SYSTEM();
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Database = db;

        // Versions below 6 lose all USER rows. Below 3, every table is rebuilt and SYSTEM is
        // seeded again; 3 and 4 bring RECORD up to date as the steps below would.
        if (oldVersion <6) {
            // Example: an upgrade from 5 to 7 matches none of the inner branches, so only USER is
            // emptied and rebuilt, and the other tables keep their rows.
            db.execSQL("DROP TABLE IF EXISTS USER");
            CREATE_USER();
            if (oldVersion == 3) {
                db.execSQL("ALTER TABLE RECORD ADD COLUMN Training_Type INT");
                db.execSQL("ALTER TABLE RECORD ADD COLUMN Game_Type TEXT");
                db.execSQL("ALTER TABLE RECORD ADD COLUMN Weeks_Number INT");
                db.execSQL("ALTER TABLE RECORD ADD COLUMN difficulty INT");
            } else if (oldVersion == 4) {
                db.execSQL("DROP TABLE IF EXISTS RECORD");
                CREATE_RECORD();
            } else if (oldVersion < 3) {
                db.execSQL("DROP TABLE IF EXISTS BLE");
                db.execSQL("DROP TABLE IF EXISTS ENHANCE");
                db.execSQL("DROP TABLE IF EXISTS RECORD");
                // PRESCRIPTION is dropped here and is not created again by any helper in this
                // class.
                db.execSQL("DROP TABLE IF EXISTS PRESCRIPTION");
                db.execSQL("DROP TABLE IF EXISTS SYSTEM");
                CREATE_SYSTEM();
                CREATE_BLE();
                CREATE_RECORD();
                CREATE_ENHANCE();
                INIT_SYSTEM();
            }
        }
        else {
            // Only an upgrade from exactly 6 reaches case 6 here, since lower versions take the
            // branch above (which also does the RECORD steps of cases 3 and 4).
            if (newVersion > oldVersion) {
                // The switch's statements run inside one transaction; with oldVersion 6, USER is
                // dropped and rebuilt with the current column list, losing its rows.
                db.beginTransaction();
                switch (oldVersion) {
                    case 3:
                        db.execSQL("ALTER TABLE RECORD ADD COLUMN Training_Type INT");
                        db.execSQL("ALTER TABLE RECORD ADD COLUMN Game_Type TEXT");
                        db.execSQL("ALTER TABLE RECORD ADD COLUMN Weeks_Number INT");
                        db.execSQL("ALTER TABLE RECORD ADD COLUMN difficulty INT");
                        db.execSQL("ALTER TABLE USER ADD COLUMN Is_Select INT");
                        db.execSQL("ALTER TABLE USER ADD COLUMN Is_Able INT");
                        db.execSQL("ALTER TABLE USER ADD COLUMN area_member_id INT");
                        break;
                    case 4:
                        db.execSQL("DROP TABLE IF EXISTS RECORD");
                        db.execSQL("ALTER TABLE USER ADD COLUMN Is_Select INT");
                        db.execSQL("ALTER TABLE USER ADD COLUMN Is_Able INT");
                        db.execSQL("ALTER TABLE USER ADD COLUMN area_member_id INT");
                        CREATE_RECORD();
                        break;
                    case 5:
                        db.execSQL("ALTER TABLE USER ADD COLUMN Is_Able INT");
                        db.execSQL("ALTER TABLE USER ADD COLUMN area_member_id INT");
                        break;
                    case 6:
                        db.execSQL("DROP TABLE IF EXISTS USER");
                        CREATE_USER();
                        break;
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                // Logs the constant DBVersion, not the newVersion argument.
                Log.e("DbTrace0620", "database upgrade " + DBVersion);
            } else {

                onCreate(db);
            }
        }
    }

    public void onOpen(SQLiteDatabase db){
        super.onOpen(db);
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    //****************************
    //  USER資料庫
    //****************************
    public void CREATE_USER(){
        if ( DEBUG_MODE ) Log.d("DataBaseClass","CREATE_USER()");
        // IF NOT EXISTS makes a repeat call a no-op, so callers that need the new column set drop
        // USER first. Is_Select, Is_Able and area_member_id sit last, matching the columns the
        // older ALTER steps append.
        Database.execSQL("CREATE TABLE IF NOT EXISTS USER( User_ID INTEGER PRIMARY KEY AUTOINCREMENT, User_Name TEXT, User_Gender TEXT, User_Community TEXT, User_Barcode TEXT, User_Score INT, User_Birth TEXT, User_Birth_Month TEXT, User_Birth_Day TEXT, User_Account TEXT, User_Password TEXT, User_Height TEXT, User_Weight TEXT, Ins_Upload TEXT, Upd_Upload TEXT, Del_Upload TEXT, Average_Score TEXT, Member_Code TEXT, Sync_Date TEXT, Is_Select INT, member_status TEXT, Is_Able INT,  area_member_id INT);");
    }

    //****************************
    //  SYSTEM資料庫
    //****************************
    private void CREATE_SYSTEM(){
        if ( DEBUG_MODE ) Log.d("DataBaseClass","CREATE_SYSTEM()");
        // VerID is the primary key, so only one row per version number can exist.
        Database.execSQL("CREATE TABLE IF NOT EXISTS SYSTEM( VerID INT PRIMARY KEY, lastMAC TEXT, lastUpdate_Week INT, account TEXT, password TEXT, community_name TEXT, community_id TEXT, lastUpdate_Day TEXT, set_timestamps LONG, is_buy INT);");
    }

    //****************************
    //  RECORD資料庫
    //****************************
    public void CREATE_RECORD(){
        if ( DEBUG_MODE ) Log.d("DataBaseClass","CREATE_RECORD()");
        // RECORD has no primary key, so identical rows can be stored more than once.
        Database.execSQL("CREATE TABLE IF NOT EXISTS RECORD( Training_Date TEXT, Member_Code TEXT, Training_Type INT, Game_Type TEXT, Weeks_Number INT, Training_Time INT, difficulty INT, Correct_Number INT, Total_Number INT, Score INT, Correct_Rate FLOAT, Training_Code INT, Avg_Speed TEXT, Calories TEXT, Progress INT, UpLoad TEXT)");
    }

    //****************************
    //  ENHANCE(Prescription)資料庫
    //****************************
    private void CREATE_ENHANCE(){
        Database.execSQL("CREATE TABLE IF NOT EXISTS ENHANCE( Training_Item INT PRIMARY KEY, Training_Time INT, Training_Level INT, Training_Priority INT);");
    }

    //****************************
    //  ble mac address
    //****************************
    private void CREATE_BLE(){
        if ( DEBUG_MODE ) Log.d("DataBaseClass","CREATE_BLE()");
        Database.execSQL("CREATE TABLE IF NOT EXISTS BLE( MAC TEXT PRIMARY KEY);");
    }

    /**
     * Seeds the SYSTEM row with VerID = DBVersion (7), empty account, password and community
     * fields, is_buy "1", and the current week and date from Variable. If a row with that VerID
     * already exists, insert returns -1 rather than throwing.
     */
    private void INIT_SYSTEM(){
        ContentValues cv=new ContentValues();
        cv.put("VerID",DBVersion);
        cv.put("lastMAC","");
        cv.put("lastUpdate_Week",Variable.GetWeekOfYear());
        cv.put("lastUpdate_Day",Variable.GetDate());
        cv.put("account","");
        cv.put("password","");
        cv.put("community_name","");
        cv.put("community_id","");
        // An empty string goes into the LONG column; SQLite keeps it as text because it cannot be
        // converted to a number.
        cv.put("set_timestamps","");
        cv.put("is_buy","1");
        Database.insert("SYSTEM",null,cv);
    }

}

/*
 * Keeps a local SQLite table named USER of members and mirrors one of its rows in this object's
 * public fields, which most single-row methods read or write. The constructor opens the database
 * and calls Select(), so the fields start as the row flagged Is_Select = 1, or as placeholder
 * defaults when no row is flagged. The selection methods move that flag between rows and then
 * reload the fields. Save() and ClearModifyFlag() write the fields back to the row with the same
 * User_ID. MemberData objects become rows through toContentValues and come back out through
 * getCursorToMemberData, and setUpdateAllMemberData uses these to upsert a batch by Member_Code.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.MemberData;
import com.dalrito.library.Variable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserDB extends DataBaseClass {

    /**
     * A second helper, separate from this instance's own DataBaseClass state; Database and
     * setReBuildUser both go through it.
     */
    private DataBaseClass dbHelper;
    /**
     * The one handle that every query, insert, update and delete in this class uses. It comes from
     * getReadableDatabase(), yet this class also writes through it.
     */
    private SQLiteDatabase Database;
    private final String DB_name = "USER";
    /**
     * The public fields below hold the row that Select, SelectFromData or SelectByMember loaded
     * last. Save, InsertData and ClearModifyFlag write them back. A lookup that finds nothing
     * leaves them as they were.
     */
    public int User_ID;
    public String User_Name;
    public String User_Gender;
    public String User_Community;
    public String User_Barcode;
    public int User_Score;
    public String User_Birth;
    public String User_Birth_Month;
    public String User_Birth_Day;
    public String User_Account;
    public String User_Password;
    public String User_Height;
    public String User_Weight;
    public String Ins_Upload;
    public String Upd_Upload;
    public String Del_Upload;
    public String Average_Score;
    public String Member_Code;
    public String Sync_Date;
    public int Is_Select;
    public String member_status;
    /**
     * Defaults to 1, so a member counts as enabled until a loaded row says otherwise. The listing
     * queries treat only 0 as disabled.
     */
    public int Is_Able = 1;
    /**
     * Maps to the lowercase column "area_member_id", not to a column spelled like this field.
     */
    public int Area_Member_Id=1;
    /**
     * Set only by setMember_status, and only ever to true. A later call with different JSON does
     * not clear either flag.
     */
    private boolean haveSubject = false;
    private boolean IsFinish = false;

    /**
     * The projection for most queries. Any column read through getColumnIndex must appear here:
     * otherwise getColumnIndex returns -1, and getInt or getString on that index throws.
     */
    private final String[] DB_ary = new String[]{
            "User_ID",
            "User_Name",
            "User_Gender",
            "User_Community",
            "User_Barcode",
            "User_Score",
            "User_Birth",
            "User_Birth_Month",
            "User_Birth_Day",
            "User_Account",
            "User_Password",
            "User_Height",
            "User_Weight",
            "Ins_Upload",
            "Upd_Upload",
            "Del_Upload",
            "Average_Score",
            "Member_Code",
            "Sync_Date",
            "Is_Select",
            "member_status",
            "Is_Able",
            "area_member_id",


    };

    public UserDB(Context context) {
        super(context);
        if (Variable.DEBUG_MODE) Log.d("userdb", "new UserDB");

        // Opening the database and loading the selected row here means the public fields are
        // filled as soon as construction returns.
        dbHelper = new DataBaseClass(context);
        Database = dbHelper.getReadableDatabase();
        Select();
    }

    /**
     * 選取第一筆選取使用者
     */
    public void Select() {
        if (Variable.DEBUG_MODE) Log.d("userdb", "Select");
        // The last argument limits the result to one row. If several rows carry Is_Select = 1, the
        // query gives no order, so it does not fix which of them is loaded.
        Cursor cursor = Database.query(DB_name, DB_ary, "Is_Select = 1", null, null, null, "1");
        if (cursor.moveToFirst()) {
            User_ID = cursor.getInt(cursor.getColumnIndex("User_ID"));
            User_Name = cursor.getString(cursor.getColumnIndex("User_Name"));
            User_Gender = cursor.getString(cursor.getColumnIndex("User_Gender"));
            User_Community = cursor.getString(cursor.getColumnIndex("User_Community"));
            User_Barcode = cursor.getString(cursor.getColumnIndex("User_Barcode"));
            User_Score = cursor.getInt(cursor.getColumnIndex("User_Score"));
            User_Birth = cursor.getString(cursor.getColumnIndex("User_Birth"));
            User_Birth_Month = cursor.getString(cursor.getColumnIndex("User_Birth_Month"));
            User_Birth_Day = cursor.getString(cursor.getColumnIndex("User_Birth_Day"));
            User_Account = cursor.getString(cursor.getColumnIndex("User_Account"));
            User_Password = cursor.getString(cursor.getColumnIndex("User_Password"));
            User_Height = cursor.getString(cursor.getColumnIndex("User_Height"));
            User_Weight = cursor.getString(cursor.getColumnIndex("User_Weight"));
            Ins_Upload = cursor.getString(cursor.getColumnIndex("Ins_Upload"));
            Upd_Upload = cursor.getString(cursor.getColumnIndex("Upd_Upload"));
            Del_Upload = cursor.getString(cursor.getColumnIndex("Del_Upload"));
            Average_Score = cursor.getString(cursor.getColumnIndex("Average_Score"));
            Member_Code = cursor.getString(cursor.getColumnIndex("Member_Code"));
            Sync_Date = cursor.getString(cursor.getColumnIndex("Sync_Date"));
            member_status = cursor.getString(cursor.getColumnIndex("member_status"));
            Is_Select = cursor.getInt(cursor.getColumnIndex("Is_Select"));
            Area_Member_Id = cursor.getInt(cursor.getColumnIndex("area_member_id"));
            Is_Able = cursor.getInt(cursor.getColumnIndex("Is_Able"));
        } else {
            // Without a selected row, the fields get placeholder values and nothing is written to
            // the table. User_ID and User_Gender are not set on this path, so they keep whatever
            // they held before.
            User_Name = "no_user";
            User_Community = Variable.NowSystem.community_name;
            User_Barcode = "null";
            User_Score = 0;
            Member_Code = "no_data";
            User_Birth = "2000";
            User_Birth_Month = "01";
            User_Birth_Day = "01";
            User_Account = "null";
            User_Password = "null";

            User_Height = "160";
            User_Weight = "50";

            Upd_Upload= "true";
            Ins_Upload= "true";
            Del_Upload= "true";

            // Four "x-y" pairs separated by semicolons, the same empty average that new rows
            // receive in UpdateInsert and toContentValues.
            Average_Score = "0-0;0-0;0-0;0-0";
            Sync_Date = "2018-01-01 09:00:00";
            member_status = "";
            Is_Select = 1;
            Area_Member_Id=1;
            Is_Able=1;
        }
        Log.d("Nemo","Select() User_Name:"+User_Name);

        // The cursor is closed on both paths, after the fields have been copied out of it.
        cursor.close();
    }

    /**
     * Drops the whole USER table and recreates it through dbHelper, so every member and the
     * current selection are lost. The public fields keep their values until the next Select.
     */
    public void setReBuildUser(){
        Database.execSQL("DROP TABLE IF EXISTS USER");
        dbHelper.CREATE_USER();
    }


    /**
     * Returns every row, including members with Is_Able = 0, unlike SelectAllUser. An empty table
     * gives an empty list.
     */
    public ArrayList<MemberData> getAllMemberData(){
        ArrayList<MemberData> insideList = new ArrayList<MemberData>();
        Cursor cursor = Database.query(DB_name, DB_ary, null, null,
                null, null, null,null);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            MemberData data;
            data=getCursorToMemberData(cursor);
            insideList.add(data);
        }
        cursor.close();
       return insideList;
    }


    /**
     * Matches by Member_Code and writes the update form of toContentValues, so User_ID, the
     * selection, the upload flags, Average_Score and Sync_Date are left as stored. update() returns
     * a row count, so this is true even when no row matched.
     */
    public  boolean updateData(MemberData memberData){
       // Member_Code is the match key. When several rows share the code, all of them get the same
       // values.
       String memberCode =memberData.getMember_code();
        ContentValues cv = toContentValues(memberData, true);
        long update = Database.update(DB_name, cv, "Member_Code = ? ", new String[]{memberCode});
        cv.clear();
        // A failed update would throw rather than return -1, so in practice this returns true
        // whenever no exception occurs.
        return  (update!=-1);
    }

    /**
     * Returns true when at least one row has this Member_Code, so duplicate codes still count as a
     * single "exists".
     */
    public boolean memberExists(String memberCode) {
        Cursor cursor = Database.query(DB_name, null, "Member_Code = ?", new String[]{memberCode}, null, null, null,null);
        boolean exist= cursor.moveToFirst();
        cursor.close();
        Log.d("1206", "會員是否存在 memberCode="+memberCode+" exist="+exist);
        return exist;
    }

    /**
     * Inserts or updates every member by Member_Code inside one transaction. Returns false if the
     * database is closed or the list is null or empty, without touching the table. It also returns
     * false when any single update or insert reports failure, or when one throws.
     */
    public boolean setUpdateAllMemberData(ArrayList<MemberData> updateDataList){
        // An empty list passes the null check. It commits an empty transaction and returns true.
        boolean check=true;

        if (Database!=null && Database.isOpen() && updateDataList!=null){
            Database.beginTransaction();
            try {
                ContentValues cv ;
                for (MemberData memberData:updateDataList){
                    // The check runs inside the same open transaction, so it sees rows inserted
                    // earlier in this batch. If the list holds the same Member_Code twice, the
                    // first copy is inserted and the second updates it.
                    if(memberExists(memberData.getMember_code())){
                        if (!updateData(memberData)){
                            check=false;
                        }
                    }else {
                        cv = toContentValues(memberData, false);
                        long isInsert =Database.insert(DB_name, null, cv);
                        // A failed insert only clears check. The loop goes on, and every row that
                        // did succeed is still committed at setTransactionSuccessful.
                        if (isInsert==-1){
                            check=false;
                        }
                        cv.clear();
                    }
                }
                Database.setTransactionSuccessful();
            }catch (Exception e){
                e.printStackTrace();
                // the batch is rolled back, so no member of it was saved
                check=false;
            }finally {
                // Always ends the transaction. It commits only if setTransactionSuccessful was
                // reached, and otherwise rolls back.
                Database.endTransaction();
            }
        }else {
            check=false;
        }

        return check;
    }
    /**
     * 取出所有使用者
     *
     * @return 使用者清單
     */
    public ArrayList<MemberData> SelectAllUser() {
        ArrayList<MemberData> insideList = new ArrayList<MemberData>(); // 取出的資料放在這，代表一筆資料

        // Only rows with Is_Able other than 0 are listed. Each row goes through
        // getCursorToMemberData, so every map key in SelectAllUser2 has a matching MemberData
        // field here.
        Cursor cursor=Database.query(DB_name, DB_ary, "Is_Able != 0", null,null,null, null,null);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            MemberData m;

            m=getCursorToMemberData(cursor);
            insideList.add(m);
        }
        cursor.close();
        return (insideList);
    }

    /**
     * 取出所有使用者
     *
     * @return 使用者清單
     */
    public ArrayList<HashMap<String, Object>> SelectAllUser2() {
        ArrayList<HashMap<String, Object>> insideList = new ArrayList<HashMap<String, Object>>(); // 取出的資料放在這，代表一筆資料

        // Lists every row with no Is_Able filter. User_ID and Is_Select are stored as Integer,
        // while User_Score is read back as a String. Is_Able and area_member_id are not put into
        // the maps.
        Cursor cursor = Database.query(DB_name, DB_ary, null, null,
                null, null, null,null);

        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            // 建立暫時存取資料的 HashMap
            HashMap<String, Object> temp = new HashMap<String, Object>();
            temp.put("User_ID", cursor.getInt(cursor.getColumnIndex("User_ID")));
            temp.put("User_Name", cursor.getString(cursor.getColumnIndex("User_Name")));
            temp.put("User_Gender", cursor.getString(cursor.getColumnIndex("User_Gender")));
            temp.put("User_Community", cursor.getString(cursor.getColumnIndex("User_Community")));
            temp.put("User_Barcode", cursor.getString(cursor.getColumnIndex("User_Barcode")));
            temp.put("User_Score", cursor.getString(cursor.getColumnIndex("User_Score")));
            temp.put("User_Birth", cursor.getString(cursor.getColumnIndex("User_Birth")));
            temp.put("User_Birth_Month", cursor.getString(cursor.getColumnIndex("User_Birth_Month")));
            temp.put("User_Birth_Day", cursor.getString(cursor.getColumnIndex("User_Birth_Day")));
            temp.put("User_Account", cursor.getString(cursor.getColumnIndex("User_Account")));
            temp.put("User_Password", cursor.getString(cursor.getColumnIndex("User_Password")));
            temp.put("User_Height", cursor.getString(cursor.getColumnIndex("User_Height")));
            temp.put("User_Weight", cursor.getString(cursor.getColumnIndex("User_Weight")));
            temp.put("Ins_Upload", cursor.getString(cursor.getColumnIndex("Ins_Upload")));
            temp.put("Upd_Upload", cursor.getString(cursor.getColumnIndex("Upd_Upload")));
            temp.put("Del_Upload", cursor.getString(cursor.getColumnIndex("Del_Upload")));
            temp.put("Average_Score", cursor.getString(cursor.getColumnIndex("Average_Score")));
            temp.put("Member_Code", cursor.getString(cursor.getColumnIndex("Member_Code")));
            temp.put("Sync_Date", cursor.getString(cursor.getColumnIndex("Sync_Date")));
            temp.put("member_status", cursor.getString(cursor.getColumnIndex("member_status")));
            temp.put("Is_Select", cursor.getInt(cursor.getColumnIndex("Is_Select")));
            insideList.add(temp);
        }
        cursor.close();
        return (insideList);
    }

    /**
     * 取出所有使用者ID
     *
     * @return 使用者清單
     */
    public ArrayList<String> GetAllUserID() {
        // Returns every row's User_ID read as text, in the order the table returns it, with no
        // filter on Is_Able.
        Cursor cursor = Database.query(DB_name, DB_ary, null, null,null, null, null,null);
        ArrayList<String> all_user_id = new ArrayList<String>();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            all_user_id.add(cursor.getString(cursor.getColumnIndex("User_ID")));
        }
        cursor.close();
        return all_user_id;
    }

    /**
     * 取出指定的磁卡ID的資料
     *
     * @param Column 指定的欄位
     * @param data   指定的欄位值
     * @return 有無資料
     */
    public boolean SelectFromData(String Column, String data) {
        Boolean Exist = false;
        // Column is joined straight into the WHERE text as a column name, while data is bound as
        // an argument. Column must therefore be a real column of USER, or the query throws. At
        // most one row is read.
        Cursor cursor = Database.query(DB_name, DB_ary, Column + "=?",
                new String[]{String.valueOf(data)}, null, null, null, "1");
        // Only a match overwrites the public fields. With no match they keep their earlier values
        // and the method returns false.
        if (cursor.moveToFirst()) {
            Exist = true;
            Log.d("UserDB", "SelectFromData cursor size:"+cursor.getCount());
            User_ID = cursor.getInt(cursor.getColumnIndex("User_ID"));
            User_Name = cursor.getString(cursor.getColumnIndex("User_Name"));
            User_Gender = cursor.getString(cursor.getColumnIndex("User_Gender"));
            User_Community = cursor.getString(cursor
                    .getColumnIndex("User_Community"));
            User_Barcode = cursor
                    .getString(cursor.getColumnIndex("User_Barcode"));
            User_Score = cursor.getInt(cursor.getColumnIndex("User_Score"));
            User_Birth = cursor.getString(cursor.getColumnIndex("User_Birth"));
            User_Birth_Month = cursor.getString(cursor
                    .getColumnIndex("User_Birth_Month"));
            User_Birth_Day = cursor.getString(cursor
                    .getColumnIndex("User_Birth_Day"));
            User_Account = cursor.getString(cursor
                    .getColumnIndex("User_Account"));
            User_Password = cursor.getString(cursor
                    .getColumnIndex("User_Password"));
            User_Height = cursor
                    .getString(cursor.getColumnIndex("User_Height"));
            User_Weight = cursor
                    .getString(cursor.getColumnIndex("User_Weight"));
            Ins_Upload = cursor
                    .getString(cursor.getColumnIndex("Ins_Upload"));
            Upd_Upload = cursor
                    .getString(cursor.getColumnIndex("Upd_Upload"));
            Del_Upload = cursor
                    .getString(cursor.getColumnIndex("Del_Upload"));
            Average_Score = cursor.getString(cursor
                    .getColumnIndex("Average_Score"));
            Member_Code = cursor.getString(cursor
                    .getColumnIndex("Member_Code"));
            Sync_Date = cursor.getString(cursor.getColumnIndex("Sync_Date"));
            member_status = cursor.getString(cursor.getColumnIndex("member_status"));
            Is_Select = cursor.getInt(cursor.getColumnIndex("Is_Select"));
            Area_Member_Id = cursor.getInt(cursor.getColumnIndex("area_member_id"));
            Is_Able = cursor.getInt(cursor.getColumnIndex("Is_Able"));


        }
        cursor.close();
        return (Exist);
    }

    /**
     * 新增訓練者基本資料
     */
    public void InsertData() {
        if (Variable.DEBUG_MODE) Log.d("userdb", "InsertData");
        if (Variable.DEBUG_MODE) {
            Log.d("UserDB", "============ Insert user Data ============");
            Log.d("UserDB", "User_ID = " + User_ID);
            Log.d("UserDB", "User_Name = " + User_Name);
            Log.d("UserDB", "User_Gender = " + User_Gender);
            Log.d("UserDB", "User_Community = " + User_Community);
            Log.d("UserDB", "User_Barcode = " + User_Barcode);
            Log.d("UserDB", "User_Score = " + User_Score);
            Log.d("UserDB", "User_Birth = " + User_Birth);
            Log.d("UserDB", "User_Birth_Month = " + User_Birth_Month);
            Log.d("UserDB", "User_Birth_Day = " + User_Birth_Day);
            Log.d("UserDB", "User_Account = " + User_Account);
            Log.d("UserDB", "Average_Score = " + Average_Score);
            Log.d("UserDB", "Member_Code = " + Member_Code);
            Log.d("UserDB", "Sync_Date = " + Sync_Date);
            Log.d("Orin",  "===================================");
        }
        // A new User_ID first clears the flag on the currently selected row, then inserts with
        // Is_Select forced to 1. As a result, the inserted member becomes the selection, whatever
        // the Is_Select field holds.
        if (!SelectUserIDExist(User_ID)) {
            setCancelLastSelect();
            ContentValues cv = new ContentValues();
            cv.put("User_ID", User_ID);
            cv.put("User_Name", User_Name);
            cv.put("User_Gender", User_Gender);
            cv.put("User_Community", User_Community);
            cv.put("User_Barcode", User_Barcode);
            cv.put("User_Score", User_Score);
            cv.put("User_Birth", User_Birth);
            cv.put("User_Birth_Month", User_Birth_Month);
            cv.put("User_Birth_Day", User_Birth_Day);
            cv.put("User_Account", User_Account);
            cv.put("User_Password", User_Password);
            cv.put("User_Height", User_Height);
            cv.put("User_Weight", User_Weight);
            cv.put("Ins_Upload", Ins_Upload);
            cv.put("Upd_Upload", Upd_Upload);
            cv.put("Del_Upload", Del_Upload);
            cv.put("Average_Score", Average_Score);
            cv.put("Member_Code", Member_Code);
            cv.put("Sync_Date", Sync_Date);
            cv.put("member_status", member_status);
            cv.put("Is_Select", 1);
            cv.put("area_member_id", Area_Member_Id);
            cv.put("Is_Able", Is_Able);
            // The value that insert returns is not checked, so a failed insert leaves no trace
            // here.
            Database.insert(DB_name, null, cv);
        } else {
            if (Variable.DEBUG_MODE) Log.d("UserDB", "====User_ID is exist");
            // An existing User_ID turns into an update of that row from the current fields, and
            // the selection stays as it is.
            Save();
        }
    }

    /**
     * 取得目前選取訓練者ID和姓名
     */
    public void getNowSelectUser() {
        // A flagged row counts only if it is also enabled. A selected but disabled member
        // therefore sends control to onSelectFirst, which flags the newest enabled member.
        Cursor cursor = Database.query(DB_name, DB_ary, "Is_Select = 1 and Is_Able != 0", null, null, null, null,null);
        boolean selected = cursor.moveToFirst();
        cursor.close();

        if (selected) {
            Select();
        } else {
            onSelectFirst();
        }
    }
    /**
     * Clears the flag on the first selected row found, together with every row that shares its
     * Member_Code. Other selected rows with different codes stay selected. The result is always
     * true.
     */
    public boolean setCancelLastSelect() {
        Cursor cursor = Database.query(DB_name, DB_ary, "Is_Select = 1", null, null, null, null,null);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            String memberCode = cursor.getString(cursor.getColumnIndex("Member_Code"));
            ContentValues cv = new ContentValues();
            cv.put("Is_Select", 0);
            Database.update(DB_name, cv, "Member_Code = ?", new String[]{String.valueOf(memberCode)});
            cv.clear();
        }
        cursor.close();

        return  true;
    }

    /**
     * Flags every row with this Member_Code without clearing any other selection, then reloads the
     * fields through Select(). The result is always true, whether or not a row matched.
     */
    public boolean onSelectNowUser(String memberCode) {

        ContentValues cv = new ContentValues();
        cv.put("Is_Select", 1);
        Database.update(DB_name, cv, "Member_Code = ?", new String[]{String.valueOf(memberCode)});
        cv.clear();
        Select();

        return true;
    }

    public boolean onSelectFirst() {
        // Enabled rows are sorted by User_ID from highest to lowest, so the highest ID is flagged.
        // With enabled IDs 3, 7 and 5, for example, the row with ID 7 becomes selected.
        Cursor cursor = Database.query(DB_name, DB_ary, "Is_Able != 0", null, null, null, "User_ID DESC",null);

        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                String memberCode = cursor.getString(cursor.getColumnIndex("Member_Code"));
                ContentValues cv = new ContentValues();
                // 預設選取第一筆的使用者
                cv.put("Is_Select", 1);
                Database.update(DB_name, cv, "Member_Code = ?", new String[]{String.valueOf(memberCode)});
                cv.clear();
            }
        }

        // Runs even when no enabled row exists. In that case Select() either loads an already
        // flagged row or falls back to the placeholder defaults.
        Select();
        cursor.close();
        return true;
    }

    /**
     * The next ID is one past the number that GetUserNumber returns. On an empty table that number
     * is 1, so the result is "2".
     */
    public String GetUserID(String account) {
        int CommunityNumber = 0;

        CommunityNumber = GetUserNumber();

        if (Variable.DEBUG_MODE) Log.d("userdb", "kit0926 usercount=" +CommunityNumber);
        // 產生ID
        return String.format("%d", CommunityNumber + 1);
    }

    /**
     * 使用ID查詢是否有資料
     *
     * @param id 查詢ID
     * @return 有無資料
     */
    public boolean SelectUserIDExist(int id) {
        Boolean exist = false;
        // The int is joined into the WHERE text. At most one row is fetched, because only its
        // presence matters.
        Cursor cursor = Database.query(DB_name, DB_ary, "User_ID = " + id, null,
                null, null, null, "1");
        if (cursor.moveToFirst()) {
            exist = true;
        }
        cursor.close();
        return (exist);
    }

    /**
     * 使用會員編號查詢使用者
     *
     * @param id 查詢的會員編號
     */
    public void SelectByMember(String id) {
        // The lookup is by Member_Code and is limited to one row. A miss only logs in debug mode
        // and leaves the public fields unchanged.
        Cursor cursor = Database.query(DB_name, DB_ary,
                "Member_Code=?", new String[]{String.valueOf(id)}, null, null, null, "1");
        if (cursor.moveToFirst()) {
            User_ID = cursor.getInt(cursor.getColumnIndex("User_ID"));
            User_Name = cursor.getString(cursor.getColumnIndex("User_Name"));
            User_Gender = cursor.getString(cursor.getColumnIndex("User_Gender"));
            User_Community = cursor.getString(cursor
                    .getColumnIndex("User_Community"));
            User_Barcode = cursor
                    .getString(cursor.getColumnIndex("User_Barcode"));
            User_Score = cursor.getInt(cursor.getColumnIndex("User_Score"));
            User_Account = cursor.getString(cursor
                    .getColumnIndex("User_Account"));
            User_Password = cursor.getString(cursor
                    .getColumnIndex("User_Password"));
            User_Birth = cursor.getString(cursor.getColumnIndex("User_Birth"));
            User_Birth_Month = cursor.getString(cursor
                    .getColumnIndex("User_Birth_Month"));
            User_Birth_Day = cursor.getString(cursor
                    .getColumnIndex("User_Birth_Day"));
            User_Height = cursor
                    .getString(cursor.getColumnIndex("User_Height"));
            User_Weight = cursor
                    .getString(cursor.getColumnIndex("User_Weight"));
            Ins_Upload = cursor
                    .getString(cursor.getColumnIndex("Ins_Upload"));
            Upd_Upload = cursor
                    .getString(cursor.getColumnIndex("Upd_Upload"));
            Del_Upload = cursor
                    .getString(cursor.getColumnIndex("Del_Upload"));
            Average_Score = cursor.getString(cursor
                    .getColumnIndex("Average_Score"));
            Member_Code = cursor.getString(cursor
                    .getColumnIndex("Member_Code"));
            Sync_Date = cursor.getString(cursor.getColumnIndex("Sync_Date"));
            member_status = cursor.getString(cursor.getColumnIndex("member_status"));
            Is_Select = cursor.getInt(cursor.getColumnIndex("Is_Select"));
            Area_Member_Id = cursor.getInt(cursor.getColumnIndex("area_member_id"));
            Is_Able = cursor.getInt(cursor.getColumnIndex("Is_Able"));

        } else {
            if (Variable.DEBUG_MODE) Log.d("UserDB", "SelectByMember not found Member_Code=" + id);
        }
        cursor.close();
    }


    /**
     * 產生使用者ID時用到，先取得社區已有多少個使用者
     */
    public int GetCommunityNumber(String user_barcode) {
        Cursor cursor = Database.query(DB_name, DB_ary,
                "User_Community=?", new String[]{String.valueOf(user_barcode)}, null, null,
                null,null);
        int count = cursor.getCount();
        cursor.close();
        return (count);
    }

    /**
     * 產生個人識別碼時用(拿社區編號+前兩個固定加上訓練者個數為個人編號)
     */
    public int GetUserNumber() {
        int MaxID = 1;
        // Rows are sorted by Member_Code as text, so moveToLast reaches the greatest code in that
        // order. With no rows the result stays 1.
        Cursor cursor = Database.query(DB_name, DB_ary, null, null,
                null, null, "Member_Code",null);
        if (cursor.getCount() > 0){
            cursor.moveToLast();
            String User_Code =  cursor.getString(cursor.getColumnIndex("Member_Code"));
            // Cuts off as many leading characters as the decrypted system account has and parses
            // what remains. For example, a 6-character account and the code "ABCDEF012" leave
            // "012", which gives 12. Integer.valueOf throws if the rest is not a decimal integer.
            User_Code = User_Code.substring(ApiEncrypt.decryptData(Variable.NowSystem.account).length());
            MaxID = Integer.valueOf(User_Code);
        }
        cursor.close();
        return(MaxID);
    }

    /**
     * 更新此使用者基本資料
     */
    public void Save() {
        Log.d("userdb", "Save");
        Log.d("UserDB", "============ Save user Data ============");
        Log.d("UserDB", "User_ID = " + User_ID);
        Log.d("UserDB", "User_Name = " + User_Name);
        Log.d("UserDB", "User_Gender = " + User_Gender);
        Log.d("UserDB", "User_Community = " + User_Community);
        Log.d("UserDB", "User_Barcode = " + User_Barcode);
        Log.d("UserDB", "User_Score = " + User_Score);
        Log.d("UserDB", "User_Birth = " + User_Birth);
        Log.d("UserDB", "User_Birth_Month = " + User_Birth_Month);
        Log.d("UserDB", "User_Birth_Day = " + User_Birth_Day);
        Log.d("UserDB", "User_Account = " + User_Account);
        Log.d("UserDB", "User_Height = " + User_Height);
        Log.d("UserDB", "User_Weight = " + User_Weight);
        Log.d("UserDB", "Average_Score = " + Average_Score);
        Log.d("UserDB", "Member_Code = " + Member_Code);
        Log.d("UserDB", "Sync_Date = " + Sync_Date);
        Log.d("UserDB", "member_status = " + member_status);
        Log.d("Orin",  "===================================");
        // Every field is written, Is_Select included, so the row's selection takes this object's
        // current value.
        ContentValues cv = new ContentValues();
        cv.put("User_ID", User_ID);
        cv.put("User_Name", User_Name);
        cv.put("User_Gender", User_Gender);
        cv.put("User_Community", User_Community);
        cv.put("User_Barcode", User_Barcode);
        cv.put("User_Score", User_Score);
        cv.put("User_Birth", User_Birth);
        cv.put("User_Birth_Month", User_Birth_Month);
        cv.put("User_Birth_Day", User_Birth_Day);
        cv.put("User_Account", User_Account);
        cv.put("User_Password", User_Password);
        cv.put("User_Height", User_Height);
        cv.put("User_Weight", User_Weight);
        cv.put("Ins_Upload", Ins_Upload);
        cv.put("Upd_Upload", Upd_Upload);
        cv.put("Del_Upload", Del_Upload);
        cv.put("Average_Score", Average_Score);
        cv.put("Member_Code", Member_Code);
        cv.put("Sync_Date", Sync_Date);
        cv.put("member_status", member_status);
        cv.put("Is_Select", Is_Select);
        cv.put("Is_Able", Is_Able);
        cv.put("area_member_id", Area_Member_Id);
        // Matches on User_ID alone. If no row has that ID, zero rows change and nothing is
        // inserted.
        int rows_affecetd = Database.update(DB_name, cv, "User_ID = "
                + User_ID, null);
        Log.d("Orin",  "rows affected:" + rows_affecetd);
        cv.clear();
    }

    /**
     * 選出分數記錄
     *
     * @param Training_Item 訓練項目
     * @return 分數記錄
     */
    public ArrayList<Integer> SelectScore(int Training_Item) {
        // Builds the WHERE clause by quoting the item number as text. Each row returns its Score
        // as an int, in table order.
        Cursor cursor = Database.query(DB_name,
                new String[]{"Score"}, "Training_Item='" + Training_Item
                        + "'", null, null, null, null,null);
        ArrayList<Integer> score_record = new ArrayList<Integer>();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            score_record.add(cursor.getInt(cursor.getColumnIndex("Score")));
        }
        return (score_record);
    }

    /**
     * 選出訓練日期(最新的90筆，不重複)
     *
     * @return 完整日期
     */
    public ArrayList<String> SelectDateSize() {
        // The first argument asks for distinct values. Dates come newest first, and at most 90 of
        // them are returned.
        Cursor cursor = Database.query(true, DB_name,
                new String[]{"Training_Date"}, null, null, null, null,
                "Training_Date DESC", "90");

        ArrayList<String> Ary_Date = new ArrayList<String>();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            Ary_Date.add(cursor.getString(cursor
                    .getColumnIndex("Training_Date")));
        }
        return (Ary_Date);
    }

    /**
     * 使用日期選出完整一天的訓練記錄
     *
     * @param date          日期
     * @param Training_Item 訓練項目
     * @param board_type    0 時依訓練時間換算分數
     * @return 訓練記錄
     */
    public HashMap<String, Object> SelectDate(String date, int Training_Item, int board_type) {
        Cursor cursor = Database.query(
                DB_name,
                DB_ary,
                "Training_Date=?" + " and " + "Training_Item='"
                        + Training_Item + "'", new String[]{String.valueOf(date)}, null, null, null,"1");
        HashMap<String, Object> Record_Training = new HashMap<String, Object>();
        if (cursor.moveToFirst()) {
            int correct_time = cursor.getInt(cursor.getColumnIndex("Training_Time"));
            int score = cursor.getInt(cursor.getColumnIndex("Score"));

            // board_type 0 rescales the score by Training_Time. For example, with score 50 and
            // time 3, items 0 and 1 give 50*60*3/100 = 90, and item 2 gives 50*1.35*3 = 202.5,
            // which becomes 202 after the cast. Any other item number keeps the raw score.
            if (board_type == 0) {
                switch (Training_Item) {
                    case 0:
                    case 1:
                        score = (int)((float)score * (float)(60 * (float)correct_time) / 100);
                        break;
                    case 2:
                        score = (int)((float)score * (float)(1.35f * (float)correct_time));
                        break;
                    case 3:
                        score = (int)((float)score * (float)(1.68f * (float)correct_time));
                        break;
                }

            }

            Record_Training.put("Training_Level",
                    cursor.getInt(cursor.getColumnIndex("Training_Level")));
            Record_Training
                    .put("Training_Time", correct_time);
            Record_Training.put("Training_Number",
                    cursor.getInt(cursor.getColumnIndex("Training_Number")));
            Record_Training.put("Correct_Number",
                    cursor.getInt(cursor.getColumnIndex("Correct_Number")));
            Record_Training.put("Correct_Time",
                    cursor.getString(cursor.getColumnIndex("Correct_Time")));
            Record_Training
                    .put("Score", score);
        } else {
            // With no record for that date and item, fixed defaults come back: level 1, time 3,
            // and zeros or an empty string elsewhere. The map therefore always holds the same six
            // keys.
            Record_Training.put("Training_Level", 1);
            Record_Training.put("Training_Time", 3);
            Record_Training.put("Training_Number", 0);
            Record_Training.put("Correct_Number", 0);
            Record_Training.put("Correct_Time", "");
            Record_Training.put("Score", 0);
        }
        return (Record_Training);
    }

    /**
     * 取出每個訓練這段時間內的訓練記錄
     *
     * @param SelectDate 時間範圍內的訓練日期
     * @return 訓練記錄
     */
    public ArrayList<ArrayList<HashMap<String, Object>>> SelectRecord(
            ArrayList<String> SelectDate) {
        ArrayList<ArrayList<HashMap<String, Object>>> Record = new ArrayList<ArrayList<HashMap<String, Object>>>();
        // Builds one list for each training item 0 to 3. Each list has one entry per date, at the
        // same index as SelectDate, and is read with board_type 1 so scores are not rescaled.
        for (int type = 0; type < 4; type++) {
            ArrayList<HashMap<String, Object>> Record_Array = new ArrayList<HashMap<String, Object>>();
            for (int item = 0; item < SelectDate.size(); item++) {
                Record_Array.add(item, SelectDate(SelectDate.get(item), type, 1));
            }
            Record.add(Record_Array);
        }
        return Record;
    }

    public void UpdateInsert(MemberData memberData) {
        // Sets the gender on the instance stored in Variable.UserDB, which need not be this
        // object.
        if (memberData.getsex() == 0) {
            Variable.UserDB.User_Gender = "男";
        } else {
            Variable.UserDB.User_Gender = "女";
        }

        // The birthday must have at least three '-' separated parts, or the temp[2] read throws.
        // For example, "1990-05-12" gives "1990", "05" and "12".
        String[] temp = memberData.getbirthday().split("\\-");
        ContentValues cv = new ContentValues();
        cv.put("User_ID", memberData.getmember_id());

        cv.put("User_Name", memberData.getEncryptMember_name());
        // Here getsex() 0 is stored as 男 and any other value as 女. toContentValues maps the value
        // 1 to 男.
        if (memberData.getsex() == 0) {
            cv.put("User_Gender", "男");
        } else {
            cv.put("User_Gender", "女");
        }
        cv.put("User_Community", Variable.NowSystem.community_name);
        cv.put("User_Barcode", "null");
        cv.put("User_Score", memberData.getfraction());
        cv.put("User_Birth", temp[0]);
        cv.put("User_Birth_Month", temp[1]);
        cv.put("User_Birth_Day", temp[2]);
        cv.put("User_Account", "null");
        cv.put("User_Password", "null");
        cv.put("User_Height", memberData.getheight());
        cv.put("User_Weight", memberData.getweight());
        cv.put("Ins_Upload", memberData.getins_upload());
        cv.put("Upd_Upload", memberData.getupd_upload());
        cv.put("Del_Upload", memberData.getdel_upload());
        cv.put("Average_Score", "0-0;0-0;0-0;0-0");
        cv.put("Member_Code", memberData.getEncryptMember_code());
        cv.put("Sync_Date", "2018-01-01 09:00:00");

        lookForUser(memberData.getEncryptMember_code(),
                memberData.getEncryptMember_name(), memberData.getmember_id(), cv);
    }

    /**
     * Checks for a row by the pair Member_Code plus User_Name. A missing row is inserted
     * unselected. A found row is updated by User_ID = memberId instead of by the pair used to find
     * it.
     */
    private void lookForUser(String memberCode, String memberName, int memberId, ContentValues cv) {
        // 沒找到使用者資料時新增，否則更新
        Cursor cursor = Database.query(DB_name, DB_ary, "Member_Code = ? and User_Name = ?",
                new String[]{String.valueOf(memberCode), String.valueOf(memberName)}, null, null, null,null);
        int found = cursor.getCount();
        cursor.close();
        if (found <= 0) {
            cv.put("Is_Select", 0);
            Database.insert(DB_name, null, cv);
        } else {
            Database.update(DB_name, cv, "User_ID = " + memberId, null);
        }
    }

    /**
     * Drops USER and recreates it through this object's own CREATE_USER instead of through
     * dbHelper. All rows are lost, while the public fields keep their values.
     */
    public void cleanTable() {
        Database.execSQL("DROP TABLE IF EXISTS USER");
        CREATE_USER();
    }

    /**
     * The text "true" in all three flags marks the row as having nothing pending, so
     * SelectUPdateUser no longer returns it. Only the row with the current User_ID changes.
     */
    public void ClearModifyFlag() {

        Ins_Upload = "true";
        Upd_Upload = "true";
        Del_Upload = "true";
        ContentValues cv = new ContentValues();
        cv.put("Ins_Upload", Ins_Upload);
        cv.put("Upd_Upload", Upd_Upload);
        cv.put("Del_Upload", Del_Upload);
        Database.update(DB_name, cv, "User_ID='" + User_ID + "'", null);
        cv.clear();
    }
    public ArrayList<HashMap<String, Object>> SelectUPdateUser() {
        ArrayList<HashMap<String, Object>> tempAraay = new ArrayList<HashMap<String, Object>>();
        // Returns rows where any flag is exactly the text 'false'. Every value is read as a
        // String, whatever the column holds.
        Cursor cursor = Database.query(DB_name, DB_ary, "Ins_Upload='false' or Upd_Upload='false' or Del_Upload= 'false'", null,
                null, null, null, null);
        if(Variable.DEBUG_MODE) Log.d("","kakkoucursor＝"+cursor.getCount());
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            HashMap<String, Object> temp = new HashMap<String, Object>();
            temp.put("User_ID", cursor.getString(cursor.getColumnIndex("User_ID")));
            temp.put("User_Name", cursor.getString(cursor.getColumnIndex("User_Name")));
            temp.put("User_Gender", cursor.getString(cursor.getColumnIndex("User_Gender")));
            temp.put("User_Community", cursor.getString(cursor.getColumnIndex("User_Community")));
            temp.put("User_Barcode", cursor.getString(cursor.getColumnIndex("User_Barcode")));
            temp.put("User_Score", cursor.getString(cursor.getColumnIndex("User_Score")));
            temp.put("User_Birth", cursor.getString(cursor.getColumnIndex("User_Birth")));
            temp.put("User_Birth_Month", cursor.getString(cursor.getColumnIndex("User_Birth_Month")));
            temp.put("User_Birth_Day", cursor.getString(cursor.getColumnIndex("User_Birth_Day")));
            temp.put("User_Account", cursor.getString(cursor.getColumnIndex("User_Account")));
            temp.put("User_Password", cursor.getString(cursor.getColumnIndex("User_Password")));
            // A height of "" or "0" is reported as "170", and a weight of "" or "0" as "60". The
            // stored row itself is not changed.
            temp.put("User_Height", checkVal(cursor.getString(cursor.getColumnIndex("User_Height")),"170"));
            temp.put("User_Weight", checkVal(cursor.getString(cursor.getColumnIndex("User_Weight")),"60"));
            temp.put("Ins_Upload", cursor.getString(cursor.getColumnIndex("Ins_Upload")));
            temp.put("Upd_Upload", cursor.getString(cursor.getColumnIndex("Upd_Upload")));
            temp.put("Del_Upload", cursor.getString(cursor.getColumnIndex("Del_Upload")));
            temp.put("Average_Score", cursor.getString(cursor.getColumnIndex("Average_Score")));
            temp.put("Member_Code", cursor.getString(cursor.getColumnIndex("Member_Code")));
            temp.put("Sync_Date", cursor.getString(cursor.getColumnIndex("Sync_Date")));
            temp.put("member_status", cursor.getString(cursor.getColumnIndex("member_status")));
            temp.put("Is_Select", cursor.getString(cursor.getColumnIndex("Is_Select")));
            temp.put("Is_Able", cursor.getString(cursor.getColumnIndex("Is_Able")));
            temp.put("area_member_id", cursor.getString(cursor.getColumnIndex("area_member_id")));
            tempAraay.add(temp);
            if(Variable.DEBUG_MODE) Log.d("","temphashmap"+temp);
        }
        cursor.close();
        if(Variable.DEBUG_MODE) Log.d("","arrayList size＝"+tempAraay.size());
        return tempAraay;
    }

    /**
     * Returns defaultVal for "" or "0" and otherwise returns val unchanged. val must not be null,
     * because contentEquals is called on it.
     */
    private String checkVal(String val, String defaultVal){
        String resVal = "";

        resVal = (val.contentEquals("") || val.contentEquals("0")) ? defaultVal : val;

        return resVal;
    }

    /**
     * Deletes every row with the current Member_Code, then flags the highest enabled User_ID and
     * reloads the fields through onSelectFirst.
     */
    public void DeleteUser() {
        Database.delete(DB_name, "Member_Code=?", new String[]{String.valueOf(Member_Code)});
        onSelectFirst();
    }


    /**
     * Parses the argument as JSON with a "subject" array. An entry whose app_name is "soda" or
     * "me-soda" sets haveSubject, and its is_finish of "1" also sets IsFinish. The member_status
     * field itself is not assigned here.
     */
    public void setMember_status(String member_status) {

        if (member_status == null) return;

        // A missing key or malformed JSON throws inside this try. The exception is logged, and any
        // flags set on entries before it stay set.
        try {
            if (member_status.contentEquals("")) return;

            // Parse the input string as a JSONObject
            JSONObject jsonObj = new JSONObject(member_status);
            // Get the 'subject' array node
            JSONArray subjectArray = jsonObj.getJSONArray("subject");
            for (int i = 0; i < subjectArray.length(); i++) {
                JSONObject subject = subjectArray.getJSONObject(i);
                String app_name = subject.getString("app_name");
                if (app_name.contentEquals("soda") || app_name.contentEquals("me-soda")) {
                    haveSubject = true;
                    String is_finish = subject.getString("is_finish");
                    if (is_finish.contentEquals("1")) {
                        IsFinish = true;
                    }
                }
            }
        } catch (final Exception e) {
            Log.e("Error", e.getMessage().toString());
        }
    }

    /**
     * member_status must not be null here. Select's no-row defaults set it to "", but a loaded
     * row's null column is passed through as null.
     */
    public String getMember_status() {
        return member_status.toString();
    }

    public boolean getHaveSubject() {
        return haveSubject;
    }

    public boolean IsFinish() {
        return IsFinish;
    }

    /**
     * Names are stored in encrypted form, as getEncryptMember_name supplies them, so they pass
     * through ApiEncrypt.decryptData before display.
     */
    public String getDecodeMemberName() {
        return ApiEncrypt.decryptData(User_Name);
    }

    public String getDecodeCommunityName() {
        return ApiEncrypt.decryptData(User_Community);
    }

    /**
     * The cursor must already sit on a row and carry every column in DB_ary. The birthday is
     * joined back as year-month-day with '-', the same form that toContentValues splits. Password
     * and barcode are not copied.
     */
    public MemberData getCursorToMemberData(Cursor cursor){
        MemberData m = new MemberData();
        m.setmember_id(cursor.getInt(cursor.getColumnIndex("User_ID")));
        m.setmember_name(cursor.getString(cursor.getColumnIndex("User_Name")));
        m.setsex(cursor.getString(cursor.getColumnIndex("User_Gender")));
        m.setarea_name(cursor.getString(cursor.getColumnIndex("User_Community")));
        m.setfraction(cursor.getInt(cursor.getColumnIndex("User_Score")));
        m.setbirthday(
                cursor.getString(cursor.getColumnIndex("User_Birth"))+"-"+
                        cursor.getString(cursor.getColumnIndex("User_Birth_Month"))+"-"+
                        cursor.getString(cursor.getColumnIndex("User_Birth_Day")));
        m.setaccount(cursor.getString(cursor.getColumnIndex("User_Account")));
        m.setheight(cursor.getString(cursor.getColumnIndex("User_Height")));
        m.setweight(cursor.getString(cursor.getColumnIndex("User_Weight")));
        m.setins_upload(cursor.getString(cursor.getColumnIndex("Ins_Upload")));
        m.setupd_upload(cursor.getString(cursor.getColumnIndex("Upd_Upload")));
        m.setdel_upload(cursor.getString(cursor.getColumnIndex("Del_Upload")));
        m.setmember_code(cursor.getString(cursor.getColumnIndex("Member_Code")));
        m.setSync_Date(cursor.getString(cursor.getColumnIndex("Sync_Date")));
        m.setMember_status(cursor.getString(cursor.getColumnIndex("member_status")));
        m.setIs_Select(cursor.getInt(cursor.getColumnIndex("Is_Select")));
        m.setIs_Able(cursor.getInt(cursor.getColumnIndex("Is_Able")));
        m.setArea_member_id(cursor.getInt(cursor.getColumnIndex("area_member_id")));

          return m;
    }

    /**
     * isUpdate true leaves out User_ID, Is_Select, the upload flags, Average_Score and Sync_Date,
     * so an update keeps the stored values for those columns. Barcode and password are always
     * written as empty strings.
     */
    public ContentValues toContentValues(MemberData memberData, boolean isUpdate){
        ContentValues cv = new ContentValues();

        cv.put("User_Name", memberData.getEncryptMember_name());
        // Here getsex() 1 is stored as 男 and any other value as 女.
        if (memberData.getsex() == 1) {
            cv.put("User_Gender", "男");
        } else {
            cv.put("User_Gender", "女");
        }
        cv.put("User_Community", memberData.getEncryptArea_name());
        cv.put("User_Barcode", "");
        cv.put("User_Score", memberData.getfraction());
        String birthday = memberData.getbirthday();
        // Splits the same year-month-day form that getCursorToMemberData builds. A birthday with
        // fewer than three '-' separated parts makes the temp reads throw.
        String[] temp =birthday.split("\\-");
        cv.put("User_Birth",temp[0] );
        cv.put("User_Birth_Month", temp[1]);
        cv.put("User_Birth_Day", temp[2]);
        cv.put("User_Account", memberData.getEncryptAccount());
        cv.put("User_Password", "");
        cv.put("User_Height", memberData.getheight());
        cv.put("User_Weight", memberData.getweight());

       // Only a new row gets its ID, selection, upload flags, average score and sync date
       if (!isUpdate){
            cv.put("User_ID", memberData.getmember_id());
            cv.put("Is_Select", memberData.getIs_Select());
            cv.put("Ins_Upload", memberData.getins_upload());
            cv.put("Upd_Upload", memberData.getupd_upload());
            cv.put("Del_Upload", memberData.getdel_upload());
            cv.put("Average_Score", "0-0;0-0;0-0;0-0");
            cv.put("Sync_Date", memberData.getSync_Date());
        }

        // Member_Code is written on both paths. In an update it is also the key that updateData
        // matches on, so it keeps the same value.
        cv.put("Member_Code", memberData.getMember_code());
        cv.put("member_status", memberData.getMember_status());
        cv.put("Is_Able", memberData.getIs_Able());
        cv.put("area_member_id", memberData.getArea_member_id());

        return cv;
    }

}

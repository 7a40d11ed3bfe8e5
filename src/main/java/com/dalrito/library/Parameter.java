/*
 * Holds process-wide launch state for the daily training task in static fields: package ids and
 * link schemes of the sibling apps, flags for how the app was opened, and the list of daily
 * entries with a cursor into it. setJson takes an incoming link or bare JSON and strips any scheme
 * prefix. It records member code and account, then fills dailyData through Gson or, after a
 * JSONException, through per-field parsing. Callers walk the list with getNowItem,
 * setNowItemFinish and getNextItem, and getUnFinishGame turns what is left into display text.
 * clear and setReset empty the list, while the fallback parser appends to whatever list is
 * current.
 */
package com.dalrito.library;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrito.data.DailyData;
import com.dalrito.kada.R;
import com.dalrito.protocol.Global;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parameter {
    /**
     * Package ids of the sibling apps; StringAnalysis stores these as the packageName of its
     * targets and as the next page to open.
     */
    public static final String AI_Exercise_Specialty = "com.dalrito.aiexercise.community";
    public static final String AI_Exercise = "com.dalrito.aiexercise";
    public static final String SODA_community = "com.soda40";
    public static final String MeSODA_community = "com.dalrito.mesoda.community";
    public static final String MeSODA_personal = "com.dalrito.mesoda";
    public static final String SODA_health = "com.soda.health";
    public static final String BrainRichCommunity = "com.MemoryBillionaire.PR";
    public static final String BrainRich = "com.dalrito.brainrich";
    public static final String SPOZ_community = "com.dalrito.spoz.community";
    public static final String SPOZ_personal = "com.dalrito.spoz";
    public static final String SPOZ_More = "com.dalrito.spoz.multiplayer";
    public static final String KADA = "com.dalrito.kada";
    public static final String WhiztoysCommunity = "com.jimmytai.whiztoys";

    /**
     * Link schemes that carry a payload after "?data=". setJson cuts everything up to and
     * including "//?data=", so a payload appended to one of these arrives as bare JSON.
     */
    public static final String urlSoda = "com.dalrito.soda.training://?data=";
    public static final String urlMeSoda = "com.dalrito.me-soda.training://?data=";
    public static final String urlMeSodaCommunity = "com.dalrito.me-soda-community.training://?data=";
    public static final String urlBrainRich = "com.dalrito.brainrich.training://?data=";
    public static final String urlBrainRichCommunity = "com.dalrito.brainrich-community.training://?data=";
    public static final String urlSpoz = "com.dalrito.spoz.training://?data=";
    public static final String urlSpozCommunity = "com.dalrito.spoz-community.training://?data=";
    public static final String urlKADA = "com.dalrito.kada.training://?data=";
    public static final String urlWhiztoys = "com.dalrito.whiztoys-community.training://?data=";

    private static boolean kadaOpen = false;//判斷是否是由kada開啟
    private static boolean OpenDailyTask = false;//判斷是否是otherAPP直接開啟課程的
    /**
     * Last text handed to the JSON parser by setJson, already stripped of any scheme prefix; it is
     * kept even when parsing fails.
     */
    private static String myJSON = "";
    private static String memCode = "";
    private static String urlDaily = "";
    /**
     * Index of the current entry in dailyData; encodingAccount and setReset set it to 0, and
     * getNextItem and getNowItem move it.
     */
    private static int isort = 0;
    /**
     * Start index for getUnFinishGame; it is only ever set to 0 here, so that scan covers the
     * whole list.
     */
    private static int nowDailyData = 0;
    /**
     * The Gson path of encodingJson and clear replace this list wholesale, so a reference taken
     * earlier through getDailyData keeps the old entries.
     */
    public static ArrayList<DailyData> dailyData = new ArrayList<>();
    public static final int AI_EXE = 0, b_Rich = 1, b_Rich_C = 11, SPOZ_C = 2, SPOZ_P = 3, SODA_C = 4, MeSODA_P = 5, SODA_H = 6, MeSODA_C = 51;

    public static final String url_SPOZ_community = "https://play.google.com/store/apps/details?id=com.dalrito.spoz.community";
    public static final String url_SPOZ_personal = "https://play.google.com/store/apps/details?id=com.dalrito.spoz";
    public static final String url_BrainRich = "";
    public static final String url_BrainRich_community = "";
    public static final String url_SODA_community = "market://details?id=com.soda40";
    public static final String url_MeSODA_community = "";
    public static final String url_SODA_personal = "market://details?id=com.dalrito.soda";
    public static final String url_SODA_health = "market://details?id=com.soda.health";

    public enum dalriTo{
        brainrich, brainrich_community, soda, me_soda, me_soda_community, spoz_community, spoz, kada, whiztoys
    }

    public enum DailyState{
        NextItem, Finish, Loading, STOP, OPEN
    }

    public static void setFromOtherAppOpen(){
        OpenDailyTask = true;
    }

    public static boolean IsOpenDailyTask(){
        return OpenDailyTask;
    }

    public static void OpenByKADA(boolean isUse){
        kadaOpen = isUse;
    }

    public static boolean IsUseKADAOpen(){
        return kadaOpen;
    }

    public static boolean setJson(String jsonString){
        Log.w("LuLu", "get json:" + jsonString);
        boolean isJson = true;
        String json = jsonString;
        String[] parts = json.split("//");
        if (!jsonString.substring(0, 1).contentEquals("{")) {
            if (parts.length > 0)
                json = jsonString.substring((parts[0] + "//?data=").length(), jsonString.length());
        }
        myJSON = json;
        Log.w("LuLu", "setJson js:" + myJSON);
        try {
            JSONObject jsonObject = new JSONObject(myJSON);
            setMemCode(jsonObject.getString("memberCode"));
            Global.setAccount(jsonObject.getString("account"));//在編碼前記得先設置
            // encodingAccount parses the same text again and also sets the cursor isort back to 0
            // before the new list is read.
            encodingAccount(myJSON);
            // The result of encodingJson is ignored; that method returns true in every case.
            encodingJson(myJSON);
        } catch (JSONException e) {
            isJson = false;
            e.printStackTrace();
        }
        return isJson;
    }

    public static String getJson(){
         return myJSON;
    }

    public static void setMemCode(String memberCode){
        memCode = memberCode;
        Global.setMemberCode(memCode);
    }

    /**
     * Falls back to the account held by Global while no member code has been set, for example
     * before setJson has run.
     */
    public static String getMemCode(){
        if(memCode.contentEquals(""))
            return Global.getAccount();
        return memCode;
    }

    /**
     * An empty url is replaced by the API base from the string resources, then the daily-task
     * path, then Variable.UserDB.Member_Code. Variable.NowActivity and Variable.UserDB must
     * therefore be set before passing "".
     */
    public static void setUrlDaily(String url){
        urlDaily = url;
        if(urlDaily.contentEquals("")){//自動帶入
            urlDaily = Variable.NowActivity.getString(R.string.api_url) + "/spoz/login/member_daily_task/" + Variable.UserDB.Member_Code;
        }
    }

    public static String getUrlDaily(){
        return urlDaily;
    }

    /**
     * Resets the two launch flags and myJSON only; memCode, urlDaily, the list and the cursor keep
     * their values.
     */
    public static void Init(){
        kadaOpen = false;
        OpenDailyTask = false;
        myJSON = "";
    }

    /**
     * Swaps in a new empty list rather than emptying the old one; isort is not touched here,
     * whereas setReset sets it to 0.
     */
    public static void clear(){
        nowDailyData = 0;
        dailyData = new ArrayList<>();
        Init();
    }

    /**
     * Copies account and memberCode into Global, Variable.NowSystem and Variable.UserDB. A missing
     * key stops the copying at that point, and the method returns the account read so far, or "".
     * isort is reset before parsing, so it is 0 even on failure.
     */
    public static String encodingAccount(String json){
        String account = "";
        try {
            isort = 0;
            JSONObject jsonObject = new JSONObject(json);
            account = jsonObject.getString("account");
            Global.setAccount(account);
            Log.d("LuLu", "json account:" + account);
            Variable.NowSystem.account = account;
            Variable.UserDB.Member_Code = jsonObject.getString("memberCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return account;
    }

    /**
     * Only a JSONException, from bad text or a missing "data" key, sends the work to
     * encodingJsonManual.
     */
    public static boolean encodingJson(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            Gson gson = new Gson();
            dailyData = gson.fromJson(jsonArray.toString(),new TypeToken<ArrayList<DailyData>>(){}.getType());
        } catch (JSONException e) {
            Log.w("LuLu", "encodingJson error:" + e.getMessage().toString());
            e.printStackTrace();
            encodingJsonManual(json);
        }
        return true;
    }

    /**
     * Builds each entry field by field, using "" or 0 for missing or mistyped keys. Entries are
     * appended to the current dailyData, so any entries already there stay in front.
     */
    private static void encodingJsonManual(String json){
        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray jsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < jsonArray.length(); i++) {
                DailyData item = new DailyData();
                JSONObject object = jsonArray.getJSONObject(i);
                item.setTrainingType(checkString(object, "trainingType"));
                item.setTrainingTime(checkInt32(object, "trainingTime"));
                item.setDifficulty(checkInt32(object, "difficulty"));
                item.setFinished(checkInt32(object, "isFinished"));
                dailyData.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.w("LuLu", "encodingJsonManual error:" + e.getMessage().toString());
        }
    }

    public static int getDailyDataSize(){
        return dailyData.size();
    }

    /**
     * Advances only while a next entry exists, so at the last entry the cursor stays put. The
     * returned item comes from getNowItem, which moves the cursor to it.
     */
    public static DailyData getNextItem(){
        if(isort + 1 < dailyData.size())
            ++isort;
        return getNowItem();
    }

    /**
     * Returns the entry at isort if it is unfinished. Otherwise it moves isort to the first
     * unfinished entry from the start and returns it, or null when all are finished. The list must
     * not be empty.
     */
    public static DailyData getNowItem(){
        DailyData ndata = dailyData.get(isort);
        if(ndata.getIsFinished() == 0){
            return ndata;
        }else {
            for (DailyData data : dailyData) {
                if (data.getIsFinished() == 0) {
                    isort = dailyData.indexOf(data);
                    return data;
                }
            }
        }
        return null;
    }

    public static ArrayList<DailyData> getDailyData(){
        return dailyData;
    }

    /**
     * Marks the entry at isort as finished (1) without moving the cursor; the next getNowItem call
     * then moves past it. Always returns true.
     */
    public static boolean setNowItemFinish(){
        dailyData.get(isort).setFinished(1);
        return true;
    }

    /**
     * Empties the shared list in place and rewinds the cursor, so references obtained from
     * getDailyData see the empty list too.
     */
    public static void setReset(){
        dailyData.clear();
        isort = 0;
    }

    /**
     * The first unfinished entry fills the unFinish_Daily_Next template, and each later one
     * appends the unFinish_Daily_Item template. In each, the literal "%1$d" is replaced by the
     * mode name. For example, ka02 unfinished, ka01 finished, ka04 unfinished gives
     * Next(TrainingMode) followed by Item(GameMode). Returns "" when nothing is unfinished.
     */
    public static String getUnFinishGame(Activity activity){
        String next = activity.getResources().getString(R.string.unFinish_Daily_Next);
        String item = activity.getResources().getString(R.string.unFinish_Daily_Item);
        String unFinishString = "";
        for(int i = nowDailyData; i < dailyData.size(); ++i){
            DailyData data = dailyData.get(i);
            if(data.getIsFinished() == 0){
                if(unFinishString.contentEquals("")){
                    unFinishString = next.replace("%1$d", getGameTypeName(data.getTrainingType(), activity));
                }else {
                    unFinishString += item.replace("%1$d", getGameTypeName(data.getTrainingType(), activity));
                }
            }
        }
        return unFinishString;
    }

    /**
     * Any code other than ka01 to ka04, including "", maps to Global.testMode. getGameTypeName
     * uses the same codes for display names, so the two must change together.
     */
    public static int getGameType(String v){
        if (v.contentEquals("ka01")) {
            return Global.exerciseMode;
        } else if (v.contentEquals("ka02")) {
            return Global.trainingMode;
        } else if(v.contentEquals("ka03")){
            return Global.challengeMode;
        }else if(v.contentEquals("ka04")){
            return Global.gameMode;
        }else{
            return Global.testMode;
        }
    }

    public static String getGameTypeName(String v, Activity activity){
        if (v.contentEquals("ka01")) {
            return activity.getResources().getString(R.string.ExerciseMode);
        } else if (v.contentEquals("ka02")) {
            return activity.getResources().getString(R.string.TrainingMode);
        } else if(v.contentEquals("ka03")){
            return activity.getResources().getString(R.string.ChallengeMode);
        }else if(v.contentEquals("ka04")){
            return activity.getResources().getString(R.string.GameMode);
        }else{
            return activity.getResources().getString(R.string.DetectionMode);
        }
    }

    /**
     * Missing or non-numeric values yield 0, which for isFinished counts as unfinished.
     */
    private static int checkInt32(JSONObject jsonObject, String key) {
        int value = 0;
        try {
            value = jsonObject.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Missing keys yield ""; org.json's getString also turns numbers and booleans into their text.
     */
    private static String checkString(JSONObject jsonObject, String key) {
        String value = "";
        try {
            value = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value == null ? "" : value;
    }

    private static boolean checkBoolean(JSONObject jsonObject, String key) {
        boolean value = false;
        try {
            value = jsonObject.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}

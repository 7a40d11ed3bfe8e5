/*
 * Holds app settings persisted in a private SharedPreferences file named after the package.
 * getInstance creates the single instance on its first call and keeps the first Context it is
 * given; later calls return that instance and ignore their argument. Each setter writes one key
 * and commits before returning, and each getter returns a fixed default when the key is absent.
 * The language item is kept separately per interface language, with Variable.SysLanguage choosing
 * which of three keys both the setter and the getter use.
 */
package com.dalrito.library;

import android.content.Context;
import android.content.SharedPreferences;

public class Config {

    private static Context mContext;
    private static Config instance;

    private SharedPreferences preferences;

    private String  PREFERENCES_SystemUpdateLevel = "SystemUpdateLevel";
    private String  PREFERENCES_Language = "Language";
    private String  PREFERENCES_LanguageItemEn = "LanguageItemEN";
    private String  PREFERENCES_LanguageItemJp = "LanguageItemJP";
    private String  PREFERENCES_LanguageItem= "LanguageItem";
    private String  PREFERENCES_LoginByAiExercise= "LoginByAiExercise";
    private String  PREFERENCES_DalritoTableString= "DalritoTableString";



    private String LAST_COURSES_ASK = "last_courses_ask";
    private String LAST_CHECK_VERSION = "lastCheckVersion";

    private int default_SystemUpdateLevel = 0;
    private String default_Language = "tw";
    private int default_LanguageItem_en = 0;
    private int default_LanguageItem_jp = 0;
    private int default_LanguageItem = 0;
    private boolean default_LoginByAiExercise = false;
    private String default_String = "";

    private Config(Context context){
        mContext = context;
        // Every setting shares this one file, keyed by the constants above.
        preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    }


    /**
     * Synchronized so that two threads calling together cannot each build an instance.
     */
    public static synchronized Config getInstance(Context context){
        if (instance == null)
            instance = new Config(context);
        return instance;
    }

    public void setSystemUpdateLevel(int value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCES_SystemUpdateLevel, value);
        // commit() writes to storage synchronously; its boolean result is not checked here or in
        // the other setters.
        editor.commit();
    }
    public int getSystemUpdateLevel(){
        return preferences.getInt(PREFERENCES_SystemUpdateLevel, default_SystemUpdateLevel);
    }

    //////////////////////
    private final String PREFERENCES_Unit = "Unit";
    private int default_Unit = 0;
    public void setUnit(int value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(PREFERENCES_Unit, value);
        editor.commit();
    }
    public int getUnit(){
        return preferences.getInt(PREFERENCES_Unit, default_Unit);
    }

    //////////////////////
    public void setLoginByAiExercise(boolean value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(PREFERENCES_LoginByAiExercise, value);
        editor.commit();
    }

    public boolean getLoginByAiExercise(){
        return preferences.getBoolean(PREFERENCES_LoginByAiExercise, default_LoginByAiExercise);
    }

    public void setLanguage(String value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_Language, value);
        editor.commit();
    }

    public String getLanguage(){
        return preferences.getString(PREFERENCES_Language, default_Language);
    }

    /**
     * 'E' stores under LanguageItemEN, 'J' under LanguageItemJP, and 'C' or any other character
     * under LanguageItem, so changing SysLanguage later makes the getter read a different saved
     * value.
     */
    public void setLanguageItem(int value){
        SharedPreferences.Editor editor = preferences.edit();
        switch (Variable.SysLanguage) {
            case 'E':
                editor.putInt(PREFERENCES_LanguageItemEn, value);
                break;
            case 'J':
                editor.putInt(PREFERENCES_LanguageItemJp, value);
                break;
            case 'C':
            default:
                editor.putInt(PREFERENCES_LanguageItem, value);
        }
        editor.commit();

    }

    public int getLanguageItem(){
        // Starts from the 'C' key so the default branch needs no read of its own; 'E' and 'J'
        // replace it. For example, SysLanguage 'J' with nothing stored returns
        // default_LanguageItem_jp, which is 0.
        int rtn = preferences.getInt(PREFERENCES_LanguageItem, default_LanguageItem);
        switch (Variable.SysLanguage){
            case 'E':
                rtn = preferences.getInt(PREFERENCES_LanguageItemEn, default_LanguageItem_en);
                break;
            case 'J':
                rtn = preferences.getInt(PREFERENCES_LanguageItemJp, default_LanguageItem_jp);
                break;
            case 'C':
            default:
                break;
        }
        return rtn;
    }

    //////////////////////
    public void setLastCheckVersion(String value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LAST_CHECK_VERSION, value);
        editor.commit();
    }

    public String getLastCheckVersion(){
        return preferences.getString(LAST_CHECK_VERSION, default_String);
    }

    //////////////////////
    public void setLAST_COURSES_ASK(String value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LAST_COURSES_ASK, value);
        editor.commit();
    }

    public String getLAST_COURSES_ASK(){
        return preferences.getString(LAST_COURSES_ASK, default_String);
    }


    //////////////////////
    public void setDalritoTableString(String value){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_DalritoTableString, value);
        editor.commit();
    }

    public String getDalritoTableString(){
        return preferences.getString(PREFERENCES_DalritoTableString, default_String);
    }

}

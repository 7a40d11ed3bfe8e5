/*
 * Saves the login record (account, password, name, community id) to the default shared preferences
 * and mirrors it into BaseApplication.currentCommunityLogin. Saving, loading and clearing all end
 * in getMemberData, because clearLoginData goes through setLoginData.
 */
package com.dalrito.login_preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.base.BaseApplication;
import com.dalrito.data.LoginData;
import com.dalrito.sql.UserDB;

public class LoginPreferences {


    public UserDB db;

    public static void setLoginData(Context context, LoginData loginData) {
        Log.d("========", "account++k = " + loginData.getAccount());
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();

        editor.putString("account", loginData.getAccount());
        // Kept in ApiEncrypt form, as SYSTEM keeps the account password
        editor.putString("password", ApiEncrypt.encryptData(loginData.getPassword()));
        editor.putString("name", loginData.getName());
        editor.putString("communityId", loginData.getCommunityId());
        editor.apply();
        // The in-memory login is replaced right after apply() queues the write, so it matches what
        // was just saved even before the disk write finishes.
        BaseApplication.currentCommunityLogin = loginData;
        getMemberData(context);
    }

    static public void getLoginData(Context context) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        // With nothing saved yet, account, password and name default to empty strings and
        // communityId to "0", the same values clearLoginData writes. The stored password goes
        // through ApiEncrypt.decryptData.
        BaseApplication.currentCommunityLogin = new LoginData(sp.getString("account", ""),
                ApiEncrypt.decryptData(sp.getString("password", "")),
                sp.getString("name", ""),
                sp.getString("communityId", "0"));

        getMemberData(context);
    }

    public static void clearLoginData(Context context) {
        // Clearing overwrites every key with a blank record instead of removing the keys. It also
        // replaces currentCommunityLogin with that blank record.
        setLoginData(context,
                new LoginData("", "", "", "0"));
    }


    private static void getMemberData(Context context) {

    }

}

/*
 * Records in the default shared preferences whether the guide has been seen. The flag is absent at
 * first, so isOpenGuide reads true until setReadGuide writes false, and nothing here sets it back.
 */
package com.dalrito.login_preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GuidePreferences {

    public static void setReadGuide(Context context) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("guide_first", false);
        editor.apply();
    }

    // 詢問是否進導覽頁
    public static boolean isOpenGuide(Context context) {

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("guide_first", true);
    }
}

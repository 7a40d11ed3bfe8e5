/*
 * Tracks a course of project items with finish flags, plus the page name and JSON to use when it
 * ends; finalJson supplies the account and member code, and global session values are used when it
 * is empty or unparseable or lacks the key.
 */
package com.dalrito.data;

import com.dalrito.library.Variable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CourseProjectObject {
    public boolean UnFinish = true;
    public ArrayList<String> projectItem = new ArrayList<>();
    public ArrayList<Boolean> IsFinish = new ArrayList<>();
    public String finalNextPageName = "";
    public String finalJson = "";

    public String getAccount() {
        String result = "";

        // getString throws when the key is missing, and the caught exception leaves result empty,
        // so the Variable.NowSystem fallback is used.
        if (!finalJson.contentEquals("")) {
            try {
                JSONObject obj = new JSONObject(finalJson);
                result = obj.getString("account");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (result.contentEquals("")) {
            result = Variable.NowSystem.account;
        }

        return result;
    }

    public String getMemberCode() {
        String result = "";
        if(!finalJson.contentEquals("")) {
            try {
                JSONObject obj = new JSONObject(finalJson);
                result = obj.getString("memberCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(result.contentEquals("")) {
            result = Variable.UserDB.Member_Code;
        }

        return result;
    }
}

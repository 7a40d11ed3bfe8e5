/*
 * Holds the state of an AI exercise run plus a JSON string from which getAccount and getMemberCode
 * read the user, falling back to global session values when the JSON is empty or unparseable or
 * lacks the key.
 */
package com.dalrito.data;

import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;

import org.json.JSONException;
import org.json.JSONObject;

public class AIExerciseObject {
    public Parameter.dalriTo KIND;
    public Boolean isTraining = false;
    public Boolean StartTraining = false;
    public String json = "";
    public String packageName = "";

    public String getAccount() {
        String result = "";

        // A missing key or bad JSON throws JSONException, which is caught, so result stays empty
        // and the fallback below applies.
        if (!json.contentEquals("")) {
            try {
                JSONObject obj = new JSONObject(json);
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

        if (!json.contentEquals("")) {
            try {
                JSONObject obj = new JSONObject(json);
                result = obj.getString("memberCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (result.contentEquals("")) {
            result = Variable.UserDB.Member_Code;
        }
        return result;
    }
}

/*
 * Gson-mapped member reply holding an account, a member code and an edit type, under the same JSON
 * keys that MemberData uses.
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MemberBackData implements Serializable {
    @SerializedName("account")
    private String account;

    @SerializedName("member_code")
    private String member_code;

    /**
     * edit_type has no accessor here; it is filled only by Gson and shown only by toString.
     */
    @SerializedName("edit_type")
    private String edit_type;

    public String getaccount() {
        return account;
    }

    public void setaccount(String account) {
        this.account = account;
    }


    public String getmember_code() {
        return member_code;
    }

    public void setmember_code(String member_code) {
        this.member_code = member_code;
    }


    @Override
    public String toString() {
        return "MemberData{" +
                "account='" + account + '\'' +
                ", member_code=" + member_code +
                ", edit_type=" + edit_type +
                '}';
    }

}

/*
 * Member profile that Gson maps from JSON keys, with account, member code, area name and name held
 * in encrypted form. Their setters encrypt through ApiEncrypt unless Variable.getDataHaveEncode
 * reports the text already encoded, the getEncrypt getters return the stored text, and the
 * getDecrypt getters run ApiEncrypt.decryptData on it. Account and area name fall back to global
 * session values when empty. setMember_status parses a status JSON into the haveSubject and
 * IsFinish flags, and getBase64 gives an unpadded Base64 form used for area_member_id.
 */
package com.dalrito.data;

import android.util.Base64;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.library.Variable;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberData implements Serializable {
    @SerializedName("account")
    private String account = "";

    @SerializedName("app_name")
    private String app_name = "";

    @SerializedName("member_code")
    private String member_code = "";

    @SerializedName("area_name")
    private String area_name = "";

    @SerializedName("name")
    private String name = "";

    /**
     * Without SerializedName, Gson still maps this and the other unannotated non-transient fields
     * by their Java names.
     */
    private int member_id = 0;

    @SerializedName("sex")
    private int sex = 0;

    @SerializedName("weight")
    private String weight;

    @SerializedName("height")
    private String height;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("ins_upload")
    private String ins_upload;

    @SerializedName("upd_upload")
    private String upd_upload;

    @SerializedName("del_upload")
    private String del_upload;

    @SerializedName("edit_type")
    private String edit_type;

    @SerializedName("fraction")
    private int fraction;

    /**
     * Starts at 1 rather than 0 when no value is set or mapped.
     */
    @SerializedName("area_member_id")
    private int area_member_id = 1;

    // JSONObject is not Serializable; getMember_status gives its text
    private transient JSONObject member_status;
    private String sync_Date;

    private int Is_Able = 1;

    private int is_Select = 0;

    /**
     * Both flags are set only by setMember_status.
     */
    private boolean haveSubject = false;

    private boolean IsFinish = false;


    public String getEncryptAccount() {
        return account;
    }

    /**
     * An empty account is first replaced in the field by Variable.NowSystem.account, and that
     * value is then decrypted as well.
     */
    public String getDecryptAccount() {
        if (account.contentEquals("")) {
            account = Variable.NowSystem.account;
        }

        return ApiEncrypt.decryptData(account);
    }


    public void setaccount(String account) {
        // Encrypting only unencoded input keeps a value that is already encrypted from being
        // encrypted twice.
        if (!Variable.getDataHaveEncode(account)) {
            this.account = ApiEncrypt.encryptData(account);
        } else {
            this.account =  account;
        }
    }

    public String getappname() {
        return app_name;
    }

    public void setapp_name(String app_name) {
        this.app_name = app_name;
    }


    /**
     * Returns the stored, encrypted code, the same as getEncryptMember_code.
     */
    public String getMember_code() {
        return member_code;
    }

    public String getEncryptMember_code() {
        return member_code;
    }

    public String getDecryptMember_code() {
        return ApiEncrypt.decryptData(member_code);
    }


    public void setweight(String weight) {
        this.weight = weight;
    }

    public String getweight() {
        // A missing weight reads as "0" rather than null; getheight does the same.
        if (weight == null) {
            return "0";
        }
        return weight;
    }


    public void setheight(String height) {
        this.height = height;
    }

    public String getheight() {
        if (height == null) {
            return "0";
        }
        return height;
    }


    public void setmember_code(String member_code) {
        if (!Variable.getDataHaveEncode(member_code)) {
            this.member_code = ApiEncrypt.encryptData(member_code);
        } else {
            this.member_code = member_code;
        }
    }


    public String getEncryptMember_name() {
        return name;
    }

    public String getDecryptMember_Name() {
        return ApiEncrypt.decryptData(name);
    }

    /**
     * Stores the name as given, without the encode check that setname applies.
     */
    public void setmember_name(String member_name) {
        this.name = member_name;
    }


    public String getEncryptArea_name() {
        return area_name;
    }

    public String getDecryptArea_name() {
        // Like getDecryptAccount, fills an empty area_name from Variable.NowSystem.community_name
        // and keeps it.
        if (area_name.contentEquals("")) {
            area_name = Variable.NowSystem.community_name;
        }
        return ApiEncrypt.decryptData(area_name);
    }

    public void setArea_member_id(int i) {
        this.area_member_id = i;
    }

    public int getArea_member_id() {
        return area_member_id;
    }

    /**
     * Example: area_member_id 1 becomes "1", which encodes to "MQ==" and is returned as "MQ".
     */
    public String getArea_member_id_Base64() {
        return getBase64(String.valueOf(area_member_id));
    }

    public void setIs_Able(int i) {
        Is_Able = i;
    }

    public int getIs_Able() {
        return Is_Able;
    }

    public void setarea_name(String area_name) {
        if (!Variable.getDataHaveEncode(area_name)) {
            this.area_name = ApiEncrypt.encryptData(area_name);
        } else  {
            this.area_name = area_name;
        }
    }

    public String getname() {
        return name;
    }

    public void setname(String name) {
        if (!Variable.getDataHaveEncode(name)) {
            this.name = ApiEncrypt.encryptData(name);
        } else {
            this.name = name;
        }
    }


    public int getsex() {

        return sex;
    }

    public void setsex(String sex) {
        // Only the exact string 男 gives 1; any other text gives 0.
        if (sex.equals("男")) {
            this.setintsex(1);
        } else {
            this.setintsex(0);
        }
    }

    public void setintsex(int sex) {
        this.sex = sex;
    }


    public String getbirthday() {
        return birthday;
    }

    public void setbirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getmember_id() {
        return member_id;
    }

    public void setmember_id(int member_id) {
        this.member_id = member_id;
    }


    public String getins_upload() {
        return ins_upload;
    }

    public void setins_upload(String ins_upload) {
        this.ins_upload = ins_upload;
    }

    public String getupd_upload() {
        return upd_upload;
    }

    public void setupd_upload(String upd_upload) {
        this.upd_upload = upd_upload;
    }

    public String getdel_upload() {
        return del_upload;
    }

    public void setdel_upload(String del_upload) {
        this.del_upload = del_upload;
    }

    public String getedit_type() {
        return edit_type;
    }

    public void setedit_type(String edit_type) {
        this.edit_type = edit_type;
    }

    public int getfraction() {
        return fraction;
    }

    public void setfraction(int fraction) {
        this.fraction = fraction;
    }

    @Override
    public String toString() {
        return "MemberData{" +
                "account='" + account + '\'' +
                ", app_name=" + app_name +
                ", member_code=" + member_code +
                ", area_name=" + area_name +
                ", name=" + name +
                ", member_id=" + member_id +
                ", sex=" + sex +
                ", weight=" + weight +
                ", height=" + height +
                ", birthday=" + birthday +
                ", ins_upload=" + ins_upload +
                ", upd_upload=" + upd_upload +
                ", del_upload=" + del_upload +
                ", edit_type=" + edit_type +
                ", fraction=" + fraction +
                '}';
    }

    /**
     * Null or empty input is ignored and keeps the earlier state. Each subject whose app_name is
     * soda or me-soda sets haveSubject, and sets IsFinish too when its is_finish is "1"; neither
     * flag is ever cleared here. Any error, such as bad JSON or a missing key, is logged and stops
     * the loop, keeping the flags already set.
     */
    public void setMember_status(String memberStatus) {
        if (memberStatus == null) return;
        try {
            if (memberStatus.contentEquals("")) return;
            member_status = new JSONObject(memberStatus);

            JSONArray arr = member_status.getJSONArray("subject");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject member = arr.getJSONObject(i);
                String app = member.getString("app_name");
                if (app.contentEquals("soda") || app.contentEquals("me-soda")) {
                    haveSubject = true;
                    String finish = member.getString("is_finish");
                    if (finish.contentEquals("1")) {
                        IsFinish = true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage().toString());
        }
    }

    /**
     * Gives "" when no status was set, and also after Java deserialization, since the field is
     * transient while haveSubject and IsFinish carry over.
     */
    public String getMember_status() {
        if (member_status != null)
            return member_status.toString();
        else
            return "";
    }

    public boolean getHaveSubject() {
        return haveSubject;
    }

    public boolean IsFinish() { return IsFinish; }

    public void setSync_Date(String sync_Date) {
        this.sync_Date = sync_Date;
    }

    public String getSync_Date() {
        return sync_Date;
    }

    public void setIs_Select(int is_Select) {
        this.is_Select = is_Select;
    }

    public int getIs_Select() {
        return is_Select;
    }


    /**
     * Encodes the UTF-8 bytes, removes the line breaks that Base64.DEFAULT inserts and strips the
     * "=" padding; if UTF-8 were unsupported it would return "".
     */
    public static String getBase64(String inString) {
        String encodedSQL = "";
        try {
            encodedSQL = Base64.encodeToString(inString.getBytes("UTF-8"),Base64.DEFAULT).replace("\n","");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String replacement = encodedSQL.replace("=", "");
        return replacement;
    }
}

/*
 * Serializable Gson model for one training record: who and which app, the training type and date,
 * counts, time, score and difficulty. Most fields have plain getter and setter pairs, but a few
 * have only one side, so they can be filled only by Gson or read only by callers.
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecordData implements Serializable {

    @SerializedName("app_name")
    private String app_name;
    @SerializedName("email")
    private String email;
    @SerializedName("training_type")
    private String training_type;
    private String training_date;
    private int total_number;
    private int training_time;
    private int answer_number;
    @SerializedName("fraction")
    private int fraction;
    @SerializedName("highest_fraction")
    private int highest_fraction;
    @SerializedName("frequency")
    private int frequency;
    private int difficulty;
    private String ans_level;
    private String ans_time;
    /**
     * Upload status is kept as a String rather than a boolean, so callers compare text values and
     * a fresh object holds null.
     */
    private String isUpload;

    /**
     * Despite the boolean-style name, this returns the raw String, which is null until setUpload
     * is called or Gson fills it.
     */
    public String isUpload() {
        return isUpload;
    }

    public void setUpload(String upload) {
        isUpload = upload;
    }

    /**
     * The app_name field is serialized under "app_name", while its accessors use the compact name
     * appname.
     */
    public String getappname(){return app_name;}
    public void setappname(String appname){app_name=appname;}

    public String getemail(){return email;}
    public void setemail(String em){email=em;}

    /**
     * The class has no setter for training_type, so the value comes only from deserialization and
     * is null on a freshly built object.
     */
    public String gettraining_type(){return training_type;}

    public void settraining_date(String training_date) {
        this.training_date = training_date;
    }
    public String gettraining_date() {
        return training_date;
    }

    public void settotal_number(int total_number){this.total_number=total_number;}
    public int gettotal_number(){return total_number;}

    public void settraining_time(int training_time) {
        this.training_time = training_time;
    }

    public int gettraining_time() {
        return training_time;
    }

    public int getanswer_number(){return answer_number;}
    public void setanswer_number(int answer_num){answer_number=answer_num;}

    public int getfraction(){return fraction;}
    public void setfraction(int fract){fraction=fract;}

    public int getfrequency(){return frequency;}
    public void setfrequency(int freq){frequency=freq;}

    public int getdifficulty(){return difficulty;}
    public void setdifficulty(int diff){difficulty=diff;}

    /**
     * ans_level and ans_time have getters only, so like training_type they keep whatever
     * deserialization put there, or null.
     */
    public String getans_level(){return ans_level;}

    public String getans_time(){ return ans_time;}
}

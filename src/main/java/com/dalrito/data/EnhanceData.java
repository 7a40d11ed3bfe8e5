/*
 * Gson-mapped record of one enhancement training setting: item, time, level and priority, all
 * ints. Each SerializedName pins the JSON key to the field name as written, so renaming a field in
 * Java does not change the keys read or written; Serializable lets whole objects be passed along.
 * Keys missing from the JSON leave their field at 0.
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EnhanceData implements Serializable {
    @SerializedName("Training_Item")
    private int Training_Item;

    @SerializedName("Training_Time")
    private int Training_Time;

    @SerializedName("Training_Level")
    private int Training_Level;

    @SerializedName("Training_Priority")
    private int Training_Priority;

    public void setTraining_Item(int Training_Item) {
        this.Training_Item = Training_Item;
    }
    public int getTraining_Item() {
        return Training_Item;
    }

    public void setTraining_Time(int Training_Time) {
        this.Training_Time = Training_Time;
    }
    public int getTraining_Time() {
        return Training_Time;
    }

    public void setTraining_Level(int Training_Level) {
        this.Training_Level = Training_Level;
    }
    public int getTraining_Level() {
        return Training_Level;
    }

    public void setTraining_Priority(int Training_Priority) {
        this.Training_Priority = Training_Priority;
    }
    public int getTraining_Priority() {
        return Training_Priority;
    }
}

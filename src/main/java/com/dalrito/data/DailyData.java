/*
 * Gson-mapped record of one daily training entry: type, time, difficulty and a finished flag kept
 * as an int. SerializedName fixes the JSON keys, so renaming the Java fields keeps the wire
 * format; Serializable lets the object be passed whole.
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DailyData implements Serializable {
    @SerializedName("trainingType")
    private String trainingType;
    @SerializedName("trainingTime")
    private int trainingTime;
    @SerializedName("difficulty")
    private int difficulty;
    @SerializedName("isFinished")
    private int isFinished;

    public String getTrainingType() {
        return trainingType;
    }

    public void setTrainingType(String trainingType) {
        this.trainingType = trainingType;
    }

    public int getTrainingTime() {
        return trainingTime;
    }

    public void setTrainingTime(int trainingTime) {
        this.trainingTime = trainingTime;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getIsFinished() {
        return isFinished;
    }

    /**
     * The setter named setFinished pairs with getIsFinished; both act on the isFinished key.
     */
    public void setFinished(int isFinished) {
        this.isFinished = isFinished;
    }
}

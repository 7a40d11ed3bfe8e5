/*
 * Serializable Gson model carrying a single training date, which Gson reads from and writes to the
 * JSON key "training_date"; the bean reads and writes it through the lowercase-style accessor
 * pair.
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RecordBackData implements Serializable {

    @SerializedName("training_date")
    private String training_date;

    public void settraining_date(String training_date) {
        this.training_date = training_date;
    }

    public String gettraining_date() {
        return training_date;
    }

    @Override
    public String toString() {
        // The output starts with "RecordBackData{, training_date=" followed by the raw field
        // value, so a null date prints as "null".
        return new StringBuffer("RecordBackData{").

                append(", training_date=").append(training_date).
                append('}').

                toString();
    }
}

/*
 * Serializable Gson model for a sync reply: a long timestamp under the key "get_timestamps" and an
 * int purchase flag under "is_buy".
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SyncData implements Serializable {

    @SerializedName("get_timestamps")
    private long get_timestamps;

    @SerializedName("is_buy")
    private int is_buy;

    /**
     * The setter name drops the "get_" prefix, so a bean reflecting on get/set pairs will not pair
     * it with getGet_timestamps.
     */
    public void set_timestamps(long timestamps) {
        this.get_timestamps = timestamps;
    }

    public long getGet_timestamps() {
        return get_timestamps;
    }

    public void setIs_buy(int is_buy) {
        this.is_buy = is_buy;
    }

    public int getIs_buy() {
        return is_buy;
    }

    @Override
    public String toString() {
        // The text reads "RecordBackData{, get_timestamps=..., is_buy=...}", and both values print
        // as numbers.
        return new StringBuffer("RecordBackData{").
                append(", get_timestamps=").append(get_timestamps).
                append(", is_buy=").append(is_buy).
                append('}').

                toString();
    }
}

/*
 * Holds a user's progress on one course as read from JSON: a numeric status, a score and a
 * last-active value.
 */
package com.obmevan.hinolms.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Stats {
    /**
     * Status arrives as an int, while score and lastActive stay strings exactly as sent, with no
     * numeric or date parsing here.
     */
    @SerializedName("status")
    @Expose
    private final int status;

    public int getStatus() {
        return status;
    }

    @SerializedName("score")
    @Expose
    private final String score;

    public String getScore() {
        return score;
    }

    @SerializedName("last_active")
    @Expose
    private final String lastActive;

    public String getLastActive() {
        return lastActive;
    }

    public Stats(int status, String score, String lastActive) {
        this.status = status;
        this.score = score;
        this.lastActive = lastActive;
    }
}

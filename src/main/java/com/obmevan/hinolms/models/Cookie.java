package com.obmevan.hinolms.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one cookie of a course signature, set as "key=value" for the course's URL.
 */
public class Cookie {
    @SerializedName("key")
    @Expose
    private final String key;

    public String getKey() {
        return key;
    }

    @SerializedName("value")
    @Expose
    private final String value;

    public String getValue() {
        return value;
    }

    /**
     * No checks are made: a null or empty key or value is stored as passed.
     */
    public Cookie(String key, String value) {
        this.key = key;
        this.value = value;
    }
}

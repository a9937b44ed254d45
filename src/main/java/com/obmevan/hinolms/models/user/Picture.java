/*
 * Holds a picture URL that Gson maps from the JSON field url, and Profile reads it from the key
 * profile_pic.
 */
package com.obmevan.hinolms.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Picture {
    @SerializedName("url")
    @Expose
    private final String url;

    public Picture(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

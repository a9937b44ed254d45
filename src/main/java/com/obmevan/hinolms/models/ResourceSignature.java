/*
 * Holds a signed resource address from the server: a URL string plus a list of expiry strings,
 * both kept exactly as parsed from JSON.
 */
package com.obmevan.hinolms.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResourceSignature {
    @SerializedName("url")
    @Expose
    private final String url;

    public String getUrl() {
        return url;
    }

    @SerializedName("expires")
    @Expose
    private final List<String> expires;

    public ResourceSignature(String url, List<String> expires) {
        this.url = url;
        this.expires = expires;
    }
}

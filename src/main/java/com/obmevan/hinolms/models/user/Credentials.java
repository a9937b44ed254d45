/*
 * Request body for the token-issuing call in ServerInterface, which Gson sends as one JSON field
 * named payload.
 */
package com.obmevan.hinolms.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Credentials {
    @SerializedName("payload")
    @Expose
    final private String payload;

    public Credentials(String payload) {
        this.payload = payload;
    }
}

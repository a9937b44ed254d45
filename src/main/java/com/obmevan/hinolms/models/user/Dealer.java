/*
 * Holds a dealer name that Gson maps to and from the JSON field name, and it is nested inside
 * Profile.
 */
package com.obmevan.hinolms.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Dealer {
    @SerializedName("name")
    @Expose
    private final String name;

    public Dealer(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

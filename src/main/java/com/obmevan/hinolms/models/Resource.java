/*
 * Describes one downloadable resource from server JSON: ID, name, file value and a type string.
 * Gson fills the final fields by reflection. toString gives the name for display.
 */
package com.obmevan.hinolms.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Resource {
    @SerializedName("resource_id")
    @Expose
    private final String resourceID;

    public String getResourceID() {
        return resourceID;
    }

    @SerializedName("name")
    @Expose
    private final String name;

    public String getName() {
        return name;
    }

    @SerializedName("file")
    @Expose
    private final String file;

    /**
     * Raw type text from the JSON, not mapped to any fixed set of values here.
     */
    @SerializedName("resource_type")
    @Expose
    private final String resourceType;

    public String getResourceType() {
        return resourceType;
    }

    public Resource(String resourceID, String name, String file, String resourceType) {
        this.resourceID = resourceID;
        this.name = name;
        this.file = file;
        this.resourceType = resourceType;
    }

    /**
     * Only the name is shown, so resources with equal names print identically.
     */
    @Override
    public String toString() {
        return name;
    }
}

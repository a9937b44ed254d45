/*
 * Groups courses under one module, holding its ID, position index, name and the list of Course
 * objects taken from the module's JSON. Gson builds the nested courses with Course's own mapping,
 * and the getters return the stored references.
 */
package com.obmevan.hinolms.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Module {
    @SerializedName("module_id")
    @Expose
    private final String moduleID;

    public String getModuleID() {
        return moduleID;
    }

    /**
     * Copied as given from "index"; the order of the list is not checked against it.
     */
    @SerializedName("index")
    @Expose
    private final int index;

    public int getIndex() {
        return index;
    }

    @SerializedName("name")
    @Expose
    private final String name;

    public String getName() {
        return name;
    }

    /**
     * A missing "courses" key leaves this null rather than empty, so callers iterating it must
     * handle null.
     */
    @SerializedName("courses")
    @Expose
    private final List<Course> courses;

    public List<Course> getCourses() {
        return courses;
    }

    public Module(String moduleID, int index, String name, List<Course> courses) {
        this.moduleID = moduleID;
        this.index = index;
        this.name = name;
        this.courses = courses;
    }
}

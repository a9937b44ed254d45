/*
 * Holds one course as read from server JSON: its ID, name, description, root URI, position index
 * and the user's Stats for it. Gson fills the final fields by reflection using the SerializedName
 * keys, and the getters only expose them. toString returns the name, so any view that renders a
 * Course through toString shows its name.
 */
package com.obmevan.hinolms.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Course {
    @SerializedName("course_id")
    @Expose
    private final String courseID;

    public String getCourseID() {
        return courseID;
    }

    @SerializedName("name")
    @Expose
    private final String name;

    public String getName() {
        return name;
    }

    @SerializedName("description")
    @Expose
    private final String description;

    public String getDescription() {
        return description;
    }

    @SerializedName("root_URI")
    @Expose
    private final String rootURI;

    public String getRootURI() {
        return rootURI;
    }

    /**
     * Plain int copied from the JSON "index" key; no range is checked here.
     */
    @SerializedName("index")
    @Expose
    private final int index;

    public int getIndex() {
        return index;
    }

    /**
     * Nested object parsed with Stats' own key mapping; null when the "stats" key is absent.
     */
    @SerializedName("stats")
    @Expose
    private final Stats stats;

    public Stats getStats() {
        return stats;
    }

    public Course(String courseID, String name, String description, String rootURI, int index, Stats stats) {
        this.courseID = courseID;
        this.name = name;
        this.description = description;
        this.rootURI = rootURI;
        this.index = index;
        this.stats = stats;
    }

    /**
     * Returns only the name, so two different courses with the same name print alike.
     */
    @Override
    public String toString() {
        return name;
    }
}

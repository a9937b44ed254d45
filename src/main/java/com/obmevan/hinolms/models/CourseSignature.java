/*
 * Carries the server's signed-access data for one course: course ID, an expiry string, a list of
 * cookies, a launch object string, a domain and a path. All values are kept as the JSON delivered
 * them, and Gson fills the final fields by reflection through the SerializedName keys. No field is
 * checked or converted here.
 */
package com.obmevan.hinolms.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CourseSignature {
    @SerializedName("course_id")
    @Expose
    private final String courseID;

    public String getCourseID() {
        return courseID;
    }

    /**
     * Kept as raw text from "expires_at"; it is never parsed into a date here.
     */
    @SerializedName("expires_at")
    @Expose
    private final String expiration;

    /**
     * Each JSON array element becomes a Cookie through Gson; the list is null when the key is
     * absent and is handed out as-is by the getter.
     */
    @SerializedName("cookies")
    @Expose
    private final List<Cookie> cookies;

    public List<Cookie> getCookies() {
        return cookies;
    }

    /**
     * Stored as an opaque string; any structure inside it is not read by this class.
     */
    @SerializedName("launch_object")
    @Expose
    private final String launchObject;

    public String getLaunchObject() {
        return launchObject;
    }

    @SerializedName("domain")
    @Expose
    private final String domain;

    public String getDomain() {
        return domain;
    }

    @SerializedName("path")
    @Expose
    private final String path;

    public String getPath() {
        return path;
    }

    /**
     * Stores the arguments as given, with no null or format checks.
     */
    public CourseSignature(String courseID, String expiration, List<Cookie> cookies, String launchObject, String domain, String path) {
        this.courseID = courseID;
        this.expiration = expiration;
        this.cookies = cookies;
        this.launchObject = launchObject;
        this.domain = domain;
        this.path = path;
    }
}

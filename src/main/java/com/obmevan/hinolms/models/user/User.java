/*
 * Immutable account record that Gson fills from the JSON keys first_name, last_name, email and
 * is_staff, mapping them onto camelCase fields; the tests also build it directly through the
 * constructor to seed a stored user.
 */
package com.obmevan.hinolms.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * User account as Gson reads it; staff users may open any course.
 */
public class User {
    @SerializedName("first_name")
    @Expose
    private final String firstName;

    @SerializedName("last_name")
    @Expose
    private final String lastName;

    @SerializedName("email")
    @Expose
    private final String email;

    /**
     * Gson maps the JSON boolean is_staff onto this field, and isStaff() reads it back.
     */
    @SerializedName("is_staff")
    @Expose
    private final boolean staff;

    public User(String firstName, String lastName, String email, boolean staff) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.staff = staff;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public boolean isStaff() {
        return staff;
    }
}

/*
 * Maps a login response: a token string, the User and the Profile, each read from its JSON key.
 */
package com.obmevan.hinolms.models;

import com.google.gson.annotations.SerializedName;
import com.obmevan.hinolms.models.user.Profile;
import com.obmevan.hinolms.models.user.User;

public class Login {
    @SerializedName("token")
    private final String token;

    public String getToken() {
        return token;
    }

    @SerializedName("user")
    private final User user;

    public User getUser() {
        return user;
    }

    @SerializedName("profile")
    private final Profile profile;

    public Profile getProfile() {
        return profile;
    }

    public Login(String token, User user, Profile profile) {
        this.token = token;
        this.user = user;
        this.profile = profile;
    }
}

/*
 * Keeps the auth token, an encoded string and JSON copies of the User and Profile in one private
 * SharedPreferences file, under keys read from string resources. Every write goes through one
 * shared Editor and apply, which commits asynchronously. Reads go straight to SharedPreferences,
 * and the object getters turn the stored JSON back into objects with Gson. clearPreferences wipes
 * the whole file.
 */
package com.obmevan.hinolms.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.obmevan.hinolms.R;
import com.obmevan.hinolms.models.user.Profile;
import com.obmevan.hinolms.models.user.User;

//Handles preferences for local storage. Requires Context
public class PreferencesHelper implements PreferencesInterface {
    //Hold SharedPreferences data
    private final SharedPreferences sharedPreferences;

    //Allows managing SharedPreferences data
    private final SharedPreferences.Editor editor;

    //Convert objects into JSON
    private final Gson gson;

    //Constants for SharedPreferences keys
    private final String ENCODED_KEY;
    private final String TOKEN_KEY;
    private final String USER_KEY;
    private final String PROFILE_KEY;

    public PreferencesHelper(Context context) {
        //Preferences file name
        final String PREFERENCES_NAME = "com.obmevan.hinolms";
        // Every instance opens the same named file, so data written through one helper is visible
        // to another.
        sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        // One Editor serves every save for the object's lifetime, and each apply commits whatever
        // is queued on it.
        editor = sharedPreferences.edit();
        gson = new Gson();

        //Retrieve SharedPreferences keys
        ENCODED_KEY = context.getString(R.string.encoded_key);
        TOKEN_KEY = context.getString(R.string.token_key);
        USER_KEY = context.getString(R.string.user_key);
        PROFILE_KEY = context.getString(R.string.profile_key);
    }

    //Save data to local storage
    @Override
    public void saveEncoded(String encoded) {
        editor.putString(ENCODED_KEY, encoded).apply();
    }

    @Override
    public void saveToken(String token) {
        editor.putString(TOKEN_KEY, token).apply();
    }

    @Override
    public String getToken() {
        // Returns null when no token has been saved.
        return sharedPreferences.getString(TOKEN_KEY, null);
    }

    @Override
    public void saveUser(User user) {
        String json = gson.toJson(user);
        editor.putString(USER_KEY, json).apply();
    }

    @Override
    public User getUser() {
        String json = sharedPreferences.getString(USER_KEY, null);
        // With no saved user, json is null and Gson's fromJson returns null.
        return gson.fromJson(json, User.class);
    }

    @Override
    public void saveProfile(Profile profile) {
        String json = gson.toJson(profile);
        editor.putString(PROFILE_KEY, json).apply();
    }

    @Override
    public Profile getProfile() {
        String json = sharedPreferences.getString(PROFILE_KEY, null);
        // Returns null when no profile has been saved, in the same way as getUser.
        return gson.fromJson(json, Profile.class);
    }

    @Override
    public void clearPreferences() {
        // Removes every key in the file, including the token, the user and the profile.
        editor.clear().apply();
    }
}

/*
 * Immutable user profile that Gson builds from JSON, with nested Dealer and Picture objects.
 * PreferencesHelper saves it as a JSON string and reads it back.
 */
package com.obmevan.hinolms.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Profile {
    @SerializedName("job")
    @Expose
    private final String job;

    /**
     * The JSON key nivel fills this field, so the wire name and the Java name differ.
     */
    @SerializedName("nivel")
    @Expose
    private final String level;

    /**
     * The JSON key antiguedad fills this field, so renaming it in Java does not change the stored
     * format.
     */
    @SerializedName("antiguedad")
    @Expose
    private final String antiquity;

    @SerializedName("dealer")
    @Expose
    private final Dealer dealer;

    @SerializedName("profile_pic")
    @Expose
    private final Picture picture;

    public Profile(String job, String level, String antiquity, Dealer dealer,
                   Picture picture) {
        this.job = job;
        this.level = level;
        this.antiquity = antiquity;
        this.dealer = dealer;
        this.picture = picture;
    }

    public String getLevel() {
        return level;
    }

    public String getAntiquity() {
        return antiquity;
    }

    public Dealer getDealer() {
        return dealer;
    }

    public Picture getPicture() {
        return picture;
    }
}

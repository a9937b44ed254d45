/*
 * Package-private contract for locally storing the token, an encoded value, the User and the
 * Profile, which PreferencesHelper implements.
 */
package com.obmevan.hinolms.utilities;

import com.obmevan.hinolms.models.user.Profile;
import com.obmevan.hinolms.models.user.User;

interface PreferencesInterface {
    void saveEncoded(String encoded);
    void saveToken(String token);
    String getToken();
    void saveUser(User user);
    User getUser();
    void saveProfile(Profile profile);
    Profile getProfile();
    void clearPreferences();
}

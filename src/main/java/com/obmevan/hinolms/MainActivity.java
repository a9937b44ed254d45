/*
 * Shows the home menu and, each time it is created, refreshes the stored user and profile from the
 * server with the saved authorization. A successful non-null body overwrites both in preferences.
 * A 401 clears all preferences and restarts at login in a fresh task, and any other failure only
 * shows a toast while the menu stays usable. Each of the five menu tiles launches its own activity
 * through OnMenuClickListener, and the tiles rise in turn, 100 ms apart.
 */
package com.obmevan.hinolms;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obmevan.hinolms.models.Login;
import com.obmevan.hinolms.utilities.PreferencesHelper;
import com.obmevan.hinolms.utilities.ServerHelper;
import com.obmevan.hinolms.utilities.ServerInterface;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        final PreferencesHelper prefHandler = new PreferencesHelper(this);
        final ServerHelper serverHelper = new ServerHelper(this);
        ServerInterface serverInterface = serverHelper.getServerInterface();

        // The request is asynchronous, so the menu below is built and usable before the profile
        // returns.
        Call<Login> call = serverInterface.getProfile(serverHelper.getAuthorization());
        call.enqueue(new Callback<Login>() {
            @Override
            public void onResponse(@NonNull Call<Login> call, @NonNull Response<Login> response) {
                // Only a successful response with a body updates preferences; an empty body leaves
                // the stored user and profile unchanged.
                if (response.isSuccessful()) {
                    Login login = response.body();
                    if (login != null) {
                        prefHandler.saveUser(login.getUser());
                        prefHandler.saveProfile(login.getProfile());
                    } else
                        makeToast(serverHelper.getResponseError());
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED)
                    removeCredentials();
                else makeToast(response.code() + ": " + response.message());
            }

            @Override
            public void onFailure(@NonNull Call<Login> call, @NonNull Throwable t) {
                makeToast(serverHelper.getConnectionError());
                t.printStackTrace();
            }
        });

        ConstraintLayout coursesButton = this.findViewById(R.id.menu_courses);
        ConstraintLayout progressButton = this.findViewById(R.id.menu_progress);
        ConstraintLayout visualButton = this.findViewById(R.id.menu_visual);
        ConstraintLayout profileButton = this.findViewById(R.id.menu_profile);
        ConstraintLayout configButton = this.findViewById(R.id.menu_config);

        coursesButton.setOnClickListener(new OnMenuClickListener(CoursesActivity.class));
        progressButton.setOnClickListener(new OnMenuClickListener(ProgressActivity.class));
        visualButton.setOnClickListener(new OnMenuClickListener(ResourcesActivity.class));
        profileButton.setOnClickListener(new OnMenuClickListener(ProfileActivity.class));
        configButton.setOnClickListener(new OnMenuClickListener(ConfigActivity.class));

        // Start delays of 300, 400, 500, 600 and 700 ms make the tiles rise to elevation 12 one
        // after another, each over 500 ms.
        ObjectAnimator buttonAnimator1 = ObjectAnimator.ofFloat(coursesButton, "translationZ", 12f);
        buttonAnimator1.setDuration(500);
        buttonAnimator1.setStartDelay(300);
        buttonAnimator1.start();

        ObjectAnimator buttonAnimator2= ObjectAnimator.ofFloat(progressButton, "translationZ", 12f);
        buttonAnimator2.setDuration(500);
        buttonAnimator2.setStartDelay(300 + 100);
        buttonAnimator2.start();

        ObjectAnimator buttonAnimator3 = ObjectAnimator.ofFloat(visualButton, "translationZ", 12f);
        buttonAnimator3.setDuration(500);
        buttonAnimator3.setStartDelay(300 + 200);
        buttonAnimator3.start();

        ObjectAnimator buttonAnimator4 = ObjectAnimator.ofFloat(profileButton, "translationZ", 12f);
        buttonAnimator4.setDuration(500);
        buttonAnimator4.setStartDelay(300 + 300);
        buttonAnimator4.start();

        ObjectAnimator buttonAnimator5 = ObjectAnimator.ofFloat(configButton, "translationZ", 12f);
        buttonAnimator5.setDuration(500);
        buttonAnimator5.setStartDelay(300 + 400);
        buttonAnimator5.start();
    }

    /********** Utilities **********/
    private class OnMenuClickListener implements View.OnClickListener {
        /**
         * The activity class to open, fixed when the listener is built, so one listener type
         * serves all five tiles.
         */
        private final Class mClass;

        OnMenuClickListener(Class mClass) {
            this.mClass = mClass;
        }

        @Override
        public void onClick(View v) {
            // Calls the outer activity's startActivity, with an Intent built from the application
            // context for the tile's class.
            startActivity(new Intent(getApplicationContext(), mClass));
        }
    }

    private void makeToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears all stored preferences, then finishes this activity and every activity below it in
     * the task.
     */
    private void removeCredentials() {
        new PreferencesHelper(this).clearPreferences();

        this.finishAffinity();
        makeToast(getApplicationContext().getString(R.string.remove_credentials));

        Intent intent = new Intent(this, LoginActivity.class);
        // These flags start login in a fresh task, so pressing back cannot reach the menu after
        // the credentials are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}

/*
 * Collects a feedback message and posts it to the server with the user's authorization. On
 * creation it pre-fills the name and email fields from the stored user, if one exists. Each tap on
 * submit builds a fresh ServerHelper and sends the details text as a single "message" entry. The
 * asynchronous reply leads to a thank-you toast, a forced logout on 401, or a toast with the
 * status. A network failure shows the helper's connection error instead.
 */
package com.obmevan.hinolms.help;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.obmevan.hinolms.LoginActivity;
import com.obmevan.hinolms.R;
import com.obmevan.hinolms.models.user.User;
import com.obmevan.hinolms.utilities.PreferencesHelper;
import com.obmevan.hinolms.utilities.ServerHelper;
import com.obmevan.hinolms.utilities.ServerInterface;

import java.net.HttpURLConnection;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        PreferencesHelper preferencesHelper = new PreferencesHelper(this);
        EditText name_input = findViewById(R.id.form_name);
        EditText email_input = findViewById(R.id.form_email);
        EditText details_input = findViewById(R.id.form_details);
        Button report_submit = findViewById(R.id.report_submit);
        // A null user leaves both fields empty for manual entry.
        User user = preferencesHelper.getUser();

        if (user != null) {
            // First and last name are joined with one space, and a null part appears as the text
            // "null".
            name_input.setText(user.getFirstName() + " " + user.getLastName());
            email_input.setText(user.getEmail());
        }

        report_submit.setOnClickListener(view -> {
            ServerHelper serverHelper = new ServerHelper(this);
            ServerInterface serverInterface = serverHelper.getServerInterface();
            String details = details_input.getText().toString();

            // Only an exactly empty string is rejected, so text made only of spaces is still sent.
            if (!details.equals("")) {
                HashMap<String, String> map = new HashMap<>();
                map.put("message", details);
                // The body is a one-entry map, sent with whatever authorization value ServerHelper
                // currently returns.
                Call<Void> call = serverInterface.sendFeedback(serverHelper.getAuthorization(), map);

                // Retrofit on Android delivers these callbacks on the main thread, so they may
                // update views and show toasts.
                call.enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        // Only 201 counts as success and clears the details field. Any other code
                        // that is not 401 falls through to the generic toast, for example a 500
                        // with message "Internal Server Error" shows "500: Internal Server Error".
                        if (response.code() == HttpURLConnection.HTTP_CREATED) {
                            makeToast(getString(R.string.feedback_thanks));
                            details_input.setText("");
                        } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                            // A 401 means the stored session is rejected, so local credentials are
                            // wiped and the user is sent to login.
                            removeCredentials();
                        } else
                            makeToast(response.code() + ": " + response.message());
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        // Reached when no HTTP response arrives at all, such as on a connection
                        // error, so there is no status code to show.
                        makeToast(serverHelper.getConnectionError());
                        t.printStackTrace();
                    }
                });
            } else {
                makeToast(getString(R.string.feedback_empty));
            }
        });
    }

    private void makeToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Clears every stored preference, closes this activity and those below it in the task, and
     * starts LoginActivity as the root of a new, empty task.
     */
    private void removeCredentials() {
        PreferencesHelper preferencesHelper = new PreferencesHelper(this);

        preferencesHelper.clearPreferences();
        finishAffinity();
        makeToast(getString(R.string.remove_credentials));

        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK together with CLEAR_TASK starts login with no earlier activities left, so the
        // back button cannot return to a screen that needed the cleared session.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivity(intent);
    }
}

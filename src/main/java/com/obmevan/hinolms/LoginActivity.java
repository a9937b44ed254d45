/*
 * Signs the user in, or goes straight to MainActivity when a token is already stored. The enter
 * button Base64-encodes "email:password" and sends it as Credentials while a loading dialog that
 * cannot be cancelled blocks input. On a non-null body it stores the encoded value, token, user
 * and profile, then opens the main screen. A layout listener detects the soft keyboard and hides
 * the logo while it is open, a touch on the root hides the keyboard, and a toggle shows or hides
 * the password text.
 */
package com.obmevan.hinolms;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.InputType;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.obmevan.hinolms.models.Login;
import com.obmevan.hinolms.models.user.Credentials;
import com.obmevan.hinolms.utilities.PreferencesHelper;
import com.obmevan.hinolms.utilities.ServerHelper;
import com.obmevan.hinolms.utilities.ServerInterface;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends AppCompatActivity {
    /**
     * Assigned near the end of onCreate and read only by onKeyboardVisibilityChanged.
     */
    private ImageView logoImage;

    private Boolean isPasswordShowing = false;
    /**
     * Remembers the last detected keyboard state, so onKeyboardVisibilityChanged runs only when
     * that state changes.
     */
    private Boolean isKeyboardShowing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        final PreferencesHelper prefHandler = new PreferencesHelper(this);
        final ServerHelper serverHelper = new ServerHelper(this);
        final ServerInterface serverInterface = serverHelper.getServerInterface();

        //if the user is logged in (token saved) open MainActivity
        if(prefHandler.getToken() != null) {
            // startApp finishes this activity, and the return skips all form setup.
            startApp();
            return;
        }

        //form input that's expecting user credentials
        EditText emailForm = this.findViewById(R.id.login_form_email);
        final EditText passwordForm = this.findViewById(R.id.login_form_password);

        //button to send credentials to the server
        findViewById(R.id.login_form_enter).setOnClickListener(v -> {
            String email = emailForm.getText().toString();
            String password = passwordForm.getText().toString();

            // Only completely empty fields are refused; input made only of spaces is still sent.
            if(email.equals("") || password.equals("")) {
                makeToast(serverHelper.getEnterCredentials());
                return;
            }

            String plain = email + ":" + password;
            final String encoded = Base64.encodeToString(plain.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);

            Credentials creds = new Credentials(encoded);

            final Dialog dialog = new Dialog(LoginActivity.this);
            dialog.setContentView(R.layout.dialog_loading);
            // The dialog cannot be cancelled, so no second request can start until a callback
            // dismisses it; both callbacks dismiss it.
            dialog.setCancelable(false);
            dialog.show();

            Call<Login> call = serverInterface.getToken(creds);
            call.enqueue(new Callback<Login>() {
                @Override
                public void onResponse(@NonNull Call<Login> call, @NonNull Response<Login> response) {
                    if (response.isSuccessful()) {
                        Login login = response.body();

                        if (login != null) {
                            // All four values are saved before startApp opens MainActivity, which
                            // reads the stored user and profile and sends the stored
                            // authorization.
                            prefHandler.saveEncoded(encoded);
                            prefHandler.saveToken(login.getToken());
                            prefHandler.saveUser(login.getUser());
                            prefHandler.saveProfile(login.getProfile());

                            String welcomeMsg = serverHelper.getWelcomeMessage() + " " + login.getUser().getFirstName();
                            makeToast(welcomeMsg);
                            startApp();
                        }
                        else
                            makeToast(serverHelper.getResponseError());
                    } else {
                        // A 401 means the server rejected the credentials and gets its own
                        // message; any other status shows its code and message.
                        if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) makeToast(serverHelper.getWrongCredentials());
                        else makeToast(response.code() + " " + response.message());
                    }

                    dialog.dismiss();
                }

                @Override
                public void onFailure(@NonNull Call<Login> call, @NonNull Throwable t) {
                    makeToast(serverHelper.getConnectionError());
                    t.printStackTrace();

                    dialog.dismiss();
                }
            });
        });

        final View rootView = findViewById(R.id.login_root);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect r = new Rect();
            //r will be populated with the coordinates of the view area that is still visible.
            rootView.getWindowVisibleDisplayFrame(r);

            // The height of the screen hidden below the visible frame. For example, a root height
            // of 2000 with a visible bottom of 1200 gives 800, which is above the 300 threshold
            // (15%), so the keyboard counts as shown; a difference of 100 counts as hidden.
            int heightDiff = rootView.getRootView().getHeight() - r.bottom;

            if (heightDiff > rootView.getRootView().getHeight() * 0.15) {
                if(!isKeyboardShowing) {
                    isKeyboardShowing = true;
                    onKeyboardVisibilityChanged(true);
                }

            } else if(isKeyboardShowing) {
                isKeyboardShowing = false;
                onKeyboardVisibilityChanged(false);
            }
        });

        rootView.setOnTouchListener((v, event) -> {
            // Touching outside the fields clears their focus and hides the keyboard, but only when
            // one of the fields had focus.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if(emailForm.isFocused() || passwordForm.isFocused()) {
                    emailForm.clearFocus();
                    passwordForm.clearFocus();
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            // Reports the touch as a click for accessibility, and returning false lets the event
            // continue to other handlers.
            v.performClick();
            return false;
        });

        logoImage = this.findViewById(R.id.login_logo);
        final TextView showPasswordButton = this.findViewById(R.id.login_form_show);
        showPasswordButton.setOnClickListener(v -> {
            isPasswordShowing = !isPasswordShowing;
            showPasswordButton.setText(isPasswordShowing ? getString(R.string.login_form_hide) : getString(R.string.login_form_show));
            // Switches the password field between visible and hidden text input types.
            passwordForm.setInputType(isPasswordShowing
                    ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                    : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Changing the input type moves the cursor, so it is put back at the end of the text.
            passwordForm.setSelection(passwordForm.getText().length());
            // Copies the email field's typeface, so both fields look the same after the input type
            // changes.
            passwordForm.setTypeface(emailForm.getTypeface());
        });
    }

    private void startApp() {
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        // Finishing removes login from the back stack, so back from the main screen does not
        // return here.
        finish();
    }

    private void onKeyboardVisibilityChanged(boolean visible) {
        logoImage.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    private void makeToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}

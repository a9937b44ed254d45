/*
 * Builds the settings screen: it lifts the two profile panels with staggered elevation animations
 * and wires seven menu rows to touch listeners. Six rows use HighLighterListener, which tints the
 * row on press and opens the mapped help activity on release. The sign-out row uses
 * HighLighterLogoutListener, which calls logout(). That builds a farewell from the stored user's
 * first name and hands it to removeCredentials(), which clears preferences, finishes every
 * activity in the affinity and starts LoginActivity in a new task.
 */
package com.obmevan.hinolms;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.obmevan.hinolms.help.AboutActivity;
import com.obmevan.hinolms.help.ContactActivity;
import com.obmevan.hinolms.help.FAQsActivity;
import com.obmevan.hinolms.help.PrivacyActivity;
import com.obmevan.hinolms.help.ReportActivity;
import com.obmevan.hinolms.help.TermsActivity;
import com.obmevan.hinolms.models.user.User;
import com.obmevan.hinolms.utilities.PreferencesHelper;

public class ConfigActivity extends AppCompatActivity {

    /**
     * Read only by logout() to fetch the stored user; removeCredentials() builds its own helper to
     * clear the data.
     */
    private PreferencesHelper preferencesHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);

        this.preferencesHelper = new PreferencesHelper(this);

        // Animate the Profile details
        final ConstraintLayout profileDetails = findViewById(R.id.profile_header);
        final ConstraintLayout profileDetails2 = findViewById(R.id.profile_body);

        // The header rises to 16 after 500 ms and ends at 1000 ms; the body rises to 12 after 700
        // ms and ends at 1200 ms, so the panels settle one after the other.
        ObjectAnimator objectAnimator1 = ObjectAnimator.ofFloat(profileDetails, "translationZ", 16f);
        objectAnimator1.setDuration(500);
        objectAnimator1.setStartDelay(500);
        objectAnimator1.start();

        ObjectAnimator objectAnimator2 = ObjectAnimator.ofFloat(profileDetails2, "translationZ", 12f);
        objectAnimator2.setDuration(500);
        objectAnimator2.setStartDelay(700);
        objectAnimator2.start();

        // The listener wiring below refers to rows by index 0 to 6, so the order here decides
        // which row opens which screen.
        final ConstraintLayout[] config_label = new ConstraintLayout[] {
            findViewById(R.id.config_about),
            findViewById(R.id.config_privacy),
            findViewById(R.id.config_terms),
            findViewById(R.id.config_faqs),
            findViewById(R.id.config_problem),
            findViewById(R.id.config_contact),
            findViewById(R.id.config_sign_out)
        };

        config_label[0].setOnTouchListener(new HighLighterListener(config_label[0], AboutActivity.class));
        config_label[1].setOnTouchListener(new HighLighterListener(config_label[1], PrivacyActivity.class));
        config_label[2].setOnTouchListener(new HighLighterListener(config_label[2], TermsActivity.class));
        config_label[3].setOnTouchListener(new HighLighterListener(config_label[3], FAQsActivity.class));
        config_label[4].setOnTouchListener(new HighLighterListener(config_label[4], ReportActivity.class));
        config_label[5].setOnTouchListener(new HighLighterListener(config_label[5], ContactActivity.class));
        config_label[6].setOnTouchListener(new HighLighterLogoutListener(config_label[6]));
    }

    private void logout() {
        User user = this.preferencesHelper.getUser();
        // The leading space separates the greeting from the name; with no stored user the message
        // is the greeting followed by a lone space.
        String userName = " " + ((user != null) ? user.getFirstName() : "");
        String message = getString(R.string.goodbye_message) + userName;
        this.removeCredentials(message);
    }

    /**
     * Called from the inner listeners with a target class; the inner call passes an Intent, so it
     * resolves to the framework startActivity, not back to this overload.
     */
    private void startActivity(Class activityClass) {
        Intent intent = new Intent(this, activityClass);
        startActivity(intent);
    }

    private void makeToast(String message){
        Toast.makeText(this, message,Toast.LENGTH_SHORT).show();
    }

    /**
     * NEW_TASK with CLEAR_TASK makes LoginActivity the root of a fresh task, so Back cannot return
     * to screens opened while signed in.
     */
    private void removeCredentials(String message) {
        // Delete the login details
        new PreferencesHelper(this).clearPreferences();
        // Finish all Activities
        finishAffinity();
        // Show Toast
        makeToast(message);
        // Redirect back to the login page
        Intent newIntent = new Intent(this, LoginActivity.class);
        newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(newIntent);
    }

    /**
     * Shared by the six navigation rows; each instance pairs one row with the activity class it
     * opens.
     */
    private class HighLighterListener implements View.OnTouchListener {

        final ConstraintLayout label;
        final  Class target;

        public HighLighterListener(ConstraintLayout label, Class target) {
            this.label = label;
            this.target = target;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            // Returning true on DOWN claims the gesture, which is what keeps the later UP or
            // CANCEL events coming to this listener.
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                this.label.setBackgroundColor(Color.parseColor("#562196F3"));
                return true;
            } else if(motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                this.label.setBackgroundColor(Color.parseColor("#E9E9E9"));
                // Both UP and CANCEL restore the grey background, but only UP navigates, so a
                // gesture taken over by a parent leaves the screen unchanged.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) startActivity(this.target);
                return true;
            }
            return false;
        }
    }

    /**
     * Handles only DOWN and UP; any other action, including CANCEL, returns false without touching
     * the background.
     */
    private class HighLighterLogoutListener implements View.OnTouchListener {

        final ConstraintLayout label;

        public HighLighterLogoutListener(ConstraintLayout label) {
            this.label = label;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                this.label.setBackgroundColor(Color.parseColor("#562196F3"));
                return true;
            } else if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                this.label.setBackgroundColor(Color.parseColor("#E9E9E9"));
                // logout() runs after the background is restored, since it finishes this activity.
                logout();
                return true;
            }
            return false;
        }
    }

}

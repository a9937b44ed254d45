/*
 * Shows three age reward badges, for 5, 10 and 15, each with a button that opens a dialog holding
 * its reward message. The "oldness" extra decides which badges are swapped for their earned image;
 * the others keep their layout image.
 */
package com.obmevan.hinolms;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class RewardsAgeActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards_age);

        // A missing extra defaults to 0, which reaches no threshold.
        int oldness = getIntent().getIntExtra("oldness", 0);

        findViewById(R.id.reward_button_05).setOnClickListener(view ->
                alertDialog(getString(R.string.reward_message_05)));

        findViewById(R.id.reward_button_10).setOnClickListener(view ->
                alertDialog(getString(R.string.reward_message_10)));

        findViewById(R.id.reward_button_15).setOnClickListener(view ->
                alertDialog(getString(R.string.reward_message_15)));

        ImageView image05 = findViewById(R.id.rewards_image_05);
        ImageView image10 = findViewById(R.id.rewards_image_10);
        ImageView image15 = findViewById(R.id.rewards_image_15);
        // Thresholds are cumulative: oldness 12 sets the 05 and 10 images and leaves the 15 image
        // unchanged.
        if (oldness >= 5) image05.setImageResource(R.mipmap.rewards_age_05);
        if (oldness >= 10) image10.setImageResource(R.mipmap.rewards_age_10);
        if (oldness >= 15) image15.setImageResource(R.mipmap.rewards_age_15);
    }

    private void alertDialog(String message)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setMessage(message);
        // The null listener still closes the dialog when "ok" is pressed.
        dialog.setPositiveButton("ok", null);
        dialog.create().show();
    }
}

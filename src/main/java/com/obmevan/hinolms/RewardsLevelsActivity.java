/*
 * Shows four level reward badges, hs4 to hs1, each with a button that opens a dialog holding its
 * reward message. The "level" extra picks which badges show their earned image, where a lower
 * number means more badges earned.
 */
package com.obmevan.hinolms;

import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class RewardsLevelsActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rewards_levels);

        // A missing extra defaults to 0, which the check below treats as no level.
        int level = getIntent().getIntExtra("level", 0);
        Log.d("ContentValues", "onCreate: level " + level);

        findViewById(R.id.reward_button_hs4).setOnClickListener(view ->
                alertDialog(getString(R.string.reward_message_hs4)));

        findViewById(R.id.reward_button_hs3).setOnClickListener(view ->
                alertDialog(getString(R.string.reward_message_hs3)));

        findViewById(R.id.reward_button_hs2).setOnClickListener(view ->
                alertDialog(getString(R.string.reward_message_hs2)));

        findViewById(R.id.reward_button_hs1).setOnClickListener(view ->
                alertDialog(getString(R.string.reward_message_hs1)));

        ImageView imageHs4 = findViewById(R.id.rewards_image_hs4);
        ImageView imageHs3 = findViewById(R.id.rewards_image_hs3);
        ImageView imageHs2 = findViewById(R.id.rewards_image_hs2);
        ImageView imageHs1 = findViewById(R.id.rewards_image_hs1);
        // Thresholds run downward: level 2 sets hs4, hs3 and hs2 and leaves hs1 unchanged, level 1
        // sets all four. Any nonzero value at or below 1, negatives included, sets all four.
        if (level != 0)
        {
            if (level <= 4) imageHs4.setImageResource(R.mipmap.rewards_level_hs4);
            if (level <= 3) imageHs3.setImageResource(R.mipmap.rewards_level_hs3);
            if (level <= 2) imageHs2.setImageResource(R.mipmap.rewards_level_hs2);
            if (level <= 1) imageHs1.setImageResource(R.mipmap.rewards_level_hs1);
        }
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

package com.obmevan.hinolms.help;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obmevan.hinolms.R;

/**
 * Static screen that only inflates its layout; the text about the app lives in the layout resource.
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // HelpPagesTest expects this layout to show R.string.about_text exactly as a whole view
        // text.
        setContentView(R.layout.activity_about);
    }
}

/*
 * Shows a static FAQ screen: on creation it only inflates the FAQs layout, and holds no state or
 * other logic.
 */
package com.obmevan.hinolms.help;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obmevan.hinolms.R;

public class FAQsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faqs);
    }
}

/*
 * Shows a static contact screen: on creation it only inflates the contact layout, with no state or
 * further logic.
 */
package com.obmevan.hinolms.help;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obmevan.hinolms.R;

public class ContactActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
    }
}

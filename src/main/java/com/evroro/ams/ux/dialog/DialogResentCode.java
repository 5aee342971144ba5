/*
 * Activity that only sets the dialog_resent_code layout as its content, with no other logic of its
 * own.
 */
package com.evroro.ams.ux.dialog;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.evroro.ams.R;

public class DialogResentCode extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_resent_code);
    }
}

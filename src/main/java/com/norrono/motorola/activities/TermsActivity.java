/*
 * Shows the terms. Accepting writes TERMS_ACCEPTED as true into preferences named after
 * TermsActivity and then closes the screen. Leaving any other way stores nothing.
 */
package com.norrono.motorola.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norrono.motorola.R;
import com.norrono.motorola.util.Constants;

/**
 * Shows the terms and conditions; accepting saves the flag that SignUpActivity reads on resume.
 */
public class TermsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        Button btnAccept = (Button) findViewById(R.id.btn_accept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preferences file is named after this class's simple name, so any reader of
                // the flag must open that same name.
                SharedPreferences prefs = getSharedPreferences(TermsActivity.class.getSimpleName(), MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean(Constants.TERMS_ACCEPTED, true);
                editor.apply();
                // finish returns to whichever screen started this one.
                finish();
            }
        });
    }
}

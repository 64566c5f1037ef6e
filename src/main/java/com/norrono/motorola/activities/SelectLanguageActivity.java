/*
 * Lets the user pick English, Spanish or Portuguese and stores the code under the language key in
 * this class's preferences, then sends the user on to sign-up or to the main menu. Each radio
 * change first clears the whole preferences file and then writes the new code, so the file holds
 * only the latest choice. The select button forces English when nothing is checked. It then picks
 * the next screen from the signed_up flag kept in SignUpActivity's preferences.
 */
package com.norrono.motorola.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.norrono.motorola.R;

public class SelectLanguageActivity extends BaseActivity {
    public static final String LANGUAGE = "language";
    public static final String es = "es";
    private static final String en = "en";
    private static final String pt = "pt";

    private RadioGroup rgLanguage;
    /**
     * Starts as English and follows each radio change; the stored preference, not this field, is
     * what persists.
     */
    private String language = en;

    // Persistencia
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        prefs = getSharedPreferences(getClass().getSimpleName(), MODE_PRIVATE);

        rgLanguage = (RadioGroup) findViewById(R.id.rgLanguage);
        rgLanguage.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.clear();
                editor.apply();

                // An id outside the three buttons leaves the file cleared, with no language
                // stored.
                switch (checkedId) {
                    case R.id.rbEnglish:
                        language = en;
                        editor = prefs.edit();
                        editor.putString(LANGUAGE, language);
                        editor.apply();
                        break;

                    case R.id.rbSpanish:
                        language = es;
                        editor = prefs.edit();
                        editor.putString(LANGUAGE, language);
                        editor.apply();
                        break;

                    case R.id.rbPortuguese:
                        language = pt;
                        editor = prefs.edit();
                        editor.putString(LANGUAGE, language);
                        editor.apply();
                        break;

                    default:
                        break;
                }
            }
        });

        Button btnSelect = (Button) findViewById(R.id.btnSelect);
        btnSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                next();
            }
        });
    }

    private void next() {
        int id = rgLanguage.getCheckedRadioButtonId();
        // Nothing checked gives -1; checking English here fires the change listener, which stores
        // en before leaving.
        if (id == -1) {
            rgLanguage.check(R.id.rbEnglish);
        }

        SharedPreferences preferences = getSharedPreferences(SignUpActivity.class.getSimpleName(), MODE_PRIVATE);
        boolean signedUp = preferences.getBoolean("signed_up", false);

        // Vamos a ir a registro o al menu principal según el caso...
        Intent intent;

        if (signedUp) {
            intent = new Intent(this, MainActivity.class);
        }
        else {
            intent = new Intent(this, SignUpActivity.class);
        }
        // CLEAR_TOP with NEW_TASK clears activities above the target if it is already in the task,
        // and finish below removes this screen too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        finish();
    }


}

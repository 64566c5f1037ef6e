/*
 * Applies the language saved in the SelectLanguageActivity preferences to the app's resources and
 * default locale, and reports that language. Subclasses call super.onCreate before setContentView,
 * so their layouts are inflated with the chosen locale.
 */
package com.norrono.motorola.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import java.util.Locale;

/**
 *  Subclass to override selecting proper language.
 *
 */
public class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the preferences file named after SelectLanguageActivity, so every screen extending
        // this class shares one language choice.
        SharedPreferences prefs = getSharedPreferences(SelectLanguageActivity.class.getSimpleName(),MODE_PRIVATE);

        if(prefs.contains("language")) {
            String language = prefs.getString("language", null);

            Resources res = getBaseContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration configuration = res.getConfiguration();

            Log.d("Language", language);
            Locale locale = new Locale(language);
            // Sets both the JVM default locale and the resource configuration, so formatting and
            // resource lookup both follow the choice.
            Locale.setDefault(locale);
            configuration.locale=locale;
            res.updateConfiguration(configuration, dm);
        }
    }

    /**
     * Returns "es" when no language has been saved.
     */
    public String getLanguage(){
        String language = "es";
        SharedPreferences prefs = getSharedPreferences(SelectLanguageActivity.class.getSimpleName(),MODE_PRIVATE);

        if(prefs.contains("language"))
            language = prefs.getString("language", null);
        return language;
    }
}

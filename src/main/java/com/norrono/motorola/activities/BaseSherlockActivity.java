/*
 * Gives screens built on SherlockActivity the same language handling as BaseActivity. onCreate
 * applies the saved "language" preference to the resources and default locale, and getLanguage
 * returns that value, or "es" when nothing is saved.
 */
package com.norrono.motorola.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.actionbarsherlock.app.SherlockActivity;

import java.util.Locale;

public class BaseSherlockActivity extends SherlockActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SharedPreferences prefs = getSharedPreferences(SelectLanguageActivity.class.getSimpleName(),MODE_PRIVATE);

        if(prefs.contains("language")) {
            String language = prefs.getString("language", null);

            Resources res = getBaseContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            Configuration configuration = res.getConfiguration();

            Log.d("Language",language);
            // For example, a stored "en" becomes both the default locale and the resource locale.
            Locale locale = new Locale(language);
            Locale.setDefault(locale);
            configuration.locale=locale;
            res.updateConfiguration(configuration, dm);
        }
    }

    public String getLanguage(){
        String language = "es";
        SharedPreferences prefs = getSharedPreferences(SelectLanguageActivity.class.getSimpleName(),MODE_PRIVATE);

        if(prefs.contains("language"))
            language = prefs.getString("language", null);
        return language;
    }
}

/*
 * Shows the settings screen in the saved language. onCreate reads the language preference,
 * switches the default locale and the base context's resources to it, inflates the layout and
 * places a SettingsFragment in the settings container. The locale steps repeat those in
 * MainActivity and read the same preference key and default.
 */
package com.obrezo.aayaandroid;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import helpers.SettingsFragment;

import java.util.Locale;

/**
 * Aaya settings screen.
 */
public class AayaSettingsActivity extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Called when Aaya settings activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The locale is switched before setContentView so that strings in the inflated layout
        // resolve in the chosen language.
        applySavedLocale();
        setContentView(R.layout.aaya_settings_activity);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // On recreation the fragment manager restores the fragment it already holds, so the
        // replace only runs when there is no saved state.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }
    }

    /**
     * Called when Aaya settings activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Falls back to the default language string resource when no language has been saved yet.
     */
    private void applySavedLocale() {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String lang =
            appPrefs.getString(
                getString(R.string.setting_language_key),
                getString(R.string.setting_default_language_value));
        applyLocale(lang);
    }

    private void applyLocale(String lang) {
        Locale updatedLocale = new Locale(lang);
        Locale.setDefault(updatedLocale);
        Configuration config = new Configuration();
        config.locale = updatedLocale;
        getBaseContext().getResources()
                .updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }
}

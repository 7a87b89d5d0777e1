/*
 * Inflates the preference hierarchy from the root_preferences XML resource, starting at whatever
 * root key the host passes in.
 */
package helpers;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

import com.obrezo.aayaandroid.R;

/**
 * The settings screen's content: the language list.
 */
public class SettingsFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.root_preferences, rootKey);
    }
}

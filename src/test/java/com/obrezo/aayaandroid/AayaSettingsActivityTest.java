/*
 * Robolectric tests that reach the settings screen from MainActivity by two routes, the language
 * button and the options menu, and check the language list there. openSettings follows the intent
 * MainActivity last started, builds that activity, checks its up navigation and returns the list
 * preference found by its key string. The second test picks a new value and then checks for Hindi
 * text in the open activity, in a freshly launched one and in the settings screen opened again.
 */
package com.obrezo.aayaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class AayaSettingsActivityTest {
    /** Opens the settings screen that MainActivity started and returns its language list. */
    private static ListPreference openSettings(MainActivity main) {
        // getNextStartedActivity consumes the intent, so each call to openSettings needs one new
        // start from MainActivity.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(AayaSettingsActivity.class.getName(), started.getComponent().getClassName());
        AayaSettingsActivity settings = Robolectric.buildActivity(AayaSettingsActivity.class, started).setup().get();
        // Runs pending main-thread work so the settings fragment is attached before
        // findFragmentById looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        // The declared parent must be MainActivity, and the second assertion checks that the up
        // arrow is actually shown in the action bar.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityIntent(settings).getComponent().getClassName());
        assertTrue((settings.getSupportActionBar().getDisplayOptions() & androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        PreferenceFragmentCompat fragment =
                (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        return fragment.findPreference(settings.getString(R.string.setting_language_key));
    }

    @Test
    public void languageButtonAndMenuOpenTheSettings() {
        MainActivity main = MainActivityTest.launch();
        main.findViewById(R.id.language_button).performClick();
        ListPreference language = openSettings(main);
        assertEquals("en", language.getValue());
        // The list's second entry value is the Hindi code, and "en" is the value selected before
        // any choice is made.
        assertEquals("hi", language.getEntryValues()[1]);
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_settings));
        openSettings(main);
        // Each route logs only its own event, so after one button click and one menu pick each
        // count is exactly one.
        assertEquals(1, MainActivityTest.logs("EventLogger", "clicked_on_language_button").size());
        assertEquals(1, MainActivityTest.logs("EventLogger", "clicked_on_options_menu").size());
    }

    @Test
    public void aPickedLanguageIsAppliedAndKept() {
        MainActivity main = MainActivityTest.launch();
        main.findViewById(R.id.language_button).performClick();
        ListPreference language = openSettings(main);
        language.setValue("hi");
        // Setting the value must produce a changed_language_option log line that carries the new
        // locale.
        assertTrue(MainActivityTest.logs("EventLogger", "changed_language_option").toString().contains("newLocale=hi"));
        // The activity that was already open shows Hindi at once: the first cell of row 0 is the
        // length label.
        assertEquals("लंबाई", MainActivityTest.cell(MainActivityTest.calculate(main, "12", "", "10", ""), 0, 0).getText());
        // A fresh launch still shows Hindi, so the choice outlives the activity that made it.
        MainActivity later = MainActivityTest.launch();
        assertEquals("गणना करें", ((TextView) later.findViewById(R.id.calculate_button)).getText());
        RoboMenu menu = new RoboMenu(later);
        later.onCreateOptionsMenu(menu);
        assertEquals("सेटिंग्स", menu.findItem(R.id.action_settings).getTitle());
        main.findViewById(R.id.language_button).performClick();
        assertEquals("भाषा", openSettings(main).getTitle());
    }
}

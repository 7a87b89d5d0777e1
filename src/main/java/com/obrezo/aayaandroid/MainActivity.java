/*
 * Main screen that turns a room's length and breadth in feet and inches into a table of result
 * rows, alongside banner and full-screen ads, an opt-out disclaimer and a language setting. The
 * calculate button reads the four inputs, checks the inches and the combined sizes, stores length,
 * breadth and area in fields and passes them to TileCalculator; the returned TileSet becomes
 * InfoRow entries and then table rows. The activity also listens for language preference changes
 * and re-applies the locale, and stops both banner timers and the preference listener when
 * destroyed.
 */
package com.obrezo.aayaandroid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.MobileAds;
import com.obrezo.aayaandroid.TileCalculator.InfoRow;

import helpers.EventLogger;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

/**
 * AayaAndroid app's main screen.
 */
public class MainActivity extends androidx.appcompat.app.AppCompatActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Length in feet with the inches folded in as a fraction; breadth uses the same unit and area
     * is in square feet.
     */
    private float length;
    private float breadth;
    private float area;
    /**
     * Rows of the last successful calculation, cleared and rebuilt on each valid click.
     */
    private final ArrayList<InfoRow> rows = new ArrayList<>();
    /**
     * Static, so an ad loaded by one instance of this activity is still available to a later
     * instance.
     */
    static InterstitialAdConfigurator interstitialAd = new InterstitialAdConfigurator("ca-app-pub-0000000000000000/0000000000");
    static boolean sessionFlag = false;

    /**
     * Each banner has its own configurator and therefore its own timer and lock.
     */
    BannerAdConfigurator topBannerAd = new BannerAdConfigurator();
    BannerAdConfigurator bottomBannerAd = new BannerAdConfigurator();

    /**
     * Called when the activity is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is registered first and removed again in onDestroy.
        registerPrefListener();
        // Applied before setContentView so the layout inflates in the saved language.
        applySavedLocale();
        setContentView(R.layout.activity_main);

        // Called after setContentView because the banner configurators look up their AdViews by id
        // in this layout.
        setupAds();

        Button calculateButton = findViewById(R.id.calculate_button);
        calculateButton.setOnClickListener(view -> {
            // The locale is re-applied before each calculation so the label strings fetched in
            // showResults come from the saved language.
            applySavedLocale();
            Bundle logParams = new Bundle();
            // Empty fields read as 0 and unparseable text as -1, as described at readInput.
            float feetLength = readInput(R.id.length_input);
            float inchLength = readInput(R.id.length_inch_input);
            float feetWidth = readInput(R.id.breadth_input);
            float inchWidth = readInput(R.id.breadth_inch_input);
            // Inches must be 0 to 11. A value of 12 or more, or below 0 (unparseable text reads
            // as -1), is rejected before anything is computed.
            if(inchLength >= 12 || inchWidth >= 12 || inchLength < 0 || inchWidth < 0) {
                logParams.putString("error", "inch_greater_than_12");
                EventLogger.getInstance().logEvent("error_event", logParams);
                Toast.makeText(getApplicationContext(),
                        "Please enter proper inch value. Correct value for inches is from 0 to 11",
                        Toast.LENGTH_LONG).show();
                return;
            }
            // Float division: 10 ft 6 in gives 10 + 6 / 12 = 10.5.
            length = feetLength + inchLength / 12;
            breadth = feetWidth + inchWidth / 12;
            logParams.putDouble("length", length);
            logParams.putDouble("breadth", breadth);
            // For example, 10.5 ft by 8 ft gives an area of 84 square feet.
            area = length * breadth;
            // This also catches unparseable feet: -1 plus at most 11/12 of a foot stays below
            // zero. Rejecting sizes of 10000 or more keeps the area within the bound
            // TileCalculator's pickTile relies on.
            if(area <= 0 || length <= 0 || breadth <= 0
                      || length >= 10000
                      || breadth >= 10000) {
                logParams.putString("error", "invalid_length_breadth");
                EventLogger.getInstance().logEvent("error_event", logParams);
                Toast.makeText(getApplicationContext(),
                    "Please enter proper length and breadth! Length and breadth should be positive non-zero integers less than 10000",
                    Toast.LENGTH_LONG).show();
                return;
            }

            Log.i("AayaAndroid", "Length = " + length + ", Breadth = " + breadth);
            // Rows are cleared only after both checks pass, so rejected input leaves the previous
            // table on screen.
            rows.clear();

            logParams.putDouble("area", area);
            EventLogger.getInstance().logEvent("calculate_clicked", logParams);

            showResults();
        });

        Button languageButton = findViewById(R.id.language_button);
        languageButton.setOnClickListener(view -> {
            Bundle logParams = new Bundle();
            EventLogger.getInstance().logEvent("clicked_on_language_button", logParams);
            Intent intent = new Intent(this, AayaSettingsActivity.class);
            startActivity(intent);
        });

        // The interstitial is shown only when no disclaimer is shown. show finds an ad only if one
        // has already finished loading; because the configurator is static, that may be an ad
        // loaded by an earlier instance.
        if (!showDisclaimerIfNeeded()) {
            interstitialAd.show(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Re-applies the locale so the menu titles inflate in the saved language.
        applySavedLocale();
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels both banner refresh timers so their tasks stop posting loads for this activity.
        topBannerAd.stop();
        bottomBannerAd.stop();

        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Pairs with registerPrefListener in onCreate.
        appPrefs.unregisterOnSharedPreferenceChangeListener(this);
    }

    /**
     * The settings item opens the same settings screen as the language button; any other item goes
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        if(item.getItemId() == R.id.action_settings) {
            Bundle logParams = new Bundle();
            EventLogger.getInstance().logEvent("clicked_on_options_menu", logParams);
            Intent intent = new Intent(this, AayaSettingsActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A missing view or empty text gives 0, so a blank inch field means 0 inches. Text that is not
     * a float gives -1, which the inch check and the positive-size check both reject. Text such as
     * "-5" parses normally and is left to those checks.
     */
    private float readInput(int elementId) {
        float result = 0.0f;
        EditText input = findViewById(elementId);
        if(input != null) {
            String value = input.getText().toString();
            if(value.length() > 0) {
                try {
                    result = Float.parseFloat(value);
                } catch(NumberFormatException nfe) {
                    result = -1.0f;
                }
            }
        }
        return result;
    }

    /**
     * Each TileSet index is printed as a number and, for rows with a label array, also selects
     * that array's entry; TileSet draws these indices from 1 to the array length minus 1.
     */
    private void showResults() {
        TileCalculator.loadStringArrays(getResources());
        TileCalculator.TileSet tileSet = TileCalculator.computeTiles(area, length, breadth, getResources());

        // The length, breadth and area rows are always highlighted; every other row uses its
        // result's enabled flag.
        addRow(getResources().getString(R.string.length_label), Float.toString(length) + " " + getString(R.string.length_in_ft), true);
        addRow(getResources().getString(R.string.breadth_label), Float.toString(breadth) + " " + getString(R.string.length_in_ft), true);
        addRow(getResources().getString(R.string.area_label), Float.toString(area) + " " + getString(R.string.area_in_sqft), true);

        addRow(getResources().getString(R.string.full_slab_size_label), Integer.toString(tileSet.slabTiles.index), tileSet.slabTiles.enabled);
        addRow(getResources().getString(R.string.half_slab_size_label), Integer.toString(tileSet.halfTiles.index), tileSet.halfTiles.enabled);
        addRow(getResources().getString(R.string.pattern_size_label),
                Integer.toString(tileSet.patternTiles.index) + "(" + TileCalculator.patternLabels[tileSet.patternTiles.index] + ")",
                tileSet.patternTiles.enabled);
        addRow(getResources().getString(R.string.shade_label),
                Integer.toString(tileSet.colorTiles.index) + "(" + TileCalculator.colorLabels[tileSet.colorTiles.index] + ")",
                tileSet.colorTiles.enabled);
        addRow(getResources().getString(R.string.trim_styles_label), Integer.toString(tileSet.trimTiles.index), tileSet.trimTiles.enabled);
        addRow(getResources().getString(R.string.curve_label),
                Integer.toString(tileSet.shapeTiles.index) + "(" + TileCalculator.shapeLabels[tileSet.shapeTiles.index] + ")",
                tileSet.shapeTiles.enabled);
        addRow(getResources().getString(R.string.grade_label),
                Integer.toString(tileSet.gradeTiles.index) + "(" + TileCalculator.gradeLabels[tileSet.gradeTiles.index] + ")",
                tileSet.gradeTiles.enabled);
        addRow(getResources().getString(R.string.size_label),
                Integer.toString(tileSet.sizeTiles.index) + "(" + TileCalculator.sizeLabels[tileSet.sizeTiles.index] + ")",
                tileSet.sizeTiles.enabled);
        addRow(getResources().getString(R.string.finishes_label),
                Integer.toString(tileSet.finishTiles.index) + "(" + TileCalculator.finishLabels[tileSet.finishTiles.index] + ")",
                tileSet.finishTiles.enabled);
        addRow(getResources().getString(R.string.border_style_label), Integer.toString(tileSet.borderTiles.index), tileSet.borderTiles.enabled);
        addRow(getResources().getString(R.string.materials_label),
                Integer.toString(tileSet.materialTiles.index) + "(" + TileCalculator.materialLabels[tileSet.materialTiles.index] + ")",
                tileSet.materialTiles.enabled);
        addRow(getResources().getString(R.string.budget_label),
                Integer.toString(tileSet.budgetTiles.index) + "(" + TileCalculator.budgetLabels[tileSet.budgetTiles.index] + ")",
                tileSet.budgetTiles.enabled);

        addRow(getResources().getString(R.string.dummy_budget_label), Integer.toString(tileSet.countTiles.index), tileSet.countTiles.enabled);
        addRow(getResources().getString(R.string.border_strips_label), Integer.toString(tileSet.edgeTiles.index), tileSet.edgeTiles.enabled);
        addRow(getResources().getString(R.string.end_treatments_label), Integer.toString(tileSet.spacerTiles.index), tileSet.spacerTiles.enabled);
        addRow(getResources().getString(R.string.decorations_label),
                Integer.toString(tileSet.decorationTiles.index) + "(" + TileCalculator.decorationLabels[tileSet.decorationTiles.index] + ")",
                tileSet.decorationTiles.enabled);

        renderTable();
    }

    private void addRow(String label, String value, boolean highlightTag) {
        rows.add(new InfoRow(label, value, highlightTag));
    }

    /**
     * Rebuilds the table from rows, drawing highlighted rows in black and the others in red. It
     * then hides the soft keyboard, but only when some view has focus, because the window token
     * comes from the focused view.
     */
    private void renderTable() {
        TableLayout tableLayout = findViewById(R.id.result_table);
        tableLayout.removeAllViews();
        for(int i = 0; i < rows.size(); i++) {
            InfoRow row = rows.get(i);
            TextView labelText = new TextView(getApplicationContext());
            labelText.setText(row.label);
            labelText.setTextColor(row.highlighted ? Color.BLACK : Color.RED);
            TextView valueText = new TextView(getApplicationContext());
            // Two leading spaces separate the value from its label.
            valueText.setText("  " + row.value);
            valueText.setTextColor(row.highlighted ? Color.BLACK : Color.RED);
            TableRow tableRow = new TableRow(getApplicationContext());
            tableRow.addView(labelText);
            tableRow.addView(valueText);
            tableLayout.addView(tableRow);
        }
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if(inputManager != null && getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(),
                    0);
        }
    }

    /**
     * Sets both the process-wide default locale and the locale of the base context's resources,
     * using a new Configuration with only its locale set.
     */
    private void applyLocale(String lang) {
        Locale updatedLocale = new Locale(lang);
        Locale.setDefault(updatedLocale);
        Configuration config = new Configuration();
        config.locale = updatedLocale;
        getBaseContext().getResources()
                .updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }

    /**
     * Uses the default language string resource when the preference has never been saved.
     */
    private void applySavedLocale() {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        String lang =
            appPrefs.getString(
                getString(R.string.setting_language_key),
                getString(R.string.setting_default_language_value));
        applyLocale(lang);
    }

    private void registerPrefListener() {
        SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        appPrefs.registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Checks shared preferences for disclaimer dialog.
     * Returns true if disclaimer dialog is shown, otherwise returns false.
     */
    private boolean showDisclaimerIfNeeded() {
        // The file name and key must match the ones written in
        // DisclaimerResultHandler.
        SharedPreferences prefs = getSharedPreferences("DisclaimerDialog", Context.MODE_PRIVATE);
        // Defaults to true, so the disclaimer appears on every creation until the user picks agree
        // and don't show again.
        boolean showDisclaimerDialog = prefs.getBoolean("ShowDisclaimerDialog", true);
        if (showDisclaimerDialog) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            DisclaimerDialog disclaimerDialog = DisclaimerDialog.newInstance("Disclaimer");
            // The listener is set before show so that every button click reaches
            // DisclaimerResultHandler.
            disclaimerDialog.setListener(new DisclaimerResultHandler(disclaimerDialog));
            disclaimerDialog.show(fragmentManager, "disclaimer_dialog");
            return true;
        }
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String changedKey) {
        // Only the language key is handled; other preference changes are ignored.
        if (changedKey.equals(getString(R.string.setting_language_key))) {
            String lang =
                    sharedPreferences.getString(
                            getString(R.string.setting_language_key),
                            getString(R.string.setting_default_language_value));
            Bundle logParams = new Bundle();
            // Read before applyLocale, so it records the locale that was in effect before the
            // change.
            logParams.putString("oldLocale", getResources().getConfiguration().locale.toString());
            logParams.putString("newLocale", lang);
            EventLogger.getInstance().logEvent("changed_language_option", logParams);
            // Only the resources are switched. Text already set on views is not re-read here,
            // while strings fetched later, such as on the next calculation, use the new language.
            applyLocale(lang);
        }
    }

    void setupAds() {
        // EventLogger is initialised here, before the logging done by the click handlers. Each
        // creation also sets a new random user id.
        EventLogger.init(this);

        EventLogger.getInstance().setUserId(UUID.randomUUID().toString());

        MobileAds.initialize(this, initializationStatus -> {});

        // An ad is requested only when none is held, so recreating the activity while an unshown
        // ad is held does not load another.
        if(!interstitialAd.isLoaded()) {
            interstitialAd.load(this);
        }

        topBannerAd.attach(R.id.adViewTop, this);
        bottomBannerAd.attach(R.id.adViewBottom, this);
    }

    /**
     * Reacts to the disclaimer's buttons; as an inner class it can use this activity's
     * preferences.
     */
    private class DisclaimerResultHandler implements
            DisclaimerDialog.DisclaimerListener {
        final DisclaimerDialog dialog;

        public DisclaimerResultHandler(DisclaimerDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onChoice(DisclaimerChoice choice) {
            // The dialog is dismissed first, whatever the choice.
            dialog.dismiss();

            switch (choice) {
                // Nothing is stored, so the disclaimer returns at the next creation.
                case AGREE: {
                    break;
                }
                // Writes the same file and key that showDisclaimerIfNeeded reads; apply saves
                // asynchronously.
                case AGREE_AND_DONT_SHOW_AGAIN: {
                    SharedPreferences.Editor editor = getSharedPreferences(
                            "DisclaimerDialog", Context.MODE_PRIVATE).edit();
                    editor.putBoolean("ShowDisclaimerDialog", false);
                    editor.apply();
                    break;
                }
                case DISAGREE: {
                    // Ends the whole process, so the break after it is never reached.
                    System.exit(0);
                    break;
                }
            }
        }
    }
}

/*
 * Robolectric tests of the main screen, plus helpers that the other test classes share for
 * launching, entering dimensions, reading the result table and filtering Logcat. A calculation
 * fills the four feet and inch fields, presses the button and returns the result table, which
 * holds 19 rows after valid input. Invalid input instead leaves the table empty and raises one of
 * the two toasts below. Two tests call TileCalculator directly to check its choice indexes and
 * enabled flags, and the last test matches the logged event lines.
 */
package com.obrezo.aayaandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * These must match the app's English toast text exactly, because the tests compare with
     * equals.
     */
    static final String INCH_ERROR = "Please enter proper inch value. Correct value for inches is from 0 to 11";
    static final String LENGTH_ERROR = "Please enter proper length and breadth! Length and breadth should be positive non-zero integers less than 10000";

    /** Starts the manifest's launcher activity as Android does. */
    static MainActivity launch() {
        // The intent is resolved through the package manager, so this fails if the manifest's
        // launcher is not MainActivity.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obrezo.aayaandroid");
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs posted work, such as showing the disclaimer fragment, before the caller looks at
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static TableLayout calculate(MainActivity activity, String feetLength, String inchLength,
                                 String feetBreadth, String inchBreadth) {
        ((EditText) activity.findViewById(R.id.length_input)).setText(feetLength);
        ((EditText) activity.findViewById(R.id.length_inch_input)).setText(inchLength);
        ((EditText) activity.findViewById(R.id.breadth_input)).setText(feetBreadth);
        ((EditText) activity.findViewById(R.id.breadth_inch_input)).setText(inchBreadth);
        activity.findViewById(R.id.calculate_button).performClick();
        return activity.findViewById(R.id.result_table);
    }

    static TextView cell(TableLayout table, int row, int column) {
        // Each row is cast to TableRow and each cell to TextView, so the table must hold only
        // those.
        return (TextView) ((TableRow) table.getChildAt(row)).getChildAt(column);
    }

    /** The app's Logcat lines under the tag that begin with the text. */
    static List<String> logs(String tag, String start) {
        // Messages are matched by prefix, so a longer message that begins with the text also
        // counts.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg)
                .filter(msg -> msg.startsWith(start)).collect(Collectors.toList());
    }

    @Test
    public void startShowsTheMainScreen() {
        MainActivity activity = launch();
        for (int id : new int[] {R.id.length_input, R.id.length_inch_input, R.id.breadth_input, R.id.breadth_inch_input}) {
            assertEquals("", ((EditText) activity.findViewById(id)).getText().toString());
        }
        assertEquals("Calculate", ((TextView) activity.findViewById(R.id.calculate_button)).getText());
        assertEquals("Language", ((TextView) activity.findViewById(R.id.language_button)).getText());
        assertEquals(0, ((TableLayout) activity.findViewById(R.id.result_table)).getChildCount());
        AdView top = activity.findViewById(R.id.adViewTop);
        AdView bottom = activity.findViewById(R.id.adViewBottom);
        // The top banner must end at or above the point where the bottom banner begins.
        assertTrue(top.getBottom() <= bottom.getTop());
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle());
    }

    @Test
    public void calculateShowsAreaAndResults() {
        TableLayout table = calculate(launch(), "12", "6", "10", "");
        // Row 0 shows 12 ft 6 in as 12.5, and row 2 shows the area, 12.5 × 10 = 125.0.
        assertEquals(19, table.getChildCount());
        assertEquals("  12.5 ft", cell(table, 0, 1).getText());
        assertEquals("  125.0 sq ft", cell(table, 2, 1).getText());
        assertEquals("Pattern size", cell(table, 5, 0).getText());
        assertEquals("  5(Wide)", cell(table, 5, 1).getText());
        assertEquals("Decorations", cell(table, 18, 0).getText());
        // 125 sq ft gives a full slab of 4 and a half slab of 7, so both are disabled and red.
        assertEquals(Color.RED, cell(table, 3, 1).getCurrentTextColor());
        assertEquals(Color.BLACK, cell(table, 5, 1).getCurrentTextColor());
    }

    @Test
    public void inchesOutsideZeroToElevenComputeNothing() {
        MainActivity activity = launch();
        // 12 inches is one past the allowed 0 to 11 on the length side; the later cases use 15 on
        // the breadth side and -6, which is below zero.
        assertEquals(0, calculate(activity, "12", "12", "10", "").getChildCount());
        assertEquals(INCH_ERROR, ShadowToast.getTextOfLatestToast());
        // The reset makes each assertion see only the toast from its own calculation.
        ShadowToast.reset();
        assertEquals(0, calculate(activity, "12", "", "10", "15").getChildCount());
        assertEquals(INCH_ERROR, ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        assertEquals(0, calculate(activity, "12", "-6", "10", "").getChildCount());
        assertEquals(INCH_ERROR, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badLengthOrBreadthComputesNothing() {
        MainActivity activity = launch();
        // Each pair gives the feet of length and breadth. Empty, non-numeric, zero and 10000
        // lengths must fail, and so must a breadth of 10000.
        String[][] inputs = {{"", "10"}, {"abc", "10"}, {"0", "10"}, {"10000", "10"}, {"12", "10000"}};
        for (String[] input : inputs) {
            ShadowToast.reset();
            // The input is used as the assertion message, so a failure names the case that failed.
            assertEquals(input[0], 0, calculate(activity, input[0], "", input[1], "").getChildCount());
            assertEquals(input[0], LENGTH_ERROR, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aNewCalculationReplacesTheTable() {
        MainActivity activity = launch();
        calculate(activity, "12", "6", "10", "");
        // Row 0 now reads 3 ft and the count stays 19, so the old rows were replaced rather than
        // appended to.
        TableLayout table = calculate(activity, "3", "", "1", "");
        assertEquals(19, table.getChildCount());
        assertEquals("  3.0 ft", cell(table, 0, 1).getText());
    }

    @Test
    public void aRemainderOfZeroGivesTheTopChoice() {
        // 2.5 sq ft rounds up to 3; 3 × 8 = 24 leaves no remainder over 12 choices.
        TileCalculator.TileSet tiles = TileCalculator.computeTiles(2.5f, 2.5f, 1, RuntimeEnvironment.getApplication().getResources());
        // A zero remainder maps to 12, the last choice, not to 0.
        assertEquals(12, tiles.slabTiles.index);
    }

    @Test
    public void enabledFlagsFollowTheIndexes() {
        TileCalculator.TileSet seven = TileCalculator.computeTiles(7, 7, 1, RuntimeEnvironment.getApplication().getResources());
        // Full slab 8 over half slab 5; pattern 7 is not listed; budget 7 is; count 63 is over 60.
        assertTrue(seven.slabTiles.enabled && seven.halfTiles.enabled);
        assertFalse(seven.patternTiles.enabled);
        assertTrue(seven.budgetTiles.enabled && seven.countTiles.enabled && seven.colorTiles.enabled);
        TileCalculator.TileSet two = TileCalculator.computeTiles(2, 2, 1, RuntimeEnvironment.getApplication().getResources());
        // Full slab 4 under half slab 6; pattern 4 is listed; budget 2 is not; count 18.
        assertFalse(two.slabTiles.enabled || two.halfTiles.enabled);
        assertTrue(two.patternTiles.enabled);
        assertFalse(two.budgetTiles.enabled || two.countTiles.enabled);
    }

    @Test
    public void eventsAreLoggedWithParametersAndUserId() {
        MainActivity activity = launch();
        calculate(activity, "12", "6", "10", "");
        calculate(activity, "12", "12", "10", "");
        String calculated = logs("EventLogger", "calculate_clicked").get(0);
        // Lookaheads let length, breadth and area appear in any order, since a Bundle's key order
        // need not follow insertion. The user id must be 36 characters of hex digits and hyphens,
        // the form of a UUID string.
        assertTrue(calculated, calculated.matches(".*(?=.* length=12.5)(?=.* breadth=10.0)(?=.* area=125.0).* user=[0-9a-f-]{36}"));
        String error = logs("EventLogger", "error_event").get(0);
        // The error event comes from the second calculation, the one whose length has 12 inches.
        assertTrue(error, error.matches(".* error=inch_greater_than_12.* user=[0-9a-f-]{36}"));
    }
}

/*
 * Derives a set of numbered result values from a floor's area. loadStringArrays fills static label
 * arrays from resources. TileSet rounds the area up and turns it into one index per result through
 * pickTile, using each result's factor and number of choices. computeFlags then marks which
 * results are enabled. MainActivity reads the indices, the labels they select and the flags to
 * build its table.
 */
package com.obrezo.aayaandroid;

import android.content.res.Resources;

import java.util.Arrays;

/**
 * Computes the result values shown for a given area.
 */
public abstract class TileCalculator {
    /**
     * Static and shared: each loadStringArrays call replaces them, and TileSet needs them loaded
     * before it reads their lengths.
     */
    static String[] materialLabels;
    static String[] gradeLabels;
    static String[] decorationLabels;
    static String[] colorLabels;
    static String[] shapeLabels;
    static String[] sizeLabels;
    static String[] budgetLabels;
    static String[] finishLabels;
    static String[] patternLabels;

    public static TileSet computeTiles(float area, float length, float breadth, Resources resources) {
        return new TileSet(area, length, breadth, resources);
    }

    /**
     * index lies from 1 to the choice count given to pickTile; enabled stays false until
     * computeFlags runs.
     */
    public static class Tile {
        final int index;
        public boolean enabled;

        public Tile(int index) {
            this.index = index;
            this.enabled = false;
        }
    }

    /**
     * One display row; in MainActivity's table, highlighted selects black text over red.
     */
    public static class InfoRow {
        final String label;
        final String value;
        final boolean highlighted;

        InfoRow(String label, String value, boolean highlighted) {
            this.label = label;
            this.value = value;
            this.highlighted = highlighted;
        }
    }

    public static class TileSet {
        private final float roundedArea;
        private final float width;
        private final float height;
        final Tile slabTiles;
        final Tile halfTiles;
        final Tile patternTiles;
        final Tile colorTiles;
        final Tile trimTiles;
        final Tile shapeTiles;
        final Tile gradeTiles;
        final Tile sizeTiles;
        final Tile finishTiles;
        final Tile borderTiles;
        final Tile materialTiles;
        public final Tile budgetTiles;
        final Tile countTiles;
        final Tile edgeTiles;
        final Tile spacerTiles;
        final Tile decorationTiles;

        /**
         * Loads the label arrays itself, so the lengths below are current even if the caller has
         * not loaded them.
         */
        TileSet(float area, float length, float breadth, Resources resources) {
            loadStringArrays(resources);
            // Rounding up keeps 84.0 at 84 and turns 84.1 into 85.
            roundedArea = (float) Math.ceil(area);
            width = length;
            height = breadth;
            slabTiles = pickTile(8,   12);
            halfTiles = pickTile(3,   8);
            // Using length - 1 keeps the index within the array's last position, so entry 0 is
            // never chosen. An array with a single entry would give 0 choices, and the modulo
            // would throw ArithmeticException.
            patternTiles = pickTile(9,   patternLabels.length - 1);
            colorTiles = pickTile(6,   colorLabels.length - 1);
            trimTiles = pickTile(3,   5);
            shapeTiles = pickTile(9,   shapeLabels.length - 1);
            gradeTiles = pickTile(4,   gradeLabels.length - 1);
            sizeTiles = pickTile(5,   sizeLabels.length - 1);
            finishTiles = pickTile(9, finishLabels.length - 1);
            borderTiles = pickTile(12,  16);
            materialTiles = pickTile(8,  materialLabels.length - 1);
            budgetTiles = pickTile(9, budgetLabels.length - 1);
            countTiles = pickTile(9, 120);
            edgeTiles = pickTile(6,  9);
            spacerTiles = pickTile(9, 8);
            decorationTiles = pickTile(5,  decorationLabels.length - 1);
            // Must run after every field above is set, because it reads their indices.
            computeFlags();
        }

        // Maps the rounded-up area times the factor to an index from 1 to choicesCount.
        private Tile pickTile(int factor, int choicesCount) {
            // For example, area 12.5 gives roundedArea 13; with factor 8 and 12 choices, 104 % 12 =
            // 8. Area stays under 10000 × 10000, so even with factor 12 the product fits in an
            // int.
            int idx = ((int)Math.ceil(roundedArea * factor)) % choicesCount;
            // A remainder of 0 maps to the top choice, e.g. roundedArea 3 with factor 8 and 12
            // choices gives 24 % 12 = 0, so the index becomes 12.
            if(idx == 0) {
                idx = choicesCount;
            }
            // Any index outside 1 to choicesCount ends the calculation with an AssertionError that
            // reports the width and height.
            if((idx <= 0) || (idx > choicesCount)) {
                throw new AssertionError("Something went wrong!! Width = " + width + ", Height = " + height);
            }
            return new Tile(idx);
        }

        // Sets the enabled flag of every result.
        void computeFlags() {
            // Slab and half rows are enabled together. For area 13, slab is 104 % 12 = 8 and half
            // is 39 % 8 = 7; since 8 > 7, both are enabled.
            boolean common = (slabTiles.index > halfTiles.index);
            halfTiles.enabled = common;
            slabTiles.enabled = common;

            // binarySearch needs a sorted array; both literal lists here are ascending.
            common = (Arrays.binarySearch(new int[] { 1, 2, 4, 5, 6 }, patternTiles.index) >= 0);
            patternTiles.enabled = common;
            common = (common && halfTiles.enabled);

            colorTiles.enabled = true;
            trimTiles.enabled = true;
            shapeTiles.enabled = true;
            gradeTiles.enabled = true;
            sizeTiles.enabled = true;
            finishTiles.enabled = true;
            borderTiles.enabled = true;
            materialTiles.enabled = true;

            // Enabled only for indices 1, 3, 5 and 7.
            common = (Arrays.binarySearch(new int[] { 1, 3, 5, 7 }, budgetTiles.index) >= 0);
            budgetTiles.enabled = common;

            // For area 13, the index is 117 % 120 = 117, which is above 60, so the row is enabled.
            countTiles.enabled = (countTiles.index > 60);

            edgeTiles.enabled = true;
            spacerTiles.enabled = true;
            decorationTiles.enabled = true;
        }
    }

    // Each field is named after the result row that shows it; for grade, budget and pattern
    // that differs from the array's id.
    public static void loadStringArrays(Resources resources) {
        // MainActivity calls this in showResults after re-applying the saved locale, so each
        // calculation picks up labels in the chosen language.
        materialLabels = resources.getStringArray(R.array.materialsArray);
        gradeLabels = resources.getStringArray(R.array.budgetArray);
        decorationLabels = resources.getStringArray(R.array.decorationsArray);
        colorLabels = resources.getStringArray(R.array.shadeArray);
        shapeLabels = resources.getStringArray(R.array.curveStraightArray);
        sizeLabels = resources.getStringArray(R.array.sizeArray);
        budgetLabels = resources.getStringArray(R.array.graderArray);
        finishLabels = resources.getStringArray(R.array.finishesArray);
        patternLabels = resources.getStringArray(R.array.gradeArray);
    }
}

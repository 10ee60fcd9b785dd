/*
 * Turns a label string into the text to display: findIndex compares the label with the resolved
 * string of each resource id in the table, and getDisplayText maps that row position to a display
 * string resource. Row 7 is special and joins three strings on separate lines. Every lookup
 * resolves strings through the application context, so the comparison follows the current locale.
 */
package com.draratro.songpal.app.view.functions.devicesetting.info;

import android.content.Context;

import com.draratro.songpal.app.SongPal;

/**
 * Converter for OnOffSwitch or value pair, create from string list.
 */
public class OnOffSwitchResource {

    /*
     * Key: label string resource id, Value: index.
     * Labels not found in this table get index 9.
     */
    private static final int[][] labelIdToIndex = {
            {2131231231, 0},
            {2131231232, 1},
            {2131231203, 2},
            {2131231518, 3},
            {2131231196, 4},
            {2131231197, 5},
            {2131231503, 6},
            {2131231406, 7},
            {2131231233, 8},
    };

    /**
     * Returns null when the label matches no row, because index 9 falls through to the default
     * branch.
     */
    public static String getDisplayText(final String label) {
        String displayText = null;
        // Matching is exact and case-sensitive, so a label with extra spaces or in another
        // language matches no row.
        int index = findIndex(label);

        switch (index) {
            case 0:
                displayText = SongPal.getAppContext().getString(2131231193);
                break;

            case 1:
                displayText = SongPal.getAppContext().getString(2131231194);
                break;

            case 2:
                displayText = SongPal.getAppContext().getString(2131231195);
                break;

            case 3:
                displayText = SongPal.getAppContext().getString(2131231192);
                break;

            case 4:
                displayText = SongPal.getAppContext().getString(2131231191);
                break;

            case 5:
                displayText = SongPal.getAppContext().getString(2131231199);
                break;

            case 6:
                displayText = SongPal.getAppContext().getString(2131231504);
                break;

            case 7:
                // Three strings joined with "\n" become a three-line text, e.g. "A\nB\nC".
                StringBuilder builder = new StringBuilder();
                Context context = SongPal.getAppContext();

                builder.append(context.getString(2131231407)).append("\n")
                        .append(context.getString(2131231409)).append("\n")
                        .append(context.getString(2131231408));
                displayText = builder.toString();
                break;

            case 8:
                displayText = SongPal.getAppContext().getString(2131231234);
                break;

            default:
                break;
        }

        return displayText;
    }

    /**
     * Returns the position of the first matching row, checked from the top, so if two resources
     * resolve to the same text the earlier row wins; strings are resolved again on every call.
     */
    private static int findIndex(final String label) {
        for (int i = 0; i < labelIdToIndex.length; i++) {
            // A null label never equals a resolved string, so it ends with index 9 and a null
            // display text.
            if (SongPal.getAppContext().getString(labelIdToIndex[i][0]).equals(label)) {
                return i;
            }
        }
        return 9;
    }
}

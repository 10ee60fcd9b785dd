/*
 * Orders JSONObject elements newest first by their integer "updated" field; compare casts both
 * arguments, so any other element type throws ClassCastException.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal.util;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONObject;

public class UpdatedTimeComparator implements Comparator, Serializable {
    // Sorts by the "updated" value, newest first; a missing value counts as -1.
    public int compareByUpdated(final JSONObject o1, final JSONObject o2) {
        final int updated1 = o1.optInt("updated", -1);
        final int updated2 = o2.optInt("updated", -1);

        // Example: 5 against 3 gives -1, so 5 sorts first; two missing values tie at -1 and give
        // 0.
        if (updated1 > updated2) {
            return -1;
        } else if (updated1 < updated2) {
            return 1;
        }

        return 0;
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        return compareByUpdated((JSONObject) o1, (JSONObject) o2);
    }


}

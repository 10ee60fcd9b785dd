/*
 * Orders JSON objects by their integer "updated" value in descending order, so a sort puts the
 * largest value first.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal.util;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONObject;

/**
 * Metadata comparator class for comparing metadata by "updated" field.
 */
public class MetadataComparator implements Serializable, Comparator {

    @Override
    public int compare(Object json1, Object json2) {
        return compareByUpdated((JSONObject) json1, (JSONObject) json2);
    }

    public int compareByUpdated(JSONObject json1, JSONObject json2) {
        // A missing or non-numeric field counts as -1, so it sorts after any non-negative value;
        // for example, 5 against a missing field returns -1.
        int updated1 = json1.optInt("updated", -1);
        int updated2 = json2.optInt("updated", -1);

        if (updated1 > updated2) {
            return -1;
        }
        if (updated1 < updated2) {
            return 1;
        }
        return 0;
    }
}

/*
 * Holds two process-wide static lists of media servers that any caller can read or replace through
 * the paired getters and setters.
 */
package com.draratro.songpal.app.util;

import com.draratro.songpal.foundation.SerializableDms;
import com.draratro.songpal.upnp.Dms;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DmsUtil {
    /**
     * setDmsList stores the caller's list itself, so later changes the caller makes to that list
     * show through getDmsList.
     */
    private static List<Dms> dmsList = new ArrayList<>();
    private static List<SerializableDms> serializableDmsList = Collections.emptyList();

    public static List<Dms> getDmsList() {
        return dmsList;
    }

    public static List<SerializableDms> getSerializableDmsList() {
        return serializableDmsList;
    }

    public static void setDmsList(List<Dms> value) {
        dmsList = value;
    }

    public static void setSerializableDmsList(List<SerializableDms> value) {
        // Copies the input and wraps it read-only, so callers cannot change the stored list
        // afterwards; a null argument throws.
        serializableDmsList = Collections.unmodifiableList(new ArrayList<>(value));
    }
}

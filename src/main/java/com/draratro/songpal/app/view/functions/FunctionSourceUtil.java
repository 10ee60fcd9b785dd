/*
 * Compares two function sources by type, index and availability only, ignoring name, title, id and
 * icon; two nulls count as equal, and exactly one null counts as different.
 */
package com.draratro.songpal.app.view.functions;

import com.draratro.songpal.app.model.device.FunctionSource;

public class FunctionSourceUtil {
    public static boolean isSameSource(FunctionSource me, FunctionSource other) {
        if (me == null && other == null) {
            return true;
        } else if (me == null || other == null) {
            return false;
        }

        return me.getType() == other.getType() &&
               me.getIndex() == other.getIndex() &&
               me.isAvailable() == other.isAvailable();
    }
}

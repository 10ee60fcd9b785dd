package com.draratro.songpal.app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a fixed list of model names that the app treats as excluded.
 */
public class ExcludedDeviceUtil {

    private static final List<String> excludedModels = new ArrayList<String>() {
        {
            add("STR-DN850");
            add("STR-DN1050");
            add("XDR-DS21BT");
            add("ICF-CS20BT");
            add("SRS-CS20BT");

        }
    };

    public static List<String> getExcludedModels() {
        // Returns the internal mutable list itself, so a caller that changes it also changes what
        // isExcludedModel reports.
        return excludedModels;
    }

    public static boolean isExcludedModel (String modelName) {
        // Lookup is exact and case-sensitive; null gives false.
        return excludedModels.contains(modelName);
    }

}

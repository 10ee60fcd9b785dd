package com.draratro.songpal.app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed list of model names for which isSupportedModel returns true.
 */
public class IAUtil {

    private static final List<String> supportedModels = new ArrayList<String>() {
        {
            add("SRS-RA3000");
            add("SRS-RA5000");
            add("HT-A7000");
            add("HT-A9");
            add("HT-A5000");
        }
    };

    public static boolean isSupportedModel(String modelName) {
        if (modelName == null) {
            return false;
        }
        // Exact, case-sensitive name match; null is rejected above.
        return supportedModels.contains(modelName);
    }
}

/*
 * Builds a lowercase image resource name of the form modelimage_<model>[_<variant>][_<color>] from
 * a model name, an optional image variant and an optional color.
 */
package com.draratro.songpal.util.modelinfo;

import java.util.Locale;

public class ModelImageUtil {
    private static final String imageNameFormat = "modelimage_%s";

    public static String buildImageName(String modelName, ModelColor modelColor) {
        return buildImageNameWithType(modelName, ModelImageType.NORMAL, modelColor);
    }

    /**
     * Example: "AB-12 X/Y" with LEFT and BLACK becomes "ab12xy", then "ab12xy_left", then
     * "ab12xy_left_black", returning "modelimage_ab12xy_left_black". Locale.ENGLISH keeps
     * lowercasing the same whatever the device locale. A null modelName throws
     * NullPointerException.
     */
    public static String buildImageNameWithType(String modelName, ModelImageType imageType, ModelColor modelColor) {
        String formattedName = modelName.toLowerCase(Locale.ENGLISH).replaceAll("-", "").replaceAll("/", "").replaceAll(" ", "");
        if (imageType != ModelImageType.NORMAL) {
            formattedName = formattedName + "_" + imageType.getSuffix();
        }
        if (modelColor != ModelColor.DEFAULT) {
            // Uses the enum constant name rather than its label, so BROWN gives "brown".
            formattedName = formattedName + "_" + modelColor.toString().toLowerCase(Locale.ENGLISH);
        }
        return String.format("modelimage_%s", new Object[]{formattedName});
    }
}

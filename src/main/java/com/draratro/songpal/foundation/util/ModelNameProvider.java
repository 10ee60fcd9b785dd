package com.draratro.songpal.foundation.util;

import android.content.Context;
import android.content.res.Resources;

import com.draratro.songpal.ble.central.param.audio.ModelId;

import java.util.Locale;

public final class ModelNameProvider {

    /**
     * Return model name string for given id.
     * @param context Android context.
     * @param id Model id of the device.
     * @param category Category of the device.
     * @return Model name string.
     */
    public static String getModelName(Context context, ModelId id, byte category) {
        Resources resources = context.getResources();
        // Lowercase two-digit hex: id 0x1a with category 3 gives "model_id_0x1a_0x03".
        String formattedModelId = String.format(Locale.ENGLISH, "0x%02x", id.getValue());
        String formattedCategory = String.format(Locale.ENGLISH, "0x%02x", category);
        String resourceName = String.format("model_id_%s_%s", formattedModelId, formattedCategory);
        int resourceId = resources.getIdentifier(resourceName, "string", context.getPackageName());
        // Returns an empty string, not null, when no such resource exists.
        return resourceId == 0 ? "" : resources.getString(resourceId);
    }
}

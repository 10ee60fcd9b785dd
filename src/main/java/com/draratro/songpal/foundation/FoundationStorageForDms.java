/*
 * Storage DmsRegistry relies on: JSON entries and icons keyed by UUID string, a friendly-name map,
 * and the historical UUID list, which is trimmed from its front.
 */
package com.draratro.songpal.foundation;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

public interface FoundationStorageForDms {
    void removeDms(String id);

    void updateDms(String id, String json, Bitmap icon);

    void addDms(String id, String json, Bitmap icon);

    void removeHistoricalDms(String id);

    Map<String, Bitmap> getIcons();

    Map<String, String> getFriendlyNames();

    List<String> getHistoricalUuids();

    Map<String, String> getSerializedDms();
}

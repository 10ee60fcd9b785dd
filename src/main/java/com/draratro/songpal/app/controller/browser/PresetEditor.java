/*
 * The contract for editing a preset from a StorageItem, with the result reported through
 * PresetCallback.
 */
package com.draratro.songpal.app.controller.browser;

public interface PresetEditor {

    boolean isEditable();

    void editPreset(StorageItem item, PresetCallback callback);

    interface PresetCallback {
        void onSuccess();
        void onFailure();
    }
}

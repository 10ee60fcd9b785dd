package com.draratro.songpal.app.controller.devicesetting;

import android.content.Context;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Setting entry of the mobile-device settings tree. Directories own a child list; leaves have
 * none.
 */
public class MobileDeviceSettingItem {
    private final String key;
    private Map<String, String> options = new LinkedHashMap<>(); //Use LinkedHashMap to preserve order
    private String value;
    private String summary;
    private final List<MobileDeviceSettingItem> children;
    /**
     * An item is disabled and read-only until a factory method sets it.
     */
    private boolean enabled = false;
    private Type type = Type.READ_ONLY;

    /**
     * Constructor
     * @param key key
     * @param hasChildren true if the item has children
     */
    private MobileDeviceSettingItem(final String key, final boolean hasChildren) {
        this.key = key;
        // Null for leaves, so it is only a usable list for directories.
        this.children = (hasChildren) ? new ArrayList<>() : null;
    }

    public enum Type {
        DIRECTORY,
        READ_ONLY,
        BOOLEAN,
        VPT,
        SOUND,
        EQUALIZER,
        CROSSFADE,
        SELECTION_LIST,
        USE_OS_SETTING,
        AUDIO_SOURCE_OUTPUT_SETTING
    }

    /**
     * Creation method of directory/item
     * @param key key
     * @param value value
     * @param enabled true if the item is enabled
     * @return instance of MobileDeviceSettingItem
     */
    public static MobileDeviceSettingItem createDirectory(final String key,
                                                          final String value,
                                                          final boolean enabled) {
        final MobileDeviceSettingItem directory = new MobileDeviceSettingItem(key, true);
        directory.value = value;
        directory.enabled = enabled;
        directory.type = Type.DIRECTORY;
        return directory;
    }

    /**
     * Creation method of leaf item
     * @param key key
     * @param value value
     * @param enabled true if the item is enabled
     * @return instance of MobileDeviceSettingItem
     */
    public static MobileDeviceSettingItem create(final String key,
                                                 final String value,
                                                 final boolean enabled,
                                                 final MobileDeviceSettingItem.Type type) {
        final MobileDeviceSettingItem leaf = new MobileDeviceSettingItem(key, false);
        leaf.value = value;
        leaf.enabled = enabled;
        leaf.type = type;

        Context context = SongPal.getContext();
        // BOOLEAN and USE_OS_SETTING items always get the same two options, in this order.
        if (leaf.type == Type.BOOLEAN || leaf.type == Type.USE_OS_SETTING) {
            leaf.addOption(context.getString(R.string.ik));
            leaf.addOption(context.getString(R.string.lk));
        }

        return leaf;
    }

    /**
     * Add options to present selection dialog
     * @param options value presented in the dialog
     */
    public void addOption(final String options) {
        // Key and displayed text are the same string. Adding the same text again keeps a single
        // entry in its first position.
        this.options.put(options, options);
    }

    /**
     * Get options
     * @return options in Map<option value, presented value>
     */
    public Map<String, String> getOptions() {
        if (options == null) {
            return null;
        }
        // Returns a copy so callers cannot change this item's options; insertion order is kept.
        return new LinkedHashMap<>(this.options);
    }

    /**
     * Get summary
     * @return summary
     */
    public String getSummary() {
        return summary;
    }

    /**
     * Get key
     * @return key
     */
    public String getKey() {
        return key;
    }

    /**
     * Get value
     * @return value
     */
    public String getValue() {
        return this.value;
    }

    public Type getType() {
        return type;
    }

    /**
     * Get the item is enabled
     * @return true if the item is enabled
     */
    public boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Set enabled
     * @param enabled true if the item is enabled
     */
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Set summary
     * @param summary summary to be displayed in the item
     */
    public void setSummary(final String summary) {
        this.summary = summary;
    }

}

/*
 * One node of a settings tree read from the system service's Children and SettingsTree records. A
 * node is a directory or a leaf, decided by whether its children list exists, and that is fixed at
 * construction. Leaves hold title, type, value and options. When their target path starts with the
 * sound or illumination prefix, they also hold the matching get/set API pair and the path below
 * that prefix. createRoot makes a synthetic top node for callers to build under with addChild.
 */
package com.draratro.songpal.app.protocol.scalar.data;

import com.draratro.scalar.webapi.service.system.v1_0.common.struct.Children;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.SettingsTree;
import com.draratro.songpal.scalar.ApiInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LegacySettingItem {
    public static final ApiInfo GET_SOUND_SETTINGS_API = new ApiInfo("getSoundSettings", "1.0");
    public static final ApiInfo SET_SOUND_SETTINGS_API = new ApiInfo("setSoundSettings", "1.0");
    public static final ApiInfo GET_ILLUMINATION_SETTINGS_API = new ApiInfo("getIlluminationSettings", "1.0");
    public static final ApiInfo SET_ILLUMINATION_SETTINGS_API = new ApiInfo("setIlluminationSettings", "1.0");

    private String title;
    private boolean enabled = false;
    /**
     * Leaves start as READ_ONLY until their factory reads a type. Directories are switched to
     * DIRECTORY in the constructor.
     */
    private SettingItem.Type type = SettingItem.Type.READ_ONLY;
    private String value;
    /**
     * Stays null for directories. Leaf factories give it an empty LinkedHashMap, which
     * replaceOptions later fills in place.
     */
    private Map<String, String> options;
    /**
     * Null for leaves, and isDirectory depends on that. addChild and getChildren therefore need a
     * directory item.
     */
    private final List<LegacySettingItem> children;

    private String category;
    private ApiInfo getApi;
    private ApiInfo setApi;
    private String relativePath;

    private LegacySettingItem(boolean isDirectory) {
        if (isDirectory) {
            children = new ArrayList<>();
            type = SettingItem.Type.DIRECTORY;
        } else {
            children = null;
        }
    }

    public static LegacySettingItem createDirectoryFromChildren(Children dto) {
        LegacySettingItem item = new LegacySettingItem(true);
        item.title = dto.title;
        item.enabled = dto.available;
        return item;
    }

    public static LegacySettingItem createDirectoryFromTree(SettingsTree dto) {
        LegacySettingItem item = new LegacySettingItem(true);
        item.title = dto.title;
        item.enabled = dto.isAvailable;
        return item;
    }

    /**
     * BOOLEAN leaves get fixed "on" and "off" options in that order, and other types start with an
     * empty map.
     */
    public static LegacySettingItem createItemFromChildren(Children dto) {
        LegacySettingItem item = new LegacySettingItem(false);
        item.title = dto.title;
        item.parsePathSetting(dto.target);
        item.enabled = dto.available;
        item.type = SettingItem.Type.fromValue(dto.type);
        item.options = new LinkedHashMap<>();
        if (item.type == SettingItem.Type.BOOLEAN) {
            item.options.put("on", "on");
            item.options.put("off", "off");
        }
        return item;
    }

    public static LegacySettingItem createItemFromTree(SettingsTree dto) {
        LegacySettingItem item = new LegacySettingItem(false);
        item.title = dto.title;
        item.parsePathSetting(dto.target);
        item.enabled = dto.isAvailable;
        item.type = SettingItem.Type.fromValue(dto.type);
        item.options = new LinkedHashMap<>();
        if (item.type == SettingItem.Type.BOOLEAN) {
            item.options.put("on", "on");
            item.options.put("off", "off");
        }
        return item;
    }

    /**
     * The root gets a placeholder title and is always enabled. Because directory equality compares
     * titles, it equals any other directory with the same placeholder title.
     */
    public static LegacySettingItem createRoot() {
        LegacySettingItem item = new LegacySettingItem(true);
        item.title = "___root___title___";
        item.enabled = true;
        return item;
    }

    /**
     * Example: "audio/SoundSettings/bass/level" gives category "audio", the sound-settings APIs
     * and relativePath "bass/level". A null path or one outside both prefixes leaves the category,
     * both APIs and relativePath null.
     */
    private void parsePathSetting(String path) {
        if (path != null) {
            if (path.startsWith("audio/SoundSettings/")) {
                category = "audio";
                getApi = GET_SOUND_SETTINGS_API;
                setApi = SET_SOUND_SETTINGS_API;
                relativePath = path.replace("audio/SoundSettings/", "");
            } else if (path.startsWith("illumination/IlluminationSettings/")) {
                category = "illumination";
                getApi = GET_ILLUMINATION_SETTINGS_API;
                setApi = SET_ILLUMINATION_SETTINGS_API;
                relativePath = path.replace("illumination/IlluminationSettings/", "");
            }
        }
    }

    public void addChild(LegacySettingItem item) {
        children.add(item);
    }

    /**
     * Directories compare by title, and leaves by relativePath. A directory never equals a leaf,
     * and a leaf whose path matched no prefix equals no other leaf.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof LegacySettingItem)) {
            return false;
        }
        LegacySettingItem another = (LegacySettingItem) obj;
        if (isDirectory() && another.isDirectory()) {
            return title.equals(another.title);
        }
        if (!isDirectory() && !another.isDirectory()) {
            return relativePath != null && relativePath.equals(another.relativePath);
        }
        return false;
    }

    /**
     * Returns a copy in insertion order, or null for directories.
     */
    public Map<String, String> getOptions() {
        if (options == null) {
            return null;
        }
        return new LinkedHashMap<>(options);
    }

    public List<LegacySettingItem> getChildren() {
        return new ArrayList<>(children);
    }

    /**
     * Follows the same split as equals, hashing the title for directories and relativePath for
     * leaves, so equal items hash alike.
     */
    @Override
    public int hashCode() {
        if (isDirectory()) {
            return title == null ? 0 : title.hashCode();
        }
        return relativePath == null ? 0 : relativePath.hashCode();
    }

    public String getValue() {
        return value;
    }

    public ApiInfo getGetApi() {
        return getApi;
    }

    public ApiInfo getSetApi() {
        return setApi;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public String getTitle() {
        return title;
    }

    public SettingItem.Type getType() {
        return type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDirectory() {
        return children != null;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Clears and refills the existing map rather than replacing it, keeping the LinkedHashMap and
     * the order of the argument's iteration.
     */
    public void replaceOptions(Map<String, String> options) {
        this.options.clear();
        this.options.putAll(options);
    }
}

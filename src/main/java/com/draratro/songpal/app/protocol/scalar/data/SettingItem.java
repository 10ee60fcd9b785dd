/*
 * Builds the tree of device settings that the app shows, either directly or from SettingsTreeList
 * nodes received from a device. Directory nodes hold a child list that addChild fills. Leaf items
 * carry the get and set ApiInfo, plus the service path and target used to read or change the
 * value. createItemFromTree chooses each leaf's Type from its name, label, set API and the tree's
 * type string, and settable kinds start disabled. Value choices live in an options map, and
 * getOptions keeps that map's kind (insertion ordered, hashed, or numerically sorted by fillRange)
 * when it copies it.
 */
package com.draratro.songpal.app.protocol.scalar.data;

import android.text.TextUtils;

import com.draratro.scalar.webapi.service.system.v1_1.common.struct.ApiMapping;
import com.draratro.scalar.webapi.service.system.v1_1.common.struct.SettingsTreeList;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SettingItem {
    private static final String TAG = "SettingItem";

    private final String name;
    private String path;
    private String displayName;
    /**
     * Items built without a Type keep READ_ONLY; createItem never changes it, only the tree
     * factory and setType do.
     */
    private Type type = Type.READ_ONLY;
    private ApiInfo mainApi;
    private ApiInfo subApi;
    private String target;
    private LowestIntensityType lowestIntensity = LowestIntensityType.MIN;
    private boolean enabled = false;
    /**
     * Null for leaf items and a list for directories, so addChild and getChildren work only where
     * hasChildren is true.
     */
    private final List<SettingItem> children;
    private String label;
    /**
     * Maps an option value to its displayed text; stays null until a factory, setOptions or
     * fillRange creates it.
     */
    private Map<String, String> options;
    private String helpKey;
    private Presenter presenter;

    private SettingItem(String name, boolean hasChild) {
        this.name = name;
        this.children = hasChild ? new ArrayList<>() : null;
    }

    static String getTag() {
        return TAG;
    }

    public static SettingItem createDirectory(String name, String displayName, boolean enabled) {
        SettingItem item = new SettingItem(name, true);
        item.displayName = displayName;
        item.enabled = enabled;
        item.type = Type.DIRECTORY;
        return item;
    }

    public static SettingItem createDirectoryFromTree(SettingsTreeList settingsTree) {
        SettingItem item = createDirectory(settingsTree.titleTextId, settingsTree.title, settingsTree.isAvailable);
        // An empty deviceUiInfo is stored as a null label, so getLabel callers only need to check
        // for null.
        item.label = TextUtils.isEmpty(settingsTree.deviceUiInfo) ? null : settingsTree.deviceUiInfo;
        return item;
    }

    public static SettingItem createDirectoryWithApis(String name, String displayName, String path, ApiInfo mainApi,
                                                      ApiInfo subApi, String target, boolean enabled) {
        SettingItem item = new SettingItem(name, true);
        item.path = path;
        item.displayName = displayName;
        item.mainApi = mainApi;
        item.subApi = subApi;
        item.target = target;
        item.enabled = enabled;
        item.type = Type.DIRECTORY;
        return item;
    }

    public static SettingItem createDirectoryWithApisFromTree(SettingsTreeList settingsTree) {
        ApiMapping apiMapping = settingsTree.apiMapping;
        ApiInfo mainApi = new ApiInfo(apiMapping.getApi.name, apiMapping.getApi.version);
        // The set API is kept only when setApi exists with both a non-empty name and a non-empty
        // version; otherwise subApi is null, which createItemFromTree reads as read only.
        ApiInfo subApi = apiMapping.setApi != null
                && !TextUtils.isEmpty(apiMapping.setApi.name)
                && !TextUtils.isEmpty(apiMapping.setApi.version)
                ? new ApiInfo(apiMapping.setApi.name, apiMapping.setApi.version) : null;
        SettingItem item = createDirectoryWithApis(settingsTree.titleTextId, settingsTree.title, apiMapping.service,
                mainApi, subApi, apiMapping.target, settingsTree.isAvailable);
        item.label = !TextUtils.isEmpty(settingsTree.deviceUiInfo) ? settingsTree.deviceUiInfo : null;
        // Starts as an empty insertion-ordered map, so later setOptions calls keep the order they
        // are given.
        item.options = new LinkedHashMap<>();
        return item;
    }

    public static SettingItem createItem(String name, String displayName, String path, ApiInfo mainApi,
                                         ApiInfo subApi, String target, boolean enabled) {
        SettingItem item = new SettingItem(name, false);
        item.path = path;
        item.displayName = displayName;
        item.mainApi = mainApi;
        item.subApi = subApi;
        item.target = target;
        item.enabled = enabled;
        return item;
    }

    public static SettingItem createItemFromTree(SettingsTreeList settingsTree) {
        ApiMapping apiMapping = settingsTree.apiMapping;
        ApiInfo mainApi = new ApiInfo(apiMapping.getApi.name, apiMapping.getApi.version);
        ApiInfo subApi = apiMapping.setApi != null
                && !TextUtils.isEmpty(apiMapping.setApi.name)
                && !TextUtils.isEmpty(apiMapping.setApi.version)
                ? new ApiInfo(apiMapping.setApi.name, apiMapping.setApi.version) : null;
        SettingItem item = createItem(settingsTree.titleTextId, settingsTree.title, apiMapping.service,
                mainApi, subApi, apiMapping.target, settingsTree.isAvailable);
        item.label = !TextUtils.isEmpty(settingsTree.deviceUiInfo) ? settingsTree.deviceUiInfo : null;
        // The checks run in order and each returns early: a "system-update" name wins over a
        // "ConciergeHelp" label, which wins over a missing set API; only items passing all three
        // take the tree's type string.
        if ("system-update".equals(item.getName())) {
            item.type = Type.FW_UPDATE;
            // Firmware update entries always start disabled, whatever isAvailable said.
            item.setEnabled(false);
            return item;
        }
        if (item.getLabel() != null && item.getLabel().startsWith("ConciergeHelp")) {
            item.type = Type.CONCIERGE_DIRECT;
            return item;
        }
        if (subApi == null) {
            item.type = Type.READ_ONLY;
            return item;
        }
        // An unknown or null type string falls back to READ_ONLY with a warning.
        item.type = Type.fromValue(settingsTree.type);
        // Settable kinds start disabled regardless of isAvailable. ENUM gets an ordered map so
        // choices keep their given order, and BOOLEAN gets a plain HashMap. The numeric and string
        // kinds get no map here, which leaves fillRange to create a sorted one.
        switch (item.type) {
            case ENUM:
                item.setEnabled(false);
                item.options = new LinkedHashMap<>();
                break;
            case BOOLEAN:
                item.setEnabled(false);
                item.options = new HashMap<>();
                break;
            case DOUBLE:
            case INTEGER:
            case STRING:
                item.setEnabled(false);
                break;
            default:
                break;
        }
        return item;
    }

    public void setLowestIntensity(LowestIntensityType lowestIntensity) {
        this.lowestIntensity = lowestIntensity;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setType(Type type) {
        this.type = type;
    }

    /**
     * Reuses the existing map, so its kind and ordering, such as a sorted map from fillRange or a
     * HashMap for BOOLEAN, apply to the new entries rather than the argument's order.
     */
    public void setOptions(LinkedHashMap<String, String> options) {
        if (this.options != null) {
            this.options.clear();
        } else {
            this.options = new LinkedHashMap<>();
        }
        this.options.putAll(options);
    }

    /**
     * Fills options with every value from min up to max in step increments, using the same string
     * as key and text. For INTEGER with min 1, max 3 and step 1 the keys are "1", "2", "3"; for
     * other types, min 0.5, max 1.5 and step 0.5 give "0.5", "1.0", "1.5". INTEGER values are
     * truncated to int, so a fractional step yields repeated keys that overwrite each other.
     */
    public void fillRange(double max, double min, double step) {
        if (this.options != null) {
            this.options.clear();
        } else {
            // The numeric comparator is installed only when no map exists yet; an existing map is
            // cleared and keeps its own ordering.
            this.options = new TreeMap<>(new RangeValueComparator());
        }
        for (double i = min; i <= max; i += step) {
            if (type == Type.INTEGER) {
                this.options.put(Integer.toString((int) i), Integer.toString((int) i));
            } else {
                this.options.put(Double.toString(i), Double.toString(i));
            }
        }
    }

    public void addChild(SettingItem item) {
        children.add(item);
    }

    @Override
    public boolean equals(Object o) {
        // Items are equal by name alone, matching hashCode, so two nodes with the same name
        // collapse in sets and as map keys.
        return !(o == null || !(o instanceof SettingItem)) && name.equals(((SettingItem) o).name);
    }

    @Override
    public int hashCode() {
        return name != null ? name.hashCode() : 0;
    }

    // utility comparator for Map.
    // orders key values, interpreted as double values.
    private static class RangeValueComparator implements Comparator<String> {
        @Override
        public int compare(String s, String e) {
            try {
                double start = Double.parseDouble(s);
                double end = Double.parseDouble(e);
                if (start < end) {
                    return -1;
                } else if (start == end) {
                    return 0;
                }
            } catch (NumberFormatException e1) {
                // A key that is not a number compares equal to anything, so a TreeMap using this
                // comparator overwrites an existing entry rather than adding a new one.
                return 0;
            }
            return 1;
        }
    }

    public enum Type {
        DIRECTORY("directory"),
        READ_ONLY(""),
        STRING("stringTarget"),
        DOUBLE("doubleNumberTarget"),
        INTEGER("integerTarget"),
        BOOLEAN("booleanTarget"),
        ENUM("enumTarget"),
        NULL("nullTarget"),
        @Deprecated
        COMMAND("commandTarget"),
        WEB_LINK("weblinkAction"),
        CONCIERGE_DIAG("conciergeDiag"),
        FW_UPDATE("fwupdate"),
        EULA("eulaTarget"),
        EULA_WEB_LINK("eulaWebLink"),
        ALEXA_INITIAL_SETUP("alexaInitialSetup"),
        ALEXA_THINGS_TO_TRY("alexaThingsToTry"),
        ALEXA_CHANGE_LANGUAGE("alexaChangeLanguage"),
        ALEXA_CONCIERGE("alexaConcierge"),
        ALEXA_PREFERRED_SPEAKER("alexaPreferredSpeaker"),
        ALEXA_MULTIROOM("alexaMultiroom"),
        ALEXA_SIGN_OUT("alexaSignOut"),
        ALEXA_LAUNCH_ALEXA_APP("alexaLaunchAlexaApp"),
        CONCIERGE_DIRECT("conciergeDirect"),
        CHROMECAST_BUILT_IN_SETTINGS("chromecastBuiltInSettings"),
        SONY_360RA_SETTINGS("sony360RASettings");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        /**
         * Searches every constant by exact string match; READ_ONLY is also the fallback for
         * anything unmatched, including null.
         */
        public static Type fromValue(String value) {
            for (Type type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            SpLog.warn(TAG, "Fallback to READ_ONLY: " + value);
            return READ_ONLY;
        }
    }

    public enum LowestIntensityType {
        MIN("lightingJogDialMinNotOff"),
        OFF("lightingJogDialMinToOff");

        private final String value;

        LowestIntensityType(String value) {
            this.value = value;
        }

        /**
         * Unlike Type.fromValue, an unknown or null value silently maps to MIN.
         */
        public static LowestIntensityType fromValue(String value) {
            for (LowestIntensityType type : values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return MIN;
        }
    }

    /**
     * Returns a copy so callers cannot change the item's own map. The copy keeps the source's
     * kind: a TreeMap copy keeps the numeric comparator and a LinkedHashMap copy keeps insertion
     * order. With no map it returns a new empty HashMap.
     */
    public Map<String, String> getOptions() {
        if (options == null) {
            return new HashMap<>();
        } else if (options instanceof TreeMap) {
            return new TreeMap<>((TreeMap) options);
        } else if (options instanceof LinkedHashMap) {
            return new LinkedHashMap<>(options);
        } else {
            return new HashMap<>(options);
        }
    }

    /**
     * Returns a copy of the children list; on a leaf, where children is null, the copy constructor
     * throws.
     */
    public List<SettingItem> getChildren() {
        return new ArrayList<>(children);
    }

    public String getHelpKey() {
        return helpKey;
    }

    public Presenter getPresenter() {
        return presenter;
    }

    public ApiInfo getMainApi() {
        return mainApi;
    }

    public String getName() {
        return name;
    }

    public LowestIntensityType getLowestIntensity() {
        return lowestIntensity;
    }

    public String getPath() {
        return path;
    }

    public ApiInfo getSubApi() {
        return subApi;
    }

    public String getTarget() {
        return target;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Type getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean hasChildren() {
        return children != null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setHelpKey(String helpKey) {
        this.helpKey = helpKey;
    }

    public void setPresenter(Presenter presenter) {
        this.presenter = presenter;
    }
}

package com.draratro.csx.quiver.analytics.internal;

import com.draratro.csx.quiver.analytics.AnalyticsConfig;
import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.analytics.internal.content.ContentConfig;

import java.util.HashMap;

/**
 * One config per tag. Reads never hand out a stored instance; each returns a new ContentConfig
 * built from it.
 */
public class AnalyticsConfigStore {

    private static final String TAG = "c";

    private HashMap configs;

    private final String defaultTag;

    public AnalyticsConfigStore(String defaultTag) {
        this.defaultTag = defaultTag;
        configs = new HashMap();
    }

    private AnalyticsConfig getDefaultConfigCopy() {
        AnalyticsConfig content = (AnalyticsConfig) configs.get(defaultTag);

        if (content != null) {
            // The cast holds because setConfig only ever stores ContentConfig instances.
            return new ContentConfig((ContentConfig) content);
        }
        AnalyticsLogger.getInstance().debug(TAG, "No config was set for the default tag, [%s] yet. Creating a new one.",  defaultTag);
        // This fallback is not stored, so each call builds another one until a default is set
        // through setConfig.
        return new ContentConfig(defaultTag);
    }

    /**
     *
     * Creates a new AnalyticsConfig for the specified tag from the default.
     *
     * @param tag  The tag for the AnalyticsConfig
     *
     * @return The new AnalyticsConfig
     */
    private AnalyticsConfig createConfig(String tag) {
        // A tag without its own config is built from the current default. Changing the default
        // later affects only tags that still have no stored config.
        return new ContentConfig(tag, getDefaultConfigCopy());
    }

    public synchronized AnalyticsConfig getDefaultConfig() {
        return getDefaultConfigCopy();
    }

    /**
     *
     * Retrieves a copy of the AnalyticsConfig for the specified tag. If it doesn't exist yet, it creates one
     * using the default configuration.
     *
     * @param tag  The tag for the AnalyticsConfig
     *
     * @return The AnalyticsConfig copy
     */
    public synchronized AnalyticsConfig getConfig(String tag) {
        AnalyticsConfig copy = (AnalyticsConfig) this.configs.get(tag);
        if (copy != null) {
            return new ContentConfig((ContentConfig) copy);
        }
        AnalyticsLogger.getInstance().debug(TAG, "No config was set for tag, %s yet. Creating a new one.", tag);
        // Not stored here; setConfig is the only method that adds entries.
        return createConfig(tag);
    }

    /**
     *
     * Registers an AnalyticsConfig to be associated with a tag.
     *
     * @param config  The config to set.
     *
     */
    public synchronized void setConfig(AnalyticsConfig config) {
        this.configs.remove(config.getTag());
        // A new ContentConfig wrapping the given one is stored, not the caller's object itself.
        this.configs.put(config.getTag(), new ContentConfig(config.getTag(), config));

        AnalyticsLogger.getInstance().debug(TAG, "configuration set for tag, [%s].", config.getTag());
    }

}

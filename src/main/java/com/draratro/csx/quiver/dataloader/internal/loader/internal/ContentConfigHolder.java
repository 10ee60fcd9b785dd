package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import android.content.Context;

import com.draratro.csx.quiver.core.common.Groupable;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.LoaderConfigImpl;

/**
 * A thread-safe container for {@link LoaderConfigImpl}.<br>
 * This will make sure that only one accessor can access the config.
 */
public class ContentConfigHolder implements Groupable {

    private final String groupName;
    private final Context context;
    private LoaderConfig config;

    public ContentConfigHolder(Context context, String groupName) {
        this.context = context;
        this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    /**
     * Returns a copy of the config of this group, or a new default config if none was set.
     */
    public synchronized LoaderConfig copyConfig() {
        // With no config set, a new default is built on every call and never stored.
        if (this.config == null) {
            return new LoaderConfigImpl(context, groupName);
        }
        // Callers get a separate object, so editing it has no effect until passed to setConfig.
        return new LoaderConfigImpl((LoaderConfigImpl) this.config);
    }

    /**
     * Set the config for given group.
     */
    public synchronized void setConfig(LoaderConfig loaderConfig) {
        // The cast accepts only LoaderConfigImpl; any other LoaderConfig type throws
        // ClassCastException.
        this.config = new LoaderConfigImpl((LoaderConfigImpl) loaderConfig);
    }

}

/*
 * Holds one group's LoaderConfig and hands out copies, so callers never share the stored instance.
 * Both accessors synchronize on the keeper.
 */
package com.draratro.csx.quiver.dataloader.internal.loader.internal;

import android.content.Context;

import com.draratro.csx.quiver.core.common.Groupable;
import com.draratro.csx.quiver.dataloader.internal.loader.LoaderConfig;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.content.GroupedLoaderConfig;

public class GroupedLoaderConfigKeeper implements Groupable {

    private final Context context;

    private final String groupName;

    private LoaderConfig config;

    public GroupedLoaderConfigKeeper(final Context context, final String groupName) {
        this.context = context;
        this.groupName = groupName;
    }

    @Override
    public String getGroupName() {
        return groupName;
    }

    /**
     * Until setConfig is called, each call builds a fresh GroupedLoaderConfig for the group; after
     * that, each call returns a copy of the stored one.
     */
    public synchronized LoaderConfig getConfigCopy() {
        if (config == null) {
            return new GroupedLoaderConfig(context, groupName);
        } else {
            return new GroupedLoaderConfig((GroupedLoaderConfig) config);
        }
    }

    public synchronized void setConfig(final LoaderConfig config) {
        // Stores a copy, not the caller's object. Any LoaderConfig that is not a
        // GroupedLoaderConfig fails the cast with ClassCastException.
        this.config = new GroupedLoaderConfig((GroupedLoaderConfig) config);
    }
}

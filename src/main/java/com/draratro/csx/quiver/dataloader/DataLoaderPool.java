/*
 * Keeps one data loader per group name for the whole process. The first request for a name builds
 * a loader over a new group of that name and stores it, and later requests return that same
 * instance.
 */
package com.draratro.csx.quiver.dataloader;

import com.draratro.csx.quiver.dataloader.exception.DataLoaderIllegalArgumentException;
import com.draratro.csx.quiver.dataloader.internal.DataLoaderImpl;
import com.draratro.csx.quiver.dataloader.internal.loader.internal.LoaderGroup;

import java.util.HashMap;
import java.util.Map;

public class DataLoaderPool {
    private static final String logTag = "DataLoaderPool";
    private static final DataLoaderPool INSTANCE = new DataLoaderPool();
    private Map loaders = new HashMap();

    private DataLoaderPool() {
    }

    private boolean isValidGroupName(String groupName) {
        // A name needs at least one character, and each character must be a letter, digit, hyphen,
        // underscore or dot: "app.data-1" passes, while "" or "my group" fails.
        return groupName != null && groupName.matches("^[-0-9a-zA-Z_.]+$");
    }

    public static DataLoaderPool getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that concurrent first calls for one name build only one loader.
     */
    public synchronized DataLoader getDataLoader(String groupName) {
        if (!this.isValidGroupName(groupName)) {
            DataLoaderLogger.getInstance().info(logTag, "dataLoader(groupName) called with invalid groupName: %s", groupName);
            throw new DataLoaderIllegalArgumentException("groupName must be not-null and must match, ^[-0-9a-zA-Z_.]+$");
        }

        DataLoader dataLoader = (DataLoader) this.loaders.get(groupName);
        if (dataLoader != null) {
            return dataLoader;
        }

        DataLoaderImpl dataLoaderImpl = new DataLoaderImpl(new LoaderGroup(groupName));
        this.loaders.put(groupName, dataLoaderImpl);

        return dataLoaderImpl;
    }
}

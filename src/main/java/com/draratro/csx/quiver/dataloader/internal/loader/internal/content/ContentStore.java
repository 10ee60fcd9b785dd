package com.draratro.csx.quiver.dataloader.internal.loader.internal.content;

/**
 * What a loader group keeps beside the downloaded resources.
 */
public interface ContentStore {
    /**
     * Removes everything kept; false when something could not be removed.
     */
    boolean clear();
}

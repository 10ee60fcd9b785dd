/*
 * Combines the single-history, group-history and DMS storage contracts into the one type
 * Foundation.Builder accepts.
 */
package com.draratro.songpal.foundation;

import com.draratro.songpal.foundation.j2objc.FoundationStorageForSingleHistory;

public interface FoundationStorage
        extends FoundationStorageForSingleHistory,
        FoundationStorageForGroupHistory,
        FoundationStorageForDms {
}

/*
 * Persists group history as JSON strings keyed by id, with add, update, remove and a bulk read.
 */
package com.draratro.songpal.foundation;

import java.util.Map;

public interface FoundationStorageForGroupHistory {
    void removeHistoricalGroup(String id);

    void addGroup(String json);

    void updateGroup(String id, String json);

    Map<String, String> getGroups();
}

/*
 * Declares storage of history entries as string pairs, each identifier mapped to a connected-date
 * string, with calls to put, save, clear, remove and list entries.
 */
package com.draratro.songpal.foundation.j2objc;

import java.util.List;
import java.util.Map;

public interface FoundationStorageForSingleHistory {

    Map<String, String> getEntryMap();

    Map<String, String> getLatestMap();

    void removeEntry(String identifier);

    Map<String, String> getAllEntries();

    List<String> getKeys();

    void putEntry(String identifier, String connectedDate);

    void clearEntry(String identifier);

    void saveEntry(String identifier, String connectedDate);
}

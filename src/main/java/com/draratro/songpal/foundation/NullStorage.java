/*
 * Implements FoundationStorage as a storage that keeps nothing: every write, update and remove is
 * discarded. Several reads return empty maps or lists, but getFriendlyNames, getSerializedDms,
 * getHistoricalUuids and getIcons return null, so callers must check those for null.
 */
package com.draratro.songpal.foundation;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NullStorage implements FoundationStorage {

    @Override
    public Map<String, String> getEntryMap() {
        // Collections.emptyMap is immutable, so a caller that tries to put into the result gets an
        // UnsupportedOperationException.
        return Collections.emptyMap();
    }

    @Override
    public void clearEntry(String key) {

    }

    @Override
    public void saveEntry(String key, String entry) {

    }

    @Override
    public void putEntry(String key, String entry) {

    }

    @Override
    public void removeEntry(String key) {

    }

    @Override
    public void addGroup(String serializedGroup) {

    }

    @Override
    public Map<String, String> getAllEntries() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, String> getLatestMap() {
        return Collections.emptyMap();
    }

    @Override
    public Map<String, String> getFriendlyNames() {
        // Returns null rather than an empty map, so callers must check for null.
        return null;
    }

    @Override
    public Map<String, String> getGroups() {
        // Unlike the other map reads, this returns a new mutable HashMap on each call, so callers
        // may add to it.
        return new HashMap<>();
    }

    @Override
    public void updateGroup(String groupId, String serializedGroup) {

    }

    @Override
    public Map<String, String> getSerializedDms() {
        return null;
    }

    @Override
    public void addDms(String dms, String dmsName, Bitmap dmsIcon) {

    }

    @Override
    public void updateDms(String dms, String dmsName, Bitmap dmsIcon) {

    }

    @Override
    public void removeDms(String dms) {

    }

    @Override
    public List<String> getHistoricalUuids() {
        // Returns null rather than an empty list, unlike getKeys.
        return null;
    }

    @Override
    public void removeHistoricalDms(String dms) {

    }

    @Override
    public void removeHistoricalGroup(String group) {
    }

    @Override
    public Map<String, Bitmap> getIcons() {
        return  null;
    }

    @Override
    public List<String> getKeys() {
        return Collections.emptyList();
    }
}

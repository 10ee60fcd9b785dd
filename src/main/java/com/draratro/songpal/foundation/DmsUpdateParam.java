/*
 * Collects the changes that DmsRegistry.updateDms applies to a stored server entry. Each setter
 * records its UpdateParamType alongside the value, so only the fields that were explicitly set are
 * applied. The remove flag is fixed at construction, and the setters return this so they can be
 * chained.
 */
package com.draratro.songpal.foundation;

import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;

/**
 * Contains parameter to update DMS dictionary
 */
public class DmsUpdateParam {

    enum UpdateParamType {
        FRIENDLY_NAME,
        ICON,
        MAC_ADDRESSES,
    }

    /**
     * Filled only by the setters. An empty set makes updateDms skip the write and act only on the
     * remove flag.
     */
    private Set<UpdateParamType> updateTypes = new HashSet<UpdateParamType>();

    private String friendlyName;

    private Bitmap icon;

    private Set<String> macAddresses;

    private boolean remove;

    /**
     * When remove is true, updateDms deletes the stored entry after applying any updates.
     */
    public DmsUpdateParam(boolean remove) {
        this.remove = remove;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public Set<String> getMacAddresses() {
        return macAddresses;
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<UpdateParamType> getUpdateTypes() {
        return updateTypes;
    }

    public DmsUpdateParam setFriendlyName(String friendlyName) {
        updateTypes.add(UpdateParamType.FRIENDLY_NAME);
        this.friendlyName = friendlyName;
        return this;
    }

    public DmsUpdateParam setIcon(Bitmap icon) {
        updateTypes.add(UpdateParamType.ICON);
        this.icon = icon;
        return this;
    }

    public DmsUpdateParam setMacAddresses(Set<String> macAddresses) {
        updateTypes.add(UpdateParamType.MAC_ADDRESSES);
        // Copies the caller's set, so later changes to it have no effect. A null argument throws
        // NullPointerException from the HashSet constructor.
        this.macAddresses = new HashSet<String>(macAddresses);
        return this;
    }

    public boolean isRemove() {
        return remove;
    }
}

/*
 * Collects what is known about one speaker device: sets of addresses and UPnP identifiers,
 * descriptive strings, BLE data and the protocols it can be reached by. Most adders and setters
 * tell the owning SpeakerDevice through notifyOwner, but only when a stored value actually
 * changes. merge folds in another instance under its own fill-in rules and sends at most one
 * notification. Collections are handed out as copies or read-only views, so callers change them
 * only through this class's methods. The owner can be given at construction or later; with no
 * owner, changes are stored silently.
 */
package com.draratro.songpal.foundation;

import android.text.TextUtils;

import com.draratro.songpal.foundation.device.BdAddress;
import com.draratro.songpal.foundation.device.BleHash;
import com.draratro.songpal.foundation.device.MacAddress;
import com.draratro.songpal.foundation.device.UpnpUuid;
import com.draratro.songpal.foundation.spble.BleCapability;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class Capability {
    /**
     * Insertion order is kept, so getFirstBdAddress returns the earliest address added.
     */
    private LinkedHashSet<BdAddress> bdAddresses = new LinkedHashSet<>();
    public String deviceName;
    private final LinkedHashSet<UpnpUuid> upnpUuids = new LinkedHashSet<>();
    /**
     * Unlike the other sets, this one keeps no order, and getMacAddresses returns a read-only view
     * of it rather than a copy.
     */
    private Set<MacAddress> macAddresses = new HashSet<>();

    private String modelName;
    private String firmwareVersion;
    private BleHash bleHash ;
    private ModelColor modelColor;
    private BleCapability bleCapability;
    private String displayName;
    private String serviceId;
    private String ipAddress;

    /**
     * addProtocol, hasProtocol and getProtocols synchronize on this set itself.
     */
    private final EnumSet<Protocol> protocols = EnumSet.noneOf(Protocol.class);
    /**
     * Set only by markInitialized; no method in this class clears it.
     */
    private boolean initialized = false;

    private SpeakerDevice speakerDevice;
    public Capability(SpeakerDevice s) {
        this.speakerDevice = s;
    }

    void setSpeakerDevice(SpeakerDevice s) {
        this.speakerDevice = s;
    }

    public Capability() {}


    /**
     * Without an owner, changes are kept but nobody is told.
     */
    private void notifyOwner() {
        if (speakerDevice!= null) {
            speakerDevice.notifyCapabilityChanged();
        }
    }

    //-------------------------
    // BdAddress
    //-------------------------
    public Set<BdAddress> getBdAddresses() {
        // Returns a copy, so edits by the caller neither reach this object nor trigger a
        // notification.
        return new LinkedHashSet<>(bdAddresses);
    }

    public BdAddress getFirstBdAddress() {
        if (bdAddresses.size() == 0) {
            return null;
        }
        return bdAddresses.iterator().next();
    }

    /**
     * A null set is ignored. The owner is notified once for the whole batch, and only if at least
     * one address was new.
     */
    public void addBdAddresses(Set<BdAddress> addresses) {
        if (addresses == null) {
            return;
        } else {
            boolean modified = bdAddresses.addAll(addresses);
            if (modified) {
                notifyOwner();
            }
        }
    }

    /**
     * A duplicate leaves the set unchanged and notifies no one.
     */
    public void addBdAddress(BdAddress bdAddress) {
        boolean modified =  bdAddresses.add( bdAddress);
        if (modified) {
            notifyOwner();
        }
    }

    //---------------
    // UpnpUuid
    //---------------
    public Set<UpnpUuid> getUpnpUuids() {
        return new LinkedHashSet<>(upnpUuids);
    }

    /**
     * Returns null when the set is empty; otherwise the earliest UUID added, following
     * LinkedHashSet order.
     */
    public UpnpUuid getFirstUpnpUuid() {
        if (upnpUuids.size() == 0) {
            return null;
        }
        return upnpUuids.iterator().next();
    }


    public void addUpnpUuids(Set<UpnpUuid> uuids) {
        if (uuids == null) return;
        boolean modified = upnpUuids.addAll(uuids);
        if (modified) {
            notifyOwner();
        }
    }

    public void addUpnpUuid(UpnpUuid upnpUuid) {
        boolean modified = upnpUuids.add(upnpUuid);
        if (modified) {
            notifyOwner();
        }
    }

    //--------------------
    // MacAddress
    //--------------------
    public Set<MacAddress> getMacAddresses() {
        return Collections.unmodifiableSet(macAddresses);
    }
    public void addMacAddress(MacAddress macAddress) {
        boolean modified = macAddresses.add(macAddress);
        if (modified) {
            notifyOwner();
        }
    }

    //----------------
    // String
    //----------------
    public String getModelName() {
        return modelName;
    }

    /**
     * Null still overwrites the stored name, clearing it, but never notifies, and a value equal to
     * the stored one notifies no one either. The other single-value setters below follow the same
     * rule.
     */
    public void setModelName(String modelName) {
        boolean isModified = false;
        if (modelName != null && ! modelName.equals(this.modelName)) {
            isModified  =true;
        }
        this.modelName = modelName;

        if (isModified) notifyOwner();
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }
    public void setFirmwareVersion(String firmwareVersion) {
        boolean isModified = false;
        if (firmwareVersion != null && ! firmwareVersion.equals( this.firmwareVersion)) {
            isModified = true;
        }

        this.firmwareVersion = firmwareVersion;
        if (isModified) notifyOwner();
    }


    //------------------------
    // BleHash
    //-----------------------
    public BleHash getBleHash() {
        return bleHash;
    }

    public void setBleHash(BleHash bleHash) {
        boolean isModified = false;
        if (bleHash !=null && !bleHash.equals(this.bleHash)) {
            isModified = true;
        }
        this.bleHash = bleHash;
        if (isModified) notifyOwner();
    }

    //------------------
    // modelcolor
    //-------------------
    public ModelColor getModelColor() {
        return modelColor;
    }

    public void setModelColor(ModelColor modelColor) {
        boolean isModified = false;
        if (modelColor != null && !modelColor.equals(this.modelColor)) {
            isModified = true;
        }
        this.modelColor = modelColor;
        if (isModified) notifyOwner();
    }

    //------------------------
    // BleCapability
    //-----------------------
    public BleCapability getBleCapability() {
        return bleCapability;
    }

    public void setBleCapability(BleCapability bleCapability) {
        boolean isModified = false;
        if (bleCapability !=null && !bleCapability.equals(this.bleCapability)) {
            isModified = true;
        }
        this.bleCapability = bleCapability;
        if (isModified) notifyOwner();
    }

    //-----------------------------------
    // serviceId
    //-----------------------------------
    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        boolean isModified = false;
        if (serviceId != null && ! serviceId.equals(this.serviceId)) {
            isModified = true;
        }
        this.serviceId = serviceId;
        if (isModified) notifyOwner();
    }

    //-----------------------------------
    // ipAddress
    //-----------------------------------
    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        boolean isModified = false;
        if (ipAddress != null && ! ipAddress.equals(this.ipAddress)) {
            isModified = true;
        }
        this.ipAddress = ipAddress;
        if (isModified) notifyOwner();
    }

    //--------------------
    // Protocol
    //---------------------
    public void addProtocol(Protocol protocol) {
        boolean modified;
        synchronized (protocols) {
            modified = protocols.add(protocol);
        }
        if (modified) {
            notifyOwner();
        }
    }

    public boolean hasProtocol(Protocol protocol) {
        ArgsCheck.notNull(protocol);
        synchronized (protocols) {
            return protocols.contains(protocol);
        }
    }

    /**
     * Returns a snapshot taken under the lock, so callers can iterate it while other threads add
     * protocols.
     */
    public Set<Protocol> getProtocols() {
        synchronized (protocols) {
            return new HashSet<>(protocols);
        }
    }

    /**
     * The |= carries on through every element instead of stopping at the first removal, and one
     * notification covers the whole set.
     */
    public void removeProtocols(Set<Protocol> removedProtocols) {
        boolean modified = false;
        for (Protocol removedProtocol : removedProtocols) {
            modified |= protocols.remove(removedProtocol);
        }
        if (modified) {
            notifyOwner();
        }
    }


    //-------------------------
    // merge 情報のマージ
    //--------------------------
    public void merge(Capability capability) {
        // Passing null throws a NullPointerException on the first field read. One notification at
        // the end covers all changes from this merge.
        boolean isModified = false;
        // displayName is overwritten whenever the other instance has one, and this counts as a
        // change even if the text is the same. bleCapability below works the same way.
        if (capability.displayName != null) {
            this.displayName = capability.displayName;
            isModified = true;
        }
        if (bdAddresses.addAll(capability.bdAddresses)) {
            isModified = true;
        }

        // Fill-in only: if this instance's ipAddress is null or empty and the other has one, the
        // other's is copied; an address already set is kept even when the other differs.
        // modelName, firmwareVersion and serviceId follow the same rule.
        if (TextUtils.isEmpty(ipAddress)) {
            if (capability.ipAddress != null) {
                this.ipAddress = capability.ipAddress;
                isModified = true;
            }
        }
        if (upnpUuids.addAll(capability.upnpUuids)) {
            isModified = true;
        }
        if (TextUtils.isEmpty(modelName)) {
             if (capability.modelName  != null) {
                 this.modelName = capability.modelName;
                 isModified = true;
             }
        }
        if (TextUtils.isEmpty(firmwareVersion)) {
            if (capability.firmwareVersion != null) {
                this.firmwareVersion  = capability.firmwareVersion;
                isModified = true;
            }
        }
        if (TextUtils.isEmpty(serviceId)) {
            if (capability.serviceId != null) {
                this.serviceId  = capability.serviceId;
                isModified = true;
            }
        }
        if (macAddresses.addAll(capability.macAddresses)) {
            isModified = true;
        }
        // Uses getProtocols so the other instance's protocols are read under that instance's lock.
        if (protocols.addAll(capability.getProtocols())) {
            isModified = true;
        }

        // bleHash and modelColor are taken only when this instance has none, and they are tested
        // against null rather than emptiness.
        if (this.bleHash == null && capability.bleHash!= null) {
            this.bleHash = capability.getBleHash();
            isModified = true;
        }
        if (this.modelColor == null && capability.modelColor != null) {
            this.modelColor = capability.modelColor;
            isModified = true;
        }

        if (capability.bleCapability != null) {
            this.bleCapability = capability.bleCapability;
            isModified = true;
        }

        if (isModified) {
            notifyOwner();
        }
    }

    //-------------------------
    // 表示名
    //-------------------------
    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        // the owner is not notified here
        this.displayName = displayName;
    }

    public boolean isInitialized() {
        return initialized;
    }
    /**
     * Notifies on every call, even when the instance is already initialized.
     */
    public void markInitialized() {
        initialized = true;
        notifyOwner();
    }

}

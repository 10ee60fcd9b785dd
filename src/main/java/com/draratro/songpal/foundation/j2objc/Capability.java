/*
 * Collects what is known about one device (Bluetooth, UPnP and MAC identifiers, model and vendor
 * strings, BLE data and the set of supported protocols) and tells an optional Parent through
 * onChanged whenever a setter, add call or merge actually changes something. Setters for single
 * values notify only when the new value is non-null and differs from the old one, and add calls
 * notify only when the set grew. merge folds a second Capability into this one, so separate
 * reports about the same device can build up one record. Only the protocol set is guarded by a
 * lock; the other fields are read and written without synchronization.
 */
package com.draratro.songpal.foundation.j2objc;

import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.BleHash;
import com.draratro.songpal.foundation.j2objc.device.MacAddress;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.foundation.group.BtMcGroup;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public class Capability {

    /**
     * Listener told after a state change; with no parent set, notifyChanged does nothing.
     */
    public interface Parent {
        void onChanged();
    }

    /**
     * Insertion-ordered, so getFirstBdAddress returns the earliest added address still present;
     * adding a duplicate changes nothing and does not notify.
     */
    private final LinkedHashSet<BdAddress> bdAddresses = new LinkedHashSet<>();
    private final LinkedHashSet<BdAddress> secondaryBdAddresses = new LinkedHashSet<>();
    private final LinkedHashSet<UpnpUuid> upnpUuids = new LinkedHashSet<>();
    /**
     * Unordered and not final; getMacAddresses hands out a read-only view of this set, so callers
     * see later additions.
     */
    private Set<MacAddress> macAddresses = new HashSet<>();
    private String modelName;
    private String vendorName;
    private BleHash bleHash;
    private ModelColor modelColor;
    private BleCapability bleCapability;
    private String modelCode;
    /**
     * The only field accessed under a lock: reads and writes synchronize on this set, and callers
     * get copies from getProtocols.
     */
    private final EnumSet<Protocol> protocols = EnumSet.noneOf(Protocol.class);
    private String displayName;
    /**
     * Set only by markReady; nothing here resets it to false.
     */
    private boolean ready = false;
    private String modelSeries;
    private String extraInfo;
    private Parent parent;

    public Capability(Parent parent) {
        this.parent = parent;
    }

    public Capability() {
    }

    /**
     * Reads the field once into a local, so a concurrent setParent cannot change the target
     * between the null check and the call.
     */
    private void notifyChanged() {
        Parent parent = this.parent;
        if (parent != null) {
            parent.onChanged();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public boolean hasProtocol(Protocol protocol) {
        synchronized (protocols) {
            return protocols.contains(protocol);
        }
    }

    /**
     * True if TANDEM_BLE or MC_BLE was recorded, or if the BLE capability reports tandem or MC
     * support; for example, an empty protocol set with a bleCapability whose isMcSupported is true
     * still gives true.
     */
    public boolean supportsBle() {
        return hasProtocol(Protocol.TANDEM_BLE) || hasProtocol(Protocol.MC_BLE)
                || (this.bleCapability != null && (this.bleCapability.isTandemSupported() || this.bleCapability.isMcSupported()));
    }

    public void setBleCapability(BleCapability bleCapability) {
        // Notifies only for a non-null value that differs from the current one; passing null
        // clears the field silently, and setting the same value twice notifies once.
        boolean notify = bleCapability != null && !bleCapability.equals(this.bleCapability);
        this.bleCapability = bleCapability;
        if (notify) {
            notifyChanged();
        }
    }

    public void setBleHash(BleHash bleHash) {
        boolean notify = bleHash != null && !bleHash.equals(this.bleHash);
        this.bleHash = bleHash;
        if (notify) {
            notifyChanged();
        }
    }

    public void setModelSeries(String modelSeries) {
        boolean notify = modelSeries != null && !modelSeries.equals(this.modelSeries);
        this.modelSeries = modelSeries;
        if (notify) {
            notifyChanged();
        }
    }

    /**
     * Unlike the other single-value setters, this never notifies the parent, even when the value
     * changes.
     */
    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public void setModelColor(ModelColor modelColor) {
        boolean notify = modelColor != null && !modelColor.equals(this.modelColor);
        this.modelColor = modelColor;
        if (notify) {
            notifyChanged();
        }
    }

    /**
     * Notifies on every call, even when already ready.
     */
    public void markReady() {
        ready = true;
        notifyChanged();
    }

    public void setModelCode(String modelCode) {
        boolean notify = modelCode != null && !modelCode.equals(this.modelCode);
        this.modelCode = modelCode;
        if (notify) {
            notifyChanged();
        }
    }

    public void setVendorName(String vendorName) {
        boolean notify = vendorName != null && !vendorName.equals(this.vendorName);
        this.vendorName = vendorName;
        if (notify) {
            notifyChanged();
        }
    }

    public void setModelName(String modelName) {
        boolean notify = modelName != null && !modelName.equals(this.modelName);
        this.modelName = modelName;
        if (notify) {
            notifyChanged();
        }
    }

    /**
     * Replaces the listener without notifying; passing null stops later notifications.
     */
    public void setParent(Parent parent) {
        this.parent = parent;
    }

    public void setDisplayName(String displayName) {
        boolean notify = displayName != null && !displayName.equals(this.displayName);
        this.displayName = displayName;
        if (notify) {
            notifyChanged();
        }
    }

    /**
     * Merge [other] into this, notifying the parent if anything was taken over
     */
    public void merge(Capability other) {
        // Identifier and MAC sets are unioned. displayName and bleCapability from other replace
        // this one's whenever other's is non-null, and notify even if equal. Model series, name,
        // vendor and code fill in only when TextUtils.isEmpty reports this one's empty; bleHash,
        // modelColor and extraInfo only when this one's is null. For example, with this modelName
        // "X" and other "Y", "X" stays.
        boolean notify = false;
        if (other.displayName != null) {
            this.displayName = other.displayName;
            notify = true;
        }
        if (this.bdAddresses.addAll(other.bdAddresses)) {
            notify = true;
        }
        if (this.secondaryBdAddresses.addAll(other.secondaryBdAddresses)) {
            notify = true;
        }
        if (TextUtils.isEmpty(this.modelSeries) && other.modelSeries != null) {
            this.modelSeries = other.modelSeries;
            notify = true;
        }
        if (this.upnpUuids.addAll(other.upnpUuids)) {
            notify = true;
        }
        if (TextUtils.isEmpty(this.modelName) && other.modelName != null) {
            this.modelName = other.modelName;
            notify = true;
        }
        if (TextUtils.isEmpty(this.vendorName) && other.vendorName != null) {
            this.vendorName = other.vendorName;
            notify = true;
        }
        if (TextUtils.isEmpty(this.modelCode) && other.modelCode != null) {
            this.modelCode = other.modelCode;
            notify = true;
        }
        if (this.macAddresses.addAll(other.macAddresses)) {
            notify = true;
        }
        // Copies other's protocols under other's lock before locking this set, so at most one
        // protocol lock is held at a time, even when two capabilities merge into each other
        // concurrently.
        Set<Protocol> otherProtocols = other.getProtocols();
        synchronized (this.protocols) {
            if (this.protocols.addAll(otherProtocols)) {
                notify = true;
            }
        }
        if (this.bleHash == null && other.bleHash != null) {
            this.bleHash = other.getBleHash();
            notify = true;
        }
        if (this.modelColor == null && other.modelColor != null) {
            this.modelColor = other.modelColor;
            notify = true;
        }
        if (other.bleCapability != null) {
            this.bleCapability = other.bleCapability;
            notify = true;
        }
        if (this.extraInfo == null && other.extraInfo != null) {
            this.extraInfo = other.extraInfo;
            notify = true;
        }
        // One onChanged covers everything taken over.
        if (notify) {
            notifyChanged();
        }
    }

    public void addBdAddress(BdAddress bdAddress) {
        if (this.bdAddresses.add(bdAddress)) {
            notifyChanged();
        }
    }

    /**
     * A null set is ignored; notifies once if at least one new address was added.
     */
    public void addBdAddresses(Set<BdAddress> bdAddresses) {
        if (bdAddresses != null && this.bdAddresses.addAll(bdAddresses)) {
            notifyChanged();
        }
    }

    public void addSecondaryBdAddress(BdAddress bdAddress) {
        if (this.secondaryBdAddresses.add(bdAddress)) {
            notifyChanged();
        }
    }

    public void addSecondaryBdAddresses(Set<BdAddress> bdAddresses) {
        if (bdAddresses != null && this.secondaryBdAddresses.addAll(bdAddresses)) {
            notifyChanged();
        }
    }

    public void addMacAddress(MacAddress macAddress) {
        if (this.macAddresses.add(macAddress)) {
            notifyChanged();
        }
    }

    /**
     * Compares every field, including parent and ready, so two capabilities with the same
     * identifiers but different listeners or readiness are unequal.
     */
    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Capability)) return false;
        Capability that = (Capability) o;
        return ready == that.ready
                && Objects.equals(parent, that.parent)
                && bdAddresses.equals(that.bdAddresses)
                && secondaryBdAddresses.equals(that.secondaryBdAddresses)
                && upnpUuids.equals(that.upnpUuids)
                && macAddresses.equals(that.macAddresses)
                && Objects.equals(modelName, that.modelName)
                && Objects.equals(vendorName, that.vendorName)
                && Objects.equals(bleHash, that.bleHash)
                && modelColor == that.modelColor
                && Objects.equals(bleCapability, that.bleCapability)
                && Objects.equals(modelCode, that.modelCode)
                && Objects.equals(modelSeries, that.modelSeries)
                && protocols.equals(that.protocols)
                && Objects.equals(displayName, that.displayName)
                && Objects.equals(extraInfo, that.extraInfo);
    }

    /**
     * The add runs under the lock, but onChanged is called after the lock is released, so the
     * listener never runs while the protocol lock is held.
     */
    public void addProtocol(Protocol protocol) {
        boolean added;
        synchronized (this.protocols) {
            added = this.protocols.add(protocol);
        }
        if (added) {
            notifyChanged();
        }
    }

    public void addUpnpUuid(UpnpUuid upnpUuid) {
        if (this.upnpUuids.add(upnpUuid)) {
            notifyChanged();
        }
    }

    public void addUpnpUuids(Set<UpnpUuid> upnpUuids) {
        if (upnpUuids != null && this.upnpUuids.addAll(upnpUuids)) {
            notifyChanged();
        }
    }

    /**
     * Covers the same fields as equals, so the result follows their current values.
     */
    @Override
    public final int hashCode() {
        return Objects.hash(parent, bdAddresses, secondaryBdAddresses, upnpUuids, macAddresses, modelName, vendorName, bleHash, modelColor,
                bleCapability, modelCode, modelSeries, protocols, displayName, ready, extraInfo);
    }

    /**
     * Removes each listed protocol and notifies once if at least one was present; absent ones are
     * skipped, and the argument must be non-null because it is iterated.
     */
    public void removeProtocols(Set<Protocol> protocolsToRemove) {
        boolean removed = false;
        synchronized (this.protocols) {
            for (Protocol protocol : protocolsToRemove) {
                boolean res = this.protocols.remove(protocol);
                if (res) {
                    removed = true;
                }
            }
        }
        if (removed) {
            notifyChanged();
        }
    }

    /**
     * Returns the earliest-inserted address, or null when the set is empty.
     */
    public BdAddress getFirstBdAddress() {
        if (this.bdAddresses.size() == 0) {
            return null;
        }
        return this.bdAddresses.iterator().next();
    }

    /**
     * Returns an ordered copy, so callers can change it without affecting this capability.
     */
    public Set<BdAddress> getBdAddresses() {
        return new LinkedHashSet<>(this.bdAddresses);
    }

    public BdAddress getFirstSecondaryBdAddress() {
        if (this.secondaryBdAddresses.size() == 0) {
            return null;
        }
        return this.secondaryBdAddresses.iterator().next();
    }

    public Set<BdAddress> getSecondaryBdAddresses() {
        return new LinkedHashSet<>(this.secondaryBdAddresses);
    }

    public BleCapability getBleCapability() {
        return this.bleCapability;
    }

    public BleHash getBleHash() {
        return this.bleHash;
    }

    public String getModelSeries() {
        return modelSeries;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public ModelColor getModelColor() {
        return this.modelColor;
    }

    /**
     * A read-only view, not a copy: addresses added later through addMacAddress show up in it, and
     * modifying it throws UnsupportedOperationException.
     */
    public Set<MacAddress> getMacAddresses() {
        return Collections.unmodifiableSet(this.macAddresses);
    }

    public String getModelCode() {
        return this.modelCode;
    }

    public String getVendorName() {
        return this.vendorName;
    }

    public String getModelName() {
        return this.modelName;
    }

    public String getDisplayName() {
        return this.displayName;
    }

    /**
     * Copies under the lock, so callers can iterate the result without holding the lock and
     * without seeing concurrent changes.
     */
    public Set<Protocol> getProtocols() {
        synchronized (protocols) {
            return new HashSet<>(this.protocols);
        }
    }

    public UpnpUuid getFirstUpnpUuid() {
        if (this.upnpUuids.size() == 0) {
            return null;
        }
        return this.upnpUuids.iterator().next();
    }

    public Set<UpnpUuid> getUpnpUuids() {
        return new LinkedHashSet<>(this.upnpUuids);
    }

    /**
     * What the device offers for grouping. BT multi-channel grouping goes by the models
     * {@link BtMcGroup} lists, matched on the vendor name as BtMcGroup matches its master.
     */
    public GroupCapability getGroupCapability() {
        return new GroupCapability(BtMcGroup.isSupportedModel(getVendorName()));
    }

    /**
     * Immutable result of getGroupCapability, holding only the BT multi-channel flag.
     */
    public static final class GroupCapability {
        public final boolean btMcSupported;

        public GroupCapability(boolean btMcSupported) {
            this.btMcSupported = btMcSupported;
        }
    }

    /**
     * Nothing in the code records MC information on the capability: null.
     */
    public McInfo getMcInfo() {
        return null;
    }

    /** MC (TOB) information of a device: whether MC pairing is supported. */
    public static final class McInfo {
        private final boolean supported;

        public McInfo(boolean supported) {
            this.supported = supported;
        }

        public boolean isSupported() {
            return supported;
        }
    }
}

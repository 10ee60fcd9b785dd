/*
 * Holds the fixed identity and capability bits of one advertiser, set by BleDeviceCreator from
 * either version of the audio data and only read after that, since every field is final. The
 * creator maps each version's own fields and flag bits onto the same fourteen booleans, so a
 * reader of this class does not need to know which version the device sent.
 */
package com.draratro.songpal.ble.client;

import com.draratro.songpal.ble.central.param.audio.ModelId;
import com.draratro.songpal.util.modelinfo.ModelColor;

/**
 * Immutable holder for the static fields of one advertisement packet: what the device is (model,
 * type, variant, colour, hash, address) and what it can do. The dynamic fields are in
 * AdPacketDynamicInfo. The constructor is package-private, so only this package creates instances.
 */
public class AdPacketStaticInfo {

    /**
     * Taken as is from the parsed advertisement, for both data versions.
     */
    private final ModelId modelId;
    /**
     * BleDeviceCreator fills this and variantId from one source: the category code for version 1
     * data, the model version for version 2 data.
     */
    private final byte modelType;
    private final byte variantId;
    private final ModelColor modelColor;
    /**
     * The device id in version 1 data, the feature code in version 2 data.
     */
    private final int hashValue;
    /**
     * Bytes of the colon-separated hex address, one byte per part, as built by
     * BleDeviceCreator.toBytes: "00:11:22:33:44:55" gives six bytes.
     */
    private final byte[] bdAddress;

    /**
     * The fourteen flags below must stay in this order, which is the constructor's order. Version
     * 1 data fills the first eleven from status bits 0 to 10; version 2 data fills all fourteen
     * from its basic flag bytes.
     */
    private final boolean broadcastCapable;
    private final boolean audioOutput;
    private final boolean multicastCapable;
    private final boolean partyCapable;
    private final boolean groupCapable;
    private final boolean lowLatency;
    private final boolean multiroom;
    private final boolean extendedCapable;
    private final boolean powerSaving;
    private final boolean legacyCompatible;
    private final boolean secureCapable;
    /**
     * Together with the next two flags, always false for a device built from version 1 data, which
     * has no bits for them.
     */
    private final boolean shareable;
    private final boolean sourceSwitching;
    private final boolean volumeControl;

    /**
     * All arguments are positional and the flags share one type: callers must keep this order.
     */
    AdPacketStaticInfo(ModelId modelId, byte modelType, byte variantId, ModelColor modelColor,
                       int hashValue, byte[] bdAddress,
                       boolean broadcastCapable, boolean audioOutput, boolean multicastCapable,
                       boolean partyCapable, boolean groupCapable, boolean lowLatency,
                       boolean multiroom, boolean extendedCapable, boolean powerSaving,
                       boolean legacyCompatible, boolean secureCapable, boolean shareable,
                       boolean sourceSwitching, boolean volumeControl) {
        this.modelId = modelId;
        this.modelType = modelType;
        this.variantId = variantId;
        this.modelColor = modelColor;
        this.hashValue = hashValue;
        this.bdAddress = bdAddress;
        this.broadcastCapable = broadcastCapable;
        this.audioOutput = audioOutput;
        this.multicastCapable = multicastCapable;
        this.partyCapable = partyCapable;
        this.groupCapable = groupCapable;
        this.lowLatency = lowLatency;
        this.multiroom = multiroom;
        this.extendedCapable = extendedCapable;
        this.powerSaving = powerSaving;
        this.legacyCompatible = legacyCompatible;
        this.secureCapable = secureCapable;
        this.shareable = shareable;
        this.sourceSwitching = sourceSwitching;
        this.volumeControl = volumeControl;
    }

    public ModelId getModelId() {
        return modelId;
    }

    /**
     * The device type code of the model.
     */
    public byte getModelType() {
        return modelType;
    }

    public byte getVariantId() {
        // Equal to getModelType for both creator paths.
        return variantId;
    }

    public ModelColor getModelColor() {
        return modelColor;
    }

    public int getHashValue() {
        return hashValue;
    }

    public byte[] getBdAddress() {
        // The stored array itself, as the constructor received it.
        return bdAddress;
    }

    public boolean isBroadcastCapable() {
        return broadcastCapable;
    }

    public boolean hasAudioOutput() {
        return audioOutput;
    }

    public boolean isMulticastCapable() {
        return multicastCapable;
    }

    public boolean isPartyCapable() {
        return partyCapable;
    }

    public boolean isGroupCapable() {
        return groupCapable;
    }

    public boolean isLowLatency() {
        return lowLatency;
    }

    public boolean isMultiroom() {
        return multiroom;
    }

    public boolean isExtendedCapable() {
        return extendedCapable;
    }

    public boolean isPowerSaving() {
        return powerSaving;
    }

    public boolean isLegacyCompatible() {
        return legacyCompatible;
    }

    public boolean isSecureCapable() {
        return secureCapable;
    }

    public boolean isShareable() {
        return shareable;
    }

    public boolean isSourceSwitching() {
        return sourceSwitching;
    }

    public boolean isVolumeControl() {
        return volumeControl;
    }
}

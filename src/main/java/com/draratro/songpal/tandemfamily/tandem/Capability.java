package com.draratro.songpal.tandemfamily.tandem;

import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.message.tandem.param.ModelInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.GroupMode;

import java.util.List;

/**
 * Mutable peer description, filled from a ConnectReq plus the serial number and model name set at
 * creation. Fields are public and nothing here synchronizes them.
 */
public class Capability {

    public int protocolVersion;
    public ModelInfo modelInfo;
    public List<SourceInfo> sources;
    public byte featureCode;
    public byte connectMode;
    public byte capabilityFlags;
    private int sequence;
    private int revision;
    public String firmwareVersion;
    public String serialNumber;
    public String productName;
    public String modelName;
    public String additionalInfo;
    /** Classic BD address and name of the peer, set by the SPP session provider. */
    public String bdAddress;
    public String deviceName;
    /**
     * BT model series (the peer's Bluetooth name, set by the SPP initiator) and BLE hash (8 hex
     * digits; no Tandem message carries it, so the SPP initiator and session provider take it from
     * the peer's BD address, see bleHashOf) of the peer, read by the device registry.
     */
    public String modelSeries;
    public String bleHash;
    /** The BLE address of the peer, set when the Tandem runs over BLE. */
    public String address;
    public boolean supportsAutoPlay = false;
    public boolean supportsStandby = false;
    public boolean supportsVolumeSync = false;
    public boolean supportsDualMode = false;
    public boolean supportsSoundField = false;
    public boolean supportsMultiConnect = false;
    public boolean supportsGroupSync = false;
    public boolean supportsEqualizer = false;
    public boolean supportsLipSync = false;
    public boolean supportsNightMode = false;
    public com.draratro.songpal.tandemfamily.message.tandem.param.sound.GroupMode groupMode;
    /**
     * The device can have a speaker added (a Bluetooth multi-channel group, which the BLE speaker
     * add sequences make), set when it lists that feature in its ConnectFeatureInfo.
     */
    public boolean canAddSpeaker = false;
    /** Flags P, R, S and T of the device: no Tandem message is known to carry them. */
    public boolean flagP = false;
    public boolean flagR = false;
    public boolean flagS = false;
    public boolean flagT = false;

    private boolean ready = false;
    private boolean connected = false;
    private boolean legacyFeature = false;
    private boolean standby = false;
    private boolean paired = false;
    private boolean locked = false;
    private boolean active = false;
    private boolean enabled = false;
    private boolean visible = false;

    /**
     * The BLE hash a speaker with this Bluetooth address advertises: the address's last four
     * bytes as 8 hex digits, as BleCapability takes an address hash from an advertiser's address.
     */
    public static String bleHashOf(String bdAddress) {
        String digits = bdAddress.replace(":", "");
        return digits.length() < 8 ? null : digits.substring(digits.length() - 8);
    }

    /* package */ void copyFrom(ConnectReq req) {
        // Copies only the ConnectReq fields. serialNumber, modelName, productName, additionalInfo
        // and the supports flags keep their values. firmwareVersion comes from getText.
        this.protocolVersion = req.getBufferSize();
        this.modelInfo = req.getModelInfo();
        this.sources = req.getSources();
        this.featureCode = req.getFlags1();
        this.connectMode = req.getFlags2();
        this.capabilityFlags = req.getFlags3();
        this.firmwareVersion = req.getText();
        this.groupMode = req.getGroupMode();
    }

    public int getSequence() {
        return this.revision;
    }

    public boolean isReady() {
        return this.ready;
    }

    public boolean isConnected() {
        return this.connected;
    }

    public boolean isActive() {
        return this.active;
    }
    public boolean isPaired() {
        return this.paired;
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * Returns true without reading the stored flag when protocolVersion is below 20624 and the
     * model has a network. protocolVersion starts at 0, so modelInfo must have been set by
     * copyFrom before this is called.
     */
    public boolean hasLegacyFeature() {
        // older protocol versions with network models always have it
        if (this.protocolVersion < 20624 && modelInfo.isWithNetwork()) {
            return true;
        }
        return this.legacyFeature;
    }

    public boolean isStandby() {
        return this.standby;
    }

    /**
     * groupMode stays null until copyFrom runs, so the group checks below all return false before
     * then.
     */
    public boolean isWirelessPartyChain() {
        return this.groupMode == GroupMode.WIRELESS_PARTY_CHAIN;
    }

    public boolean isBtMcGroup() {
        return this.groupMode == GroupMode.BT_MC_GROUP;
    }

    public boolean isBtPartyConnect() {
        return this.groupMode == GroupMode.BT_PARTY_CONNECT;
    }

    public boolean isBtPartyConnectNonEditable() {
        return this.groupMode == GroupMode.BT_PARTY_CONNECT_NON_EDITABLE;
    }

    public boolean isBtStereoPair() {
        return this.groupMode == GroupMode.BT_STEREO_PAIR;
    }

    public boolean isBtStereoPairNonEditable() {
        return this.groupMode == GroupMode.BT_STEREO_PAIR_NON_EDITABLE;
    }

    public boolean isSingle() {
        return this.groupMode == GroupMode.SINGLE;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setPaired(boolean paired) {
        this.paired = paired;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setStandby(boolean standby) {
        this.standby = standby;
    }

    public void setLegacyFeature(boolean legacyFeature) {
        this.legacyFeature = legacyFeature;
    }

    /** The volume setting is supported when the device reported it enabled (see setEnabled). */
    public boolean isVolumeSettingSupported() {
        return this.enabled;
    }

    /**
     * Nothing tells the Capability of mute or sound settings: the initial exchange hands the muting
     * control to the volume model and the supported sound categories to the device's settings tree.
     */
    public boolean isMuteSettingSupported() {
        return false;
    }

    public boolean isSoundSettingSupported() {
        return false;
    }

    /** No message of this protocol reports a home network restriction: the function is never blocked here. */
    public boolean isHomeNetworkDisabled() {
        return false;
    }

    public boolean isHomeNetworkHidden() {
        return false;
    }

    public boolean isHomeNetworkRestricted() {
        return false;
    }
}

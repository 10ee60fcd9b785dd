/*
 * Holds what a BLE audio device reports, copied from a SonyAudio record. Feature flags, model and
 * device id are fixed at construction. Group status, connection, output channel, volume and
 * balance can be refreshed later by update. equals and hashCode look only at those five
 * refreshable fields, so records for different devices in the same state compare equal.
 */
package com.draratro.songpal.foundation.spble;

import com.draratro.songpal.ble.central.data.SonyAudio;
import com.draratro.songpal.ble.central.param.audio.GroupStatus;
import com.draratro.songpal.ble.central.param.audio.ModelId;
import com.draratro.songpal.ble.central.param.audio.OutputChannel;
import com.draratro.songpal.util.ByteDump;

public class BleCapability {

    private static final String logTag = BleCapability.class.getSimpleName();

    private final int deviceType;

    private final boolean playbackSupported;

    private final boolean volumeSupported;

    private final boolean muteSupported;

    private final boolean eqSupported;

    private final boolean speakerSupported;

    private final ModelId modelId;

    private final int deviceId;

    /**
     * The fields from here down to balance are the ones update overwrites and equals and hashCode
     * read.
     */
    private GroupStatus groupStatus;

    private boolean connected;

    private OutputChannel outputChannel;

    private int volumeLevel;

    private int balance;

    private final boolean repeatSupported;

    private final boolean shuffleSupported;

    private final boolean secureSupported;

    public BleCapability(SonyAudio sonyAudio) {

        this.deviceType = sonyAudio.getDeviceType();

        this.playbackSupported = sonyAudio.isPlaybackSupported();

        this.volumeSupported = sonyAudio.isVolumeSupported();

        this.muteSupported = sonyAudio.isMuteSupported();

        this.eqSupported = sonyAudio.isEqSupported();

        this.speakerSupported = sonyAudio.isSpeakerSupported();

        this.modelId = sonyAudio.getModelId();

        // The raw id bytes are folded into one int by ByteDump.bytesToInt.
        this.deviceId = ByteDump.bytesToInt(sonyAudio.getRawDeviceId());

        this.groupStatus = sonyAudio.getGroupStatus();

        this.connected = sonyAudio.isConnected();

        this.outputChannel = sonyAudio.getOutputChannel();

        this.volumeLevel = sonyAudio.getVolumeLevel();

        this.balance = sonyAudio.getBalance();

        this.repeatSupported = sonyAudio.isRepeatSupported();

        this.shuffleSupported = sonyAudio.isShuffleSupported();

        this.secureSupported = sonyAudio.isSecureSupported();
    }

    /**
     * Only the five state fields are refreshed; flags, model and device id keep their constructor
     * values even if the new record differs.
     */
    public void update(SonyAudio sonyAudio) {
        this.groupStatus = sonyAudio.getGroupStatus();

        this.connected = sonyAudio.isConnected();

        this.outputChannel = sonyAudio.getOutputChannel();

        this.volumeLevel = sonyAudio.getVolumeLevel();

        this.balance = sonyAudio.getBalance();
    }

    @Override
    public boolean equals(Object o) {
        // Any BleCapability subclass is accepted here, and the capability flags, model and device
        // id are not compared.
        if (o == null || !(o instanceof BleCapability)) {
            return false;
        }

        BleCapability capability = (BleCapability) o;

        if (this.groupStatus != capability.getGroupStatus()) {
            return false;
        }

        if (this.connected != capability.isConnected()) {
            return false;
        }

        if (this.outputChannel != capability.getOutputChannel()) {
            return false;
        }

        if (this.volumeLevel != capability.getVolumeLevel()) {
            return false;
        }

        if (this.balance != capability.getBalance()) {
            return false;
        }

        return true;
    }

    /**
     * Because update changes every field read here, an instance must not be updated while it is a
     * key in a hash-based collection.
     */
    @Override
    public int hashCode() {
        int result = 0;

        // groupStatus and outputChannel must be non-null, because their getValue is called.
        // connected maps true to 0 and false to 1. Example: group value 1, connected, channel
        // value 0, volume 10 and balance 0 give 1, 31, 961, 29801 and then 923831.
        result = 31 * result + groupStatus.getValue();

        result = 31 * result + (connected ? 0 : 1);

        result = 31 * result + outputChannel.getValue();

        result = 31 * result + volumeLevel;

        result = 31 * result + balance;

        return result;
    }

    public boolean isPlaybackSupported() {
        return playbackSupported;
    }

    public boolean isVolumeSupported() {
        return volumeSupported;
    }

    public boolean isMuteSupported() {
        return muteSupported;
    }

    public boolean isEqSupported() {
        return eqSupported;
    }

    public ModelId getModelId() {
        return modelId;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public GroupStatus getGroupStatus() {
        return groupStatus;
    }

    public boolean isConnected() {
        return connected;
    }

    public OutputChannel getOutputChannel() {
        return outputChannel;
    }

    public int getVolumeLevel() {
        return volumeLevel;
    }

    public int getBalance() {
        return balance;
    }

    public boolean isSecureSupported() {
        return secureSupported;
    }
}

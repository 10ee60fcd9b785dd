/*
 * Immutable record of a device's changing status: transmission lines, stream types, sync and
 * merged-group state, output channels, numeric levels and counts, firmware update status, ids,
 * link status, role and several flags. Every value is fixed once by the package-private
 * constructor and afterwards only read back through getters. All fields are final, so after
 * construction nothing here changes them.
 */
package com.draratro.songpal.ble.client;

import com.draratro.songpal.ble.central.param.audio.AudioStreamType;
import com.draratro.songpal.ble.central.param.audio.MergedGroupStatus;
import com.draratro.songpal.ble.central.param.audio.MergedOutputChannel;
import com.draratro.songpal.ble.central.param.device.FwUpdateStatusCode;
import com.draratro.songpal.ble.central.param.option.LinkStatus;
import com.draratro.songpal.ble.central.param.option.Role;

public class AdPacketDynamicInfo {

    /**
     * These transport constants carry no numeric codes, so turning raw data into them is up to the
     * caller of the constructor; UNKNOWN is just another constant and is not chosen automatically
     * anywhere in this class.
     */
    public enum TransmittingLine {
        UNKNOWN, SPP, IAP, GATT, SPP_OR_GATT, IAP_OR_GATT
    }

    /**
     * Primary and secondary values are kept apart for both the line and the stream type, and each
     * getter returns exactly one of the pair.
     */
    private final TransmittingLine primaryTransmittingLine;
    private final TransmittingLine secondaryTransmittingLine;
    private final AudioStreamType primaryStreamType;
    private final AudioStreamType secondaryStreamType;
    private final boolean syncEnabled;
    private final MergedGroupStatus groupStatus;
    private final boolean groupEnabled;
    private final MergedOutputChannel outputChannelA;
    private final boolean channelEnabledA;
    /**
     * Numeric fields are primitive int, so they can never be absent; a zero here is whatever the
     * builder passed, and no range is checked.
     */
    private final int volumeA;
    private final int volumeB;
    private final boolean muted;
    private final MergedOutputChannel outputChannelB;
    private final boolean enabledB;
    private final int levelA;
    private final int levelB;
    private final boolean locked;
    private final MergedOutputChannel outputChannelC;
    private final boolean enabledC;
    private final int countA;
    private final int countB;
    private final boolean active;
    private final boolean enabledD;
    private final int indexA;
    private final int indexB;
    private final boolean enabledE;
    private final boolean enabledF;
    private final int rateA;
    private final boolean enabledG;
    private final FwUpdateStatusCode updateStatusCode;
    /**
     * Boxed Integer, unlike the int fields, so it can carry null; the same holds for idB and idC.
     */
    private final Integer idA;
    private final boolean enabledH;
    private final int rateB;
    private final boolean enabledI;
    private final int rateC;
    private final Integer idB;
    private final Integer idC;
    /**
     * When built through LinkStatus.fromValue or Role.fromValue these are never null, since
     * unmatched bytes fall back to OUT_OF_RANGE.
     */
    private final LinkStatus linkStatus;
    private final Role role;
    private final boolean enabledJ;
    private final boolean enabledK;
    /** The speaker tells that it has been set up (see BleDeviceCreator for where it is told). */
    private final boolean setupDone;

    /**
     * Package-private, so instances come only from classes in this package. Arguments bind to
     * fields purely by position, and long runs share a type (booleans, ints, MergedOutputChannel),
     * so two swapped arguments still compile; keep the caller's order identical to this list.
     */
    AdPacketDynamicInfo(TransmittingLine primaryTransmittingLine,
                        TransmittingLine secondaryTransmittingLine,
                        AudioStreamType primaryStreamType,
                        AudioStreamType secondaryStreamType,
                        boolean syncEnabled,
                        MergedGroupStatus groupStatus, boolean groupEnabled,
                        MergedOutputChannel outputChannelA,
                        boolean channelEnabledA,
                        int volumeA, int volumeB, boolean muted,
                        MergedOutputChannel outputChannelB, boolean enabledB,
                        int levelA, int levelB, boolean locked,
                        MergedOutputChannel outputChannelC, boolean enabledC,
                        int countA, int countB,
                        boolean active, boolean enabledD,
                        int indexA, int indexB, boolean enabledE, boolean enabledF,
                        int rateA, boolean enabledG,
                        FwUpdateStatusCode updateStatusCode,
                        Integer idA, boolean enabledH, int rateB, boolean enabledI, int rateC,
                        Integer idB, Integer idC,
                        LinkStatus linkStatus,
                        Role role,
                        boolean enabledJ, boolean enabledK,
                        boolean setupDone) {
        // Every argument is stored unchanged, with no null or range checks, so the getters hand
        // back precisely what was passed in.
        this.primaryTransmittingLine = primaryTransmittingLine;
        this.secondaryTransmittingLine = secondaryTransmittingLine;
        this.primaryStreamType = primaryStreamType;
        this.secondaryStreamType = secondaryStreamType;
        this.syncEnabled = syncEnabled;
        this.groupStatus = groupStatus;
        this.groupEnabled = groupEnabled;
        this.outputChannelA = outputChannelA;
        this.channelEnabledA = channelEnabledA;
        this.volumeA = volumeA;
        this.volumeB = volumeB;
        this.muted = muted;
        this.outputChannelB = outputChannelB;
        this.enabledB = enabledB;
        this.levelA = levelA;
        this.levelB = levelB;
        this.locked = locked;
        this.outputChannelC = outputChannelC;
        this.enabledC = enabledC;
        this.countA = countA;
        this.countB = countB;
        this.active = active;
        this.enabledD = enabledD;
        this.indexA = indexA;
        this.indexB = indexB;
        this.enabledE = enabledE;
        this.enabledF = enabledF;
        this.rateA = rateA;
        this.enabledG = enabledG;
        this.updateStatusCode = updateStatusCode;
        this.idA = idA;
        this.enabledH = enabledH;
        this.rateB = rateB;
        this.enabledI = enabledI;
        this.rateC = rateC;
        this.idB = idB;
        this.idC = idC;
        this.linkStatus = linkStatus;
        this.role = role;
        this.enabledJ = enabledJ;
        this.enabledK = enabledK;
        this.setupDone = setupDone;
    }

    public AudioStreamType getPrimaryStreamType() {
        return primaryStreamType;
    }

    public AudioStreamType getSecondaryStreamType() {
        return secondaryStreamType;
    }

    public MergedOutputChannel getOutputChannelA() {
        return outputChannelA;
    }

    /**
     * Can return null when the constructor received null; unboxing the result into an int would
     * then throw NullPointerException, so check it first, as with getIdA and getIdC.
     */
    public Integer getIdB() {
        return idB;
    }

    public Integer getIdC() {
        return idC;
    }

    public FwUpdateStatusCode getUpdateStatusCode() {
        return updateStatusCode;
    }

    public MergedGroupStatus getGroupStatus() {
        return groupStatus;
    }

    /**
     * If produced by LinkStatus.fromValue, OUT_OF_RANGE covers both 0xFF and any unmatched byte,
     * so this value cannot tell the two apart.
     */
    public LinkStatus getLinkStatus() {
        return linkStatus;
    }

    public Role getRole() {
        return role;
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public int getIndexA() {
        return indexA;
    }

    public int getIndexB() {
        return indexB;
    }

    public Integer getIdA() {
        return idA;
    }

    public int getCountA() {
        return countA;
    }

    public int getCountB() {
        return countB;
    }

    public MergedOutputChannel getOutputChannelC() {
        return outputChannelC;
    }

    public TransmittingLine getPrimaryTransmittingLine() {
        return primaryTransmittingLine;
    }

    public TransmittingLine getSecondaryTransmittingLine() {
        return secondaryTransmittingLine;
    }

    /**
     * levelA and levelB come back unclamped; any range they should lie in is not enforced here.
     */
    public int getLevelA() {
        return levelA;
    }

    public int getLevelB() {
        return levelB;
    }

    public MergedOutputChannel getOutputChannelB() {
        return outputChannelB;
    }

    /**
     * The boolean getters return the flags exactly as passed to the constructor; a false cannot be
     * told apart from a flag that was never set.
     */
    public boolean isActive() {
        return active;
    }

    public boolean isSyncEnabled() {
        return syncEnabled;
    }

    public boolean isLocked() {
        return locked;
    }

    public boolean isMuted() {
        return muted;
    }
}

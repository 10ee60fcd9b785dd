/*
 * Builds one state sender for each of twelve device features and hands them out through the
 * StateSenderHolder getters. For each feature the constructor asks DeviceCapability whether the
 * matching FunctionType is supported. If it is, the constructor creates the Mc1 sender bound to
 * the given Mc; otherwise it creates a Null sender. Because every field is final and set in both
 * branches, callers get a non-null sender for every feature and need no support checks of their
 * own. sendAllStates then calls every one of the twelve senders in a fixed order.
 */
package com.draratro.songpal.app.j2objc.tandem;

import com.draratro.songpal.app.j2objc.device.DeviceState;
import com.draratro.songpal.app.j2objc.devicecapability.DeviceCapability;
import com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.ConciergeStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.EciaBtStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.NullConciergeStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.NullEciaBtStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.tableset1.ConciergeStateSenderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.conciergeecia.tableset1.EciaBtStateSenderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.poweroff.NullPowerOffStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.poweroff.PowerOffStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.poweroff.tableset1.PowerOffStateSenderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.NullSrcChangeStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.tableset1.SrcChangeStateSenderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.MuteCtrlStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.NullMuteCtrlStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.NullVolDirectCtrlStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.NullVolUpDownCtrlStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolDirectStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.VolUpDownStateSender;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.MuteCyclicalStateSenderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.MuteDirectCtrlStateSenderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.VolDirectCtrlStateSenderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.VolDirectRearCtrlStateSenderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.VolDirectSwCtrlStateSenderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.VolUpDownCtrlStateSenderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.VolUpDownRearCtrlStateSenderMc1;
import com.draratro.songpal.app.j2objc.tandem.features.volume.tableset1.VolUpDownSwCtrlStateSenderMc1;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;

/**
 * Holds state senders for Mc
 */
public final class StateSenderHolderMc implements StateSenderHolder {
    private static final String deviceStateName = DeviceState.class.getSimpleName();

    /**
     * Chosen once in the constructor by the POWER_OFF check and never replaced.
     */
    private final PowerOffStateSender powerOffSender;

    /**
     * Main, subwoofer and rear direct-volume senders; each Mc1 variant receives its own capability
     * object from DeviceCapability rather than a shared one.
     */
    private final VolDirectStateSender volDirectSender;
    private final VolDirectStateSender subwooferVolDirectSender;
    private final VolDirectStateSender rearVolDirectSender;
    /**
     * Main, subwoofer and rear up/down-volume senders, built the same way as the direct ones but
     * from the up/down capability getters.
     */
    private final VolUpDownStateSender volUpDownSender;
    private final VolUpDownStateSender subwooferVolUpDownSender;
    private final VolUpDownStateSender rearVolUpDownSender;
    /**
     * Direct and cyclical mute depend on separate FunctionTypes, so a device can end up with both,
     * one or neither as real Mc1 senders.
     */
    private final MuteCtrlStateSender muteDirectSender;
    private final MuteCtrlStateSender muteCyclicalSender;
    private final SrcChangeStateSender srcChangeSender;
    private final ConciergeStateSender conciergeSender;
    private final EciaBtStateSender eciaBtSender;

    /**
     * Each if/else assigns a new object in both branches, so each final field is set exactly once
     * and is never null. The capability getters are called only inside the supported branch, so an
     * unsupported feature never reaches its getter.
     */
    public StateSenderHolderMc(final DeviceCapability deviceCapability,
                               final Mc mc) {

        // Power Off
        if (deviceCapability.supportsFunction(FunctionType.POWER_OFF)) {
            // Power off, both mute senders and ECIA BT take only the Mc; the other Mc1 senders
            // also take a capability object.
            this.powerOffSender = new PowerOffStateSenderMc1(mc);
        } else {
            this.powerOffSender = new NullPowerOffStateSender();
        }

        // Vol Direct
        if (deviceCapability.supportsFunction(FunctionType.DIRECT_VOLUME_CTRL)) {
            // For example, a device that supports DIRECT_VOLUME_CTRL but not
            // DIRECT_SUBWOOFER_VOLUME_CTRL gets VolDirectCtrlStateSenderMc1 here and a
            // NullVolDirectCtrlStateSender in the next block.
            this.volDirectSender = new VolDirectCtrlStateSenderMc1(deviceCapability.getVolDirectCapability(), mc);
        } else {
            this.volDirectSender = new NullVolDirectCtrlStateSender();
        }

        // The subwoofer and rear checks are independent of the main one, so a subwoofer sender can
        // be real while the main volume sender is Null.
        if (deviceCapability.supportsFunction(FunctionType.DIRECT_SUBWOOFER_VOLUME_CTRL)) {
            this.subwooferVolDirectSender = new VolDirectSwCtrlStateSenderMc1(deviceCapability.getSubwooferVolDirectCapability(), mc);
        } else {
            this.subwooferVolDirectSender = new NullVolDirectCtrlStateSender();
        }

        if (deviceCapability.supportsFunction(FunctionType.DIRECT_REAR_VOLUME_CTRL)) {
            this.rearVolDirectSender = new VolDirectRearCtrlStateSenderMc1(deviceCapability.getRearVolDirectCapability(), mc);
        } else {
            this.rearVolDirectSender = new NullVolDirectCtrlStateSender();
        }

        // Vol Up/Down
        if (deviceCapability.supportsFunction(FunctionType.UPDOWN_VOLUME_CTRL)) {
            // The up/down checks are separate from the direct-volume checks above, so a device can
            // have direct control, up/down control, both or neither.
            this.volUpDownSender = new VolUpDownCtrlStateSenderMc1(deviceCapability.getVolUpDownCapability(), mc);
        } else {
            this.volUpDownSender = new NullVolUpDownCtrlStateSender();
        }

        if (deviceCapability.supportsFunction(FunctionType.UPDOWN_SUBWOOFER_VOLUME_CTRL)) {
            this.subwooferVolUpDownSender = new VolUpDownSwCtrlStateSenderMc1(deviceCapability.getSubwooferVolUpDownCapability(), mc);
        } else {
            this.subwooferVolUpDownSender = new NullVolUpDownCtrlStateSender();
        }

        if (deviceCapability.supportsFunction(FunctionType.UPDOWN_REAR_VOLUME_CTRL)) {
            this.rearVolUpDownSender = new VolUpDownRearCtrlStateSenderMc1(deviceCapability.getRearVolUpDownCapability(), mc);
        } else {
            this.rearVolUpDownSender = new NullVolUpDownCtrlStateSender();
        }

        if (deviceCapability.supportsFunction(FunctionType.MUTE_DIRECT)) {
            this.muteDirectSender = new MuteDirectCtrlStateSenderMc1(mc);
        } else {
            this.muteDirectSender = new NullMuteCtrlStateSender();
        }

        if (deviceCapability.supportsFunction(FunctionType.MUTE_CYCLICAL)) {
            this.muteCyclicalSender = new MuteCyclicalStateSenderMc1(mc);
        } else {
            this.muteCyclicalSender = new NullMuteCtrlStateSender();
        }

        // Source change, like the volume senders, needs its capability object passed in with the
        // Mc.
        if (deviceCapability.supportsFunction(FunctionType.SOURCE_CHANGE)) {
            this.srcChangeSender = new SrcChangeStateSenderMc1(deviceCapability.getSrcChangeCapability(), mc);
        } else {
            this.srcChangeSender = new NullSrcChangeStateSender();
        }

        // The concierge Mc1 sender gets the concierge capability; when the feature is unsupported,
        // the Null sender returns null from both of its text getters.
        if (deviceCapability.supportsFunction(FunctionType.CONCIERGE)) {
            this.conciergeSender = new ConciergeStateSenderMc1(deviceCapability.getConciergeCapability(), mc);
        } else {
            this.conciergeSender = new NullConciergeStateSender();
        }

        if (deviceCapability.supportsFunction(FunctionType.ECIA_BT)) {
            this.eciaBtSender = new EciaBtStateSenderMc1(mc);
        } else {
            this.eciaBtSender = new NullEciaBtStateSender();
        }
    }

    /**
     * Called when the device state is disposed. Every sender is called whether or not its feature
     * is supported; unsupported features reach their Null counterpart, which does nothing. Power
     * off is called first and ECIA BT last. Each Mc1 sender is released by its call
     * (BaseStateSender), so none sends afterwards.
     */
    @Override
    public void sendAllStates() {
        // Power off uses start(), the nine volume, mute and source senders use reset(), and
        // concierge and ECIA BT use sendState(), so each interface's own method is used.
        powerOffSender.start();
        volDirectSender.reset();
        subwooferVolDirectSender.reset();
        rearVolDirectSender.reset();
        volUpDownSender.reset();
        subwooferVolUpDownSender.reset();
        rearVolUpDownSender.reset();
        muteDirectSender.reset();
        muteCyclicalSender.reset();
        srcChangeSender.reset();
        // Concierge and ECIA BT come after all the reset calls, so any reset above has already run
        // before their state is sent.
        conciergeSender.sendState();
        eciaBtSender.sendState();
    }

    /**
     * Every getter returns the field chosen at construction, so an unsupported feature yields its
     * Null sender rather than null.
     */
    @Override
    public VolUpDownStateSender getVolUpDownStateSender() {
        return volUpDownSender;
    }

    @Override
    public SrcChangeStateSender getSrcChangeStateSender() {
        return srcChangeSender;
    }

    /**
     * This returns the cyclical mute sender; the direct mute sender is reachable only through
     * getDirectMuteCtrlStateSender.
     */
    @Override
    public MuteCtrlStateSender getMuteCtrlStateSender() {
        return muteCyclicalSender;
    }

    @Override
    public VolDirectStateSender getVolDirectStateSender() {
        return volDirectSender;
    }

    @Override
    public EciaBtStateSender getEciaBtStateSender() {
        return eciaBtSender;
    }

    @Override
    public VolUpDownStateSender getRearVolUpDownStateSender() {
        return rearVolUpDownSender;
    }

    @Override
    public ConciergeStateSender getConciergeStateSender() {
        return conciergeSender;
    }

    @Override
    public VolDirectStateSender getRearVolDirectStateSender() {
        return rearVolDirectSender;
    }

    @Override
    public MuteCtrlStateSender getDirectMuteCtrlStateSender() {
        return muteDirectSender;
    }

    @Override
    public VolUpDownStateSender getSubwooferVolUpDownStateSender() {
        return subwooferVolUpDownSender;
    }

    @Override
    public PowerOffStateSender getPowerOffStateSender() {
        return powerOffSender;
    }

    @Override
    public VolDirectStateSender getSubwooferVolDirectStateSender() {
        return subwooferVolDirectSender;
    }

}

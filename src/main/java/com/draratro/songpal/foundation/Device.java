package com.draratro.songpal.foundation;

import androidx.annotation.Nullable;

import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.upnp.Upnp;

import java.util.Set;

/**
 * A device that the foundation knows: its id, its recorded capability and the protocol sessions
 * attached to it now. {@link SpeakerDevice} is the implementation kept by {@link DeviceRegistry}.
 */
public interface Device {

    DeviceId getId();

    String getName();

    void setName(@Nullable String name);

    @Nullable
    String getNickname();

    void setNickname(@Nullable String nickname);

    Capability getCapability();

    /** The IP address the device was last given or reached at; null when unknown. */
    @Nullable
    String getIpAddress();

    void setIpAddress(@Nullable String ipAddress);

    /** Persists the capability after a change. */
    void onChanged();

    boolean hasProtocol(Protocol protocol);

    /** The protocols attached now. */
    Set<Protocol> getProtocols();

    boolean hasProtocols();

    /** True while an IP session (Scalar, Tandem over IP, UPnP) is attached. */
    boolean hasActiveConnection();

    /** True while Tandem over BT or BLE, or MC, is attached. */
    boolean hasTandemConnection();

    @Nullable
    Mc getMc();

    @Nullable
    Upnp getUpnp();

    @Nullable
    BleDevice getBleDevice();

    /** The Tandem session, preferring IP, then BT, then BLE. */
    @Nullable
    Tandem getTandem();

    @Nullable
    Tandem getTandem(@Nullable Transport transport);

    @Nullable
    Scalar getScalar();

    /**
     * Local playback needs an audio output: false only when the BLE advertisement says the device
     * has none.
     */
    default boolean isPlaybackSupported() {
        final BleCapability bleCapability = getCapability().getBleCapability();
        return bleCapability == null || bleCapability.getHasAudioOutput();
    }

    /** The device has been set up (a speaker tells so in its BLE advertisement). */
    boolean isSetupDone();

    /** In a group: the Tandem session reports a group mode other than single (isGroup). */
    default boolean isInGroup() {
        return isGroup();
    }

    /**
     * A speaker can be added to the device (the Tandem session or Scalar says so; see
     * SpeakerDevice); false for a device without either.
     */
    default boolean canAddSpeaker() {
        return false;
    }

    /** Flags P, R, S and T of the Tandem session; false without one (see SpeakerDevice). */
    default boolean hasTandemFlagP() {
        return false;
    }

    default boolean hasTandemFlagR() {
        return false;
    }

    default boolean hasTandemFlagS() {
        return false;
    }

    default boolean hasTandemFlagT() {
        return false;
    }

    /** True while the Tandem session reports any group mode other than single. */
    default boolean isGroup() {
        final Tandem tandem = getTandem();
        if (tandem == null) {
            return false;
        }
        final com.draratro.songpal.tandemfamily.tandem.Capability capability = tandem.getCapability();
        return capability.isWirelessPartyChain() || capability.isBtMcGroup()
                || capability.isBtPartyConnect() || capability.isBtPartyConnectNonEditable()
                || capability.isBtStereoPair() || capability.isBtStereoPairNonEditable();
    }

    /** A Bluetooth broadcast (wireless party chain) group can be disbanded from this device. */
    default boolean isBtBcDisbandingSupported() {
        final Tandem tandem = getTandem();
        return tandem != null && tandem.getCapability().isWirelessPartyChain();
    }

    /** An editable Party Connect group can be disbanded; a non-editable one cannot. */
    default boolean isPartyConnectDisbandSupported() {
        final Tandem tandem = getTandem();
        return tandem != null && tandem.getCapability().isBtPartyConnect();
    }

    /** Nothing records the group a device belongs to on the device itself: null. */
    @Nullable
    default McGroup getGroupInfo() {
        return null;
    }

    /** Nothing in the code supplies IA information for a device: null. */
    @Nullable
    default Object getIaInfo() {
        return null;
    }

    /** Nothing in the code supplies IA device information: null. */
    @Nullable
    default Object getIaDeviceInfo() {
        return null;
    }

    /** ON while a network or Tandem session is attached, OFF otherwise. */
    default DevicePowerState getDeviceStatus() {
        return (hasActiveConnection() || hasTandemConnection()) ? DevicePowerState.ON : DevicePowerState.OFF;
    }

    /** Nothing in the code reads a remote registration state of a device: null. */
    @Nullable
    default RemoteInfo getRemoteInfo() {
        return null;
    }

    /** The state of the device's remote registration. */
    final class RemoteInfo {
        private final StatusInfo statusInfo;

        public RemoteInfo(StatusInfo statusInfo) {
            this.statusInfo = statusInfo;
        }

        public StatusInfo getStatusInfo() {
            return statusInfo;
        }

        public static final class StatusInfo {
            public final Status status;

            public StatusInfo(Status status) {
                this.status = status;
            }
        }

        public enum Status {
            PENDING,
            DONE;

            public boolean isPending() {
                return this == PENDING;
            }
        }
    }
}

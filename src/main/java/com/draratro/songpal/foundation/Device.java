package com.draratro.songpal.foundation;

import androidx.annotation.Nullable;

import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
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
}

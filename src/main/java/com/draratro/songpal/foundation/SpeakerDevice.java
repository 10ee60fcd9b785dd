/*
 * Represents one speaker that can be reached over several connections at once: BLE, Mc, Scalar,
 * UPnP and Tandem over BLE, IP or BT. Each attach method stores a connection object and adds its
 * Protocol both to the local protocols set and to the Capability. Detach and disconnect methods
 * close the connection and remove the protocol from the local set only, so the Capability keeps
 * every protocol it was given. create ties the device to a RecognitionManagerSingle, and onChanged
 * persists the current id and Capability through it. State is guarded by the instance monitor,
 * while BLE disconnection and Scalar disposal run on background threads.
 */
package com.draratro.songpal.foundation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.GattDisconnectListener;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.RecognitionManagerSingle;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.scalar.FeatureName;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

public final class SpeakerDevice implements Device, Capability.Parent {
    private static final String TAG = SpeakerDevice.class.getSimpleName();

    /**
     * Protocols of the connections attached right now; getProtocols hands out a copy.
     */
    private final EnumSet<Protocol> protocols = EnumSet.noneOf(Protocol.class);
    private final Capability capability;
    private @Nullable String name;
    private @Nullable String nickname;
    private @Nullable String ipAddress;
    private @Nullable Mc mc;
    private BleDevice bleDevice;
    private Scalar scalar;
    private Upnp upnp;
    private Tandem tandemBle;
    private Tandem tandemIp;
    private Tandem tandemBt;
    private RecognitionManagerSingle recognitionManager;
    private DeviceId id;

    /**
     * A device with no stored capability starts with a fresh Capability whose parent is this
     * device.
     */
    SpeakerDevice(DeviceId id) {
        ArgsCheck.notNull(id);
        this.id = id;
        this.capability = new Capability(this);
    }

    /**
     * Adopts a capability restored from storage and rebinds its parent to this device.
     */
    SpeakerDevice(DeviceId id, Capability capability) {
        ArgsCheck.notNull(id, capability);
        this.id = id;
        this.capability = capability;
        capability.setParent(this);
    }

    /**
     * Closes only the IP-based connections (Scalar, Tandem over IP and UPnP); BT, BLE and Mc
     * connections stay open.
     */
    public synchronized void disconnectIpConnections() {
        disconnectScalar();
        disconnectTandemIp();
        disconnectUpnp();
    }

    /**
     * Reuses the stored capability when the id is already known. The recognition manager is set
     * after construction and onChanged is called at once, so the current capability is persisted
     * immediately. Devices built with the constructors alone have no manager, and their onChanged
     * does nothing.
     */
    public static SpeakerDevice create(RecognitionManagerSingle recognitionManager, DeviceId id) {
        @Nullable Capability capability = recognitionManager.getCapability(id);
        final SpeakerDevice speakerDevice = capability == null ?
                new SpeakerDevice(id) :
                new SpeakerDevice(id, capability);
        speakerDevice.recognitionManager = recognitionManager;
        speakerDevice.onChanged();
        return speakerDevice;
    }

    @Override
    public synchronized void setNickname(@Nullable String nickname) {
        this.nickname = nickname;
    }

    @Override
    public synchronized void setIpAddress(@Nullable String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @Override
    public synchronized @Nullable String getIpAddress() {
        return ipAddress;
    }

    @Override
    public synchronized void setName(@Nullable String name) {
        this.name = name;
    }

    void setId(DeviceId id) {
        this.id = id;
    }

    synchronized void attachBle(BleDevice bleDevice) {
        capability.addProtocol(Protocol.SP_BLE);
        protocols.add(Protocol.SP_BLE);

        this.bleDevice = bleDevice;
    }

    synchronized void attachMc(Mc mc) {
        // SPP transport maps to MC_BT, and any other transport maps to MC_BLE.
        Protocol mcProtocol = (mc.getTransport().equals(Transport.SPP)) ?
                Protocol.MC_BT : Protocol.MC_BLE;
        capability.addProtocol(mcProtocol);
        protocols.add(mcProtocol);

        this.mc = mc;
    }

    synchronized void attachScalar(Scalar scalar) {
        // Attaching a different Scalar first disposes the old one; attaching the same instance
        // again only re-adds the protocol.
        if (this.scalar != null && this.scalar != scalar) {
            SpLog.warn(TAG, "Old scalar instance not released?");
            disconnectScalar();
        }
        capability.addProtocol(Protocol.SCALAR);
        protocols.add(Protocol.SCALAR);

        this.scalar = scalar;
    }

    synchronized void attachTandemBle(Tandem tandemBle) {
        capability.addProtocol(Protocol.TANDEM_BLE);
        protocols.add(Protocol.TANDEM_BLE);

        this.tandemBle = tandemBle;
    }

    synchronized void attachTandemIp(Tandem tandemIp) {
        capability.addProtocol(Protocol.TANDEM_IP);
        protocols.add(Protocol.TANDEM_IP);

        this.tandemIp = tandemIp;
    }

    synchronized void attachTandemBt(Tandem tandemBt) {
        capability.addProtocol(Protocol.TANDEM_BT);
        protocols.add(Protocol.TANDEM_BT);

        this.tandemBt = tandemBt;
    }

    synchronized void attachUpnp(Upnp upnp) {
        capability.addProtocol(Protocol.UPNP);
        protocols.add(Protocol.UPNP);

        this.upnp = upnp;
    }

    /**
     * The SP_BLE protocol is removed at once, but the bleDevice field is cleared only when the
     * GATT disconnect callback fires. From Android 12 on, without BLUETOOTH_CONNECT permission, no
     * disconnect is attempted and the field keeps the old device. Does nothing when no BLE device
     * is attached.
     */
    synchronized void detachBle(final Context context) {
        if (bleDevice == null) {
            return;
        }

        protocols.remove(Protocol.SP_BLE);

        final BleDevice device = this.bleDevice;
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                        ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    SpLog.verbose(TAG, "unsetBleDeviceApi Runnable BLUETOOTH_CONNECT not granted");
                    return;
                }
                device.disconnect(new GattDisconnectListener() {
                    @Override
                    public void onDisconnected(boolean isIntended, GattError gattError) {
                        synchronized (SpeakerDevice.this) {
                            // The identity check keeps a late callback from clearing a BLE device
                            // that was attached after this detach started.
                            if (SpeakerDevice.this.bleDevice == device) {
                                SpeakerDevice.this.bleDevice = null;
                            }
                        }
                    }
                });
            }
        });
    }

    synchronized void detachMc() {
        @Nullable Mc mc = this.mc;
        if (mc != null) {
            // stopCore runs synchronously while the monitor is held. Both MC protocols are removed
            // because attachMc may have added either one.
            mc.stopCore();

            protocols.removeAll(EnumSet.of(Protocol.MC_BT, Protocol.MC_BLE));

            this.mc = null;
        }
    }

    synchronized void disconnectScalar() {
        @Nullable final Scalar scalar = this.scalar;
        if (scalar != null) {
            protocols.remove(Protocol.SCALAR);

            // disposeClients runs on a background thread, but the field is cleared right away, so
            // getScalar may return null before disposal has finished.
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    scalar.disposeClients();
                }
            });

            this.scalar = null;
        }
    }

    synchronized void disconnectTandemBle() {
        @Nullable Tandem tandem = this.tandemBle;
        if (tandem != null) {
            // shutdown runs while the monitor is held, so other synchronized calls on this device
            // wait for it.
            tandem.shutdown();

            protocols.remove(Protocol.TANDEM_BLE);

            this.tandemBle = null;
        }
    }

    synchronized void disconnectTandemIp() {
        @Nullable Tandem tandem = this.tandemIp;
        if (tandem != null) {
            tandem.shutdown();

            protocols.remove(Protocol.TANDEM_IP);

            this.tandemIp = null;
        }
    }

    synchronized void disconnectTandemBt() {
        @Nullable Tandem tandem = tandemBt;
        if (tandem != null) {
            tandem.shutdown();

            protocols.remove(Protocol.TANDEM_BT);

            this.tandemBt = null;
        }
    }

    synchronized void disconnectUpnp() {
        @Nullable Upnp upnp = this.upnp;
        if (upnp != null) {
            upnp.reset();

            protocols.remove(Protocol.UPNP);

            this.upnp = null;
        }
    }

    /**
     * A connected Scalar's system name takes precedence over the name set through setName.
     */
    @Override
    public synchronized String getName() {
        @Nullable Scalar scalar = getScalar();
        if (scalar != null) {
            return scalar.getSystemInfo().getSystemName();
        }
        return name;
    }

    @Override
    public synchronized @Nullable String getNickname() {
        return nickname;
    }

    @Override
    public synchronized Capability getCapability() {
        return capability;
    }

    /**
     * Checks the Tandem chosen by getTandem's preference order first, then whether the Scalar
     * reports the BT speaker add feature; false when neither connection exists.
     */
    @Override
    public boolean canAddSpeaker() {
        @Nullable Tandem tandem = getTandem();
        if (tandem != null && tandem.getCapability().canAddSpeaker) {
            return true;
        }
        @Nullable Scalar scalar = getScalar();
        return scalar != null && scalar.hasFeature(FeatureName.BT_SPEAKER_ADD);
    }

    @Override
    public boolean hasTandemFlagP() {
        @Nullable Tandem tandem = getTandem();
        return tandem != null && tandem.getCapability().flagP;
    }

    @Override
    public boolean hasTandemFlagR() {
        @Nullable Tandem tandem = getTandem();
        return tandem != null && tandem.getCapability().flagR;
    }

    @Override
    public boolean hasTandemFlagS() {
        @Nullable Tandem tandem = getTandem();
        return tandem != null && tandem.getCapability().flagS;
    }

    @Override
    public boolean hasTandemFlagT() {
        @Nullable Tandem tandem = getTandem();
        return tandem != null && tandem.getCapability().flagT;
    }

    /** The speaker advertises over BLE that it has been set up. */
    @Override
    public boolean isSetupDone() {
        // Relies only on the capability's BLE data, so it can report true even when no BLE
        // connection is attached.
        final BleCapability bleCapability = capability.getBleCapability();
        return bleCapability != null && bleCapability.isSetupDone();
    }

    @Override
    public synchronized @Nullable Mc getMc() {
        return mc;
    }

    @Override
    public synchronized boolean hasProtocol(Protocol protocol) {
        ArgsCheck.notNull(protocol);
        return protocols.contains(protocol);
    }

    @Override
    public synchronized @Nullable Upnp getUpnp() {
        return this.upnp;
    }

    @Override
    public synchronized boolean hasActiveConnection() {
        // Counts only the IP-side connections: Scalar, Tandem over IP and UPnP.
        return this.scalar != null || this.tandemIp != null || this.upnp != null;
    }

    @Override
    public synchronized DeviceId getId() {
        return id;
    }

    @Override
    public synchronized Set<Protocol> getProtocols() {
        return new HashSet<>(protocols);
    }

    @Override
    public synchronized void onChanged() {
        // Writes the current id and capability through the recognition manager; nothing is
        // persisted when the device was not built by create.
        @Nullable RecognitionManagerSingle recognitionManager = this.recognitionManager;
        if (recognitionManager != null) {
            recognitionManager.persist(this.id, this.capability);
        }
    }

    @Override
    public synchronized boolean hasProtocols() {
        return !protocols.isEmpty();
    }

    @Override
    public synchronized BleDevice getBleDevice() {
        return bleDevice;
    }

    @Override
    public synchronized boolean hasTandemConnection() {
        // Covers the BT, BLE and Mc connections; Tandem over IP is counted by hasActiveConnection
        // instead.
        return tandemBt != null || tandemBle != null || mc != null;
    }

    @Override
    public synchronized Tandem getTandem() {
        return getTandem(null);
    }

    // With no transport given, IP is preferred, then BT, then BLE
    @Override
    public synchronized Tandem getTandem(@Nullable Transport transport) {
        if (transport == null) {
            if (tandemIp != null) {
                return tandemIp;
            } else if (tandemBt != null) {
                return tandemBt;
            } else if (tandemBle != null) {
                return tandemBle;
            }
            return null;
        }
        // With a transport given, the matching field is returned directly and may be null; other
        // Transport values throw UnsupportedOperationException.
        switch (transport) {
            case SPP:
                return tandemBt;
            case BLE:
                return tandemBle;
            case IP:
                return tandemIp;
            default:
                throw new UnsupportedOperationException("Not implemented");
        }
    }

    @Override
    public synchronized Scalar getScalar() {
        return scalar;
    }

    /**
     * Closes every connection except BLE, which needs a Context and is only closed through
     * detachBle.
     */
    public synchronized void disconnectAll() {
        disconnectScalar();
        disconnectTandemBt();
        disconnectTandemBle();
        disconnectTandemIp();
        disconnectUpnp();
        detachMc();
    }
}

/*
 * Represents the phone itself as a Device, so local playback can go through the same DeviceModel
 * code as remote devices; DeviceModel detects it by type. It owns only an id and a capability
 * whose vendor name comes from a string resource. It has no protocol sessions, so every session
 * getter returns null, the connection queries return false and the setters store nothing.
 */
package com.draratro.songpal.app.model.device;

import android.content.Context;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.foundation.Device;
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
 * Device entry for the mobile device itself (local playback)
 */
public class MobileDevice implements Device {

    private final DeviceId deviceId;
    /**
     * Its vendor name is what DeviceModel.getDeviceVersion reads and DeviceModel.sendToDevice
     * overwrites.
     */
    private Capability capability;

    public MobileDevice(DeviceId deviceId) {
        this.deviceId = deviceId;
        this.capability = createCapability();
    }

    /**
     * Needs the SongPal context to be available when the device is constructed.
     */
    private Capability createCapability() {
        Capability capability = new Capability();
        Context context = SongPal.getContext();
        capability.setVendorName(context.getResources().getString(R.string.ci));

        return capability;
    }


    @Override
    public DeviceId getId() {
        return deviceId;
    }

    @Override
    public Capability getCapability() {
        return capability;
    }

    @Override
    public boolean hasProtocols() {
        return false;
    }

    @Override
    public boolean hasProtocol(Protocol protocol) {
        // Answers true for every protocol asked about, even though hasProtocols reports false.
        return true;
    }

    @Override
    public boolean isSetupDone() {
        // DeviceModel.isSetupNeeded already stops at the null BLE device, so this value is not
        // reached there.
        return false;
    }

    public boolean isBtConnected() {
        return false;
    }

    public boolean isBleConnected() {
        return false;
    }

    @Override
    public boolean isInGroup() {
        return false;
    }

    public boolean isGroupMaster() {
        return false;
    }

    public boolean isWifiConnected() {
        return false;
    }

    public boolean isPowerOn() {
        return false;
    }

    @Override
    public Scalar getScalar() {
        return null;
    }

    @Override
    public Mc getMc() {
        return null;
    }

    @Override
    public Tandem getTandem() {
        // With no Tandem session, DeviceModel's Tandem-based checks such as isCarAudio all answer
        // false.
        return null;
    }

    @Override
    public Tandem getTandem(Transport transport) {
        return null;
    }

    @Override
    public Upnp getUpnp() {
        return null;
    }

    @Override
    public String getName() {
        return null;
    }


    public String getAddress() {
        return null;
    }

    public void setAddress(String address) {

    }


    @Override
    public void setName(String name) {

    }


    @Override
    public String getNickname() {
        return null;
    }

    @Override
    public void setNickname(String nickname) {
    }

    @Override
    public String getIpAddress() {
        return null;
    }

    @Override
    public void setIpAddress(String ipAddress) {
    }

    @Override
    public void onChanged() {
    }

    @Override
    public boolean hasActiveConnection() {
        return false;
    }

    @Override
    public boolean hasTandemConnection() {
        return false;
    }

    @Override
    public BleDevice getBleDevice() {
        return null;
    }

    @Override
    public Set<Protocol> getProtocols() {
        // Returns null rather than an empty set, so callers must check before iterating.
        return null;
    }
}

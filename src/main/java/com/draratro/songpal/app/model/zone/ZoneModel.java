/*
 * Holds one device's zones in insertion order, the zone the user is working with, the protocols in
 * use and an enabled flag. Scalar zones take priority: adding one removes every tandem zone. Power
 * is ON when any zone reports ON. Changing the enabled flag notifies observers with NOTIFY_TOKEN,
 * so they can tell this notification apart from others.
 */
package com.draratro.songpal.app.model.zone;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.protocol.tandem.data.TdmZone;
import com.draratro.songpal.app.util.WeakObservable;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ZoneModel extends WeakObservable implements Zoneable {

    private final DeviceModel deviceModel;

    /**
     * Passed as the argument to notifyObservers by setEnabled.
     */
    public static final Object NOTIFY_TOKEN = new Object();

    private final Set<Protocol> protocols = new HashSet<>();
    /**
     * Zone's constant hash means duplicates are caught by equals alone, so adding a zone equal to
     * an existing one leaves the set unchanged.
     */
    private final Set<Zone> zones = new LinkedHashSet<>();
    private Zone currentZone;

    private boolean enabled = true;

    public ZoneModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    public Zone getCurrentZone() {
        return currentZone;
    }

    public void addScalarZone(com.draratro.songpal.app.protocol.scalar.data.Zone zone) {
        // Any tandem zones already present are dropped once a scalar zone is added.
        zones.add(new Zone(deviceModel, zone));

        removeTdmZones();
    }

    public void addTdmZone(TdmZone zone) {
        zones.add(new Zone(deviceModel, zone));
    }

    public void removeTdmZones() {
        // Iterates over a copy so that removing from zones does not break the loop.
        for (Zone zone : new HashSet<>(zones)) {
            if (zone.getTdmZone() != null) {
                zones.remove(zone);
            }
        }
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public DevicePowerState getPowerState() {
        // ON if any zone is on
        Set<DevicePowerState> powerStates = new HashSet<>();
        // With no zones the set stays empty and the result is OFF.
        for (Zone zone : new HashSet<>(zones)) {
            powerStates.add(zone.getZoneDeviceModel().getPowerManager().getPowerState());
        }

        if (powerStates.contains(DevicePowerState.ON)) {
            return DevicePowerState.ON;
        }
        return DevicePowerState.OFF;
    }

    public List<Zone> getZones() {
        // Returns a copy, so callers cannot change the model's zones through it.
        return new ArrayList<>(zones);
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setCurrentZone(Zone zone) {
        // Does not check that the zone is among zones.
        this.currentZone = zone;
    }

    public void selectActiveZone() {
        // Iteration order of the HashSet copy is not fixed. A scalar zone 1 is chosen and ends the
        // loop, while a tandem first zone is chosen but the loop keeps going, so a scalar zone 1
        // found later still wins. If no zone matches, currentZone keeps its old value.
        for (Zone zone : new HashSet<>(zones)) {
            if (zone.getScalarZone() != null && zone.getScalarZone().isZone1()) {
                setCurrentZone(zone);
                break;
            } else if (zone.getTdmZone() != null && zone.getTdmZone().isFirstZone()) {
                setCurrentZone(zone);
            }
        }
    }

    public void removeProtocol(Protocol protocol) {
        synchronized (protocols) {
            protocols.remove(protocol);
        }
    }

    public void setEnabled(boolean enabled) {
        // Observers are notified even when the value is the same as before.
        this.enabled = enabled;
        setChanged();
        notifyObservers(NOTIFY_TOKEN);
    }

    @Override
    public void setChanged() {
        super.setChanged();
    }
}

/*
 * Picks a zone panel loader for the current zone's device and forwards every call to it. A device
 * with a Scalar interface that has both system info and service holders gets the Scalar loader.
 * Any other device with a Tandem interface gets the Tandem loader, and only that loader receives
 * the zone model and capability database. A device with neither leaves the delegate null, and then
 * every method is a no-op. In that case getPanels and filterZones return new empty lists and
 * getCurrentZone returns null.
 */
package com.draratro.songpal.app.controller.funcselection;

import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.model.zone.Zoneable;
import com.draratro.songpal.app.util.TandemCapabilityDbUtil;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

public class ZoneDashboardPanelLoader implements ZoneableLoader {

    private final static String TAG = ZoneDashboardPanelLoader.class.getSimpleName();
    private ZoneableLoader delegate;

    public ZoneDashboardPanelLoader(ZoneModel zoneModel, Zone currentZone) {

        SpLog.info(TAG, "Creating ZoneDashboardPanelLoader: ");
        Device device = currentZone.getZoneDeviceModel().getDevice();

        // Scalar is checked first, so a device that has both a complete Scalar interface and
        // Tandem uses the Scalar loader.
        if ( device.getScalar() != null && device.getScalar().getSystemInfo() != null && device.getScalar().getServiceHolders() != null) {
            // Scalar
            delegate = new ScalarDashboardPanelLoader(currentZone);
        } else if ( device.getTandem() != null ){
            delegate = new TdmDashboardPanelLoader(currentZone,
                    zoneModel,
                    TandemCapabilityDbUtil.getDatabase());
        } else {
            // The delegate stays null here, which every method below checks before forwarding.
            SpLog.warn(TAG, "Not yet implemented");
        }
    }

    @Override
    public Zone getCurrentZone() {
        return (delegate == null) ? null : delegate.getCurrentZone();
    }

    @Override
    public List<? extends DashboardPanel> getPanels() {
        if (delegate == null) {
            // A new list is returned each time, so callers may modify it without touching shared
            // state.
            return new ArrayList<>();
        }
        return delegate.getPanels();
    }

    @Override
    public void load() {
        if (delegate != null) {
            delegate.load();
        }
    }

    @Override
    public void setCallback(IDashboardPanelLoader.Callback callback) {
        if (delegate != null) {
            delegate.setCallback(callback);
        }
    }

    @Override
    public void changeTo(DashboardPanel panel) {
        if (delegate != null) {
            delegate.changeTo(panel);
        }
    }

    @Override
    public List<Zone> filterZones(List<Zone> candidates) {

        if (delegate == null) {
            return new ArrayList<>();
        }
        return delegate.filterZones(candidates);
    }

    @Override
    public void setZoneCallback(ZoneableLoader.Callback callback) {
        if (delegate != null) {
            delegate.setZoneCallback(callback);
        }

    }

    @Override
    public void setCurrentZone(Zone currentZone) {
        if (delegate != null) {
            delegate.setCurrentZone(currentZone);
        }
    }

    @Override
    public void reset() {
        if (delegate != null) {
            delegate.reset();
        }
    }
}

/*
 * Wraps one zone of a device, taken from either the scalar protocol or the tandem protocol. Each
 * Zone gets its own ZoneDeviceModel over the same device, whose power manager asks this Zone for
 * its power state. It also gets a Presenter that supplies the display name. Equality and the HDMI
 * and active checks rely on whichever protocol object is set: the scalar one first, otherwise the
 * tandem one.
 */
package com.draratro.songpal.app.model.zone;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.tandem.data.TdmZone;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.app.util.Presenter;
import com.draratro.songpal.util.ArgsCheck;

/**
 * Zone and its device.
 */
public class Zone {

    private Presenter presenter;

    private final DeviceModel zoneDeviceModel;
    public final DeviceModel device;

    private com.draratro.songpal.app.protocol.scalar.data.Zone scalarZone;
    private TdmZone tdmZone;

    Zone(DeviceModel device, com.draratro.songpal.app.protocol.scalar.data.Zone zone) {
        // ZoneDeviceModel receives this before scalarZone or tdmZone is assigned; its power
        // manager reads those fields only when asked, after construction.
        this.zoneDeviceModel = new ZoneDeviceModel(device.getDevice(), this);
        this.zoneDeviceModel.setProductCategory(device.getProductCategory());
        presenter = new DirectPresenter(zone.getName());
        scalarZone = zone;
        this.device = device;
    }

    Zone(DeviceModel device, TdmZone zone) {
        this.zoneDeviceModel = new ZoneDeviceModel(device.getDevice(), this);
        this.zoneDeviceModel.setProductCategory(device.getProductCategory());
        String name;
        // Tandem zone ids 1 to 3 get fixed names and any other id gets "Outer Zone".
        switch (zone.getZoneId()) {
            case 1:
                name = "Main Zone";
                break;
            case 2:
                name = "Zone 2";
                break;
            case 3:
                name = "Zone 3";
                break;
            default:
                name = "Outer Zone";
        }
        // The last-zone flag overrides the id; for example, id 2 flagged as last is named "HDMI
        // Zone".
        if (zone.isLastZone()) {
            name = "HDMI Zone";
        }
        final String zoneName = name;
        presenter = new Presenter() {
            @Override
            public String getText() {
                return zoneName;
            }
        };
        tdmZone = zone;
        this.device = device;
    }

    public DeviceModel getZoneDeviceModel() {
        return zoneDeviceModel;
    }

    public DeviceModel getDevice() {
        return device;
    }

    public com.draratro.songpal.app.protocol.scalar.data.Zone getScalarZone() {
        return scalarZone;
    }

    public TdmZone getTdmZone() {
        return tdmZone;
    }

    public Presenter getPresenter() {
        return presenter;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Zone)) {
            return false;
        }
        Zone z = (Zone) o;
        // Only the protocol object that is set on this zone is compared; a zone with neither set
        // equals nothing.
        if (scalarZone != null) {
            return scalarZone.equals(z.scalarZone);
        } else if (tdmZone != null) {
            return tdmZone.equals(z.tdmZone);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Every Zone has the same hash, so hash-based sets put all zones in one bucket and tell
        // them apart with equals alone.
        return 0;
    }



    public boolean isHdmi() {
        if (scalarZone != null) {
            // A scalar zone counts as HDMI when it is zone 4, and a tandem zone when it is the
            // last zone.
            return scalarZone.isZone4();
        } else if (tdmZone != null) {
            return tdmZone.isLastZone();
        }
        return false;
    }

    public boolean isActive() {
        if (scalarZone != null) {
            // A scalar zone counts as active when it is zone 1, and a tandem zone when it is the
            // first zone.
            return scalarZone.isZone1();
        } else if (tdmZone != null) {
            return tdmZone.isFirstZone();
        }
        return false;
    }

    public void setPresenter(Presenter presenter) {
        ArgsCheck.notNull(presenter);
        this.presenter = presenter;
    }

    @Override
    public String toString() {
        // String concatenation gives "null" when presenter is null.
        return "" + presenter;
    }
}

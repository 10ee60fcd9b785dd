/*
 * Holds a CIS-IP zone's position in the device's zone list and its power status, keeping the raw
 * zone data alongside. Equality and hashing rest on the index alone, and the initializer creates
 * one of these for each list entry.
 */
package com.draratro.songpal.app.protocol.cisip;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.protocol.cisip.data.CisipPowerStatus;
import com.draratro.songpal.cisip.command.amp.ZoneListData;

public class Zone {
    private final ZoneListData.ZoneData zoneData;
    private final int index;
    /**
     * Stays off until setPowerStatus is called.
     */
    private CisipPowerStatus powerStatus = CisipPowerStatus.POWER_OFF;

    public Zone(final ZoneListData.ZoneData zoneData, final int index) {
        this.zoneData = zoneData;
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setPowerStatus(CisipPowerStatus powerStatus) {
        this.powerStatus = powerStatus;
    }

    public boolean isFirst() {
        return index == 0;
    }

    public String getName() {
        // Index 0 gets one fixed string resource. Each later zone gets another resource followed
        // by a space and its 1-based number, so index 2 ends with " 3".
        return (index == 0) ? SongPal.getInstance().getString(2131231510) : SongPal.getInstance().getString(2131231511) + " " + (index + 1);
    }

    public CisipPowerStatus getPowerStatus() {
        return powerStatus;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o instanceof Zone && index == ((Zone) o).index;
    }

    @Override
    public int hashCode() {
        return index;
    }
}

/*
 * Adds zone support to a dashboard panel loader: filtering candidate zones, a zone callback and a
 * reset.
 */
package com.draratro.songpal.app.controller.funcselection;

import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.Zoneable;

import java.util.List;

public interface ZoneableLoader extends IDashboardPanelLoader, Zoneable {

    @Override
    List getPanels();

    List<Zone> filterZones(List<Zone> candidates);

    /**
     * Callback here resolves to the nested ZoneableLoader.Callback, not the panel loader's
     * callback.
     */
    void setZoneCallback(Callback callback);

    void reset();

    interface Callback {
        void onPanelsLoaded();
        void onZoneChanged(Zone newZone);
    }
}

/*
 * Holds the dashboard state: the panel list, the index of the selected panel and the latest direct
 * source change info, all read and replaced through plain accessors. As a WeakObservable it can
 * notify observers, and the public setChanged lets outside callers mark it changed before
 * notifying.
 */
package com.draratro.songpal.app.model.device;

import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.protocol.tandem.data.TdmDirectSourceChangeInfo;
import com.draratro.songpal.app.util.WeakObservable;

import java.util.ArrayList;
import java.util.List;

public class DashboardModel extends WeakObservable {

    /**
     * getPanels returns this live list, and setPanels stores the caller's list, without a copy
     * either way.
     */
    private List<DashboardPanel> panels = new ArrayList<>();

    /**
     * -1 means no panel is selected; resetPanelIndex restores it.
     */
    private int selectedPanelIndex = -1;

    /**
     * Null when there is no pending info; clearDirectSourceChangeInfo sets it back to null.
     */
    private TdmDirectSourceChangeInfo directSourceChangeInfo = null;

    DashboardModel() {
    }

    public void resetPanelIndex() {
        selectedPanelIndex = -1;
    }
    
    public void clearDirectSourceChangeInfo() {
        directSourceChangeInfo = null;
    }

    // Getters
    public int getSelectedPanelIndex() {
        return selectedPanelIndex;
    }

    public TdmDirectSourceChangeInfo getDirectSourceChangeInfo() {
        return directSourceChangeInfo;
    }

    public List<DashboardPanel> getPanels() {
        return panels;
    }

    // Utility
    public boolean hasSelectedPanel() {
        // Tests only against -1, so any other value counts as selected, even one past the end of
        // the panel list.
        return selectedPanelIndex != -1;
    }

    // Setters
    public void setSelectedPanelIndex(int selectedPanelIndex) {
        this.selectedPanelIndex = selectedPanelIndex;
    }

    public void setDirectSourceChangeInfo(TdmDirectSourceChangeInfo directSourceChangeInfo) {
        this.directSourceChangeInfo = directSourceChangeInfo;
    }

    public void setPanels(List<DashboardPanel> panels) {
        this.panels = panels;
    }

    /**
     * Declared public so code outside the class hierarchy can mark the model changed.
     */
    @Override
    public void setChanged() {
        super.setChanged();
    }


    /**
     * Nothing in the code reads an AirPlay status from the device: null.
     */
    public AirPlayStatus getAirPlayStatus() {
        return null;
    }

    /** Whether AirPlay is playing on the device now. */
    public static final class AirPlayStatus {
        /**
         * Fixed at construction; the class has no setter.
         */
        private final boolean active;

        public AirPlayStatus(boolean active) {
            this.active = active;
        }

        public boolean isActive() {
            return active;
        }
    }
}

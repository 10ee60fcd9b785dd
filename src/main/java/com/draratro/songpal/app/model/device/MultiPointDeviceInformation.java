/*
 * Turns the raw pairing list of a multipoint device into two display lists: devices from pairing
 * history and devices currently connecting. Both lists are rebuilt from scratch whenever the
 * pairing info or the source switch setting changes. The getters hand out the live lists, which
 * are cleared and refilled on each rebuild.
 */
package com.draratro.songpal.app.model.device;

import com.draratro.songpal.tandemfamily.message.tandem.param.PairingDeviceInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceSwitchControlSetting;

import java.util.ArrayList;
import java.util.List;

public class MultiPointDeviceInformation {
    private List<MultiPointConnectingDeviceItem> connectingDevices;
    private List<MultiPointHistoryDeviceItem> historyDevices;
    private SourceSwitchControlSetting sourceSwitchSetting;
    private List<PairingDeviceInfo> pairingDevices;
    /**
     * Compared against each entry's device type to find the active source.
     */
    private int activeDeviceId;

    public MultiPointDeviceInformation() {
        pairingDevices = new ArrayList<>();
        connectingDevices = new ArrayList<>();
        historyDevices = new ArrayList<>();
    }

    /**
     * Type 0 goes to history, and any other type becomes a connecting item that carries its type.
     * Example: active id 2 with entries of types 0, 1 and 2 gives one history item and two
     * connecting items, and only type 2 is active.
     */
    private void rebuildDeviceItems() {
        connectingDevices.clear();
        historyDevices.clear();

        for (PairingDeviceInfo pairingDevice: pairingDevices){
            if (pairingDevice.getDeviceType() == 0) {
                historyDevices.add(new MultiPointHistoryDeviceItem(pairingDevice.getDeviceName(), pairingDevice.getAddress()));
            } else {
                boolean isActiveSource = (activeDeviceId == pairingDevice.getDeviceType());
                // A null setting counts as automatic switching off.
                boolean isSourceSwitchAuto = sourceSwitchSetting != null && SourceSwitchControlSetting.ON == sourceSwitchSetting;
                connectingDevices.add(new MultiPointConnectingDeviceItem(pairingDevice.getDeviceName(), pairingDevice.getAddress(),
                        pairingDevice.getDeviceType(), isActiveSource, isSourceSwitchAuto));
            }
        }
    }

    public List<MultiPointConnectingDeviceItem> getConnectingDevices() {
        return connectingDevices;
    }

    public List<MultiPointHistoryDeviceItem> getHistoryDevices() {
        return historyDevices;
    }

    public void setSourceSwitchSetting (SourceSwitchControlSetting sourceSwitchSetting) {
        this.sourceSwitchSetting = sourceSwitchSetting;
        rebuildDeviceItems();
    }

    public void setPairingInfo(List<PairingDeviceInfo> pairingDevices, int activeDeviceId) {
        // The list is stored as given and read on every later rebuild; a null list throws inside
        // the rebuild.
        this.pairingDevices = pairingDevices;
        this.activeDeviceId = activeDeviceId;
        rebuildDeviceItems();
    }
}

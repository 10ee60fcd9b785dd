/*
 * Stores a device's setting tree root in one of three forms (Scalar, legacy Scalar or tandem) and
 * records the protocol it came from. Each successful setter posts a DeviceSettingReadyEvent
 * carrying the device id and that protocol. The protocol reflects the most recent setter, and
 * older roots of other kinds are kept.
 */
package com.draratro.songpal.app.model.device;

import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceSettingReadyEvent;
import com.draratro.songpal.app.protocol.scalar.data.LegacySettingItem;
import com.draratro.songpal.app.protocol.scalar.data.SettingItem;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItem;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.util.SpLog;

public class SettingsTree {
    private static final String TAG = SettingsTree.class.getSimpleName();

    private SettingItem settingItem;
    private LegacySettingItem legacySettingItem;
    private TdmSettingItem tdmSettingItem;
    /**
     * Null until a setter succeeds. Both Scalar setters write SCALAR here.
     */
    private Protocol protocol;

    private final DeviceModel deviceModel;

    SettingsTree(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }


    /**
     * Only the tandem root is dropped. The Scalar and legacy roots and the recorded protocol stay
     * as they were.
     */
    public void clear() {
        tdmSettingItem = null;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public LegacySettingItem getLegacySettingItem() {
        return legacySettingItem;
    }

    public SettingItem getSettingItem() {
        return settingItem;
    }

    public TdmSettingItem getTdmSettingItem() {
        return tdmSettingItem;
    }

    public void setLegacyRoot(LegacySettingItem settingItem) {
        SpLog.info(TAG, "Legacy Scalar setting tree root set");
        this.legacySettingItem = settingItem;
        this.protocol = Protocol.SCALAR;
        BusProvider.getBus().post(new DeviceSettingReadyEvent(deviceModel.getDevice().getId(), this.protocol));
    }

    public void setScalarRoot(SettingItem settingItem) {
        SpLog.info(TAG, "Scalar setting tree root set");
        this.settingItem = settingItem;
        this.protocol = Protocol.SCALAR;
        BusProvider.getBus().post(new DeviceSettingReadyEvent(deviceModel.getDevice().getId(), this.protocol));
    }

    /**
     * When several transports are present, they are checked in the order SPP, BLE, IP, so a device
     * with both SPP and IP is reported as TANDEM_BT. With no tandem transport the root is still
     * stored, but the protocol keeps its previous value and no event is posted.
     */
    public void setTandemRoot(TdmSettingItem settingItem) {
        SpLog.info(TAG, "Tandem setting tree root set");
        this.tdmSettingItem = settingItem;
        if (deviceModel.getDevice().getTandem(Transport.SPP) != null) {
            protocol = Protocol.TANDEM_BT;
        } else if (deviceModel.getDevice().getTandem(Transport.BLE) != null) {
            protocol = Protocol.TANDEM_BLE;
        } else if (deviceModel.getDevice().getTandem(Transport.IP) != null){
            protocol = Protocol.TANDEM_IP;
        } else {
            SpLog.error(TAG,"Invalid Protocol");
            return;
        }
        BusProvider.getBus().post(new DeviceSettingReadyEvent(deviceModel.getDevice().getId(), protocol));
    }
}

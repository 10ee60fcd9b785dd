/*
 * Picks protocols for a device model. It either applies a fixed preference order over the
 * protocols the model's functions support, or reads the protocol held by its settings tree or
 * volume model. The three named wrappers map volume, function-source and settings uses onto those
 * lookups. Each returns null for a null model.
 */
package com.draratro.songpal.app.view.functions;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.foundation.j2objc.Protocol;

import java.util.Set;

public class ControlProtocolUtil {

    /**
     * Checks in the order SCALAR, TANDEM_IP, TANDEM_BT, TANDEM_BLE, UPNP. A device supporting UPNP
     * and TANDEM_BT gets TANDEM_BT, and one with none of these gets null.
     */
    public static Protocol getPreferredProtocol(DeviceModel deviceModel) {
        if (deviceModel == null) {
            return null;
        }

        Set<Protocol> protocols = deviceModel.getFunctions().getProtocols();
        if (protocols.contains(Protocol.SCALAR)) {
            return Protocol.SCALAR;
        }
        if (protocols.contains(Protocol.TANDEM_IP)) {
            return Protocol.TANDEM_IP;
        }
        if (protocols.contains(Protocol.TANDEM_BT)) {
            return Protocol.TANDEM_BT;
        }
        if (protocols.contains(Protocol.TANDEM_BLE)) {
            return Protocol.TANDEM_BLE;
        }
        if (protocols.contains(Protocol.UPNP)) {
            return Protocol.UPNP;
        }
        return null;
    }

    public static Protocol getActiveProtocol(DeviceModel deviceModel) {
        if (deviceModel == null) {
            return null;
        }

        return deviceModel.getSettingsTree().getProtocol();
    }

    public static Protocol getConnectedProtocol(DeviceModel deviceModel) {
        // Mobile devices get null here, just like a missing model, without the volume model being
        // read.
        if (deviceModel == null || deviceModel.isMobileDevice()) {
            return null;
        }

        return deviceModel.getVolumeModel().getProtocol();
    }

    /**
     * Protocol the volume is controlled over (the connected one). Null for a null or mobile model.
     */
    public static Protocol getVolumeProtocol(DeviceModel deviceModel) {
        return getConnectedProtocol(deviceModel);
    }

    /**
     * Protocol the function sources are read over: the preferred one of the device's protocols.
     */
    public static Protocol getFunctionSourceProtocol(DeviceModel deviceModel) {
        return getPreferredProtocol(deviceModel);
    }

    /**
     * Protocol the settings tree was read over.
     */
    public static Protocol getSettingsProtocol(DeviceModel deviceModel) {
        return getActiveProtocol(deviceModel);
    }
}

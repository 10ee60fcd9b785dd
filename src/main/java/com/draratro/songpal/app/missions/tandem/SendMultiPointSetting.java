/*
 * Sends single multi-point Bluetooth management commands to a device over a Tandem link. Each
 * public method builds one command, sends it with sendPayload and returns true if sending did not
 * throw, or false on an IOException or InterruptedException. No reply is awaited, so true means
 * only that the command went out.
 */
package com.draratro.songpal.app.missions.tandem;

import com.draratro.songpal.tandemfamily.message.tandem.command.BtaSetExtendedParam;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaSetParam;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaSetStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.BluetoothMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.InquiredTypeStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.ParingDeviceConnectivityAction;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceSwitchControlSetting;
import com.draratro.songpal.tandemfamily.tandem.Tandem;

import java.io.IOException;

/**
 * Instances come only from create() and hold no state beyond the Tandem, so one instance can issue
 * commands repeatedly.
 */
public class SendMultiPointSetting {
    private final Tandem tandem;

    private SendMultiPointSetting(final Tandem tandem) {
        this.tandem = tandem;
    }

    public static SendMultiPointSetting create(final Tandem tandem) {
        return new SendMultiPointSetting(tandem);
    }

    /**
     * Asks the device to connect the paired device with this address through the extended
     * pairing-management parameter.
     */
    public boolean connectDevice(String macAddress) {
        BtaSetExtendedParam command = new BtaSetExtendedParam.Factory()
                .createPairingDeviceManagement(ParingDeviceConnectivityAction.CONNECT, macAddress);
        try {
            tandem.sendPayload(command);
            return true;
        } catch (InterruptedException | IOException e) {
            return false;
        }
    }

    /**
     * Sends the same extended command as connectDevice, with the DISCONNECT action.
     */
    public boolean disconnectDevice(String macAddress) {
        BtaSetExtendedParam command = new BtaSetExtendedParam.Factory()
                .createPairingDeviceManagement(ParingDeviceConnectivityAction.DISCONNECT, macAddress);
        try {
            tandem.sendPayload(command);
            return true;
        } catch (InterruptedException | IOException e) {
            return false;
        }
    }

    /**
     * Uses the plain parameter command, not the extended one, with source switch control ON for
     * the given address.
     */
    public boolean enableSourceSwitchControl(String macAddress) {
        BtaSetParam command = new BtaSetParam.Factory()
                .createSourceSwitchControl(SourceSwitchControlSetting.ON, macAddress);
        try {
            tandem.sendPayload(command);
            return true;
        } catch (InterruptedException | IOException e) {
            return false;
        }
    }

    /**
     * Both mode methods send a status command scoped to pairing device management and differ only
     * in the Bluetooth mode value.
     */
    public boolean enterNormalMode() {
        BtaSetStatus command = new BtaSetStatus();
        command.setStatusType(InquiredTypeStatus.PAIRING_DEVICE_MANAGEMENT);
        command.setBluetoothMode(BluetoothMode.NORMAL_MODE);
        try {
            tandem.sendPayload(command);
            return true;
        } catch (InterruptedException | IOException e) {
            return false;
        }
    }

    public boolean enterInquiryScanMode() {
        BtaSetStatus command = new BtaSetStatus();
        command.setStatusType(InquiredTypeStatus.PAIRING_DEVICE_MANAGEMENT);
        command.setBluetoothMode(BluetoothMode.INQUIRY_SCAN_MODE);
        try {
            tandem.sendPayload(command);
            return true;
        } catch (InterruptedException | IOException e) {
            return false;
        }
    }

    /**
     * Built by the extended factory's single-argument createSourceSwitchControl, which takes only
     * the address and no action or setting value.
     */
    public boolean deleteDevice(String macAddress) {
        BtaSetExtendedParam command = new BtaSetExtendedParam.Factory()
                .createSourceSwitchControl(macAddress);
        try {
            tandem.sendPayload(command);
            return true;
        } catch (InterruptedException | IOException e) {
            return false;
        }
    }

    /**
     * Mirror of enableSourceSwitchControl with the OFF setting.
     */
    public boolean disableSourceSwitchControl(String macAddress) {
        BtaSetParam command = new BtaSetParam.Factory()
                .createSourceSwitchControl(SourceSwitchControlSetting.OFF, macAddress);
        try {
            tandem.sendPayload(command);
            return true;
        } catch (InterruptedException | IOException e) {
            return false;
        }
    }
}

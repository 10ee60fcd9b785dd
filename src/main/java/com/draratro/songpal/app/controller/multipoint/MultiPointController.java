/*
 * Turns Bluetooth notification and status messages into callbacks on two listener sets: setting
 * listeners get connection, disconnection, source-switch and inquiry-scan events, and pairing
 * listeners get pairing outcomes. The three handle methods run the listener callbacks on the
 * calling thread, one listener after another. Error text is looked up from app string resources
 * through SongPal.getContext() before being passed on. Listeners must be added through the add
 * methods before a message arrives to receive it.
 */
package com.draratro.songpal.app.controller.multipoint;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaNtfyExtendedParam;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaNtfyParam;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaNtfyStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.BluetoothMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.BluetoothModeStatusResult;
import com.draratro.songpal.tandemfamily.message.tandem.param.InquiredTypeStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceSwitchControlSetting;

import java.util.Collection;
import java.util.HashSet;

public class MultiPointController {

    /**
     * A HashSet, so adding an equal listener twice registers it once, and the order in which
     * listeners are called is not defined.
     */
    private final Collection<MultiPointControllerSettingListener> settingListeners = new HashSet<>();

    private final Collection<MultiPointControllerPairingListener> pairingListeners = new HashSet<>();

    public void handleExtendedNotification(final BtaNtfyExtendedParam param) {

        // Pairing-device management is checked first; if a parameter reports both kinds, the
        // source-switch branch is skipped.
        if (param.isPairingDeviceManagement()) {

            final BtaNtfyExtendedParam.PairingDeviceManagement pairingDeviceManagement = param.getPairingDeviceManagement();
            // A missing payload is dropped without notifying anyone.
            if (pairingDeviceManagement == null) {
                return;
            }

            // Results with no case here fall through the switch and notify nobody.
            switch (pairingDeviceManagement.getResult()) {
                case CONNECTION_IN_PROGRESS:
                    for (final MultiPointControllerSettingListener listener : settingListeners) {
                        listener.onConnecting(pairingDeviceManagement.getDeviceName());
                    }
                    break;
                case CONNECTION_SUCCESS:
                    for (final MultiPointControllerSettingListener listener : settingListeners) {
                        listener.onConnected(pairingDeviceManagement.getDeviceName());
                    }
                    break;
                case CONNECTION_ERROR:
                case CONNECTION_BUSY:
                    // Error and busy results first report the device as connected, then report the
                    // error with its device name, in that order for each listener.
                    for (final MultiPointControllerSettingListener listener : settingListeners) {
                        listener.onConnected(pairingDeviceManagement.getDeviceName());
                        listener.onErrorOccurred(SongPal.getContext().getString(R.string.n8), pairingDeviceManagement.getDeviceName());
                    }
                    break;
                case DISCONNECTION_IN_PROGRESS:
                    for (final MultiPointControllerSettingListener listener : settingListeners) {
                        listener.onDisconnecting(pairingDeviceManagement.getDeviceName());
                    }
                    break;
                case DISCONNECTION_SUCCESS:
                    for (final MultiPointControllerSettingListener listener : settingListeners) {
                        listener.onDisconnected(pairingDeviceManagement.getDeviceName());
                    }
                    break;
                case DISCONNECTION_BUSY:
                case DISCONNECTION_ERROR:
                    // Same pattern as the connection errors: onDisconnected first, then
                    // onErrorOccurred with a different resource message.
                    for (final MultiPointControllerSettingListener listener : settingListeners) {
                        listener.onDisconnected(pairingDeviceManagement.getDeviceName());
                        listener.onErrorOccurred(SongPal.getContext().getString(R.string.o8), pairingDeviceManagement.getDeviceName());
                    }
                    break;
                case PAIRING_SUCCESS:
                    // Pairing results go only to pairing listeners, and failure carries no device
                    // name.
                    for (final MultiPointControllerPairingListener listener : pairingListeners) {
                        listener.onPairingSucceeded(pairingDeviceManagement.getDeviceName());
                    }
                    break;
                case PAIRING_BUSY:
                case PAIRING_ERROR:
                    for (final MultiPointControllerPairingListener listener : pairingListeners) {
                        listener.onPairingFailed();
                    }
                    break;
            }
        } else if (param.isSourceSwitchControl()) {

            final BtaNtfyExtendedParam.SourceSwitchControl sourceSwitchControl = param.getSourceSwitchControl();
            if (sourceSwitchControl == null) {
                return;
            }

            // Starts empty; a result without a case leaves it empty, and listeners are still
            // called with the empty string.
            String errorMsg = "";
            switch (sourceSwitchControl.getResult()) {
                // Success and out-of-range end the method before any listener is called.
                case SUCCESS:
                    return;
                case OUT_OF_RANGE:
                    return;
                case FAIL:
                    errorMsg = SongPal.getContext().getString(R.string.w8);
                    break;
                case FAIL_A2DP_NOT_CONNECT:
                    errorMsg = SongPal.getContext().getString(R.string.x8);
                    break;

                case FAIL_CALLING:
                    errorMsg = SongPal.getContext().getString(R.string.y8);
                    break;

                case FAIL_GIVE_PRIORITY_TO_VOICE_ASSISTANT:
                    errorMsg = SongPal.getContext().getString(R.string.z8);
                    break;
            }

            for (final MultiPointControllerSettingListener listener : settingListeners) {
                listener.onSourceSwitchError(errorMsg);
            }
        }
    }

    /**
     * Handles only source-switch results; unlike the extended variant, the message chosen also
     * depends on the reported switch setting.
     */
    public void handleNotification(final BtaNtfyParam param) {
        if (param.isSourceSwitchControl()) {
            final BtaNtfyParam.SourceSwitchControl sourceSwitchControl = param.getSourceSwitchControl();
            if (sourceSwitchControl == null) {
                return;
            }

            String errorMsg = "";
            switch (sourceSwitchControl.getResult()) {
                case SUCCESS:
                    return;
                case OUT_OF_RANGE:
                    return;
                case FAIL:
                    // FAIL has a message only when the setting is OFF; with ON the listeners
                    // receive an empty string.
                    if (sourceSwitchControl.getSetting() == SourceSwitchControlSetting.OFF) {
                        errorMsg = SongPal.getContext().getString(R.string.r8);
                    }
                    break;
                case FAIL_A2DP_NOT_CONNECT:
                    // This result uses one message whatever the setting.
                    errorMsg = SongPal.getContext().getString(R.string.s8);
                    break;

                case FAIL_CALLING:
                    // OFF and ON select different messages; any other setting value leaves the
                    // message empty.
                    if (sourceSwitchControl.getSetting() == SourceSwitchControlSetting.OFF) {
                        errorMsg = SongPal.getContext().getString(R.string.t8);
                    } else if (sourceSwitchControl.getSetting() == SourceSwitchControlSetting.ON) {
                        errorMsg = SongPal.getContext().getString(R.string.g8);
                    }
                    break;

                case FAIL_GIVE_PRIORITY_TO_VOICE_ASSISTANT:
                    if (sourceSwitchControl.getSetting() == SourceSwitchControlSetting.OFF) {
                        errorMsg = SongPal.getContext().getString(R.string.u8);
                    } else if (sourceSwitchControl.getSetting() == SourceSwitchControlSetting.ON) {
                        errorMsg = SongPal.getContext().getString(R.string.h8);
                    }
                    break;
            }

            for (final MultiPointControllerSettingListener listener : settingListeners) {
                listener.onSourceSwitchError(errorMsg);
            }
        }
    }

    /**
     * Acts only on pairing-device-management statuses; any other inquired type is ignored.
     */
    public void handleStatus(final BtaNtfyStatus status) {
        if (status.getInquiredType() == InquiredTypeStatus.PAIRING_DEVICE_MANAGEMENT) {
            if (status.getBluetoothMode() == BluetoothMode.INQUIRY_SCAN_MODE) {
                for (final MultiPointControllerSettingListener listener : settingListeners) {
                    // Success is true only when the mode result equals SUCCESS; every other result
                    // reports false.
                    listener.onInquiryScanModeChanged(status.getBluetoothModeResult() == BluetoothModeStatusResult.SUCCESS);
                }
            } else {
                // Any mode other than inquiry scan is treated as a pairing result for the pairing
                // listeners.
                for (final MultiPointControllerPairingListener listener : pairingListeners) {
                    listener.onPairingResult(status.getBluetoothModeResult() == BluetoothModeStatusResult.SUCCESS);
                }
            }
        }
    }

    public void addPairingListener(final MultiPointControllerPairingListener listener) {
        pairingListeners.add(listener);
    }

    public void addSettingListener(final MultiPointControllerSettingListener listener) {
        settingListeners.add(listener);
    }

    public void removePairingListener(final MultiPointControllerPairingListener listener) {
        pairingListeners.remove(listener);
    }

    public void removeSettingListener(final MultiPointControllerSettingListener listener) {
        settingListeners.remove(listener);
    }
}

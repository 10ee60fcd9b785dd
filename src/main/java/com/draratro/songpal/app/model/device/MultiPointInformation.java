/*
 * Keeps one device's multipoint pairing info and source switch setting, and posts a
 * MultipointDevicesChangedEvent carrying the device id when they change. The plain setters post at
 * once. The delayed setters work as a pair: whichever of the two arrives second posts a single
 * event and clears both pending flags. Pairing info that arrives alone starts a 250 ms main-looper
 * timer that posts if the flag is still set. A source setting that arrives alone starts no timer
 * and posts nothing until delayed pairing info follows.
 */
package com.draratro.songpal.app.model.device;

import android.os.Handler;
import android.os.Looper;

import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.MultipointDevicesChangedEvent;
import com.draratro.songpal.tandemfamily.message.tandem.param.BluetoothMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.PairingDeviceInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceSwitchControlSetting;

import java.util.List;

public class MultiPointInformation {

    private final DeviceModel deviceModel;
    private MultiPointDeviceInformation deviceInformation = new MultiPointDeviceInformation();
    private SourceSwitchControlSetting sourceSwitchSetting;
    private BluetoothMode bluetoothMode;

    /**
     * Set when pairing info has been stored but its event is being held back for the source switch
     * setting.
     */
    private boolean devicesChangePending = false;
    /**
     * Set when a source switch setting has been stored without posting, so the next delayed
     * pairing update posts at once.
     */
    private boolean sourceChangePending = false;

    public MultiPointInformation(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    private void postDevicesChanged() {
        BusProvider.getBus().post(new MultipointDevicesChangedEvent(deviceModel.getDevice().getId()));
    }

    public MultiPointDeviceInformation getDeviceInformation() {
        return deviceInformation;
    }

    public void setBluetoothMode(BluetoothMode bluetoothMode) {
        this.bluetoothMode = bluetoothMode;
    }

    public void updatePairingInfo(List<PairingDeviceInfo> deviceInfos, int currentNumberOfConnectedDevices) {
        deviceInformation.setPairingInfo(deviceInfos, currentNumberOfConnectedDevices);
        postDevicesChanged();
    }

    /**
     * Example: the source setting comes first, so sourceChangePending is true and this call posts
     * immediately and clears both flags. The timer still fires 250 ms later, finds
     * devicesChangePending false, and posts nothing more.
     */
    public void updatePairingInfoWithDelay(List<PairingDeviceInfo> deviceInfos, int currentNumberOfConnectedDevices) {
        deviceInformation.setPairingInfo(deviceInfos, currentNumberOfConnectedDevices);

        if (sourceChangePending) {
            postDevicesChanged();
            devicesChangePending = false;
            sourceChangePending = false;
        } else {
            devicesChangePending = true;
        }

        // Give the source switch setting time to arrive before notifying
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (devicesChangePending) {
                    postDevicesChanged();
                    devicesChangePending = false;
                }
            }
        }, 250);

    }

    public void setSourceSwitchSetting(SourceSwitchControlSetting sourceSwitchSetting) {
        this.sourceSwitchSetting = sourceSwitchSetting;

        deviceInformation.setSourceSwitchSetting(sourceSwitchSetting);

        postDevicesChanged();

    }

    /**
     * Only a delayed pairing update that is already pending makes this post. Otherwise the setting
     * is stored and flagged until one arrives.
     */
    public void setSourceSwitchSettingWithDelay(SourceSwitchControlSetting sourceSwitchSetting) {
        this.sourceSwitchSetting = sourceSwitchSetting;

        deviceInformation.setSourceSwitchSetting(sourceSwitchSetting);

        if (devicesChangePending) {
            postDevicesChanged();
            devicesChangePending = false;
            sourceChangePending = false;
        } else {
            sourceChangePending = true;
        }
    }

}

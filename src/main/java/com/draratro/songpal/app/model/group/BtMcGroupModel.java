/*
 * Observable model of a device's Bluetooth multi-channel group. update merges a device list into
 * the cached BtMcGroupInfo, treating the first entry as the master and the rest as players, then
 * notifies weak observers and may log. Volume, controllers and settings come from the owning
 * DeviceModel, and the settings browser is built on first request.
 */
package com.draratro.songpal.app.model.group;

import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.group.BtMcGroupSettingsBrowser;
import com.draratro.songpal.app.controller.volume.VolumeController;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.volume.VolumeModel;
import com.draratro.songpal.app.util.WeakObservable;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceInfo;
import com.draratro.songpal.tandemfamily.tandem.Tandem;

import java.util.List;
import java.util.Map;

public class BtMcGroupModel extends WeakObservable {

    private final DeviceModel deviceModel;
    private BtMcGroupSettingsBrowser settingsBrowser;
    private BtMcGroupInfo groupInfo = new BtMcGroupInfo();

    public BtMcGroupModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    private void notifyStateChanged() {
        setChanged();
        notifyObservers();
    }

    /**
     * Copies only the non-null name, color and channel from src, so a partial report keeps the
     * earlier values. The id is not copied.
     */
    private void copyInfo(BtMcDeviceInfo dst, BtMcDeviceInfo src) {
        if (src.getName() != null) {
            dst.setName(src.getName());
        }
        if (src.getColor() != null) {
            dst.setColor(src.getColor());
        }
        if (src.getChannel() != null) {
            dst.setChannel(src.getChannel());
        }
    }

    /**
     * Example: the list [M, P1, P2] with an empty cache stores M as master and P1 and P2 by id. A
     * later [M2, P1b] patches the cached M and P1 in place, and P2 stays cached. Players never
     * leave the map, and an empty list changes nothing.
     */
    private void updateInfos(List<BtMcDeviceInfo> deviceInfos) {
        if (!deviceInfos.isEmpty()) {
            BtMcDeviceInfo masterInfo = deviceInfos.get(0);
            BtMcDeviceInfo cachedMasterInfo = groupInfo.getMasterInfo();
            if (cachedMasterInfo == null) {
                groupInfo.setMasterInfo(masterInfo);
            } else {
                copyInfo(cachedMasterInfo, masterInfo);
            }

            Map<Integer, BtMcDeviceInfo> cachedPlayerInfos = groupInfo.getPlayerInfos();
            // subList from 1 skips the master, so a one-entry list leaves the players untouched.
            for (BtMcDeviceInfo playerInfo : deviceInfos.subList(1, deviceInfos.size())) {
                Integer playerId = playerInfo.getId();
                // The first time an id appears, the incoming object itself is cached, and later
                // copyInfo calls mutate that same object.
                if (cachedPlayerInfos.get(playerId) == null) {
                    cachedPlayerInfos.put(playerId, playerInfo);
                } else {
                    BtMcDeviceInfo cachedPlayerInfo = cachedPlayerInfos.get(playerId);
                    copyInfo(cachedPlayerInfo, playerInfo);
                }
            }
        }
    }

    public synchronized BtMcGroupInfo getGroupInfo() {
        return groupInfo;
    }

    public synchronized VolumeController getVolumeController() {
        return deviceModel.getControllers().getVolumeController(null);
    }

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public BtMcGroupSettingsBrowser getSettingsBrowser() {
        // Built once from deviceModel and reused on every later call.
        if (settingsBrowser == null) {
            settingsBrowser = new BtMcGroupSettingsBrowser(deviceModel);
        }
        return settingsBrowser;
    }

    public VolumeModel getVolumeModel() {
        return deviceModel.getVolumeModel();
    }

    /**
     * Observers are notified even when the list was empty. The update is logged while the device
     * is in a BT multi-channel group or a stereo pair.
     */
    public synchronized void update(List<BtMcDeviceInfo> deviceInfos) {
        updateInfos(deviceInfos);
        notifyStateChanged();

        Tandem tandem = deviceModel.getDevice().getTandem();
        if (tandem != null) {
            if (tandem.getCapability().isBtMcGroup()) {
                LoggerWrapper.logUpdatedBtmc(this);
            } else if (tandem.getCapability().isBtStereoPair()) {
                LoggerWrapper.logUpdatedBtmc(this);
            }
        }
    }
}

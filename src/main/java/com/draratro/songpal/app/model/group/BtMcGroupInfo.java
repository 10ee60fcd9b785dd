/*
 * A cached view of a Bluetooth multi-channel group: the master device's info, player infos keyed
 * by id, and a UI sound mode derived from the master's channel. BtMcGroupModel fills it, and
 * BtMcGroupUtils reads it for display.
 */
package com.draratro.songpal.app.model.group;

import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceChannel;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceInfo;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.util.HashMap;
import java.util.Map;

public class BtMcGroupInfo {

    private BtMcDeviceInfo masterInfo;
    private Map<Integer, BtMcDeviceInfo> playerInfos = new HashMap<>();

    public enum UiSoundMode {
        DOUBLE,
        STEREO,
    }

    /**
     * A device with no color falls back to ModelColor.DEFAULT, so the result is never null. info
     * itself must be non-null.
     */
    public static ModelColor getModelColor(BtMcDeviceInfo info) {
        ModelColor color = info.getColor();
        return color == null ? ModelColor.DEFAULT : color;
    }

    public BtMcDeviceInfo getMasterInfo() {
        return masterInfo;
    }

    /**
     * Returns the live map, which BtMcGroupModel adds to and whose entries it mutates in place.
     */
    public Map<Integer, BtMcDeviceInfo> getPlayerInfos() {
        return playerInfos;
    }

    /**
     * STEREO only when the master's channel is LEFT or RIGHT. A missing master, a missing channel
     * or any other channel gives DOUBLE.
     */
    public UiSoundMode getUiSoundMode() {
        if (masterInfo == null || masterInfo.getChannel() == null) {
            return UiSoundMode.DOUBLE;
        }
        if (masterInfo.getChannel() == BtMcDeviceChannel.LEFT
                || masterInfo.getChannel() == BtMcDeviceChannel.RIGHT) {
            return UiSoundMode.STEREO;
        } else {
            return UiSoundMode.DOUBLE;
        }
    }

    public void setMasterInfo(BtMcDeviceInfo masterInfo) {
        this.masterInfo = masterInfo;
    }
}

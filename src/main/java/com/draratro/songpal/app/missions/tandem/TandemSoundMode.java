/*
 * Static helpers that query and change the channel layout of a Bluetooth multi-device group over
 * Tandem. Queries send GetVariableInfo for group device information and for group device channel.
 * Changes build a SetVariableInfo carrying the master followed by the first player, after setting
 * the wanted channel on those device info objects. Double mode puts both devices on STEREO, stereo
 * mode assigns LEFT and RIGHT, and a swap flips each device's current channel. Every send logs and
 * swallows IOException and interruption.
 */
package com.draratro.songpal.app.missions.tandem;

import com.draratro.songpal.app.model.group.BtMcGroupInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.GetVariableInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetVariableInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceChannel;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.ConfirmationTone;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.VariableType;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TandemSoundMode {

    private static final String TAG = "TandemSoundMode";

    /**
     * The information request is sent before the channel request, both on one background task.
     */
    public static void refreshGroupState(final Tandem tandem) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                requestGroupDeviceInformation(tandem);
                requestGroupDeviceChannel(tandem);
            }
        });
    }

    static void requestGroupDeviceChannel(Tandem tandem) {
        requestGroupDeviceChannelInfo(tandem);
    }

    static void requestGroupDeviceInformation(Tandem tandem) {
        requestGroupDeviceInfo(tandem);
    }

    /**
     * Examples: LEFT becomes RIGHT, while RIGHT or STEREO becomes LEFT.
     */
    private static BtMcDeviceChannel getOppositeChannel(BtMcDeviceInfo deviceInfo) {
        BtMcDeviceChannel masterChannel = deviceInfo.getChannel();
        BtMcDeviceChannel oppositeChannel;
        if (masterChannel == BtMcDeviceChannel.LEFT) {
            oppositeChannel = BtMcDeviceChannel.RIGHT;
        } else {
            //Any channel other than LEFT is switched to LEFT.
            oppositeChannel = BtMcDeviceChannel.LEFT;
        }

        return oppositeChannel;
    }

    private static BtMcDeviceChannel getMasterOppositeChannel(BtMcGroupInfo groupInfo) {
        BtMcDeviceInfo master = groupInfo.getMasterInfo();
        return getOppositeChannel(master);
    }

    private static BtMcDeviceChannel getPlayerOppositeChannel(BtMcGroupInfo groupInfo) {
        // Takes whichever value the map's iterator yields first; an empty player map makes next()
        // throw NoSuchElementException.
        BtMcDeviceInfo player = groupInfo.getPlayerInfos().values().iterator().next(); //Only the first player is used
        return getOppositeChannel(player);
    }

    /**
     * Sent on the caller's thread.
     */
    public static void setConfirmationToneAll(Tandem tandem) {
        SetVariableInfo setVariableInfo = new SetVariableInfo();
        setVariableInfo.setVariableType(VariableType.CONFIRMATION_TONE);
        setVariableInfo.setConfirmationTone(ConfirmationTone.ALL);
        sendSetVariableInfo(tandem, setVariableInfo);
    }

    private static void sendSetVariableInfo(Tandem tandem, SetVariableInfo setVariableInfo) {
        try {
            // The command code is logged in hex, with the encoded payload bytes, before the send.
            SpLog.debug(TAG, "Send command " + Integer.toHexString(setVariableInfo.getCommandCode()) + ", payload: " + Arrays.toString(setVariableInfo.toBytes()));
            tandem.sendPayload(setVariableInfo);
        } catch (InterruptedException | IOException e) {
            SpLog.error(TAG, "Error sending command", e);
        }
    }

    private static void requestGroupDeviceChannelInfo(Tandem tandem) {
        sendGetVariableInfo(tandem, VariableType.GROUP_DEVICE_CHANNEL);
    }

    private static void requestGroupDeviceInfo(Tandem tandem) {
        sendGetVariableInfo(tandem, VariableType.GROUP_DEVICE_INFORMATION);
    }

    private static void sendGetVariableInfo(Tandem tandem, VariableType variableType) {
        GetVariableInfo getVariableInfo = new GetVariableInfo();
        getVariableInfo.setVariableType(variableType);
        try {
            tandem.sendPayload(getVariableInfo);
        } catch (IOException | InterruptedException e) {
            SpLog.error(TAG, "sendGetVariableInfoCommand exception", e);
        }
    }

    /**
     * Channels are set on the objects from groupInfo before the send. If the player check fails,
     * the master's channel has already been changed and nothing is sent.
     */
    private static void sendSoundModeCommand(Tandem tandem, BtMcGroupInfo groupInfo, BtMcDeviceChannel masterChannel, BtMcDeviceChannel playerChannel) {
        List<BtMcDeviceInfo> deviceInfos = new ArrayList<>();

        BtMcDeviceInfo master = groupInfo.getMasterInfo();
        if (master == null) {
            SpLog.warn(TAG, "sendSoundModeCommand: master info is null");
            return;
        }
        master.setChannel(masterChannel);
        deviceInfos.add(groupInfo.getMasterInfo());

        BtMcDeviceInfo player = groupInfo.getPlayerInfos().values().iterator().next(); //Only the first player is used
        // Reached only when the map holds a null value, because an empty map throws at next()
        // above.
        if (player == null) {
            SpLog.warn(TAG, "sendSoundModeCommand: player info is null");
            return;
        }
        player.setChannel(playerChannel);
        deviceInfos.add(player);

        SetVariableInfo setVariableInfo = new SetVariableInfo();
        setVariableInfo.setDevices(deviceInfos);
        setVariableInfo.setVariableType(VariableType.GROUP_DEVICE_CHANNEL);
        sendSetVariableInfo(tandem, setVariableInfo);
    }

    public static void setDoubleMode(Tandem tandem, BtMcGroupInfo groupInfo) {
        if (groupInfo == null) {
            SpLog.warn(TAG, "setDoubleMode: group info is null");
            return;
        }

        sendSoundModeCommand(tandem, groupInfo, BtMcDeviceChannel.STEREO, BtMcDeviceChannel.STEREO);
    }

    public static void setStereoMode(Tandem tandem, BtMcGroupInfo groupInfo) {
        if (groupInfo == null) {
            SpLog.warn(TAG, "setStereoMode: group info is null");
            return;
        }

        sendSoundModeCommand(tandem, groupInfo, BtMcDeviceChannel.LEFT, BtMcDeviceChannel.RIGHT);
    }

    public static void swapChannels(Tandem tandem, BtMcGroupInfo groupInfo) {
        if (groupInfo == null) {
            SpLog.warn(TAG, "swapChannels: group info is null");
            return;
        }
        // A swap needs STEREO UI mode and no more than one player, so exactly the master and one
        // player are flipped.
        if (groupInfo.getUiSoundMode() != BtMcGroupInfo.UiSoundMode.STEREO) {
            SpLog.warn(TAG, "swapChannels: not in stereo sound mode!");
            return;
        }
        if (groupInfo.getPlayerInfos().values().size() > 1) {
            SpLog.warn(TAG, "swapChannels: Too many players in group!");
            return;
        }

        // Both opposites are computed before sendSoundModeCommand changes any channel; for
        // example, master LEFT with player RIGHT becomes master RIGHT with player LEFT.
        BtMcDeviceChannel masterOpposite = getMasterOppositeChannel(groupInfo);
        BtMcDeviceChannel playerOpposite = getPlayerOppositeChannel(groupInfo);
        sendSoundModeCommand(tandem, groupInfo, masterOpposite, playerOpposite);
    }
}

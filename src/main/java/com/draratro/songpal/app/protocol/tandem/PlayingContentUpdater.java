/*
 * Applies Tandem playback notifications from a device to the app's player, dashboard and function
 * state. Each public update method takes one decoded message, converts its protocol values through
 * PlayInfoConverter, SxmConverter or TunerConverter, and writes the result into the
 * TandemPlayerModel returned by getPlayerModel. The three source-change messages (AppBookReq,
 * AppNotify, AppRetCurrentInfo) also update the dashboard's last function. All three end in
 * updateActiveSource, which resolves the registered function, clears the previous source's content
 * and posts an ActiveFunctionSourceEvent on the bus. Several handlers read back values that other
 * handlers wrote, such as available actions, play status and current play modes, so the result
 * depends on the order in which messages arrive.
 */
package com.draratro.songpal.app.protocol.tandem;

import android.content.Context;
import android.telecom.TelecomManager;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.funcselection.DashboardController;
import com.draratro.songpal.app.controller.funcselection.LastFunction;
import com.draratro.songpal.app.controller.funcselection.VoiceContinuationController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.model.device.Controllers;
import com.draratro.songpal.app.model.device.DashboardModel;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.Action;
import com.draratro.songpal.app.model.player.AvailablePlayModes;
import com.draratro.songpal.app.model.player.BtPhoneStatus;
import com.draratro.songpal.app.model.player.PlayStatus;
import com.draratro.songpal.app.model.player.RSPlayMode;
import com.draratro.songpal.app.model.player.RepeatMode;
import com.draratro.songpal.app.model.player.ShuffleMode;
import com.draratro.songpal.app.model.player.protocol.TandemPlayerModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.tandem.data.TdmDirectSourceChangeInfo;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.protocol.tandem.data.TdmZone;
import com.draratro.songpal.app.protocol.tandem.util.PlayInfoConverter;
import com.draratro.songpal.app.protocol.tandem.util.SxmConverter;
import com.draratro.songpal.app.protocol.tandem.util.TunerConverter;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppBookReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppNotify;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppRetCurrentInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtpName;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtpStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDKeyInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDName;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDPlayModeInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDPlayTime;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDTrackChange;
import com.draratro.songpal.tandemfamily.message.tandem.command.SxmKeyInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SxmName;
import com.draratro.songpal.tandemfamily.message.tandem.command.SxmStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.SxmTrackChange;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerExtensionName;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerKeyInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerName;
import com.draratro.songpal.tandemfamily.message.tandem.command.TunerStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbKeyInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbName;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbPlayModeInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbPlayTime;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.UsbTrackChange;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDKeyOperation;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDPlaymode;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDRepeatMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.CDShuffleMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SxmKeyOperation;
import com.draratro.songpal.tandemfamily.message.tandem.param.TunerKeyOperation;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbKeyOperation;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbPlaymode;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbRepeatMode;
import com.draratro.songpal.tandemfamily.message.tandem.param.UsbShuffleMode;
import com.draratro.songpal.util.SpLog;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converter and DeviceModel updater class for receive playing contents info.
 */
public class PlayingContentUpdater {

    private static final String logTag = PlayingContentUpdater.class.getSimpleName();

    private final DeviceModel deviceModel;

    /**
     * Optional: updateActiveSource checks it for null and then posts only a device-wide event
     * without a zone.
     */
    private final ZoneModel zoneModel;

    public PlayingContentUpdater(DeviceModel deviceModel, ZoneModel zoneModel) {
        this.deviceModel = deviceModel;
        this.zoneModel = zoneModel;
    }

    /**
     * Returns the first function in the device's list whose type is any of the given types. The
     * outer loop runs over the list, so list order decides the winner, not argument order. Returns
     * null when nothing matches or when no types are passed.
     */
    private TdmFunction findFunctionByType(FunctionSource.Type... types) {
        List<TdmFunction> list = deviceModel.getFunctions().getTdmFunctions();

        for (TdmFunction func : list) {
            for (FunctionSource.Type type : types) {
                if (func.getType() == type) {
                    return func;
                }
            }
        }

        return null;
    }

    /**
     * Looks up the first registered function whose type code equals the raw source id and reports
     * its availability. An unknown source id counts as disabled.
     */
    private boolean isSourceEnabled(byte sourceId) {
        List<TdmFunction> list = deviceModel.getFunctions().getTdmFunctions();

        for (TdmFunction func : list) {
            if (func.getTypeCode() == sourceId) {
                return func.isAvailable();
            }
        }

        return false;
    }

    /**
     * Asks the platform TelecomManager whether a call is in progress. If reading the call state
     * throws a SecurityException, it logs a warning and treats the phone as not in a call.
     */
    private static boolean isPhoneInCall() {
        TelecomManager telecomManager = (TelecomManager) SongPal.getInstance().getSystemService(
                Context.TELECOM_SERVICE);

        try {
            return telecomManager.isInCall();
        } catch (SecurityException e) {
            SpLog.warn(logTag, "SecurityException to call state !");
        }

        return false;
    }

    /**
     * Makes the given source the active one. It stores the ids in the player model, resolves the
     * matching registered TdmFunction, clears content that belonged to the previous source and
     * broadcasts the change. All three source-change handlers call this as their last step, after
     * their dashboard updates.
     */
    private void updateActiveSource(byte sourceId, int playbackNumber, int zoneId) {
        SpLog.debug(logTag, "update sourceId: " + sourceId
                + ", sourceNumber: " + playbackNumber);

        getPlayerModel().setSubFunctionId(playbackNumber);
        getPlayerModel().setFunctionId(sourceId);

        List<TdmFunction> list = deviceModel.getFunctions().getTdmFunctions();
        // Default kept when no registered function matches: a fresh TdmFunction built from the raw
        // ids.
        TdmFunction func = new TdmFunction(sourceId, playbackNumber);
        // With a concrete playback number, the registered instance that equals the new one is
        // reused, so the model holds the object from the device's function list. With 0xFF, only
        // the source id is compared, and the first registered function with that type code is
        // copied with 0xFF as its function id.
        if (playbackNumber != 0xFF) {
            // use the registered function equal to the requested one
            for (TdmFunction f : list) {
                if (f.equals(func)) {
                    func = f;
                    break;
                }
            }
        } else {
            // not-defined source, find out from match source-id
            for (TdmFunction f : list) {
                if (f.getTypeCode() == sourceId) {
                    func = f.copyWithFunctionId(playbackNumber);
                    break;
                }
            }
        }

        // Both setters receive the same resolved instance, which keeps the function source and the
        // Tandem function in step.
        getPlayerModel().setFunctionSource(func);
        getPlayerModel().setTdmFunction(func);

        SpLog.info(logTag, "sourceId: " + sourceId + ", type: " + getPlayerModel().getFunctionSource().getType());

        // reset the play info
        getPlayerModel().setContentInfo(null);
        getPlayerModel().setAlbumArtUrl(null);
        getPlayerModel().setAlbumArt(null);
        getPlayerModel().setTunerChannel(null);

        // A zone-specific event is built only for a non-zero zone id that matches a known zone's
        // TdmZone. The loop does not break, so if several zones share the id, the last one wins.
        // Otherwise the event carries only the device id.
        ActiveFunctionSourceEvent event = null;
        if (zoneId != 0 && zoneModel != null) {
            for (Zone zone : zoneModel.getZones()) {
                TdmZone tdmZone = zone.getTdmZone();
                if (tdmZone != null && tdmZone.getZoneId() == zoneId) {
                    event = new ActiveFunctionSourceEvent(func,
                            deviceModel.getDevice().getId(), zone);
                }
            }
        }

        if (event == null) {
            event = new ActiveFunctionSourceEvent(func, deviceModel.getDevice().getId());
        }

        // Posted after the player model is updated, so subscribers read the new source and the
        // cleared content.
        BusProvider.getBus().post(event);
    }

    /**
     * Each message carries only one kind of play mode: repeat, shuffle or repeat-shuffle. The new
     * set for that kind is converted from the message. The other two kinds are copied from the
     * currently available modes when the function supports them, so one message does not wipe the
     * others. For example, a repeat message on a function that supports shuffle but not
     * repeat-shuffle yields the new repeat modes, the old shuffle modes and no repeat-shuffle
     * modes. A message of none of the three kinds leaves the model unchanged.
     */
    public void updateUsbPlayModeInfo(UsbPlayModeInfo response) {
        final TdmFunction func = findFunctionByType(FunctionSource.Type.USB,
                FunctionSource.Type.USB_VIDEO, FunctionSource.Type.IPHONE,
                FunctionSource.Type.WALKMAN);
        // The search returns the first USB, USB video, iPhone or Walkman function in device list
        // order; when none exists, nothing is written.
        if (func == null) {
            SpLog.warn(logTag, "USB func is not matched");
            return;
        }

        AvailablePlayModes.Builder builder = new AvailablePlayModes.Builder();

        if (response.isRepeat()) {
            final UsbPlayModeInfo.UsbPlaymodeInfoRepeat info = response.getRepeatInfo();
            Set<RepeatMode> rmSet = EnumSet.noneOf(RepeatMode.class);
            for (UsbRepeatMode e : info.getRepeatModes()) {
                rmSet.add(PlayInfoConverter.toRepeatModeFromUsb(e));
            }
            builder.addRepeatModes(rmSet);

            if (func.isShuffleSupported()) {
                builder.addShuffleModes(getPlayerModel().getAvailablePlayModes().getShuffleModes());
            }
            if (func.isRepeatShuffleSupported()) {
                builder.addRsPlayModes(getPlayerModel().getAvailablePlayModes().getRsPlayModes());
            }
            getPlayerModel().setPlayModes(builder.build());
            getPlayerModel().setRepeatMode(PlayInfoConverter
                    .toRepeatModeFromUsb(info.getRepeatMode()));
        } else if (response.isShuffle()) {
            final UsbPlayModeInfo.UsbPlaymodeInfoShuffle info = response.getShuffleInfo();
            Set<ShuffleMode> smSet = EnumSet.noneOf(ShuffleMode.class);
            for (UsbShuffleMode e : info.getShuffleModes()) {
                smSet.add(PlayInfoConverter.toShuffleModeFromUsb(e));
            }
            builder.addShuffleModes(smSet);

            if (func.isRepeatSupported()) {
                builder.addRepeatModes(getPlayerModel().getAvailablePlayModes().getRepeatModes());
            }
            if (func.isRepeatShuffleSupported()) {
                builder.addRsPlayModes(getPlayerModel().getAvailablePlayModes().getRsPlayModes());
            }
            getPlayerModel().setPlayModes(builder.build());
            getPlayerModel().setShuffleMode(PlayInfoConverter.toShuffleModeFromUsb(info.getShuffleMode()));
        } else if (response.isRepeatShuffle()) {
            final UsbPlayModeInfo.UsbPlaymodeInfoRepeatShuffle info = response.getRepeatShuffleInfo();
            Set<RSPlayMode> rspSet = EnumSet.noneOf(RSPlayMode.class);
            for (UsbPlaymode e : info.getPlayModes()) {
                rspSet.add(PlayInfoConverter.toRsPlayModeFromUsb(e));
            }
            builder.addRsPlayModes(rspSet);

            if (func.isRepeatSupported()) {
                builder.addRepeatModes(getPlayerModel().getAvailablePlayModes().getRepeatModes());
            }
            if (func.isShuffleSupported()) {
                builder.addShuffleModes(getPlayerModel().getAvailablePlayModes().getShuffleModes());
            }
            getPlayerModel().setPlayModes(builder.build());
            getPlayerModel().setRsPlayMode(PlayInfoConverter.toRsPlayModeFromUsb(info.getPlayMode()));
        }
    }

    /**
     * Lap time is getTrackNumber() × 60 plus getElapsedTime(). For example, values 2 and 15 give
     * 135.
     */
    public void updateUsbPlayTime(UsbPlayTime response) {
        int duration = response.getTrackNumber() * 60 + response.getElapsedTime();
        getPlayerModel().getLapTime().setLapTime(duration);
    }

    /**
     * On devices whose protocol version is below 20480, a STOPPED status while no actions are
     * available is stored as NO_MEDIA. This relies on the action map last set by updateUsbKeyInfo,
     * which performs the reverse switch when keys later appear.
     */
    public void updateUsbStatus(UsbStatus response) {
        PlayStatus playStatus = PlayInfoConverter.toPlayStatusFromUsb(response.getPlayingStatus());
        if (deviceModel.getDevice().getTandem().getCapability().protocolVersion < 20480
                && playStatus == PlayStatus.STOPPED && getPlayerModel().getAvailableActions().size() == 0) {
            playStatus = PlayStatus.NO_MEDIA;
        }
        getPlayerModel().setPlayStatus(playStatus);
    }

    /**
     * Carries no data into the model; titles are set separately by updateUsbName.
     */
    public void updateUsbTrackChange(UsbTrackChange response) {
        getPlayerModel().notifyTrackChanged();
    }

    /**
     * Resolved through the device model on every call rather than cached, so each handler writes
     * to whichever Tandem player model the device holds at that moment.
     */
    public TandemPlayerModel getPlayerModel() {
        return deviceModel.getPlayerModel().getTandemPlayerModel();
    }

    public void updateAppBookReq(final AppBookReq response) {
        // A call counts as in progress when the device reports a telephone interrupt. It also
        // counts when the source is BT phone and the handset itself is in a call.
        final boolean isCalling = response.getSourceId() == SourceId.TELEPHONE_INTERRUPT || (response.getSourceId() == SourceId.BT_PHONE && isPhoneInCall());
        final LastFunction lastFunction =
                LastFunction.fromAppBookReq(response, DeviceUtil.toProtocol(deviceModel.getDevice().getTandem()));
        final Controllers controllers = deviceModel.getControllers();
        final VoiceContinuationController voiceContinuationController = controllers.getVoiceContinuationController();
        final DashboardController dashboardController = controllers.getDashboardController();
        // Voice continuation follows the dashboard setting when the feature is supported and no
        // call is active. Otherwise it is switched off for BT audio or during a call, and left as
        // it was for any other source.
        if (dashboardController.isVoiceContinuationSupported() && !isCalling) {
            voiceContinuationController.setEnabled(dashboardController.isVoiceContinuationEnabled());
        } else if (response.getSourceId() == SourceId.BT_AUDIO || isCalling) {
            voiceContinuationController.setEnabled(false);
        }
        // The last function is replaced only when the dashboard accepts it, and for BT audio the
        // remembered BT audio device is cleared at the same time. The calling flag below is set in
        // every case.
        if (dashboardController.canReplaceLastFunction(lastFunction)) {
            dashboardController.setLastFunction(lastFunction);
            if (response.getSourceId() == SourceId.BT_AUDIO) {
                dashboardController.setBtAudioDevice(null);
            }
        }
        dashboardController.setCalling(isCalling);

        byte sourceId = response.getSourceId().byteCode();
        int playbackNumber = response.getParamOne();
        int zoneId = response.getParamTwo();

        // A playback number of 0 is substituted. It becomes 0xFF when the source is registered and
        // available, so updateActiveSource matches by source id only; otherwise it becomes 0x01.
        // For example, an unavailable source id becomes playback number 1, which must then equal a
        // registered function exactly, or a new function is created.
        if (playbackNumber == 0) {
            playbackNumber = isSourceEnabled(sourceId) ? 0xff : 0x01;
        }

        // Dashboard observers receive the direct source change before updateActiveSource posts the
        // bus event.
        TdmDirectSourceChangeInfo sourceInfo = new TdmDirectSourceChangeInfo(
                sourceId, playbackNumber, zoneId);
        DashboardModel dashboardModel = deviceModel.getDashboardModel();
        dashboardModel.setDirectSourceChangeInfo(sourceInfo);
        dashboardModel.setChanged();
        dashboardModel.notifyObservers(dashboardModel);

        updateActiveSource(sourceId, playbackNumber, zoneId);
    }

    /**
     * Same last-function and calling updates as updateAppBookReq, but voice continuation and the
     * dashboard model's direct source change info are left untouched.
     */
    public void updateAppNotify(final AppNotify response) {
        final LastFunction lastFunction =
                LastFunction.fromAppNotify(response, DeviceUtil.toProtocol(deviceModel.getDevice().getTandem()));
        final DashboardController dashboardController = deviceModel.getControllers().getDashboardController();
        if (dashboardController.canReplaceLastFunction(lastFunction)) {
            dashboardController.setLastFunction(lastFunction);
            if (response.getSourceId() == SourceId.BT_AUDIO) {
                dashboardController.setBtAudioDevice(null);
            }
        }
        dashboardController.setCalling(response.getSourceId() == SourceId.TELEPHONE_INTERRUPT
                || (response.getSourceId() == SourceId.BT_PHONE && isPhoneInCall()));

        byte sourceId = response.getSourceId().byteCode();
        int playbackNumber = response.getParamOne();
        // A playback number of 0 keeps the current sub-function when the reported source is
        // already active, so a repeated notification does not reset it. For a different source,
        // the same 0xFF/0x01 rule as in updateAppBookReq applies.
        if (playbackNumber == 0) {
            if (getPlayerModel().getFunctionId() == sourceId) {
                playbackNumber = getPlayerModel().getSubFunctionId();
            } else {
                playbackNumber = isSourceEnabled(sourceId) ? 0xff : 0x01;
            }
        }

        updateActiveSource(sourceId, playbackNumber, response.getParamTwo());
    }

    /**
     * Unlike the other two source handlers, this one always replaces the last function without
     * asking canReplaceLastFunction. It also leaves the calling flag untouched.
     */
    public void updateAppRetCurrentInfo(final AppRetCurrentInfo response) {
        final LastFunction lastFunction =
                LastFunction.fromRetCurrentInfo(response, DeviceUtil.toProtocol(deviceModel.getDevice().getTandem()));
        final DashboardController dashboardController = deviceModel.getControllers().getDashboardController();
        dashboardController.setLastFunction(lastFunction);

        int playbackNumber = response.getPlaybackNumber();

        // Here 0 always becomes 0xFF whatever the source's availability, so the active function is
        // matched by source id only.
        if (playbackNumber == 0) {
            playbackNumber = 0xff;
        }

        updateActiveSource(response.getSourceId().byteCode(), playbackNumber, response.getPlaybackStatus());
    }

    /**
     * The first mode picks the field: 0 for the device name, 1 for the phone book name. The name
     * is applied only when the second mode is 2; any other second mode clears the field to an
     * empty string. Other first modes are ignored.
     */
    public void updateBtpName(final BtpName response) {
        switch (response.getFirstMode()) {
            case 0:     // device name
                if (response.getSecondMode() == 2) {
                    getPlayerModel().setBtDeviceName(response.getName());
                } else {
                    getPlayerModel().setBtDeviceName("");
                }
                break;
            case 1:     // phone book name
                if (response.getSecondMode() == 2) {
                    getPlayerModel().setBtPhoneBookName(response.getName());
                } else {
                    getPlayerModel().setBtPhoneBookName("");
                }
                break;
        }
    }

    /**
     * Status codes 0 to 3 map to fixed phone states, and every other value becomes OUT_OF_RANGE.
     */
    public void updateBtpStatus(final BtpStatus response) {
        final BtPhoneStatus btpStatus;
        switch (response.getStatus()) {
            case 0:
                btpStatus = BtPhoneStatus.HFP_NOT_CONNECTED;
                break;
            case 1:
                btpStatus = BtPhoneStatus.NORMAL;
                break;
            case 2:
                btpStatus = BtPhoneStatus.CALL_CONFIRMATION;
                break;
            case 3:
                btpStatus = BtPhoneStatus.CALLING;
                break;
            default:
                btpStatus = BtPhoneStatus.OUT_OF_RANGE;
                break;
        }
        getPlayerModel().setBtPhoneStatus(btpStatus);
    }

    /**
     * Ignored until a current function exists. Each reported key becomes an available action, and
     * only true entries are put into the map.
     */
    public void updateCdKeyInfo(final CDKeyInfo response) {
        if (getPlayerModel().getCurrentFunction() == null) {
            return;
        }

        Map<Action, Boolean> keyOperation = new HashMap<>();

        for (CDKeyOperation key : response.getOperations()) {
            keyOperation.put(PlayInfoConverter.toActionFromCdKey(key), true);
        }

        // PLAY and PAUSE are paired: if the device reports either one, both are marked available.
        if (keyOperation.containsKey(Action.PLAY) ||
                keyOperation.containsKey(Action.PAUSE)) {
            keyOperation.put(Action.PLAY, true);
            keyOperation.put(Action.PAUSE, true);
        }

        // On protocol versions below 20480, the key list stands in for media presence. No keys
        // while STOPPED means NO_MEDIA, and any key while NO_MEDIA returns the status to STOPPED.
        // This is the reverse side of the check in updateCdStatus.
        if (deviceModel.getDevice().getTandem().getCapability().protocolVersion < 20480) {
            if (getPlayerModel().getPlayStatus() == PlayStatus.STOPPED) {
                if (keyOperation.size() == 0) {
                    getPlayerModel().setPlayStatus(PlayStatus.NO_MEDIA);
                }
            } else if (getPlayerModel().getPlayStatus() == PlayStatus.NO_MEDIA &&
                    keyOperation.size() != 0) {
                getPlayerModel().setPlayStatus(PlayStatus.STOPPED);
            }
        }
        // Stored after the status switch, so a later updateCdStatus reads this map when deciding
        // on NO_MEDIA.
        getPlayerModel().setActionAvailability(keyOperation);
    }

    /**
     * INDEFINITE names are ignored and the current value is kept. EXIST applies the name, and any
     * other status clears the field to an empty string. Only the field named by the type changes,
     * because setTrackInfo receives the other two values read back from the model. A type other
     * than track, album or artist writes nothing.
     */
    public void updateCdName(final CDName response) {
        CDName.CDNameStatus status = response.getNameStatus();
        if (status == CDName.CDNameStatus.INDEFINITE) {
            return;
        }

        final String text;
        final CDName.CDNameType type = response.getNameType();

        if (status == CDName.CDNameStatus.EXIST) {
            text = response.getName();
        } else {
            text = "";
        }

        if (type == CDName.CDNameType.TRACK) {
            getPlayerModel().setTrackInfo(text,
                    getPlayerModel().getAlbumName(),
                    getPlayerModel().getArtistName());
        } else if (type == CDName.CDNameType.ALBUM) {
            getPlayerModel().setTrackInfo(getPlayerModel().getTitle(), text,
                    getPlayerModel().getArtistName());
        } else if (type == CDName.CDNameType.ARTIST) {
            getPlayerModel().setTrackInfo(getPlayerModel().getTitle(),
                    getPlayerModel().getAlbumName(),
                    text);
        }
    }

    /**
     * Same scheme as updateUsbPlayModeInfo, applied to the first CD or disc function. The reported
     * kind of play mode is replaced, and the other two kinds are carried over when the function
     * supports them.
     */
    public void updateCdPlayModeInfo(CDPlayModeInfo response) {
        final TdmFunction func = findFunctionByType(
                FunctionSource.Type.CD, FunctionSource.Type.DISC);

        if (func == null) {
            SpLog.warn(logTag, "No CD or disc function found");
            return;
        }

        AvailablePlayModes.Builder builder = new AvailablePlayModes.Builder();

        if (response.isRepeat()) {
            final CDPlayModeInfo.CDPlaymodeInfoRepeat info = response.getRepeatInfo();
            Set<RepeatMode> rmSet = EnumSet.noneOf(RepeatMode.class);
            for (CDRepeatMode e : info.getRepeatModes()) {
                rmSet.add(PlayInfoConverter.toRepeatModeFromCd(e));
            }
            builder.addRepeatModes(rmSet);

            if (func.isShuffleSupported()) {
                builder.addShuffleModes(getPlayerModel().getAvailablePlayModes().getShuffleModes());
            }
            if (func.isRepeatShuffleSupported()) {
                builder.addRsPlayModes(getPlayerModel().getAvailablePlayModes().getRsPlayModes());
            }
            getPlayerModel().setPlayModes(builder.build());
            getPlayerModel().setRepeatMode(PlayInfoConverter
                    .toRepeatModeFromCd(info.getRepeatMode()));
        } else if (response.isShuffle()) {
            final CDPlayModeInfo.CDPlaymodeInfoShuffle info = response.getShuffleInfo();
            Set<ShuffleMode> smSet = EnumSet.noneOf(ShuffleMode.class);
            for (CDShuffleMode e : info.getShuffleModes()) {
                smSet.add(PlayInfoConverter.toShuffleModeFromCd(e));
            }
            builder.addShuffleModes(smSet);

            if (func.isRepeatSupported()) {
                builder.addRepeatModes(getPlayerModel().getAvailablePlayModes().getRepeatModes());
            }
            if (func.isRepeatShuffleSupported()) {
                builder.addRsPlayModes(getPlayerModel().getAvailablePlayModes().getRsPlayModes());
            }
            getPlayerModel().setPlayModes(builder.build());
            getPlayerModel().setShuffleMode(PlayInfoConverter.toShuffleModeFromCd(info.getShuffleMode()));
        } else if (response.isRepeatShuffle()) {
            final CDPlayModeInfo.CDPlaymodeInfoRepeatShuffle info = response.getRepeatShuffleInfo();
            Set<RSPlayMode> rspSet = EnumSet.noneOf(RSPlayMode.class);
            for (CDPlaymode e : info.getPlayModes()) {
                rspSet.add(PlayInfoConverter.toRsPlayModeFromCd(e));
            }
            builder.addRsPlayModes(rspSet);

            if (func.isRepeatSupported()) {
                builder.addRepeatModes(getPlayerModel().getAvailablePlayModes().getRepeatModes());
            }
            if (func.isShuffleSupported()) {
                builder.addShuffleModes(getPlayerModel().getAvailablePlayModes().getShuffleModes());
            }
            getPlayerModel().setPlayModes(builder.build());
            getPlayerModel().setRsPlayMode(PlayInfoConverter.toRsPlayModeFromCd(info.getPlayMode()));
        }
    }

    /**
     * Same formula as updateUsbPlayTime: getTrackNumber() × 60 plus getElapsedTime(). For example,
     * values 0 and 45 give 45.
     */
    public void updateCdPlayTime(CDPlayTime response) {
        int duration = response.getTrackNumber() * 60 + response.getElapsedTime();
        getPlayerModel().getLapTime().setLapTime(duration);
    }

    /**
     * Applies the same NO_MEDIA substitution as updateUsbStatus on protocol versions below 20480,
     * based on the actions last set by updateCdKeyInfo.
     */
    public void updateCdStatus(CDStatus response) {
        PlayStatus ps = PlayInfoConverter.toPlayStatusFromCd(response.getPlayingStatus());;
        if (deviceModel.getDevice().getTandem().getCapability().protocolVersion < 20480
                && ps == PlayStatus.STOPPED && getPlayerModel().getAvailableActions().size() == 0) {
            ps = PlayStatus.NO_MEDIA;
        }
        getPlayerModel().setPlayStatus(ps);
    }

    public void updateCdTrackChange(CDTrackChange response) {
        getPlayerModel().notifyTrackChanged();
    }

    /**
     * Unlike the CD and USB handlers, there is no current-function check, no PLAY/PAUSE pairing
     * and no play status switch. The action map is replaced with exactly the converted keys.
     */
    public void updateSxmKeyInfo(final SxmKeyInfo response) {
        Map<Action, Boolean> keyOperation = new HashMap<>();

        for (SxmKeyOperation key : response.getOperations()) {
            keyOperation.put(SxmConverter.toSxmAction(key), true);
        }

        getPlayerModel().setActionAvailability(keyOperation);
    }

    /**
     * Only an EXIST status applies the name; every other status clears the field named by the type
     * to an empty string. Types outside the five handled ones change nothing.
     */
    public void updateSxmName(SxmName response) {
        if (response.getNameStatus() == SxmName.SxmNameStatus.EXIST) {
            if (response.getNameType() == SxmName.SxmNameType.ARTIST) {
                getPlayerModel().setSxmArtist(response.getName());
            } else if (response.getNameType() == SxmName.SxmNameType.SONG) {
                getPlayerModel().setSxmSong(response.getName());
            } else if (response.getNameType() == SxmName.SxmNameType.CHANNEL) {
                getPlayerModel().setSxmChannelName(response.getName());
            } else if (response.getNameType() == SxmName.SxmNameType.CONTENT_INFO) {
                getPlayerModel().setSxmContentInfo(response.getName());
            } else if (response.getNameType() == SxmName.SxmNameType.CATEGORY) {
                getPlayerModel().setSxmCategory(response.getName());
            }
        } else {
            if (response.getNameType() == SxmName.SxmNameType.ARTIST) {
                getPlayerModel().setSxmArtist("");
            } else if (response.getNameType() == SxmName.SxmNameType.SONG) {
                getPlayerModel().setSxmSong("");
            } else if (response.getNameType() == SxmName.SxmNameType.CHANNEL) {
                getPlayerModel().setSxmChannelName("");
            } else if (response.getNameType() == SxmName.SxmNameType.CONTENT_INFO) {
                getPlayerModel().setSxmContentInfo("");
            } else if (response.getNameType() == SxmName.SxmNameType.CATEGORY) {
                getPlayerModel().setSxmCategory("");
            }
        }
    }

    /**
     * Preset, channel and band are stored as received; only the signal strength is converted.
     */
    public void updateSxmStatus(SxmStatus response) {
        getPlayerModel().setSxmPresetNumber(response.getPreset());
        getPlayerModel().setSxmChannelNumber(response.getChannel());
        getPlayerModel().setSxmBand(response.getBand());
        getPlayerModel().setSxmSignalStrength(SxmConverter
                .convertSignalStrength(response.getSignalStrength()));
    }

    public void updateSxmTrackChange(SxmTrackChange response) {

    }

    /**
     * All handling of the extension name is done by TunerConverter, which writes directly into the
     * player model.
     */
    public void updateTunerExtensionName(TunerExtensionName response) {
        TunerConverter.applyExtensionName(getPlayerModel(), response);
    }

    /**
     * Replaces the action map with the converted tuner keys, without a current-function check or
     * PLAY/PAUSE pairing.
     */
    public void updateTunerKeyInfo(final TunerKeyInfo response) {
        Map<Action, Boolean> keyOperation = new HashMap<>();

        for (TunerKeyOperation key : response.getOperations()) {
            keyOperation.put(TunerConverter.toTunerAction(key), true);
        }

        getPlayerModel().setActionAvailability(keyOperation);
    }

    /**
     * Any status other than EXIST clears the station name to an empty string.
     */
    public void updateTunerName(TunerName response) {
        if (response.getStatus() == TunerName.TunerNameStatus.EXIST) {
            getPlayerModel().setTunerStationName(response.getName());
        } else {
            getPlayerModel().setTunerStationName("");
        }
    }

    public void updateTunerStatus(TunerStatus response) {
        getPlayerModel().setTunerBandType(TunerConverter
                .toTunerBandType(response.getBand()));
        getPlayerModel().setTunerStereoMode(TunerConverter.convertStereoMode(response.getStereoMode()));
        int presetIndex = response.getPresetNumber();
        // A preset number of 0 is stored as null rather than as preset 0.
        getPlayerModel().setTunerPresetNumber(presetIndex == 0 ? null : presetIndex);

        // num is 10 raised to the number of decimal places, the divisor that removes the fraction
        // digits from the frequency detail.
        int num = 1;
        for (int i = 0; i < response.getDecimalPlaces(); i++) {
            num *= 10;
        }

        // scale converts to hertz: 1000 for kHz and 1,000,000 for any other unit.
        int scale = 1;
        if (response.getUnit() == TunerStatus.TunerUnitType.KHZ) {
            scale *= 1000;
        } else {
            scale *= 1000000;
        }

        // The frequency is detail × (scale / num), with the integer division done first. For
        // example, MHz with 2 decimal places and detail 8910 gives num 100, a factor of 10,000 and
        // 89,100,000 Hz. When num exceeds scale, as with kHz and 4 decimal places, the factor is
        // 0, and so is the frequency.
        getPlayerModel().setTunerFrequency(response.getFrequencyDetail() * (scale / num));
        int ch = response.getChannel();
        // A channel of 0 is stored as null.
        getPlayerModel().setTunerChannel(ch == 0 ? null : ch);
        getPlayerModel().setTunerSignalLevel(response.getLevel());
    }

    /**
     * Same steps as updateCdKeyInfo, applied to USB keys. The message is ignored without a current
     * function, and PLAY and PAUSE are paired. On protocol versions below 20480, the status
     * switches between STOPPED and NO_MEDIA according to whether any key is available.
     */
    public void updateUsbKeyInfo(UsbKeyInfo response) {
        if (getPlayerModel().getCurrentFunction() == null) {
            return;
        }

        Map<Action, Boolean> keyOperation = new HashMap<>();

        for (UsbKeyOperation key : response.getOperations()) {
            keyOperation.put(PlayInfoConverter.toActionFromUsbKey(key), true);
        }

        if (keyOperation.containsKey(Action.PLAY) ||
                keyOperation.containsKey(Action.PAUSE)) {
            keyOperation.put(Action.PLAY, true);
            keyOperation.put(Action.PAUSE, true);
        }

        if (deviceModel.getDevice().getTandem().getCapability().protocolVersion < 20480) {
            if (getPlayerModel().getPlayStatus() == PlayStatus.STOPPED) {
                if (keyOperation.size() == 0) {
                    getPlayerModel().setPlayStatus(PlayStatus.NO_MEDIA);
                }
            } else if (getPlayerModel().getPlayStatus() == PlayStatus.NO_MEDIA &&
                    keyOperation.size() != 0) {
                getPlayerModel().setPlayStatus(PlayStatus.STOPPED);
            }
        }

        getPlayerModel().setActionAvailability(keyOperation);
    }

    /**
     * Same rules as updateCdName: INDEFINITE is ignored, and a non-EXIST status clears the field.
     * Only the title, album or artist named by the type is replaced.
     */
    public void updateUsbName(final UsbName response) {
        UsbName.UsbNameStatus status = response.getNameStatus();
        if (status == UsbName.UsbNameStatus.INDEFINITE) {
            return;
        }

        final String text;
        final UsbName.UsbNameType type = response.getNameType();

        if (status == UsbName.UsbNameStatus.EXIST) {
            text = response.getName();
        } else {
            text = "";
        }

        if (type == UsbName.UsbNameType.TRACK) {
            getPlayerModel().setTrackInfo(text,
                    getPlayerModel().getAlbumName(),
                    getPlayerModel().getArtistName());
        } else if (type == UsbName.UsbNameType.ALBUM) {
            getPlayerModel().setTrackInfo(getPlayerModel().getTitle(), text,
                    getPlayerModel().getArtistName());
        } else if (type == UsbName.UsbNameType.ARTIST) {
            getPlayerModel().setTrackInfo(getPlayerModel().getTitle(),
                    getPlayerModel().getAlbumName(),
                    text);
        }
    }
}

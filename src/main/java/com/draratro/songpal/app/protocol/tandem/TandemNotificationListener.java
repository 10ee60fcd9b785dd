/*
 * Receives payloads from a tandem-protocol device connection and turns each one into updates of
 * the app's device, zone, group, battery and playback models, popup messages, event-bus posts or
 * reply payloads. startListening registers one private handler with the Tandem object, and each
 * payload handed to that handler goes through a single instanceof chain in onPayload.
 * Playback-source messages are delegated to a PlayingContentUpdater, while setting-change messages
 * go to the optional tree updater and to the setting value requester, wrapped in change-data
 * objects built by the inner classes at the bottom. The tree updater and the zone list are
 * supplied after construction; without a tree updater, setting notifications still reach the
 * requester but carry no per-item details.
 */
package com.draratro.songpal.app.protocol.tandem;

import android.os.Build;

import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.controller.alexa.AlexaStatus;
import com.draratro.songpal.app.controller.devicepopupmessage.DevicePopupMessageController;
import com.draratro.songpal.app.controller.devicesetting.TandemTreeUpdater;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.TdmDashboardPanel;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionCancelEvent;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ReadingCancelEvent;
import com.draratro.songpal.app.eventbus.event.ReceiveTandemLauncherOffEvent;
import com.draratro.songpal.app.eventbus.event.SpeechControlEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.EciaDeviceType;
import com.draratro.songpal.app.missions.tandem.TandemSettingValueRequester;
import com.draratro.songpal.app.model.device.DashboardModel;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.device.NetworkStatus;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.tandem.data.TdmZone;
import com.draratro.songpal.app.protocol.tandem.util.SpeechControlOperationConverter;
import com.draratro.songpal.app.storage.BtAddressPreference;
import com.draratro.songpal.app.util.LaunchActivityUtil;
import com.draratro.songpal.app.util.TandemCapabilityDbUtil;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppBookReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppMessageReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppNotify;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppRetCurrentInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaNtfyExtendedParam;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaNtfyParam;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaNtfyStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaRetParam;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaRetStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtpName;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtpStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDKeyInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDName;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDPlayModeInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDPlayTime;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.CDTrackChange;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.LauncherOnOffReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.NtfyBatteryInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.NtfyVariableInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.RetBatteryInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.RetVariableInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupNwStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfoChange;
import com.draratro.songpal.tandemfamily.message.tandem.command.SoundInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SoundInfoChange;
import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechCtrl;
import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechCxl;
import com.draratro.songpal.tandemfamily.message.tandem.command.SxmKeyInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SxmName;
import com.draratro.songpal.tandemfamily.message.tandem.command.SxmStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.SxmTrackChange;
import com.draratro.songpal.tandemfamily.message.tandem.command.TopAppSelect;
import com.draratro.songpal.tandemfamily.message.tandem.command.TopCountReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.TopCursorSet;
import com.draratro.songpal.tandemfamily.message.tandem.command.TopItemReq;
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
import com.draratro.songpal.tandemfamily.message.tandem.command.VoiceCxl;
import com.draratro.songpal.tandemfamily.message.tandem.command.VoiceOn;
import com.draratro.songpal.tandemfamily.message.tandem.param.AppMessageType;
import com.draratro.songpal.tandemfamily.message.tandem.param.AppMessageTypeWithOneParam;
import com.draratro.songpal.tandemfamily.message.tandem.param.AppMessageTypeWithTwoParam;
import com.draratro.songpal.tandemfamily.message.tandem.param.BtMcDeviceInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.GoogleHomeAppActivationStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.MutingValue;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SpeakerActionControlTargetType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SystemInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.setupsystem.SystemInfoDetail;
import com.draratro.songpal.tandemfamily.tandem.CommandHandler;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Holds the models and helpers shared by the private handler and the change-data inner classes,
 * which read its treeUpdater field at the moment they are built.
 */
public class TandemNotificationListener {
    private static final String TAG = TandemNotificationListener.class.getSimpleName();

    private final DeviceModel deviceModel;
    private final ZoneModel zoneModel;
    private final Tandem tandem;
    /**
     * Receives the device lists carried by group channel and group device info replies and
     * notifications.
     */
    private final BtMcGroupModel groupModel;

    /**
     * Non-null exactly while listening: startListening uses it as a guard so only one handler is
     * ever registered at a time, and stopListening clears it so listening can be started again.
     */
    private CommandHandler commandHandler;

    /**
     * Created once in the constructor and reused for every app, USB, CD, tuner, Sxm and Btp
     * message.
     */
    private PlayingContentUpdater playingContentUpdater;

    /**
     * Starts as an empty list and is replaced by reference through setZones, possibly with null;
     * only the ZONE_POWER branch reads it, matching entries by their tandem zone id.
     */
    private List<Zone> zones = new ArrayList<>();

    /**
     * Built in the constructor around the same Tandem object; it receives sound and setup-system
     * change data and the ids passed to cancelSettingRequests.
     */
    private TandemSettingValueRequester settingValueRequester;
    /**
     * Null until setTreeUpdater is called; every use in this class is guarded by a null check, and
     * the change-data classes add no details while it is null.
     */
    private TandemTreeUpdater treeUpdater;

    /**
     * Builds the requester and playback updater up front from the given objects; the tree updater
     * is left null until setTreeUpdater is called.
     */
    public TandemNotificationListener(Tandem tandem, DeviceModel deviceModel, ZoneModel zoneModel, BtMcGroupModel groupModel) {
        this.tandem = tandem;
        settingValueRequester = new TandemSettingValueRequester(tandem);
        this.deviceModel = deviceModel;
        this.zoneModel = zoneModel;
        this.groupModel = groupModel;
        playingContentUpdater = new PlayingContentUpdater(deviceModel, zoneModel);
    }

    /**
     * Hands every id in the set to the requester through addRequestedId, one call per id; an empty
     * set changes nothing.
     */
    public void cancelSettingRequests(Set<Integer> cancelledSoundIds) {
        for (Integer soundId : cancelledSoundIds) {
            settingValueRequester.addRequestedId(soundId);
        }
    }

    /**
     * Stores the updater both here, for notification handling and for building change data, and in
     * the requester, so the two always work with one instance; passing null turns off tree updates
     * in this class.
     */
    public void setTreeUpdater(TandemTreeUpdater treeUpdater) {
        this.treeUpdater = treeUpdater;
        settingValueRequester.setTreeUpdater(treeUpdater);
    }

    /**
     * Keeps the caller's list itself, so later changes the caller makes to that list are seen by
     * the next zone power notification.
     */
    public void setZones(List<Zone> zones) {
        this.zones = zones;
    }

    /**
     * The single handler registered with the Tandem object; it reaches all outer fields because it
     * is a non-static inner class.
     */
    private class TandemInfoChangeHandler implements CommandHandler {

        @Override
        public void onCommonPayload(PayloadCommon payloadCommon) {
            // nop
        }

        /**
         * Dispatches on the concrete payload type; the first matching instanceof branch wins, so a
         * type that extends another listed type is handled by whichever branch comes earlier, and
         * a payload matching no branch is ignored.
         */
        @Override
        public void onPayload(Payload payload) {
            if (payload instanceof SoundInfoChange) {
                SoundInfoChange info = (SoundInfoChange) payload;
                // Volume and muting changes update the volume model directly and never reach the
                // tree updater or requester, and ignorable changes are dropped before the general
                // path.
                if (info.isVolume()) {
                    int newVolume = info.getVolumeChange().getVolume();
                    SpLog.debug(TAG, "* receive SoundInfoChange * new = " + newVolume + ", old = " + deviceModel.getVolumeModel().getVolumeLevel());
                    deviceModel.getVolumeModel().setVolumeLevel(newVolume);
                } else if (info.isIgnorableChange()) {
                    // nothing to do
                } else if (info.isMuting()) {
                    SoundInfoChange.SoundInfoChangeMuting muting = info.getMutingChange();
                    boolean isMuting = (muting.getMutingVal() == SoundInfoChange.MutingVal.MUTING_ON);
                    deviceModel.getVolumeModel().setMuted(isMuting);
                } else {
                    // The tree is updated before the requester is told, so the requester works
                    // against the tree that already reflects this change.
                    if (treeUpdater != null) {
                        treeUpdater.onSoundInfoChangeNotified(info);
                    }

                    // Equalizer changes use a separate requester entry point; in both cases the
                    // change data is built now, so it uses whatever treeUpdater is set at this
                    // moment.
                    if (info.isSoundEQ()) {
                        settingValueRequester.onSoundInfoEqualizerChanged(new SoundInfoChangeData(info));
                    } else {
                        settingValueRequester.onSoundInfoChanged(new SoundInfoChangeData(info));
                    }
                    SpLog.info(TAG, "[ SoundInfoChange ]");
                }
            } else if (payload instanceof SetupSystemInfoChange) {
                SetupSystemInfoChange setupSystemInfoChange = (SetupSystemInfoChange) payload;
                // Same order as for sound changes: ignorable changes are dropped, otherwise the
                // tree is updated first and then the requester receives the wrapped change data.
                if (setupSystemInfoChange.isIgnorableChange()) {
                    // nothing to do
                } else {
                    if (treeUpdater != null) {
                        treeUpdater.onSetupSystemInfoChangeNotified(setupSystemInfoChange);
                    }
                    settingValueRequester.onSetupSystemInfoChanged(new SetupSystemInfoChangeData(setupSystemInfoChange));
                    SpLog.info(TAG, "[ SetupSystemInfoChange ]");
                }
            } else if (payload instanceof SoundInfo) {
                SoundInfo info = (SoundInfo) payload;

                // Full sound info replies follow the same split as change notifications: volume
                // and muting go to the volume model, every other type only to the tree updater.
                switch (info.getType()) {
                    case VOL_CONTROL:
                        SoundInfo.SoundInfoVolumeControl volumeControl = (SoundInfo.SoundInfoVolumeControl) info.getData();
                        deviceModel.getVolumeModel().setVolumeLevel(volumeControl.getVolume());
                        break;
                    case MUTING:
                        SoundInfo.SoundInfoMuting mute = (SoundInfo.SoundInfoMuting) info.getData();
                        boolean isMuting = (mute.getMutingValue() == MutingValue.ON);
                        deviceModel.getVolumeModel().setMuted(isMuting);
                        break;
                    default:
                        if (treeUpdater != null) {
                            treeUpdater.onSoundInfoNotified(info);
                        }
                }
            } else if (payload instanceof SetupSystemInfo) {
                SetupSystemInfo setupSystemInfo = (SetupSystemInfo) payload;
                if (treeUpdater != null) {
                    treeUpdater.onSetupSystemInfoNotified(setupSystemInfo);
                }

                // Firmware update info is refreshed only for a SYSTEM type carrying the value 255,
                // and observers receive the FwUpdateInfo object itself; any other SYSTEM value
                // goes only to the tree updater above.
                if (setupSystemInfo.getSystemInfoDataType() == SystemInfoDataType.SYSTEM && setupSystemInfo.getValue() == 255) {
                    deviceModel.getFwUpdateInfo().updateFromSetupInfo(setupSystemInfo);
                    deviceModel.setChanged();
                    deviceModel.notifyObservers(deviceModel.getFwUpdateInfo());
                } else if (setupSystemInfo.getSystemInfoDataType() == SystemInfoDataType.ZONE_POWER && !setupSystemInfo.getDetails().isEmpty()) {
                    SystemInfoDetail infoDetail = setupSystemInfo.getDetails().get(0);
                    // The player id is the low four bits of the value; for example 0x23 & 0xF
                    // gives 3, so the zone whose tandem zone id is 3 is updated.
                    int playerId = setupSystemInfo.getValue() & 0xF;
                    // A detail value of exactly 1 means ON; any other value, such as 0 or 2, is
                    // treated as OFF.
                    DevicePowerState devicePowerState = infoDetail.getValue() == 1 ? DevicePowerState.ON : DevicePowerState.OFF;

                    if (zones != null) {
                        // Every zone whose tandem zone id matches is updated, not just the first,
                        // and zones without a tandem zone are skipped.
                        for (Zone zone : zones) {
                            TdmZone tdmZone = zone.getTdmZone();
                            if (tdmZone != null && tdmZone.getZoneId() == playerId) {
                                tdmZone.setPowerState(devicePowerState);
                                // The zone's own device model is notified first and the zone model
                                // second, both with the power state read back from the zone's
                                // power manager.
                                zone.getZoneDeviceModel().setChanged();
                                zone.getZoneDeviceModel().notifyObservers(zone.getZoneDeviceModel().getPowerManager().getPowerState());

                                if (zoneModel != null) {
                                    zoneModel.setChanged();
                                    zoneModel.notifyObservers(zone.getZoneDeviceModel().getPowerManager().getPowerState());
                                }
                            }
                        }
                    }
                }
            } else if (payload instanceof SetupNwStatus) {
                NetworkStatus networkStatus = deviceModel.getNetworkStatus();
                SetupNwStatus nwStatus = (SetupNwStatus) payload;
                // The network status is updated and observers are notified only when the new
                // status differs, so repeated identical notifications cause no observer calls.
                if (!networkStatus.matches(nwStatus)) {
                    deviceModel.getNetworkStatus().update(nwStatus);
                    deviceModel.setChanged();
                    deviceModel.notifyObservers(deviceModel.getNetworkStatus());
                }
            } else if (payload instanceof AppBookReq) {
                // Always clear reading or speech recognition when sound source is changed.
                BusProvider.getBus().post(new ReadingCancelEvent(ReadingCancelEvent.CancelCause.FUNCTION_CHANGED));
                BusProvider.getBus().post(new SpeechRecognitionCancelEvent(SpeechRecognitionCancelEvent.CancelCause.FUNCTION_CHANGED));
                // The playback model is updated before the AppInfo reply is queued; the reply
                // itself is sent on a background thread by sendAppInfo.
                playingContentUpdater.updateAppBookReq((AppBookReq) payload);
                sendAppInfo((AppBookReq) payload);
            } else if (payload instanceof AppNotify) {
                playingContentUpdater.updateAppNotify((AppNotify) payload);
            } else if (payload instanceof AppRetCurrentInfo) {
                playingContentUpdater.updateAppRetCurrentInfo((AppRetCurrentInfo) payload);
            } else if (payload instanceof AppMessageReq) {
                // The popup controller is fetched before the request kind is known, so every
                // AppMessageReq needs the device model's controllers to be available.
                DevicePopupMessageController popupMessageController = deviceModel.getControllers().getDevicePopupMessageController();

                AppMessageReq req = (AppMessageReq) payload;

                // Request kinds are checked in a fixed order (delete, free text, fixed type, one
                // parameter, two parameters) and each branch returns, so at most one popup action
                // happens per request.
                if (req.isDelete()) {
                    popupMessageController.dismiss();
                    return;
                }

                if (req.isShowMessage()) {
                    AppMessageReq.AppMessageReqShowMessage appMessageReqShowMessage = (AppMessageReq.AppMessageReqShowMessage) req.getRequest();
                    String caption = appMessageReqShowMessage.getText();
                    popupMessageController.showMessage(caption);
                    return;
                }

                if (req.isShowFixed()) {
                    AppMessageReq.AppMessageReqShowFixedMessage appMessageReqShowFixedMessage = (AppMessageReq.AppMessageReqShowFixedMessage) req.getRequest();
                    AppMessageType messageType = appMessageReqShowFixedMessage.getMessageType();

                    // Each fixed message type maps to exactly one controller call; types not
                    // listed here show nothing.
                    switch (messageType) {
                        case TV_SOUND_BOOSTER_ON:
                            popupMessageController.showWarnNotice();
                            return;
                        case TV_SOUND_BOOSTER_OFF_SOUND_EFFECT:
                            popupMessageController.showTouchNotice();
                            return;
                        case TV_SOUND_BOOSTER_OFF_STAMINA:
                            popupMessageController.showSetupNotice();
                            return;
                        case SOUND_EFFECT_ULT_ON:
                            popupMessageController.showStopNotice();
                            return;
                        case SOUND_EFFECT_CUSTOM_ON:
                            popupMessageController.showDefaultError();
                            return;
                        case SOUND_EFFECT_OFF_ON:
                            popupMessageController.showFailureMessage();
                            return;
                        case TV_SOUND_BOOSTER_ON_SOUND_EFFECT:
                            popupMessageController.showLinkNotice();
                            return;
                        case TV_SOUND_BOOSTER_ON_STAMINA:
                            popupMessageController.showCautionNotice();
                            return;
                        case ATTENTION:
                            popupMessageController.clearPopup();
                            return;
                        case ATTENTION_MSG_FOR_WPC:
                            popupMessageController.clearMessage();
                            return;
                        case SOUND_EFFECT_ON_EXTRA_BASS:
                            popupMessageController.showPendingNotice();
                            return;
                        case ATTENTION_MSG_SOUND_CALIBRATION_COMPLETED:
                            popupMessageController.showClearedNotice();
                            return;
                        case SOUND_EFFECT_ON_LIVE_SOUND:
                            popupMessageController.showWaitingMessage();
                            return;
                        case STAMINA_ON:
                            popupMessageController.showRequestNotice();
                            return;
                        case STAMINA_OFF:
                            popupMessageController.showMissingNotice();
                            return;
                        case SOUND_EFFECT_OFF:
                            // For one model name, compared ignoring case, this message reuses the
                            // touch notice; every other model gets the update notice instead.
                            if ("ULT FIELD 1".equalsIgnoreCase(deviceModel.getDevice().getCapability().getModelName())) {
                                popupMessageController.showTouchNotice();
                            } else {
                                popupMessageController.showUpdateNotice();
                            }
                        default:
                            break;
                    }
                    return;
                }

                if (req.isShowOneParam()) {
                    AppMessageReq.AppMessageReqShowMessageWithOneParam showMessage = (AppMessageReq.AppMessageReqShowMessageWithOneParam) req.getRequest();
                    AppMessageTypeWithOneParam type = showMessage.getParamType();
                    String param1 = showMessage.getText();

                    // One-parameter messages pass the device-supplied text to the matching
                    // controller call; unlisted types show nothing.
                    switch (type) {
                        case TV_SOUND_BOOSTER_ON:
                            popupMessageController.showDeviceHint(param1);
                            return;
                        case TV_SOUND_BOOSTER_OFF:
                            popupMessageController.showDeviceError(param1);
                            return;
                        case STAMINA_ON:
                            popupMessageController.showDeviceInfo(param1);
                            return;
                        case STAMINA_OFF_VIA_SOUND_EFFECT:
                            popupMessageController.showDeviceWarning(param1);
                            return;
                        case STAMINA_OFF_VIA_LIGHTING_MODE:
                            popupMessageController.showDeviceNotice(param1);
                        default:
                            break;
                    }
                    return;
                }

                if (req.isShowTwoParam()) {
                    AppMessageReq.AppMessageReqShowMessageWithTwoParam showMessage = (AppMessageReq.AppMessageReqShowMessageWithTwoParam) req.getRequest();
                    AppMessageTypeWithTwoParam type = showMessage.getParamType();
                    String param1 = showMessage.getText1();
                    String param2 = showMessage.getText2();

                    // Only STAMINA_OFF is shown for two-parameter messages, with both texts passed
                    // in the order received.
                    switch (type) {
                        case STAMINA_OFF:
                            popupMessageController.showPairedMessage(param1, param2);
                        default:
                            break;
                    }
                }
            } else if (payload instanceof UsbTrackChange) {
                // From here down to BtpName every playback-source message goes straight to the
                // playback updater with no extra logic in this class.
                playingContentUpdater.updateUsbTrackChange((UsbTrackChange) payload);
            } else if (payload instanceof UsbStatus) {
                playingContentUpdater.updateUsbStatus((UsbStatus) payload);
            } else if (payload instanceof UsbName) {
                playingContentUpdater.updateUsbName((UsbName) payload);
            } else if (payload instanceof UsbPlayTime) {
                playingContentUpdater.updateUsbPlayTime((UsbPlayTime) payload);
            } else if (payload instanceof UsbKeyInfo) {
                playingContentUpdater.updateUsbKeyInfo((UsbKeyInfo) payload);
            } else if (payload instanceof UsbPlayModeInfo) {
                playingContentUpdater.updateUsbPlayModeInfo((UsbPlayModeInfo) payload);
            } else if (payload instanceof CDTrackChange) {
                playingContentUpdater.updateCdTrackChange((CDTrackChange) payload);
            } else if (payload instanceof CDStatus) {
                playingContentUpdater.updateCdStatus((CDStatus) payload);
            } else if (payload instanceof CDName) {
                playingContentUpdater.updateCdName((CDName) payload);
            } else if (payload instanceof CDPlayTime) {
                playingContentUpdater.updateCdPlayTime((CDPlayTime) payload);
            } else if (payload instanceof CDKeyInfo) {
                playingContentUpdater.updateCdKeyInfo((CDKeyInfo) payload);
            } else if (payload instanceof CDPlayModeInfo) {
                playingContentUpdater.updateCdPlayModeInfo((CDPlayModeInfo) payload);
            } else if (payload instanceof TunerStatus) {
                playingContentUpdater.updateTunerStatus((TunerStatus) payload);
            } else if (payload instanceof TunerName) {
                playingContentUpdater.updateTunerName((TunerName) payload);
            } else if (payload instanceof TunerKeyInfo) {
                playingContentUpdater.updateTunerKeyInfo((TunerKeyInfo) payload);
            } else if (payload instanceof TunerExtensionName) {
                playingContentUpdater.updateTunerExtensionName((TunerExtensionName) payload);
            } else if (payload instanceof SxmStatus) {
                playingContentUpdater.updateSxmStatus((SxmStatus) payload);
            } else if (payload instanceof SxmName) {
                playingContentUpdater.updateSxmName((SxmName) payload);
            } else if (payload instanceof SxmTrackChange) {
                playingContentUpdater.updateSxmTrackChange((SxmTrackChange) payload);
            } else if (payload instanceof SxmKeyInfo) {
                playingContentUpdater.updateSxmKeyInfo((SxmKeyInfo) payload);
            } else if (payload instanceof BtpStatus) {
                playingContentUpdater.updateBtpStatus((BtpStatus) payload);
            } else if (payload instanceof BtpName) {
                playingContentUpdater.updateBtpName((BtpName) payload);
            } else if (payload instanceof TopCountReq) {
                // The device asks how many dashboard items there are, and the dashboard controller
                // answers it.
                deviceModel.getControllers().getDashboardController().sendTopCount();
            } else if (payload instanceof TopItemReq) {
                TopItemReq topItemReq = (TopItemReq) payload;
                // The requested item comes from the payload and the dashboard controller sends the
                // reply for it.
                deviceModel.getControllers().getDashboardController().sendTopItem(topItemReq.getItem());
            } else if (payload instanceof TopCursorSet) {
                TopCursorSet topCursorSet = (TopCursorSet) payload;
                DashboardModel dashboardModel = deviceModel.getDashboardModel();

                // The index is stored before observers are notified, and observers receive the
                // cursor value rather than the model.
                dashboardModel.setSelectedPanelIndex(topCursorSet.getCursor());
                dashboardModel.setChanged();
                dashboardModel.notifyObservers(topCursorSet.getCursor());
            } else if (payload instanceof TopAppSelect) {
                TopAppSelect topAppSelect = (TopAppSelect) payload;
                // A selection made on the device is forwarded as an index change to the dashboard
                // controller.
                deviceModel.getControllers().getDashboardController().onTopIndexChanged(topAppSelect.getAppIndex());
            } else if (payload instanceof LauncherOnOffReq) {
                LauncherOnOffReq launcherOnOffReq = (LauncherOnOffReq) payload;

                // ON brings up the dashboard screen, OFF only posts an event for listeners on the
                // bus, and any other detail value is ignored.
                switch (launcherOnOffReq.getDetail()) {
                    case ON:
                        // Launch preparation with a 5000 ms delay happens only below API level 29
                        // and only for car devices (tandem K flag). The app launch itself always
                        // follows.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && deviceModel.hasTandemModelFlagK()) {
                            deviceModel.getControllers().getWakeLockController().prepareLaunch(5000L);
                        }

                        LaunchActivityUtil.launchDashboard(deviceModel);
                        break;
                    case OFF:
                        BusProvider.getBus().post(new ReceiveTandemLauncherOffEvent());
                        break;
                    default:
                        break;
                }
            } else if (payload instanceof SpeechCxl) {
                // SpeechCxl cancels reading through ReadingCancelEvent, whereas VoiceCxl below
                // cancels speech recognition; both use the command-received cause.
                BusProvider.getBus().post(new ReadingCancelEvent(ReadingCancelEvent.CancelCause.CANCEL_COMMAND_RECEIVED));
            } else if (payload instanceof SpeechCtrl) {
                SpeechCtrl speechCtrl = (SpeechCtrl) payload;
                // The converter can return null for an operation it does not map, and then nothing
                // is posted.
                SpeechControlEvent.Operation operation = SpeechControlOperationConverter.toSpeechControlEventOperation(speechCtrl.getOperation());

                if (operation != null) {
                    BusProvider.getBus().post(new SpeechControlEvent(operation));
                }
            } else if (payload instanceof VoiceCxl) {
                BusProvider.getBus().post(new SpeechRecognitionCancelEvent(SpeechRecognitionCancelEvent.CancelCause.CANCEL_COMMAND_RECEIVED));
            } else if (payload instanceof VoiceOn) {
                // VoiceOn starts the speech recognition controller's function change directly,
                // with no event posted.
                deviceModel.getControllers().getSpeechRecognitionController().startFunctionChange();
            } else if (payload instanceof RetVariableInfo) {
                RetVariableInfo retVariableInfo = (RetVariableInfo) payload;
                // Only the first matching sub-kind of the reply is handled; a reply of any other
                // kind is ignored.
                if (retVariableInfo.isA2dpDeviceAddressInfo()) {
                    String btAddress = retVariableInfo.getA2dpDeviceAddressInfo().getDeviceAddress();
                    // An address is stored only when it is non-null and exactly 17 characters
                    // long, the length of the colon-separated form such as 00:11:22:33:44:55;
                    // anything else is logged and dropped.
                    if (btAddress != null && btAddress.length() == 17) {
                        BtAddressPreference.storeMobileBtAddress(btAddress);
                    } else {
                        SpLog.warn(TAG, "RetVariableInfo:  Invalid BT Address: " + btAddress);
                    }
                } else if (retVariableInfo.isGroupDeviceChannelInfo()) {
                    // Channel info and plain device info replies both feed the same group model
                    // update with their device lists.
                    List<BtMcDeviceInfo> deviceInfo = retVariableInfo.getGroupDeviceChannelInfo().getDevices();
                    groupModel.update(deviceInfo);
                } else if (retVariableInfo.isGroupDeviceInfo()) {
                    List<BtMcDeviceInfo> deviceInfo = retVariableInfo.getGroupDeviceInfo().getDevices();
                    groupModel.update(deviceInfo);
                } else if (retVariableInfo.isAlexaRegistrationInfo()) {
                    // The status code is mapped with AlexaStatus.fromCode, and observers receive
                    // the stored status rather than the raw code.
                    deviceModel.setAlexaRegistrationStatus(AlexaStatus.fromCode(retVariableInfo.getAlexaRegistrationInfo().getStatusCode()));
                    deviceModel.setChanged();
                    deviceModel.notifyObservers(deviceModel.getAlexaRegistrationStatus());
                } else if (retVariableInfo.isGoogleHomeAppActivationStatusInfo()) {
                    // The device's enum is translated by convertGoogleHomeStatus before it is
                    // stored and passed to observers.
                    deviceModel.setGoogleHomeAppActivationStatus(convertGoogleHomeStatus(retVariableInfo.getGoogleHomeAppActivationStatusInfo().getStatus()));
                    deviceModel.setChanged();
                    deviceModel.notifyObservers(deviceModel.getGoogleHomeAppActivationStatus());
                } else if (retVariableInfo.isEciaDeviceIdInfo()) {
                    // An empty or missing device id leaves the stored code unchanged.
                    if (!TextUtils.isEmpty(retVariableInfo.getEciaDeviceIdInfo().getDeviceId())) {
                        deviceModel.getDeviceInfo().setDflCode(retVariableInfo.getEciaDeviceIdInfo().getDeviceId());
                    }
                }
            } else if (payload instanceof NtfyVariableInfo) {
                // The raw bytes of each variable-info notification are logged at warn level before
                // the payload is inspected.
                SpLog.warn(TAG, "NtfyVariableInfo: " + Arrays.toString(payload.toBytes()));
                NtfyVariableInfo variableInfo = (NtfyVariableInfo) payload;
                if (variableInfo.isGroupDeviceChannel()) {
                    NtfyVariableInfo.NtfyVariableInfoGroupDeviceChannel groupDeviceChannel = variableInfo.getGroupDeviceChannel();
                    groupModel.update(groupDeviceChannel.getDeviceInfos());
                } else if (variableInfo.isActionLogNotifier()) {
                    NtfyVariableInfo.NtfyVariableInfoActionLogNotifier actionLogNotifier = variableInfo.getActionLogNotifier();
                    // A notifier without text is logged and skipped, so only logs with text are
                    // forwarded.
                    if (actionLogNotifier == null || actionLogNotifier.getText() == null) {
                        SpLog.warn(TAG, "TandemInfoChangeHandler.onReceived receive ECIA device log but log is null.");
                        return;
                    }
                    // The forwarded log is tagged with the device id and with a device type
                    // derived from the Tandem capability's model info.
                    RemoteDeviceLog.receivedDeviceLog(
                            deviceModel.getDevice().getId(),
                            actionLogNotifier.getText(),
                            EciaDeviceType.fromModelInfo(tandem.getCapability().modelInfo)
                    );
                }
            } else if (payload instanceof RetBatteryInfo) {
                RetBatteryInfo retBatteryInfo = (RetBatteryInfo) payload;
                // A single result updates the main battery, a group result updates left and right
                // from the first and second entries; a null entry returns without notifying
                // observers.
                if (retBatteryInfo.isSingleBatteryInfo()) {
                    RetBatteryInfo.SingleBatteryInfo singleBatteryInfo = retBatteryInfo.getSingleBatteryInfo();
                    if (singleBatteryInfo == null) {
                        return;
                    }
                    deviceModel.getBatteryInformationManager().updateMain(singleBatteryInfo.getBatteryInfo());
                    deviceModel.setChanged();
                    deviceModel.notifyObservers(deviceModel.getBatteryInformationManager());
                } else if (retBatteryInfo.isGroupBatteryInfo()) {
                    RetBatteryInfo.GroupBatteryInfo groupBatteryInfo = retBatteryInfo.getGroupBatteryInfo();
                    if (groupBatteryInfo == null) {
                        return;
                    }
                    deviceModel.getBatteryInformationManager().updateLeftRight(groupBatteryInfo.getFirstBatteryInfo(), groupBatteryInfo.getSecondBatteryInfo());
                    deviceModel.setChanged();
                    deviceModel.notifyObservers(deviceModel.getBatteryInformationManager());
                }
            } else if (payload instanceof NtfyBatteryInfo) {
                // Battery notifications are handled exactly like battery replies, with the same
                // single and group split and the same null returns.
                NtfyBatteryInfo ntfyBatteryInfo = (NtfyBatteryInfo) payload;
                if (ntfyBatteryInfo.isSingleBatteryInfo()) {
                    NtfyBatteryInfo.NtfySingleBatteryInfo singleBatteryInfo = ntfyBatteryInfo.getSingleBatteryInfo();
                    if (singleBatteryInfo == null) {
                        return;
                    }
                    deviceModel.getBatteryInformationManager().updateMain(singleBatteryInfo.getBatteryInfo());
                    deviceModel.setChanged();
                    deviceModel.notifyObservers(deviceModel.getBatteryInformationManager());
                } else if (ntfyBatteryInfo.isGroupBatteryInfo()) {
                    NtfyBatteryInfo.NtfyGroupBatteryInfo groupBatteryInfo = ntfyBatteryInfo.getGroupBatteryInfo();
                    if (groupBatteryInfo == null) {
                        return;
                    }
                    deviceModel.getBatteryInformationManager().updateLeftRight(groupBatteryInfo.getFirstBatteryInfo(), groupBatteryInfo.getSecondBatteryInfo());
                    deviceModel.setChanged();
                    deviceModel.notifyObservers(deviceModel.getBatteryInformationManager());
                }
            } else if (payload instanceof BtaRetStatus) {
                BtaRetStatus btaRetStatus = (BtaRetStatus) payload;
                // A status reply only records the Bluetooth mode, while a status notification
                // further down also passes the payload to the multipoint controller.
                deviceModel.getMultiPointInformation().setBluetoothMode(btaRetStatus.getBluetoothMode());
            } else if (payload instanceof BtaRetParam) {
                BtaRetParam btaRetParam = (BtaRetParam) payload;
                // Pairing management takes precedence: when it is present the source switch part
                // is not read at all.
                BtaRetParam.PairingDeviceManagement pairingDeviceManagement = btaRetParam.getPairingDeviceManagement();
                if (pairingDeviceManagement != null) {
                    deviceModel.getMultiPointInformation().updatePairingInfo(pairingDeviceManagement.getDevices(), pairingDeviceManagement.getExtraValue());
                    return;
                }
                BtaRetParam.SourceSwitchControl sourceSwitchControl = btaRetParam.getSourceSwitchControl();
                if (sourceSwitchControl != null) {
                    deviceModel.getMultiPointInformation().setSourceSwitchSetting(sourceSwitchControl.getSetting());
                }
            } else if (payload instanceof BtaNtfyExtendedParam) {
                BtaNtfyExtendedParam btaNtfyExtendedParam = (BtaNtfyExtendedParam) payload;
                deviceModel.getControllers().getMultiPointController().handleExtendedNotification(btaNtfyExtendedParam);
            } else if (payload instanceof BtaNtfyStatus) {
                BtaNtfyStatus btaNtfyStatus = (BtaNtfyStatus) payload;
                deviceModel.getMultiPointInformation().setBluetoothMode(btaNtfyStatus.getBluetoothMode());
                deviceModel.getControllers().getMultiPointController().handleStatus(btaNtfyStatus);
            } else if (payload instanceof BtaNtfyParam) {
                BtaNtfyParam btaNtfyParam = (BtaNtfyParam) payload;
                BtaNtfyParam.PairingDeviceManagement pairingDeviceManagement = btaNtfyParam.getPairingDeviceManagement();
                if (pairingDeviceManagement != null) {
                    // Notifications use the delayed setters, whereas the BtaRetParam reply above
                    // uses the immediate ones; only a source switch notification is also passed to
                    // the multipoint controller.
                    deviceModel.getMultiPointInformation().updatePairingInfoWithDelay(pairingDeviceManagement.getDevices(), pairingDeviceManagement.getExtraValue());
                    return;
                }
                BtaNtfyParam.SourceSwitchControl sourceSwitchControl = btaNtfyParam.getSourceSwitchControl();
                if (sourceSwitchControl != null) {
                    deviceModel.getMultiPointInformation().setSourceSwitchSettingWithDelay(sourceSwitchControl.getSetting());
                    deviceModel.getControllers().getMultiPointController().handleNotification(btaNtfyParam);
                    return;
                }
            }
        }

        /**
         * Maps the device's activation status onto the model's enum; any value other than
         * ACTIVATED or NOT_ACTIVATED becomes OUT_OF_RANGE.
         */
        private DeviceModel.GoogleHomeAppActivationStatus convertGoogleHomeStatus(GoogleHomeAppActivationStatus tandemStatus) {
            switch (tandemStatus) {
                case ACTIVATED:
                    return DeviceModel.GoogleHomeAppActivationStatus.ACTIVATED;
                case NOT_ACTIVATED:
                    return DeviceModel.GoogleHomeAppActivationStatus.NOT_ACTIVATED;
                default:
                    return DeviceModel.GoogleHomeAppActivationStatus.OUT_OF_RANGE;
            }
        }

        @Override
        public void onConnectReq(ConnectReq connectReq, boolean isInitialConnect) {
            if (isInitialConnect) {
                return;
            }

            boolean isInitializeRequired = true;

            TandemInitializer.startInitialization(deviceModel, zoneModel, TandemCapabilityDbUtil.getDatabase(), null, isInitializeRequired);
        }

        /**
         * Builds and sends the AppInfo reply to an AppBookReq, with a level found from the
         * dashboard panel whose function id equals the requested source id's byte code.
         */
        private void sendAppInfo(final AppBookReq bookReq) {
            // Search function list
            int level = 255;
            // The level stays 255 when no tandem panel matches the requested source.
            List<DashboardPanel> dashboard = deviceModel.getDashboardModel().getPanels();
            for (DashboardPanel item : dashboard) {
                if (!(item instanceof TdmDashboardPanel)) continue;
                TdmDashboardPanel func = (TdmDashboardPanel) item;
                if (func.getFunction().getFunctionId() == bookReq.getSourceId().byteCode()) {
                    if (tandem.getCapability().protocolVersion >= 20480) {
                        // Newer protocol versions report the dashboard position
                        level = func.getPosition();
                        break;
                    } else {
                        // Older protocols use the function index, but only when the function is
                        // available; an unavailable match leaves the level at 255.
                        if (func.getFunction().isAvailable()) {
                            level = func.getFunction().getIndex();
                            break;
                        }
                    }
                    // The first matching panel ends the search
                    break;
                }
            }
            // Response App Info
            final AppInfo appInfo = new AppInfo();
            appInfo.setBufferSize(tandem.getCapability().protocolVersion);
            appInfo.setLevel(level);
            appInfo.setOnOffStatus(AppInfo.AppOnOffStatus.ON);
            appInfo.setSourceId(bookReq.getSourceId());
            appInfo.setName("");
            // The two extra values echo the booking request's two parameters back unchanged.
            appInfo.setExtraOne(bookReq.getParamOne());
            appInfo.setExtraTwo(bookReq.getParamTwo());

            // Sending happens on a ThreadProvider worker so the notification callback is not held
            // up; a failed or interrupted send is only logged, with no retry.
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        tandem.sendPayload(appInfo);
                    } catch (InterruptedException | IOException e) {
                        SpLog.logException(TAG, e);
                    }
                }
            });
        }
    }

    /**
     * Creates and registers the handler once; repeated calls while listening do nothing.
     */
    public void startListening() {
        if (commandHandler != null) {
            return;
        }

        commandHandler = new TandemInfoChangeHandler();
        tandem.addCommandHandler(commandHandler);
    }

    /**
     * Unregisters the current handler and clears the field, so a later startListening registers a
     * fresh handler.
     */
    public void stopListening() {
        tandem.removeCommandHandler(commandHandler);
        commandHandler = null;
    }

    /**
     * Pairs the category id reported by the device with the id to show in the settings tree, plus
     * a target type code.
     */
    public class ChangeDataDetailIds {
        public final int sourceId;
        public final int targetId;
        public final int targetType;

        /**
         * The two-argument form fills the target type with the OUT_OF_RANGE code, which is what
         * sound change details get.
         */
        ChangeDataDetailIds(int sourceId, int targetId) {
            this(sourceId, targetId, SpeakerActionControlTargetType.OUT_OF_RANGE.getCode());
        }

        ChangeDataDetailIds(int sourceId, int targetId, int targetType) {
            this.sourceId = sourceId;
            this.targetId = targetId;
            this.targetType = targetType;
        }
    }

    /**
     * Snapshot of one sound change for the requester: its data type, a value used for tree
     * lookups, and one id pair per change detail.
     */
    public class SoundInfoChangeData {
        public List<ChangeDataDetailIds> details = new ArrayList<>();
        public SoundInfoDataType dataType;
        public int value;

        SoundInfoChangeData(SoundInfoChange info) {
            readChange(info);
        }

        private void readChange(SoundInfoChange info) {
            dataType = info.getChangeType();
            // The value is taken only for WHOLE_SOUND_CONTROL and is 0 for every other type; it is
            // passed to both tree updater lookups below.
            if (dataType == SoundInfoDataType.WHOLE_SOUND_CONTROL) {
                value = info.getWholeSoundControlChange().getValue();
            } else {
                value = 0;
            }
            addChangeDetails(info.getSoundChange());
        }

        private void addChangeDetails(SoundInfoChange.SoundInfoChangeSoundBase base) {
            // Details are added only when the change has a sound part and a tree updater is set,
            // so without one the list stays empty.
            if (base != null && treeUpdater != null) {
                List<SoundInfoChange.SoundChangeDetail> infoDetails = base.getDetails();
                for (SoundInfoChange.SoundChangeDetail info : infoDetails) {
                    int input = info.getCategoryId();
                    int viewingInput = input;
                    // When the tree has no item for the category, the tree updater's sub-category
                    // id becomes the viewing id; otherwise both ids are equal, for example
                    // category 5 with an item gives the pair (5, 5).
                    if (treeUpdater.isSoundItemMissing(dataType, input, value)) {
                        viewingInput = treeUpdater.findSoundSubCategoryId(dataType, input, value);
                    }
                    details.add(new ChangeDataDetailIds(input, viewingInput));
                }
            }
        }
    }

    /**
     * Snapshot of one setup-system change for the requester, built like SoundInfoChangeData but
     * also carrying a target type per detail.
     */
    public class SetupSystemInfoChangeData {
        public List<ChangeDataDetailIds> details = new ArrayList<>();
        public SystemInfoDataType dataType;
        public int value;

        SetupSystemInfoChangeData(SetupSystemInfoChange info) {
            readChange(info);
        }

        private void readChange(SetupSystemInfoChange info) {
            dataType = info.getSystemInfoDataType();
            // The extra value is taken only for WHOLE_SYSTEM_SETUP_INFO and is 0 otherwise; it
            // feeds the tree updater lookups.
            if (dataType == SystemInfoDataType.WHOLE_SYSTEM_SETUP_INFO) {
                value = info.getExtraValue();
            } else {
                value = 0;
            }
            addChangeDetails(info);
        }

        private void addChangeDetails(SetupSystemInfoChange info) {
            if (info != null && treeUpdater != null) {
                List<SetupSystemInfoChange.SystemSetupChangeDetail> infoDetails = info.getDetails();
                for (SetupSystemInfoChange.SystemSetupChangeDetail detail : infoDetails) {
                    int input = detail.getCategoryId();
                    int viewingInput = input;
                    if (treeUpdater.isSystemItemMissing(dataType, input, value)) {
                        viewingInput = treeUpdater.findSystemSubCategoryId(dataType, input, value);
                    }
                    // The target type defaults to 0; for speaker action control details the source
                    // id is replaced by the detail's key, while the viewing id stays the one
                    // computed from the category id.
                    byte targetType = 0;
                    if (info.isSpeakerActionControl() && detail instanceof SetupSystemInfoChange.SpeakerActionControlChangeDetail) {
                        SetupSystemInfoChange.SpeakerActionControlChangeDetail details = (SetupSystemInfoChange.SpeakerActionControlChangeDetail) detail;
                        targetType = details.getInformationType().getCode();
                        input = details.getKey();
                    }

                    this.details.add(new ChangeDataDetailIds(input, viewingInput, targetType));
                }
            }
        }
    }
}

/*
 * Builds analytics action events for audio devices and hands each one to LoggerWrapper.logAction
 * with a per-device service info and, for some events, a contents list. Instance methods log
 * against the device bound at construction, going through getServiceInfo, so a null device drops
 * the event. Static senders log instead against a shared selected device set by setSelectedDevice,
 * or against a logger looked up by DeviceId. Screen enter and leave callbacks must run on the main
 * looper and read and update the current-screen state kept in LoggerWrapper. Per-instance state
 * makes setup-begun fire once and setup-finished fire once per feature.
 */
package com.draratro.songpal.app.actionlog;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.songpal.app.actionlog.format.action.SongPalAudioDeviceSettingActionBase;
import com.draratro.songpal.app.actionlog.format.action.SongPalAudioDeviceSettingChangingAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalAudioDeviceSettingObtainedAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalAudioDeviceSettingRecievedAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalAudioDeviceSupportedFeatureAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalClickAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalConfigureAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalConnectAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalConnectedAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalDisplayAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalDisplayedDialogAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalEciaTargetDeviceLogAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalFeatureActionBase;
import com.draratro.songpal.app.actionlog.format.action.SongPalFeatureFinishedAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalFeatureStartedAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalOccurErrorAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalPlayAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalReceivedHasEciaLogAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalReceivedPasEciaLogAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalUseAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalViewScreenAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalVoiceSearchAction;
import com.draratro.songpal.app.actionlog.format.content.SongPalErrorInfoContentInfo;
import com.draratro.songpal.app.actionlog.format.content.SongPalMusicMetaContentInfo;
import com.draratro.songpal.app.actionlog.format.content.SongPalSettingContentInfo;
import com.draratro.songpal.app.actionlog.format.serviceinfo.SongPalServiceInfo;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.actionlog.util.Utils;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlApplicationCategory;
import com.draratro.songpal.app.j2objc.actionlog.param.AlDisplayedDialogTarget;
import com.draratro.songpal.app.j2objc.actionlog.param.AlErrorCode;
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFeature;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFunctionSource;
import com.draratro.songpal.app.j2objc.actionlog.param.AlProtocol;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlSettingCategory;
import com.draratro.songpal.app.j2objc.actionlog.param.AlSupportedFeature;
import com.draratro.songpal.app.j2objc.actionlog.param.AlTransport;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.j2objc.actionlog.param.EciaDeviceType;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.protocol.DlnaPlayerModel;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SafeArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.WorkerThreadOperationForbiddenException;

import java.util.HashSet;
import java.util.Set;

/**
 * Action-log sender bound to one device. Every sender stamps the service info with the same
 * "99999" value before passing it to LoggerWrapper.logAction, and new senders follow that pattern. A
 * missing device or service info drops the event with a log line rather than throwing.
 */
public final class RemoteDeviceLog implements TargetLog {
    private static final String logTag = "RemoteDeviceLog";

    /**
     * Final, but the code never relies on it being non-null: getServiceInfo and most senders check
     * it and drop the event when it is null.
     */
    private final Device device;
    /**
     * Shared by every instance and read only by the static senders selectedSettingItem and
     * sendChangingAudioDeviceSettingLog. It stays null until setSelectedDevice is called, and
     * while null those senders log a debug line and send nothing.
     */
    private static Device selectedDevice;
    /**
     * Features whose setup-finished event this instance has already handled, so each feature is
     * logged at most once. Access is guarded by synchronizing on the set itself.
     */
    private final Set<AlFeature> setupFeatures = new HashSet<>();
    /**
     * One-shot flag for onFeatureSetupBegun. It is read and set without a lock, and nothing in
     * this class resets it.
     */
    private boolean setupStarted = false;

    public RemoteDeviceLog(@NonNull Device device) {
        this.device = device;
    }

    /**
     * Calls Utils.createServiceInfoFromDevice on every call, with no caching. A null result means
     * no device, and each caller treats it as the signal to drop its event after a debug log.
     */
    private SongPalServiceInfo getServiceInfo() {
        if (device == null) {
            SpLog.warn(logTag, "getDeviceInfo: mDevice == null");
            return null;
        }
        return Utils.createServiceInfoFromDevice(device);
    }

    /**
     * The checks run in order and the first match wins. A device with both getScalar() and an IP transport
     * from getTandem(Transport) reports SCALAR. Tandem transports are tried IP, then SPP, then BLE. The MC
     * protocols are considered only when no tandem transport is present.
     */
    private static Protocol getProtocol(@NonNull Device device) {
        if (device.getScalar() != null) {
            return Protocol.SCALAR;
        } else if (device.getTandem(Transport.IP) != null) {
            return Protocol.TANDEM_IP;
        } else if (device.getTandem(Transport.SPP) != null) {
            return Protocol.TANDEM_BT;
        } else if (device.getTandem(Transport.BLE) != null) {
            return Protocol.TANDEM_BLE;
        } else if (device.getMc() != null && device.getMc().getTransport() == Transport.SPP) {
            return Protocol.MC_BT;
        } else if (device.getMc() != null && device.getMc().getTransport() == Transport.BLE) {
            return Protocol.MC_BLE;
        } else {
            // Reached when there is no scalar, no tandem on IP, SPP or BLE, and MC is either
            // absent or on some other transport. sendAudioDeviceSettingLog drops its event if the
            // mapped AlProtocol comes out as UNKNOWN.
            return Protocol.UNKNOWN;
        }
    }

    /**
     * Used only by the static receivedDeviceLog. It runs on the logger of the detecting device, so
     * the event carries that device's service info, with no contents.
     */
    private void sendEciaTargetDeviceLog(@NonNull SongPalEciaTargetDeviceLogAction action) {
        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo)) {
            serviceInfo.setEventId("99999");
            LoggerWrapper.logAction(action, serviceInfo, null);
        } else {
            SpLog.debug(logTag, "sendFeatureLog: serviceInfo == null");
        }
    }

    /**
     * Picks the action subclass and event name from the ECIA type. Any other type returns before
     * any logger lookup, and a null type makes the enum switch throw NullPointerException. The
     * target id goes into the action as its holder, while the service info comes from the
     * detector's device, not the target's.
     */
    public static void receivedDeviceLog(DeviceId detector, String targetId, EciaDeviceType eciaDeviceType) {
        SongPalEciaTargetDeviceLogAction action;

        switch (eciaDeviceType) {
            case HAS:
                action = new SongPalReceivedHasEciaLogAction(AlEventName.RECEIVED_HAS_ECIA_LOG_AUDIO_DEVICE.getWireValue());
                break;
            case PAS:
                action = new SongPalReceivedPasEciaLogAction(AlEventName.RECEIVED_PAS_ECIA_LOG_AUDIO_DEVICE.getWireValue());
                break;
            default:
                return;
        }

        action.setHolder(targetId);

        // Returns null when no logger can be built for the id. In that case the action is
        // discarded with a warning.
        RemoteDeviceLog detect = AlUtils.createRemoteDeviceLogForId(detector);
        if (detect != null) {
            detect.sendEciaTargetDeviceLog(action);
        } else {
            SpLog.warn(logTag, "receivedDeviceLog(): detect logger == null");
        }
    }

    /**
     * Static, so it logs against selectedDevice rather than any instance's device. Unlike
     * sendAudioDeviceSettingLog, it has no UNKNOWN-protocol check: the mapped protocol's wire
     * value is sent whatever it is.
     */
    public static void selectedSettingItem(@NonNull AlSettingCategory category, @NonNull String itemName, String value) {
        if (selectedDevice == null) {
            SpLog.debug(logTag, "selectedSettingItem: device = null");
            return;
        }
        AlProtocol protocol = AlProtocol.fromProtocol(getProtocol(selectedDevice));

        SpLog.verbose(logTag, "Category: " + category.name());
        SpLog.verbose(logTag, "ItemName: " + itemName);
        SpLog.verbose(logTag, "Value: " + value);
        SpLog.verbose(logTag, "Protocol: " + protocol.name());

        // The category's log name becomes the action id. The item name and value travel separately
        // as a single setting content entry.
        SongPalConfigureAction action = new SongPalConfigureAction()
                .setId(category.getLogName())
                .setProtocol(protocol.getWireValue());

        ActionLog.Contents contents = new ActionLog.Contents();

        SongPalSettingContentInfo contentInfo = new SongPalSettingContentInfo()
                .setId(itemName)
                .setResult(value);

        contents.add(contentInfo);

        // Built directly from selectedDevice, which is non-null here because of the early return
        // above. getServiceInfo is not used, since this method is static.
        SongPalServiceInfo info = Utils.createServiceInfoFromDevice(selectedDevice);
        info.setEventId("99999");

        LoggerWrapper.logAction(action, info, contents);
    }

    /**
     * Shared body of the changing, obtained and received audio-setting senders, which differ only
     * in event name, action subclass and device source. It fills the caller's action in place. It
     * returns early for a null device or an UNKNOWN mapped protocol, and then neither the action
     * nor the service info is touched.
     */
    private static void sendAudioDeviceSettingLog(@NonNull AlEventName alEventName,
                                                  @NonNull SongPalAudioDeviceSettingActionBase action,
                                                  @NonNull AlSettingCategory settingCategoryId,
                                                  @NonNull String settingItemId,
                                                  String value,
                                                  @Nullable Device device) {
        if (device == null) {
            SpLog.debug(logTag, "sendAudioDeviceSettingLog: device = null");
            return;
        }
        AlProtocol protocol = AlProtocol.fromProtocol(getProtocol(device));
        if (protocol == AlProtocol.UNKNOWN) {
            SpLog.debug(logTag, "sendAudioDeviceSettingLog: protocol is unknown!");
            return;
        }

        SpLog.verbose(logTag, "AudioDeviceSetting AlEventName : " + alEventName.name());
        SpLog.verbose(logTag, "AudioDeviceSetting Category    : " + settingCategoryId.name());
        SpLog.verbose(logTag, "AudioDeviceSetting ItemName    : " + settingItemId);
        SpLog.verbose(logTag, "AudioDeviceSetting Value       : " + value);
        SpLog.verbose(logTag, "AudioDeviceSetting Protocol    : " + protocol);

        // The action gets its own event id, the event name's wire value. The service info
        // separately gets the fixed stamp, so each record carries two different event ids.
        action.setCategory(settingCategoryId.getLogName())
                .setEventId(alEventName.getWireValue())
                .setItem(settingItemId)
                .setValue(value)
                .setProtocol(protocol.getWireValue());

        SongPalServiceInfo serviceInfo = Utils.createServiceInfoFromDevice(device).setEventId("99999");

        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    /**
     * Writes the feature into the action before fetching the service info, so the action is
     * modified even when the event is then dropped. Callers set the action's event id before
     * passing it in.
     */
    private void sendFeatureLog(@NonNull SongPalFeatureActionBase action, @NonNull AlFeature feature) {
        action.setFeature(feature.getWireValue());

        SongPalServiceInfo info = getServiceInfo();
        if (SafeArgsCheck.allNotNull(info)) {
            info.setEventId("99999");
            LoggerWrapper.logAction(action, info, null);
        } else {
            SpLog.debug(logTag, "sendFeatureLog: serviceInfo == null");
        }
    }

    /**
     * Replaces the device for all instances at once. Passing null silences the static senders
     * until a device is set again.
     */
    public static void setSelectedDevice(Device selectedDevice) {
        RemoteDeviceLog.selectedDevice = selectedDevice;
    }

    /**
     * Static, unlike the obtained and received senders, because a setting change is attributed to
     * the currently selected device rather than to this instance's device.
     */
    public static void sendChangingAudioDeviceSettingLog(@NonNull AlSettingCategory settingCategoryId,
                                                         @NonNull String settingItemId,
                                                         String value) {
        sendAudioDeviceSettingLog(
                AlEventName.AUDIO_DEVICE_SETTING_CHANGING,
                new SongPalAudioDeviceSettingChangingAction(),
                settingCategoryId,
                settingItemId,
                value,
                selectedDevice);
    }

    /**
     * Attributed to this instance's device. A null device or UNKNOWN protocol drops the event
     * inside sendAudioDeviceSettingLog.
     */
    public void sendObtainedAudioDeviceSettingLog(@NonNull AlSettingCategory settingCategoryId,
                                                  @NonNull String settingItemId,
                                                  String value) {
        sendAudioDeviceSettingLog(
                AlEventName.AUDIO_DEVICE_SETTING_OBTAINED,
                new SongPalAudioDeviceSettingObtainedAction(),
                settingCategoryId,
                settingItemId,
                value,
                device);
    }

    /**
     * Same path as the obtained sender, differing only in event name and in the action subclass.
     */
    public void sendReceivedAudioDeviceSettingLog(@NonNull AlSettingCategory settingCategoryId,
                                                  @NonNull String settingItemId,
                                                  String value) {
        sendAudioDeviceSettingLog(
                AlEventName.AUDIO_DEVICE_SETTING_RECEIVED,
                new SongPalAudioDeviceSettingRecievedAction(),
                settingCategoryId,
                settingItemId,
                value,
                device);
    }

    /**
     * The protocol comes from the caller, not from getProtocol, so it can differ from what the
     * device itself would report. The id string matches the function name used by
     * failedWifiSharing.
     */
    public void tryWifiSharing(Protocol protocol) {
        if (device == null) {
            SpLog.debug(logTag, "tryWifiSharing: mDevice == null");
            return;
        }

        SongPalConfigureAction action = new SongPalConfigureAction()
                .setId("Share network setting")
                .setProtocol(AlProtocol.fromProtocol(protocol).getWireValue());

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo)) {
            serviceInfo.setEventId("99999");
            LoggerWrapper.logAction(action, serviceInfo, null);
        } else {
            SpLog.debug(logTag, "tryWifiSharing: serviceInfo == null");
        }
    }

    /**
     * Throws WorkerThreadOperationForbiddenException off the main looper, because the flicker
     * check and screen updates read and write LoggerWrapper's current-screen state and need a
     * single thread to keep that sequence consistent.
     */
    @Override
    public void onEnteredScreen(@NonNull final LoggableScreen screen) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WorkerThreadOperationForbiddenException();
        }
        ArgsCheck.notNull(screen);

        SpLog.error(logTag, "enteredScreen(" + screen.getScreen() + " : " + screen + ")");

        // Captured before the flicker check so the stored entry time is the moment of entry, not
        // the moment of logging.
        final long currentTimeMillis = System.currentTimeMillis();
        final long lastLeftTime = LoggerWrapper.getScreenDuration();
        final AlScreen enteredScreen = screen.getScreen();
        // Read before setCurrentScreen overwrites it. Otherwise the left screen passed to
        // isFlicker and updateScreenIds would be the screen just entered.
        final AlScreen leftScreen = LoggerWrapper.getCurrentScreen();

        // Short-lived screen transitions are not logged
        if (LoggerWrapper.isFlicker(enteredScreen, leftScreen, lastLeftTime)) {
            SpLog.debug(logTag, "enteredScreen: Flicker. Do NOT log.");
            return;
        }

        // Screen ids and the current screen are updated even when this instance has no device, so
        // navigation state stays correct even though the view event below is then dropped.
        LoggerWrapper.updateScreenIds(enteredScreen, leftScreen);
        LoggerWrapper.setCurrentScreen(enteredScreen, currentTimeMillis);

        // sendEnteredScreenLog drops the event itself when the device is null. The check after it
        // only adds a warning.
        sendEnteredScreenLog();
        if (device == null) {
            SpLog.warn(logTag, "enteredScreen: mDevice == null");
        }
    }

    /**
     * Same main-looper rule as onEnteredScreen. It sends no event itself; it only tells
     * LoggerWrapper the screen was exited. There is no device check, so it also works on a logger
     * with a null device.
     */
    @Override
    public void onLeftScreen(@NonNull LoggableScreen screen) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WorkerThreadOperationForbiddenException();
        }
        ArgsCheck.notNull(screen);

        SpLog.error(logTag, "leftFromScreen(" + screen.getScreen() + " : " + screen + ")");


        LoggerWrapper.screenExited(screen);
    }

    @Override
    public void onFeatureSetupFinished(@NonNull AlFeature feature, @NonNull AlProtocol protocol) {
        if (!SafeArgsCheck.allNotNull(device, feature, protocol)) {
            SpLog.debug(logTag, "setupDone: mDevice = " + device + ", feature = " + feature + ", protocol = " + protocol);
            return;
        }

        // Only the check-and-add is locked; logging happens outside the lock. The feature is
        // recorded before the service info is fetched, so if the first attempt is dropped for a
        // null service info, later calls for that feature still return here. For example, two
        // calls with the same feature produce at most one Connected event.
        synchronized (setupFeatures) {
            if (setupFeatures.contains(feature)) {
                return;
            }
            setupFeatures.add(feature);
        }

        SongPalConnectedAction action = new SongPalConnectedAction()
                .setFeature(feature.getWireValue())
                .setProtocol(protocol.getWireValue());

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo)) {
            serviceInfo.setEventId("99999");
            LoggerWrapper.logAction(action, serviceInfo, null);
        } else {
            SpLog.debug(logTag, "setupDone: serviceInfo == null");
        }
    }

    @Override
    public void onPlayingStatus(@NonNull AlFunctionSource alFunctionSource, @NonNull AlProtocol protocol) {
        // Events whose function source is GOOGLE_CAST are never uploaded. There is no upfront
        // device check; a null device surfaces as a null service info below.
        if (alFunctionSource == AlFunctionSource.GOOGLE_CAST) {
            SpLog.debug(logTag, "MUST NOT upload logs related Google Cast.");
            return;
        }
        SpLog.error(logTag, "contentPlayed: alFunctionSource: " + alFunctionSource.name());

        // The protocol is the caller's, not derived from the device.
        SongPalPlayAction action = new SongPalPlayAction()
                .setDeviceFunctionId(alFunctionSource.getWireValue())
                .setProtocol(protocol.getWireValue());

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo)) {
            serviceInfo.setEventId("99999");
            LoggerWrapper.logAction(action, serviceInfo, null);
        } else {
            SpLog.debug(logTag, "contentPlayed: serviceInfo == null");
        }
    }

    @Override
    public void onDashboardPanelShown(@NonNull DashboardPanel panel) {
        if (!SafeArgsCheck.allNotNull(device, panel)) {
            SpLog.debug(logTag, "voiceSearchedFunctionSource: mDevice = " + device + ", panel = " + panel);
            return;
        }

        // The panel type is mapped through AlUtils.toDashboardPanel, and its label becomes the
        // target id under the "Function source" target.
        SongPalVoiceSearchAction action = new SongPalVoiceSearchAction()
                .setTarget("Function source")
                .setTargetId(AlUtils.toDashboardPanel(panel.getPanelType()).getLabel())
                ;

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo)) {
            serviceInfo.setEventId("99999");
            LoggerWrapper.logAction(action, serviceInfo, null);
        } else {
            SpLog.debug(logTag, "voiceSearchedFunctionSource: serviceInfo == null");
        }
    }

    @Override
    public void onFeatureSelected(@NonNull AlFeature feature) {
        if (!SafeArgsCheck.allNotNull(device, feature)) {
            SpLog.debug(logTag, "featureStarted: mDevice = " + device + ", feature = " + feature);
            return;
        }

        // The event id is set on the action here, and sendFeatureLog adds the feature.
        sendFeatureLog(new SongPalFeatureStartedAction().setEventId(AlEventName.FEATURE_STARTED.getWireValue()), feature);
    }

    @Override
    public void onFeatureSetupBegun() {
        if (device == null) {
            SpLog.debug(logTag, "setupStarted: mDevice = null");
            return;
        }

        // The flag is set before the transport is worked out and before the service info is
        // checked. A null service info therefore still uses up the one event this instance will
        // ever send.
        if (setupStarted) {
            return;
        }
        setupStarted = true;

        AlTransport transport;

        // hasActiveConnection() wins over hasTandemConnection(). Within hasTandemConnection(),
        // getMc() is consulted first. If getMc() is non-null but reports neither SPP nor BLE, the
        // result is UNKNOWN and getTandem() is never checked.
        if (device.hasActiveConnection()) {
            // An active connection is reported as IP whatever MC or tandem transports the device
            // also has.
            transport = AlTransport.IP;
        } else if (device.hasTandemConnection()) {
            if (device.getMc() != null) {
                if (device.getMc().getTransport() == Transport.SPP) {
                    transport = AlTransport.SPP;
                } else if (device.getMc().getTransport() == Transport.BLE) {
                    transport = AlTransport.BLE;
                } else {
                    transport = AlTransport.UNKNOWN;
                }
            } else if (device.getTandem() != null) {
                if (device.getTandem().getTransport() == Transport.SPP) {
                    transport = AlTransport.SPP;
                } else if (device.getTandem().getTransport() == Transport.BLE) {
                    transport = AlTransport.BLE;
                } else {
                    transport = AlTransport.UNKNOWN;
                }
            } else {
                transport = AlTransport.UNKNOWN;
            }
        } else {
            transport = AlTransport.UNKNOWN;
        }

        // Carries the transport's log name in the protocol field, not an AlProtocol wire value as
        // the other senders use.
        SongPalConnectAction action = new SongPalConnectAction()
                .setProtocol(transport.getLogName());

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo)) {
            serviceInfo.setEventId("99999");
            LoggerWrapper.logAction(action, serviceInfo, null);
        } else {
            SpLog.debug(logTag, "setupStarted: serviceInfo == null");
        }
    }

    @Override
    public void onVoiceSearchedKeyword() {
        if (!SafeArgsCheck.allNotNull(device)) {
            SpLog.debug(logTag, "voiceSearchedKeyword: mDevice == null");
            return;
        }

        // Only the target is set; a keyword search records no target id.
        SongPalVoiceSearchAction action = new SongPalVoiceSearchAction()
                .setTarget("Keyword");

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo)) {
            serviceInfo.setEventId("99999");
            LoggerWrapper.logAction(action, serviceInfo, null);
        } else {
            SpLog.debug(logTag, "voiceSearchedKeyword: serviceInfo == null");
        }
    }

    @Override
    public void onPlayingMusicMetaUpdated(@Nullable PlayerModel player) {
        // A null player is ignored without logging. The device check comes after it.
        if (player == null) {
            return;
        }

        if (!SafeArgsCheck.allNotNull(device)) {
            SpLog.debug(logTag, "playingMusicMetaUpdated: mDevice = " + device);
            return;
        }
        SpLog.verbose(logTag, "playingMusicMetaUpdated: mDevice = " + device.toString() +
                ", player = " + player.toString());

        // getDlnaModel() and getFunctionSource() are dereferenced directly, so both must be
        // non-null for any non-null player. The home network type can change which function source
        // the player's source type maps to.
        DlnaPlayerModel.HomeNetworkType type = player.getDlnaModel().getHomeNetworkType();
        AlFunctionSource functionSource = AlUtils.toFunctionSourceWithHomeNetwork(player.getFunctionSource().getType(), type);

        // The exclusion is applied to the mapped source, so a player whose mapping yields
        // GOOGLE_CAST is skipped even though its raw source type was something else.
        if (functionSource == AlFunctionSource.GOOGLE_CAST) {
            SpLog.debug(logTag, "MUST NOT upload logs related Google Cast.");
            return;
        }

        SongPalDisplayAction action = new SongPalDisplayAction()
                .setDeviceFunctionId(functionSource.getWireValue());

        // The service info is fetched before the metadata is built, so a dropped event never calls
        // createPlayingMusicMetaInfo.
        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (!SafeArgsCheck.allNotNull(serviceInfo)) {
            SpLog.debug(logTag, "playingMusicMetaUpdated: serviceInfo == null");
            return;
        }

        serviceInfo.setEventId("99999");

        SongPalMusicMetaContentInfo info = Utils.createPlayingMusicMetaInfo(player);

        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(info);

        LoggerWrapper.logAction(action, serviceInfo, contents);
    }

    @Override
    public void onApplicationCategorySelected(@NonNull AlApplicationCategory category) {
        if (!SafeArgsCheck.allNotNull(device, category)) {
            SpLog.debug(logTag, "voiceSearchedApplication: mDevice = " + device + ", AlApplicationCategory = " + category);
            return;
        }

        // Same action type as onVoiceSearchedKeyword and onDashboardPanelShown, told apart by the
        // "Application" target and the category label as target id.
        SongPalVoiceSearchAction action = new SongPalVoiceSearchAction()
                .setTarget("Application")
                .setTargetId(category.getLabel())
                ;

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo)) {
            serviceInfo.setEventId("99999");
            LoggerWrapper.logAction(action, serviceInfo, null);
        } else {
            SpLog.debug(logTag, "voiceSearchedApplication: serviceInfo == null");
        }
    }

    @Override
    public void onUiPartSelected(@NonNull AlUiPart alUiPart) {
        // Logged at error level before the device check, so a click is traced even when no event
        // is sent. A null alUiPart still prints, but then fails at getTrackingName below.
        SpLog.error(logTag, "uiPartClicked(" + alUiPart+ ")");
        if (device == null) {
            SpLog.debug(logTag, "uiPartClicked: mDevice == null");
            return;
        }
        SongPalClickAction action = new SongPalClickAction()
                .setTargetId(alUiPart.getTrackingName())
                ;

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo)) {
            serviceInfo.setEventId("99999");
            LoggerWrapper.logAction(action, serviceInfo, null);
        } else {
            SpLog.debug(logTag, "uiPartClicked: serviceInfo == null");
        }
    }

    @Override
    public void onDashboardPanelSelected(@NonNull DashboardPanel panel) {
        SpLog.error(logTag, "functionSelected( " + panel + " )");
        if (!SafeArgsCheck.allNotNull(device, panel)) {
            SpLog.debug(logTag, "functionSelected: mDevice = " + device + ", panel = " + panel);
            return;
        }
        // The protocol comes from the panel rather than from getProtocol. The target id uses the
        // same label mapping as onDashboardPanelShown, but the action here is a use event, not a
        // voice search.
        SongPalUseAction action = new SongPalUseAction()
                .setProtocol(AlProtocol.fromProtocol(panel.getProtocol()).getWireValue())
                .setTargetId(AlUtils.toDashboardPanel(panel.getPanelType()).getLabel())
                ;

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo)) {
            serviceInfo.setEventId("99999");
            LoggerWrapper.logAction(action, serviceInfo, null);
        } else {
            SpLog.debug(logTag, "functionSelected: serviceInfo == null");
        }
    }

    /**
     * Package-private, and called by onEnteredScreen only after the flicker check passes. The
     * action carries no screen fields of its own here.
     */
    void sendEnteredScreenLog() {
        SongPalViewScreenAction action = new SongPalViewScreenAction();

        SongPalServiceInfo serviceInfo = getServiceInfo();

        if (SafeArgsCheck.allNotNull(serviceInfo)) {
            serviceInfo.setEventId("99999");
            LoggerWrapper.logAction(action, serviceInfo, null);
        } else {
            SpLog.debug(logTag, "enteredScreen: serviceInfo == null");
        }
    }

    public void failedWifiSharing(@NonNull Protocol protocol) {
        // Runs before the device check, so a null protocol is rejected by ArgsCheck.notNull even
        // when there is no device.
        ArgsCheck.notNull(protocol);
        if (device == null) {
            SpLog.debug(logTag, "failedWifiSharing: mDevice = null");
            return;
        }
        // The error code and message are always the UNKNOWN entry. The function name matches
        // tryWifiSharing's id, and the caller's protocol goes into the error-info content, not the
        // action.
        SongPalOccurErrorAction action = new SongPalOccurErrorAction()
                .setErrorCode(AlErrorCode.UNKNOWN.getCode())
                .setErrorMessage(AlErrorCode.UNKNOWN.getMessage())
                .setFunction("Share network setting")
                ;

        SongPalErrorInfoContentInfo info = new SongPalErrorInfoContentInfo()
                .setProtocol(AlProtocol.fromProtocol(protocol).getWireValue())
                ;

        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(info);

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo)) {
            serviceInfo.setEventId("99999");
            LoggerWrapper.logAction(action, serviceInfo, contents);
        } else {
            SpLog.debug(logTag, "failedWifiSharing: serviceInfo == null");
        }
    }

    /**
     * Counterpart of onFeatureSelected through the same sendFeatureLog path. Unlike
     * setup-finished, it is not deduplicated, so each call produces an event.
     */
    public void featureFinished(@NonNull AlFeature feature) {
        if (!SafeArgsCheck.allNotNull(device, feature)) {
            SpLog.debug(logTag, "featureFinished: mDevice = " + device + ", feature = " + feature);
            return;
        }

        sendFeatureLog(new SongPalFeatureFinishedAction().setEventId(AlEventName.FEATURE_FINISHED.getWireValue()), feature);
    }

    public void sendAudioDeviceSupportedFeatureLog(@NonNull AlSupportedFeature alSupportedFeature) {
        if (alSupportedFeature == null) {
            SpLog.debug(logTag, "sendAudioDeviceSupportedFeatureLog: AlSupportedFeature = null");
            return;
        }

        // Sends the supported feature's log name, not a wire value. A null device is caught by
        // getServiceInfo below.
        SongPalAudioDeviceSupportedFeatureAction action = new SongPalAudioDeviceSupportedFeatureAction()
                .setEventId(AlEventName.AUDIO_DEVICE_SUPPORTED_FEATURE.getWireValue())
                .setDeviceFeature(alSupportedFeature.getLogName());

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo)) {
            serviceInfo.setEventId("99999");
            LoggerWrapper.logAction(action, serviceInfo, null);
        } else {
            SpLog.debug(logTag, "sendAudioDeviceSupportedFeatureLog: serviceInfo == null");
        }
    }

    public void displayedDialog(@NonNull AlDisplayedDialogTarget alDisplayedDialogTarget) {
        // The dialog target is dereferenced before any device check, so it must be non-null. A
        // null device is only caught later, through getServiceInfo.
        SongPalDisplayedDialogAction action = new SongPalDisplayedDialogAction()
                .setTargetId(alDisplayedDialogTarget.getLabel())
                .setEventId(AlEventName.DISPLAYED_DIALOG_AUDIO_DEVICE.getWireValue());
        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo)) {
            serviceInfo.setEventId("99999");
            LoggerWrapper.logAction(action, serviceInfo, null);
        } else {
            SpLog.debug(logTag, "displayedDialog: serviceInfo == null");
        }
    }
}

/*
 * Records analytics action logs for one Wi-Fi multi-channel speaker group. Each handler checks its
 * inputs and builds a SongPal action object describing the event. It then gets service info for
 * the group from the foundation, stamps it with an event id and hands both to
 * LoggerWrapper.logAction. Screen entry and exit go through LoggerWrapper's shared screen state,
 * which tracks the current screen and how long it was shown, so that quick flicker between screens
 * is not logged. Most handlers return without logging when the group, the foundation or the
 * group's device in the registry is absent.
 */
package com.draratro.songpal.app.actionlog;

import android.os.Looper;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.songpal.app.actionlog.format.action.SongPalClickAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalConnectGroupAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalConnectedGroupAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalDisplayAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalGroupedAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalPlayGroupAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalUngroupAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalUngroupedAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalUseAction;
import com.draratro.songpal.app.actionlog.format.action.SongPalViewScreenAction;
import com.draratro.songpal.app.actionlog.format.content.SongPalMusicMetaContentInfo;
import com.draratro.songpal.app.actionlog.format.serviceinfo.SongPalServiceInfo;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.actionlog.util.Utils;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlApplicationCategory;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFeature;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFunctionSource;
import com.draratro.songpal.app.j2objc.actionlog.param.AlProtocol;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlTransport;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.protocol.DlnaPlayerModel;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SafeArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.WorkerThreadOperationForbiddenException;

/**
 * Holds no mutable state of its own: both fields are final, so everything that carries over
 * between calls, such as the current screen and its entry time, lives in LoggerWrapper.
 */
public final class McGroupLog implements TargetLog {

    private static final String TAG = "McGroupLog";

    /**
     * Either field may be null, since the constructor does not check them. getServiceInfo returns
     * null in that case, and every handler that reaches it then returns without logging.
     */
    private final McGroup group;
    private final Foundation foundation;


    public McGroupLog(McGroup group, Foundation foundation) {
        this.group = group;
        this.foundation = foundation;
    }

    /**
     * Returns null, after a warning, when the group or foundation is missing. Callers treat that
     * null as a reason to skip the log instead of failing.
     */
    private SongPalServiceInfo getServiceInfo() {
        if (group == null || foundation == null) {
            SpLog.warn(TAG, "getMcGroupInfo: mGroup = " + group + ", mFoundation = " + foundation);
            return null;
        }
        return Utils.createWifiMcGroupInfo(group, foundation);
    }

    @Override
    public void onEnteredScreen(final LoggableScreen screen) {
        // Calls from any other thread throw. This keeps the read, flicker check and update of
        // LoggerWrapper's screen state below on a single thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WorkerThreadOperationForbiddenException();
        }
        ArgsCheck.notNull(screen);
        SpLog.info(TAG, "enteredScreen(" + screen.getScreen() + " : " + screen + ")");

        // The entry time is captured before the flicker check. The duration read next feeds both
        // the flicker decision and the previous viewing time in the logged action.
        final long entryTime = System.currentTimeMillis();
        final long lastViewTimeInMs = LoggerWrapper.getScreenDuration();
        final AlScreen nextScreen = screen.getScreen();
        final AlScreen currentScreen = LoggerWrapper.getCurrentScreen();

        // Check flickering.
        if (LoggerWrapper.isFlicker(nextScreen, currentScreen, lastViewTimeInMs)) {
            // Returning here happens before the screen state is updated, so a flickering entry
            // leaves the current screen and its entry time unchanged.
            SpLog.debug(TAG, "enteredScreen: Flicker. Do NOT log.");
            return;
        }

        // Update the fields used for determining flicker.
        LoggerWrapper.updateScreenIds(nextScreen, currentScreen);
        LoggerWrapper.setCurrentScreen(nextScreen, entryTime);

        // ViewScreen
        final SongPalViewScreenAction action = new SongPalViewScreenAction()
                .setPreviousViewingTime(lastViewTimeInMs);
        // The screen state above is already updated, so this entry still counts for flicker
        // detection and the next screen's duration even if no log is sent because service info is
        // missing.
        final SongPalServiceInfo serviceInfo = getServiceInfo();
        if (!SafeArgsCheck.allNotNull(serviceInfo)) {
            SpLog.debug(TAG, "enteredScreen: serviceInfo == null");
            return;
        }
        // Each handler sets its own event id on the service info just before logging; this one
        // marks a screen view.
        serviceInfo.setEventId("11003");

        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    @Override
    public void onLeftScreen(LoggableScreen screen) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WorkerThreadOperationForbiddenException();
        }
        ArgsCheck.notNull(screen);
        SpLog.info(TAG, "leftFromScreen(" + screen.getScreen() + " : " + screen + ")");
        // Nothing is logged on leaving; only LoggerWrapper's screen tracking is told about the
        // exit.
        LoggerWrapper.screenExited(screen);
    }

    /**
     * Logs the completed creation of the group. It needs the group, the foundation and the group's
     * device to be present.
     */
    public void groupCreated() {
        if (!SafeArgsCheck.allNotNull(group, foundation)) {
            SpLog.debug(TAG, "groupCreated: mGroup = " + group + ", mFoundation = " + foundation);
            return;
        }

        // The device lookup is only checked for presence; the logged details come from
        // getServiceInfo, not from this device object.
        if (!SafeArgsCheck.allNotNull(foundation.getDeviceRegistry().getDevice(group.getDeviceId()))) {
            SpLog.debug(TAG, "groupCreated: device == null");
            return;
        }

        // The protocol is fixed for group actions rather than read from the group or device.
        AlProtocol protocol = AlProtocol.WIFI_MULTI_CHANNEL;

        SongPalGroupedAction action = new SongPalGroupedAction()
                .setProtocol(protocol.getWireValue());

        final SongPalServiceInfo serviceInfo = getServiceInfo();
        if (!SafeArgsCheck.allNotNull(serviceInfo)) {
            SpLog.debug(TAG, "groupCreated: serviceInfo == null");
            return;
        }
        serviceInfo.setEventId("21001");

        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    /**
     * Same checks and protocol as groupCreated; only the action class and event id differ, marking
     * a finished ungrouping.
     */
    public void groupDissolved() {
        if (!SafeArgsCheck.allNotNull(group, foundation)) {
            SpLog.debug(TAG, "groupDissolved: mGroup = " + group + ", mFoundation = " + foundation);
            return;
        }

        if (!SafeArgsCheck.allNotNull(foundation.getDeviceRegistry().getDevice(group.getDeviceId()))) {
            SpLog.debug(TAG, "groupDissolved: device == null");
            return;
        }

        AlProtocol protocol = AlProtocol.WIFI_MULTI_CHANNEL;

        SongPalUngroupedAction action = new SongPalUngroupedAction()
                .setProtocol(protocol.getWireValue());

        final SongPalServiceInfo serviceInfo = getServiceInfo();
        if (!SafeArgsCheck.allNotNull(serviceInfo)) {
            SpLog.debug(TAG, "groupDissolved: serviceInfo == null");
            return;
        }
        serviceInfo.setEventId("21003");

        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    /**
     * Logs a request to ungroup, as opposed to groupDissolved, which logs the completed
     * ungrouping. The two differ only in action class and event id.
     */
    public void tryDissolveGroup() {
        if (!SafeArgsCheck.allNotNull(group, foundation)) {
            SpLog.debug(TAG, "tryDissolveGroup: mGroup = " + group + ", mFoundation = " + foundation);
            return;
        }

        if (!SafeArgsCheck.allNotNull(foundation.getDeviceRegistry().getDevice(group.getDeviceId()))) {
            SpLog.debug(TAG, "tryDissolveGroup: device == null");
            return;
        }

        AlProtocol protocol = AlProtocol.WIFI_MULTI_CHANNEL;

        SongPalUngroupAction action = new SongPalUngroupAction()
                .setProtocol(protocol.getWireValue());

        final SongPalServiceInfo serviceInfo = getServiceInfo();
        if (!SafeArgsCheck.allNotNull(serviceInfo)) {
            SpLog.debug(TAG, "tryDissolveGroup: serviceInfo == null");
            return;
        }
        serviceInfo.setEventId("21002");

        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    /**
     * No log is produced for a voice search keyword on a group.
     */
    @Override
    public void onVoiceSearchedKeyword() {
    }

    /**
     * No log is produced for an application category selection on a group.
     */
    @Override
    public void onApplicationCategorySelected(AlApplicationCategory category) {
    }

    @Override
    public void onDashboardPanelSelected(DashboardPanel panel) {
        SpLog.verbose(TAG, "functionSelected( " + panel + " )");
        // The panel is checked alongside the group and foundation, because its protocol and panel
        // type are read unguarded when the action is built below.
        if (!SafeArgsCheck.allNotNull(group, foundation, panel)) {
            SpLog.debug(TAG, "functionSelected: mGroup = " + group + ", mFoundation = " + foundation + ", panel = " + panel);
            return;
        }

        if (!SafeArgsCheck.allNotNull(foundation.getDeviceRegistry().getDevice(group.getDeviceId()))) {
            SpLog.debug(TAG, "functionSelected: device == null");
            return;
        }

        // The panel's protocol and panel type are converted to their log values. The panel was
        // checked for null above.
        final SongPalUseAction logAction = new SongPalUseAction()
                .setProtocol(AlProtocol.fromProtocol(panel.getProtocol()).getWireValue())
                .setTargetId(AlUtils.toDashboardPanel(panel.getPanelType()).getLabel());

        final SongPalServiceInfo serviceInfo = getServiceInfo();
        if (!SafeArgsCheck.allNotNull(serviceInfo)) {
            SpLog.debug(TAG, "functionSelected: serviceInfo == null");
            return;
        }
        // The use action's target id is the panel label from AlUtils, and its protocol comes from
        // the panel itself rather than the fixed group protocol.
        serviceInfo.setEventId("20013");
        LoggerWrapper.logAction(logAction, serviceInfo, null);
    }

    /**
     * Showing a dashboard panel is not logged for a group.
     */
    @Override
    public void onDashboardPanelShown(DashboardPanel panel) {
    }

    /**
     * Selecting a feature is not logged for a group.
     */
    @Override
    public void onFeatureSelected(AlFeature feature) {
    }

    @Override
    public void onPlayingStatus(AlFunctionSource source, AlProtocol protocol) {
        // Google Cast sources are filtered out before anything is built. This handler reaches the
        // group and foundation only through getServiceInfo, so missing ones end the call there.
        if (source == AlFunctionSource.GOOGLE_CAST) {
            SpLog.debug(TAG, "MUST NOT upload logs related Google Cast.");
            return;
        }

        // The action carries both the device function id and the protocol passed in by the caller.
        SongPalPlayGroupAction action = new SongPalPlayGroupAction()
                .setDeviceFunctionId(source.getWireValue())
                .setProtocol(protocol.getWireValue());

        final SongPalServiceInfo serviceInfo = getServiceInfo();
        if (!SafeArgsCheck.allNotNull(serviceInfo)) {
            SpLog.debug(TAG, "contentPlayed: serviceInfo == null");
            return;
        }
        serviceInfo.setEventId("21008");

        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    @Override
    public void onPlayingMusicMetaUpdated(PlayerModel mediaPlayer) {
        SpLog.verbose(TAG, "playingMusicMetaUpdated");

        // A null player returns silently, while a null group is logged. A missing foundation is
        // caught later by getServiceInfo.
        if (mediaPlayer == null) {
            return;
        }

        if (group == null) {
            SpLog.debug(TAG, "playingMusicMetaUpdated: mGroup == null");
            return;
        }

        // The function source is derived from both the player's function source type and the DLNA
        // model's home network type.
        DlnaPlayerModel.HomeNetworkType type = mediaPlayer.getDlnaModel().getHomeNetworkType();
        AlFunctionSource functionSource = AlUtils.toFunctionSourceWithHomeNetwork(mediaPlayer.getFunctionSource().getType(), type);

        // This Cast check runs on the converted source, so it filters on the value that would be
        // logged.
        if (functionSource == AlFunctionSource.GOOGLE_CAST) {
            SpLog.debug(TAG, "MUST NOT upload logs related Google Cast.");
            return;
        }

        SongPalDisplayAction action = new SongPalDisplayAction()
                .setDeviceFunctionId(functionSource.getWireValue());

        final SongPalServiceInfo serviceInfo = getServiceInfo();
        if (!SafeArgsCheck.allNotNull(serviceInfo)) {
            SpLog.debug(TAG, "playingMusicMetaUpdated: serviceInfo == null");
            return;
        }

        serviceInfo.setEventId("12000");

        // This handler is the one that attaches contents: the playing music metadata goes in as
        // the single entry of a Contents list, while the other handlers pass null.
        final SongPalMusicMetaContentInfo songPalMusicMetaContentInfo =
                Utils.createPlayingMusicMetaInfo(mediaPlayer);
        final ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(songPalMusicMetaContentInfo);

        LoggerWrapper.logAction(action, serviceInfo, contents);
    }

    @Override
    public void onFeatureSetupBegun() {
        // The connect action's protocol field takes the IP transport's log name, not a protocol
        // wire value. This differs from onFeatureSetupFinished, which logs the protocol it is
        // given.
        AlTransport transport = AlTransport.IP;

        if (!SafeArgsCheck.allNotNull(group, foundation)) {
            SpLog.debug(TAG, "setupStarted: mGroup = " + group + ", mFoundation = " + foundation);
            return;
        }
        if (!SafeArgsCheck.allNotNull(foundation.getDeviceRegistry().getDevice(group.getDeviceId()))) {
            SpLog.debug(TAG, "setupStarted: device == null");
            return;
        }

        SongPalConnectGroupAction action = new SongPalConnectGroupAction()
                .setProtocol(transport.getLogName());

        final SongPalServiceInfo serviceInfo = getServiceInfo();
        if (!SafeArgsCheck.allNotNull(serviceInfo)) {
            SpLog.debug(TAG, "setupStarted: serviceInfo == null");
            return;
        }
        serviceInfo.setEventId("21006");
        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    @Override
    public void onFeatureSetupFinished(AlFeature feature, AlProtocol protocol) {
        // The protocol is required here because its wire value goes into the action.
        if (!SafeArgsCheck.allNotNull(group, foundation, protocol)) {
            SpLog.debug(TAG, "setupDone: mGroup = " + group + ", mFoundation = " + foundation + ", protocol = " + protocol);
            return;
        }
        if (!SafeArgsCheck.allNotNull(foundation.getDeviceRegistry().getDevice(group.getDeviceId()))) {
            SpLog.debug(TAG, "setupDone: device == null");
            return;
        }
        SongPalConnectedGroupAction action = new SongPalConnectedGroupAction()
                .setProtocol(protocol.getWireValue())
                .setFeature(feature.getWireValue());

        final SongPalServiceInfo serviceInfo = getServiceInfo();
        if (!SafeArgsCheck.allNotNull(serviceInfo)) {
            SpLog.debug(TAG, "setupDone: serviceInfo == null");
            return;
        }
        serviceInfo.setEventId("21007");

        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    @Override
    public void onUiPartSelected(AlUiPart uiPart) {
        // The part is logged at info level before the group and device checks, so clicks show up
        // in the log output even when no action log is sent.
        SpLog.info(TAG, "uiPartClicked(" + uiPart + ")");
        if (!SafeArgsCheck.allNotNull(group, foundation)) {
            SpLog.debug(TAG, "uiPartClicked: mGroup = " + group + ", mFoundation = " + foundation);
            return;
        }
        if (!SafeArgsCheck.allNotNull(foundation.getDeviceRegistry().getDevice(group.getDeviceId()))) {
            SpLog.debug(TAG, "uiPartClicked: device == null");
            return;
        }

        final SongPalClickAction logAction = new SongPalClickAction()
                .setTargetId(uiPart.getTrackingName());

        final SongPalServiceInfo serviceInfo = getServiceInfo();
        if (!SafeArgsCheck.allNotNull(serviceInfo)) {
            SpLog.debug(TAG, "uiPartClicked: serviceInfo == null");
            return;
        }
        serviceInfo.setEventId("11005");
        LoggerWrapper.logAction(logAction, serviceInfo, null);
    }
}

/*
 * Turns events on a music multi-room group into action-log records sent through LoggerWrapper.
 * Most handlers follow the same path. They check the group and foundation, then look up the
 * group's master device in the foundation's device registry. Next they build a SongPal action
 * object and fetch service info from getServiceInfo. Finally they stamp that info with an event id
 * and pass both to LoggerWrapper.logAction. Entering or leaving a screen also updates the screen
 * state that LoggerWrapper keeps (current screen, screen ids and viewing time), and those two
 * handlers refuse to run off the main thread.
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
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SafeArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.WorkerThreadOperationForbiddenException;

/**
 * Action log target for a music multi-room group.
 */
public final class MrGroupLog implements TargetLog {

    private static final String logTag = MrGroupLog.class.getSimpleName();

    /**
     * The group being logged and the foundation whose device registry resolves its master device.
     * The constructor stores them without checks, so either may be null, and several handlers test
     * them before use.
     */
    private final MrGroup mGroup;
    private final Foundation mFoundation;

    public MrGroupLog(MrGroup group, Foundation foundation) {
        mGroup = group;
        mFoundation = foundation;
    }

    /**
     * Builds the group's service info through Utils.createMrGroupInfo, or warns and returns null
     * when the group or foundation is missing. Every handler that sends a record calls it just
     * before logging and sets the event id on what it returns.
     */
    private SongPalServiceInfo getServiceInfo() {
        if (mGroup == null || mFoundation == null) {
            SpLog.warn(logTag, "getMrGroupInfo: mGroup = " + mGroup + ", mFoundation = " + mFoundation);
            return null;
        }

        return Utils.createMrGroupInfo(mGroup, mFoundation);
    }

    @Override
    public void onEnteredScreen(LoggableScreen screen) {
        // The screen bookkeeping below lives in LoggerWrapper's static state, so this may run only
        // on the main thread. A call from a worker thread throws instead of logging.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WorkerThreadOperationForbiddenException();
        }

        ArgsCheck.notNull(screen);

        SpLog.info(logTag, "enteredScreen(" + screen.getScreen() + " : " + screen + ")");

        // Taken before any state changes and handed to setCurrentScreen together with the entered
        // screen.
        final long currentTime = System.currentTimeMillis();
        // Read before setCurrentScreen stores the new screen and time, and sent as the action's
        // previous viewing time.
        final long previousViewingTime = LoggerWrapper.getScreenDuration();
        // previousScreen holds the screen being entered, taken from the argument, while
        // currentScreen is the one LoggerWrapper still holds from before this call.
        final AlScreen previousScreen = screen.getScreen();
        final AlScreen currentScreen = LoggerWrapper.getCurrentScreen();
        // A flicker returns before any state update, so the stored screen, ids and time stay as
        // they were and no record is sent.
        if (LoggerWrapper.isFlicker(previousScreen, currentScreen, previousViewingTime)) {
            SpLog.debug(logTag, "enteredScreen: Flicker. Do NOT log.");
            return;
        }

        LoggerWrapper.updateScreenIds(previousScreen, currentScreen);
        LoggerWrapper.setCurrentScreen(previousScreen, currentTime);

        SongPalViewScreenAction action = new SongPalViewScreenAction()
                .setPreviousViewingTime(previousViewingTime);

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo) == false) {
            SpLog.debug(logTag, "enteredScreen: serviceInfo == null");
            return;
        }
        // The view record is sent here, before the master-device lookup below, so the screen view
        // is logged even when the group's master is not in the registry.
        serviceInfo.setEventId("11003");
        LoggerWrapper.logAction(action, serviceInfo, null);

        if (SafeArgsCheck.allNotNull(mGroup, mFoundation) == false) {
            SpLog.warn(logTag, "enteredScreen: mGroup = " + mGroup + ", mFoundation = " + mFoundation);
            return;
        }

        final Device device = mFoundation.getDeviceRegistry().getDevice(mGroup.masterId);
        if (SafeArgsCheck.allNotNull(device) == false) {
            SpLog.warn(logTag, "enteredScreen: device == null");
            return;
        }

        /* Nothing to do */
    }

    @Override
    public void onLeftScreen(LoggableScreen screen) {
        // Same main-thread rule as onEnteredScreen. Leaving a screen only hands it to
        // LoggerWrapper.screenExited and sends no group record from here.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WorkerThreadOperationForbiddenException();
        }

        ArgsCheck.notNull(screen);

        SpLog.info(logTag, "leftFromScreen(" + screen.getScreen() + " : " + screen + ")");

        LoggerWrapper.screenExited(screen);
    }

    @Override
    public void onPlayingMusicMetaUpdated(PlayerModel model) {
        // A null model is ignored quietly, before any log line is written.
        if (model == null) {
            return;
        }

        SpLog.verbose(logTag, "playingMusicMetaUpdated");

        ArgsCheck.notNull(model);
        // Only the group is needed here, and the master device is not looked up for music
        // metadata.
        if (mGroup == null) {
            SpLog.debug(logTag, "playingMusicMetaUpdated: mGroup == null");
            return;
        }

        // AlUtils combines the detected function source type with the DLNA home network type, and
        // the result is the function source that is tested and logged below.
        final DlnaPlayerModel.HomeNetworkType networkType = model.getDlnaModel().getHomeNetworkType();

        final AlFunctionSource targetId = AlUtils.toFunctionSourceWithHomeNetwork(
                model.getDetectedFunctionSource().getType(),
                networkType);

        // The Google Cast test is made on that combined value, before service info is built, so no
        // record leaves for that source.
        if (targetId == AlFunctionSource.GOOGLE_CAST) {
            SpLog.debug(logTag, "MUST NOT upload logs related Google Cast.");
            return;
        }

        SongPalDisplayAction action = new SongPalDisplayAction()
                .setDeviceFunctionId(targetId.getWireValue());

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo) == false) {
            SpLog.debug(logTag, "playingMusicMetaUpdated: serviceInfo == null");
            return;
        }
        serviceInfo.setEventId("12000");

        // The playing track's metadata goes in as the record's contents. This is the only handler
        // in this class that passes contents rather than null.
        SongPalMusicMetaContentInfo playingMusicMetaInfo = Utils.createPlayingMusicMetaInfo(model);
        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(playingMusicMetaInfo);

        LoggerWrapper.logAction(action, serviceInfo, contents);
    }

    @Override
    public void onPlayingStatus(AlFunctionSource targetId, AlProtocol protocol) {
        // Google Cast is filtered first, before the registry is read.
        if (targetId == AlFunctionSource.GOOGLE_CAST) {
            SpLog.debug(logTag, "MUST NOT upload logs related Google Cast.");
            return;
        }

        // A record is sent only while the group's master device is in the registry.
        final Device device = mFoundation.getDeviceRegistry().getDevice(mGroup.masterId);
        if (device == null) {
            SpLog.debug(logTag, "contentPlayed: device == null");
            return;
        }

        // protocol must be non-null, since its wire value is read when the action is built.
        SongPalPlayGroupAction action = new SongPalPlayGroupAction()
                .setDeviceFunctionId(targetId.getWireValue())
                .setProtocol(protocol.getWireValue());

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo) == false) {
            SpLog.debug(logTag, "contentPlayed: serviceInfo == null");
            return;
        }
        serviceInfo.setEventId("21008");
        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    @Override
    public void onUiPartSelected(AlUiPart uiPart) {
        SpLog.info(logTag, "uiPartClicked(" + uiPart + ")");

        if (SafeArgsCheck.allNotNull(mGroup, mFoundation) == false) {
            SpLog.debug(logTag, "uiPartClicked: mGroup = " + mGroup + ", mFoundation = " + mFoundation);
            return;
        }
        // uiPart must be non-null here. The event needs the master device to be registered.
        final Device device = mFoundation.getDeviceRegistry().getDevice(mGroup.masterId);
        if (SafeArgsCheck.allNotNull(device) == false) {
            SpLog.debug(logTag, "uiPartClicked: device == null");
            return;
        }

        // The UI part's tracking name becomes the click target.
        SongPalClickAction action = new SongPalClickAction()
                .setTargetId(uiPart.getTrackingName());
        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo) == false) {
            SpLog.debug(logTag, "uiPartClicked: serviceInfo == null");
            return;
        }
        serviceInfo.setEventId("11005");
        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    @Override
    public void onApplicationCategorySelected(AlApplicationCategory applicationCategory) {

    }

    @Override
    public void onFeatureSetupBegun() {
        // The start of setup is always logged with the IP transport. Its log name, not a wire
        // value, fills the protocol field.
        final AlTransport transport = AlTransport.IP;

        if (SafeArgsCheck.allNotNull(mGroup, mFoundation) == false) {
            SpLog.debug(logTag, "setupStarted: mGroup = " + mGroup + ", mFoundation = " + mFoundation);
            return;
        }

        final Device device = mFoundation.getDeviceRegistry().getDevice(mGroup.masterId);
        if (SafeArgsCheck.allNotNull(device) == false) {
            SpLog.debug(logTag, "setupStarted: device == null");
            return;
        }

        SongPalConnectGroupAction action = new SongPalConnectGroupAction()
                .setProtocol(transport.getLogName());

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo) == false) {
            SpLog.debug(logTag, "setupStarted: serviceInfo == null");
            return;
        }
        serviceInfo.setEventId("21006");
        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    @Override
    public void onFeatureSetupFinished(AlFeature feature, AlProtocol protocol) {
        ArgsCheck.notNull(feature);

        // feature goes through ArgsCheck, whereas a null protocol, group or foundation just ends
        // the call with a debug line and no record.
        if (SafeArgsCheck.allNotNull(mGroup, mFoundation, protocol) == false) {
            SpLog.debug(logTag, "setupDone: mGroup = " + mGroup + ", mFoundation = " + mFoundation + ", protocol = " + protocol);
            return;
        }

        final Device device = mFoundation.getDeviceRegistry().getDevice(mGroup.masterId);
        if (SafeArgsCheck.allNotNull(device) == false) {
            SpLog.debug(logTag, "setupDone: device == null");
            return;
        }

        SongPalConnectedGroupAction action = new SongPalConnectedGroupAction()
                .setProtocol(protocol.getWireValue())
                .setFeature(feature.getWireValue());

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo) == false) {
            SpLog.debug(logTag, "setupDone: serviceInfo == null");
            return;
        }
        serviceInfo.setEventId("21007");
        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    @Override
    public void onDashboardPanelSelected(DashboardPanel panel) {
        SpLog.verbose(logTag, "functionSelected( " + panel + " )");

        if (SafeArgsCheck.allNotNull(mGroup, mFoundation, panel) == false) {
            SpLog.debug(logTag, "functionSelected: mGroup = " + mGroup + ", mFoundation = " + mFoundation + ", panel = " + panel);
            return;
        }

        Device device = mFoundation.getDeviceRegistry().getDevice(mGroup.masterId);
        if (SafeArgsCheck.allNotNull(device) == false) {
            SpLog.debug(logTag, "functionSelected: device == null");
            return;
        }

        // Both fields come from the panel. The protocol is mapped through AlProtocol.fromProtocol,
        // and the panel type is mapped through AlUtils.toDashboardPanel, whose label becomes the
        // target id.
        SongPalUseAction action = new SongPalUseAction()
                .setProtocol(AlProtocol.fromProtocol(panel.getProtocol()).getWireValue())
                .setTargetId(AlUtils.toDashboardPanel(panel.getPanelType()).getLabel());

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo) == false) {
            SpLog.debug(logTag, "functionSelected: serviceInfo == null");
            return;
        }
        serviceInfo.setEventId("20013");
        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    @Override
    public void onDashboardPanelShown(DashboardPanel panel) {

    }

    @Override
    public void onFeatureSelected(AlFeature feature) {
    }

    @Override
    public void onVoiceSearchedKeyword() {

    }

    /**
     * Takes no arguments and always reports the MUSIC_MULTI_ROOM protocol with the grouped action
     * and its own event id, once the master device is found.
     */
    public void groupCreated() {
        if (SafeArgsCheck.allNotNull(mGroup, mFoundation) == false) {
            SpLog.debug(logTag, "groupCreated: mGroup = " + mGroup + ", mFoundation = " + mFoundation);
            return;
        }

        Device device = mFoundation.getDeviceRegistry().getDevice(mGroup.masterId);
        if (SafeArgsCheck.allNotNull(device) == false) {
            SpLog.debug(logTag, "groupCreated: device == null");
            return;
        }

        SongPalGroupedAction action = new SongPalGroupedAction()
                .setProtocol(AlProtocol.MUSIC_MULTI_ROOM.getWireValue());

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo) == false) {
            SpLog.debug(logTag, "groupCreated: serviceInfo == null");
            return;
        }
        serviceInfo.setEventId("21001");
        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    /**
     * Same flow as groupCreated, but with the ungrouped action and a different event id.
     */
    public void groupDissolved() {
        if (SafeArgsCheck.allNotNull(mGroup, mFoundation) == false) {
            SpLog.debug(logTag, "groupDissolved: mGroup = " + mGroup + ", mFoundation = " + mFoundation);
            return;
        }

        Device device = mFoundation.getDeviceRegistry().getDevice(mGroup.masterId);
        if (SafeArgsCheck.allNotNull(device) == false) {
            SpLog.debug(logTag, "groupDissolved: device == null");
            return;
        }

        SongPalUngroupedAction action = new SongPalUngroupedAction()
                .setProtocol(AlProtocol.MUSIC_MULTI_ROOM.getWireValue());

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo) == false) {
            SpLog.debug(logTag, "groupDissolved: serviceInfo == null");
            return;
        }
        serviceInfo.setEventId("21003");
        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    /**
     * Sends the ungroup action, which is distinct from the ungrouped action of groupDissolved,
     * with the same fixed protocol and its own event id.
     */
    public void tryDissolveGroup() {
        if (mGroup == null) {
            SpLog.debug(logTag, "tryDissolveGroup: mGroup == null");
            return;
        }

        Device device = mFoundation.getDeviceRegistry().getDevice(mGroup.masterId);
        if (SafeArgsCheck.allNotNull(device) == false) {
            SpLog.debug(logTag, "tryDissolveGroup: device == null");
            return;
        }

        SongPalUngroupAction action = new SongPalUngroupAction()
                .setProtocol(AlProtocol.MUSIC_MULTI_ROOM.getWireValue());

        SongPalServiceInfo serviceInfo = getServiceInfo();
        if (SafeArgsCheck.allNotNull(serviceInfo) == false) {
            SpLog.debug(logTag, "tryDissolveGroup: serviceInfo == null");
            return;
        }
        serviceInfo.setEventId("21002");
        LoggerWrapper.logAction(action, serviceInfo, null);
    }
}

/*
 * Records action logs with BTBC event names for one device, implementing the TargetLog callbacks.
 * Each logging method builds a SongPal action, pairs it with service info from
 * Utils.createBtBroadcastInfo(device) with event id set to "99999", and passes both to
 * LoggerWrapper.logAction. Screen entry and exit may run only on the main looper. Entry reads and
 * updates LoggerWrapper's shared current-screen state and duration, and skips flickers before
 * touching that state. Music meta events report whatever item was last stored through
 * setPlayItemInfo.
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
import com.draratro.songpal.app.j2objc.actionlog.param.AlEventName;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFeature;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFunctionSource;
import com.draratro.songpal.app.j2objc.actionlog.param.AlProtocol;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlTransport;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.localplayer.playbackservice.PlayItemInfo;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.util.ArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.WorkerThreadOperationForbiddenException;

public final class BtBcGroupLog implements TargetLog {
	private static final String TAG = "BtBcGroupLog";

    /**
     * The device that feeds every service info and whose tandem connections decide the transport
     * reported when feature setup begins.
     */
    private final Device device;

    /**
     * Holds the item last passed to setPlayItemInfo and stays null until then. Only
     * onPlayingMusicMetaUpdated reads it.
     */
    private PlayItemInfo playItemInfo;

    public BtBcGroupLog(final Device device) {
        this.device = device;
    }

    /**
     * SPP is checked first, so a device with both SPP and BLE tandems reports SPP. A device with
     * neither reports UNKNOWN.
     */
    private AlTransport resolveTransport(final Device device) {
        if (device.getTandem(Transport.SPP) != null) {
            return AlTransport.SPP;
        } else if (device.getTandem(Transport.BLE) != null) {
            return AlTransport.BLE;
        }
        return AlTransport.UNKNOWN;
    }

    @Override
    public void onEnteredScreen(LoggableScreen screen) {
        // Entry is allowed only on the main thread's looper. Any other thread gets
        // WorkerThreadOperationForbiddenException before LoggerWrapper state is read or changed.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WorkerThreadOperationForbiddenException();
        }
        SpLog.info(TAG, "enteredScreen(" + screen.getScreen() + " : " + screen + ")");

        // Taken before the flicker check and stored by setCurrentScreen as the new screen's start
        // time.
        long enteredScreenTime  = System.currentTimeMillis();
        // Duration of the screen being left, read before setCurrentScreen replaces it. It becomes
        // this event's previousViewingTime.
        long previousViewingTime = LoggerWrapper.getScreenDuration();

        AlScreen currentScreen = screen.getScreen();
        AlScreen latestDisplayedScreen = LoggerWrapper.getCurrentScreen();
        // On a flicker the method returns early, leaving LoggerWrapper's current screen and start
        // time unchanged and logging nothing.
        if (LoggerWrapper.isFlicker(currentScreen, latestDisplayedScreen, previousViewingTime)) {
            SpLog.debug(TAG, "enteredScreen: Flicker. Do NOT log.");
            return;
        }

        // latestDisplayedScreen was captured before setCurrentScreen overwrites the current screen
        // with currentScreen and enteredScreenTime, so updateScreenIds still sees the old screen.
        LoggerWrapper.updateScreenIds(currentScreen, latestDisplayedScreen);
        LoggerWrapper.setCurrentScreen(currentScreen, enteredScreenTime);

        // Null contents means no content items go with this event. Every other event in this class
        // follows the same action, service info and "99999" pattern.
        LoggerWrapper.logAction(new SongPalViewScreenAction()
                        .setEventId(AlEventName.DISPLAYED_SCREEN_BTBC.getWireValue())
                        .setPreviousViewingTime(previousViewingTime),
                Utils.createBtBroadcastInfo(device).setEventId("99999"), null);
    }

    @Override
    public void onLeftScreen(LoggableScreen screen) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WorkerThreadOperationForbiddenException();
        }
        // The null check comes after the thread check, so a call from a worker thread fails on the
        // thread check first.
        ArgsCheck.notNull(screen);
        SpLog.info(TAG, "leftFromScreen(" + screen.getScreen() + " : " + screen + ")");

        // Exit bookkeeping is left to LoggerWrapper, and no action is logged here.
        LoggerWrapper.screenExited(screen);
    }

    /**
     * Voice search, dashboard panel shown, feature selected and application category selected are
     * empty callbacks that log nothing for this target.
     */
    @Override
    public void onVoiceSearchedKeyword() { }

    @Override
    public void onDashboardPanelShown(DashboardPanel dashboardPanel) { }

    @Override
    public void onDashboardPanelSelected(DashboardPanel dashboardPanel) {
        // Protocol is the wire value of the panel's protocol mapped through
        // AlProtocol.fromProtocol. Target id is the label of the panel type mapped by
        // AlUtils.toDashboardPanel.
        LoggerWrapper.logAction(new SongPalUseAction()
                .setEventId(AlEventName.SELECTED_DASHBOARD_PANEL_BTBC.getWireValue())
                .setProtocol(AlProtocol.fromProtocol(dashboardPanel.getProtocol()).getWireValue())
                .setTargetId(AlUtils.toDashboardPanel(dashboardPanel.getPanelType()).getLabel()),
                Utils.createBtBroadcastInfo(device).setEventId("99999"), null);

    }

    @Override
    public void onFeatureSelected(AlFeature feature) { }

    @Override
    public void onFeatureSetupBegun() {
        // The protocol field carries resolveTransport's log name, not an AlProtocol wire value.
        // For example, a device with an SPP tandem gives AlTransport.SPP's log name.
        LoggerWrapper.logAction(new SongPalConnectGroupAction()
                .setEventId(AlEventName.BEGINNING_FEATURES_SETUP_BTBC.getWireValue())
                .setProtocol(resolveTransport(device).getLogName()),
                Utils.createBtBroadcastInfo(device).setEventId("99999"), null);
    }

    @Override
    public void onFeatureSetupFinished(AlFeature feature,
                                       AlProtocol protocol) {
        // Feature and protocol are taken as given by the caller and logged as wire values.
        LoggerWrapper.logAction(new SongPalConnectedGroupAction()
                        .setEventId(AlEventName.FINISHED_FEATURE_SETUP_BTBC.getWireValue())
                        .setFeature(feature.getWireValue())
                        .setProtocol(protocol.getWireValue()),
                Utils.createBtBroadcastInfo(device).setEventId("99999"), null);
    }

    @Override
    public void onApplicationCategorySelected(AlApplicationCategory category) { }

    @Override
    public void onUiPartSelected(AlUiPart uiPart) {
        // Target id is the tracking name of the selected UI part.
        LoggerWrapper.logAction(new SongPalClickAction()
                        .setEventId(AlEventName.SELECTED_UI_BTBC.getWireValue())
                        .setTargetId(uiPart.getTrackingName()),
                Utils.createBtBroadcastInfo(device).setEventId("99999"), null);
    }

    @Override
    public void onPlayingMusicMetaUpdated(PlayerModel playerModel) {
        SongPalDisplayAction action = new SongPalDisplayAction()
                .setEventId(AlEventName.PLAYING_MUSIC_META_BTBC.getWireValue());
        SongPalServiceInfo serviceInfo = Utils.createBtBroadcastInfo(device).setEventId("99999");
        // Meta info is built from the held playItemInfo, whatever setPlayItemInfo last stored. The
        // contents list carries this single entry.
        SongPalMusicMetaContentInfo musicMetaInfo = Utils.createPlayItemMetaInfo(playItemInfo);
        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(musicMetaInfo);
        LoggerWrapper.logAction(action, serviceInfo, contents);
    }

    @Override
    public void onPlayingStatus(AlFunctionSource functionSource,
                                AlProtocol protocol) {
        // A Google Cast function source returns before any action is built. Every other source
        // logs PLAYING_STATUS_BTBC.
        if (functionSource == AlFunctionSource.GOOGLE_CAST) {
            SpLog.debug(TAG, "MUST NOT upload logs related Google Cast.");
            return;
        }
        LoggerWrapper.logAction(new SongPalPlayGroupAction()
                .setEventId(AlEventName.PLAYING_STATUS_BTBC.getWireValue())
                .setDeviceFunctionId(functionSource.getWireValue())
                .setProtocol(protocol.getWireValue()),
                Utils.createBtBroadcastInfo(device).setEventId("99999"), null);
    }

    /**
     * Package-private path that logs a displayed screen without onEnteredScreen's thread check,
     * flicker filter or screen-state update. previousViewingTime is whatever duration
     * LoggerWrapper currently reports.
     */
    void logDisplayedScreen() {
        long previousViewingTime = LoggerWrapper.getScreenDuration();

        LoggerWrapper.logAction(new SongPalViewScreenAction()
                        .setEventId(AlEventName.DISPLAYED_SCREEN_BTBC.getWireValue())
                        .setPreviousViewingTime(previousViewingTime),
                Utils.createBtBroadcastInfo(device).setEventId("99999"), null);
    }

    public void logGrouped() {
        // Grouped, ungrouped and ungrouping events report SONGPAL_BLE whatever tandems the device
        // has.
        LoggerWrapper.logAction(new SongPalGroupedAction()
                        .setEventId(AlEventName.GROUPED_BTBC.getWireValue())
                        .setProtocol(AlProtocol.SONGPAL_BLE.getWireValue()),
                Utils.createBtBroadcastInfo(device).setEventId("99999"), null);
    }

    public void logUngrouped() {
        LoggerWrapper.logAction(new SongPalUngroupedAction()
                        .setEventId(AlEventName.UNGROUPED_BTBC.getWireValue())
                        .setProtocol(AlProtocol.SONGPAL_BLE.getWireValue()),
                Utils.createBtBroadcastInfo(device).setEventId("99999"), null);
    }

    /**
     * Replaces the held item; passing null clears it for later meta events.
     */
    public void setPlayItemInfo(PlayItemInfo mPlayItemInfo) {
        this.playItemInfo = mPlayItemInfo;
    }

    public void logUngrouping() {
        LoggerWrapper.logAction(new SongPalUngroupAction()
                        .setEventId(AlEventName.UNGROUPING_BTBC.getWireValue())
                        .setProtocol(AlProtocol.SONGPAL_BLE.getWireValue()),
                Utils.createBtBroadcastInfo(device).setEventId("99999"), null);
    }
}

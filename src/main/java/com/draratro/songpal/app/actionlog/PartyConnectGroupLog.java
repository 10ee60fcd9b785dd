/*
 * Turns party connect UI and grouping callbacks into action-log events and hands each one to
 * LoggerWrapper.logAction. Each event pairs an action object, stamped with an AlEventName wire
 * value, with service info from Utils.createPartyConnectInfo for the one device given at
 * construction. Screen entry also reads and updates the current-screen state held by
 * LoggerWrapper, and drops screen changes that count as flicker. Music metadata is logged only
 * after setPlayItemInfo has stored a play item, so that call must come before
 * onPlayingMusicMetaUpdated can produce anything.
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
import com.draratro.songpal.app.j2objc.actionlog.param.AlDashboardPanel;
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

import javax.annotation.Nonnull;

/**
 * Sends action-log events for the party connect feature. Every event carries service info built
 * from the device, with EVENT_ID as its event id.
 */
public final class PartyConnectGroupLog implements TargetLog {

    private static final String TAG = PartyConnectGroupLog.class.getSimpleName();

    private static final String EVENT_ID = "99999";

    /**
     * Fixed for the life of this logger; every event's service info is built from it.
     */
    private final Device device;
    /**
     * Null until setPlayItemInfo is called. Only that method writes it, so once set it stays until
     * it is replaced.
     */
    private PlayItemInfo playItemInfo;

    public PartyConnectGroupLog(@Nonnull Device device) {
        this.device = device;
    }

    /**
     * SPP is checked first, so a device with both an SPP and a BLE tandem reports SPP. UNKNOWN is
     * returned when neither transport is available. Only onFeatureSetupBegun uses this; the
     * grouping events set their protocol directly.
     */
    private AlTransport resolveTransport(@Nonnull Device device) {
        if (device.getTandem(Transport.SPP) != null) {
            return AlTransport.SPP;
        } else if (device.getTandem(Transport.BLE) != null) {
            return AlTransport.BLE;
        }
        return AlTransport.UNKNOWN;
    }

    @Override
    public void onEnteredScreen(@Nonnull LoggableScreen screen) {
        // Screen tracking in LoggerWrapper is shared state. Only this method and onLeftScreen
        // refuse to run off the main looper; the other callbacks do not check.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WorkerThreadOperationForbiddenException();
        }

        SpLog.info(TAG, "enteredScreen(" + screen.getScreen() + " : " + screen + ")");
        long entrance = System.currentTimeMillis();
        // Read before setCurrentScreen below, while prev is still the recorded current screen, so
        // the value sent as previous viewing time belongs to the screen being left.
        long previousViewingTime = LoggerWrapper.getScreenDuration();

        AlScreen next = screen.getScreen();
        AlScreen prev = LoggerWrapper.getCurrentScreen();
        // On flicker the method returns before the screen ids and current screen are updated, so
        // LoggerWrapper keeps prev as the current screen and no event is sent.
        if (LoggerWrapper.isFlicker(next, prev, previousViewingTime)) {
            SpLog.debug(TAG, "enteredScreen: Flicker. Do NOT log.");
            return;
        }
        LoggerWrapper.updateScreenIds(next, prev);
        LoggerWrapper.setCurrentScreen(next, entrance);

        SongPalViewScreenAction action = new SongPalViewScreenAction()
                .setEventId(AlEventName.DISPLAYED_SCREEN_PARTY_CONNECT.getWireValue())
                .setPreviousViewingTime(previousViewingTime);
        SongPalServiceInfo serviceInfo = Utils.createPartyConnectInfo(device)
                .setEventId(EVENT_ID);
        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    @Override
    public void onLeftScreen(@Nonnull LoggableScreen screen) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WorkerThreadOperationForbiddenException();
        }
        // The thread check runs before this null check, so a call from a worker thread throws the
        // thread exception even when screen is null.
        ArgsCheck.notNull(screen);

        SpLog.info(TAG, "leftFromScreen(" + screen.getScreen() + " : " + screen + ")");
        LoggerWrapper.screenExited(screen);
    }

    /**
     * Left empty, so voice searches produce no party connect event.
     */
    @Override
    public void onVoiceSearchedKeyword() {

    }

    /**
     * Left empty, so feature selection produces no party connect event.
     */
    @Override
    public void onFeatureSelected(@Nonnull AlFeature feature) {

    }

    @Override
    public void onFeatureSetupBegun() {
        // The protocol comes from the device's live tandems through resolveTransport.
        // onFeatureSetupFinished instead takes its protocol from the caller.
        SongPalConnectGroupAction action = new SongPalConnectGroupAction()
                .setEventId(AlEventName.BEGINNING_FEATURES_SETUP_PARTY_CONNECT.getWireValue())
                .setProtocol(resolveTransport(device).getLogName());
        SongPalServiceInfo serviceInfo = Utils.createPartyConnectInfo(device)
                .setEventId(EVENT_ID);
        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    @Override
    public void onFeatureSetupFinished(@Nonnull AlFeature feature, @Nonnull AlProtocol protocol) {
        SongPalConnectedGroupAction action = new SongPalConnectedGroupAction()
                .setEventId(AlEventName.FINISHED_FEATURE_SETUP_PARTY_CONNECT.getWireValue())
                .setFeature(feature.getWireValue())
                .setProtocol(protocol.getWireValue());
        SongPalServiceInfo serviceInfo = Utils.createPartyConnectInfo(device)
                .setEventId(EVENT_ID);
        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    /**
     * Left empty; only a panel selection, not a panel being shown, is logged.
     */
    @Override
    public void onDashboardPanelShown(@Nonnull DashboardPanel panel) {

    }

    @Override
    public void onPlayingStatus(@Nonnull AlFunctionSource functionSource, @Nonnull AlProtocol protocol) {
        // Checked before any event is built, so Google Cast playback is never logged, whatever the
        // protocol.
        if (functionSource == AlFunctionSource.GOOGLE_CAST) {
            SpLog.debug(TAG, "MUST NOT upload logs related Google Cast.");
            return;
        }

        SongPalPlayGroupAction action = new SongPalPlayGroupAction()
                .setEventId(AlEventName.PLAYING_STATUS_PARTY_CONNECT.getWireValue())
                .setDeviceFunctionId(functionSource.getWireValue())
                .setProtocol(protocol.getWireValue());
        SongPalServiceInfo serviceInfo = Utils.createPartyConnectInfo(device)
                .setEventId(EVENT_ID);
        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    @Override
    public void onPlayingMusicMetaUpdated(@Nonnull PlayerModel playerModel) {
        // playerModel is not read. The metadata comes only from the stored playItemInfo, so
        // nothing is logged until setPlayItemInfo has been called.
        if (playItemInfo == null) {
            return;
        }
        SongPalDisplayAction action = new SongPalDisplayAction()
                .setEventId(AlEventName.PLAYING_MUSIC_META_PARTY_CONNECT.getWireValue());
        SongPalServiceInfo serviceInfo = Utils.createPartyConnectInfo(device)
                .setEventId(EVENT_ID);
        SongPalMusicMetaContentInfo contentInfo = Utils.createPlayItemMetaInfo(playItemInfo);
        // This is the only event in the class that sends contents; all the others pass null.
        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(contentInfo);
        LoggerWrapper.logAction(action, serviceInfo, contents);
    }

    /**
     * Left empty, so application category choices produce no event.
     */
    @Override
    public void onApplicationCategorySelected(@Nonnull AlApplicationCategory category) {

    }

    @Override
    public void onUiPartSelected(@Nonnull AlUiPart uiPart) {
        SongPalClickAction action = new SongPalClickAction()
                .setEventId(AlEventName.SELECTED_UI_PARTY_CONNECT.getWireValue())
                .setTargetId(uiPart.getTrackingName());
        SongPalServiceInfo serviceInfo = Utils.createPartyConnectInfo(device)
                .setEventId(EVENT_ID);
        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    @Override
    public void onDashboardPanelSelected(@Nonnull DashboardPanel panel) {
        // Both the protocol and the target label are derived from the panel itself, so two panels
        // of the same type on different protocols log different protocol values.
        AlProtocol alProtocol = AlProtocol.fromProtocol(panel.getProtocol());
        AlDashboardPanel alDashboardPanel = AlUtils.toDashboardPanel(panel.getPanelType());
        SongPalUseAction action = new SongPalUseAction()
                .setEventId(AlEventName.SELECTED_DASHBOARD_PANEL_PARTY_CONNECT.getWireValue())
                .setProtocol(alProtocol.getWireValue())
                .setTargetId(alDashboardPanel.getLabel());
        SongPalServiceInfo serviceInfo = Utils.createPartyConnectInfo(device)
                .setEventId(EVENT_ID);
        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    /**
     * Sends the same displayed-screen event as onEnteredScreen, but skips the main-thread check
     * and the flicker test. It also leaves the screen ids and current screen in LoggerWrapper
     * unchanged, so repeated calls report whatever duration getScreenDuration returns each time.
     */
    void logDisplayedScreen() {
        long previousViewingTime = LoggerWrapper.getScreenDuration();
        SongPalViewScreenAction action = new SongPalViewScreenAction()
                .setEventId(AlEventName.DISPLAYED_SCREEN_PARTY_CONNECT.getWireValue())
                .setPreviousViewingTime(previousViewingTime);
        SongPalServiceInfo serviceInfo = Utils.createPartyConnectInfo(device)
                .setEventId(EVENT_ID);
        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    public void grouped() {
        AlEventName eventName = AlEventName.GROUPED_PARTY_CONNECT;
        // The protocol is fixed to SONGPAL_BLE here, unlike onFeatureSetupBegun, which asks
        // resolveTransport. A device grouped over SPP is still logged as BLE.
        AlProtocol alProtocol = AlProtocol.SONGPAL_BLE;
        SongPalServiceInfo serviceInfo = Utils.createPartyConnectInfo(device)
                .setEventId(EVENT_ID);
        SongPalGroupedAction action = new SongPalGroupedAction()
                .setEventId(eventName.getWireValue())
                .setProtocol(alProtocol.getWireValue());

        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    public void ungrouped() {
        // Logged when grouping has ended. It uses the same fixed SONGPAL_BLE protocol as grouped.
        AlEventName eventName = AlEventName.UNGROUPED_PARTY_CONNECT;
        AlProtocol alProtocol = AlProtocol.SONGPAL_BLE;
        SongPalServiceInfo serviceInfo = Utils.createPartyConnectInfo(device)
                .setEventId(EVENT_ID);
        SongPalUngroupedAction action = new SongPalUngroupedAction()
                .setEventId(eventName.getWireValue())
                .setProtocol(alProtocol.getWireValue());

        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    /**
     * Overwrites any earlier item. The next onPlayingMusicMetaUpdated call logs this item's
     * metadata.
     */
    public void setPlayItemInfo(@Nonnull PlayItemInfo playItemInfo) {
        this.playItemInfo = playItemInfo;
    }

    public void ungrouping() {
        // Marks the start of ungrouping, so it uses SongPalUngroupAction, while ungrouped, for the
        // finished state, uses SongPalUngroupedAction. Both carry the fixed SONGPAL_BLE protocol.
        AlEventName eventName = AlEventName.UNGROUPING_PARTY_CONNECT;
        AlProtocol alProtocol = AlProtocol.SONGPAL_BLE;
        SongPalServiceInfo serviceInfo = Utils.createPartyConnectInfo(device)
                .setEventId(EVENT_ID);
        SongPalUngroupAction action = new SongPalUngroupAction()
                .setEventId(eventName.getWireValue())
                .setProtocol(alProtocol.getWireValue());

        LoggerWrapper.logAction(action, serviceInfo, null);
    }
}

/*
 * Records action logs with BTMC event names, either for a group or for a single device,
 * implementing TargetLog. create picks the mode: when the group model's device id matches the
 * master id of an alive group in the foundation's registry, the logger holds that group and model;
 * otherwise it holds only the device. getServiceInfo builds group info or device info to match,
 * and each log call sends its action plus that info, with event id "99999", to
 * LoggerWrapper.logAction. Screen entry and exit run only on the main looper and share
 * LoggerWrapper's screen state. Music meta events need an item with a valid source id set through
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
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.group.BtMcGroup;
import com.draratro.songpal.localplayer.playbackservice.PlayItemInfo;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.util.SafeArgsCheck;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.WorkerThreadOperationForbiddenException;

import java.util.ArrayList;

public final class BtMcGroupLog implements TargetLog {
	private static final String TAG = "BtMcGroupLog";

    /**
     * Passed to Utils.createBtMcGroupInfo when group service info is built.
     */
    private final Foundation foundation;
    /**
     * btMcGroup and groupModel are both set by the group constructor and both null in device mode.
     */
    private final BtMcGroup btMcGroup;
    private final BtMcGroupModel groupModel;
    /**
     * Null in group mode; in device mode it is whatever create received.
     */
    private final Device device;

    private PlayItemInfo playItemInfo;

    /**
     * Group mode: device stays null, so resolveTransport yields UNKNOWN here.
     */
    private BtMcGroupLog(Foundation foundation, BtMcGroup btMcGroup,
                         BtMcGroupModel groupModel) {
        this.foundation = foundation;
        this.btMcGroup = btMcGroup;
        this.groupModel = groupModel;
        this.device = null;
    }

    /**
     * Device-mode constructor: the group fields are null, so getServiceInfo always takes the
     * createBtMultiChannelInfo branch.
     */
    private BtMcGroupLog(Foundation foundation, final Device device) {
        this.foundation = foundation;
        this.btMcGroup = null;
        this.groupModel = null;
        this.device = device;
    }

    private AlTransport resolveTransport(final Device device) {
        if (device == null) {
            // No device known, as in group mode: the transport is unknown.
            return AlTransport.UNKNOWN;
        }
        // With a device present, SPP is checked before BLE, and a device with neither tandem gives
        // UNKNOWN.
        if (device.getTandem(Transport.SPP) != null) {
            return AlTransport.SPP;
        } else if (device.getTandem(Transport.BLE) != null) {
            return AlTransport.BLE;
        } else {
            return AlTransport.UNKNOWN;
        }
    }

    /**
     * Group info is built only when both group fields are set. Otherwise createBtMultiChannelInfo
     * gets the held device and a null second argument.
     */
    private SongPalServiceInfo getServiceInfo() {
        if (btMcGroup != null && groupModel != null) {
            return Utils.createBtMcGroupInfo(foundation, btMcGroup, groupModel);
        } else {
            return Utils.createBtMultiChannelInfo(device, null);
        }
    }

    /**
     * The alive groups are copied into a new list before iterating, and the first group whose
     * master id matches wins. For example, if the model's device id is A and the alive masters are
     * B then A, the logger gets the second group. A null model, or no match, gives device mode
     * with the given device.
     */
    public static BtMcGroupLog create(Foundation foundation,
                                      BtMcGroupModel groupModel, Device device) {
        if (groupModel != null) {
            for (BtMcGroup group : new ArrayList<>(foundation.getBtMcGroupRegistry().getAliveGroups())) {
                // equals is called on the group's master id and compared with the id of the device
                // behind groupModel's device model.
                if (group.getMasterId().equals(groupModel.getDeviceModel().getDevice().getId())) {
                    return new BtMcGroupLog(foundation, group, groupModel);
                }
            }
        }
        return new BtMcGroupLog(foundation, device);
    }

    @Override
    public void onEnteredScreen(LoggableScreen screen) {
        // Any thread other than the main looper's gets WorkerThreadOperationForbiddenException
        // before LoggerWrapper state is touched.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WorkerThreadOperationForbiddenException();
        }
        SpLog.info(TAG, "enteredScreen(" + screen.getScreen() + " : " + screen + ")");

        long enteredScreenTime  = System.currentTimeMillis();
        // Read before setCurrentScreen replaces the current screen, so it is the duration of the
        // screen being left.
        long previousViewingTime = LoggerWrapper.getScreenDuration();

        AlScreen currentScreen = screen.getScreen();
        AlScreen latestDisplayedScreen = LoggerWrapper.getCurrentScreen();
        // A flicker returns without logging and leaves LoggerWrapper's current screen and its
        // start time unchanged.
        if (LoggerWrapper.isFlicker(currentScreen, latestDisplayedScreen, previousViewingTime)) {
            SpLog.debug(TAG, "enteredScreen: Flicker. Do NOT log.");
            return;
        }

        // The old screen was captured in latestDisplayedScreen before setCurrentScreen stores the
        // new screen and its entry time.
        LoggerWrapper.updateScreenIds(currentScreen, latestDisplayedScreen);
        LoggerWrapper.setCurrentScreen(currentScreen, enteredScreenTime);

        // getServiceInfo is rebuilt for each event, so group or device info always reflects this
        // logger's mode.
        LoggerWrapper.logAction(new SongPalViewScreenAction()
                        .setEventId(AlEventName.DISPLAYED_SCREEN_BTMC.getWireValue())
                        .setPreviousViewingTime(previousViewingTime),
                getServiceInfo().setEventId("99999"), null);
    }

    @Override
    public void onLeftScreen(LoggableScreen screen) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WorkerThreadOperationForbiddenException();
        }
        SpLog.info(TAG, "leftFromScreen(" + screen.getScreen() + " : " + screen + ")");

        // Exit bookkeeping is left to LoggerWrapper, and nothing is logged here.
        LoggerWrapper.screenExited(screen);
    }

    /**
     * Voice search, dashboard panel shown, feature selected and application category selected are
     * empty callbacks for this target.
     */
    @Override
    public void onVoiceSearchedKeyword() { }

    @Override
    public void onDashboardPanelShown(DashboardPanel dashboardPanel) { }

    @Override
    public void onDashboardPanelSelected(DashboardPanel dashboardPanel) {
        // Protocol is the panel's protocol mapped through AlProtocol.fromProtocol. Target id is
        // the label AlUtils gives the panel type.
        LoggerWrapper.logAction(new SongPalUseAction()
                        .setEventId(AlEventName.SELECTED_DASHBOARD_PANEL_BTMC.getWireValue())
                        .setProtocol(AlProtocol.fromProtocol(dashboardPanel.getProtocol()).getWireValue())
                        .setTargetId(AlUtils.toDashboardPanel(dashboardPanel.getPanelType()).getLabel()),
                getServiceInfo().setEventId("99999"), null);
    }

    @Override
    public void onFeatureSelected(AlFeature feature) { }

    @Override
    public void onFeatureSetupBegun() {
        // In group mode device is null, so this protocol is UNKNOWN.
        LoggerWrapper.logAction(new SongPalConnectGroupAction()
                        .setEventId(AlEventName.BEGINNING_FEATURES_SETUP_BTMC.getWireValue())
                        .setProtocol(resolveTransport(device).getLogName()),
                getServiceInfo().setEventId("99999"), null);
    }

    @Override
    public void onFeatureSetupFinished(AlFeature feature, AlProtocol protocol) {
        // Feature and protocol come from the caller and are logged as wire values.
        LoggerWrapper.logAction(new SongPalConnectedGroupAction()
                        .setEventId(AlEventName.FINISHED_FEATURE_SETUP_BTMC.getWireValue())
                        .setFeature(feature.getWireValue())
                        .setProtocol(protocol.getWireValue()),
                getServiceInfo().setEventId("99999"), null);
    }

    @Override
    public void onApplicationCategorySelected(AlApplicationCategory category) { }

    @Override
    public void onUiPartSelected(AlUiPart uiPart) {
        // Target id is the tracking name of the selected UI part.
        LoggerWrapper.logAction(new SongPalClickAction()
                        .setEventId(AlEventName.SELECTED_UI_BTMC.getWireValue())
                        .setTargetId(uiPart.getTrackingName()),
                getServiceInfo().setEventId("99999"), null);
    }

    @Override
    public void onPlayingMusicMetaUpdated(PlayerModel playerModel) {
        SpLog.verbose(TAG, "playingMusicMetaUpdated");
        // Two guards come before any action is built: no item set, or a sourceId that
        // SafeArgsCheck.isValid rejects. Each writes a debug line and returns without logging.
        if (playItemInfo == null) {
            SpLog.debug(TAG, "playingMusicMeta : mPlayItemInfo is null.");
            return;
        }
        if(!SafeArgsCheck.isValid(playItemInfo.sourceId)) {
            SpLog.debug(TAG, "playingMusicMeta : mMediaId = " + playItemInfo.sourceId);
            return;
        }

        SongPalDisplayAction action = new SongPalDisplayAction()
                .setEventId(AlEventName.PLAYING_MUSIC_META_BTMC.getWireValue());
        // The event carries one content entry built from the held item, alongside the mode's
        // service info.
        SongPalServiceInfo serviceInfo = getServiceInfo().setEventId("99999");
        SongPalMusicMetaContentInfo musicMetaInfo = Utils.createPlayItemMetaInfo(playItemInfo);
        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(musicMetaInfo);
        LoggerWrapper.logAction(action, serviceInfo, contents);
    }

    @Override
    public void onPlayingStatus(AlFunctionSource functionSource,
                                AlProtocol protocol) {
        // A Google Cast function source is dropped before any action is built. Other sources log
        // PLAYING_STATUS_BTMC with the caller's protocol.
        if (functionSource == AlFunctionSource.GOOGLE_CAST) {
            SpLog.debug(TAG, "MUST NOT upload logs related Google Cast.");
            return;
        }
        LoggerWrapper.logAction(new SongPalPlayGroupAction()
                        .setEventId(AlEventName.PLAYING_STATUS_BTMC.getWireValue())
                        .setDeviceFunctionId(functionSource.getWireValue())
                        .setProtocol(protocol.getWireValue()),
                getServiceInfo().setEventId("99999"), null);
    }

    /**
     * Grouped, ungrouped and ungrouping events report SONGPAL_BLE in both group and device mode.
     */
    public void logGrouped() {
        LoggerWrapper.logAction(new SongPalGroupedAction()
                        .setEventId(AlEventName.GROUPED_BTMC.getWireValue())
                        .setProtocol(AlProtocol.SONGPAL_BLE.getWireValue()),
                getServiceInfo().setEventId("99999"), null);
    }

    public void logUngrouped() {
        LoggerWrapper.logAction(new SongPalUngroupedAction()
                        .setEventId(AlEventName.UNGROUPED_BTMC.getWireValue())
                        .setProtocol(AlProtocol.SONGPAL_BLE.getWireValue()),
                getServiceInfo().setEventId("99999"), null);
    }

    /**
     * Package-private path that logs a displayed screen without the thread check, flicker filter
     * or screen-state update done by onEnteredScreen.
     */
    void logDisplayedScreen() {
        long previousViewingTime = LoggerWrapper.getScreenDuration();

        LoggerWrapper.logAction(new SongPalViewScreenAction()
                        .setEventId(AlEventName.DISPLAYED_SCREEN_BTMC.getWireValue())
                        .setPreviousViewingTime(previousViewingTime),
                getServiceInfo().setEventId("99999"), null);
    }

    /**
     * Replaces the held item; null makes later meta updates return early.
     */
    public void setPlayItemInfo(PlayItemInfo mPlayItemInfo) {
        this.playItemInfo = mPlayItemInfo;
    }

    public void logUngrouping() {
        LoggerWrapper.logAction(new SongPalUngroupAction()
                .setEventId(AlEventName.UNGROUPING_BTMC.getWireValue())
                .setProtocol(AlProtocol.SONGPAL_BLE.getWireValue()),
                getServiceInfo().setEventId("99999"), null);
    }
}

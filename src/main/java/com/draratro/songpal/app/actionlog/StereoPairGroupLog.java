/*
 * Records stereo-pair action-log events for either a BtMcGroup with its model, or a single Device,
 * behind the TargetLog callbacks. The static create method picks group mode when an alive group's
 * master id matches the model's device; otherwise it picks device mode. Each event handler builds
 * an action carrying a stereo-pair event id, gets service info from buildServiceInfo for whichever
 * source is set, and hands both to LoggerWrapper.logAction. Screen entry and exit must run on the
 * main looper and read and update LoggerWrapper's shared current-screen state. Music meta logging
 * needs setPlayItemInfo to have stored an item with a valid source id first.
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
import java.util.List;

/**
 * Log manager specialized for BT MC Group (Stereo Pair Group).
 *
 */
public final class StereoPairGroupLog implements TargetLog {

    private final static String TAG = StereoPairGroupLog.class.getSimpleName();

    /**
     * Set only in group mode, always together with model; null in device mode.
     */
    private final BtMcGroup group;

    private final BtMcGroupModel model;

    private final Foundation foundation;

    /**
     * Set only in device mode, and may still be null when create received no device and found no
     * matching group.
     */
    private final Device device;


    /**
     * Group mode leaves device null, so resolveTransport returns UNKNOWN for these instances and
     * onFeatureSetupBegun logs UNKNOWN's log name as the protocol.
     */
    private StereoPairGroupLog(Foundation foundation, BtMcGroup group, BtMcGroupModel model) {
        this.foundation = foundation;
        this.group = group;
        this.model = model;
        device = null;
    }

    private StereoPairGroupLog(Foundation foundation, Device device) {
        this.foundation = foundation;
        this.group = null;
        this.model = null;
        this.device = device;
    }

    /**
     * Mutable and null until setPlayItemInfo is called; while it is null,
     * onPlayingMusicMetaUpdated logs nothing.
     */
    private PlayItemInfo playItemInfo;

    /**
     * SPP wins when both SPP and BLE are present. A null device yields UNKNOWN,
     * which is always the case for group-based instances.
     */
    private AlTransport resolveTransport(Device target) {
        if (target == null) {
            return AlTransport.UNKNOWN;
        }

        // Example: a device with only a BLE tandem fails this test and falls through to the BLE
        // branch.
        if (target.getTandem(Transport.SPP) != null) {
            return AlTransport.SPP;
        } else if (target.getTandem(Transport.BLE) != null) {
            return AlTransport.BLE;
        } else {
            return AlTransport.UNKNOWN;
        }
    }

    /**
     * Generates {@link SongPalServiceInfo} using known information.
     *
     * @return The service info.
     */
    private SongPalServiceInfo buildServiceInfo() {

        SongPalServiceInfo serviceInfo;

        // Group info needs both group and model; create only uses the group constructor when model
        // is non-null and a registry group matched, so both are set in that mode.
        if (group != null && model != null) {

            serviceInfo = Utils.createStereoPairGroupInfo(
                    foundation,
                    group,
                    model);
        } else if (device != null) {
            // Device mode passes null as the second argument, so only the device contributes to
            // the info.
            serviceInfo = Utils.createStereoPairInfo(
                    device,
                    null);
        } else {
            // Reached when create got no matching group and a null device; the null is passed on
            // to LoggerWrapper.logAction unchanged.
            serviceInfo = null;
        }

        if (serviceInfo != null) {
            // Every non-null service info gets this same fixed event id string, whichever action
            // it is logged with.
            serviceInfo.setEventId("99999");
        }

        return serviceInfo;
    }

    /**
     * Creates a {@link StereoPairGroupLog} instance from {@link BtMcGroupModel} or
     * {@link Device}.
     *
     * @param foundation Foundation to acquire BtMcGroup
     * @param model {@link BtMcGroupModel} instance, possibly <code>null</code>.
     * @param device {@link Device} instance, possibly <code>null</code>.
     * @return Instance for the matching {@link BtMcGroup}, or else for the {@link Device}.
     */
    public static StereoPairGroupLog create(
            Foundation foundation,
            BtMcGroupModel model,
            Device device) {

        // A null model skips the registry search and goes straight to device mode.
        if (model != null) {
            // The alive groups are copied into a new list, so the loop iterates over that list
            // rather than the registry's collection.
            List<BtMcGroup> groups = new ArrayList<>(foundation.getBtMcGroupRegistry().getAliveGroups());

            for (BtMcGroup group : groups) {
                // The first alive group whose master id equals the id of the model's device is
                // used; any later match is ignored.
                if (group.getMasterId().equals(model.getDeviceModel().getDevice().getId())) {
                    return new StereoPairGroupLog(foundation, group, model);
                }
            }
        }

        // Fallback when the model is null or no group master matches; the device passed here may
        // itself be null.
        return new StereoPairGroupLog(foundation, device);
    }

    @Override
    public void onEnteredScreen(LoggableScreen screen) {

        // Throws unless the call is on the main looper; onLeftScreen applies the same check before
        // touching LoggerWrapper's screen state.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WorkerThreadOperationForbiddenException();
        }

        SpLog.verbose(TAG, "enteredScreen(" + screen.getScreen() + " : " + screen + ")");

        // Captured before the flicker check and stored as the new screen's start time if the entry
        // is logged.
        long currentTimePassedMillis = System.currentTimeMillis();
        // The previous screen's duration must be read before setCurrentScreen replaces the current
        // screen; it is reported as the previous viewing time.
        long previousScreenDuration = LoggerWrapper.getScreenDuration();

        AlScreen currentScreen = screen.getScreen();
        AlScreen previousScreen = LoggerWrapper.getCurrentScreen();

        // On a flicker the method returns before any LoggerWrapper state changes, so the previous
        // screen stays current and its duration keeps running.
        if (LoggerWrapper.isFlicker(
                currentScreen,
                previousScreen,
                previousScreenDuration)) {

            SpLog.debug(TAG, "enteredScreen: Flicker. Do NOT log.");
            return;
        }

        // Screen ids are updated first, then the current screen and its start time are recorded,
        // and only then is the view action logged.
        LoggerWrapper.updateScreenIds(currentScreen, previousScreen);

        LoggerWrapper.setCurrentScreen(currentScreen, currentTimePassedMillis);

        SongPalViewScreenAction action = new SongPalViewScreenAction()
                .setEventId(AlEventName.DISPLAYED_SCREEN_STEREO_PAIR.getWireValue())
                .setPreviousViewingTime(previousScreenDuration);

        SongPalServiceInfo serviceInfo = buildServiceInfo();

        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    @Override
    public void onLeftScreen(LoggableScreen screen) {

        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new WorkerThreadOperationForbiddenException();
        }

        SpLog.verbose(TAG, "leftFromScreen(" + screen.getScreen() + " : " + screen + ")");

        // Exit bookkeeping is left entirely to LoggerWrapper; no stereo-pair action is built here.
        LoggerWrapper.screenExited(screen);
    }

    /**
     * Selecting a feature logs nothing for this target, as do the dashboard-panel-shown,
     * voice-search and application-category callbacks below.
     */
    @Override
    public void onFeatureSelected(AlFeature feature) {

    }

    /**
     * The protocol comes from the transport resolved from device, not from a caller argument.
     */
    @Override
    public void onFeatureSetupBegun() {

        // [Action]: SP : Utility - (Click) Stereo Pair Group
        SongPalConnectGroupAction action = new SongPalConnectGroupAction()
                .setEventId(AlEventName.BEGINNING_FEATURES_SETUP_STEREO_PAIR.getWireValue())
                .setProtocol(resolveTransport(device).getLogName());

        SongPalServiceInfo serviceInfo = buildServiceInfo();

        LoggerWrapper.logAction(action, serviceInfo, null);

    }

    @Override
    public void onDashboardPanelShown(DashboardPanel panel) {

    }

    /**
     * Both feature and protocol are dereferenced for their wire values without a null check.
     */
    @Override
    public void onFeatureSetupFinished(AlFeature feature, AlProtocol protocol) {

        // [Action]: SP : Utility - (Click) Connected Stereo Pair Group
        SongPalConnectedGroupAction action = new SongPalConnectedGroupAction()
                .setEventId(AlEventName.FINISHED_FEATURE_SETUP_STEREO_PAIR.getWireValue())
                .setFeature(feature.getWireValue())
                .setProtocol(protocol.getWireValue());

        SongPalServiceInfo serviceInfo = buildServiceInfo();

        LoggerWrapper.logAction(action, serviceInfo, null);

    }

    @Override
    public void onVoiceSearchedKeyword() {

    }

    @Override
    public void onPlayingMusicMetaUpdated(PlayerModel playerModel) {

        SpLog.info(TAG, "playingMusicMetaUpdated");

        // Returns without logging when setPlayItemInfo was never called or was given null.
        if (playItemInfo == null) {
            SpLog.debug(TAG, "playingMusicMeta : mPlayItemInfo is null.");
            return;
        }

        // An item whose source id fails SafeArgsCheck.isValid is also skipped without logging.
        if (!SafeArgsCheck.isValid(playItemInfo.sourceId)) {
            SpLog.debug(TAG, "playingMusicMeta : mMediaId = " + playItemInfo.sourceId);
            return;
        }

        // [Action]: SP : Utility - (Display) Stereo Pair Group
        // [ContentInfo]: Music - Meta Info
        SongPalDisplayAction action = new SongPalDisplayAction()
                .setEventId(AlEventName.PLAYING_MUSIC_META_STEREO_PAIR.getWireValue());

        SongPalServiceInfo serviceInfo = buildServiceInfo();

        // The meta content is built from the stored play item info and is the only entry in the
        // attached contents.
        SongPalMusicMetaContentInfo contentInfo = Utils.createPlayItemMetaInfo(playItemInfo);

        ActionLog.Contents contents = new ActionLog.Contents();
        contents.add(contentInfo);

        LoggerWrapper.logAction(action, serviceInfo, contents);
    }

    @Override
    public void onPlayingStatus(AlFunctionSource function, AlProtocol protocol) {

        // Do NOT upload logs related Google Cast
        if (function == AlFunctionSource.GOOGLE_CAST) {
            // Returns before any action is built, so nothing from this source reaches
            // LoggerWrapper.
            SpLog.debug(TAG, "MUST NOT upload logs related Google Cast.");
            return;
        }

        // [Action]: SP : Utility - (Play) Stereo Pair Group
        SongPalPlayGroupAction action = new SongPalPlayGroupAction()
                .setEventId(AlEventName.PLAYING_STATUS_STEREO_PAIR.getWireValue())
                .setDeviceFunctionId(function.getWireValue())
                .setProtocol(protocol.getWireValue());

        SongPalServiceInfo serviceInfo = buildServiceInfo();

        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    @Override
    public void onApplicationCategorySelected(AlApplicationCategory category) {

    }

    /**
     * The UI part's tracking name becomes the click action's target id.
     */
    @Override
    public void onUiPartSelected(AlUiPart parts) {

        // [Action]: SP : Utility - (Click) Ui of Stereo Pair Group
        SongPalClickAction action = new SongPalClickAction()
                .setEventId(AlEventName.SELECTED_UI_STEREO_PAIR.getWireValue())
                .setTargetId(parts.getTrackingName());

        SongPalServiceInfo serviceInfo = buildServiceInfo();

        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    /**
     * The panel's protocol is mapped through AlProtocol.fromProtocol, and its panel type through
     * AlUtils.toDashboardPanel, whose label becomes the target id.
     */
    @Override
    public void onDashboardPanelSelected(DashboardPanel panel) {

        // [Action]: SP : Utility - (Use) Dashboard Panel of Stereo Pair Group
        SongPalUseAction action = new SongPalUseAction()
                .setEventId(AlEventName.SELECTED_DASHBOARD_PANEL_STEREO_PAIR.getWireValue())
                .setProtocol(AlProtocol.fromProtocol(panel.getProtocol()).getWireValue())
                .setTargetId(AlUtils.toDashboardPanel(panel.getPanelType()).getLabel());

        SongPalServiceInfo serviceInfo = buildServiceInfo();

        LoggerWrapper.logAction(action, serviceInfo, null);

    }

    /**
     * Logs "grouped" event.
     */
    public void logGrouped() {

        // [Action]: SP : Utility - (Grouped) Stereo Pair Group
        SongPalGroupedAction action = new SongPalGroupedAction()
                .setEventId(AlEventName.GROUPED_STEREO_PAIR.getWireValue())
                .setProtocol(AlProtocol.SONGPAL_BLE.getWireValue());

        // Unlike onFeatureSetupBegun, the protocol above is fixed to SONGPAL_BLE rather than
        // resolved from the device.
        SongPalServiceInfo serviceInfo = buildServiceInfo();

        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    /**
     * Logs "ungrouped" event.
     */
    public void logUngrouped() {

        // [Action]: SP : Utility - (Cancel the Grouping) Stereo Pair Group
        SongPalUngroupedAction action = new SongPalUngroupedAction()
                .setEventId(AlEventName.UNGROUPED_STEREO_PAIR.getWireValue())
                .setProtocol(AlProtocol.SONGPAL_BLE.getWireValue());

        // The protocol is the same fixed SONGPAL_BLE as in logGrouped.
        SongPalServiceInfo serviceInfo = buildServiceInfo();

        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    /**
     * Unlike onEnteredScreen, this has no main-looper or flicker check and does not update the
     * current screen; it only reads the running duration and logs the view action.
     */
    void logScreenView() {
        long previousScreenDuration = LoggerWrapper.getScreenDuration();

        // [Action]: SP : Utility - (View Screen) Stereo Pair Group
        SongPalViewScreenAction action = new SongPalViewScreenAction()
                .setEventId(AlEventName.DISPLAYED_SCREEN_STEREO_PAIR.getWireValue())
                .setPreviousViewingTime(previousScreenDuration);

        SongPalServiceInfo serviceInfo = buildServiceInfo();

        LoggerWrapper.logAction(action, serviceInfo, null);
    }

    /**
     * Saves the specified PlayItemInfo.
     * This should be generated and set by the caller.
     *
     * @param playItemInfo PlayItemInfo which is generated and set by the caller.
     */
    public void setPlayItemInfo(PlayItemInfo playItemInfo) {
        // Replaces any earlier item; later onPlayingMusicMetaUpdated calls log the meta of this
        // value.
        this.playItemInfo = playItemInfo;
    }

    /**
     * Logs "ungrouping" event.
     */
    public void logUngrouping() {

        // [Action]: SP : Utility - (Execute Ungrouping) Stereo Pair Group
        SongPalUngroupAction action = new SongPalUngroupAction()
                .setEventId(AlEventName.UNGROUPING_STEREO_PAIR.getWireValue())
                .setProtocol(AlProtocol.SONGPAL_BLE.getWireValue());

        // The protocol is the same fixed SONGPAL_BLE as in logGrouped and logUngrouped.
        SongPalServiceInfo serviceInfo = buildServiceInfo();

        LoggerWrapper.logAction(action, serviceInfo, null);
    }
}

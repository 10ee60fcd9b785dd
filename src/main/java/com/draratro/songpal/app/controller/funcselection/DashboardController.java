/*
 * Coordinates a device's dashboard: it builds the sorted panel list through a lazily created
 * automotive loader and publishes it on DashboardModel. It records which function and which mobile
 * app the user last chose, and from that decides voice continuation and audio routing. It reports
 * the dashboard to the device as Tandem payloads (top count, top items, launcher status, app
 * info), which are sent on ThreadProvider worker threads. Loader events are passed on to an
 * optional DashboardControllerCallback. As an Observer, it rebuilds the panels whenever it is
 * notified with a Functions value.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.bluetooth.BluetoothDevice;
import com.draratro.songpal.app.controller.addapps.AppLauncherUtil;
import com.draratro.songpal.app.model.device.DashboardModel;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.device.Functions;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.protocol.mobileapp.MobileAppInfo;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.LauncherStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.TopCountData;
import com.draratro.songpal.tandemfamily.message.tandem.command.TopItemData;
import com.draratro.songpal.tandemfamily.message.tandem.param.ScreenDetailStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.ScreenStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Serves both as the loader's callback, passing each event on to the registered
 * DashboardControllerCallback, and as an Observer whose update rebuilds the panel list.
 */
public class DashboardController implements IDashboardPanelLoader.Callback, Observer {

    private final static String TAG = DashboardController.class.getSimpleName();

    /**
     * Receives the events this controller passes on; each one is dropped silently while no
     * callback has been set through setCallback.
     */
    public interface DashboardControllerCallback {
        void onRefresh();

        void onPluginSelected(PluginType pluginType);

        void onTopItemRequested(int index);

        void onSourceSelected(FunctionSource functionSource);
    }

    /**
     * Pairs each launcher screen with the ScreenDetailStatus value that sendLauncherStatus puts
     * into the LauncherStatus payload.
     */
    public enum LauncherStatusDetail {
        BT_CONNECTION_SCREEN(ScreenDetailStatus.BT_CONNECTION),
        TOP_SCREEN(ScreenDetailStatus.TOP),
        MENU_SCREEN(ScreenDetailStatus.MENU),
        SOUND_SCREEN(ScreenDetailStatus.SOUND),
        SETUP_SCREEN(ScreenDetailStatus.SETUP);

        private ScreenDetailStatus mScreenDetail;

        LauncherStatusDetail(ScreenDetailStatus screenDetail) {
            mScreenDetail = screenDetail;
        }

        /**
         * Scans all five constants for the matching detail; an unmatched value, including null,
         * falls back to BT_CONNECTION_SCREEN.
         */
        public static LauncherStatusDetail fromScreenDetail(ScreenDetailStatus screenDetail) {
            for (LauncherStatusDetail detail : values()) {
                if (detail.mScreenDetail == screenDetail) return detail;
            }
            return BT_CONNECTION_SCREEN;
        }

        public ScreenDetailStatus getScreenDetail() {
            return mScreenDetail;
        }
    }

    private final DeviceModel deviceModel;
    /**
     * Created on the first reloadPanels call; until then selectPanel has no loader to forward
     * changeTo to.
     */
    private TdmAutomotiveDashboardPanelLoader automotiveLoader;
    private DashboardControllerCallback callback;
    /**
     * Holds only non-restorable functions, because setLastFunction and replaceLastFunction both
     * reject restorable ones.
     */
    private LastFunction lastFunction;
    private LastMobileAppInfo lastMobileAppInfo;
    /** The BT audio source device remembered for the last function; cleared when that function changes. */
    private BluetoothDevice btAudioDevice;

    /**
     * Only changed through setListLoaded; this class never sets it on its own.
     */
    private boolean listLoaded = false;

    /**
     * Set by the device's source reports (PlayingContentUpdater): true while the head unit is on
     * a telephone source with a call in progress.
     */
    private boolean calling = false;

    public DashboardController(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    public void onSourceSelected(FunctionSource functionSource) {
        if (callback != null) {
            callback.onSourceSelected(functionSource);
        }
    }

    @Override
    public void onFailed() {
        if (callback != null) {
            callback.onRefresh();
        }
    }

    @Override
    public void onPluginSelected(PluginType pluginType) {
        if (callback != null) {
            callback.onPluginSelected(pluginType);
        }
    }

    /**
     * Returns the first panel in the current model list that the function matches, or null when
     * none matches.
     */
    private DashboardPanel findPanelFor(LastFunction lastFunction) {
        for (DashboardPanel panel : getPanels()) {
            if (lastFunction.matchesPanel(panel)) {
                return panel;
            }
        }
        return null;
    }

    /**
     * True when a function has been recorded but reports itself inactive; false when nothing was
     * ever recorded.
     */
    public boolean hasPendingFunction() {
        return lastFunction != null && !lastFunction.isActive();
    }

    /**
     * Selects the given panel.
     *
     * @param selected The panel selected.
     */
    public void selectPanel(DashboardPanel selected) {
        // Voice continuation is only possible for app shortcut panels. When it applies, the last
        // function and the loader's current source are left as they are, and updateMobileAppState
        // launches the external app instead.
        VoiceContinuationController voiceController = deviceModel.getControllers().getVoiceContinuationController();
        boolean canContinueVoice = (selected instanceof AppShortcutDashboardPanel)
                && voiceController.canContinueVoice((AppShortcutDashboardPanel) selected);
        if (!canContinueVoice) {
            setLastFunction(LastFunction.fromPanel(selected));
        }

        // Runs on every selection, so the mobile app record and audio routing follow the new panel
        // even when voice continuation skipped the steps above.
        updateMobileAppState(selected);

        if (automotiveLoader != null && !canContinueVoice) {
            automotiveLoader.changeTo(selected);
        }
    }

    /**
     * Prefers the matching panel from the current list, so that position and index reflect the
     * latest reload. It falls back to the stored panel, and with nothing recorded it uses a BT
     * audio panel for the device's Tandem protocol before sending AppInfo.
     */
    public void startSelectedPanel() {
        DashboardPanel selected;
        if (lastFunction != null) {
            selected = findPanelFor(lastFunction);
            if (selected == null) {
                selected = lastFunction.getPanel();
            }
        } else {
            selected = LastFunction.createBtAudio(
                    DeviceUtil.toProtocol(deviceModel.getDevice().getTandem())).getPanel();
        }
        // Audio routing is switched back on here, so a mobile app picked earlier keeps its route
        // when the dashboard restarts the selection.
        if (isMobileAppActive()) {
            deviceModel.getControllers().getVoiceContinuationController()
                    .setAudioRouting(true);
        }
        sendAppInfo(selected);
    }

    public LastMobileAppInfo getLastMobileAppInfo() {
        return lastMobileAppInfo;
    }

    public List<? extends DashboardPanel> getPanels() {
        return deviceModel.getDashboardModel().getPanels();
    }

    public boolean isListLoaded() {
        return listLoaded;
    }

    public void onTopIndexChanged(int modelIndex) {
        if (callback != null) {
            callback.onTopItemRequested(modelIndex);
        }
    }

    static String getTag() {
        return TAG;
    }

    /**
     * The count is taken from the model on the calling thread, and only the send runs on a worker,
     * so the number reported is the list size at call time.
     */
    public void sendTopCount() {
        List<DashboardPanel> panels = deviceModel.getDashboardModel().getPanels();
        final Tandem tandem = deviceModel.getDevice().getTandem();
        final TopCountData topCountData = new TopCountData();
        topCountData.setBufferSize(tandem.getCapability().protocolVersion);
        topCountData.setCount(panels.size());
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                try {
                    tandem.sendPayload(topCountData);
                } catch (InterruptedException | IOException e) {
                    SpLog.logException(getTag(), e);
                }
            }
        });
    }

    public void sendTopItem(final int modelIndex) {
        List<DashboardPanel> panels = deviceModel.getDashboardModel().getPanels();
        // Rejects indexes past the end; for example, with 3 panels, index 3 gives 3 < 4, so it
        // only logs a warning.
        if (panels.size() < modelIndex + 1) {
            SpLog.warn(TAG, "TopItemReq index out of bounds: "+modelIndex);
            return;
        }
        final Tandem tandem = deviceModel.getDevice().getTandem();
        final DashboardPanel panel = panels.get(modelIndex);
        final TopItemData topItemData = new TopItemData();
        topItemData.setBufferSize(tandem.getCapability().protocolVersion);
        topItemData.setItemIndex(modelIndex);
        // Tdm panels report the source id derived from their function's type code, the settings
        // panel reports SETTINGS, and every other panel kind reports SP_APP.
        if (panel instanceof TdmDashboardPanel) {
            TdmDashboardPanel tdmDashboardPanel = (TdmDashboardPanel) panel;
            topItemData.setSourceId(SourceId.fromByteCode(tdmDashboardPanel.getFunction().getTypeCode()));
        } else if (panel instanceof TdmPluginDashboardPanel) {
            topItemData.setSourceId(SourceId.SP_APP);
        } else if (panel instanceof SettingsDashboardPanel) {
            topItemData.setSourceId(SourceId.SETTINGS);
        } else {
            topItemData.setSourceId(SourceId.SP_APP);
        }
        topItemData.setItemName(panel.getTitle().getText());
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                try {
                    tandem.sendPayload(topItemData);
                } catch (InterruptedException | IOException e) {
                    SpLog.logException(getTag(), e);
                }
            }
        });
    }

    /**
     * The foreground flag picks ScreenStatus.FOREGROUND or BACKGROUND; a missing Tandem only logs
     * a warning and sends nothing.
     */
    public void sendLauncherStatus(final LauncherStatusDetail statusDetail, boolean statusOnForeground) {
        final Tandem tandem = deviceModel.getDevice().getTandem();
        if (tandem == null) {
            SpLog.warn(TAG, "Tandem null. Failed to send Launcher status.");
            return;
        }

        final LauncherStatus launcherStatus = new LauncherStatus();
        launcherStatus.setBufferSize(tandem.getCapability().protocolVersion);
        launcherStatus.setScreenDetailStatus(statusDetail.getScreenDetail());
        launcherStatus.setScreenStatus(statusOnForeground ? ScreenStatus.FOREGROUND : ScreenStatus.BACKGROUND);

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                try {
                    tandem.sendPayload(launcherStatus);
                } catch (InterruptedException | IOException e) {
                    SpLog.logException(getTag(), e);
                }
            }
        });
    }

    /**
     * The level, source and extra value are worked out on the worker thread. Panels that are
     * neither app shortcuts nor Tdm panels return before any payload is built, so nothing is sent
     * for them.
     */
    private void sendAppInfo(DashboardPanel selected) {
        Tandem tandem = deviceModel.getDevice().getTandem();
        if (tandem == null) {
            SpLog.warn(TAG, "Tandem null. Failed to send AppInfo.");
            return;
        }
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                int level;
                SourceId sourceId;
                int extraOne = 0;
                if (selected instanceof AppShortcutDashboardPanel) {
                    AppShortcutDashboardPanel panel = (AppShortcutDashboardPanel) selected;
                    level = panel.getSelectedIndex();
                    sourceId = SourceId.SP_APP;
                } else if (selected instanceof TdmDashboardPanel) {
                    TdmDashboardPanel tdmDashboardPanel = (TdmDashboardPanel) selected;
                    TdmFunction function = tdmDashboardPanel.getFunction();
                    // Below protocol version 20 * 1024 (20480) the level is the function's own
                    // index; from 20480 upward it is the panel's position in the dashboard.
                    if (tandem.getCapability().protocolVersion < 20 * 1024){
                        level = function.getIndex();
                    } else {
                        level = tdmDashboardPanel.getPosition();
                    }
                    sourceId = SourceId.fromByteCode(function.getTypeCode());
                    // Only Tdm panels carry the function id; app shortcuts keep extraOne at 0.
                    extraOne = function.getFunctionId();
                } else {
                    return;
                }
                try {
                    AppInfo appInfo = new AppInfo();
                    appInfo.setBufferSize(tandem.getCapability().protocolVersion);
                    appInfo.setLevel(level);
                    appInfo.setOnOffStatus(AppInfo.AppOnOffStatus.ON);
                    appInfo.setSourceId(sourceId);
                    appInfo.setName(selected.getTitle().getText());
                    appInfo.setExtraOne(extraOne);
                    appInfo.setExtraTwo(0);

                    tandem.sendPayload(appInfo);
                } catch (InterruptedException | IOException e) {
                    SpLog.logException(DashboardController.getTag(), e);
                }
            }
        });
    }

    /**
     * Keeps the mobile app record and audio routing in step with the selected panel kind; panel
     * kinds not handled below leave both unchanged.
     */
    private void updateMobileAppState(DashboardPanel selectedPanel) {
        VoiceContinuationController voiceContinuationController = deviceModel
                .getControllers().getVoiceContinuationController();

        if (selectedPanel instanceof AppShortcutDashboardPanel) {
            AppShortcutDashboardPanel shortcutPanel = (AppShortcutDashboardPanel) selectedPanel;
            LastMobileAppInfo lastMobileAppInfo = LastMobileAppInfo.fromPanel(shortcutPanel);
            // When voice can continue, the app is marked selected, audio is routed to it, and its
            // activity is launched; otherwise it is recorded as unselected and routing is turned
            // off.
            if (voiceContinuationController.canContinueVoice(shortcutPanel)){
                lastMobileAppInfo.setSelected(true);
                voiceContinuationController.setAudioRouting(true);
                MobileAppInfo appInfo = shortcutPanel.getAppInfo();
                AppLauncherUtil.launchExternalApp(appInfo.getPackageName(), appInfo.getActivityName());
            } else {
                lastMobileAppInfo.setSelected(false);
                voiceContinuationController.setAudioRouting(false);
            }
            setLastMobileAppInfo(lastMobileAppInfo);
        } else if (selectedPanel instanceof TdmDashboardPanel) {
            TdmDashboardPanel tdmDashboardPanel = (TdmDashboardPanel) selectedPanel;
            SourceId sourceId = SourceId.fromByteCode(tdmDashboardPanel.getFunction().getTypeCode());
            // A Tdm panel whose source is SP_APP keeps the current mobile app record and routing;
            // any other Tdm source clears them.
            if (sourceId != SourceId.SP_APP) {
                voiceContinuationController.setAudioRouting(false);
                setLastMobileAppInfo(null);
            }
        } else if (selectedPanel instanceof LPDashboardPanel) {
            voiceContinuationController.setAudioRouting(false);
            setLastMobileAppInfo(null);
        }
    }

    public void setCallback(DashboardControllerCallback callback) {
        this.callback = callback;
    }

    public void setListLoaded(boolean loaded) {
        this.listLoaded = loaded;
    }

    /**
     * Allows replacement only for a non-restorable function that differs from the one already
     * recorded.
     */
    public boolean canReplaceLastFunction(LastFunction newFunction) {
        return !newFunction.isRestorable()
                && !newFunction.isSameAs(lastFunction);
    }

    /**
     * Voice continuation needs a device with tandem model flag K (see VoiceContinuationController).
     */
    public boolean isVoiceContinuationSupported() {
        return deviceModel.getControllers().getVoiceContinuationController().isVoiceSupported();
    }

    /**
     * Voice continues only while the last selected mobile app was chosen with voice continuation,
     * and never during a call.
     */
    public boolean isVoiceContinuationEnabled() {
        return !calling && isMobileAppActive();
    }

    public void setCalling(boolean calling) {
        this.calling = calling;
    }

    public boolean isMobileAppActive() {
        return lastMobileAppInfo != null
                && lastMobileAppInfo.isSelected();
    }

    /**
     * Rebuilds the list from the automotive loader and sorts it by panel priority. For audio head
     * units it then moves the local player panel after the last Tdm panel, and finally publishes
     * the result to the model's observers.
     */
    public void reloadPanels() {
        if (automotiveLoader == null) {
            automotiveLoader = new TdmAutomotiveDashboardPanelLoader(deviceModel);
            automotiveLoader.setCallback(this);
        }

        List<DashboardPanel> panels = new ArrayList<>();

        List<? extends DashboardPanel> automotivePanels = automotiveLoader.getPanels();
        if (!automotivePanels.isEmpty()) {
            panels.addAll(automotivePanels);
        }

        Collections.sort(panels, new DashboardPanelComparator());

        if (DeviceUtil.isAudioHeadUnit(deviceModel.getDevice())) {
            DashboardPanelUtil.moveLocalPlayerPanel(panels);
        }

        DashboardModel dashboardModel = deviceModel.getDashboardModel();
        dashboardModel.setPanels(panels);
        // Observable only delivers notifyObservers after setChanged, so without this call the
        // observers would not see the new list.
        dashboardModel.setChanged();
        dashboardModel.notifyObservers();
    }

    @Override
    public void update(Observable observable, Object o) {
        // Notifications carrying anything other than a Functions value are ignored.
        if (!(o instanceof Functions)) {
            return;
        }

        reloadPanels();
    }

    public void setLastFunction(LastFunction lastFunction) {
        // A restorable function is dropped, and the previously recorded function stays in place.
        if (lastFunction.isRestorable()) return;
        this.lastFunction = lastFunction;
    }

    public void replaceLastFunction(LastFunction newFunction) {
        if (!canReplaceLastFunction(newFunction)) return;
        this.lastFunction = newFunction;
    }

    public void setLastMobileAppInfo(LastMobileAppInfo lastMobileAppInfo) {
        this.lastMobileAppInfo = lastMobileAppInfo;
    }

    public void setBtAudioDevice(BluetoothDevice btAudioDevice) {
        this.btAudioDevice = btAudioDevice;
    }
}

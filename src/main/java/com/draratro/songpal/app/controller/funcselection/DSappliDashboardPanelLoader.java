/*
 * Lists and drives the dashboard for a device over DSappli. getPanels adds a settings panel when
 * the device's setting tree has children, one panel per function in the source list, the app
 * shortcut panels and finally LPDashboardPanel. load only logs, so the panels reflect whatever
 * functions the source list already holds. selectPanel starts a ChangeFunction mission for
 * USB_AUDIO, AUDIO_IN and TUNER and, in a second task, updates the player model and calls back at
 * once, then waits up to five seconds for the result and reverts if it fails.
 */
package com.draratro.songpal.app.controller.funcselection;

import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.missions.dsappli.ChangeFunction;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.protocol.dsappli.data.DSappliFunction;
import com.draratro.songpal.app.protocol.dsappli.data.DSappliSettingItem;
import com.draratro.songpal.dsappli.param.FunctionType;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

final class DSappliDashboardPanelLoader implements IDashboardPanelLoader {
    private static final String logTag = DSappliDashboardPanelLoader.class.getSimpleName();

    private final DeviceModel deviceModel;
    private IDashboardPanelLoader.Callback callback;

    private AppShortcutPanelLoader shortcutLoader;

    DSappliDashboardPanelLoader(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }


    @Override
    public void load() {
        SpLog.debug(logTag, "loadFunctions()");
    }

    @Override
    public void selectPanel(DashboardPanel panel) {

        SpLog.debug(logTag, "chageTo(id = " + panel.createPresenter().getText() + " )");

        // The shortcut loader is created here too if it is missing, so a shortcut can be selected
        // before getPanels has run.
        if (panel instanceof AppShortcutDashboardPanel) {
            if (shortcutLoader == null) {
                shortcutLoader = new AppShortcutPanelLoader(deviceModel, null);
            }
            shortcutLoader.selectPanel(panel);
        } else if (!(panel instanceof DSappliDashboardPanel)) {
            SpLog.warn(logTag, "* not DSappliDashboardPanel...");
        } else {
            final FunctionType functionType = ((DSappliDashboardPanel) panel).getFunction().getType();
            switch (functionType) {

                // These types, like UNKNOWN and the default case, are only logged and cause no
                // change.
                case MOBILE_DEVICE_SPEECH_TEMPORARY:
                case MOBILE_DEVICE_MUSIC:
                case MOBILE_DEVICE_PHONE_TEMPORARY:
                case OFF:
                case CURRENT_FUNCTION:
                    SpLog.debug(logTag, "nop : functionType = " + functionType.name());
                    break;
                case USB_AUDIO:
                case AUDIO_IN:
                case TUNER: {
                    // Submitted before the updating task, so the device change runs alongside the
                    // optimistic model update.
                    final Future<Boolean> futureChanged = ThreadProvider.submit(
                            ChangeFunction.create(deviceModel.getDevice().getDSappliClient(), functionType));

                    ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {

                        @Override
                        public void run() {

                            // 内部データの更新・通知
                            final DSappliFunction nextFunction = new DSappliFunction(functionType);
                            // Read before the model changes, so the revert below can restore it.
                            FunctionSource previousFunction = deviceModel.getPlayer().getCurrentSource();
                            deviceModel.getPlayer().getDSappliPlayerModel().setFunctionSource(nextFunction);
                            BusProvider.getBus().post(
                                    new ActiveFunctionSourceEvent(nextFunction, deviceModel.getDevice().getId()));
                            if (callback != null) {
                                callback.onFunctionChanged(nextFunction);
                            }

                            // 変更結果を待ち、失敗時は元のファンクションに戻す
                            try {
                                // A true result keeps the new function; false, an exception, or no
                                // result within 5000 ms falls through to the revert.
                                if (futureChanged.get(5000L, TimeUnit.MILLISECONDS)) {
                                    return;
                                }
                            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                                SpLog.logException(logTag, e);
                            }

                            // 変更失敗
                            SpLog.warn(logTag, "failed change function...");
                            // The model and event are rolled back only when a callback is set;
                            // without one, only the warning is logged.
                            if (callback != null) {
                                deviceModel.getPlayer().getDSappliPlayerModel().setFunctionSource(previousFunction);
                                BusProvider.getBus().post(
                                        new ActiveFunctionSourceEvent(previousFunction, deviceModel.getDevice().getId()));
                                callback.onFunctionChangeFailed();
                            }
                        }
                    });
                    break;
                }
                case UNKNOWN: {
                    SpLog.debug(logTag, "nop : functionType = " + functionType.name());
                    break;
                }
                default: {
                    SpLog.debug(logTag, "nop : functionType = default");
                    break;
                }
            }
        }
    }

    @Override
    public void setCallback(Callback callback) {
        SpLog.debug(logTag, "setCallback()");
        this.callback = callback;
    }

    @Override
    public List<? extends DashboardPanel> getPanels() {

        SpLog.debug(logTag, "getFunctions()");

        // Order: settings panel if present, function panels in source-list order, shortcut panels,
        // then the LP panel last.
        List<DashboardPanel> panels = new ArrayList<>();

        /** Listに [Settingsパネル]　を追加する*/
        addSettingsPanel(deviceModel, panels);

        /** Listに [機器function　パネル]　を追加する*/
        List<DSappliFunction> rawFunctions = deviceModel.getSources().getDSappliFunctions();

        // With no function list, the settings, shortcut and LP panels are still returned.
        if (rawFunctions == null) {
            SpLog.warn(logTag, "no raw functions...");
        } else {
            for (DSappliFunction f : rawFunctions) {
                panels.add(new DSappliDashboardPanel(f));
            }
        }

        if (shortcutLoader == null) {
            shortcutLoader = new AppShortcutPanelLoader(deviceModel, null);
        }
        panels.addAll(shortcutLoader.getPanels());

        /** Listに [LPパネル]　を追加する*/
        panels.add(LPDashboardPanel.INSTANCE);
        return panels;
    }

    private void addSettingsPanel(DeviceModel deviceModel, List<DashboardPanel> panelList) {
        final DSappliSettingItem settingTree = deviceModel.getDSappliConfig().getSettingTree();
        // A missing or empty setting tree leaves the settings panel out.
        if (settingTree != null && settingTree.getChildren().size() != 0) {
            panelList.add(new SettingsDashboardPanel());
        }
    }

}

/*
 * Builds the dashboard panels for a Tandem device or one of its zones and carries out the user's
 * choice of panel. getPanels gathers settings, function, plugin, app-shortcut, LP, mobile-contents
 * and home-network panels, sorts them, and writes each sorted index back into the panels that
 * carry one. changeTo sends plugin, shortcut and LP panels to the callback or sub-loaders. For a
 * function panel it updates the player model at once, sends the change on a worker thread,
 * restores the old values if the change fails, and may start auto-play. setCurrentZone switches
 * the device to its zone asynchronously and reports through the zone callback.
 */
package com.draratro.songpal.app.controller.funcselection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.missions.tandem.AutoPlayExecutor;
import com.draratro.songpal.app.missions.tandem.ChangeFunction;
import com.draratro.songpal.app.missions.tandem.ChangeZone;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.player.protocol.TandemPlayerModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.tandem.TandemInitializer;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.protocol.tandem.data.TdmPluginFunction;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItem;
import com.draratro.songpal.app.storage.TandemCapabilityDatabase;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.functions.FunctionSourceUtil;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class TdmDashboardPanelLoader implements ZoneableLoader {
    private static final String TAG = TdmDashboardPanelLoader.class.getSimpleName();

    private final DeviceModel deviceModel;
    /**
     * Taken once from the device's default Tandem. Function changes, auto-play and every panel's
     * protocol use it.
     */
    private final Tandem tandem;
    /**
     * Null when built by the device constructor, so getEffectiveDevice returns deviceModel and
     * setCurrentZone always throws.
     */
    private final Zone zone;
    private final ZoneModel zoneModel;
    /**
     * Used here only as a null check: setCurrentZone returns before any switch when it is null.
     */
    private final TandemCapabilityDatabase capabilityDatabase;
    private final AppShortcutPanelLoader appShortcutLoader;
    private final LPDashboardPanelLoader lpDashboardLoader;

    private IDashboardPanelLoader.Callback panelCallback;
    private ZoneableLoader.Callback zoneCallback;

    /**
     * Both this field and changeCount are read and written only while holding the lock on this
     * instance.
     */
    private AutoPlayExecutor autoPlayExecutor;
    /**
     * Bumped by every changeTo, so a worker thread can tell whether a newer selection has started
     * since it was launched.
     */
    private int changeCount;

    /**
     * Device-level loader: with no zone or zone model, the sub-loaders get the device itself and a
     * null zone.
     */
    TdmDashboardPanelLoader(@NonNull DeviceModel deviceModel,
                            @Nullable TandemCapabilityDatabase capabilityDatabase) {
        this.deviceModel = deviceModel;
        this.tandem = deviceModel.getDevice().getTandem();
        this.zone = null;
        this.zoneModel = null;
        this.capabilityDatabase = capabilityDatabase;
        // getEffectiveDevice reads deviceModel and zone, so both must be assigned before the
        // sub-loaders are built.
        appShortcutLoader = new AppShortcutPanelLoader(getEffectiveDevice(), zone);
        lpDashboardLoader = new LPDashboardPanelLoader(getEffectiveDevice());
    }

    TdmDashboardPanelLoader(@NonNull Zone zone,
                            @Nullable ZoneModel zoneModel,
                            @Nullable TandemCapabilityDatabase capabilityDatabase) {
        this.zone = zone;
        // The loader's device is the zone's own device model, so its Tandem is that model's
        // Tandem.
        this.deviceModel = zone.getZoneDeviceModel();
        this.tandem = deviceModel.getDevice().getTandem();
        this.zoneModel = zoneModel;
        this.capabilityDatabase = capabilityDatabase;
        appShortcutLoader = new AppShortcutPanelLoader(getEffectiveDevice(), zone);
        lpDashboardLoader = new LPDashboardPanelLoader(getEffectiveDevice());
    }

    /**
     * Adds the panel only when the Tandem setting tree has at least one child; a null item or no
     * children adds nothing.
     */
    private void addSettingsPanel(@NonNull DeviceModel deviceModel, @NonNull List<DashboardPanel> panels) {
        TdmSettingItem tdmSettingItem = deviceModel.getSettingsTree().getTdmSettingItem();
        if (tdmSettingItem != null && tdmSettingItem.getChildren().size() != 0) {
            panels.add(new SettingsDashboardPanel());
        }
    }

    @Override
    @Nullable
    public Zone getCurrentZone() {
        return zone;
    }

    @NonNull
    @Override
    public List<? extends DashboardPanel> getPanels() {
        // A new list is built on each call, so no state from an earlier call carries over.
        final List<DashboardPanel> panels = new ArrayList<>();

        // Add settings panel
        addSettingsPanel(getEffectiveDevice(), panels);

        // Add panels to activate functions
        List<TdmFunction> functions = getEffectiveDevice().getFunctions().getTdmFunctions();
        if (functions != null) {
            for (TdmFunction function : functions) {
                // Functions whose panel resolves to INVALID_TYPE are left out; every other
                // function gets a panel in device order.
                boolean invalidFunction =
                        new TdmDashboardPanel(function, DeviceUtil.toProtocol(tandem)).getPanelType() == DashboardPanelType.INVALID_TYPE;
                if (!invalidFunction) {
                    panels.add(new TdmDashboardPanel(function, DeviceUtil.toProtocol(tandem)));
                }
            }
        }

        // Add panels for plugin functions
        List<TdmPluginFunction> pluginFunctions = null;
        // A zone device takes plugin functions from the zone's model and gets none without a zone;
        // a plain device uses its own list.
        if (deviceModel.isZoneDevice()) {
            if (zone != null) {
                pluginFunctions = zone.getZoneDeviceModel().getFunctions().getPluginFunctions();
            }
        } else {
            pluginFunctions = deviceModel.getFunctions().getPluginFunctions();
        }

        if (pluginFunctions != null) {
            for (TdmPluginFunction function : pluginFunctions) {
                panels.add(new TdmPluginDashboardPanel(function, DeviceUtil.toProtocol(tandem)));
            }
        }

        // Add panels for TobApp.
        panels.addAll(appShortcutLoader.getPanels());

        // This local hides the field. It prefers the SPP Tandem, then the BLE one, and stays null
        // when neither exists.
        Tandem tandem = null;
        if (deviceModel.getDevice().getTandem(Transport.SPP) != null) {
            tandem = deviceModel.getDevice().getTandem(Transport.SPP);
        } else if (deviceModel.getDevice().getTandem(Transport.BLE) != null) {
            tandem = deviceModel.getDevice().getTandem(Transport.BLE);
        }

        // Connected here means only that an SPP or BLE Tandem exists on the device.
        boolean isTandemConnected = tandem != null;

        boolean shouldShowMobileContents = false;
        boolean shouldShowHomeNetworkDashboard = false;
        boolean shouldShowLpDashboard = false;

        if (zone != null && zone.isHdmi()) {
            // No LP or Home Network panels for an HDMI zone
        } else {
            // Add LP panel
            if (isTandemConnected) {
                // Example: below version 20624 only the LP panel is chosen here. At 20624 or
                // above, a non-IP transport shows LP and home network only if the legacy feature
                // is present, and IP shows LP.
                if (tandem.getCapability().protocolVersion < 20624) {
                    shouldShowLpDashboard = true;
                } else {
                    if (tandem.getTransport() != Transport.IP) {
                        if (tandem.getCapability().hasLegacyFeature()) {
                            shouldShowLpDashboard = true;
                            shouldShowHomeNetworkDashboard = true;
                        }
                    } else {
                        shouldShowLpDashboard = true;
                    }
                }
            }

            // Add panel for Home Network function
            if (deviceModel.getDevice().getUpnp() != null) {
                if (isTandemConnected) {
                    if (!tandem.getCapability().isHomeNetworkDisabled()
                            && !tandem.getCapability().isHomeNetworkHidden()
                            && !tandem.getCapability().isHomeNetworkRestricted()) {
                        if (tandem.getCapability().protocolVersion < 20624) {
                            shouldShowHomeNetworkDashboard = true;
                        } else if (tandem.getCapability().hasLegacyFeature()) {
                            shouldShowHomeNetworkDashboard = true;
                        }
                    }
                } else {
                    shouldShowHomeNetworkDashboard = true;
                    // Add mobile contents
                    shouldShowMobileContents = true;
                }
            }
        }

        if (shouldShowLpDashboard) {
            panels.add(LPDashboardPanel.INSTANCE);
        }

        if (shouldShowMobileContents) {
            panels.add(MobileContentsDashboardPanel.INSTANCE);
        }

        if (shouldShowHomeNetworkDashboard) {
            // The check keeps the shared home network instance from appearing twice in the list.
            if (!panels.contains(HomeNetworkDashboardPanel.INSTANCE)) {
                panels.add(HomeNetworkDashboardPanel.INSTANCE);
            }
        }

        // Sort panels
        Collections.sort(panels, new DashboardPanelComparator());

        // Update indices of panels
        for (DashboardPanel panel : panels) {
            // Positions are taken after sorting. On newer capability versions, changeTo sends a
            // TdmDashboardPanel's position to the device.
            if (panel instanceof TdmDashboardPanel) {
                ((TdmDashboardPanel) panel).setPosition(panels.indexOf(panel));
            } else if (panel instanceof AppShortcutDashboardPanel) {
                ((AppShortcutDashboardPanel) panel).setSelectedIndex(panels.indexOf(panel));
            } else if (panel instanceof LPDashboardPanel) {
                ((LPDashboardPanel) panel).setPosition(panels.indexOf(panel));
            }
        }

        // A TdmDashboardPanel sorted to index 3 now holds position 3, which changeTo sends for
        // protocol versions 20480 and above.
        return panels;
    }

    /**
     * Nothing is preloaded; getPanels reads the device models on each call.
     */
    @Override
    public void load() {

    }


    private void notifyPluginSelected(@NonNull PluginType pluginType) {
        if (panelCallback != null) {
            panelCallback.onPluginSelected(pluginType);
        }
    }

    @Override
    public void setCallback(@NonNull IDashboardPanelLoader.Callback callback) {
        this.panelCallback = callback;
    }

    @Override
    public void reset() {

    }

    @Override
    public void changeTo(@NonNull final DashboardPanel panel) {
        final int generation;
        // Under the lock, any running auto-play is cancelled and the generation is bumped before
        // dispatch. So even a plugin, shortcut or LP choice stops an auto-play from an earlier
        // change from starting.
        synchronized (this) {
            if (autoPlayExecutor != null) {
                // Cancel AutoPlay
                autoPlayExecutor.cancelAutoPlay();
                autoPlayExecutor = null;
            }
            generation = ++changeCount;
        }

        // These three kinds never touch the device function; any other panel that is not a
        // TdmDashboardPanel is ignored.
        if (panel instanceof TdmPluginDashboardPanel) {
            notifyPluginSelected(((TdmPluginDashboardPanel) panel).getFunction().getPluginType());
            return;
        } else if (panel instanceof AppShortcutDashboardPanel) {
            appShortcutLoader.changeTo(panel);
            return;
        } else if (panel instanceof LPDashboardPanel) {
            lpDashboardLoader.changeTo(panel);
            return;
        }

        if (!(panel instanceof TdmDashboardPanel)) {
            return;
        }
        PlayerModel playerModel = getEffectiveDevice().getPlayerModel();
        final TdmDashboardPanel tdmPanel = (TdmDashboardPanel) panel;
        final TdmFunction function = tdmPanel.getFunction();

        // Avoid source change for browsable functions
        if (function.isBrowsable()) {
            SpLog.info(TAG, "changeTo() : Next is list browsing.");
            notifyFunctionSourceChanged(function);
            return;
        }

        // If the detected source already matches, the callback is told again and no command is
        // sent.
        if (FunctionSourceUtil.isSameSource(playerModel.getDetectedFunctionSource(), function)) {
            notifyFunctionSourceChanged(function);
            return;
        }

        // The mission is created on the calling thread, but its blocking call runs on a
        // ThreadProvider worker.
        final ChangeFunction changeFunction = ChangeFunction.create(tandem);
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                // Example: below version 20480 the function's own index is sent; at 20480 or above
                // it is the sorted position set in getPanels.
                int position = tandem.getCapability().protocolVersion < 20480
                        ? function.getIndex()
                        : tdmPanel.getPosition();

                // 失敗に備えて変更前の機能を退避しておく
                TandemPlayerModel tandemPlayerModel = playerModel.getTandemPlayerModel();
                int srcIdBackup = tandemPlayerModel.getFunctionId();
                int srcNumBackup = tandemPlayerModel.getSubFunctionId();
                FunctionSource fncBackup = tandemPlayerModel.getDetectedFunctionSource();

                // 成功してもしなくても一度は変更してみる
                tandemPlayerModel.setFunctionId(function.getTypeCode());
                tandemPlayerModel.setSubFunctionId(function.getFunctionId());
                tandemPlayerModel.setCurrentSource(function);

                // 一応再通知
                BusProvider.getBus().post(new ActiveFunctionSourceEvent(function, deviceModel.getDevice().getId(), zone));
                // 楽観的 function change.
                notifyFunctionSourceChanged(function);

                SpLog.info(TAG, "WILL CHANGE FUNCTION : srcId = " + function.getTypeCode()
                        + " : srcNum = " + function.getFunctionId()
                        + " : output channel = " + function.getSubType());

                // Blocks this worker until the device answers. The model and callback were already
                // updated, so listeners see the new source before the result.
                boolean isSuccess = changeFunction.changeFunction(position,
                        function.getTypeCode(), function.getFunctionId(), function.getTitle(),
                        function.getSubType());

                // On failure the saved ids and source are restored, an event with the old source
                // is posted, and onFailed follows the earlier onSourceSelected.
                if (!isSuccess) {
                    // 失敗に備え元に復帰する
                    tandemPlayerModel.setFunctionId(srcIdBackup);
                    tandemPlayerModel.setSubFunctionId(srcNumBackup);
                    tandemPlayerModel.setCurrentSource(fncBackup);
                    SpLog.debug(TAG, "missionFuncChage.change failed");
                    // 再変更通知
                    BusProvider.getBus().post(new ActiveFunctionSourceEvent(fncBackup, deviceModel.getDevice().getId(), zone));
                    // 楽観的なfunction changeは上げてしまったので，元へ戻す
                    notifyFunctionChangeFailed();
                }

                // This check runs whether or not the change succeeded.
                if (isAutoPlayNeeded(function)) {
                    synchronized (TdmDashboardPanelLoader.this) {
                        // Example: this job has generation 1 and the user then picks another
                        // panel, so changeCount becomes 2; 1 differs from 2, so this job returns
                        // without starting auto-play.
                        if (generation != changeCount) {
                            return;
                        }
                        autoPlayExecutor = AutoPlayExecutor.create(tandem);
                        autoPlayExecutor.execute();
                    }
                }
            }
        });
    }

    private void notifyFunctionSourceChanged(@NonNull FunctionSource function) {
        if (panelCallback != null) {
            panelCallback.onSourceSelected(function);
        }
    }

    private void notifyFunctionChangeFailed() {
        if (panelCallback != null) {
            panelCallback.onFailed();
        }
    }

    /**
     * True only when the Tandem supports auto-play, the type code is an auto-play source and the
     * function is available.
     */
    private boolean isAutoPlayNeeded(@NonNull TdmFunction function) {
        if (!AutoPlayExecutor.supportsAutoPlay(tandem)) {
            return false;
        }

        return AutoPlayExecutor.isAutoPlaySource(function.getTypeCode()) &&
                function.isAvailable();
    }

    @NonNull
    @Override
    public List<Zone> filterZones(@NonNull List<Zone> zones) {
        // Keeps the input order and drops each zone without a Tandem zone; an empty input gives an
        // empty list.
        List<Zone> filteredZones = new ArrayList<>();
        for (final Zone zone : zones) {
            // Only zones backed by a Tandem zone
            if (zone.getTdmZone() != null) {
                filteredZones.add(zone);
            }
        }
        return filteredZones;
    }

    /**
     * This callback gets onZoneChanged on success and onPanelsLoaded on failure.
     */
    @Override
    public void setZoneCallback(@NonNull ZoneableLoader.Callback callback) {
        this.zoneCallback = callback;
    }

    /**
     * Returns the zone's model only for a zone device that has a zone; otherwise it returns
     * deviceModel.
     */
    @NonNull
    DeviceModel getEffectiveDevice() {
        if (deviceModel.isZoneDevice() && zone != null) {
            return zone.getZoneDeviceModel();
        }
        return deviceModel;
    }

    @Override
    public void setCurrentZone(@NonNull final Zone zone) {
        SpLog.info(TAG, "setTargetZone() : zone : " + zone.getPresenter().getText());

        // Only the zone given at construction may be set; a different zone, or no zone held,
        // throws.
        if (this.zone == null || !this.zone.equals(zone)) {
            throw new IllegalArgumentException("Could not set different zone!");
        }

        if (capabilityDatabase == null) {
            SpLog.warn(TAG, "This loader wasn't created by Zoneable thing.");
            return;
        }
        // The zone model stays disabled while switching; this class re-enables it only on failure.
        zoneModel.setEnabled(false);
        final byte zoneId = zone.getTdmZone().getZoneId();
        // The current device's Tandem listener is detached on the calling thread before the change
        // command starts.
        zoneModel.getDeviceModel().getNotificationListeners().setTandemListener(null);
        final ChangeZone changeZone;
        changeZone = ChangeZone.create(tandem, zoneId);
        // The command starts now; its result is awaited on the worker thread below.
        final Future<Boolean> future = changeZone.executeAsync();
        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                // Detach the listeners of every zone before switching
                for (Zone zone : zoneModel.getZones()) {
                    zone.getZoneDeviceModel().getNotificationListeners().setTandemListener(null);
                }

                // The order matters: first all listeners are cleared, then the target zone's
                // listener is registered, then it is given the zone list, all before waiting on
                // the result.
                TandemInitializer.registerZoneListener(zone.getZoneDeviceModel(), zoneModel);

                zone.getZoneDeviceModel().getNotificationListeners().getTandemListener().setZones(zoneModel.getZones());

                boolean result = false;
                try {
                    // Blocks until the command finishes. An interrupt or a failure is logged and
                    // counts as false, and deactivate runs in every case.
                    result = future.get().booleanValue();
                } catch (InterruptedException | ExecutionException e) {
                    SpLog.error(TAG, e);
                } finally {
                    changeZone.deactivate();
                }

                if (result) {
                    applyZone(zone);
                } else {
                    notifyZoneChangeFailed();

                    zoneModel.setEnabled(true);
                }
            }
        });
    }

    private void applyZone(@NonNull final Zone zone) {
        if (zoneModel != null) {
            zoneModel.setCurrentZone(zone);
        }
        if (zoneCallback != null) {
            zoneCallback.onZoneChanged(zone);
        }
    }

    /**
     * A failure is reported through onPanelsLoaded, since the callback has no separate failure
     * method.
     */
    private void notifyZoneChangeFailed() {
        if (zoneCallback != null) {
            zoneCallback.onPanelsLoaded();
        }
    }
}

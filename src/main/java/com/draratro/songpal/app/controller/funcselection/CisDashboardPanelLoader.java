/*
 * Builds and drives the dashboard for one zone of a device over CIS-IP. load reads the device's
 * input list into the target device's source list and marks CIS-IP sources loaded, and getPanels
 * then turns those sources into a settings panel, per-source panels and app shortcut panels.
 * selectPanel switches input optimistically: it updates the player model, posts an
 * ActiveFunctionSourceEvent and calls back before sending InputSelect, and rolls all three back if
 * the connection or the command fails. loadZones fills the shared ZoneModel from the device's zone
 * list. Callbacks and model notifications fire from the Runnables handed to ThreadProvider.
 */
package com.draratro.songpal.app.controller.funcselection;

import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.player.protocol.CisipPlayerModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.cisip.CisIpSourceInfo;
import com.draratro.songpal.cisip.CisIpClient;
import com.draratro.songpal.cisip.command.Ack;
import com.draratro.songpal.cisip.command.CisCommand;
import com.draratro.songpal.cisip.command.Nack;
import com.draratro.songpal.cisip.command.amp.InputListData;
import com.draratro.songpal.cisip.command.amp.InputListDataReq;
import com.draratro.songpal.cisip.command.amp.InputSelect;
import com.draratro.songpal.cisip.command.amp.ZoneListData;
import com.draratro.songpal.cisip.command.amp.ZoneListDataReq;
import com.draratro.songpal.foundation.Protocol;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.SpLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Load CIS-IP dashboard panel list.
 */
public class CisDashboardPanelLoader implements ZoneableLoader {
    private static final String logTag = CisDashboardPanelLoader.class.getSimpleName();
    private final DeviceModel deviceModel;
    private final ZoneModel zoneModel;
    /**
     * Set through setCallback; every notify helper checks it for null, so loading and selecting
     * also work with no listener.
     */
    private IDashboardPanelLoader.Callback callback;
    /**
     * Used only by onZoneChanged to forward the zone.
     */
    private ZoneableLoader.Callback zoneCallback;

    /**
     * The methods below still guard against a null zone: getZoneId then uses zone 0 and
     * getTargetDevice falls back to deviceModel.
     */
    private final Zone zone;

    /**
     * Created lazily by getPanels, and selectPanel uses it for shortcut panels, so getPanels must
     * run before a shortcut panel is selected.
     */
    private AppShortcutPanelLoader shortcutLoader;

    /**
     * deviceModel is taken from the zone, so here it is the same model that getTargetDevice
     * returns.
     */
    CisDashboardPanelLoader(Zone zone, ZoneModel zoneModel) {
        this.zone = zone;
        this.deviceModel = zone.getDeviceModel();
        this.zoneModel = zoneModel;
    }

    private void notifyInputAdded(CisIpSourceInfo source) {
        if (callback != null) {
            callback.onFunctionChanged(source);
        }
    }

    private void notifyLoadFailed() {
        if (callback != null) {
            callback.onFunctionChangeFailed();
        }
    }

    /**
     * Reports onZoneLoadFailed; loadZones calls it both for a response of the wrong type and for a
     * failed request.
     */
    private void notifyLoadFinished() {
        if (callback != null) {
            callback.onZoneLoadFailed();
        }
    }

    /**
     * Starts a read only while the target device has not marked CIS-IP sources loaded, so calls
     * made after a read has finished do nothing.
     */
    private void loadInputs() {
        final CisIpClient cisClient = deviceModel.getDevice().getCisIpClient();
        final DeviceModel targetDevice = getTargetDevice();

        if (!targetDevice.getSources().isLoaded(Protocol.CIS_IP)) {
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    // sortOrder runs on across pages and skipped entries take no number: if page 0
                    // yields 4 valid entries, the first valid entry of page 1 gets sortOrder 4.
                    int page = 0;
                    int sortOrder = 0;
                    // Read at most 3 pages of the input list.
                    while (page < 3) {
                        InputListDataReq command = new InputListDataReq();
                        command.setZone(getZoneId());
                        command.setPage(page);

                        try {
                            CisCommand response = cisClient.sendCommand(command);

                            if (response instanceof InputListData) {
                                for (InputListData.InputSubData inputData
                                        : ((InputListData) response).getInputList().inputs) {
                                    // 255 marks the end of the valid entries.
                                    if (inputData.category == 255) {
                                        // This break leaves only the entry loop, so the page is
                                        // still counted and the next page is still requested until
                                        // three pages have been read.
                                        break;
                                    }

                                    // Skip invalid entries.
                                    if (inputData.audioFunction == 0) {
                                        continue;
                                    }

                                    CisIpSourceInfo source = new
                                            CisIpSourceInfo(inputData.audioFunction, inputData.inputNumber);
                                    source.setCategory(inputData.category);
                                    source.setIconCode(inputData.iconCode);
                                    source.setName(inputData.name);
                                    source.setActive(inputData.active);
                                    source.setPlayable(inputData.playable);
                                    source.setVisible(inputData.visible);
                                    source.setSortOrder(sortOrder++);
                                    targetDevice.getSources().addCisIpSource(source);
                                }

                                // Observers are notified after each page, so panels can appear
                                // before the whole list has been read.
                                targetDevice.setChanged();
                                targetDevice.notifyObservers(targetDevice.getSources());

                                page++;
                            } else {
                                SpLog.warn(logTag, "Response type invalid: " +
                                        response.getClass().getSimpleName());
                                // Any other response stops paging; the sources read so far are
                                // kept and are still marked loaded below.
                                break;
                            }
                        } catch (IOException|TimeoutException|InterruptedException e) {
                            SpLog.debug(logTag, "Failed to get CIS input list", e);
                            break;
                        }
                    }

                    // Reached on every exit from the loop, including failures, so CIS-IP sources
                    // count as loaded and load will not read the list again.
                    targetDevice.getSources().setLoaded(Protocol.CIS_IP);
                    // The input model is given the player's current source once the source list
                    // exists.
                    targetDevice.getPlayer().getCisIpPlayerModel().getInputModel()
                            .setFunctionSource(targetDevice.getPlayer().getCurrentSource());
                    targetDevice.setChanged();
                    targetDevice.notifyObservers(targetDevice.getSources());
                }
            });
        }
    }

    /**
     * Zone 0 is used for every command when there is no CIS-IP zone.
     */
    private int getZoneId() {
        if (zone != null && zone.getCisIpZone() != null) {
            return zone.getCisIpZone().getId();
        } else {
            return 0;
        }
    }

    private DeviceModel getTargetDevice() {
        return zone == null ? deviceModel : zone.getDeviceModel();
    }

    @Override
    public List<Zone> filterZones(List<Zone> zones) {
        // Only zones that carry a CIS-IP zone are kept, in their original order; an empty input
        // gives an empty list.
        List<Zone> cisipZones = new ArrayList<>();

        for (Zone zone : zones) {
            if (zone.getCisIpZone() != null) {
                cisipZones.add(zone);
            }
        }
        return cisipZones;
    }

    @Override
    public void load() {
        loadInputs();
    }

    @Override
    public void selectPanel(DashboardPanel panel) {
        // Shortcut panels are handed to shortcutLoader, CisDashboardPanels get an InputSelect, and
        // any other panel type is ignored.
        if (panel instanceof AppShortcutDashboardPanel) {
            shortcutLoader.selectPanel(panel);
        } else if (panel instanceof CisDashboardPanel) {
            final CisIpSourceInfo sourceInfo = ((CisDashboardPanel) panel).getSourceInfo();
            final CisIpClient cisClient = deviceModel.getDevice().getCisIpClient();


            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    InputSelect command = new InputSelect();
                    command.setZone(getZoneId());
                    command.setAudioFunction(sourceInfo.getSourceId());

                    CisipPlayerModel playerModel;
                    // Both branches lead to the same player model here, because deviceModel was
                    // taken from the zone in the constructor.
                    if (deviceModel.hasZones()) {
                        playerModel = zone.getDeviceModel().getPlayer().getCisIpPlayerModel();
                    } else {
                        playerModel = deviceModel.getPlayer().getCisIpPlayerModel();
                    }
                    // Saved so that every failure path below can restore and reannounce it.
                    FunctionSource previousSource = playerModel.getFunctionSource();
                    playerModel.setFunctionSource(sourceInfo);
                    BusProvider.getBus().post(new ActiveFunctionSourceEvent(sourceInfo,
                            deviceModel.getDevice().getId(), zone));
                    // Notify before command.
                    notifyInputAdded(sourceInfo);
                    try {
                        // If the connection cannot be opened, the previous source is restored and
                        // posted before onFunctionChangeFailed, and no command is sent.
                        cisClient.openConnection();
                    } catch (IOException e) {
                        SpLog.debug(logTag, "Failed to open CIS-IP connection", e);
                        playerModel.setFunctionSource(previousSource);
                        BusProvider.getBus().post(new ActiveFunctionSourceEvent(previousSource,
                                deviceModel.getDevice().getId(), zone));
                        notifyLoadFailed();
                        return;
                    }

                    // A NACK or an unexpected response is logged and rolled back to the previous
                    // source.
                    try {
                        CisCommand response = cisClient.sendCommand(command);
                        if (response instanceof Ack) {
                            SpLog.debug(logTag, "Input select success: " + sourceInfo.getSourceType());
                        } else if (response instanceof Nack) {
                            SpLog.debug(logTag, "Input select failed: NACK received");
                        } else {
                            SpLog.debug(logTag, "Input select failed: unexpected response");
                        }
                        // Only an Ack keeps the new source; a Nack or any other response takes the
                        // same rollback as an exception.
                        if (!(response instanceof Ack)) {
                            playerModel.setFunctionSource(previousSource);
                            BusProvider.getBus().post(new ActiveFunctionSourceEvent(previousSource,
                                    deviceModel.getDevice().getId(), zone));
                            notifyLoadFailed();
                        }
                    } catch (IOException|TimeoutException|InterruptedException e) {
                        SpLog.debug(logTag, "Failed to select CIS input", e);
                        playerModel.setFunctionSource(previousSource);
                        BusProvider.getBus().post(new ActiveFunctionSourceEvent(previousSource,
                                deviceModel.getDevice().getId(), zone));
                        notifyLoadFailed();
                    }
                }
            });
        }
    }

    @Override
    public void setCallback(IDashboardPanelLoader.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void setZoneCallback(ZoneableLoader.Callback callback) {
        zoneCallback = callback;
    }

    @Override
    public void onZoneChanged(Zone zone) {
        // Only the zone this loader was built for is accepted; a different or null zone throws
        // before zoneCallback is reached.
        if (this.zone == null || !this.zone.equals(zone)) {
            throw new IllegalArgumentException("Could not set different zone!");
        }
        if (zoneCallback != null) {
            zoneCallback.onZoneChanged(zone);
        }
    }

    @Override
    public List<? extends DashboardPanel> getPanels() {

        // iconDir is the device's icon base URL, or null when there is no device info, and it is
        // passed to each CisDashboardPanel as its zoneName argument.
        DeviceModel model = getTargetDevice();
        final String iconDir = model.getDevice().getDeviceInfo() != null
                ? model.getDevice().getDeviceInfo().getIconBaseUrl() : null;

        // The settings panel is always first, then the sources in source-list order, then shortcut
        // panels.
        List<DashboardPanel> panels = new ArrayList<>();
        // Add settings panel
        panels.add(new SettingsDashboardPanel());
        for (CisIpSourceInfo source : model.getSources().getCisIpSources()) {
            // 61, which toPanelType maps to HOME_NETWORK, becomes the two fixed home network and
            // mobile contents panels instead of a CisDashboardPanel.
            if (source.getSourceId() == 61) {
                panels.add(HomeNetworkDashboardPanel.INSTANCE);
                panels.add(MobileContentsDashboardPanel.INSTANCE);
                continue;
            }

            // 52 is the code toPanelType maps to USB.
            if (source.getSourceId() == 52) {
                // Skip USB panel.
                SpLog.verbose(logTag, "Skip CIS-IP USB panel");
                continue;
            }

            // Register only valid panel.
            if (CisDashboardPanel.toPanelType(source.getSourceId()) != DashboardPanelType.INVALID_TYPE) {
                panels.add(new CisDashboardPanel(source, iconDir));
            }
        }

        // Built once with the target device and zone, then reused by later calls and by
        // selectPanel.
        if (shortcutLoader == null) {
            shortcutLoader = new AppShortcutPanelLoader(getTargetDevice(), zone);
        }
        panels.addAll(shortcutLoader.getPanels());

        return panels;
    }

    @Override
    public void loadZones() {
        final CisIpClient cisClient = deviceModel.getDevice().getCisIpClient();

        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                ZoneListDataReq command = new ZoneListDataReq();
                CisCommand response;

                try {
                    response = cisClient.sendCommand(command);
                    // A response of another type leaves the zone model unloaded. An exception is
                    // logged, reported to the callback and also leaves it unloaded.
                    if (!(response instanceof ZoneListData)) {
                        // The zone model is neither loaded nor notified on this path.
                        notifyLoadFinished();
                    } else {
                        ZoneListData.ZoneList zoneList = ((ZoneListData) response).getZoneList();
                        SpLog.debug(logTag, "Zone list loaded");
                        for (int i = 0; i < zoneList.zones.size(); i++) {
                            // Each zone is passed its index in the response list, so the first
                            // zone listed gets 0.
                            zoneModel.addZone(new com.draratro.songpal.app.protocol.cisip.Zone(zoneList.zones.get(i), i));
                        }
                        // Marked loaded before the change notification, so observers already see
                        // the loaded state.
                        zoneModel.setLoaded();
                        zoneModel.setChanged();
                        zoneModel.notifyObservers();
                    }
                } catch (IOException|TimeoutException|InterruptedException e) {
                    SpLog.debug(logTag, "Failed to load CISIP zone list", e);
                    notifyLoadFinished();
                }
            }
        });
    }

    @Override
    public Zone getZone() {
        return zone;
    }
}

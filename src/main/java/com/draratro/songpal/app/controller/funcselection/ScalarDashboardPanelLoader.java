/*
 * Builds and drives the dashboard for a Scalar device, either for the whole device or for one
 * zone. getPanels assembles the list from the target device's functions plus settings, app
 * shortcut, Spotify and DJ plugin panels. changeTo sends the chosen source to the device with
 * setPlayContent, updates the player model, posts an ActiveFunctionSourceEvent and calls back.
 * load starts a ScalarInitialLoader and drops the cached shortcut loader, so the next getPanels
 * rebuilds it. The zone is fixed at construction.
 */
package com.draratro.songpal.app.controller.funcselection;

import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ContentURI;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.model.player.PlayerModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.app.protocol.scalar.data.ScalarCoreFunction;
import com.draratro.songpal.app.protocol.scalar.data.SettingItem;
import com.draratro.songpal.app.util.CountryUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.scalar.FeatureName;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.util.SpLog;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

class ScalarDashboardPanelLoader implements ZoneableLoader {
    private static final String TAG = ScalarDashboardPanelLoader.class.getSimpleName();

    private final DeviceModel device;
    private final Zone zone;
    private final Scalar scalar;
    /**
     * When true, the settings panel is always added and shortcut panels come from a loader with no
     * device or zone.
     */
    private final boolean isZoneless;

    private DeviceModel getTargetDevice() {
        // With a zone, panels and functions are read from the zone's own device model rather than
        // the main device.
        return zone == null ? device : zone.getZoneDeviceModel();
    }

    private String getZoneId() {
        // Null when there is no zone or the zone has no Scalar zone; a non-null id makes changeTo
        // direct the play request to that output.
        return zone == null || zone.getScalarZone() == null ? null : zone.getScalarZone().getUri().toString();
    }

    /**
     * Created lazily in getPanels and cleared in load, so shortcut panels are rebuilt after each
     * reload.
     */
    private AppShortcutPanelLoader appShortcutLoader;

    private IDashboardPanelLoader.Callback callback;
    private ZoneableLoader.Callback zoneCallback;

    ScalarDashboardPanelLoader(final DeviceModel device) {
        this(device, false);
    }

    ScalarDashboardPanelLoader(final DeviceModel device, boolean zoneless) {
        this.device = device;
        this.scalar = device.getDevice().getScalar();
        this.zone = null;
        this.isZoneless = zoneless;
    }

    ScalarDashboardPanelLoader(final Zone zone) {
        this.zone = zone;
        this.device = zone.getZoneDeviceModel();
        this.scalar = device.getDevice().getScalar();
        this.isZoneless = false;
    }

    private void addSettingsPanel(final DeviceModel device, final List<DashboardPanel> result) {
        if (isZoneless) {
            result.add(new SettingsDashboardPanel());
        } else {
            SettingItem item = device.getSettingsTree().getSettingItem();
            // Without zoneless mode, settings appear only when the settings tree has a root item
            // with at least one child; a missing or empty tree hides the panel.
            if(item != null && item.getChildren().size() != 0){
                result.add(new SettingsDashboardPanel());
            }
        }
    }

    private void notifySourceChanged(final FunctionSource source) {
        if (callback != null) {
            callback.onSourceSelected(source);
        }
    }

    private void notifyError() {
        if (callback != null) {
            callback.onFailed();
        }
    }

    @Override
    public Zone getCurrentZone() {
        return zone;
    }

    @Override
    public List<? extends DashboardPanel> getPanels() {
        final DeviceModel target = getTargetDevice();

        final List<DashboardPanel> result = new ArrayList<>();
        // Any settings panel goes in first, ahead of the function panels.
        addSettingsPanel(target, result);

        for (final Function function : target.getFunctions().getScalarFunctions()) {
            // Outside an HDMI zone, a home-network function does not get a ScalarDashboardPanel;
            // the two singleton home-network and mobile-contents panels are added instead. In an
            // HDMI zone it takes the normal path.
            if ((zone != null && zone.isHdmi()) || function.getFunctionType() != Function.Type.HOME_NETWORK) {
                // Functions whose type has no panel type are skipped, and duplicates with the same
                // URI and title are dropped through ScalarDashboardPanel.equals.
                if (ScalarDashboardPanel.toPanelType(function.getFunctionType()) != DashboardPanelType.INVALID_TYPE) {
                    ScalarDashboardPanel panel = new ScalarDashboardPanel(function);
                    if (!result.contains(panel)) {
                        result.add(panel);
                    }
                }
            } else {
                result.add(HomeNetworkDashboardPanel.INSTANCE);
                result.add(MobileContentsDashboardPanel.INSTANCE);
            }
        }

        // Load application selector panels
        if (appShortcutLoader == null) {
            if (isZoneless) {
                appShortcutLoader = new AppShortcutPanelLoader(null, null);
            } else {
                appShortcutLoader = new AppShortcutPanelLoader(getTargetDevice(), zone);
            }
        }

        result.addAll(appShortcutLoader.getPanels());

        String countryISOCode = CountryUtil.getSavedCountry(SongPal.getContext());
        if (!PackageUtil.isCompanionAppInstalled() && scalar.hasFeature(FeatureName.SPOTIFY)
                && !countryISOCode.equals("cn")) {
            // Spotify panel, only when the companion app is not installed and the country is not "cn"
            result.add(AppShortcutPanelLoader.createDefaultPanel());
        }

        // Fiestable panel is added last
        if (scalar.hasFeature(FeatureName.FIESTABLE)) {
            // changeTo turns a selection of this panel into onPluginSelected for DJ.
            result.add(new ScalarPluginDashboardPanel(PluginType.DJ));
        }

        return result;
    }

    @Override
    public void load() {
        // The zone chosen at construction decides which initial loader runs.
        ScalarInitialLoader loader = zone == null ? new ScalarInitialLoader(device) : new ScalarInitialLoader(zone);
        // Reset shortcut loader which should be reloaded.
        appShortcutLoader = null;
        loader.load();
    }

    @Override
    public void setCallback(final IDashboardPanelLoader.Callback callback) {
        this.callback = callback;
    }

    @Override
    public void changeTo(final DashboardPanel panel) {
        // Deal with AppShortcutDashboardPanel separately
        if (panel instanceof AppShortcutDashboardPanel && appShortcutLoader != null) {
            appShortcutLoader.changeTo(panel);
            return;
        }

        if (panel instanceof ScalarPluginDashboardPanel) {
            PluginType pluginType = ((ScalarPluginDashboardPanel) panel).getPluginType();
            if (pluginType == PluginType.DJ) {
                if (callback != null) {
                    callback.onPluginSelected(PluginType.DJ);
                }
            }
        }

        if (panel instanceof ScalarDashboardPanel) {
            final URI uri = ((ScalarDashboardPanel) panel).getFunction().getUri();
            final String zoneId = getZoneId();

            Function function = null;
            // The function is looked up again by URI in the target device's current list; if none
            // matches, nothing is sent and no callback fires.
            for (final Function f : getTargetDevice().getFunctions().getScalarFunctions()) {
                if (f.getUri().equals(uri)) {
                    function = f;
                    break;
                }
            }
            if (function == null) {
                return;
            }

            // Change source.
            final Function.Type functionType = function.getFunctionType();
            // A playable auto-play function needs no setPlayContent. The change is reported at
            // once with a core function built from the URI, and the player model is not updated.
            if (function.isPlayable() && function.isAutoPlay()) {
                SpLog.debug(TAG, "No need to call setPlayContent for this function: " + functionType + " - " + uri);

                // Treat this callback as successfully done.
                notifySourceChanged(ScalarCoreFunction.fromUri(uri));
                return;
            }

            final ContentURI contentUri = new ContentURI();
            contentUri.uri = uri.toString();
            final PlayerModel playerModel;
            if (zoneId != null) {
                // In a zone, the request names the zone's output and uses the zone device's player
                // model.
                contentUri.output = zoneId;
                playerModel = zone.getZoneDeviceModel().getPlayerModel();
            } else {
                playerModel = device.getPlayerModel();
            }
            // The currently detected source is captured before the request so that onError can
            // restore it.
            final FunctionSource detectedSource = playerModel.getDetectedFunctionSource();
            // Failure can be reported in two ways: a non-OK Status returned here, or onError
            // called later; both end in notifyError.
            Status status = scalar.getAvContentClient().setPlayContent(contentUri, new EmptyCallback() {
                @Override
                public void onSuccess() {
                    SpLog.info(TAG, "Successfully changed to " + uri);
                }

                @Override
                public void onError(int code, String errorMessage) {
                    // Rolls the model and the UI back to the captured source, because the OK
                    // branch below has already switched them to the new function.
                    playerModel.getScalarModel().setFunctionSource(detectedSource);
                    // Rollback UI change
                    BusProvider.getBus().post(new ActiveFunctionSourceEvent(detectedSource, device.getDevice().getId(), zone));

                    notifyError();
                }
            });

            if (status != Status.OK) {
                notifyError();
            } else {
                // The model, the event and the callback switch to the new function as soon as the
                // request returns OK, without waiting for onSuccess.
                playerModel.getScalarModel().setFunctionSource(function);
                // update active function for preparing UI
                BusProvider.getBus().post(new ActiveFunctionSourceEvent(function, device.getDevice().getId(), zone));

                notifySourceChanged(function);
            }
        }
    }

    @Override
    public List<Zone> filterZones(List<Zone> zones) {
        // Keeps only zones that carry a Scalar zone, in a new list; the input list is left as is.
        List<Zone> result = new ArrayList<>();
        for (Zone zone : zones) {
            if (zone.getScalarZone() != null) {
                result.add(zone);
            }
        }
        return result;
    }

    @Override
    public void setZoneCallback(ZoneableLoader.Callback zoneCallback) {
        this.zoneCallback = zoneCallback;
    }

    @Override
    public void setCurrentZone(Zone zone) {
        // Only the zone given at construction is accepted. A loader built without a zone throws
        // for any argument. setZoneCallback must have been called before a matching zone reaches
        // onZoneChanged.
        if (this.zone == null || !this.zone.equals(zone)) {
            throw new IllegalArgumentException("Could not set different zone!");
        }
        zoneCallback.onZoneChanged(zone);
    }

    @Override
    public void reset() {
    }
}

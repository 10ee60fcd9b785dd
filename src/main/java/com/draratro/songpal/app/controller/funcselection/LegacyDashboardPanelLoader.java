/*
 * Combines panels for legacy devices from up to two sub-loaders chosen at construction from the
 * UPnP description. A DLNA loader is used for legacy descriptions and a tandem loader when the
 * description has tandem. getPanels merges app shortcuts (FY14_BDV only), tandem panels, then DLNA
 * panels. It adds the default home network and mobile contents panels only with rendering control,
 * and a settings panel when either settings tree has children. load() starts the sub-loaders and,
 * for FY14_BDV, organizes the legacy settings tree. changeTo routes by panel type, and sub-loader
 * callbacks go through CallbackProxy to the callback set later.
 */
package com.draratro.songpal.app.controller.funcselection;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.missions.scalar.v1.OrganizeLegacySettingsTree;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.protocol.scalar.data.LegacySettingItem;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItem;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.device.DescriptionContent;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class LegacyDashboardPanelLoader implements IDashboardPanelLoader {
    private static final String TAG = LegacyDashboardPanelLoader.class.getSimpleName();

    /**
     * The removeAll and addAll in getPanels find these singletons through their class-based
     * equals.
     */
    static final List<DashboardPanel> DEFAULT_PANELS = new ArrayList<DashboardPanel>() {
        {
            add(HomeNetworkDashboardPanel.INSTANCE);
            add(MobileContentsDashboardPanel.INSTANCE);
        }
    };

    private final DeviceModel deviceModel;
    private IDashboardPanelLoader dlnaLoader;
    private IDashboardPanelLoader tdmLoader;
    private AppShortcutPanelLoader appShortcutLoader;
    private Callback callback;

    LegacyDashboardPanelLoader(@NonNull DeviceModel deviceModel) {
        this.deviceModel = deviceModel;

        // The constructor reads the UPnP description directly, so the device must have UPnP at
        // this point.
        DescriptionContent description = deviceModel.getDevice().getUpnp().getDescription();
        if (description.isLegacyDevice()) {
            dlnaLoader = new DlnaDashboardPanelLoader(deviceModel);
            // Each sub-loader gets a proxy rather than the outer callback, so results reach a
            // callback that is set after construction.
            dlnaLoader.setCallback(new CallbackProxy());
        }

        if (description.hasTandem()) {
            tdmLoader = new TdmDashboardPanelLoader(deviceModel, null);
            tdmLoader.setCallback(new CallbackProxy());
        }
    }

    /**
     * Returns true when the description has tandem or is a legacy device, and false when the
     * device currently has no UPnP object.
     */
    static boolean isNetworkCapable(@NonNull DeviceModel deviceModel) {
        // Read once: a lost device's UPnP is cleared on a network thread at any moment.
        final Upnp upnp = deviceModel.getDevice().getUpnp();
        if (upnp == null) {
            return false;
        }

        DescriptionContent description =
                upnp.getDescription();

        return description.hasTandem() || description.isLegacyDevice();
    }

    @Override
    @NonNull
    public List<? extends DashboardPanel> getPanels() {
        List<DashboardPanel> dashboardPanels = new ArrayList<>();

        // App shortcut panels are included only for the FY14_BDV category, using a loader created
        // on first use.
        switch (deviceModel.getProductCategory()) {
            case FY14_BDV:
                if (appShortcutLoader == null) {
                    appShortcutLoader = new AppShortcutPanelLoader(deviceModel, null);
                }
                dashboardPanels.addAll(appShortcutLoader.getPanels());
                break;
            default:
                break;
        }

        if (tdmLoader != null) {
            dashboardPanels.addAll(tdmLoader.getPanels());
        }
        if (dlnaLoader != null) {
            dashboardPanels.addAll(dlnaLoader.getPanels());
        }

        // Default DMR/DMP panels are added only if the device supports RenderingControl
        dashboardPanels.removeAll(DEFAULT_PANELS);
        // UPnP is read again here because it may have become null since construction; without it
        // the defaults are left out.
        final Upnp upnp = deviceModel.getDevice().getUpnp();
        if (upnp != null &&
                upnp.hasRenderingControl()) {
            dashboardPanels.addAll(DEFAULT_PANELS);
        }

        addSettingsPanel(deviceModel, dashboardPanels);

        return dashboardPanels;
    }

    private void addSettingsPanel(@NonNull DeviceModel deviceModel,
                                  @NonNull List<DashboardPanel> dashboardPanels) {
        TdmSettingItem tdmRoot = deviceModel.getSettingsTree().getTdmSettingItem();
        LegacySettingItem legacyRoot = deviceModel.getSettingsTree().getLegacySettingItem();

        // The panel is skipped only when both roots are missing or empty. For example, a null
        // tandem root with an empty legacy root gives no panel, while a legacy root with 3
        // children adds one.
        if ((tdmRoot == null || tdmRoot.getChildren().size() == 0)
                && (legacyRoot == null || legacyRoot.getChildren().size() == 0)) {
            return;
        }
        dashboardPanels.add(new SettingsDashboardPanel());
    }

    @Override
    public void load() {
        if (tdmLoader != null) {
            tdmLoader.load();
        }
        if (dlnaLoader != null) {
            dlnaLoader.load();
        }

        // Only FY14_BDV devices organize the legacy settings tree during load.
        switch (deviceModel.getProductCategory()) {
            case FY14_BDV:
                loadSettingsTree();
                break;
            default:
                break;
        }
    }

    private void loadSettingsTree() {
        Scalar scalar = deviceModel.getDevice().getScalar();
        // Without a Scalar system client the method returns without refreshing the settings
        // browser.
        if (scalar == null || scalar.getSystemClient() == null) {
            return;
        }

        LegacySettingItem legacySettingItem = deviceModel.getSettingsTree().getLegacySettingItem();
        if (legacySettingItem == null) {
            // Organizing is requested with a 10-second limit, and the waiting thread below also
            // bounds get() at 10 seconds.
            Future<LegacySettingItem> future =
                    new OrganizeLegacySettingsTree(scalar.getSystemClient())
                    .organize(OrganizeLegacySettingsTree.Usage.ALL,
                            10000L, TimeUnit.MILLISECONDS);

            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        LegacySettingItem legacySettingItem =
                                future.get(10000L, TimeUnit.MILLISECONDS);
                        // On success the tree is stored, observers get the settings tree, and the
                        // browser refreshes. On failure the error is only logged and the root
                        // stays null, so the next load tries again.
                        deviceModel.getSettingsTree().setLegacyRoot(legacySettingItem);
                        SpLog.debug(TAG, "Settings tree organized");
                        deviceModel.setChanged();
                        deviceModel.notifyObservers(deviceModel.getSettingsTree());
                        deviceModel.getControllers().getSettingsBrowser().refresh();
                    } catch (InterruptedException | ExecutionException | TimeoutException e) {
                        SpLog.logException(TAG, "Failed to organize settings tree", e);
                    }
                }
            });
        } else {
            // A tree that is already organized is reused, and only its current values are
            // refreshed.
            SpLog.debug(TAG, "Skip loading settings tree. Load current values directly.");
            deviceModel.getControllers().getSettingsBrowser().refresh();
        }
    }

    @Override
    public void setCallback(@NonNull Callback callback) {
        this.callback = callback;
    }

    @Override
    public void changeTo(@NonNull DashboardPanel dashboardPanel) {
        // Tandem and shortcut panels go to the tandem loader when it exists. A shortcut panel
        // falls back to appShortcutLoader only without one, and that loader exists only after
        // getPanels ran for FY14_BDV. Other panel types are ignored.
        if (dashboardPanel instanceof TdmDashboardPanel ||
                dashboardPanel instanceof AppShortcutDashboardPanel) {
            if (tdmLoader != null) {
                tdmLoader.changeTo(dashboardPanel);
                return;
            }
        }
        if (dashboardPanel instanceof DlnaDashboardPanel) {
            if (dlnaLoader != null) {
                dlnaLoader.changeTo(dashboardPanel);
                return;
            }
        }
        if (dashboardPanel instanceof AppShortcutDashboardPanel) {
            if (appShortcutLoader != null) {
                appShortcutLoader.changeTo(dashboardPanel);
            }
        }
    }

    /**
     * The outer callback is checked on every event, so events raised before setCallback is called
     * are dropped.
     */
    private class CallbackProxy implements Callback {
        @Override
        public void onSourceSelected(FunctionSource source) {
            if (callback != null) {
                callback.onSourceSelected(source);
            }
        }

        @Override
        public void onFailed() {
            if (callback != null) {
                callback.onFailed();
            }
        }

        @Override
        public void onPluginSelected(PluginType type) {
            if (callback != null) {
                callback.onPluginSelected(type);
            }
        }
    }
}

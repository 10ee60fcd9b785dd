/*
 * Picks one concrete panel loader when it is constructed, based on what the device offers, and
 * delegates every IDashboardPanelLoader call to it. The first match wins, in this order: mobile
 * device, Tandem model flag K, network capability, a Scalar with system info and service holders,
 * and a Tandem connection. When no case matches, every call logs a warning and does nothing, and
 * getPanels returns an empty list. The choice is made only once, in the constructor.
 */
package com.draratro.songpal.app.controller.funcselection;

import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.TandemCapabilityDbUtil;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.List;

public class DashboardPanelLoader implements IDashboardPanelLoader {
    private static final String TAG = DashboardPanelLoader.class.getSimpleName();

    /**
     * Stays null when none of the constructor's cases matched.
     */
    private IDashboardPanelLoader loader;

    public DashboardPanelLoader(DeviceModel deviceModel) {
        if (deviceModel.isMobileDevice()) {
            loader = new LPDashboardPanelLoader(deviceModel);
            return;
        }
        if (deviceModel.hasTandemModelFlagK()) {
            loader = new TdmAutomotiveDashboardPanelLoader(deviceModel);
            return;
        }
        if (LegacyDashboardPanelLoader.isNetworkCapable(deviceModel)) {
            loader = new LegacyDashboardPanelLoader(deviceModel);
            return;
        }
        // Read once: a lost speaker's Scalar is cleared on a network thread at any moment.
        final Scalar scalar = deviceModel.getDevice().getScalar();
        // Uses the Scalar loader only if the single read Scalar and both its system info and
        // service holders are present.
        if (scalar != null
                && scalar.getSystemInfo() != null
                && scalar.getServiceHolders() != null) {
            loader = new ScalarDashboardPanelLoader(deviceModel);
            return;
        }
        if (deviceModel.getDevice().getTandem() != null) {
            loader = new TdmDashboardPanelLoader(deviceModel, TandemCapabilityDbUtil.getDatabase());
            return;
        }

        SpLog.warn(TAG, "Not yet implemented");
    }

    @Override
    public List<? extends DashboardPanel> getPanels() {
        if (loader == null) {
            SpLog.warn(TAG, "Not yet ready");
            // Returns a new empty list on each call rather than null.
            return new ArrayList<>();
        }
        return loader.getPanels();
    }

    @Override
    public void load() {
        if (loader == null) {
            SpLog.warn(TAG, "Not yet ready");
            return;
        }
        SpLog.debug(TAG, "loadFunctions");
        loader.load();
    }

    @Override
    public void setCallback(Callback callback) {
        if (loader == null) {
            SpLog.warn(TAG, "Not yet ready");
            return;
        }
        loader.setCallback(callback);
    }

    @Override
    public void changeTo(DashboardPanel panel) {
        if (loader == null) {
            SpLog.warn(TAG, "Not yet ready");
            return;
        }
        loader.changeTo(panel);
    }
}

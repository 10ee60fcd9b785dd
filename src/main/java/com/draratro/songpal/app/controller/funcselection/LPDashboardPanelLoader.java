/*
 * Builds the panel list for local-player mode from the settings panel, app shortcut panels and the
 * local player panel. The list is sorted with DashboardPanelComparator, then each shortcut panel
 * and the local player panel store their index in it. load() only logs. changeTo forwards shortcut
 * panels to the shortcut loader. For the local player panel, it connects Bluetooth audio on a
 * background thread, then posts a switch to the local player browser screen on the main thread
 * after 150 ms.
 */
package com.draratro.songpal.app.controller.funcselection;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.controller.localplayer.LPBTAudioConnector;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ScreenTransitionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.functions.ScreenId;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LPDashboardPanelLoader implements IDashboardPanelLoader {

    private static final String TAG = LPDashboardPanelLoader.class.getSimpleName();

    private final DeviceModel deviceModel;
    private AppShortcutPanelLoader appShortcutLoader;
    private Callback callback;

    LPDashboardPanelLoader(@NonNull DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    @NonNull
    public List<? extends DashboardPanel> getPanels() {
        List<DashboardPanel> list = new ArrayList<>();

        list.add(new SettingsDashboardPanel());

        // The shortcut loader is created on first use and reused by later getPanels and changeTo
        // calls.
        if (appShortcutLoader == null) {
            appShortcutLoader = new AppShortcutPanelLoader(deviceModel, null);
        }
        list.addAll(appShortcutLoader.getPanels());

        list.add(LPDashboardPanel.INSTANCE);

        // Sorting comes before the indexing loop, so the stored indices match the order of the
        // returned list.
        Collections.sort(list, new DashboardPanelComparator());

        // Each index comes from indexOf, which returns the first element equal to the panel.
        for (DashboardPanel dashboardPanel : list) {
            if (dashboardPanel instanceof AppShortcutDashboardPanel) {
                ((AppShortcutDashboardPanel) dashboardPanel).setSelectedIndex(list.indexOf(dashboardPanel));
            } else if (dashboardPanel instanceof LPDashboardPanel) {
                ((LPDashboardPanel) dashboardPanel).setPosition(list.indexOf(dashboardPanel));
            }
        }

        return list;
    }

    @Override
    public void load() {
        SpLog.debug(TAG, "loadFunctions()");
    }

    @Override
    public void setCallback(@NonNull Callback callback) {
        SpLog.debug(TAG, "setCallback()");
        this.callback = callback;
    }

    @Override
    public void changeTo(@NonNull DashboardPanel dashboardPanel) {
        SpLog.debug(TAG, "chageTo(id = " + dashboardPanel.getTitle().getText() + " )");

        // A shortcut panel is forwarded here and then reaches the check below, which logs a
        // warning and returns because it is not the local player panel.
        if (dashboardPanel instanceof AppShortcutDashboardPanel) {
            if (appShortcutLoader == null) {
                appShortcutLoader = new AppShortcutPanelLoader(deviceModel, null);
            }
            appShortcutLoader.changeTo(dashboardPanel);
        }

        if(!(dashboardPanel instanceof LPDashboardPanel)) {
            SpLog.warn(TAG, "changeTo() : DashboardPanel is not LPDashboardPanel.");
            return;
        }

        // The connection work runs off the caller's thread.
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                startExoPlayerAudio(deviceModel);
            }
        });
    }

    private void startExoPlayerAudio(@NonNull DeviceModel deviceModel) {
        // Nothing happens unless hasTandemModelFlagK is true; Bluetooth profiles are required only
        // when a BLE tandem connection exists.
        if (deviceModel.hasTandemModelFlagK()) {
            boolean requiresProfiles = deviceModel.getDevice().getTandem(Transport.BLE) != null;
            LPBTAudioConnector.connectBtAudio(deviceModel, null, requiresProfiles);

            // The screen change is posted to the main looper 150 ms after the connect call
            // returns.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getBus().post(new ScreenTransitionEvent(ScreenId.LOCAL_PLAYER_BROWSER));
                }
            }, 150);
        }
    }

}

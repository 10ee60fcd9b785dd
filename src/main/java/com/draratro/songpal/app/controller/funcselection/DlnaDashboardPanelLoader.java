/*
 * Supplies the dashboard panels of a DLNA device and acts when one is chosen. load() starts a
 * background job that, for legacy UPnP descriptions only, reads panels through the content
 * directory client. The job stores them in the device's Functions, adds UPNP as a protocol and
 * notifies the model's observers. A second job waits up to 10 seconds for the first and logs any
 * failure. changeTo() either reports a container panel's source to the callback or starts playback
 * by switching the active source and setting the transport URI. Playback rolls back to the
 * previous source if setting the URI fails. changeTo dereferences callback, so setCallback must be
 * called first.
 */
package com.draratro.songpal.app.controller.funcselection;

import androidx.annotation.NonNull;

import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ActiveFunctionSourceEvent;
import com.draratro.songpal.app.missions.upnp.FunctionSourceLoader;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.FunctionSource;
import com.draratro.songpal.app.model.device.Functions;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.client.UpnpActionException;
import com.draratro.songpal.upnp.client.avt.AvtClient;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class DlnaDashboardPanelLoader implements IDashboardPanelLoader {
    private static final String TAG = DlnaDashboardPanelLoader.class.getSimpleName();

    private final DeviceModel deviceModel;
    private Callback callback;

    public DlnaDashboardPanelLoader(@NonNull DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    @Override
    @NonNull
    public List<? extends DashboardPanel> getPanels() {
        // Returns whatever list Functions currently holds, which reflects load() only after its
        // background job has stored the fetched panels.
        return deviceModel.getFunctions().getDashboardPanels();
    }

    @Override
    public void load() {
        // The fetch runs on the shared normal executor; for a non-legacy description the job does
        // nothing and observers are not notified.
        Future<?> future = ThreadProvider.getNormalExecutor().submit(new Runnable() {
            @Override
            public void run() {
                Upnp upnp = deviceModel.getDevice().getUpnp();
                if (upnp.getDescription().isLegacyDevice()) {
                    List<DlnaDashboardPanel> panelList = FunctionSourceLoader.loadPanels(upnp.getCdsClient());

                    Functions functions = deviceModel.getFunctions();
                    functions.setDlnaDashboardPanels(panelList);
                    functions.addProtocol(Protocol.UPNP);

                    // The change flag is set right before notifying, so observers receive the
                    // updated Functions object as the argument.
                    deviceModel.setChanged();
                    deviceModel.notifyObservers(functions);
                }
            }
        });

        // This watcher only limits how long the outcome is awaited: a timeout, interrupt or
        // exception from the job is logged, and a timed-out job keeps running because get() does
        // not cancel it.
        ThreadProvider.getNormalExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    future.get(10000L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException | TimeoutException | ExecutionException e) {
                    SpLog.logException(TAG, e);
                }
            }
        });
    }

    @Override
    public void setCallback(@NonNull Callback callback) {
        this.callback = callback;
    }

    @Override
    public void changeTo(@NonNull DashboardPanel dashboardPanel) {
        // Panels of any other type are ignored without calling the callback.
        if (dashboardPanel instanceof DlnaDashboardPanel) {
            DlnaDashboardPanel panel = (DlnaDashboardPanel) dashboardPanel;
            // A container panel is only reported as the selected source; nothing is sent to the
            // renderer.
            if (panel.isContainer()) {
                callback.onSourceSelected(panel.getFunctionSource());
            } else {
                playUpnpPanel(panel);
            }
        }
    }

    /**
     * Runs on a background thread and makes the panel's source current before trying to play it.
     * It reports the source to the callback, and calls onFailed only if the AVTransport call
     * throws.
     */
    private void playUpnpPanel(@NonNull final DlnaDashboardPanel dashboardPanel) {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                // With no UPnP object or no AVT client, the method returns before touching the
                // current source, so neither callback method runs.
                if (deviceModel.getDevice().getUpnp() == null ||
                        deviceModel.getDevice().getUpnp().getAvtClient() == null) {
                    SpLog.error(TAG, "Null UpnpApi or AvtClient");
                    return;
                }

                // The selected source is switched first and restored if setting the URI fails
                FunctionSource previousFunctionSource = deviceModel.getPlayerModel().getFunctionSource();
                // The new source is applied to the DLNA model, posted on the bus and reported to
                // the callback, all before the network call below.
                FunctionSource currentFunctionSource = dashboardPanel.getFunctionSource();
                deviceModel.getPlayerModel().getDlnaModel().setCurrentSource(currentFunctionSource);
                BusProvider.getBus().post(new ActiveFunctionSourceEvent(currentFunctionSource, deviceModel.getDevice().getId(), null));
                callback.onSourceSelected(currentFunctionSource);

                final AvtClient avtClient = deviceModel.getDevice().getUpnp().getAvtClient();
                try {
                    // A panel without a content URI leaves the new source selected and sends
                    // nothing to the device.
                    if (dashboardPanel.getContentUri() != null) {
                        // "0" is the AVTransport instance ID, the default instance in the UPnP AV
                        // specification; the panel description is passed as the URI metadata.
                        avtClient.setAvTransportUri("0" , dashboardPanel.getContentUri().toString(), dashboardPanel.getDescription());
                    }
                } catch (UpnpActionException e) {
                    // The three earlier steps are undone in the same order: the previous source is
                    // restored in the model, the restore is posted, and onFailed replaces the
                    // earlier success report.
                    SpLog.logException(TAG, e);
                    deviceModel.getPlayerModel().getDlnaModel().setCurrentSource(previousFunctionSource);
                    BusProvider.getBus().post(new ActiveFunctionSourceEvent(previousFunctionSource, deviceModel.getDevice().getId(), null));
                    callback.onFailed();
                }
            }
        });
    }
}

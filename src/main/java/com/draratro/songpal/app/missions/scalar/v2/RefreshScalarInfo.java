/*
 * Loads a scalar device's functions and settings tree into its DeviceModel, or into each zone's
 * DeviceModel for multi-room. refreshAsync runs refreshSynchronously on a background thread, which
 * first marks the device as using the scalar protocol. It then gathers external terminals into the
 * functions set through whichever getCurrentExternalTerminalsStatus version the device supports,
 * and hands them to the device or to the matching zones. Next it has CollectFunctionSources pick
 * the displayable functions and passes them to FunctionSourceUpdater. Unless the device is in a
 * multi-room group, it finally fetches the device-config settings tree and refreshes the
 * controllers. Each blocking step waits at most 15 seconds, and any failure makes the Future yield
 * false.
 */
package com.draratro.songpal.app.missions.scalar.v2;

import com.draratro.mexi.orb.client.avcontent.AvcontentClient;
import com.draratro.mexi.webapi.Status;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetCurrentExternalTerminalsStatusCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ExternalTerminal;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ExternalTerminalRequest;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.scalar.FunctionSourceUpdater;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.app.protocol.scalar.data.SettingItem;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.Service;
import com.draratro.songpal.scalar.ServiceHolder;
import com.draratro.songpal.util.FaultedException;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.AsyncSerializer;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class RefreshScalarInfo {

    private static final String logTag = RefreshScalarInfo.class.getSimpleName();

    private final Scalar scalar;
    private final DeviceModel deviceModel;
    private final ZoneModel zoneModel;
    /**
     * 15000 ms, used for every wait: the terminal callback, source collection and the
     * settings-tree fetch, which also gets it as its own timeout.
     */
    private final int timeoutMillis = 1000 * 15;

    /**
     * Filled only by the terminal callbacks, which also use its current size as each new
     * function's position. Nothing clears it, so reusing an instance keeps earlier functions.
     */
    private Set<Function> functions = new HashSet<>();
    /**
     * When true, refreshSynchronously returns success before the settings-tree fetch.
     */
    private boolean inMrGroup;

    public RefreshScalarInfo(final Scalar scalar,
                             final DeviceModel deviceModel,
                             final ZoneModel zoneModel,
                             boolean isInMrGroup) {
        this.scalar = scalar;
        this.deviceModel = deviceModel;
        this.zoneModel = zoneModel;
        this.inMrGroup = isInMrGroup;
    }


    @SuppressWarnings("WeakerAccess") // for access from an inner class
    static Set getFunctions(final RefreshScalarInfo refreshScalarInfo) {
        return refreshScalarInfo.functions;
    }
    @SuppressWarnings("WeakerAccess") // for access from an inner class
    static boolean refreshInfo(final RefreshScalarInfo refreshScalarInfo) {
        return refreshScalarInfo.refreshSynchronously();
    }
    @SuppressWarnings("WeakerAccess") // for access from an inner class
    static String getLogTag() {
        return logTag;
    }

    /**
     * @return true if success, otherwise false.
     */
    private boolean refreshExternalTerminals() {
        // Returns false without touching any model when there is no AV content client, no
        // supported API version, or the terminal request fails or times out.
        final AvcontentClient avcontentClient = scalar.getAvContentClient();
        if (avcontentClient == null) {
            return false;
        }

        final AsyncSerializer<Integer> serializer = new AsyncSerializer<>();
        // Version 1.2 is preferred when the service lists both; the chosen fetch method fills
        // functions in its callback and then completes the serializer.
        final ApiInfo TERMINALS_1_0 = new ApiInfo("getCurrentExternalTerminalsStatus", "1.0");
        final ApiInfo TERMINALS_1_2 = new ApiInfo("getCurrentExternalTerminalsStatus", "1.2");
        final ServiceHolder avcontentServices = scalar.getServiceHolders().get(Service.AV_CONTENT);
        if (avcontentServices.supportsApi(TERMINALS_1_2)) {
            fetchTerminalsV12(avcontentClient, serializer);
        } else if (avcontentServices.supportsApi(TERMINALS_1_0)) {
            // "getCurrentExternalTerminalsStatus" v1.0
            fetchTerminalsV1(avcontentClient, serializer);
        } else {
            return false;
        }

        try {
            // Waits only for completion: the Integer result is always null and unused.
            serializer.getResult(timeoutMillis, TimeUnit.MILLISECONDS);

        } catch (InterruptedException | FaultedException | TimeoutException e) {
            SpLog.logException(logTag, e);
            return false;
        }

        // Single device: every collected function goes to the device. Multi-room: a function goes
        // to each zone whose URI is among the function's URLs, so one terminal can land in several
        // zones or in none.
        if (functions.size() != 0) {
            if (zoneModel == null) {
                for (Function f : functions) {
                    deviceModel.getFunctions().addFunction(f);
                }
            } else {
                for (Zone zone : zoneModel.getZones()) {
                    DeviceModel zoneDeviceModel = zone.getZoneDeviceModel();
                    if (functions.size() != 0) {
                        for (Function f : functions) {
                            if (f.getUrls().contains(zone.getScalarZone().getUri())) {
                                zoneDeviceModel.getFunctions().addFunction(f);
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    private void fetchTerminalsV1(final AvcontentClient avcontentClient,
                                  final AsyncSerializer<Integer> serializer) {
        avcontentClient.getCurrentExternalTerminalsStatus(new GetCurrentExternalTerminalsStatusCallback() {
            @Override
            public void onExternalTerminalsStatus(ExternalTerminal[] externalTerminalsInfo) {
                if (externalTerminalsInfo != null) {
                    for (final ExternalTerminal info : externalTerminalsInfo) {
                        if (info != null) {
                            try {
                                final Function function = Function.createFromTerminal(info);
                                // The position equals the set's size before the add, so terminals
                                // get 0, 1, 2 and so on in response order; for example, the third
                                // valid terminal gets position 2. A terminal whose URI fails to
                                // parse is logged and skipped without using up a position.
                                function.setPosition(getFunctions(RefreshScalarInfo.this).size());
                                getFunctions(RefreshScalarInfo.this).add(function);
                            } catch (URISyntaxException e) {
                                SpLog.warn(getLogTag(), "URISyntaxError: " + info.uri);
                            }
                        }
                    }
                }
                // Completes the wait even when the array is null or every entry was skipped, so an
                // empty response still counts as success.
                serializer.setResult(null);
            }

            @Override
            public void onError(int code, String message) {
                if (code == Status.UNSUPPORTED_OPERATION.toInt()) {
                    // In this case, we just ignore this error.
                    // Post-process will be done by the caller.
                    serializer.setResult(null);
                } else {
                    serializer.setError(code);
                }
            }
        });
    }



    private void fetchTerminalsV12(final AvcontentClient avcontentClient,
                                   final AsyncSerializer<Integer> serializer) {
        avcontentClient.getCurrentExternalTerminalsStatus(new ExternalTerminalRequest(),
                new com.draratro.scalar.webapi.service.avcontent.v1_2.GetCurrentExternalTerminalsStatusCallback() {
            @Override
            public void onExternalTerminalsStatusReceived(
                    com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ExternalTerminal[] externalTerminalsInfo) {
                if (externalTerminalsInfo != null) {
                    for (final com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ExternalTerminal info : externalTerminalsInfo) {
                        if (info != null) {
                            try {
                                // Same handling as the 1.0 callback, but built from the 1.2
                                // terminal structure.
                                final Function function = Function.createFromTerminalV12(info);
                                function.setPosition(getFunctions(RefreshScalarInfo.this).size());
                                getFunctions(RefreshScalarInfo.this).add(function);
                            } catch (URISyntaxException e) {
                                SpLog.warn(getLogTag(), "URISyntaxError: " + info.uri);
                            }
                        }
                    }
                }
                serializer.setResult(null);
            }

            @Override
            public void onError(int code, String message) {
                if (code == Status.UNSUPPORTED_OPERATION.toInt()) {
                    // In this case, we just ignore this error.
                    // Post-process will be done by the caller.
                    serializer.setResult(null);
                } else {
                    serializer.setError(code);
                }
            }
        });
    }

    /**
     * @return true if success otherwise false.
     */
    private boolean refreshSynchronously() {
        SpLog.debug(logTag, "Refresh InitializeInfo mIsInMrGroup: " + inMrGroup);

        // Registered before any request, so the device is marked as scalar even if the refresh
        // later fails.
        deviceModel.getFunctions().addProtocol(Protocol.SCALAR);

        if (!refreshExternalTerminals()) {
            return false;
        }

        if (zoneModel == null) { //Single
            final CollectFunctionSources collector = new CollectFunctionSources(
                    scalar,
                    deviceModel.getFunctions().getScalarFunctions());
            // Collection runs asynchronously; the wait below bounds it, and on timeout or failure
            // the task is cancelled with interruption.
            final Future<List<Function>> future = collector.collect();
            try {
                final List<Function> displayableFunctions =
                        future.get(timeoutMillis, TimeUnit.MILLISECONDS);
                FunctionSourceUpdater.updateDeviceFunctions(deviceModel, displayableFunctions);
            } catch (final TimeoutException | InterruptedException | ExecutionException e) {
                future.cancel(true);
                return false;
            } finally {
                // Observers are notified whether the update succeeded or failed, with the device's
                // function list as the argument.
                this.deviceModel.setChanged();
                this.deviceModel.notifyObservers(this.deviceModel.getFunctions());
            }
        } else { // Multi-room
            // All zones' scalar functions are pooled so a single collection pass covers every
            // zone; the result then goes to updateZoneFunctions together with the whole zone
            // model.
            final List<Function> allSources = new ArrayList<>();
            for (Zone zone : zoneModel.getZones()) {
                final DeviceModel deviceModel = zone.getZoneDeviceModel();
                final List<Function> functions = deviceModel.getFunctions().getScalarFunctions();
                allSources.addAll(functions);
            }
            final CollectFunctionSources collector = new CollectFunctionSources(
                    scalar, allSources);
            final Future<List<Function>> future = collector.collect();
            try {
                final List<Function> displayableFunctions =
                        future.get(timeoutMillis, TimeUnit.MILLISECONDS);
                FunctionSourceUpdater.updateZoneFunctions(zoneModel, displayableFunctions);

            } catch (TimeoutException | InterruptedException | ExecutionException e) {
                future.cancel(true);
                return false;
            } finally {
                // Even in multi-room mode, only the top-level device model's observers are
                // notified here.
                this.deviceModel.setChanged();
                this.deviceModel.notifyObservers(this.deviceModel.getFunctions());
            }
        }

        if (inMrGroup) {
            // the settings tree is not fetched for a device in a multi-room group
            return true;
        }

        // "getSettingsTree" v1.1
        final OrganizeSettingsTree settingsTree = new OrganizeSettingsTree(scalar.getSystemClient());
        // Asks for the deviceConfig tree with the same 15-second limit the outer get uses; a
        // failure inside the fetch task arrives here as ExecutionException.
        final Future<SettingItem> futureItem = settingsTree.fetchSettingItem(
                OrganizeSettingsTree.Usage.DEVICE_CONFIG,
                timeoutMillis, TimeUnit.MILLISECONDS);
        try {
            final SettingItem item = futureItem.get(timeoutMillis, TimeUnit.MILLISECONDS);
            // The fetched root replaces the device's scalar settings tree, and then the
            // controllers are refreshed for the currently connected protocols.
            deviceModel.getSettingsTree().setScalarRoot(item);
            deviceModel.getControllers().refreshForProtocols(deviceModel.getConnectedProtocols());
            SpLog.debug(logTag, "Updated SettingsTree");
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            SpLog.logException(logTag, e);
            return false;
        }

        return true;
    }

    public Future<Boolean> refreshAsync() {
        // Runs the whole refresh off the caller's thread; the Future's value is
        // refreshSynchronously's result.
        return ThreadProvider.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return refreshInfo(RefreshScalarInfo.this);
            }
        });

    }
}

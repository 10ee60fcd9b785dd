/*
 * Brings a device online over its Scalar web API and reports it either as a single main device or
 * as a set of zones. execute hands one task to ThreadProvider, and that task fans out three or
 * four parallel tasks. Each of them connects one service client (system, AV content, audio and,
 * when present, app control) and enables its notifications, and a FailSensitiveLatch joins them.
 * The AV content task also reads the external terminals, which fills the zones and functions sets
 * that the joining task reads afterwards. With no zone terminals, the main device's power status
 * is fetched and published to the DeviceModel; otherwise a zone model is built and each function
 * is handed to the zones whose URIs it lists.
 */
package com.draratro.songpal.app.missions.scalar.v2;

import com.draratro.mexi.orb.client.NotificationStatusHandler;
import com.draratro.mexi.orb.client.OrbClient;
import com.draratro.mexi.orb.client.appcontrol.AppcontrolClient;
import com.draratro.mexi.orb.client.audio.AudioClient;
import com.draratro.mexi.orb.client.avcontent.AvcontentClient;
import com.draratro.mexi.orb.client.system.SystemClient;
import com.draratro.mexi.webapi.ApiIdentity;
import com.draratro.mexi.webapi.EmptyCallback;
import com.draratro.mexi.webapi.NotificationStatusRequest;
import com.draratro.mexi.webapi.NotificationStatusResponse;
import com.draratro.scalar.webapi.service.avcontent.v1_0.GetCurrentExternalTerminalsStatusCallback;
import com.draratro.scalar.webapi.service.avcontent.v1_0.common.struct.ExternalTerminal;
import com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ExternalTerminalRequest;
import com.draratro.scalar.webapi.service.system.v1_0.common.struct.ClientInfo;
import com.draratro.scalar.webapi.service.system.v1_1.GetPowerStatusCallback;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.scalar.data.Function;
import com.draratro.songpal.app.protocol.scalar.data.Language;
import com.draratro.songpal.app.protocol.scalar.data.PowerStatus;
import com.draratro.songpal.app.protocol.scalar.data.ProductType;
import com.draratro.songpal.app.protocol.scalar.data.Zone;
import com.draratro.songpal.scalar.ApiInfo;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.Service;
import com.draratro.songpal.scalar.ServiceHolder;
import com.draratro.songpal.util.AsyncSerializer;
import com.draratro.songpal.util.FailSensitiveLatch;
import com.draratro.songpal.util.FaultedException;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.AsyncSerializer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

// Connects to the device's Scalar services, subscribes to their notifications and reports
// the power status and functions of the main device or of its zones.
public class ConnectToGetPowerStatus {
    private static final String TAG = ConnectToGetPowerStatus.class.getSimpleName();

    /**
     * Receives the outcome of execute, and is called from inside a ThreadProvider task rather than
     * from the caller's thread.
     */
    public interface Callback {
        /**
         * Called only when no zone terminal was found, after the power status and any functions
         * have been pushed into the device model and announced.
         */
        void onMainDeviceReady(DeviceModel deviceModel);

        /**
         * Called with the model from createZoneModel after every discovered zone has been added
         * and an active zone selected, but before functions are given to the per-zone device
         * models.
         */
        void onZoneReady(ZoneModel zoneModel);

        /**
         * Receives any exception from the joining task: the latch timeout, a task failure held by
         * the latch, or an error from the power status request.
         */
        void onFailure(Exception e);

        /**
         * Invoked once, and only on the zone path, before any zone is added; the zones it exposes
         * are later asked for getZoneDeviceModel to receive functions.
         */
        ZoneModel createZoneModel(DeviceModel deviceModel);
    }

    /**
     * Bound for each connectClient call, and also part of the overall join wait of 5000 + 30000 =
     * 35000 ms.
     */
    private final int clientTimeoutMs = 5000;
    /**
     * Read only in the join wait sum; the individual request waits use the literal 30000 instead.
     */
    private final int notifyTimeoutMs = 30000;

    private final Scalar scalar;
    private final DeviceModel deviceModel;

    private final Callback callback;

    /**
     * Holds zones from terminals whose meta is meta:zone:output, and a LinkedHashSet keeps
     * discovery order, which is the order they are added to the zone model. A non-empty set
     * selects the zone path in execute.
     */
    private Set<Zone> zones = new LinkedHashSet<>();
    /**
     * Written only by the getPowerStatus reply on the main-device path, so it stays UNDEFINED on
     * the zone path.
     */
    private PowerStatus powerStatus = PowerStatus.UNDEFINED;
    /**
     * Each terminal that parses becomes a Function here; a HashSet does not keep order, so arrival
     * order is recorded in each function's position instead.
     */
    private Set<Function> functions = new HashSet<>();

    /**
     * Only stores its arguments; no connection is made until execute is called.
     */
    public ConnectToGetPowerStatus(final DeviceModel deviceModel, final Scalar scalar, final Callback callback) {
        this.deviceModel = deviceModel;
        this.scalar = scalar;
        this.callback = callback;
    }

    /**
     * Picks notifyStorageStatus 1.2 only when the product category maps to VIDEO_PLAYER and the
     * interface version is exactly 2.2.0; any other case, for example VIDEO_PLAYER with 2.1.0,
     * gets 1.1.
     */
    private ApiIdentity getStorageStatusIdentity() {
        final ApiIdentity storageStatusIdentity;
        if (ProductType.fromTypeName(scalar.getInterfaceInformation().productCategory) == ProductType.VIDEO_PLAYER
                && "2.2.0".equals(scalar.getInterfaceInformation().interfaceVersion)) {
            storageStatusIdentity = new ApiIdentity() {
                {
                    this.name = "notifyStorageStatus";
                    this.version = "1.2";
                }
            };
        } else {
            storageStatusIdentity = new ApiIdentity() {
                {
                    this.name = "notifyStorageStatus";
                    this.version = "1.1";
                }
            };
        }
        return storageStatusIdentity;
    }

    /**
     * Enables the given notifications on an already connected client and blocks until the device
     * replies. The reply's content is ignored; only whether a result or an error arrives matters.
     * Every caller connects the client before calling this.
     */
    private void subscribeNotifications(final OrbClient orbClient, final ApiIdentity[] identities)
            throws FaultedException, InterruptedException, TimeoutException {
        final AsyncSerializer<NotificationStatusResponse> serializer = new AsyncSerializer<>();
        orbClient.switchNotifications(
                new NotificationStatusRequest() {
                    {
                        // identities can be null when app control lacks notifyEulaStatus, and it
                        // is placed in the request exactly as given.
                        enabled = identities;
                    }
                },
                new NotificationStatusHandler() {

                    @Override
                    public void onNotificationStatus(final NotificationStatusResponse status) {
                        serializer.setResult(status);
                    }

                    @Override
                    public void onError(final int code, final String message) {
                        // An error reply hands its code to the serializer in place of a result, so
                        // the wait below ends with that error.
                        serializer.setError(code);
                    }
                });

        // Waits up to 30000 ms; a timeout or error propagates out to the calling task, which then
        // fails the latch.
        serializer.getResult(30000, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns a one-element array holding notifyEulaStatus 1.0 when the app control service lists
     * that API, and null otherwise.
     */
    private ApiIdentity[] getAppControlIdentities() {
        final ApiIdentity[] result;

        final ServiceHolder appControlHolder = scalar.getServiceHolders().get(Service.APP_CONTROL);
        final ApiInfo notifyEulaStatusInfo = new ApiInfo("notifyEulaStatus", "1.0", true);

        // Checking the holder first means a device without app control info yields null instead of
        // an exception.
        if (appControlHolder != null && appControlHolder.getApiInfos().contains(notifyEulaStatusInfo)) {
            result = new ApiIdentity[] {
                new ApiIdentity() {
                    {
                        this.name = "notifyEulaStatus";
                        this.version = "1.0";
                    }
                },
            };
        } else {
            result = null;
        }
        return result;
    }

    /**
     * notifyVolumeInformation is always enabled, and notifyWirelessSurroundInfo is added only when
     * the audio service lists it, giving one or two identities.
     */
    private ApiIdentity[] getAudioIdentities() {
        final ApiIdentity[] identities;

        final ServiceHolder audioHolder = scalar.getServiceHolders().get(Service.AUDIO);

        final ApiInfo getWirelessSurroundInfo = new ApiInfo("notifyWirelessSurroundInfo", "1.0", true);

        if (audioHolder != null && audioHolder.getApiInfos().contains(getWirelessSurroundInfo)) {
            identities = new ApiIdentity[] {
                new ApiIdentity() {
                    {
                        this.name = "notifyVolumeInformation";
                        this.version = "1.0";
                    }
                },
                new ApiIdentity() {
                    {
                        this.name = "notifyWirelessSurroundInfo";
                        this.version = "1.0";
                    }
                },
            };
        } else {
            identities = new ApiIdentity[] {
                    new ApiIdentity() {
                        {
                            this.name = "notifyVolumeInformation";
                            this.version = "1.0";
                        }
                    },
            };
        }
        return identities;
    }

    /**
     * Reads the external terminals with the 1.0 API and fills zones and functions from them. It
     * blocks until the reply arrives, so both sets are complete before the AV content task counts
     * down the latch.
     */
    private void fetchExternalTerminalsV1_0(final AvcontentClient avContentClient)
            throws FaultedException, InterruptedException, TimeoutException {
        final AsyncSerializer<Void> serializer = new AsyncSerializer<>();

        avContentClient.getCurrentExternalTerminalsStatus(
                new GetCurrentExternalTerminalsStatusCallback() {
                    @Override
                    public void onError(final int code, final String message) {
                        serializer.setError(code);
                    }

                    @Override
                    public void onExternalTerminalsStatus(final ExternalTerminal[] externalTerminals) {
                        // A null array is treated as no terminals; the result is still set, so the
                        // wait does not run out.
                        if (externalTerminals != null) {
                            for (final ExternalTerminal externalTerminal : externalTerminals) {
                                // A zone output terminal becomes both a Zone and, further down, a
                                // Function, while any other terminal becomes only a Function.
                                if ("meta:zone:output".equals(externalTerminal.meta)) {
                                    try {
                                        final Zone zone = new Zone(externalTerminal.title, new URI(externalTerminal.uri));
                                        // Zone power comes from the terminal's active field
                                        // through fromAltWireName, not the fromWireName used for
                                        // the main device.
                                        zone.setPowerStatus(PowerStatus.fromAltWireName(externalTerminal.active));
                                        zone.setLabel(externalTerminal.label);
                                        zones.add(zone);
                                    } catch (final URISyntaxException e) {
                                        // A terminal with a malformed URI is logged and left out
                                        // of zones, yet the same terminal still gets its own
                                        // attempt at becoming a Function below.
                                        SpLog.warn(TAG, "Ignore invalid zone uri: " + externalTerminal.uri);
                                    }
                                }
                                try {
                                    final Function function = Function.createFromTerminal(externalTerminal);
                                    // The position is the set size before adding, so successive
                                    // parsable terminals get 0, 1, 2; with three such terminals
                                    // the positions are 0, 1 and 2.
                                    function.setPosition(functions.size());
                                    functions.add(function);
                                } catch (URISyntaxException e) {
                                    SpLog.warn(TAG, "URISyntaxError: " + externalTerminal.uri);
                                }
                            }
                        }
                        serializer.setResult(null);
                    }
                });

        serializer.getResult(30000, TimeUnit.MILLISECONDS);
    }

    /**
     * Walks the terminals the same way as the 1.0 fetch, but uses the 1.2 request and terminal
     * types and builds functions with createFromTerminalV12.
     */
    private void fetchExternalTerminalsV1_2(final AvcontentClient avContentClient)
            throws FaultedException, InterruptedException, TimeoutException {
        final AsyncSerializer<Void> serializer = new AsyncSerializer<>();

        avContentClient.getCurrentExternalTerminalsStatus(
                new ExternalTerminalRequest(),
                new com.draratro.scalar.webapi.service.avcontent.v1_2.GetCurrentExternalTerminalsStatusCallback() {
                    @Override
                    public void onError(final int code, final String message) {
                        serializer.setError(code);
                    }

                    @Override
                    public void onExternalTerminalsStatusReceived(final com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ExternalTerminal[] externalTerminals) {
                        if (externalTerminals != null) {
                            for (com.draratro.scalar.webapi.service.avcontent.v1_2.common.struct.ExternalTerminal externalTerminal : externalTerminals) {
                                if ("meta:zone:output".equals(externalTerminal.meta)) {
                                    try {
                                        final Zone zone = new Zone(externalTerminal.title, new URI(externalTerminal.uri));
                                        zone.setPowerStatus(PowerStatus.fromAltWireName(externalTerminal.active));
                                        zone.setLabel(externalTerminal.label);
                                        zones.add(zone);
                                    } catch (final URISyntaxException e) {
                                        SpLog.warn(TAG, "Ignore invalid zone uri: " + externalTerminal.uri);
                                    }
                                }
                                try {
                                    final Function function = Function.createFromTerminalV12(externalTerminal);
                                    function.setPosition(functions.size());
                                    functions.add(function);
                                } catch (URISyntaxException e) {
                                    SpLog.warn(TAG, "URISyntaxError: " + externalTerminal.uri);
                                }
                            }
                        }
                        serializer.setResult(null);
                    }
                });

        serializer.getResult(30000, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns false without connecting when there is no app control client; otherwise it connects
     * first and then subscribes.
     */
    private boolean subscribeAppControl() throws FaultedException, InterruptedException, TimeoutException {
        final AppcontrolClient appControlClient = scalar.getAppControlClient();
        if (appControlClient == null) {
            return false;
        }

        scalar.connectClient(appControlClient, clientTimeoutMs, TimeUnit.MILLISECONDS);
        subscribeNotifications(appControlClient, getAppControlIdentities());
        return true;
    }

    /**
     * Follows the same pattern for audio: connect within clientTimeoutMs, then enable volume and,
     * when supported, wireless surround notifications.
     */
    private boolean subscribeAudio() throws FaultedException, InterruptedException, TimeoutException {
        final AudioClient audioClient = scalar.getAudioClient();
        if (audioClient == null) {
            return false;
        }

        scalar.connectClient(audioClient, clientTimeoutMs, TimeUnit.MILLISECONDS);
        subscribeNotifications(audioClient, getAudioIdentities());
        return true;
    }

    /**
     * Connects, loads the terminals, and then enables playback function, terminal status and
     * playing content notifications. Loading comes first so zones and functions are filled before
     * this task counts down.
     */
    private boolean subscribeAvContent() throws FaultedException, InterruptedException, TimeoutException {
        final AvcontentClient avContentClient = scalar.getAvContentClient();
        if (avContentClient == null) {
            return false;
        }

        scalar.connectClient(avContentClient, clientTimeoutMs, TimeUnit.MILLISECONDS);

        // API check to fetch external terminals
        final ApiInfo getExternalTerminalInfoV1_0 = new ApiInfo("getCurrentExternalTerminalsStatus", "1.0");
        final ApiInfo getExternalTerminalInfoV1_2 = new ApiInfo("getCurrentExternalTerminalsStatus", "1.2");

        final ServiceHolder holder = scalar.getServiceHolders().get(Service.AV_CONTENT);
        // 1.2 is preferred when both versions are supported. With neither, the method returns
        // false before enabling any notification, which leaves zones empty, so execute takes the
        // main-device path.
        if (holder.supportsApi(getExternalTerminalInfoV1_2)) {
            fetchExternalTerminalsV1_2(avContentClient);
        } else if (holder.supportsApi(getExternalTerminalInfoV1_0)) {
            fetchExternalTerminalsV1_0(avContentClient);
        } else {
            return false;
        }

        subscribeNotifications(
                avContentClient,
                new ApiIdentity[]{
                        new ApiIdentity() {
                            {
                                this.name = "notifyAvailablePlaybackFunction";
                                this.version = "1.0";
                            }
                        },
                        new ApiIdentity() {
                            {
                                this.name = "notifyExternalTerminalStatus";
                                this.version = "1.0";
                            }
                        },
                        new ApiIdentity() {
                            {
                                this.name = "notifyPlayingContentInfo";
                                this.version = "1.0";
                            }
                        },
                }
        );
        return true;
    }

    /**
     * Connects, sends the app language through setClientInfo, and then enables the system
     * notifications, including the storage status version chosen by getStorageStatusIdentity.
     */
    private boolean subscribeSystem(final Language language) throws FaultedException, InterruptedException, TimeoutException {
        final SystemClient systemClient = scalar.getSystemClient();
        if (systemClient == null) {
            return false;
        }

        scalar.connectClient(systemClient, clientTimeoutMs, TimeUnit.MILLISECONDS);
        {
            final ClientInfo[] clientInfo = new ClientInfo[] {
                    new ClientInfo() {
                        {
                            this.target = "language";
                            // language has to be non-null, since getCode is called on it here.
                            this.value = language.getCode();
                        }
                    },
            };

            final AsyncSerializer<Void> serializer = new AsyncSerializer<>();

            systemClient.setClientInfo(
                    clientInfo,
                    new EmptyCallback() {

                        @Override
                        public void onSuccess() {
                            serializer.setResult(null);
                        }

                        @Override
                        public void onError(final int code, final String message) {
                            serializer.setError(code);
                        }
                    });

            serializer.getResult(30000, TimeUnit.MILLISECONDS);
        }

        final ApiIdentity storageStatusIdentity = getStorageStatusIdentity();
        subscribeNotifications(
                systemClient,
                new ApiIdentity[] {
                        new ApiIdentity() {
                            {
                                this.name = "notifyPowerStatus";
                                this.version = "1.0";
                            }
                        },
                        new ApiIdentity() {
                            {
                                this.name = "notifySWUpdateInfo";
                                this.version = "1.0";
                            }
                        },
                        new ApiIdentity() {
                            {
                                this.name = "notifySettingsUpdate";
                                this.version = "1.1";
                            }
                        },
                        new ApiIdentity() {
                            {
                                this.name = "notifyAlexaRegistrationStatus";
                                this.version = "1.0";
                            }
                        },
                        new ApiIdentity() {
                            {
                                this.name = "notifyMessageToDisplay";
                                this.version = "1.0";
                            }
                        },
                        storageStatusIdentity,
                });
        return true;
    }

    /**
     * Returns at once: the work runs in a ThreadProvider task, and every result, failure included,
     * reaches the caller only through the Callback. zones and functions are never cleared, so a
     * second execute on the same instance adds to what the first one found.
     */
    public void execute(final Language language) {
        ThreadProvider.execute(
                new Runnable() {

                    @Override
                    public void run() {
                        try {
                            // The count has to match the number of tasks started: three always,
                            // plus the app control task, which is started under this same check.
                            // For example, a device without app control gets a count of 3 and
                            // three tasks.
                            final int n = scalar.getServiceHolders().get(Service.APP_CONTROL) != null
                                    ? 4
                                    : 3;
                            final FailSensitiveLatch latch = new FailSensitiveLatch(n);

                            ThreadProvider.execute(
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                subscribeSystem(language);
                                                // The boolean result is not read, so a subscribe
                                                // method that found no client still counts down as a
                                                // success.
                                                latch.countDown();
                                            } catch (
                                                    InterruptedException | FaultedException | TimeoutException e) {
                                                latch.fail(e);
                                            }
                                        }
                                    });

                            ThreadProvider.execute(
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                subscribeAvContent();
                                                latch.countDown();
                                            } catch (
                                                    InterruptedException | FaultedException | TimeoutException e) {
                                                latch.fail(e);
                                            }
                                        }
                                    });

                            ThreadProvider.execute(
                                    new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                subscribeAudio();
                                                latch.countDown();
                                            } catch (
                                                    InterruptedException | FaultedException | TimeoutException e) {
                                                latch.fail(e);
                                            }
                                        }
                                    });

                            // Repeats the check used for the count, so the fourth countDown
                            // happens exactly when the latch expects it.
                            if (scalar.getServiceHolders().get(Service.APP_CONTROL) != null) {
                                ThreadProvider.execute(
                                        new Runnable() {

                                            @Override
                                            public void run() {
                                                try {
                                                    subscribeAppControl();
                                                    latch.countDown();
                                                } catch (
                                                        InterruptedException |
                                                                FaultedException
                                                                | TimeoutException e) {
                                                    latch.fail(e);
                                                }
                                            }
                                        });
                            }
                            // The join waits clientTimeoutMs + notifyTimeoutMs, that is 35000 ms;
                            // when it returns false, the thrown TimeoutException reaches onFailure
                            // through the catch below.
                            if (!latch.await(clientTimeoutMs + notifyTimeoutMs, TimeUnit.MILLISECONDS)) {
                                throw new TimeoutException();
                            }

                            // A task that ended with a checked exception marked the latch failed,
                            // and that exception is rethrown here so the caller sees the device's
                            // error instead of a result.
                            if (latch.isFailed()) {
                                throw latch.getException();
                            }
                            // No zone output terminal means the device is reported as a single
                            // main device.
                            if (zones.size() == 0) {
                                final AsyncSerializer<Void> serializer = new AsyncSerializer<>();

                                // Uses the system client that the system task already connected.
                                scalar.getSystemClient()
                                        .getPowerStatus(new GetPowerStatusCallback() {
                                            @Override
                                            public void onError(final int code, final String message) {
                                                serializer.setError(code);
                                            }

                                            @Override
                                            public void onPowerStatus(com.draratro.scalar.webapi.service.system.v1_1.common.struct.PowerStatus status) {
                                                // The main power status is mapped with fromWireName,
                                                // while zones use fromAltWireName on their terminal
                                                // field.
                                                final PowerStatus powerStatus = PowerStatus.fromWireName(status.status);
                                                // The qualified name writes the outer field, because
                                                // the local variable of the same name shadows it;
                                                // the lines after the wait read that field.
                                                ConnectToGetPowerStatus.this.powerStatus = powerStatus;
                                                serializer.setResult(null);
                                            }
                                        });

                                // Blocks for the reply before publishing, so the field holds the
                                // device's answer when it is pushed into the model.
                                serializer.getResult(30000, TimeUnit.MILLISECONDS);
                                SpLog.debug(TAG,"onMainPowerStatus: " + powerStatus);

                                deviceModel.getPowerManager().setPowerStatus(powerStatus);// publish the power status to the device model.
                                deviceModel.setChanged();
                                // Observers receive the power manager itself as the change
                                // argument, separate from the functions notification below.
                                deviceModel.notifyObservers(deviceModel.getPowerManager());

                                // All functions are added first and then announced with a single
                                // notification; when there are none, no functions notification is
                                // sent.
                                if (functions.size() != 0) {
                                    for (Function function : functions) {
                                        deviceModel.getFunctions().addFunction(function);
                                    }
                                    deviceModel.setChanged();
                                    deviceModel.notifyObservers(deviceModel.getFunctions());
                                }
                                // Called only after both notifications have been sent.
                                callback.onMainDeviceReady(deviceModel);
                            } else {
                                final ZoneModel zoneModel = callback.createZoneModel(deviceModel);

                                // Zones are added in discovery order, as kept by the
                                // LinkedHashSet.
                                for (final Zone zone : zones) {
                                    zoneModel.addScalarZone(zone);
                                    SpLog.debug(TAG,"onZonePowerStatus: " + zone.getName() + " - " + zone.getPowerStatus());
                                }
                                // Runs only after all zones have been added to the model.
                                zoneModel.selectActiveZone();
                                callback.onZoneReady(zoneModel);
                                deviceModel.setChanged();
                                // The device model's observers receive the zone model as argument,
                                // after onZoneReady has been called.
                                deviceModel.notifyObservers(zoneModel);
                                // Iterates the model's own zone type; each entry gives the Scalar
                                // zone it was built from and a zone device model.
                                for (com.draratro.songpal.app.model.zone.Zone zone : zoneModel.getZones()) {
                                    final DeviceModel zoneDeviceModel = zone.getZoneDeviceModel();
                                    // A function goes to a zone only if its URL list contains that
                                    // zone's URI. For example, a function listing only zone 2's
                                    // URI is added to zone 2 alone, and one listing no zone URI is
                                    // added to no zone model.
                                    if (functions.size() != 0) {
                                        for (Function function : functions) {
                                            if (function.getUrls().contains(zone.getScalarZone().getUri())) // 対応するZONEが ZONE配下にぶら下がっていることを判断し、対応する機能を登録する。
                                            zoneDeviceModel.getFunctions().addFunction(function);
                                        }
                                        // Each zone is notified whenever functions exist, even if
                                        // none of them matched that zone.
                                        zoneDeviceModel.setChanged();
                                        zoneDeviceModel.notifyObservers(zoneDeviceModel.getFunctions());
                                    }
                                }
                             }
                        } catch (Exception e) {
                            // Any exception thrown on this task, checked or runtime, ends here,
                            // and onZoneReady may already have been called if a later step throws.
                            callback.onFailure(e);
                        }
                    }
                });
    }
}

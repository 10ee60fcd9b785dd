/*
 * Brings a device reached over the Tandem protocol into a usable state by registering a
 * notification listener and running a capability exchange whose callbacks fill the DeviceModel's
 * functions, settings tree, addresses and volume capability, and set flags on the Tandem
 * Capability. startInitialization chooses a legacy exchange or a v5-or-later path by protocol
 * version. The v5 path either replays payloads cached in TandemCapabilityDatabase or runs the full
 * exchange and caches its raw payloads. Each path waits for its exchange on a worker with a
 * timeout, then calls the completion handler, sends follow-up requests picked from the flags the
 * callbacks set, and refreshes controllers, panels and zones on the main thread. A shared map
 * keeps one pending future per DeviceModel so a new start cancels the previous run, and exceptions
 * or timeouts stop and clear the listener unless a legacy IP retry is scheduled.
 */
package com.draratro.songpal.app.protocol.tandem;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.controller.funcselection.ZoneDashboardPanelLoader;
import com.draratro.songpal.app.missions.tandem.InitialCapabilityExchange;
import com.draratro.songpal.app.missions.tandem.LegacyInitialCapabilityExchange;
import com.draratro.songpal.app.missions.tandem.OmitCapabilityExchange;
import com.draratro.songpal.app.missions.tandem.RestoreCapability;
import com.draratro.songpal.app.missions.tandem.TandemSoundMode;
import com.draratro.songpal.app.missions.tandem.TdmIpInitializeRetry;
import com.draratro.songpal.app.missions.tandem.initial.Callback;
import com.draratro.songpal.app.controller.fwupdate.FwUpdateController;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.model.volume.AudioVolume;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.protocol.tandem.data.TdmListBrowsingCapability;
import com.draratro.songpal.app.protocol.tandem.data.TdmPluginFunction;
import com.draratro.songpal.app.protocol.tandem.data.TdmSettingItem;
import com.draratro.songpal.app.storage.BtAddressPreference;
import com.draratro.songpal.app.storage.TandemCapabilityDatabase;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.DirectPresenter;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.IdSyntaxException;
import com.draratro.songpal.foundation.j2objc.device.MacAddress;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppGetCurrentInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppGetCurrentMeta;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaGetParam;
import com.draratro.songpal.tandemfamily.message.tandem.command.BtaGetStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectFeatureInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectPluginInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectSystemInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.GetBatteryInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.GetVariableInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetVariableInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupNwStatus;
import com.draratro.songpal.tandemfamily.message.tandem.command.SetupSystemInfoReq;
import com.draratro.songpal.tandemfamily.message.tandem.command.SoundInfoReq;
import com.draratro.songpal.tandemfamily.message.tandem.param.ActionlogNotifierStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.InquiredTypeParam;
import com.draratro.songpal.tandemfamily.message.tandem.param.InquiredTypeStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.RenamingSource;
import com.draratro.songpal.tandemfamily.message.tandem.param.SoundInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceInfo;
import com.draratro.songpal.tandemfamily.message.tandem.param.SystemInfoDataType;
import com.draratro.songpal.tandemfamily.message.tandem.param.sound.VariableType;
import com.draratro.songpal.tandemfamily.tandem.Capability;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.modelinfo.ModelColor;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Tandem Initializer
 */
public class TandemInitializer {

    /**
     * Shared by every log call in this class, including the callbacks and nested classes, which
     * reach it through getLogTag.
     */
    @NonNull
    private static final String logTag = TandemInitializer.class.getSimpleName();

    /**
     * Holds at most one in-flight initialization task per DeviceModel. startInitialization cancels
     * and overwrites the entry, and the finish handler removes it from a worker thread. A
     * concurrent map is used because of that cross-thread removal. Lookups rely on DeviceModel's
     * equals and hashCode.
     */
    private static final Map<DeviceModel, Future<Void>> pendingFutures = new ConcurrentHashMap<>();

    /**
     * Same as registerListener with no zone and no group context.
     */
    public static void registerDeviceListener(@NonNull final DeviceModel deviceModel) {
        registerListener(deviceModel, null, null);
    }

    public static void registerZoneListener(@NonNull final DeviceModel deviceModel,
                                            @NonNull final ZoneModel zoneModel) {
        registerListener(deviceModel, zoneModel, null);
    }

    public static void registerGroupListener(@NonNull final DeviceModel deviceModel,
                                             @NonNull final BtMcGroupModel groupModel) {
        registerListener(deviceModel, null, groupModel);
    }

    /**
     * Installs a TandemNotificationListener for the device's current Tandem session and starts it.
     * If the Tandem is already null, it only logs a warning and installs nothing. When a ZoneModel
     * is given, every zone's own device model first gets a dashboard panel loader bound to that
     * zone, so the loaders exist before listening starts.
     */
    public static void registerListener(@NonNull final DeviceModel deviceModel,
                                        @Nullable final ZoneModel zoneModel,
                                        @Nullable final BtMcGroupModel groupModel) {
        final Tandem tandem = deviceModel.getDevice().getTandem();

        if (tandem == null) {
            SpLog.warn(logTag, "Merged? Tandem is already null");
            return;
        }

        if (zoneModel != null) {
            for (Zone zone : zoneModel.getZones()) {
                zone.getZoneDeviceModel().getControllers()
                        .setPanelLoader(new ZoneDashboardPanelLoader(zoneModel, zone));
            }
        }

        // The zone and group models are handed to the listener as given, so a null zone or group
        // simply means the listener has no such context.
        TandemNotificationListener listener =
                new TandemNotificationListener(tandem, deviceModel, zoneModel, groupModel);
        // The listener is stored on the model and then read back to start it. The failure paths
        // later stop it through the same getter, so they always act on the instance the model
        // holds.
        deviceModel.getNotificationListeners().setTandemListener(listener);
        deviceModel.getNotificationListeners().getTandemListener().startListening();
    }

    /**
     * Completion hook for a successful exchange or cached restore. In every path shown here it is
     * called from a worker thread, before the main-thread dashboard work is posted.
     */
    public interface InitializeHandler {
        void onComplete();
    }

    /**
     * Entry point for linking a device. It optionally clears cached functions and settings,
     * cancels any run still pending for the same DeviceModel, wraps the caller's handler, and
     * dispatches by protocol version. The method is synchronized on the class, so starts for any
     * devices are serialized. The exchanges themselves run on workers, so the call returns without
     * waiting for them.
     */
    public static synchronized void startInitialization(@NonNull final DeviceModel deviceModel,
                                                        @Nullable final ZoneModel zoneModel,
                                                        @Nullable final TandemCapabilityDatabase database,
                                                        @Nullable final InitializeHandler handler,
                                                        boolean clearBeforeInit) {
        // Clearing happens before the Tandem null check, so a call that then returns early still
        // leaves the functions and settings tree empty.
        if (clearBeforeInit) {
            deviceModel.clearFunctions();
            deviceModel.getSettingsTree().clear();
        }

        final Tandem tandem = deviceModel.getDevice().getTandem();
        if (tandem == null) {
            SpLog.warn(logTag, "tandem is null!");
            return;
        }

        // cancel(true) interrupts the waiting task of the earlier run; that task only logs the
        // interruption. The cancelled entry is not removed here: the new future overwrites it, or
        // it stays until a finish handler removes it.
        Future<Void> pendingFuture = pendingFutures.get(deviceModel);
        if (pendingFuture != null) {
            pendingFuture.cancel(true);
        }

        // Passed down in place of the caller's handler. On success it logs, drops this device's
        // pending future, then forwards to the caller's handler if one was given. No path calls it
        // on failure or timeout, so in those cases the map entry stays behind.
        final InitializeHandler finishHandler = () -> {
            SpLog.info(TandemInitializer.getLogTag(), "Capability exchange finished");
            pendingFutures.remove(deviceModel);
            if (handler != null) {
                handler.onComplete();
            }
        };

        Future<Void> future;
        // Protocol versions below 0x5000 (v5.xx) use the legacy exchange
        if (tandem.getCapability().protocolVersion < 20480) {
            future = initializeLegacy(deviceModel, zoneModel, finishHandler);
        } else {
            // The zone model stays disabled while the v5 path runs. In this file, only
            // prepareDashboardState, reached on success, enables it again.
            if (zoneModel != null) {
                zoneModel.setEnabled(false);
            }
            future = initializeV5Plus(deviceModel, zoneModel, database, finishHandler);
        }

        // A null future means either the Tandem vanished or the cached restore path ran, which
        // waits on its own untracked task; in both cases nothing new is stored.
        if (future != null) {
            pendingFutures.put(deviceModel, future);
        }
    }

    /**
     * Links a v5-or-later device, either from cache or live. The accessor compares the capability
     * flags stored for this device id and feature code with the flags the device now reports. On a
     * match, cached payloads are replayed through restoreCapabilities and the method returns null.
     * Otherwise a full InitialCapabilityExchange runs, and its raw payloads are saved under the
     * same key, so a later connection with unchanged flags can take the restore path.
     */
    private static Future<Void> initializeV5Plus(@NonNull final DeviceModel deviceModel,
                                                 @Nullable final ZoneModel zoneModel,
                                                 @Nullable final TandemCapabilityDatabase database,
                                                 @Nullable final InitializeHandler handler) {
        SpLog.info(logTag, "Initialize Tandem v5.xx or later");
        DebugToast.logDebugMessage(SongPal.getContext(), "Tandem Initialize Start");
        final Device device = deviceModel.getDevice();
        final Tandem tandem = device.getTandem();

        // The Tandem is read again here, so a session dropped since startInitialization checked it
        // returns null and nothing is stored for this device.
        if (tandem == null) {
            SpLog.warn(logTag, "tandem is null!");
            return null;
        }

        // Together with the device id, the feature code forms the key for every accessor lookup
        // and save in this method.
        final byte functionId = tandem.getCapability().featureCode;
        final CapabilityStorageAccessor accessor = new CapabilityStorageAccessor(database);
        if (accessor.getCapabilityStatus(device.getId(), functionId)
                == tandem.getCapability().capabilityFlags) {
            SpLog.info(logTag, "restore capabilities, omit initial sequence." + tandem.getCapability().capabilityFlags);

            // A null list from the accessor falls through to the full exchange below, after the
            // same hasCapability call the non-matching branch makes.
            List<byte[]> data = accessor.restoreCapabilities(device.getId(), functionId);
            if (data != null) {
                restoreCapabilities(data, tandem, deviceModel, zoneModel, handler);
                return null;
            } else {
                SpLog.info(logTag, "restore capabilities error, run through initial sequence.");
                accessor.hasCapability(device.getId(), functionId);
            }
        } else {
            SpLog.info(logTag, "run through initial sequence.");
            accessor.hasCapability(device.getId(), functionId);
        }

        // Each callback passes one piece of exchange output to a static helper below. The restore
        // callback calls the same helpers, so changing a helper changes both the live and the
        // cached path.
        final InitialCapabilityExchange exchange = new InitialCapabilityExchange(tandem, new Callback() {
            @Override
            public void onSetupNwStatus(@NonNull SetupNwStatus param) {
                updateNetworkStatus(deviceModel, param);
            }

            @Override
            public void onModelInfo(@Nullable String modelName, @Nullable String deviceName,
                                    @Nullable ModelColor color) {
                applyDeviceNameAndColor(deviceModel, modelName, deviceName, color);
            }

            // Input names are keyed by zone id; applyZonePresenters ignores them when no zone
            // model was supplied.
            @Override
            public void onInputNames(@NonNull Map<Byte, String> inputs) {
                applyZonePresenters(zoneModel, inputs);
            }

            // The four values are stored on the Tandem Capability. The enabled value later decides
            // whether applyPostLinkSetup sends the pairing requests.
            @Override
            public void onVolumeSettings(boolean enabled, int sequence, int revision, boolean visible) {
                applyVolumeSettings(tandem, enabled, sequence, revision, visible);
            }

            @Override
            public void onNetworkSettingTypes(@NonNull List<ConnectSystemInfo.SupportedNetworkSettingType> networkSettingTypes) {
                applyNetworkSettingTypes(deviceModel, networkSettingTypes);
            }

            // The connected flag set here is one of the two conditions applyPostLinkSetup checks
            // before enabling the action log notifier.
            @Override
            public void onStatusFlag(boolean enabled) {
                setConnectedFlag(tandem, enabled);
            }

            @Override
            public void onFunctions(@NonNull List<TdmFunction> functions) {
                updateFunctions(deviceModel, functions);
            }

            // The request ids identify pending setting requests, which applySettingItem cancels on
            // the listener before replacing the settings root.
            @Override
            public void onSettingItem(TdmSettingItem item, Set<Integer> requestIds) {
                SpLog.info(TandemInitializer.getLogTag(), "onResultSettings");
                applySettingItem(deviceModel, item, requestIds);
            }

            // Device and system names are both treated as UPnP UUID strings, so each one that
            // parses adds an id to the device capability.
            @Override
            public void onDeviceName(@Nullable String deviceName) {
                applyUpnpUuid(deviceModel, deviceName);
            }

            @Override
            public void onSystemName(@Nullable String systemName) {
                applyUpnpUuid(deviceModel, systemName);
            }

            @Override
            public void onPluginAppIds(@NonNull List<ConnectPluginInfo.PluginAppId> ids) {
                applyPluginFunctions(deviceModel, ids);
            }

            // Feature ids turn into Capability flags that later gate the follower status request
            // and the firmware update check.
            @Override
            public void onFeatureIds(@NonNull List<ConnectFeatureInfo.FeatureId> ids) {
                applyFeatureIds(deviceModel, tandem, ids);
            }

            // applyDeviceToggle sets the standby flag, which later triggers
            // requestGoogleHomeStatus.
            @Override
            public void onEnabledState(boolean enabled) {
                applyDeviceToggle(deviceModel, tandem, enabled);
            }

            // Sets supportsDualMode, which applyPostLinkSetup combines with the group and
            // stereo-pair checks before refreshing the sound mode group state.
            @Override
            public void onConnectionState(boolean connected) {
                setSoundModeFlag(tandem, connected);
            }

            @Override
            public void onRenamingSources(@NonNull List<RenamingSource> renamingSources) {
                applyRenamingSources(deviceModel, renamingSources);
            }

            @Override
            public void onDualFlags(boolean standby, boolean sync) {
                setPlaybackFlags(tandem, standby, sync);
            }

            // The enabled value becomes the paired flag, which later gates the battery request;
            // visible becomes the locked flag.
            @Override
            public void onCapabilities(boolean enabled, boolean visible, boolean active) {
                setCapabilityTriple(tandem, enabled, visible, active);
            }

            @Override
            public void onVolume(@NonNull AudioVolume volume) {
                applyAudioVolume(deviceModel, volume);
            }

            @Override
            public void onFunctionsUpdated(@NonNull List<TdmFunction> functions) {
                applyFunctionUpdates(deviceModel, functions);
            }

            // The string delivered as the version is parsed as a Bluetooth device address; a
            // malformed value is logged and otherwise ignored.
            @Override
            public void onVersion(@NonNull String version) {
                applyBdAddress(deviceModel, version);
            }

            // Builds the function list from capability.sources and parses the text as a MAC
            // address; see applyCapabilityAndMac.
            @Override
            public void onText(@NonNull String text) {
                applyCapabilityAndMac(deviceModel, tandem, text);
            }

            @Override
            public void onAvailableFunctions(@NonNull List<TdmFunction> functions) {
                applyFunctionStates(deviceModel, functions);
            }

            // Every raw payload goes to the accessor before saving, and the set is then stored
            // with the current capability flags. Those flags are what the next initializeV5Plus
            // compares against to choose the restore path.
            @Override
            public void onRawData(@NonNull List<byte[]> data) {
                for (byte[] payload : data) {
                    accessor.handlePayload(payload);
                }
                accessor.saveCapabilities(device.getId(), functionId, tandem.getCapability().capabilityFlags);
            }

            // Sets the ready flag, which later triggers the device id request.
            @Override
            public void onAvailability(boolean enabled) {
                setTandemFlag(tandem, enabled);
            }
        });

        // The exchange runs on the normal executor, and the Future returned to startInitialization
        // is a second task that only waits for it. Cancelling that Future interrupts the wait;
        // nothing in this code cancels the exchange task itself.
        final Future<Boolean> initialFuture = ThreadProvider.getNormalExecutor().submit(exchange);

        return ThreadProvider.submit(() -> {
            try {
                // Waits up to 30 seconds. A timeout, or an exception thrown by the exchange, lands
                // in the second catch and unregisters the listener. A false result skips all
                // follow-up work but leaves the listener registered and the zone model disabled.
                Boolean result = initialFuture.get(30000, TimeUnit.MILLISECONDS);
                exchange.release();
                // Order on success: first the handler, which removes the pending future; then the
                // follow-up requests picked from the capability flags; then the main-thread work.
                if (result) {
                    if (handler != null) {
                        handler.onComplete();
                    }
                    applyPostLinkSetup(tandem, deviceModel);

                    // Controller refresh, panel reload, zone enabling and the firmware check run
                    // on the main looper. The follow-up requests are already queued on workers by
                    // then.
                    Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                    mainThreadHandler.post(() -> {
                        prepareDashboardState(deviceModel, zoneModel);
                        startFwUpdateCheck(tandem, deviceModel);
                    });
                    SpLog.info(logTag, "! INITIAL LINK COMPLETED SUCCESSFULLY.");
                }
            } catch (InterruptedException e) {
                SpLog.info(logTag, "Executing INITIAL LINK Interrupted");
            } catch (ExecutionException | TimeoutException e) {
                SpLog.logException(logTag, e);
                SpLog.warn(logTag, "! Exception occurred while INITIAL LINK");
                SpLog.warn(logTag, "! INITIAL LINK FAILED ! ");
                unregisterNotificationListener(deviceModel);
            } finally {
                // Runs on every outcome, including after the release that already ran on the
                // success path.
                exchange.release();
            }
            return null;
        });
    }

    /**
     * Replays cached payloads through RestoreCapability with a callback that mirrors the live one,
     * except that network status and raw data are ignored. Network status comes instead from the
     * OmitCapabilityExchange run afterwards, and the cached data needs no re-saving. The shortened
     * exchange is then awaited for up to 10 seconds on a worker. Its outcome decides whether the
     * usual success steps run or the listener is removed.
     */
    private static void restoreCapabilities(@NonNull List<byte[]> data,
                                            @NonNull final Tandem tandem,
                                            @NonNull final DeviceModel deviceModel,
                                            @Nullable final ZoneModel zoneModel,
                                            @Nullable final InitializeHandler handler) {
        SpLog.info(logTag, "** doRestoreCapability() **");
        // restore() is invoked here on the calling thread, before the omit exchange is submitted.
        new RestoreCapability(data, DeviceUtil.toProtocol(tandem), new Callback() {
            @Override
            public void onSetupNwStatus(@NonNull SetupNwStatus param) {
                // Empty on purpose
            }

            @Override
            public void onModelInfo(@Nullable String modelName, @Nullable String deviceName,
                                    @Nullable ModelColor color) {
                applyDeviceNameAndColor(deviceModel, modelName, deviceName, color);
            }

            @Override
            public void onVolumeSettings(boolean enabled, int sequence, int revision, boolean visible) {
                applyVolumeSettings(tandem, enabled, sequence, revision, visible);
            }

            @Override
            public void onInputNames(@NonNull Map<Byte, String> inputs) {
                applyZonePresenters(zoneModel, inputs);
            }

            @Override
            public void onNetworkSettingTypes(@NonNull List<ConnectSystemInfo.SupportedNetworkSettingType> networkSettingTypes) {
                applyNetworkSettingTypes(deviceModel, networkSettingTypes);
            }

            @Override
            public void onStatusFlag(boolean enabled) {
                setConnectedFlag(tandem, enabled);
            }

            @Override
            public void onAvailableFunctions(@NonNull List<TdmFunction> functions) {
                applyFunctionStates(deviceModel, functions);
            }

            @Override
            public void onSettingItem(TdmSettingItem item, Set<Integer> requestIds) {
                SpLog.info(TandemInitializer.getLogTag(), "onResultSettings");
                applySettingItem(deviceModel, item, requestIds);
            }

            @Override
            public void onDeviceName(@Nullable String deviceName) {
                applyUpnpUuid(deviceModel, deviceName);
            }

            @Override
            public void onSystemName(@Nullable String systemName) {
                applyUpnpUuid(deviceModel, systemName);
            }

            @Override
            public void onPluginAppIds(@NonNull List<ConnectPluginInfo.PluginAppId> ids) {
                applyPluginFunctions(deviceModel, ids);
            }

            @Override
            public void onFeatureIds(@NonNull List<ConnectFeatureInfo.FeatureId> ids) {
                applyFeatureIds(deviceModel, tandem, ids);
            }

            @Override
            public void onEnabledState(boolean enabled) {
                applyDeviceToggle(deviceModel, tandem, enabled);
            }

            @Override
            public void onRenamingSources(@NonNull List<RenamingSource> renamingSources) {
                applyRenamingSources(deviceModel, renamingSources);
            }

            @Override
            public void onConnectionState(boolean connected) {
                setSoundModeFlag(tandem, connected);
            }

            @Override
            public void onDualFlags(boolean standby, boolean sync) {
                setPlaybackFlags(tandem, standby, sync);
            }

            @Override
            public void onCapabilities(boolean enabled, boolean visible, boolean active) {
                setCapabilityTriple(tandem, enabled, visible, active);
            }

            @Override
            public void onVolume(@NonNull AudioVolume volume) {
                applyAudioVolume(deviceModel, volume);
            }

            @Override
            public void onFunctions(@NonNull List<TdmFunction> functions) {
                updateFunctions(deviceModel, functions);
            }

            @Override
            public void onVersion(@NonNull String version) {
                applyBdAddress(deviceModel, version);
            }

            @Override
            public void onText(@NonNull String text) {
                applyCapabilityAndMac(deviceModel, tandem, text);
            }

            @Override
            public void onFunctionsUpdated(@NonNull List<TdmFunction> functions) {
                applyFunctionUpdates(deviceModel, functions);
            }

            @Override
            public void onRawData(@NonNull List<byte[]> rawData) {
                // Empty on purpose
            }

            @Override
            public void onAvailability(boolean enabled) {
                setTandemFlag(tandem, enabled);
            }
        }).restore();

        // Only this exchange's network status result is applied, through the same
        // updateNetworkStatus used by the live path.
        OmitCapabilityExchange exchange = new OmitCapabilityExchange(tandem, param -> updateNetworkStatus(deviceModel, param));
        final Future<Boolean> omitCapabilityExchangeExec = ThreadProvider.getNormalExecutor().submit(exchange);

        // Unlike the other paths, this waiting task is started with execute and is not returned.
        // startInitialization therefore stores no future for it and cannot cancel it.
        ThreadProvider.execute(() -> {
            Boolean result = false;
            try {
                // Waits up to 10 seconds. A false result, a timeout, an exception or an
                // interruption all leave result false, and the finally block then removes the
                // listener.
                result = omitCapabilityExchangeExec.get(10000, TimeUnit.MILLISECONDS);
                if (result) {
                    if (handler != null) {
                        handler.onComplete();
                    }
                    applyPostLinkSetup(tandem, deviceModel);

                    Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                    mainThreadHandler.post(() -> {
                        prepareDashboardState(deviceModel, zoneModel);
                        startFwUpdateCheck(tandem, deviceModel);
                    });
                    SpLog.info(logTag, "! RESTORE COMPLETED SUCCESSFULLY.");
                }
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                SpLog.logException(logTag, e);
                SpLog.warn(logTag, "! Exception occurred while INITIAL LINK");
            } finally {
                if (!result) {
                    SpLog.warn(logTag, "! INITIAL LINK FAILED ! ");
                    unregisterNotificationListener(deviceModel);
                }
            }
        });
    }

    /**
     * Runs the pre-v5 exchange. Its callback builds functions itself and ignores zone inputs,
     * volume settings and most flag callbacks, so this path never calls the matching Capability
     * setters. On success it mirrors the v5 path, except that the main-thread block maps the
     * transport to a protocol itself and neither enables the zone model nor starts a firmware
     * check. On failure it may hand over to an IP retry.
     */
    private static Future<Void> initializeLegacy(@NonNull final DeviceModel deviceModel,
                                                 @Nullable final ZoneModel zoneModel,
                                                 @Nullable final InitializeHandler handler) {
        SpLog.info(logTag, "Initialize Tandem v4.xx or former");
        // There is no null check here; startInitialization has already rejected a null Tandem
        // before dispatching.
        final Tandem tandem = deviceModel.getDevice().getTandem();

        final LegacyInitialCapabilityExchange exchange = new LegacyInitialCapabilityExchange(tandem, new Callback() {
            @Override
            public void onSetupNwStatus(@NonNull SetupNwStatus param) {
                updateNetworkStatus(deviceModel, param);
            }

            @Override
            public void onModelInfo(@Nullable String modelName, @Nullable String deviceName,
                                    @Nullable ModelColor color) {
                applyDeviceNameAndColor(deviceModel, modelName, deviceName, color);
            }

            @Override
            public void onInputNames(@NonNull Map<Byte, String> inputs) {
                // Empty on purpose
            }

            @Override
            public void onVolumeSettings(boolean enabled, int sequence, int revision, boolean visible) {
                // Empty on purpose
            }

            @Override
            public void onNetworkSettingTypes(@NonNull List<ConnectSystemInfo.SupportedNetworkSettingType> networkSettingTypes) {
                applyNetworkSettingTypes(deviceModel, networkSettingTypes);
            }

            @Override
            public void onStatusFlag(boolean enabled) {
                // Empty on purpose
            }

            @Override
            public void onAvailableFunctions(@NonNull List<TdmFunction> functions) {
                // Each incoming function updates every model function with the same type code,
                // preset memory included. Incoming entries with no match are dropped; nothing is
                // added.
                List<TdmFunction> list = deviceModel.getFunctions().getTdmFunctions();
                for (TdmFunction func : functions) {
                    byte id = func.getTypeCode();
                    for (TdmFunction listFunc : list) {
                        if (listFunc.getTypeCode() == id) {
                            listFunc.setActions(func.getActions());

                            TdmListBrowsingCapability listBrowsingCapability =
                                    func.getListBrowsingCapability();

                            if (listBrowsingCapability != null) {
                                listFunc.setListBrowsingCapability(
                                        listBrowsingCapability.itemReqOrder,
                                        listBrowsingCapability.itemsPerRequest,
                                        listBrowsingCapability.canBrowse,
                                        listBrowsingCapability.presetMemory);
                            }
                        }
                    }
                }

                deviceModel.setChanged();
                deviceModel.notifyObservers(deviceModel.getFunctions());
            }

            @Override
            public void onSettingItem(TdmSettingItem item, Set<Integer> requestIds) {
                SpLog.info(TandemInitializer.getLogTag(), "onResultSettings");
                // Pending setting requests are cancelled before the new root replaces the tree,
                // the same steps as applySettingItem.
                TandemNotificationListener listener = deviceModel.getNotificationListeners().getTandemListener();
                if (listener != null) {
                    listener.cancelSettingRequests(requestIds);
                }
                deviceModel.getSettingsTree().setTandemRoot(item);
                deviceModel.setChanged();
                deviceModel.notifyObservers(deviceModel.getSettingsTree());
            }

            @Override
            public void onDeviceName(@Nullable String deviceName) {
                applyUpnpUuid(deviceModel, deviceName);
            }

            @Override
            public void onSystemName(@Nullable String systemName) {
                applyUpnpUuid(deviceModel, systemName);
            }

            @Override
            public void onPluginAppIds(@NonNull List<ConnectPluginInfo.PluginAppId> ids) {
                // Unlike applyPluginFunctions, NO_USE entries are not skipped on this path.
                for (ConnectPluginInfo.PluginAppId pluginAppId : ids) {
                    TdmPluginFunction function = new TdmPluginFunction(pluginAppId);
                    deviceModel.getFunctions().addPluginFunction(function);
                }
                deviceModel.setChanged();
                deviceModel.notifyObservers(deviceModel.getFunctions());
            }

            @Override
            public void onFeatureIds(@NonNull List<ConnectFeatureInfo.FeatureId> ids) {
                // Empty on purpose
            }

            @Override
            public void onEnabledState(boolean enabled) {
                // Empty on purpose
            }

            @Override
            public void onConnectionState(boolean connected) {
                // Empty on purpose
            }

            @Override
            public void onRenamingSources(@NonNull List<RenamingSource> renamingSources) {
                // Empty on purpose
            }

            @Override
            public void onDualFlags(boolean standby, boolean sync) {
                // Empty on purpose
            }

            @Override
            public void onCapabilities(boolean enabled, boolean visible, boolean active) {
                // Empty on purpose
            }

            @Override
            public void onVolume(@NonNull AudioVolume volume) {
                // Any transport other than SPP is reported as TANDEM_IP here, BLE included.
                deviceModel.getVolumeModel().updateVolumeCapability(
                        volume,
                        (tandem.getTransport() == Transport.SPP) ? Protocol.TANDEM_BT : Protocol.TANDEM_IP);
            }

            @Override
            public void onFunctions(@NonNull List<TdmFunction> functions) {
                // Also copies the searchable, sortable and recordable flags, but passes null for
                // preset memory, unlike onAvailableFunctions.
                List<TdmFunction> list = deviceModel.getFunctions().getTdmFunctions();
                for (TdmFunction func : functions) {
                    byte id = func.getTypeCode();
                    for (TdmFunction listFunc : list) {
                        if (listFunc.getTypeCode() == id) {
                            listFunc.setActions(func.getActions());
                            listFunc.setSearchable(func.isSearchable());
                            listFunc.setSortable(func.isSortable());
                            listFunc.setRecordable(func.isRecordable());

                            TdmListBrowsingCapability listBrowsingCapability =
                                    func.getListBrowsingCapability();

                            if (listBrowsingCapability != null) {
                                listFunc.setListBrowsingCapability(
                                        listBrowsingCapability.itemReqOrder,
                                        listBrowsingCapability.itemsPerRequest,
                                        listBrowsingCapability.canBrowse,
                                        null);
                            }
                        }
                    }
                }

                deviceModel.setChanged();
                deviceModel.notifyObservers(deviceModel.getFunctions());
            }

            @Override
            public void onVersion(@NonNull String version) {
                applyBdAddress(deviceModel, version);
            }

            @Override
            public void onText(@NonNull String text) {
                // Numbers functions by order of appearance instead of the reported source number.
                // With sources A, B, A on an empty list, num comes out as 1, 1 and 2, and index
                // runs 0, 1, 2.
                Capability capability = tandem.getCapability();
                int index = 0;
                for (SourceInfo info : capability.sources) {
                    // The count is taken against the model after each add, so earlier entries from
                    // this same loop are included. If the functions were not cleared beforehand,
                    // numbering continues after the old ones.
                    int num = countFunctionsWithId(deviceModel.getFunctions().getTdmFunctions(),
                            info.sourceId.byteCode()) + 1;
                    TdmFunction tfunc = new TdmFunction(info.sourceId.byteCode(), num);
                    tfunc.setIndex(index);
                    tfunc.setPresetSupported(isDuplicateSource(capability.sources, info));
                    tfunc.setAutomotive(capability.modelInfo.isCarDevice());

                    SpLog.debug(getLogTag(),
                            "func id: " + info.sourceId.byteCode() + ", num: " + num +
                                    ", hasSame: " + isDuplicateSource(capability.sources, info));

                    deviceModel.getFunctions().addTdmFunction(tfunc);
                    ++index;
                }
                // As in onVolume, a non-SPP transport yields TANDEM_IP, which differs from the BLE
                // case in the success block below.
                final Protocol protocol = (tandem.getTransport() == Transport.SPP) ? Protocol.TANDEM_BT : Protocol.TANDEM_IP;
                deviceModel.getFunctions().addProtocol(protocol);

                deviceModel.setChanged();
                deviceModel.notifyObservers(deviceModel.getFunctions());

                // The MAC address is added without its own notification, unlike
                // applyCapabilityAndMac. Unparsable text is only logged at debug level.
                try {
                    MacAddress macAddress = new MacAddress(text);
                    deviceModel.getDevice().getCapability().addMacAddress(macAddress);
                } catch (IdSyntaxException e) {
                    SpLog.debug(getLogTag(), e.getLocalizedMessage());
                }
            }

            @Override
            public void onFunctionsUpdated(@NonNull List<TdmFunction> functions) {
                List<TdmFunction> list = deviceModel.getFunctions().getTdmFunctions();
                for (TdmFunction func : functions) {
                    byte id = func.getTypeCode();
                    for (TdmFunction listFunc : list) {
                        if (listFunc.getTypeCode() == id) {
                            listFunc.setActions(func.getActions());
                            listFunc.setSearchable(func.isSearchable());
                            listFunc.setSortable(func.isSortable());
                            listFunc.setRecordable(func.isRecordable());

                            TdmListBrowsingCapability listBrowsingCapability =
                                    func.getListBrowsingCapability();
                            if (listBrowsingCapability != null) {
                                listFunc.setListBrowsingCapability(
                                        listBrowsingCapability.itemReqOrder,
                                        listBrowsingCapability.itemsPerRequest,
                                        listBrowsingCapability.canBrowse,
                                        null);
                            }
                        }
                    }
                }

                deviceModel.setChanged();
                deviceModel.notifyObservers(deviceModel.getFunctions());
            }

            @Override
            public void onRawData(@NonNull List<byte[]> rawData) {
                // Empty on purpose
            }

            @Override
            public void onAvailability(boolean enabled) {
                // Empty on purpose
            }
        });

        final Future<Boolean> initialFuture = ThreadProvider.getNormalExecutor().submit(exchange);
        return ThreadProvider.submit(() -> {
            Boolean result = false;
            try {
                // Same 30-second limit as the v5 path, with the same release both here and in
                // finally.
                result = initialFuture.get(30000, TimeUnit.MILLISECONDS);
                exchange.release();
                if (result) {
                    if (handler != null) {
                        handler.onComplete();
                    }
                    applyPostLinkSetup(tandem, deviceModel);

                    Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                    mainThreadHandler.post(() -> {
                        // Resets controllers if the model asks for it, then adds the protocol that
                        // matches the transport. A transport outside SPP, BLE and IP adds nothing,
                        // but controllers are still refreshed and panels reloaded.
                        if (deviceModel.isResetRequired()) {
                            deviceModel.getControllers().resetForConnection();
                        }
                        switch (tandem.getTransport()) {
                            case SPP:
                                deviceModel.addProtocol(Protocol.TANDEM_BT);
                                break;
                            case BLE:
                                deviceModel.addProtocol(Protocol.TANDEM_BLE);
                                break;
                            case IP:
                                deviceModel.addProtocol(Protocol.TANDEM_IP);
                                break;
                            default:
                                break;
                        }
                        deviceModel.getControllers().refreshForProtocols(deviceModel.getConnectedProtocols());
                        deviceModel.getControllers().getDashboardController().reloadPanels();
                    });
                    SpLog.info(logTag, "! INITIAL LINK COMPLETED SUCCESSFULLY.");
                }
            } catch (InterruptedException e) {
                SpLog.info(logTag, "Executing INITIAL LINK Interrupted");
            } catch (ExecutionException | TimeoutException e) {
                SpLog.logException(logTag, e);
                SpLog.warn(logTag, "! Exception occurred while INITIAL LINK");
                // On IP transport with a zone model, the failure is handed to
                // TdmIpInitializeRetry. If scheduling succeeds, the listener stays registered for
                // the retry. Otherwise the listener is stopped, and the slot is set to null even
                // when it was already empty.
                boolean retrySuccess;
                if (tandem.getTransport() == Transport.IP && zoneModel != null) {
                    retrySuccess = new TdmIpInitializeRetry(deviceModel, zoneModel).scheduleRetry();
                } else {
                    retrySuccess = false;
                }
                if (!retrySuccess) {
                    SpLog.warn(logTag, "! INITIAL LINK FAILED ! ");
                    if (deviceModel.getNotificationListeners().getTandemListener() != null) {
                        deviceModel.getNotificationListeners().getTandemListener().stopListening();
                    }
                    deviceModel.getNotificationListeners().setTandemListener(null);
                }
            } finally {
                exchange.release();
            }
            return null;
        });
    }

    /**
     * Returns true when at least two entries share the source id of toBeChecked, compared with ==.
     * Callers pass an element of the same list, so that element counts itself: for A, B, A each A
     * gives 2 (true) and B gives 1 (false).
     */
    private static boolean isDuplicateSource(List<SourceInfo> infoList, SourceInfo toBeChecked) {
        int duplicatedNum = 0;
        for (SourceInfo item : infoList) {
            if (item.sourceId == toBeChecked.sourceId) {
                ++duplicatedNum;
            }
        }
        return duplicatedNum >= 2;
    }

    /**
     * Counts functions whose type code equals id. An empty list gives 0, so the caller numbers the
     * first function of a type as 1.
     */
    private static int countFunctionsWithId(List<TdmFunction> functions, byte id) {
        int ret = 0;
        for (TdmFunction fn : functions) {
            if (fn.getTypeCode() == id) {
                ++ret;
            }
        }
        return ret;
    }

    /**
     * Model name and color are always written to the device capability, null values included. The
     * device name reaches both the Tandem capability and the display name, but only while a Tandem
     * is present. No observers are notified here.
     */
    private static void applyDeviceNameAndColor(final DeviceModel deviceModel, final String modelName,
                                                final String deviceName, final ModelColor color) {
        deviceModel.getDevice().getCapability().setModelName(modelName);
        deviceModel.getDevice().getCapability().setModelColor(color);
        Tandem tandem = deviceModel.getDevice().getTandem();
        if (tandem != null) {
            tandem.getCapability().deviceName = deviceName;
            deviceModel.getDevice().getCapability().setDisplayName(deviceName);
        }
    }

    /**
     * Observers are notified only when the incoming status differs from the stored one; an
     * identical status leaves the model untouched.
     */
    private static void updateNetworkStatus(@NonNull DeviceModel deviceModel, @NonNull SetupNwStatus param) {
        if (!deviceModel.getNetworkStatus().matches(param)) {
            deviceModel.getNetworkStatus().update(param);
            deviceModel.setChanged();
            deviceModel.notifyObservers(deviceModel.getNetworkStatus());
        }
    }

    private static void setConnectedFlag(@NonNull Tandem tandem, boolean enabled) {
        tandem.getCapability().setConnected(enabled);
    }

    /**
     * The protocol sent with the volume comes from DeviceUtil.toProtocol for the current Tandem.
     * The legacy callback instead maps SPP to TANDEM_BT and every other transport to TANDEM_IP.
     */
    private static void applyAudioVolume(@NonNull DeviceModel deviceModel, @NonNull AudioVolume volume) {
        deviceModel.getVolumeModel().updateVolumeCapability(volume, DeviceUtil.toProtocol(deviceModel.getDevice().getTandem()));
    }

    /**
     * Capability observers are notified only when the address parses; a syntax error is logged as
     * a warning, and nothing is added or notified.
     */
    private static void applyBdAddress(DeviceModel object, String bdAddress) {
        try {
            BdAddress address = new BdAddress(bdAddress);
            object.getDevice().getCapability().addBdAddress(address);
            object.setChanged();
            object.notifyObservers(object.getDevice().getCapability());
        } catch (IdSyntaxException e) {
            SpLog.warn(logTag, "Invalid bd Address", e);
        }
    }

    /**
     * The three values map to paired, locked and active in that order. The paired flag later gates
     * the battery request.
     */
    private static void setCapabilityTriple(@NonNull Tandem tandem, boolean enabled, boolean visible, boolean active) {
        tandem.getCapability().setPaired(enabled);
        tandem.getCapability().setLocked(visible);
        tandem.getCapability().setActive(active);
    }

    /**
     * Updates existing functions in place and never adds any. Every model function with a matching
     * type code gets the same actions and flags, so two sources of one type end up identical.
     * Preset memory is passed as null. Observers are notified even when nothing matched.
     */
    private static void updateFunctions(@NonNull DeviceModel deviceModel, @NonNull List<TdmFunction> functions) {
        List<TdmFunction> list = deviceModel.getFunctions().getTdmFunctions();
        for (TdmFunction func : functions) {
            byte id = func.getTypeCode();
            for (TdmFunction listFunc : list) {
                if (listFunc.getTypeCode() == id) {
                    listFunc.setActions(func.getActions());
                    listFunc.setSearchable(func.isSearchable());
                    listFunc.setSortable(func.isSortable());
                    listFunc.setRecordable(func.isRecordable());

                    TdmListBrowsingCapability listBrowsingCapability =
                            func.getListBrowsingCapability();

                    if (listBrowsingCapability != null) {
                        listFunc.setListBrowsingCapability(
                                listBrowsingCapability.itemReqOrder,
                                listBrowsingCapability.itemsPerRequest,
                                listBrowsingCapability.canBrowse,
                                null);
                    }
                }
            }
        }

        deviceModel.setChanged();
        deviceModel.notifyObservers(deviceModel.getFunctions());
    }

    /**
     * Appends one function per entry in capability.sources, in order. Each uses the device's own
     * source number masked to 0..255 (a byte of -1 becomes 255), its list position as index,
     * preset support when its source id appears at least twice, the feature code as subtype, and
     * the car-device flag. The protocol is added and observers notified before the MAC is parsed,
     * so bad MAC text still leaves the functions in place.
     */
    private static void applyCapabilityAndMac(@NonNull DeviceModel deviceModel, @NonNull Tandem tandem, @NonNull String text) {
        Capability capability = tandem.getCapability();
        int index = 0;
        for (SourceInfo info : capability.sources) {
            TdmFunction tfunc = new TdmFunction(info.sourceId.byteCode(), info.sourceNumber & 0xFF);
            tfunc.setIndex(index);
            tfunc.setPresetSupported(isDuplicateSource(capability.sources, info));
            tfunc.setSubType(capability.featureCode);
            tfunc.setAutomotive(capability.modelInfo.isCarDevice());
            deviceModel.getFunctions().addTdmFunction(tfunc);
            ++index;
        }
        final Protocol protocol = DeviceUtil.toProtocol(deviceModel.getDevice().getTandem());
        deviceModel.getFunctions().addProtocol(protocol);

        deviceModel.setChanged();
        deviceModel.notifyObservers(deviceModel.getFunctions());

        try {
            MacAddress macAddress = new MacAddress(text);
            deviceModel.getDevice().getCapability().addMacAddress(macAddress);
            deviceModel.setChanged();
            deviceModel.notifyObservers(deviceModel.getDevice().getCapability());
        } catch (IdSyntaxException e) {
            SpLog.debug(logTag, e.getLocalizedMessage());
        }
    }

    /**
     * Both values are stored as given; no request is sent here.
     */
    private static void setPlaybackFlags(@NonNull Tandem tandem, boolean standby, boolean sync) {
        tandem.getCapability().supportsStandby = standby;
        tandem.getCapability().supportsVolumeSync = sync;
    }

    private static void setSoundModeFlag(@NonNull Tandem tandem, boolean enabled) {
        tandem.getCapability().supportsDualMode = enabled;
    }

    /**
     * A single value drives two places: the model's registration flag and the capability's standby
     * flag. The standby flag later triggers requestGoogleHomeStatus.
     */
    private static void applyDeviceToggle(DeviceModel deviceModel, Tandem tandem, boolean enabled) {
        deviceModel.setAlexaRegistered(enabled);
        tandem.getCapability().setStandby(enabled);
    }

    private static void setTandemFlag(@NonNull Tandem tandem, boolean enabled) {
        tandem.getCapability().setReady(enabled);
    }

    /**
     * Sets Capability flags and model features for each feature id. Null and unlisted ids are
     * skipped, and a repeated id just sets the same flag again. FW_UPDATE_VIA_BLUETOOTH sets
     * supportsLipSync and creates the firmware update controller, and startFwUpdateCheck tests
     * that same flag before using the controller. ALEXA_FOLLOWER sets supportsNightMode, which
     * applyPostLinkSetup uses to request the follower status. BT_MULTI_CHANNEL is the only case
     * that sets two capability fields.
     */
    private static void applyFeatureIds(@NonNull DeviceModel deviceModel, @NonNull Tandem tandem, @NonNull List<ConnectFeatureInfo.FeatureId> ids) {
        for (ConnectFeatureInfo.FeatureId id : ids) {
            if (id == null) {
                continue;
            }
            final Capability capability = tandem.getCapability();
            switch (id) {
                case DLNA_DMR:
                    capability.setLegacyFeature(true);
                    break;
                case BT_BROADCAST:
                    capability.supportsMultiConnect = true;
                    break;
                case BT_MULTI_CHANNEL:
                    capability.supportsSoundField = true;
                    capability.canAddSpeaker = true;
                    break;
                case BT_STEREO_PAIR:
                    capability.supportsGroupSync = true;
                    break;
                case BT_PARTY_CONNECT:
                    capability.supportsEqualizer = true;
                    break;
                case FW_UPDATE_VIA_BLUETOOTH:
                    capability.supportsLipSync = true;
                    deviceModel.getControllers().createFwUpdateController();
                    break;
                case ALEXA_FOLLOWER:
                    capability.supportsNightMode = true;
                    deviceModel.addModelFeature(DeviceModel.ModelFeature.ALEXA_FOLLOWER);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Adds one plugin function per id except NO_USE, then notifies function observers once, even
     * when every id was skipped.
     */
    private static void applyPluginFunctions(@NonNull DeviceModel deviceModel, @NonNull List<ConnectPluginInfo.PluginAppId> ids) {
        for (ConnectPluginInfo.PluginAppId pluginAppId : ids) {
            if (ConnectPluginInfo.PluginAppId.NO_USE == pluginAppId) {
                continue;
            }
            TdmPluginFunction function = new TdmPluginFunction(pluginAppId);
            deviceModel.getFunctions().addPluginFunction(function);
        }
        deviceModel.setChanged();
        deviceModel.notifyObservers(deviceModel.getFunctions());
    }

    /**
     * Does nothing when either argument is null, and skips zones without a Tandem zone. The byte
     * zone id is autoboxed to Byte, so it matches the map's Byte keys. A zone id missing from the
     * map yields a presenter built from null.
     */
    private static void applyZonePresenters(@Nullable ZoneModel zoneModel, @Nullable Map<Byte, String> inputs) {
        if (zoneModel != null && inputs != null) {
            for (Zone zone : zoneModel.getZones()) {
                if (zone.getTdmZone() == null) {
                    continue;
                }
                byte id = zone.getTdmZone().getZoneId();
                zone.setPresenter(new DirectPresenter(inputs.get(id)));
            }
        }
    }

    /**
     * Stores the four volume-setting values on the Tandem capability. The enabled value later
     * gates the pairing status and inquired-parameter requests in applyPostLinkSetup.
     */
    public static void applyVolumeSettings(@NonNull Tandem tandem, boolean enabled, int sequence, int revision, boolean visible) {
        tandem.getCapability().setEnabled(enabled);
        tandem.getCapability().setSequence(sequence);
        tandem.getCapability().setRevision(revision);
        tandem.getCapability().setVisible(visible);
    }

    /**
     * Renames a function only when both its type code and its function id match an entry's source
     * id and source index. A later entry for the same pair overwrites an earlier one. A null
     * function list returns without notifying, while an empty renaming list still notifies.
     */
    private static void applyRenamingSources(@NonNull DeviceModel deviceModel, @NonNull List<RenamingSource> renamingSources) {
        List<TdmFunction> list = deviceModel.getFunctions().getTdmFunctions();
        if (list == null) {
            return;
        }

        for (RenamingSource sources : renamingSources) {
            for (TdmFunction func : list) {
                if (sources.sourceId.byteCode() == func.getTypeCode() &&
                        sources.sourceIndex == func.getFunctionId()) {
                    func.setTitleOverride(sources.name);
                }
            }
        }
        deviceModel.setChanged();
        deviceModel.notifyObservers(deviceModel.getFunctions());
    }

    /**
     * Cancels the listener's pending setting requests for these ids first, if a listener exists,
     * then replaces the tandem root of the settings tree and notifies.
     */
    private static void applySettingItem(@NonNull DeviceModel deviceModel, TdmSettingItem item,
                                         Set<Integer> requestIds) {
        TandemNotificationListener listener = deviceModel.getNotificationListeners().getTandemListener();
        if (listener != null) {
            listener.cancelSettingRequests(requestIds);
        }
        deviceModel.getSettingsTree().setTandemRoot(item);
        deviceModel.setChanged();
        deviceModel.notifyObservers(deviceModel.getSettingsTree());
    }

    /**
     * The list replaces the model's supported types, and observers receive the model's stored
     * list.
     */
    private static void applyNetworkSettingTypes(@NonNull DeviceModel deviceModel,
                                                 @NonNull List<ConnectSystemInfo.SupportedNetworkSettingType> networkSettingTypes) {
        deviceModel.setSupportedNetworkSettingTypes(networkSettingTypes);
        deviceModel.setChanged();
        deviceModel.notifyObservers(deviceModel.getSupportedNetworkSettingTypes());
    }

    /**
     * Changes only actions and list-browsing capability, preset memory included, on every function
     * whose type code matches. Searchable, sortable and recordable flags are left as they are.
     */
    private static void applyFunctionStates(@NonNull DeviceModel deviceModel, @NonNull List<TdmFunction> functions) {
        List<TdmFunction> list = deviceModel.getFunctions().getTdmFunctions();
        for (TdmFunction func : functions) {
            byte id = func.getTypeCode();
            for (TdmFunction listFunc : list) {
                if (listFunc.getTypeCode() == id) {
                    listFunc.setActions(func.getActions());

                    TdmListBrowsingCapability listBrowsingCapability =
                            func.getListBrowsingCapability();
                    if (listBrowsingCapability != null) {
                        listFunc.setListBrowsingCapability(
                                listBrowsingCapability.itemReqOrder,
                                listBrowsingCapability.itemsPerRequest,
                                listBrowsingCapability.canBrowse,
                                listBrowsingCapability.presetMemory);
                    }
                }
            }
        }

        deviceModel.setChanged();
        deviceModel.notifyObservers(deviceModel.getFunctions());
    }

    /**
     * Non-empty values get a "uuid:" prefix if missing, so "abc-123" becomes "uuid:abc-123", while
     * "uuid:abc-123" is kept as is. Values for which TextUtils.isEmpty is true go to UpnpUuid
     * unchanged. A syntax error is logged and nothing is added. No observers are notified here.
     */
    private static void applyUpnpUuid(@NonNull DeviceModel deviceModel, @Nullable String uuid) {
        try {
            if (!TextUtils.isEmpty(uuid) && !uuid.startsWith("uuid:")) {
                uuid = "uuid:" + uuid;
            }
            UpnpUuid object = new UpnpUuid(uuid);
            deviceModel.getDevice().getCapability().addUpnpUuid(object);
        } catch (IdSyntaxException e) {
            SpLog.warn(logTag, "Invalid UPnP uuid", e);
        }
    }

    /**
     * Updates matching functions in place, including searchable, sortable and recordable, and
     * passes null preset memory; unmatched incoming entries are dropped.
     */
    private static void applyFunctionUpdates(@NonNull DeviceModel deviceModel, @NonNull List<TdmFunction> functions) {
        List<TdmFunction> list = deviceModel.getFunctions().getTdmFunctions();
        for (TdmFunction func : functions) {
            byte id = func.getTypeCode();
            for (TdmFunction listFunc : list) {
                if (listFunc.getTypeCode() == id) {
                    listFunc.setActions(func.getActions());
                    listFunc.setSearchable(func.isSearchable());
                    listFunc.setSortable(func.isSortable());
                    listFunc.setRecordable(func.isRecordable());

                    TdmListBrowsingCapability listBrowsingCapability =
                            func.getListBrowsingCapability();
                    if (listBrowsingCapability != null) {
                        listFunc.setListBrowsingCapability(
                                listBrowsingCapability.itemReqOrder,
                                listBrowsingCapability.itemsPerRequest,
                                listBrowsingCapability.canBrowse,
                                null);
                    }
                }
            }
        }

        deviceModel.setChanged();
        deviceModel.notifyObservers(deviceModel.getFunctions());
    }

    /**
     * Sends follow-up requests after a successful link, each chosen by state the exchange has just
     * filled in. Every request is queued on a worker, and zone power goes out after a one-second
     * delay, so this method does not wait for any of them. The volume and mute requests depend on
     * the volume model's control types. The rest depend on Capability flags, most of which the v5
     * and restore callbacks set; the legacy callbacks do not call those setters.
     */
    private static void applyPostLinkSetup(@NonNull final Tandem tandem, @NonNull final DeviceModel deviceModel) {

        final AudioVolume volume = deviceModel.getVolumeModel().getAudioVolume();
        final boolean volumeCtl = volume.hasVolumeCtlTypes();
        // Only the DIRECTLY and CYCLICALLY mute types count. A model with neither volume nor mute
        // control sends no sound info request.
        final boolean muteCtl = volume.hasMuteCtlType(AudioVolume.MuteCtlType.DIRECTLY)
                || volume.hasMuteCtlType(AudioVolume.MuteCtlType.CYCLICALLY);
        if (volumeCtl || muteCtl) {
            requestSoundInfo(tandem, volumeCtl, muteCtl);
        }

        // Current info is requested only for version 20480 and above, so the legacy path skips it
        // even though it calls this method.
        if (tandem.getCapability().protocolVersion >= 20480) {
            requestCurrentInfo(tandem, tandem.getCapability().featureCode);
        }
        // connectMode serves as the number of zones to query, so zero sends nothing.
        if (tandem.getCapability().connectMode > 0) {
            requestZonePowerStatus(tandem);
        }
        // Skipped when a mobile Bluetooth address is already stored.
        if (tandem.getCapability().supportsAutoPlay && !BtAddressPreference.hasMobileBtAddress()) {
            requestA2dpDevice(tandem);
        }
        if (tandem.getCapability().supportsDualMode &&
                (tandem.getCapability().isBtMcGroup() ||
                        tandem.getCapability().isBtStereoPair() ||
                        tandem.getCapability().isBtStereoPairNonEditable())) {
            TandemSoundMode.refreshGroupState(tandem);
        }
        if (tandem.getCapability().supportsNightMode) {
            requestAlexaFollowerStatus(tandem);
        }
        if (tandem.getCapability().isStandby()) {
            requestGoogleHomeStatus(tandem);
        }
        if (tandem.getCapability().isReady()) {
            requestDeviceId(tandem);
        }
        if (tandem.getCapability().isPaired()) {
            requestBatteryInfo(tandem);
        }

        // The action log notifier is enabled only when the device reports the connected flag and
        // the EulaPpInfo usage reports acceptance.
        final EulaPpInfo.Content.PpUsage usage = EulaPpInfo.getPpUsage();
        if (tandem.getCapability().isConnected() && usage.isUsageAccepted()) {
            enableActionlogNotifier(tandem);
        }
        // The enabled flag from the volume settings leads to three separate requests: pairing
        // status and two inquired parameters.
        if (tandem.getCapability().isEnabled()) {
            requestPairingStatus(tandem);
            requestInquiredParam(tandem, InquiredTypeParam.PAIRING_DEVICE_MANAGEMENT);
            requestInquiredParam(tandem, InquiredTypeParam.SOURCE_SWITCH_CONTROL);
        }
    }

    /**
     * Both requests are built, then sent volume first. Because they share one try, a failed volume
     * send also skips the muting send; errors are only logged.
     */
    private static void requestSoundInfo(@NonNull Tandem tandem, boolean volCtl, boolean mutingCtl) {
        ThreadProvider.execute(() -> {
            SoundInfoReq volCtlReq = new SoundInfoReq(
                    SoundInfoDataType.VOL_CONTROL);
            SoundInfoReq mutingReq = new SoundInfoReq(
                    SoundInfoDataType.MUTING);
            try {
                if (volCtl) {
                    tandem.sendPayload(volCtlReq);
                }
                if (mutingCtl) {
                    tandem.sendPayload(mutingReq);
                }
            } catch (IOException | InterruptedException e) {
                SpLog.logException(logTag, e);
            }
        });
    }

    /**
     * Runs at HIGH priority. The info request is sent before the meta request, and if the first
     * send throws, the second is skipped.
     */
    private static void requestCurrentInfo(final Tandem tandem, final int featureCode) {
        ThreadProvider.execute(ThreadProvider.Priority.HIGH, () -> {
            AppGetCurrentInfo appGetCurrentInfo = new AppGetCurrentInfo();
            // The buffer size field is set from the protocol version; both requests use the same
            // feature code.
            appGetCurrentInfo.setBufferSize(tandem.getCapability().protocolVersion);
            appGetCurrentInfo.setInfoType(featureCode);
            AppGetCurrentMeta appGetCurrentMeta = new AppGetCurrentMeta();
            appGetCurrentMeta.setParamOne(0);
            appGetCurrentMeta.setParamTwo(featureCode);
            try {
                tandem.sendPayload(appGetCurrentInfo);
                tandem.sendPayload(appGetCurrentMeta);
            } catch (IOException | InterruptedException e) {
                SpLog.logException(logTag, e);
            }
        });
    }

    private static void requestZonePowerStatus(@NonNull final Tandem tandem) {
        // Waits one second, then sends one request per zone; a connectMode of 3 gives category ids
        // 0xFFF1, 0xFFF2 and 0xFFF3.
        ThreadProvider.getScheduledExecutor().schedule(() -> {
            // The bound is read again on each pass, so the zone count is whatever connectMode
            // holds when the scheduled task runs.
            for (int index = 1; index <= tandem.getCapability().connectMode; ++index) {
                // One request per zone, category 0xFFF0 + zone index
                SetupSystemInfoReq getZoneStatus =
                        new SetupSystemInfoReq(SystemInfoDataType.ZONE_POWER);
                getZoneStatus.setCategoryId(0xFFF0 + index);
                // A failed send is logged and the loop moves on to the next zone.
                try {
                    tandem.sendPayload(getZoneStatus);
                } catch (IOException | InterruptedException e) {
                    SpLog.logException(logTag, e);
                }
            }
        }, 1000, TimeUnit.MILLISECONDS);
    }

    /**
     * Asks for the connected A2DP device address. Errors are logged only, with no retry.
     */
    private static void requestA2dpDevice(@NonNull final Tandem tandem) {
        ThreadProvider.execute(() -> {
            GetVariableInfo request = new GetVariableInfo();
            request.setVariableType(VariableType.A2DP_CONNECT_DEVICE_ADDRESS);
            try {
                tandem.sendPayload(request);
            } catch (IOException | InterruptedException e) {
                SpLog.logException(logTag, e);
            }
        });
    }

    /**
     * Each of these single-request helpers builds one payload on a worker, sends it, and only logs
     * IOException or InterruptedException.
     */
    private static void requestAlexaFollowerStatus(@NonNull final Tandem tandem) {
        ThreadProvider.execute(() -> {
            GetVariableInfo getAlexaFollower = new GetVariableInfo();
            getAlexaFollower.setVariableType(VariableType.ALEXA_FOLLOWER);
            try {
                tandem.sendPayload(getAlexaFollower);
            } catch (IOException | InterruptedException e) {
                SpLog.logException(logTag, e);
            }
        });
    }

    private static void requestGoogleHomeStatus(@NonNull final Tandem tandem) {
        ThreadProvider.execute(() -> {
            GetVariableInfo getGoogleHome = new GetVariableInfo();
            getGoogleHome.setVariableType(VariableType.GOOGLE_HOME_APP_ACTIVATION_STATUS);
            try {
                tandem.sendPayload(getGoogleHome);
            } catch (IOException | InterruptedException e) {
                SpLog.logException(logTag, e);
            }
        });
    }

    /**
     * Requests the variable ECIA_DEVICE_ID; it is sent only when the ready flag is set.
     */
    private static void requestDeviceId(@NonNull final Tandem tandem) {
        ThreadProvider.execute(() -> {
            GetVariableInfo getDeviceId = new GetVariableInfo();
            getDeviceId.setVariableType(VariableType.ECIA_DEVICE_ID);
            try {
                tandem.sendPayload(getDeviceId);
            } catch (IOException | InterruptedException e) {
                SpLog.logException(logTag, e);
            }
        });
    }

    /**
     * Sent only when the paired flag, set from the enabled value of onCapabilities, is true.
     */
    private static void requestBatteryInfo(@NonNull final Tandem tandem) {
        ThreadProvider.execute(() -> {
            GetBatteryInfo getBatteryInfo = new GetBatteryInfo();
            try {
                tandem.sendPayload(getBatteryInfo);
            } catch (IOException | InterruptedException e) {
                SpLog.logException(logTag, e);
            }
        });
    }

    /**
     * Called twice by applyPostLinkSetup with different inquired types, so each call queues its
     * own task.
     */
    private static void requestInquiredParam(@NonNull final Tandem tandem, final InquiredTypeParam paramType) {
        ThreadProvider.execute(() -> {
            BtaGetParam getParam = new BtaGetParam();
            getParam.setInquiredType(paramType);
            try {
                tandem.sendPayload(getParam);
            } catch (IOException | InterruptedException e) {
                SpLog.logException(logTag, e);
            }
        });
    }

    /**
     * Requests the pairing device-management status, alongside the two inquired-parameter
     * requests.
     */
    private static void requestPairingStatus(@NonNull final Tandem tandem) {
        ThreadProvider.execute(() -> {
            BtaGetStatus payload = new BtaGetStatus();
            payload.setInquiredType(InquiredTypeStatus.PAIRING_DEVICE_MANAGEMENT);
            try {
                tandem.sendPayload(payload);
            } catch (IOException | InterruptedException e) {
                SpLog.logException(logTag, e);
            }
        });
    }

    /**
     * Sets, rather than reads, a variable, turning the device's action log notifier on.
     */
    private static void enableActionlogNotifier(@NonNull final Tandem tandem) {
        ThreadProvider.execute(() -> {
            SetVariableInfo enableActionlogNotifier = new SetVariableInfo();
            enableActionlogNotifier.setVariableType(VariableType.ACTIONLOG_NOTIFIER);
            enableActionlogNotifier.setActionlogNotifierStatus(ActionlogNotifierStatus.ENABLE);

            try {
                tandem.sendPayload(enableActionlogNotifier);
            } catch (InterruptedException | IOException e) {
                SpLog.logException(logTag, e);
            }
        });
    }

    /**
     * Stops the listener before clearing the slot. When no listener is registered, it does
     * nothing.
     */
    private static void unregisterNotificationListener(final DeviceModel deviceModel) {
        TandemNotificationListener listener = deviceModel.getNotificationListeners().getTandemListener();
        if (listener != null) {
            listener.stopListening();
            deviceModel.getNotificationListeners().setTandemListener(null);
        }
    }

    /**
     * Runs on the main thread after a successful v5 link or restore. It resets controllers if
     * required and refreshes the settings browser only when a sound controller is available. It
     * then adds the Tandem protocol, refreshes controllers for the connected protocols and reloads
     * panels. With a zone model, the zone's device model gets the same protocol and the zone model
     * is enabled again, undoing the disable done in startInitialization.
     */
    private static void prepareDashboardState(@NonNull final DeviceModel deviceModel, @Nullable final ZoneModel zoneModel) {
        SpLog.verbose(logTag, "-- prepareForDashboard() CALLED !");
        if (deviceModel.isResetRequired()) {
            deviceModel.getControllers().resetForConnection();
        }
        if (deviceModel.isSoundControllerAvailable()) {
            deviceModel.getControllers().getSettingsBrowser().refresh();
        }
        deviceModel.addProtocol(DeviceUtil.toProtocol(deviceModel.getDevice().getTandem()));
        deviceModel.getControllers().refreshForProtocols(deviceModel.getConnectedProtocols());
        deviceModel.getControllers().getDashboardController().reloadPanels();

        if (zoneModel != null) {
            zoneModel.getDeviceModel().addProtocol(DeviceUtil.toProtocol(deviceModel.getDevice().getTandem()));
            zoneModel.setEnabled(true);
        }
    }

    /**
     * The check starts only when supportsLipSync is set, the same flag applyFeatureIds sets
     * alongside creating the firmware update controller.
     */
    private static void startFwUpdateCheck(@NonNull final Tandem tandem, final DeviceModel deviceModel) {
        if (tandem.getCapability().supportsLipSync) {
            ThreadProvider.execute(ThreadProvider.Priority.NORMAL,
                    new FwUpdateCheckTask(deviceModel));
        }
    }

    /**
     * Package-private accessor used by the callbacks and nested classes.
     */
    static String getLogTag() {
        return logTag;
    }

    /**
     * Worker task that waits two seconds, then asks the device's firmware update controller
     * whether an update exists. The result comes back through FwUpdateCheckCallback and is written
     * to the model's firmware update info, followed by a notification.
     */
    static class FwUpdateCheckTask implements Runnable {
        final DeviceModel deviceModel;

        FwUpdateCheckTask(DeviceModel deviceModel) {
            this.deviceModel = deviceModel;
        }

        /**
         * Static forwarder that lets the callback update the task's model without reaching the
         * private method directly.
         */
        static void applyFwUpdateStatus(FwUpdateCheckTask outerInstance, boolean isFwAvailable,
                                        String clientVersion) {
            outerInstance.applyFwUpdateState(isFwAvailable, clientVersion);
        }

        /**
         * Both fields are always written, so a no-update result also clears the stored current
         * version to null.
         */
        private void applyFwUpdateState(boolean isFwAvailable, String clientVersion) {
            deviceModel.getFwUpdateInfo().setUpdateAvailable(isFwAvailable);
            deviceModel.getFwUpdateInfo().setCurrentVersion(clientVersion);
            deviceModel.setChanged();
            deviceModel.notifyObservers(deviceModel.getFwUpdateInfo());
        }

        @Override
        public void run() {
            SpLog.debug(TandemInitializer.getLogTag(), "checkFwUpdateAvailability run");

            // Wait briefly before checking for a firmware update
            try {
                // An interruption during the sleep is logged and the check still goes ahead.
                Thread.sleep(2 * 1000);
                SpLog.debug(TandemInitializer.getLogTag(), "checkFwUpdateAvailability sleep end.");
            } catch (InterruptedException e) {
                SpLog.logException(TandemInitializer.getLogTag(), e);
            }

            // The controller is looked up at run time on the worker; the callback keeps a
            // reference to this task to write the result back.
            deviceModel.getControllers().getFwUpdateController()
                    .checkUpdate(new FwUpdateCheckCallback(this));
        }
    }

    /**
     * Turns the controller's result into a call on the owning task, so both outcomes update the
     * same model.
     */
    static class FwUpdateCheckCallback implements FwUpdateController.CheckFwUpdateCallback {
        final FwUpdateCheckTask outer;

        FwUpdateCheckCallback(FwUpdateCheckTask outer) {
            this.outer = outer;
        }

        @Override
        public void onNoUpdate() {
            // A no-update answer is recorded as not available, with a null version.
            SpLog.debug(TandemInitializer.getLogTag(), "checkFwUpdateAvailability onError.");
            FwUpdateCheckTask.applyFwUpdateStatus(outer, false, null);
        }

        @Override
        public void onResult(boolean isFwAvailable, String clientVersion) {
            SpLog.debug(TandemInitializer.getLogTag(), "checkFwUpdateAvailability onCompleted. isFwAvailable:" + isFwAvailable + " clientVersion:" + clientVersion);
            FwUpdateCheckTask.applyFwUpdateStatus(outer, isFwAvailable, clientVersion);
        }
    }
}

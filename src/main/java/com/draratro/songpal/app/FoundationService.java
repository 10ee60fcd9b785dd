/*
 * Runs the bound Android service that owns the app's device foundation. onCreate configures the
 * Scalar, UPnP and GENA libraries, opens two databases, builds one Foundation over the chosen
 * protocols and registers receivers, and onDestroy undoes those steps. Registry events arrive as
 * local broadcasts at a FoundationBroadcastReceiver, which fills the shared maps of device models,
 * entries, zones and groups that clients read through the binder's service instance. When a Tandem
 * or MC link comes up, onTandemConnected or onMcConnected starts initialization, which finishes in
 * callbacks. A nested receiver answers external plugin apps by broadcast and drives a single
 * PluginController.
 */
package com.draratro.songpal.app;

import android.annotation.SuppressLint;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.AndroidMcLogger;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.compatibility.NetworkCompat;
import com.draratro.songpal.app.controller.plugin.ConnectResult;
import com.draratro.songpal.app.controller.plugin.ConnectionStatus;
import com.draratro.songpal.app.controller.plugin.PluginCommunicator;
import com.draratro.songpal.app.controller.plugin.PluginController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.TobProtocolUpdateEvent;
import com.draratro.songpal.app.j2objc.connection.InitialInformation;
import com.draratro.songpal.app.j2objc.connection.McInitializer;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.j2objc.device.DeviceState;
import com.draratro.songpal.app.j2objc.devicecapability.DeviceCapability;
import com.draratro.songpal.app.j2objc.devicecapability.LeaMultiStreamCapability;
import com.draratro.songpal.app.j2objc.tandem.DeviceStateSynchronizer;
import com.draratro.songpal.app.j2objc.tandem.McSyncApiWrapper;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.MobileDevice;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.model.group.BtMcGroupModel;
import com.draratro.songpal.app.model.group.McGroupModel;
import com.draratro.songpal.app.model.group.MrGroupModel;
import com.draratro.songpal.app.model.zone.Zone;
import com.draratro.songpal.app.model.zone.ZoneModel;
import com.draratro.songpal.app.protocol.scalar.ClientPolicy;
import com.draratro.songpal.app.protocol.scalar.ScalarDeviceFilter;
import com.draratro.songpal.app.protocol.tandem.TandemInitializer;
import com.draratro.songpal.app.protocol.tandem.TandemSppFirewall;
import com.draratro.songpal.app.protocol.tandem.data.TdmPluginFunction;
import com.draratro.songpal.app.protocol.tandem.data.TdmZone;
import com.draratro.songpal.app.protocol.upnp.MobileContentsProvider;
import com.draratro.songpal.app.protocol.upnp.UpnpDeviceFilter;
import com.draratro.songpal.app.storage.AndroidCapabilityStorageAccessorFactory;
import com.draratro.songpal.app.storage.AndroidLanguageProvider;
import com.draratro.songpal.app.storage.BtAddressPreference;
import com.draratro.songpal.app.storage.FoundationDatabase;
import com.draratro.songpal.app.storage.TandemCapabilityDatabase;
import com.draratro.songpal.app.util.BtUtil;
import com.draratro.songpal.app.util.DeviceConnectionUtil;
import com.draratro.songpal.app.util.DmsUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.util.SystemFeature;
import com.draratro.songpal.app.util.TandemCapabilityDbUtil;
import com.draratro.songpal.app.util.TobDeviceUtil;
import com.draratro.songpal.app.view.functions.devicesetting.info.TobSettingsResourceUtils;
import com.draratro.songpal.app.view.functions.localplayer.LPUtils;
import com.draratro.songpal.app.view.functions.localplayer.LPViewHelper;
import com.draratro.songpal.app.view.functions.localplayer.LPViewHelperLegacy;
import com.draratro.songpal.app.view.functions.localplayer.LPViewHelperTob;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.SerializableDms;
import com.draratro.songpal.foundation.SpeakerDevice;
import com.draratro.songpal.foundation.j2objc.Capability;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.foundation.upnp.UpnpDeviceDetector;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.environmentstore.LanguageEnvironmentStorageAndroid;
import com.draratro.songpal.tandemfamily.mc.Mc;
import com.draratro.songpal.tandemfamily.message.mc1.FunctionType;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.upnp.Dms;
import com.draratro.songpal.upnp.Upnp;
import com.draratro.songpal.upnp.gena.GenaManager;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.ExecutorCloser;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.util.network.NetworkBinder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Class for SongPal Service.
 */
public class FoundationService extends Service {

    private static final String TAG = "FoundationService";

    /**
     * Returned by onBind to every client; its getService hands back this same instance, so all
     * bound clients share one set of models, maps and the one Foundation.
     */
    private final IBinder mBinder = new FoundationBinder();
    /**
     * Built once in onCreate and registered with LocalBroadcastManager for mDeviceIntentFilter. It
     * gets references to the shared model maps, so what it adds is what the getters below return,
     * and startPluginController hands it each new PluginController.
     */
    private FoundationBroadcastReceiver mBroadcastReceiver;

    /**
     * Remote device models keyed by id. The local phone model is kept apart in mLocalDeviceModel,
     * and getDeviceModel checks that one first. It is a concurrent map because the broadcast
     * receiver fills it while binder clients read it.
     */
    private final Map<DeviceId, DeviceModel> mDeviceModels = new ConcurrentHashMap<>();
    /**
     * Created by createLocalDevice in onCreate with a random UUID, so the local id differs on each
     * service start. getDeviceModel and updateDeviceName dereference it without a null check, so
     * they rely on onCreate having run.
     */
    private DeviceModel mLocalDeviceModel;
    /**
     * Per-device DeviceEntry objects, which hold a DeviceState once onMcConnected finishes.
     * createLpViewHelper falls back to these when no DeviceModel exists, and onDestroy disposes
     * each one before clearing the map.
     */
    private final Map<DeviceId, DeviceEntry> mDeviceEntries = new ConcurrentHashMap<>();

    // device id -> zone info set
    private final Map<DeviceId, ZoneModel> mZoneModels = new ConcurrentHashMap<>();

    /**
     * Plain HashSet searched linearly by getMrGroupModel; entries are keyed by group, not by
     * device, so removeDevice and detachDevice leave it alone and only resetFoundation clears it.
     */
    private final Set<MrGroupModel> mMrGroupModels = new HashSet<>();
    /**
     * Plain HashMap keyed by device id; resetFoundation clears it right after clearing the
     * foundation's McGroupRegistry so the two stay in step.
     */
    private final Map<DeviceId, McGroupModel> mMcGroupModels = new HashMap<>();
    /**
     * Filled by onTandemConnected for group, stereo-pair and party connections; a put for an id
     * that is already present replaces the earlier model.
     */
    private final Map<DeviceId, BtMcGroupModel> mBtMcGroupModels = new HashMap<>();

    /**
     * Given to the Foundation builder before the foundation exists, then linked to the built
     * foundation in onCreate and unlinked (set to null) in onDestroy.
     */
    private final TandemSppFirewall mSppFirewall = new TandemSppFirewall();

    /**
     * Created with the service as its context; onDestroy stops its DMS first thing after the
     * search task.
     */
    private final MobileContentsProvider mContentsProvider
            = new MobileContentsProvider(this, MobileContentsProvider.TITLE_PROVIDER);

    /**
     * Null until onCreate builds it and again after onDestroy. Most public methods copy it to a
     * local and return early on null, so a later onDestroy cannot change the reference between the
     * check and its use.
     */
    private Foundation mFoundation;
    /**
     * At most one controller at a time; startPluginController resets the previous one before
     * replacing it, and onDestroy resets and clears it.
     */
    private PluginController mPluginController;
    /**
     * Serves both as the exported receiver for plugin requests and as the PluginCommunicator the
     * controller replies through; startPluginController does nothing while it is null.
     */
    private PluginBroadcastCommunicator mPluginCommunicator;
    /**
     * Holds per-device settings keyed by the id's string form. The set/is methods below and
     * getStoredName use it without a null check, so they expect a live service.
     */
    private FoundationDatabase mDatabase;
    /**
     * Also installed in TandemCapabilityDbUtil during onCreate, and passed to every
     * TandemInitializer.startInitialization call in onTandemConnected.
     */
    private TandemCapabilityDatabase mCapabilityDatabase;

    // For all threads
    private ExecutorService mExecutor;

    /**
     * Passed as the second argument of UpnpDeviceDetector.detectDevice, together with the stored
     * description URL, by reloadDevice and probeDevice.
     */
    private static final int TIME_FOR_SEARCH_MEL_DEVICE = 5000;

    /**
     * Reacts when the database reports an added device. It matches the reported string against
     * each registered id's string form and, for a match with a UPnP side and a non-null device
     * name, stores that name through saveDeviceName.
     */
    private final FoundationDatabase.EventListener mDatabaseListener = new FoundationDatabase.EventListener() {
        @Override
        public void onDeviceAdded(String ddUrl) {
            // The database is opened before the foundation is built and outlives its disposal by a
            // few steps, so callbacks can arrive while there is no registry.
            if (null == mFoundation) {
                return;
            }
            DeviceRegistry registry = mFoundation.getDeviceRegistry();
            for (DeviceId deviceId : registry.getDeviceIds()) {
                // Skips null ids in the registry's list so the equals call below never runs
                // against a missing id.
                if(deviceId == null){
                    continue;
                }
                if (ddUrl.equals(deviceId.toString())) {
                    SpeakerDevice device = registry.getDevice(deviceId);
                    // Returns instead of continuing: ids are unique, so once the match lacks a
                    // device or its UPnP side there is nothing else to store.
                    if (null == device || (device.getUpnp() == null)) {
                        return;
                    }
                    String friendlyName = device.getUpnp().getDeviceName();
                    if (null == friendlyName) {
                        return;
                    }
                    saveDeviceName(deviceId, friendlyName);
                    // Stops at the first match for the same reason.
                    break;
                }
            }
        }

    };

    /**
     * Registered for ACTION_LOCALE_CHANGED in onCreate and unregistered in onDestroy; on each
     * change it resends the localized string to the local device model.
     */
    private final BroadcastReceiver localeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked for null before equals, so an intent without an action is
            // ignored.
            if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_LOCALE_CHANGED)) {
                updateDeviceName();
            }
        }

    };

    /**
     * Actions from the foundation's device, group and DMS registries that mBroadcastReceiver must
     * hear; an event type missing here never reaches the shared maps, even if the receiver handles
     * it.
     */
    private final IntentFilter mDeviceIntentFilter = new IntentFilter() {
        {
            // DeviceRegistry
            addAction("com.draratro.songpal.foundation.DeviceRegistry.DEVICE_UPDATED");
            addAction("com.draratro.songpal.foundation.DeviceRegistry.DEVICE_FUNCTION_INACTIVATED");
            addAction("com.draratro.songpal.foundation.DeviceRegistry.DEVICE_ID_INVALIDATED");

            // MrGroupRegistry
            addAction("com.draratro.songpal.foundation.MrGroupRegistry.GROUP_UPDATED");
            addAction("com.draratro.songpal.foundation.MrGroupRegistry.MR_MASTER_UPDATED");

            // McGroupRegistry
            addAction("com.draratro.songpal.foundation.McGroupRegistry.MC_ALIVE_GROUP_UPDATED");

            // BtMcGroupRegistry
            addAction("com.draratro.songpal.foundation.BtMcGroupRegistry.BT_MC_ALIVE_GROUP_UPDATED");

            // DmsRegistry
            addAction("com.draratro.songpal.foundation.DmsRegistry.DMS_UPDATED");
            addAction("com.draratro.songpal.foundation.DmsRegistry.HISTORICAL_DMS_UPDATED");

            // The last two actions carry unsupported and BLE detections rather than updates to
            // known devices.
            addAction("com.draratro.songpal.foundation.DeviceRegistry.DEVICE_DETECTED_UNSUPPORTED");
            addAction("com.draratro.songpal.foundation.DeviceRegistry.ACTION_BLE_DEVICE_DETECTED");
        }
    };

    /**
     * Scalar acceptance filter handed to the builder; onDestroy clears the devices it has rejected
     * so the next service start judges them again.
     */
    private final ScalarDeviceFilter mScalarFilter = new ScalarDeviceFilter();
    private final SongPalDeviceComparator mDeviceComparator = new SongPalDeviceComparator();
    private final SongPalDeviceFilter mDeviceFilter = new SongPalDeviceFilter();

    /**
     * Only the most recent MC initialization from onMcConnected; a second connection overwrites
     * it, and cancelMcInitialize cancels whatever it holds.
     */
    private Future<InitialInformation> mInitTask;
    /**
     * Kept so unregisterNetworkCallback can pass the same object back; null when no callback is
     * registered.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * Handle of the repeating refresh; non-null means a task is scheduled.
     */
    private ScheduledFuture mSearchTask;

    /**
     * Wi-Fi network last reported by the callback, or null when none is known. The NetworkBinder
     * reads it on each request, so a change takes effect without rebuilding the foundation.
     */
    private Network mNetwork = null;

    private Network getNetwork() {
        return mNetwork;
    }

    /**
     * Answers whether a device can host a plugin type. It checks the DeviceModel's plugin
     * functions first; if there is no model or no match, it falls through to the DeviceEntry's
     * capability flags.
     */
    private boolean supportsPluginType(DeviceId deviceId, PluginType type) {

        DeviceModel deviceModel = getDeviceModel(deviceId);

        if (deviceModel != null) {
            // Any plugin function whose type equals the requested one decides true; a model
            // without one does not decide false, the entry is checked next.
            for (TdmPluginFunction pluginFunction : deviceModel.getFunctions().getPluginFunctions()) {
                if (pluginFunction.getPluginType() == type) {
                    return true;
                }
            }
        }

        DeviceEntry deviceEntry = getDeviceEntry(deviceId);
        if (deviceEntry != null) {
            DeviceState deviceState = deviceEntry.getState();
            // An entry counts only after onMcConnected has stored its DeviceState; before that the
            // method ends with false.
            if (deviceState != null) {
                DeviceCapability capability = deviceState.getCapability();
                // Each plugin type maps to one capability flag; for example MDR is answered only
                // here, by hasPluginMdr.
                switch (type) {
                    case DJ:
                        return capability.hasPluginFiestable();
                    case EV:
                        return capability.hasPluginAcas();
                    case QUINCY:
                        return capability.hasPluginLedBulbSpeaker();
                    case MDR:
                        return capability.hasPluginMdr();
                    // Types without a flag here are reported as unsupported.
                    default:
                        return false;
                }
            }
        }
        return false;
    }

    private void connectDevice(Device device) {

        // Called on the main thread because connectIfNeeded posts to the main looper.
        DeviceConnectionUtil.connect(device, this);
    }

    private void refreshDevice(final DeviceModel deviceModel) {

        // Passed as the completion callback to TandemInitializer in the non-zone branch of
        // onTandemConnected.
        connectIfNeeded(deviceModel.getDevice());
    }

    /**
     * Runs on the scheduled executor thread every 450 seconds. It calls refreshDevices(false),
     * while resetFoundation uses true.
     */
    private void onTimedRefresh() {
        SpLog.info(TAG, "Executed timed refresh.");
        // Read once into a local because onDestroy may null the field on another thread.
        Foundation foundation = mFoundation;
        if (foundation == null) {
            return;
        }
        foundation.getDeviceRegistry().refreshDevices(false);
    }

    /**
     * Builds the phone's own device model under a fresh random id and turns on its mobile local
     * function so local playback is available.
     */
    private void createLocalDevice() {
        DeviceId deviceId = DeviceId.of(UUID.randomUUID());
        MobileDevice localDevice = new MobileDevice(deviceId);
        mLocalDeviceModel = new DeviceModel(localDevice);

        mLocalDeviceModel.getPlayerModel().getLocalModel().activateMobileLocalFunction();
    }

    /**
     * Watches only networks with Wi-Fi transport. onAvailable stores the reported network and
     * onLost stores null, and the NetworkBinder routes traffic through whatever is stored.
     */
    private void registerNetworkCallback() {

        ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                SpLog.verbose(TAG, "Network onAvailable: " + network);
                storeNetwork(network);
            }

            @Override
            public void onLost(Network network) {
                SpLog.info(TAG, "onNetworkLost: " + network);
                storeNetwork(null);
            }

        };

        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The callback is registered before mNetworkCallback is set, so unregisterNetworkCallback
        // sees null until registration has returned.
        connectivityManager.registerNetworkCallback(request, networkCallback);
        mNetworkCallback = networkCallback;
    }

    /**
     * Calls probeDevice for each registered id, which asks UPnP again for devices that have no
     * UPnP side yet.
     */
    private void probeAllDevices(final Foundation f) {
        final DeviceRegistry deviceRegistry = f.getDeviceRegistry();
        for (DeviceId id : deviceRegistry.getDeviceIds()) {
            probeDevice(id);
        }
    }

    private void storeNetwork(final Network network) {
        mNetwork = network;
    }

    /**
     * Schedules onTimedRefresh at a fixed rate with both the first delay and the period at 450
     * seconds, so the first refresh comes 450 seconds after start. A task still running is
     * cancelled first so only one repeats.
     */
    private void startSearchTask() {
        if (mSearchTask != null) {
            SpLog.warn( TAG, "Started M-Search Task before stopped");
            stopSearchTask();
        }
        mSearchTask = ThreadProvider.getScheduledExecutor()
                .scheduleAtFixedRate(() -> onTimedRefresh(), 450, 450, TimeUnit.SECONDS);
    }

    private void stopSearchTask() {
        if (mSearchTask != null) {
            // cancel(true) interrupts a refresh that is running at that moment as well as future
            // runs.
            mSearchTask.cancel(true);
            mSearchTask = null;
        }
    }

    private void unregisterNetworkCallback() {
        // Returns when no callback is registered, for example when onCreate skipped registration.
        if (mNetworkCallback == null) {
            return;
        }
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(mNetworkCallback);
        mNetworkCallback = null;
    }

    /**
     * Installs one NetworkBinder in both the Foundation builder and the static Scalar setting. It
     * routes connections and sockets through the stored Wi-Fi network when there is one, and
     * otherwise falls back to default routing.
     */
    private void configureNetworkBinder(Foundation.Builder builder) {
        NetworkBinder networkBinder = new NetworkBinder() {
            @Override
            public HttpURLConnection openConnection(URL url) throws IOException {
                final Network network = getNetwork();
                // With a stored network the URL opens through that network; otherwise it uses the
                // default route.
                if (network != null) {
                    return (HttpURLConnection) network.openConnection(url);
                }

                return (HttpURLConnection) url.openConnection();
            }

            @Override
            public void bindSocket(Socket socket) throws IOException {
                Network network = getNetwork();

                // Without a stored network the socket is left unbound and the system picks its
                // route.
                if (network != null) {
                    network.bindSocket(socket);
                }
            }
        };
        builder.setNetworkBinder(networkBinder);
        // Scalar gets the binder through a static setter, so it applies to Scalar traffic outside
        // this foundation too.
        Scalar.setNetworkBinder(networkBinder);
    }

    private void updateDeviceName() {
        // Sends the localized string for the current locale to the local model; localeReceiver
        // calls this on each change.
        mLocalDeviceModel.sendToDevice(getString(R.string.ci));
    }

    /**
     * Drops the Bluetooth-side Tandem functions and the settings tree before an IP Tandem
     * connection initializes, so the model shows only what the new link reports.
     */
    private void resetTandemFunctions(DeviceModel deviceModel) {
        SpLog.info(TAG, "Cleared TandemBT Functions and SettingsTree");

        // The protocol cleared is TANDEM_BT when an SPP Tandem exists, else TANDEM_BLE; for
        // example, a device with only a BLE link loses its TANDEM_BLE functions.
        Protocol protocol = (deviceModel.getDevice().getTandem(Transport.SPP) != null) ?
                Protocol.TANDEM_BT : Protocol.TANDEM_BLE;
        deviceModel.getFunctions().removeProtocol(protocol);
        // Zone devices keep one model per zone, so the same protocol is removed from each zone
        // model as well.
        if (deviceModel.isZoneDevice()) {
            ZoneModel zoneModel = getZoneModel(deviceModel.getDevice().getId());
            if (zoneModel != null) {
                for (Zone zone : zoneModel.getZones()) {
                    zone.getZoneDeviceModel().getFunctions().removeProtocol(protocol);
                }
            }
        }
        deviceModel.getSettingsTree().clear();
    }

    /**
     * Replaces the single plugin controller. Clients move to the new controller only when device
     * and plugin type both match the old one; then the old controller is reset and the new one is
     * handed to the broadcast receiver.
     */
    private void startPluginController(DeviceId deviceId, Device device, PluginType pluginType) {
        if (mPluginCommunicator == null) {
            return;
        }

        PluginController newPluginController = new PluginController(deviceId, device, pluginType, mPluginCommunicator);
        if (mPluginController != null) {
            // For example, a DJ controller for device A with two clients passes both to a new DJ
            // controller for A, while an EV controller for A starts with none.
            if (deviceId.equals(mPluginController.getDeviceId()) && pluginType.equals(mPluginController.getPluginType())) {
                for (String clientId : mPluginController.getClientIds()) {
                    newPluginController.addClient(clientId);
                }
            }
            // The old controller is reset whether or not its clients were carried over.
            mPluginController.reset();
        }
        mPluginController = newPluginController;
        if (mBroadcastReceiver != null) {
            mBroadcastReceiver.setPluginController(mPluginController);
        }
    }

    /**
     * Maps the integer plugin type carried in broadcast extras: 0 is DJ, 1 is EV and 2 is QUINCY.
     * Anything else, including the -1 default for a missing extra, throws
     * IllegalArgumentException, which onReceive catches.
     */
    private static PluginType pluginTypeFromRowValue(final int rowPluginType) {
        switch (rowPluginType) {
            case 0:
                return PluginType.DJ;
            case 1:
                return PluginType.EV;
            case 2:
                return PluginType.QUINCY;
            default:
                throw new IllegalArgumentException("invalid rowPluginType : " + rowPluginType);
        }
    }

    /**
     * Inverse of pluginTypeFromRowValue for the three row values. Other types such as MDR throw,
     * so a reply built for them fails when this is called.
     */
    private static int rowFromPluginType(PluginType pluginType) {
        switch (pluginType) {
            case DJ:
                return 0;
            case EV:
                return 1;
            case QUINCY:
                return 2;
            default:
                throw new IllegalArgumentException("invalid pluginType : " + pluginType);
        }
    }

    /**
     * Returns quietly when there is no device or foundation. A device that does not pass the
     * registry acceptance filter is connected on the main thread through the main looper.
     */
    private void connectIfNeeded(final Device device) {
        if (device == null || getFoundation() == null) { return; }
        if (!getFoundation().getDeviceRegistry().passesAcceptanceFilter(device)) {
            new Handler(Looper.getMainLooper()).post(() -> connectDevice(device));
        }
    }

    /**
     * Internal class for binder.
     */
    public class FoundationBinder extends Binder {
        /**
         * Gives bound clients this service instance, so they call its methods directly in the same
         * process.
         */
        public FoundationService getService() {
            return FoundationService.this;
        }
    }

    /**
     * Receives plugin requests through the receiver registered in onCreate and sends replies as
     * broadcasts. Most replies target the plugin's package with setPackage and carry the plugin
     * type as its row value from rowFromPluginType.
     */
    private class PluginBroadcastCommunicator extends BroadcastReceiver implements PluginCommunicator {

        /**
         * Answers a support query with the package name, row value and a boolean decided by
         * supportsPluginType.
         */
        public void sendSupportStatus(String pluginPackageName, PluginType pluginType, boolean status) {
            Intent intent = new Intent();
            intent.setAction("com.draratro.songpal.explugin.ExternalPluginConnect.ACTION_GET_PLUGIN_SUPPORT_STATUS_RESPONSE");
            intent.putExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_PACKAGENAME", pluginPackageName);
            intent.putExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_TYPE", rowFromPluginType(pluginType));
            intent.putExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_IS_SUPPORTED_PLUGIN", status);
            intent.setPackage(pluginPackageName);
            sendBroadcast(intent);
        }

        @Override
        public void connectWithAddress(String packageName, PluginType pluginType, BdAddress bdAddress) {
            Intent intent = new Intent();
            intent.setAction("com.draratro.songpal.explugin.ExternalPluginConnect.ACTION_CONNECT_RESPONSE_SPP_DEV_B");
            intent.putExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_PACKAGENAME", packageName);
            intent.putExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_TYPE", rowFromPluginType(pluginType));
            // The address extra is added only when an address is known; it uses the
            // colon-separated form.
            if (bdAddress != null) {
                intent.putExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_BDADDRESS", bdAddress.formatColon());
            }
            intent.setPackage(packageName);
            sendBroadcast(intent);
        }

        @Override
        public void onStatusChanged(String packageName, ConnectionStatus status) {
            Intent intent = new Intent();
            intent.setAction("com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_DEVICE_CONNECTION_STATUS_RESPONSE");
            intent.putExtra("com.draratro.songpal.explugin.DeviceConnectionStatus.EXTRA_NAME_DEVICE_CONNECTION_STATUS_PACKAGENAME", packageName);
            intent.putExtra("com.draratro.songpal.explugin.DeviceConnectionStatus.EXTRA_NAME_DEVICE_CONNECTION_STATUS", status.getCode());
            intent.setPackage(packageName);
            // Sent through the outer service's context, like the other replies.
            FoundationService.this.sendBroadcast(intent);
        }

        @Override
        public void onPairedDevice(String name, String bdAddressForDisplay) {

        }

        @Override
        public void onPairingFailed() {

        }

        @Override
        public void onConnectResult(String packageName, PluginType pluginType, ConnectResult result) {
            Intent intent = new Intent();
            intent.setAction("com.draratro.songpal.explugin.ExternalPluginConnect.ACTION_CONNECT_RESPONSE");
            intent.putExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_PACKAGENAME", packageName);
            intent.putExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_TYPE", rowFromPluginType(pluginType));
            intent.putExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_RESULT", result.getCode());
            intent.setPackage(packageName);
            FoundationService.this.sendBroadcast(intent);
        }

        @Override
        public void connectBle(final PluginType pluginType, final String leBdaddress) {
            Intent intent = new Intent();
            intent.setAction("com.draratro.songpal.explugin.ExternalPluginConnect.ACTION_CONNECT_RESPONSE_TANDEM_OVER_BLE");
            intent.putExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_TYPE", rowFromPluginType(pluginType));
            intent.putExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_BDADDRESS_LE", leBdaddress);
            FoundationService.this.sendBroadcast(intent);
        }

        @Override
        public void onBroadcastStatus(String packageName, ConnectionStatus status) {
            Intent intent = new Intent();
            intent.setAction("com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_DEVICE_CONNECTION_STATUS_NOTIFY");
            intent.putExtra("com.draratro.songpal.explugin.DeviceConnectionStatus.EXTRA_NAME_DEVICE_CONNECTION_STATUS_PACKAGENAME", packageName);
            intent.putExtra("com.draratro.songpal.explugin.DeviceConnectionStatus.EXTRA_NAME_DEVICE_CONNECTION_STATUS", status.getCode());
            intent.setPackage(packageName);
            FoundationService.this.sendBroadcast(intent);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every received action is logged, including ones the switch ignores.
            SpLog.debug(TAG, "PluginBroadcastCommunicator.onReceive action: " + intent.getAction());
            // The switch below needs a non-null action; an intent without one is dropped.
            if (intent.getAction() == null) {
                return;
            }
            switch (intent.getAction()) {
                // Support query: reads the package and type, then replies with the support state
                // of the device currently connected over Bluetooth or BLE.
                case "com.draratro.songpal.explugin.ExternalPluginConnect.ACTION_GET_PLUGIN_SUPPORT_STATUS_REQUEST": {
                    String packageName = intent.getStringExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_PACKAGENAME");
                    PluginType pluginType;
                    try {
                        // A missing or unknown type extra gives -1 or another value that throws;
                        // it is logged and no reply is sent.
                        pluginType = pluginTypeFromRowValue(intent.getIntExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_TYPE", -1));
                    } catch (IllegalArgumentException e) {
                        SpLog.warn(TAG, "PluginBroadcastCommunicator.onReceive() " + e.getMessage());
                        return;
                    }
                    Device connectedDevice = getConnectedDevice();
                    // Without a connected device the answer is false and supportsPluginType is not
                    // called.
                    boolean pluginSupported = connectedDevice != null &&
                            supportsPluginType(connectedDevice.getId(), pluginType);
                    sendSupportStatus(packageName, pluginType, pluginSupported);
                    break;
                }
                // Connect request: with no controller yet, it checks for a connected device and
                // support, replies FAILED or NOT_SUPPORTED, or starts a controller; then the
                // controller connects the requesting package.
                case "com.draratro.songpal.explugin.ExternalPluginConnect.ACTION_CONNECT_REQUEST": {
                    String packageName = intent.getStringExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_PACKAGENAME");
                    PluginType pluginType;
                    try {
                        pluginType = pluginTypeFromRowValue(intent.getIntExtra("com.draratro.songpal.explugin.ExternalPluginConnect.EXTRA_NAME_CONNECT_PLUGIN_TYPE", -1));
                    } catch (IllegalArgumentException e) {
                        SpLog.warn(TAG, "PluginBroadcastCommunicator.onReceive() " + e.getMessage());
                        return;
                    }
                    // An existing controller is used as it is, whatever device or type it was
                    // started for.
                    if (mPluginController == null) {

                        Device connectedDevice = getConnectedDevice();
                        if (connectedDevice == null) {
                            onConnectResult(packageName, pluginType, ConnectResult.FAILED);
                            return;
                        }
                        boolean pluginSupported = supportsPluginType(connectedDevice.getId(), pluginType);
                        if (!pluginSupported) {
                            onConnectResult(packageName, pluginType, ConnectResult.NOT_SUPPORTED);
                            return;
                        }
                        // startPluginController returns early when mPluginCommunicator is null;
                        // here it cannot be, since this receiver is that communicator.
                        startPluginController(connectedDevice.getId(), connectedDevice, pluginType);
                    }
                    mPluginController.connect(packageName, pluginType);
                    break;
                }
                case "com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_DEVICE_CONNECTION_STATUS_REQUEST": {
                    // The status request and the client register/unregister actions need a
                    // controller started earlier by a connect request or onPluginAppLaunched;
                    // without one they only log an error.
                    if (mPluginController == null) {
                        SpLog.error(TAG, "PluginBroadcastCommunicator.onReceive() mPluginController == null");
                        return;
                    }
                    String packageName = intent.getStringExtra("com.draratro.songpal.explugin.DeviceConnectionStatus.EXTRA_NAME_DEVICE_CONNECTION_STATUS_PACKAGENAME");
                    Device connectedDevice = getConnectedDevice();
                    if (connectedDevice != null) {
                        // The status comes from the connected device's DeviceModel; a device held
                        // only as a DeviceEntry gets no answer.
                        DeviceModel connectedDeviceModel = getDeviceModel(connectedDevice.getId());
                        if (connectedDeviceModel != null) {
                            mPluginController.updateConnectionStatus(connectedDeviceModel, packageName);
                        }
                    }
                    break;
                }
                case "com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_REGIST_DEVICE_CONNECTION_STATUS": {
                    if (mPluginController == null) {
                        SpLog.error(TAG, "PluginBroadcastCommunicator.onReceive() mPluginController == null");
                        return;
                    }
                    String packageName = intent.getStringExtra("com.draratro.songpal.explugin.DeviceConnectionStatus.EXTRA_NAME_DEVICE_CONNECTION_STATUS_PACKAGENAME");
                    // Registered packages move to a new controller when startPluginController
                    // replaces this one for the same device and type.
                    mPluginController.addClient(packageName);
                    break;
                }
                case "com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_UNREGIST_DEVICE_CONNECTION_STATUS": {
                    if (mPluginController == null) {
                        SpLog.error(TAG, "PluginBroadcastCommunicator.onReceive() mPluginController == null");
                        return;
                    }
                    String packageName = intent.getStringExtra("com.draratro.songpal.explugin.DeviceConnectionStatus.EXTRA_NAME_DEVICE_CONNECTION_STATUS_PACKAGENAME");
                    mPluginController.removeClient(packageName);
                    break;
                }
            }
        }
    }

    /**
     * Call by SystemService when service has created.
     */
    @SuppressLint("UnspecifiedRegisterReceiverFlag")
    @Override
    public void onCreate() {
        // Setup order matters. Network routing and libraries are configured before the foundation
        // is built, the databases exist before the builder receives them, and the broadcast
        // receiver, local device and plugin receivers are ready before the refresh task and probes
        // produce events.
        super.onCreate();

        // Network tracking and the NetworkBinder in the builder below are guarded by the same
        // NetworkCompat check, so both are either present or absent.
        if (NetworkCompat.isNotSamsungDevice()) {
            // For foundation
            registerNetworkCallback();
        }

        // For all threads
        mExecutor = Executors.newFixedThreadPool(5, new ThreadFactory() {
            // Counter used only to number the pool's threads in their names, starting at 0.
            private int threadCount = 0;

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r);
                thread.setName("ScalarFixedPool-" + threadCount++);
                return thread;
            }
        });

        // Scalar is configured through static setters, so the policy and the five-thread executor
        // apply to all Scalar use in the process, not only this foundation's.
        Scalar.setClientPolicy(new ClientPolicy());
        Scalar.setGlobalExecutor(mExecutor);
        Upnp.setAvHeaderConfig("UPnP/1.0 DLNADOC/1.50",
                "5.0", "Example Vendor", PackageUtil.getAppName(), PackageUtil.getVersionName());

        // GENA event handling runs its work on the low-priority executor from ThreadProvider;
        // onDestroy stops it.
        final GenaManager.Config config = new GenaManager.Config();
        config.setWorkerExecutor(ThreadProvider.getExecutor(ThreadProvider.Priority.LOW));
        GenaManager.start(config);

        // The listener is attached here, so database additions report back through
        // mDatabaseListener once the foundation exists.
        mDatabase = new FoundationDatabase(PackageUtil.getVersionCode(), mDatabaseListener);
        mCapabilityDatabase = new TandemCapabilityDatabase(PackageUtil.getVersionCode());
        // Makes the capability database reachable through TandemCapabilityDbUtil; onDestroy sets
        // it back to null.
        TandemCapabilityDbUtil.setDatabase(mCapabilityDatabase);

        mPluginCommunicator = new PluginBroadcastCommunicator();

        // On a fresh service the field is null and the foundation is built here; an existing
        // foundation is reused as it is.
        Foundation foundation = mFoundation;
        if (foundation == null) {
            Foundation.Builder builder = new Foundation.Builder(getApplicationContext());
            // Always enables classic Bluetooth Tandem, Scalar, IP Tandem, UPnP and MC over
            // Bluetooth; the BLE protocols are added only when the system supports BLE.
            EnumSet<Protocol> protocols = EnumSet.of(Protocol.TANDEM_BT, Protocol.SCALAR, Protocol.TANDEM_IP,
                    Protocol.UPNP, Protocol.MC_BT);
            if (SystemFeature.isBleSupported()) {
                protocols.addAll(Protocol.spAndBleProtocols);
            }
            // The builder receives the shared database, firewall, acceptance filters and
            // comparator, so the foundation stores and filters devices through the objects this
            // service owns.
            builder.setProtocols(protocols)
                    .setStorage(mDatabase)
                    .setSppFirewall(mSppFirewall)
                    .setScalarAcceptanceFilter(mScalarFilter)
                    .setUpnpAcceptanceFilter(UpnpDeviceFilter.DEFAULT)
                    .setDeviceComparator(mDeviceComparator)
                    .setDeviceAcceptanceFilter(mDeviceFilter)
                    .setLimit(20819);
            // For foundation
            if (NetworkCompat.isNotSamsungDevice()) {
                configureNetworkBinder(builder);
            }
            foundation = builder.build();
            // The firewall is linked only after build because it needs the finished foundation.
            mSppFirewall.setFoundation(foundation);
            mFoundation = foundation;
        }

        // The receiver is created only once and gets the same map objects the getters return, so
        // its updates are visible to clients without copying.
        if (mBroadcastReceiver == null) {
            mBroadcastReceiver = new FoundationBroadcastReceiver.FoundationBroadcastReceiverBuilder(
                    this, foundation, new Handler(Looper.getMainLooper()))
                    .setDeviceModels(mDeviceModels)
                    .setZoneModels(mZoneModels)
                    .setMrGroupModels(mMrGroupModels)
                    .setMcGroupModels(mMcGroupModels)
                    .setBtMcGroupModels(mBtMcGroupModels)
                    .setPluginController(mPluginController)
                    .setDeviceEntries(mDeviceEntries)
                    .build();
        }
        // Registered with the local broadcast manager, so it hears the foundation's in-process
        // events only.
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(mBroadcastReceiver, mDeviceIntentFilter);

        // Fills DmsUtil with the current and historical DMS lists; onDestroy replaces them with
        // empty lists.
        DmsUtil.setDmsList(getDmsList());
        DmsUtil.setSerializableDmsList(getSerializableDmsListLegacy());

        LPUtils.startMediaScan(getApplicationContext());

        // Must run before any call to getDeviceModel or updateDeviceName, which use the local
        // model without a null check.
        createLocalDevice();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.songpal.explugin.ExternalPluginConnect.ACTION_GET_PLUGIN_SUPPORT_STATUS_REQUEST");
        filter.addAction("com.draratro.songpal.explugin.ExternalPluginConnect.ACTION_CONNECT_REQUEST");
        filter.addAction("com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_DEVICE_CONNECTION_STATUS_REQUEST");
        filter.addAction("com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_REGIST_DEVICE_CONNECTION_STATUS");
        filter.addAction("com.draratro.songpal.explugin.DeviceConnectionStatus.ACTION_UNREGIST_DEVICE_CONNECTION_STATUS");
        // From Android 13 on, a runtime receiver must state its export flag; exporting it lets
        // other plugin apps send these requests.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Require RECEIVER_EXPORTED in order to receive broadcasts from plugin apps
            registerReceiver(mPluginCommunicator, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mPluginCommunicator, filter);
        }

        IntentFilter localeFilter = new IntentFilter();
        localeFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        // Registered without an export flag; the SuppressLint annotation on onCreate covers this
        // call.
        registerReceiver(localeReceiver, localeFilter);

        // To keep device list updated
        startSearchTask();

        // After registration, probes each known device so ones without a UPnP side are looked up
        // by their stored description URL.
        probeAllDevices(foundation);
    }

    /**
     * Call by SystemService when service has destroyed.
     */
    @Override
    public void onDestroy() {
        // Teardown runs roughly in reverse order of onCreate: first stop new work, then release
        // models and receivers, then the foundation and databases, and last the executor and
        // static settings.
        stopSearchTask();
        mContentsProvider.stopDms();
        // The receiver may still be null if onCreate did not reach its creation.
        if (mBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext())
                    .unregisterReceiver(mBroadcastReceiver);
        }
        GenaManager.stop();

        if (NetworkCompat.isNotSamsungDevice()) {
            unregisterNetworkCallback();
        }

        // Models release their resources before the map is cleared, so no model holds connections
        // after destruction.
        for (final DeviceModel deviceModel : mDeviceModels.values()) {
            if (deviceModel != null) {
                deviceModel.releaseResources();
            }
        }
        mDeviceModels.clear();

        // Each entry is disposed before the map is cleared.
        for (final DeviceEntry deviceEntry : mDeviceEntries.values()) {
            if (deviceEntry != null) {
                deviceEntry.dispose();
            }
        }
        mDeviceEntries.clear();

        mScalarFilter.clearRejected();

        // Unregistered before the controller and communicator are dropped, so no plugin request
        // arrives at a controller being reset.
        unregisterReceiver(mPluginCommunicator);

        // finish Plugin Controller
        if (mPluginController != null) {
            mPluginController.reset();
            mPluginController = null;
        }
        mPluginCommunicator = null;
        unregisterReceiver(localeReceiver);

        // The foundation is disposed before the databases close, since it was built over
        // mDatabase.
        if (mFoundation != null) {
            mFoundation.dispose();
        }
        mFoundation = null;
        if (mDatabase != null) {
            mDatabase.close();
        }
        mDatabase = null;
        if (mCapabilityDatabase != null) {
            mCapabilityDatabase.close();
        }
        // Unlinks the firewall from the disposed foundation.
        mSppFirewall.setFoundation(null);

        // Shuts down the Scalar thread pool created in onCreate, passing 2000 as ExecutorCloser's
        // wait argument.
        ExecutorCloser.close(mExecutor, 2000);
        TandemCapabilityDbUtil.setDatabase(null);
        // Clears static DmsUtil state so nothing keeps lists from the disposed foundation.
        DmsUtil.setDmsList(Collections.<Dms> emptyList());
        DmsUtil.setSerializableDmsList(Collections.<SerializableDms> emptyList());
        super.onDestroy();
    }

    /**
     * Call by SystemService when service has bound new client.
     *
     * @param intent  Intent to have bounded
     * @return IBinder to tell who has bounded
     */
    @Override
    public IBinder onBind(Intent intent) {
        SpLog.debug(TAG, "onBind()");
        // Every binding gets the same binder.
        return mBinder;
    }

    /**
     * Call by SystemService when new client has bound the service.
     *
     * @param intent  Intent to bound
     */
    @Override
    public void onRebind(Intent intent) {
        SpLog.debug(TAG, "onRebind()");
        // Called only when onUnbind returns true; that result comes from the superclass here.
        super.onRebind(intent);
    }

    /**
     * on clear from recent
     *
     * @param rootIntent  Intent to bound
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SpLog.debug(TAG, "onTaskRemoved");

        // Tells plugin apps by broadcast that the app's task was removed, then stops the service.
        Intent intent = new Intent("com.draratro.songpal.explugin.ExternalPluginConnect.ACTION_ON_TASK_REMOVED");
        getApplicationContext().sendBroadcast(intent);

        stopSelf();
    }

    /**
     * Call by SystemService when client has unbound the service.
     *
     * @param intent  Intent to have unbounded
     * @return result of the superclass implementation
     */
    @Override
    public boolean onUnbind(Intent intent) {
        SpLog.debug(TAG, "onUnbind()");
        // Requests a stop when a client unbinds; the system destroys a bound service only once it
        // has no clients left.
        stopSelf();
        return super.onUnbind(intent);
    }

    /**
     * Cancels the pending MC initialization from onMcConnected, interrupting it if it is running,
     * and forgets the handle; a finished or cancelled task is only cleared.
     */
    public void cancelMcInitialize() {
        if (null == mInitTask) {
            return;
        }
        if (!(mInitTask.isDone() || mInitTask.isCancelled())) {
            SpLog.debug(TAG, "cancelMcInitialize");
            mInitTask.cancel(true);
        }
        mInitTask = null;
    }

    public void scheduleDeviceCheck(final Device device) {
        if (device.hasProtocols()) {
            // Uses new Handler() with no looper, which binds to the calling thread's looper, so
            // this must be called on a looper thread; the check runs 3000 ms later and only for
            // devices that have protocols.
            new Handler().postDelayed(this::onDelayedCheck, 3000);
        }
    }

    /**
     * Restarts the registry's BLE scan and clears the BT MC groups so they are rebuilt from new
     * scan results.
     */
    public void refreshFoundation() {
        if (mFoundation == null) {
            return;
        }
        mFoundation.getDeviceRegistry().restartBleScan();
        mFoundation.getBtMcGroupRegistry().clearGroups();
    }

    public void setDeviceFlagged(DeviceId deviceId, boolean flag) {
        // Persists the flag in FoundationDatabase under the device id's string form;
        // isDeviceFlagged reads the same setting back.
        mDatabase.setAlexaInitialSetupDeclined(deviceId.toString(), flag);
    }

    public void setDeviceMarked(DeviceId deviceId, boolean flag) {
        // Same keying as setDeviceFlagged, with a different database setting; isDeviceMarked reads
        // it.
        mDatabase.setConnectNetworkDeclined(deviceId.toString(), flag);
    }

    /**
     * Chooses the local player helper from what the service holds for the id. A DeviceModel,
     * including the local one, gives the legacy helper; otherwise a DeviceEntry gives the TOB
     * helper; with neither the result is null.
     */
    public LPViewHelper createLpViewHelper(DeviceId deviceId) {
        DeviceModel deviceModel = getDeviceModel(deviceId);
        DeviceEntry deviceEntry = getDeviceEntry(deviceId);

        if (null != deviceModel) {
            return new LPViewHelperLegacy(deviceModel, this);

        } else if (null != deviceEntry) {
            return new LPViewHelperTob(deviceEntry);

        }
        return null;
    }

    public void setDeviceHidden(DeviceId deviceId, boolean flag) {
        // Persisted by device id string; isDeviceHidden reads the same setting.
        mDatabase.setInformGhaDeclined(deviceId.toString(), flag);
    }

    public void setDeviceLocked(DeviceId deviceId, boolean flag) {
        // Persisted by device id string; isDeviceLocked reads the same setting.
        mDatabase.setSony360raSetupDeclined(deviceId.toString(), flag);
    }

    /**
     * Drops the service's models for the id, then also removes the device from the registry;
     * detachDevice does the first part only.
     */
    public void removeDevice(DeviceId deviceId) {
        mDeviceModels.remove(deviceId);
        mDeviceEntries.remove(deviceId);
        mZoneModels.remove(deviceId);
        mMcGroupModels.remove(deviceId);
        mBtMcGroupModels.remove(deviceId);

        Foundation foundation = mFoundation;
        if (foundation == null) {
            return;
        }
        // The false argument is passed to the registry as the second parameter of removeDevice.
        foundation.getDeviceRegistry().removeDevice(deviceId, false);
    }

    /**
     * Drops what the service holds for the device (its models and entry) while the registry keeps
     * knowing it; the caller then closes its sessions.
     */
    public void detachDevice(Device device) {
        DeviceId deviceId = device.getId();
        mDeviceModels.remove(deviceId);
        mDeviceEntries.remove(deviceId);
        mZoneModels.remove(deviceId);
        mMcGroupModels.remove(deviceId);
        mBtMcGroupModels.remove(deviceId);
    }

    /**
     * Reads the device's description again from its last known URL, so a changed name shows.
     */
    public void reloadDevice(final DeviceId deviceId) {
        final String lastDdUrl = getStoredName(deviceId);
        if (lastDdUrl != null) {
            // With no URL stored for the id, nothing is detected.
            UpnpDeviceDetector.detectDevice(lastDdUrl, TIME_FOR_SEARCH_MEL_DEVICE, this, 1);
        }
    }

    public void setDevicePinned(DeviceId deviceId, boolean flag) {
        // Persisted by device id string; isDevicePinned reads the same setting.
        mDatabase.setWifiSetupDeclined(deviceId.toString(), flag);
    }

    /**
     * Resolves an id to a model: null for a null id, the local model when the id is the local
     * device's, else the remote model or null.
     */
    public DeviceModel getDeviceModel(final DeviceId deviceId) {
        if (deviceId == null) {
            return null;
        }
        if (mLocalDeviceModel.getDevice().getId().equals(deviceId)) {
            return mLocalDeviceModel;
        } else {
            return mDeviceModels.get(deviceId);
        }
    }

    /**
     * Returns the live concurrent map, not a copy, so callers see later additions and removals.
     */
    public Map<DeviceId, DeviceModel> getDeviceModels() {
        return mDeviceModels;
    }

    public Foundation getFoundation() {
        return mFoundation;
    }

    /**
     * Current DMS list from the registry, or an empty list when there is no foundation.
     */
    public List<SerializableDms> getSerializableDmsList() {
        Foundation foundation = mFoundation;
        if (foundation == null) {
            return Collections.emptyList();
        }
        return foundation.getDmsRegistry().getSerializableDmsList();
    }

    /**
     * Historical DMS list from the registry, the same one onCreate stores in DmsUtil, or an empty
     * list without a foundation.
     */
    public List<SerializableDms> getSerializableDmsListLegacy() {
        Foundation foundation = mFoundation;
        if (foundation == null) {
            return Collections.emptyList();
        }
        return foundation.getDmsRegistry().getHistoricalDmsList();
    }

    /**
     * Returns the description URL string stored by saveDeviceName for the id, which reloadDevice
     * and probeDevice pass to the UPnP detector.
     */
    public String getStoredName(final DeviceId deviceId) {
        return mDatabase.getLastDdUrl(deviceId.toString());
    }

    public McGroupModel getMcGroupModel(DeviceId deviceId) {
        return mMcGroupModels.get(deviceId);
    }

    public BtMcGroupModel getBtMcGroupModel(DeviceId deviceId) {
        return mBtMcGroupModels.get(deviceId);
    }

    public Map<DeviceId, DeviceEntry> getDeviceEntries() {
        return mDeviceEntries;
    }

    public DeviceEntry getDeviceEntry(final DeviceId deviceId) {
        return mDeviceEntries.get(deviceId);
    }

    public MobileContentsProvider getContentsProvider() {
        return mContentsProvider;
    }

    public DeviceModel getLocalDeviceModel() {
        return mLocalDeviceModel;
    }

    /**
     * Returns the first group model whose group contains the device; models without a group are
     * skipped, and with no match the result is null.
     */
    public MrGroupModel getMrGroupModel(DeviceId deviceId) {
        for (MrGroupModel model : mMrGroupModels) {
            if ((model.getGroup() != null) && model.getGroup().containsDevice(deviceId)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Empty list when there is no foundation, so callers need no null check.
     */
    public List<Dms> getDmsList() {
        Foundation foundation = mFoundation;
        if (foundation == null) {
            return Collections.emptyList();
        }
        return foundation.getDmsRegistry().getDmsList();
    }

    /**
     * Asks the registry for devices with a Tandem or MC protocol over Bluetooth or BLE and returns
     * the first that has protocols; with several, the registry's order decides.
     */
    public Device getConnectedDevice() {
        Foundation foundation = mFoundation;
        if (foundation == null) {
            return null;
        }

        for (final Device device : foundation.getDeviceRegistry()
                .getDevicesByProtocols(EnumSet.of(
                        Protocol.TANDEM_BT,
                        Protocol.TANDEM_BLE,
                        Protocol.MC_BT,
                        Protocol.MC_BLE))) {
            if (device.hasProtocols()) {
                return device;
            }
        }
        return null;
    }

    public String getDmsDateFormat(UpnpUuid uuid) {
        Foundation foundation = mFoundation;
        if (foundation == null) {
            // Without a foundation a fixed pattern is returned; with one, the value is looked up
            // by the DMS UUID string in the database's timestamp map.
            return "yyyy-MM-dd HH:mm:ss"; // Default time format
        }

        return mDatabase.getDmsTimestamps().get(uuid.toString());
    }

    /**
     * Returns the device's zone model, creating and storing one on first use. The check and put
     * run under the map's lock so two callers synchronizing on it cannot create two models for one
     * device.
     */
    ZoneModel getOrCreateZoneModel(DeviceModel deviceModel) {
        DeviceId deviceId = deviceModel.getDevice().getId();
        ZoneModel zoneModel;
        synchronized(mZoneModels) {
            if (!mZoneModels.containsKey(deviceId)) {
                SpLog.info(TAG, "new zone model for: " + deviceId);
                zoneModel = new ZoneModel(deviceModel);
                mZoneModels.put(deviceId, zoneModel);
            } else {
                SpLog.info(TAG, "reuse zone model for: " + deviceId);
                zoneModel = mZoneModels.get(deviceId);
            }
        }
        return zoneModel;
    }

    /**
     * Null for devices that are not zone devices or whose zones are not set up yet.
     */
    public ZoneModel getZoneModel(DeviceId deviceId) {
        return mZoneModels.get(deviceId);
    }

    public boolean isDeviceFlagged(DeviceId deviceId) {
        return mDatabase.isAlexaInitialSetupDeclined(deviceId.toString());
    }

    public boolean isDeviceMarked(DeviceId deviceId) {
        return mDatabase.isConnectNetworkDeclined(deviceId.toString());
    }

    public boolean isDeviceHidden(DeviceId deviceId) {
        return mDatabase.isInformGhaDeclined(deviceId.toString());
    }

    public boolean isDeviceLocked(DeviceId deviceId) {
        return mDatabase.isSony360raSetupDeclined(deviceId.toString());
    }

    public boolean isDevicePinned(DeviceId deviceId) {
        return mDatabase.isWifiSetupDeclined(deviceId.toString());
    }

    /**
     * True when any remote model or entry has protocols. The local model is not in mDeviceModels,
     * so it never counts.
     */
    public boolean hasConnectedDevice() {
        for (DeviceModel deviceModel : mDeviceModels.values()) {
            if (deviceModel.getDevice().hasProtocols()) {
                return true;
            }
        }
        for (DeviceEntry deviceEntry : mDeviceEntries.values()) {
            if (TobDeviceUtil.getDevice(deviceEntry).hasProtocols()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts MC initialization for a device entry and keeps the task in mInitTask. On success it
     * builds a DeviceState, waits for its first status, stores it in the entry and posts a success
     * event; on failure it stops the MC core and posts a failure event.
     */
    public void onMcConnected(final DeviceEntry deviceEntry, final Mc mc, final Protocol protocol) {
        SpLog.debug(TAG, "onMcConnected: " + deviceEntry.getSpec().getDeviceId());

        // One logger is shared by the initializer and the DeviceState built later, so both report
        // under the same device and protocol.
        final AndroidMcLogger actionLogSender = new AndroidMcLogger(
                new RemoteDeviceLog(TobDeviceUtil.getDevice(deviceEntry)), protocol);

        // Initialize
        mInitTask = McInitializer.initialize(
                McSyncApiWrapper.create(mc),
                new McInitializer.InitializationCallback() {
                    @Override
                    public void onSuccess(final DeviceCapability deviceCapability) {
                        SpLog.debug(TAG, "[Mc] onInitializeCompleted");

                        // The phone's Bluetooth address, when the device reports one, is saved in
                        // preferences.
                        if (deviceCapability.hasMobileBtAddress()) {
                            String bdAddress = deviceCapability.getMobileDeviceInfo().getBtAddress();
                            BtAddressPreference.storeMobileBtAddress(bdAddress);
                        }

                        // For multi-stream devices, both the right and left LE addresses are
                        // registered under the same id, so the registry can match either earbud's
                        // address to this device.
                        if (deviceCapability.supportsFunction(FunctionType.BT_AUDIO_BLE_MULTI_STREAM)) {
                            LeaMultiStreamCapability leaMultiStreamCapability = deviceCapability.getLeaMultiStreamCapability();
                            DeviceId deviceId = deviceEntry.getSpec().getDeviceId();
                            BdAddress leRight = BdAddress.parse(leaMultiStreamCapability.getRightAddress());
                            BdAddress leLeft = BdAddress.parse(leaMultiStreamCapability.getLeftAddress());
                            getFoundation().getDeviceRegistry().registerBdAddress(deviceId, leRight);
                            getFoundation().getDeviceRegistry().registerBdAddress(deviceId, leLeft);
                        }

                        // Built from the capability the initializer produced, using the same MC
                        // link and logger.
                        final DeviceState deviceState = new DeviceState(
                                deviceEntry.getSpec().getDeviceId(),
                                deviceCapability,
                                mc,
                                actionLogSender,
                                AndroidThread.getInstance(),
                                new TobSettingsResourceUtils());

                        final DeviceStateSynchronizer.InitializedDeviceStateContentsListener listener
                                = new DeviceStateSynchronizer.InitializedDeviceStateContentsListener() {
                            @Override
                            public void onInitialized() {
                                SpLog.debug(TAG, "[Mc] Succeeded to obtain the current status.");
                                // The state is stored on the entry only after the first status
                                // sync, so supportsPluginType and others see no half-initialized
                                // state.
                                deviceEntry.setState(deviceState);
                                BusProvider.getBus().post(
                                        new TobProtocolUpdateEvent(deviceEntry, TobProtocolUpdateEvent.Result.SUCCESS, protocol));

                            }
                        };

                        deviceState.initialize(listener, AndroidThread.getInstance());
                    }

                    @Override
                    public void onFailure(McInitializer.InitializationFailedCause cause) {
                        SpLog.debug(TAG, "[Mc] onInitializeFailed : " + cause);
                        // The MC core is stopped before any failure event is posted.
                        mc.stopCore();
                        switch (cause) {
                            // Only an unavailable protocol version gets its own result; every
                            // other cause is posted as a general initialization failure.
                            case UNAVAILABLE_PROTOCOL_VERSION:
                                BusProvider.getBus().post(
                                        new TobProtocolUpdateEvent(
                                                deviceEntry,
                                                TobProtocolUpdateEvent.Result.UNAVAILABLE_PROTOCOL_VERSION,
                                                protocol));
                                break;
                            default:
                                BusProvider.getBus().post(
                                        new TobProtocolUpdateEvent(
                                                deviceEntry,
                                                TobProtocolUpdateEvent.Result.INITIALIZATION_FAILED,
                                                protocol));
                                break;
                        }
                    }

                },
                AndroidThread.getInstance(),
                deviceEntry.getSpec().getCapability(),
                deviceEntry.getSpec().getDeviceId(),
                mc,
                AndroidCapabilityStorageAccessorFactory.createAccessor(this),
                new LanguageEnvironmentStorageAndroid(1, this),
                new AndroidLanguageProvider(),
                actionLogSender);
    }

    /**
     * Starts a plugin controller for the given device and type; it does nothing for a null id, a
     * missing foundation or an id the registry does not know.
     */
    public void onPluginAppLaunched(final DeviceId currentDeviceId, PluginType type) {
        if (currentDeviceId == null) {
            return;
        }

        final Foundation foundation = mFoundation;
        if (foundation == null) {
            return;
        }

        final SpeakerDevice device = foundation.getDeviceRegistry().getDevice(currentDeviceId);
        if (device == null) {
            SpLog.error(TAG, "onPluginAppLaunched: No device found");
            return;
        }

        startPluginController(currentDeviceId, device, type);
    }

    /**
     * Sets up a new Tandem link in one of three ways. Group, stereo-pair or party links get a BT
     * MC group model; a positive connectMode makes a zone device with one zone each; otherwise the
     * device initializes on its own, with refreshDevice run on completion.
     */
    public void onTandemConnected(DeviceModel deviceModel, Transport transport) {
        SpLog.debug(TAG, "onTandemConnected: " + deviceModel.getProductCategory());

        Tandem tandem = deviceModel.getDevice().getTandem(transport);
        // No Tandem for this transport means nothing to initialize.
        if (tandem == null) {
            SpLog.warn(TAG, "tandem is null");
            return;
        }
        // The group mode of its ConnectReq is what a connection knows of the speaker's group: its
        // feature flags come later, with the initial exchange.
        if (tandem.getCapability().isBtMcGroup() ||
                tandem.getCapability().isBtStereoPair() ||
                tandem.getCapability().isBtPartyConnect()) {
            // A new BtMcGroupModel is created for each connection.
            BtMcGroupModel btMcGroupModel = new BtMcGroupModel(deviceModel);
            // The listener is registered before initialization starts, so group updates from the
            // first exchange are not lost.
            TandemInitializer.registerGroupListener(deviceModel, btMcGroupModel);
            mBtMcGroupModels.put(deviceModel.getDevice().getId(), btMcGroupModel);
            TandemInitializer.startInitialization(
                    deviceModel,
                    null,
                    mCapabilityDatabase,
                    null,
                    false);
        } else {
            // connectMode is used as the zone count; for example 2 adds TdmZone(1, 2) and
            // TdmZone(2, 2), then selects the active zone.
            if (tandem.getCapability().connectMode > 0) {
                // Process Zone
                deviceModel.setZoneDevice(true);
                ZoneModel zoneModel = getOrCreateZoneModel(deviceModel);

                // Add one zone per zone number
                for (byte numberOfZone = 1; numberOfZone <= tandem.getCapability().connectMode; numberOfZone++) {
                    TdmZone tdmZone = new TdmZone(numberOfZone, tandem.getCapability().connectMode);
                    zoneModel.addTdmZone(tdmZone);
                }
                zoneModel.selectActiveZone();
                // putZoneModel keeps any existing entry, so the model from getOrCreateZoneModel
                // stays stored.
                putZoneModel(deviceModel.getDevice().getId(), zoneModel);

                // Initialization runs on the current zone's own model, not the parent device
                // model.
                DeviceModel zoneDeviceModel = zoneModel.getCurrentZone().getZoneDeviceModel();
                SpLog.debug(TAG, "Tandem zone setup");

                TandemInitializer.registerZoneListener(zoneDeviceModel, zoneModel);
                TandemInitializer.startInitialization(zoneDeviceModel, zoneModel, mCapabilityDatabase, null, false);

                // The tandem listener gets the full zone list so notifications can reach every
                // zone.
                zoneDeviceModel.getNotificationListeners().getTandemListener().setZones(zoneModel.getZones());

            } else {
                SpLog.debug(TAG, "Tandem Non-zone setup");
                // Only an IP link clears the Bluetooth-side functions first.
                if (transport == Transport.IP) {
                    resetTandemFunctions(deviceModel);
                }
                TandemInitializer.registerDeviceListener(deviceModel);
                TandemInitializer.startInitialization(deviceModel, null, mCapabilityDatabase, () -> refreshDevice(deviceModel), false);
                SpLog.debug(TAG, "TandemInitializer.init called");
            }
        }
    }

    /**
     * Clears the MC and MR group registries and their models in the service, refreshes devices
     * with true, clears BT MC groups, and probes every device again.
     */
    public void resetFoundation() {
        Foundation foundation = mFoundation;
        if (foundation == null) {
            return;
        }

        foundation.getMcGroupRegistry().clearAll();
        mMcGroupModels.clear();

        foundation.getMrGroupRegistry().clearAll();
        mMrGroupModels.clear();

        foundation.getDeviceRegistry().refreshDevices(true);
        foundation.getBtMcGroupRegistry().clearGroups();

        probeAllDevices(foundation);
    }

    /**
     * Removes protocols from devices whose Bluetooth addresses are no longer bonded, then clears
     * the registry's recognition cache. It returns without changes when Bluetooth is unavailable,
     * the manager or adapter is missing, the bonded list is null, or reading it throws a
     * SecurityException.
     */
    public void clearStaleBtBonds() {
        if (mFoundation == null) {
            return;
        }
        if (!BtUtil.isBluetoothAvailable()) {
            return;
        }

        try {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return;
            }
            final BluetoothAdapter adapter = bluetoothManager.getAdapter();
            if (adapter == null) {
                return;
            }
            if (adapter.getBondedDevices() == null) {
                return;
            }
        } catch (SecurityException e) {
            return;
        }

        final DeviceRegistry deviceRegistry = mFoundation.getDeviceRegistry();
        for (DeviceId deviceId : deviceRegistry.getDeviceIds()) {
            final Capability capability = deviceRegistry.getCapability(deviceId);
            if (capability == null) {
                continue;
            }
            // SPP
            final BdAddress spAddress = capability.getFirstBdAddress();
            if (spAddress != null) {
                // An unbonded first address removes all Bluetooth protocols, but only when the
                // device has at least one of them.
                if (!BtUtil.isBonded(spAddress.formatColon())) {
                    if (!Collections.disjoint(capability.getProtocols(), Protocol.btProtocols)) {
                        capability.removeProtocols(Protocol.btProtocols);
                    }
                }
            }
            // BLE
            for (final BdAddress bleAddress : capability.getSecondaryBdAddresses()) {
                // Any unbonded secondary address removes all BLE protocols for the device, not
                // only the one for that address.
                if (!BtUtil.isBonded(bleAddress.formatColon())) {
                    if (!Collections.disjoint(capability.getProtocols(), Protocol.bleProtocols)) {
                        capability.removeProtocols(Protocol.bleProtocols);
                    }
                }
            }
        }
        // Runs after the loop, so stale recognitions are dropped even when no capability changed.
        deviceRegistry.clearRecognitionCache();
    }

    /**
     * Runs a UPnP detection from the stored description URL when the registry has no device for
     * the id or the device has no UPnP side. It reads mFoundation directly, so it needs a built
     * foundation.
     */
    public void probeDevice(final DeviceId id) {
        final SpeakerDevice device = mFoundation.getDeviceRegistry().getDevice(id);
        if (device == null || device.getUpnp() == null) {
            final String lastDdUrl = getStoredName(id);
            if (lastDdUrl != null) {
                UpnpDeviceDetector.detectDevice(
                        lastDdUrl, TIME_FOR_SEARCH_MEL_DEVICE, this, 1);
            }
        }
    }

    /**
     * Run by scheduleDeviceCheck's delayed post; it asks the application object to sync playback
     * to the service.
     */
    void onDelayedCheck() {
        ((SongPal) SongPal.getContext()).syncPlaybackToService();
    }

    void putZoneModel(DeviceId deviceId, ZoneModel zoneModel) {
        // Keeps an existing zone model rather than replacing it.
        if (!mZoneModels.containsKey(deviceId)) {
            mZoneModels.put(deviceId, zoneModel);
        }
    }

    public void saveDeviceName(final DeviceId deviceId, final String lastDdUrl) {
        // Stores the string under the id's string form; getStoredName returns it, and probeDevice
        // and reloadDevice pass it to the UPnP detector.
        mDatabase.setLastDdUrl(deviceId.toString(), lastDdUrl);
    }
}

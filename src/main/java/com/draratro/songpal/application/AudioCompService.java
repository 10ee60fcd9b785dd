/*
 * Runs the audio companion as a long-lived Android service that builds its protocol objects,
 * device registry and connection, function, state and session managers in onCreate, then exposes
 * them to the rest of the app through static fields and static getters. It binds six channels
 * through bindAudioComp: two tandem protocol channels, the data protocol, the control protocol,
 * the network service and the Bluetooth connection manager. It registers broadcast receivers for
 * bond, adapter, Wi-Fi, UPnP, mobile-apps and connect-service status events. Incoming tandem
 * payloads arrive through onStartCommand and are passed to the connection or session manager.
 * handleTandemConnection matches pending tandem links against the connected Bluetooth device once
 * three readiness flags are set, and onDestroy undoes registration and binding in a fixed order.
 */
package com.draratro.songpal.application;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.draratro.songpal.AudioCompanionLauncherActivity;
import com.draratro.songpal.NotificationHelper;
import com.draratro.songpal.NotificationItem;
import com.draratro.songpal.application.data.DataStore;
import com.draratro.songpal.application.device.ConnectionManager;
import com.draratro.songpal.application.device.DeviceRecord;
import com.draratro.songpal.application.device.DeviceRegistry;
import com.draratro.songpal.application.device.FunctionInfo;
import com.draratro.songpal.application.device.FunctionProfile;
import com.draratro.songpal.application.device.FunctionState;
import com.draratro.songpal.application.functions.ActiveFunction;
import com.draratro.songpal.application.functions.CurrentDeviceController;
import com.draratro.songpal.application.functions.FunctionRepository;
import com.draratro.songpal.application.functions.FunctionSettings;
import com.draratro.songpal.application.functions.FunctionType;
import com.draratro.songpal.application.functions.SessionState;
import com.draratro.songpal.application.functions.extra.ExtraFunction;
import com.draratro.songpal.application.functions.playback.PlaybackFunction;
import com.draratro.songpal.application.functions.sound.FunctionTypeResolver;
import com.draratro.songpal.application.functions.sound.SoundFunction;
import com.draratro.songpal.application.functions.volume.VolumeFunction;
import com.draratro.songpal.application.session.SessionController;
import com.draratro.songpal.application.session.SessionManager;
import com.draratro.songpal.application.state.StateData;
import com.draratro.songpal.application.state.StateManager;
import com.draratro.songpal.functions.appsettings.TandemInfo;
import com.draratro.songpal.linkservice.link.core.CoreLink;
import com.draratro.songpal.linkservice.link.core.CoreSubLink;
import com.draratro.songpal.linkservice.link.primary.PrimaryLink;
import com.draratro.songpal.linkservice.link.secondary.SecondaryLink;
import com.draratro.songpal.linkservice.protocol.packet.ConnectInfoPacket;
import com.draratro.songpal.linkservice.protocol.packet.FunctionUpdatePacket;
import com.draratro.songpal.linkservice.protocol.packet.ReceivedPacket;
import com.draratro.songpal.linkservice.protocol.packet.StopRequestPacket;
import com.draratro.songpal.networkservice.ControllerInterface;
import com.draratro.songpal.networkservice.DeviceManagerInterface;
import com.draratro.songpal.networkservice.NetworkService;
import com.draratro.songpal.networkservice.NetworkServiceProvider;
import com.draratro.songpal.networkservice.UpnpSearcherInterface;
import com.draratro.songpal.networkservice.data.device.ChangeKind;
import com.draratro.songpal.networkservice.data.device.DeviceInfo;
import com.draratro.songpal.networkservice.data.device.NetworkDevice;
import com.draratro.songpal.protocol.BluetoothConnectionManager;
import com.draratro.songpal.protocol.CisIpProtocolInterface;
import com.draratro.songpal.protocol.DataProtocol;
import com.draratro.songpal.protocol.NetworkProtocol;
import com.draratro.songpal.protocol.SettingsProtocol;
import com.draratro.songpal.protocol.TandemConnection;
import com.draratro.songpal.protocol.TandemProtocol;
import com.draratro.songpal.util.DeviceFeature;
import com.draratro.songpal.util.Logger;
import com.draratro.songpal.util.ServiceCondition;

import java.util.List;

/**
 * Most state is static and shared by every instance, so the static getters return null before the
 * first onCreate. After onDestroy the protocol objects, deviceManager and appContext are null
 * again, while the managers and function objects keep the values set by the last onCreate.
 */
public class AudioCompService extends Service {

    /**
     * The same binder object is returned for every onBind call.
     */
    private final ServiceBinder binder = new ServiceBinder(this);
    private static final String logTag = AudioCompService.class.getSimpleName();

    /**
     * Tandem protocol used for pending local and remote tandem connections. It is bound on two
     * channels, 0 and 1, through bindAudioComp.
     */
    static TandemProtocol deviceProtocol = null;
    private static CisIpProtocolInterface controlProtocol = null;
    private static DataProtocol dataProtocol = null;
    private static NetworkProtocol networkProtocol = null;
    private static SettingsProtocol settingsProtocol = null;
    static BluetoothConnectionManager deviceManager = null;
    static NetworkServiceProvider networkManager = null;
    /**
     * Set in onCreate and cleared at the end of onDestroy. getWifiManager and the preference
     * listener helpers dereference it, so they need a live service.
     */
    static Context appContext = null;
    /**
     * Read once from a boolean resource in onCreate. It selects the notification text for profile
     * types 13 and 21, and it decides whether 0x11 tandem payloads are handled at all.
     */
    private static boolean featureEnabled = false;

    static SessionManager audioSessionManager = null;
    static ConnectionManager connectionManager = null;
    static CurrentDeviceController functionManager = null;
    private static StateManager stateManager = null;
    private static DataStore dataStore = null;
    static DeviceRegistry bluetoothDeviceRegistry = null;

    private static SoundFunction soundFunction = null;
    private static VolumeFunction volumeFunction = null;
    private static PlaybackFunction playbackFunction = null;
    private static ExtraFunction extraFunction = null;
    /**
     * ServiceHandler created in onCreate and shared with the network listeners. The tandem device
     * wait is posted on it with a delay.
     */
    Handler handler;

    private BtServiceReceiver btServiceReceiver;
    private BondStateReceiver bondStateReceiver;
    private AdapterStateReceiver adapterStateReceiver;
    private WifiStateReceiver wifiStateReceiver;

    private MobileAppsReceiver mobileAppsReceiver = null;

    /**
     * Set false in onCreate and true at the very start of onDestroy. bindAudioComp consults it to
     * stop retrying once teardown has begun.
     */
    private boolean isDestroyed = false;

    /**
     * One attempt counter per bind type. bindAudioComp increments it on each call and
     * onBindSuccess resets it to zero, so it counts the attempts made since the last success.
     */
    private int bindRetryCount0 = 0;
    private int bindRetryCount1 = 0;
    private int bindRetryCount2 = 0;
    private int bindRetryCount3 = 0;
    private int bindRetryCount4 = 0;
    private int bindRetryCount5 = 0;
    /**
     * Bind type codes used by bindAudioComp, unbindAudioComp and onBindSuccess. 0 and 1 are the
     * two tandem protocol channels, 2 is the data protocol, 3 is the control protocol, 4 is the
     * network service and 5 is the Bluetooth connection manager.
     */
    private final int bindType0 = 0;
    private final int bindType1 = 1;
    private final int bindType2 = 2;
    private final int bindType3 = 3;
    private final int bindType4 = 4;
    private final int bindType5 = 5;
    private final int bindTypeMax = 5;

    private DeviceStateListener deviceStateListener = null;
    private FunctionListener functionListener = null;
    private ProtocolCallback protocolCallback = null;
    private ControlCallback controlCallback = null;
    private DataCallback dataCallback = null;
    private NetworkServiceConnection serviceConnection = null;
    /**
     * Guarded by networkListenerLock. It is true while the network listeners are attached, which
     * makes repeated register or unregister calls do nothing.
     */
    Boolean connected = false;
    private final Object networkListenerLock = new Object();
    private DevicesListener devicesListener = null;
    private PlayerListener playerListener = null;
    PendingConnection pendingConnection = null;
    PendingDevice pendingDevice = null;
    private DeviceEventListener deviceEventListener = null;
    private UpnpReceiver upnpReceiver = null;

    /**
     * handleTandemConnection returns at once unless isAudioReady, isBluetoothReady and
     * isNetworkReady are all true. This class only reads these flags.
     */
    boolean isBluetoothReady = false;
    boolean isNetworkReady = false;
    boolean isAudioReady = false;
    boolean isTaskRunning = false;
    boolean isRegistered = false;
    boolean isBound = false;

    /**
     * Holds the network id of a tandem remote that was not yet in the registry. It is posted with
     * a 10 second delay, run early by checkPendingDevice when a matching device shows up, and
     * removed from the handler in onDestroy.
     */
    DeviceWaitRunnable deviceWaitRunnable = null;

    /**
     * Non-null only while the listener is registered. This lets onStartCommand call
     * registerPreferenceListener on every start without adding the listener twice.
     */
    private PreferenceListener preferenceListener = null;
    private BroadcastReceiver dumpReceiver = null;

    /**
     * Does nothing when the device has no Bluetooth adapter or Bluetooth is off. Otherwise each
     * bonded device is added to the registry: all of them when DeviceFeature reports availability,
     * and only those DeviceFilter accepts when it does not.
     */
    final void connectBondedDevices() {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (DeviceFeature.isAvailable()) {
                    bluetoothDeviceRegistry.addBluetoothDevice(device);
                } else {
                    if (DeviceFilter.isTargetDevice(getApplicationContext(), adapter, device)) {
                        bluetoothDeviceRegistry.addBluetoothDevice(device);
                    }
                }
            }
        }
    }

    /**
     * Copies every device the network device manager knows into the registry. When the network
     * service is not bound yet (networkManager or its device manager is null), nothing is added.
     * registerNetworkListeners copies the list again later.
     */
    private void registerNetworkDevices() {
        if (networkManager != null) {
            final DeviceManagerInterface networkDeviceManager = networkManager.getDeviceManager();
            if (networkDeviceManager != null) {
                for (NetworkDevice networkDevice : networkDeviceManager.getDevices()) {
                    bluetoothDeviceRegistry.addNetworkDevice(networkDevice);
                }
            }
        }
    }

    /**
     * Startup sequence called last in onCreate. The registry is filled from Bluetooth and network
     * sources before the function manager is initialized and given the last device.
     */
    private void initializeServices() {
        TandemInfo.getInstance(getApplicationContext()).load(getApplicationContext());
        connectBondedDevices();
        registerNetworkDevices();

        // The last device is read before it is cleared, so only this local copy survives to be set
        // as the current device.
        FunctionState function = connectionManager.getLastDevice();
        connectionManager.clearLastDevice();

        functionManager.initialize();
        functionManager.setCurrentDevice(function);

        registerDumpReceiver();

        // A new session starts as not tandem-connected. onStartCommand sets this to true when a
        // connect-info payload arrives.
        audioSessionManager.setTandemConnected(false);
    }

    /**
     * Reconciles the pending tandem connections with the Bluetooth device that is actually
     * connected. It confirms, cancels, clears or stops each connection depending on whether the
     * addresses match.
     */
    final void handleTandemConnection() {
        if (isAudioReady == false
                || isBluetoothReady == false
                || isNetworkReady == false) {
            return;
        }

        // Only the first connected Bluetooth device is considered. Its registry entry, if any,
        // becomes the current device with status 0.
        List<BluetoothDevice> connectedDevices = deviceManager.getConnectedDevices();
        FunctionState currentDevice = null;

        if (connectedDevices != null && connectedDevices.isEmpty() == false) {
            currentDevice = bluetoothDeviceRegistry.findDevice(connectedDevices.get(0));

            if (currentDevice != null) {
                currentDevice.setStatus(0);
            }
        }

        // Local and remote pending tandem connections are read once. One stop packet is built here
        // and reused by whichever branch sends a stop.
        TandemConnection tandemLocalA = deviceProtocol.getLocalConnection();
        TandemConnection tandemRemoteA = deviceProtocol.getRemoteConnection();
        StopRequestPacket tandemStopA = new StopRequestPacket();

        // The current device is updated before the branches, so the remote-only branch reads the
        // fresh value from getCurrentDevice.
        if (currentDevice != null) {
            functionManager.setCurrentDevice(currentDevice);
        }

        // Both links pending: they are confirmed only if the current device's Bluetooth address
        // equals the local link address. For example, local "A", current device "A" and remote
        // "N1" with a registry entry whose network id is "N1" leads to confirm, a stop, then
        // connectRemote("N1"). A mismatch or no current device cancels the connection.
        if (tandemLocalA != null && tandemRemoteA != null) {
            if (currentDevice == null) {
                deviceProtocol.cancelConnection();
            } else {
                if (currentDevice.getBluetoothAddress().equals(tandemLocalA.getAddress())) {
                    deviceProtocol.confirmConnection();
                    deviceProtocol.sendStop(tandemStopA);

                    // Only the first registry entry whose network id matches the remote address
                    // triggers connectRemote. If nothing matches, the remote link is left
                    // unconnected.
                    for (FunctionState function : bluetoothDeviceRegistry.getDevices()) {
                        if (tandemRemoteA.getAddress().equals(function.getNetworkId())) {
                            deviceProtocol.connectRemote(tandemRemoteA.getAddress());
                            break;
                        }
                    }

                } else {
                    deviceProtocol.cancelConnection();
                }
            }
        } else if (tandemLocalA != null) {
            // Only a local link is pending. With no connected device the link is cleared, with a
            // different address it is cancelled, and with the same address only a stop is sent.
            if (currentDevice == null) {
                deviceProtocol.clearConnection();
            } else if (currentDevice.getBluetoothAddress().equals(tandemLocalA.getAddress()) == false) {
                deviceProtocol.cancelConnection();
            } else {
                deviceProtocol.sendStop(tandemStopA);
            }
        } else if (tandemRemoteA != null) {
            // Only a remote link is pending. The registry is searched for the entry whose network
            // id equals the remote address, and the first match is used.
            final String remoteId = tandemRemoteA.getAddress();
            FunctionState targetFunction = null;

            for (FunctionState function : bluetoothDeviceRegistry.getDevices()) {
                if (remoteId.equals(function.getNetworkId())) {
                    targetFunction = function;
                    break;
                }
            }

            if (targetFunction != null) {
                // The remote's entry becomes the current device only when no Bluetooth device was
                // found above. A connected Bluetooth device keeps priority.
                if (currentDevice == null) {
                    functionManager.setCurrentDevice(targetFunction);
                }

                FunctionState connectedDevice = functionManager.getCurrentDevice();
                // If the current device already is the remote device, only a remote stop is sent.
                // Otherwise the connection is confirmed.
                if (connectedDevice.isEmpty() == false && remoteId.equals(connectedDevice.getNetworkId())) {
                    deviceProtocol.sendRemoteStop(tandemStopA);
                } else {
                    deviceProtocol.confirmConnection();
                }
            } else {
                Logger.warn("start wait to find the device that was connected by TandemIP");
                deviceWaitRunnable = new DeviceWaitRunnable(this, remoteId);
                // The device is not registered yet, so the check is deferred for 10000 ms.
                // checkPendingDevice reposts the runnable immediately if the matching network
                // device appears sooner.
                handler.postDelayed(deviceWaitRunnable, 10000L);
            }
        }
    }

    /**
     * A NullPointerException during registration is logged and rethrown as
     * IllegalArgumentException. The other receiver helpers below follow the same pattern, so
     * callers see one exception type.
     */
    private void registerBondReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        try {
            registerReceiver(bondStateReceiver, filter);
        } catch (NullPointerException e) {
            Logger.warn(e);
            throw new IllegalArgumentException("Argument is null!");
        }
    }

    /**
     * Same logging and rethrow wrapping as registration, applied to the unregister call.
     */
    private void unregisterBondReceiver() {
        try {
            unregisterReceiver(bondStateReceiver);
        } catch (NullPointerException e) {
            Logger.warn(e);
            throw new IllegalArgumentException("Argument is null!");
        }
    }

    /**
     * Listens for Bluetooth adapter state changes, such as Bluetooth being switched on or off.
     */
    private void registerAdapterReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        try {
            registerReceiver(adapterStateReceiver, filter);
        } catch (NullPointerException e) {
            Logger.warn(e);
            throw new IllegalArgumentException("Argument is null!");
        }
    }

    private void unregisterAdapterReceiver() {
        try {
            unregisterReceiver(adapterStateReceiver);
        } catch (NullPointerException e) {
            Logger.warn(e);
            throw new IllegalArgumentException("Argument is null!");
        }
    }

    /**
     * Empties the function manager's device list first, then the registry, so both start from
     * empty.
     */
    final void clearDevices() {
        functionManager.clearDevices();
        bluetoothDeviceRegistry.clear();
    }

    /**
     * Covers both Wi-Fi connectivity changes (STATE_CHANGE) and the Wi-Fi radio being enabled or
     * disabled (WIFI_STATE_CHANGED).
     */
    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        try {
            registerReceiver(wifiStateReceiver, filter);
        } catch (NullPointerException e) {
            Logger.warn(e);
            throw new IllegalArgumentException("Argument is null!");
        }
    }

    private void unregisterWifiReceiver() {
        try {
            unregisterReceiver(wifiStateReceiver);
        } catch (NullPointerException e) {
            Logger.warn(e);
            throw new IllegalArgumentException("Argument is null!");
        }
    }

    final void startAudioFunction() {
        functionManager.startFunction();
    }

    final void stopAudioFunction() {
        functionManager.stopFunction();
    }

    /**
     * onStartCommand calls this on every start. The null check makes repeated calls no-ops once a
     * listener is registered.
     */
    private void registerPreferenceListener() {
        if (preferenceListener == null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            preferenceListener = new PreferenceListener(this);
            prefs.registerOnSharedPreferenceChangeListener(preferenceListener);
        }
    }

    /**
     * Clearing the field allows a later registerPreferenceListener to register again. It needs
     * appContext, so it must run before onDestroy nulls that field.
     */
    private void unregisterPreferenceListener() {
        if (preferenceListener != null) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
            prefs.unregisterOnSharedPreferenceChangeListener(preferenceListener);
            preferenceListener = null;
        }
    }

    /**
     * Shown only when NotificationHelper reports notifications enabled. The ticker, title and text
     * all use the same string resource, and the intent opens a new task with the launcher action.
     * onStartCommand calls it when no matching sticky broadcast exists.
     */
    final void showLauncherNotification() {
        NotificationHelper notifier = new NotificationHelper(appContext);

        if (notifier.isEnabled()) {
            Intent intent = new Intent(Intent.CATEGORY_LAUNCHER);
            intent.setAction("com.draratro.songpal.action.LAUNCHER.ON");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            NotificationItem notification = notifier.createNotification(appContext.getResources().getString(2131558440), intent);

            notification.setTitle(appContext.getResources().getString(2131558440));
            notification.setText(appContext.getResources().getString(2131558440));
            notification.setPriority(2);
            notifier.addNotification(notification);
            notifier.show();
        }
    }

    /**
     * Starts the network service explicitly by component name within this package. Under standard
     * Android rules it then keeps running after unbinding until stopNetworkService is called in
     * onDestroy.
     */
    private void startNetworkService() {
        Intent networkServiceIntent = new Intent();
        networkServiceIntent.setComponent(new ComponentName(
                getApplicationContext().getPackageName(),
                NetworkService.class.getName()));

        startService(networkServiceIntent);
    }

    /**
     * Skipped when isBound is true. BIND_AUTO_CREATE creates the network service if it is not
     * running, and serviceConnection must already exist, which onCreate ensures before calling
     * bindAudioComp(bindType4).
     */
    private void bindNetworkService() {
        if (!isBound) {
            Intent networkIntent = new Intent();
            networkIntent.setComponent(new ComponentName(
                    getApplicationContext().getPackageName(),
                    NetworkService.class.getName()));
            bindService(networkIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void stopNetworkService() {
        Intent networkServiceIntent = new Intent();
        networkServiceIntent.setComponent(new ComponentName(
                getApplicationContext().getPackageName(),
                NetworkService.class.getName()));

        stopService(networkServiceIntent);
    }

    /**
     * Runs once until unregisterNetworkListeners resets connected. It attaches the device, UPnP
     * and controller listeners, copies current network devices into the registry, and hands the
     * network service and its settings controller to the protocols. It needs networkManager to be
     * set, and any sub-manager that returns null is skipped.
     */
    final void registerNetworkListeners() {
        synchronized (networkListenerLock) {
            if (!connected) {
                final DeviceManagerInterface devMgr = networkManager.getDeviceManager();

                if (devMgr != null) {
                    devMgr.addListener(deviceEventListener);
                }

                final DeviceManagerInterface deviceManager = networkManager.getDeviceManager();
                if (deviceManager != null) {
                    List<NetworkDevice> connectedDevices = deviceManager.getDevices();
                    for (NetworkDevice connectedDevice : connectedDevices) {
                        bluetoothDeviceRegistry.addNetworkDevice(connectedDevice);
                    }
                }

                // Gives the network protocol access to the network service before the listeners
                // that may trigger protocol work are attached.
                networkProtocol.setNetworkService(networkManager);

                final UpnpSearcherInterface upnpSearcher = networkManager.getUpnpSearcher();
                if (upnpSearcher != null) {
                    upnpSearcher.addListener(playerListener);
                }

                final ControllerInterface controller = networkManager.getController();
                if (controller != null) {
                    controller.addListener(devicesListener);
                }

                settingsProtocol.setSettingsController(networkManager.getSettingsController());

                // Set only after every step, so a second call while connected changes nothing.
                connected = true;
            }
        }
    }

    /**
     * Unlike registration, this does not null-check the device manager, controller or UPnP
     * searcher, so all three must be available when connected is true.
     */
    final void unregisterNetworkListeners() {
        synchronized (networkListenerLock) {
            if (connected) {
                networkManager.getDeviceManager().removeListener(deviceEventListener);
                networkManager.getController().removeListener(devicesListener);
                networkManager.getUpnpSearcher().removeListener(playerListener);
                connected = false;
            }
        }
    }

    /**
     * Called only through unbindAudioComp(bindType4) during onDestroy.
     */
    private void unbindNetworkService() {
        unbindService(serviceConnection);
    }

    /**
     * For example, if a type fails four times and the fifth call comes after onDestroy set
     * isDestroyed, the counter reaches 5 and the bind is skipped. The same fifth call while the
     * service is alive still binds. After onBindSuccess resets the counter, a call during teardown
     * binds again.
     */
    private void bindAudioComp(int type) {
        Logger.debug("bindAudioCompService Type=" + type);
        // After five attempts no further binding is tried once the service is being destroyed
        switch (type) {
            case bindType0:
                ++bindRetryCount0;
                if (bindRetryCount0 >= 5 && isDestroyed()) {
                    Logger.debug("bind NG Type=" + type + "retryCount = " + bindRetryCount0);
                    break;
                }
                // The tandem protocol is bound twice: channel 0 here and channel 1 in the next
                // case.
                deviceProtocol.bind(0);
                break;
            case bindType1:
                ++bindRetryCount1;
                if (bindRetryCount1 >= 5 && isDestroyed()) {
                    Logger.debug("bind NG Type=" + type + "retryCount = " + bindRetryCount1);
                    break;
                }
                deviceProtocol.bind(1);
                break;
            case bindType2:
                ++bindRetryCount2;
                if (bindRetryCount2 >= 5 && isDestroyed()) {
                    Logger.debug("bind NG Type=" + type + "retryCount = " + bindRetryCount2);
                    break;
                }
                dataProtocol.bind();
                break;
            case bindType3:
                ++bindRetryCount3;
                if (bindRetryCount3 >= 5 && isDestroyed()) {
                    Logger.debug("bind NG Type=" + type + "retryCount = " + bindRetryCount3);
                    break;
                }
                controlProtocol.bind();
                break;
            case bindType4:
                ++bindRetryCount4;
                if (bindRetryCount4 >= 5 && isDestroyed()) {
                    Logger.debug("bind NG Type=" + type + "retryCount = " + bindRetryCount4);
                    break;
                }
                bindNetworkService();
                break;
            case bindType5:
                ++bindRetryCount5;
                if (bindRetryCount5 >= 5 && isDestroyed()) {
                    Logger.debug("bind NG Type=" + type + "retryCount = " + bindRetryCount5);
                    break;
                }
                deviceManager.bind();
                break;
        }
    }

    /**
     * Any action other than MOBILE_APPS_APPENDED is ignored.
     */
    private void handleAppendedIntent(Intent intent) {
        if ("com.draratro.songpal.action.MOBILE_APPS_APPENDED".equals(intent.getAction())) {
            functionManager.onMobileAppsAppended();
        }
    }

    /**
     * Acts only on ChangeKind.ALL_CLEAR. It resets the function manager, removes only the network
     * entries from the registry so Bluetooth entries stay, and resets the connection manager.
     */
    private void onNetworkAllClear(ChangeKind kind) {
        if (kind == ChangeKind.ALL_CLEAR) {
            functionManager.onAllClear();
            bluetoothDeviceRegistry.clearNetworkDevices();
            connectionManager.onAllClear();
        }
    }

    /**
     * An id the device manager no longer knows is ignored. Otherwise the registry is updated
     * first, so the device is already registered when a matching pending wait is run and when the
     * function manager is notified.
     */
    private void onDeviceConnected(String devId) {
        NetworkDevice networkDev = networkManager.getDeviceManager().getDevice(devId);
        if (networkDev != null) {
            Logger.debug(String.valueOf(Logger.getLocation()) + ":" + networkDev.getName());
            bluetoothDeviceRegistry.addNetworkDevice(networkDev);
            checkPendingDevice(networkDev);
            functionManager.onDeviceConnected(devId);
        }
    }

    /**
     * Requests a connection from BluetoothConnectService with connect action 0 and permission to
     * bond, to turn Bluetooth on and to switch devices. It always returns true because it does not
     * wait for the outcome.
     */
    private boolean startConnectService(BluetoothDevice remoteDevice) {
        Intent serviceIntent = new Intent(getApplicationContext(), BluetoothConnectService.class);
        serviceIntent.setAction("com.draratro.songpal.a2dpconnectservice.BluetoothConnectService.REQ_BT_CONNECT_DEVICE_OTEMOTO");
        serviceIntent.putExtra("ReqConnectDevice", remoteDevice);
        serviceIntent.putExtra("com.draratro.songpal.a2dpconnectservice.BluetoothConnectService.EXTRA_ENABLE_BOND", true);
        serviceIntent.putExtra("com.draratro.songpal.a2dpconnectservice.BluetoothConnectService.EXTRA_ENABLE_BTON", true);
        serviceIntent.putExtra("com.draratro.songpal.a2dpconnectservice.BluetoothConnectService.EXTRA_ENABLE_CHANGE_DEVICE", true);
        serviceIntent.putExtra("com.draratro.songpal.a2dpconnectservice.BluetoothConnectService.EXTRA_REQUEST_CONNECT_ACTION",
                0);
        startService(serviceIntent);
        return true;
    }

    /**
     * A match needs a pending wait and a device whose info network id equals the waited id.
     * TextUtils.equals treats two nulls as equal. On a match the delayed run is replaced by an
     * immediate post, so the wait runs on the handler's next turn instead of after the rest of the
     * 10 seconds.
     */
    private boolean checkPendingDevice(NetworkDevice networkDev) {
        boolean pending = false;
        if (deviceWaitRunnable != null) {
            DeviceInfo df = networkDev.getInfo();
            if (df != null) {
                if (TextUtils.equals(df.getNetworkId(), deviceWaitRunnable.getNetworkId())) {
                    handler.removeCallbacks(deviceWaitRunnable);
                    handler.post(deviceWaitRunnable);
                    pending = true;
                }
            }
        }
        return pending;
    }

    /**
     * The UPnP receiver is registered on every bind. Listeners are attached right away only if the
     * network service already reports itself connected.
     */
    final void onNetworkServiceBound() {
        registerUpnpReceiver();
        if (networkManager.isConnected()) {
            registerNetworkListeners();
        }
    }

    /**
     * onDestroy unregisters this receiver inside a try because it is only registered after the
     * network service has bound.
     */
    private void registerUpnpReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("upnp_state_connected");
        filter.addAction("upnp_state_disconnected");

        registerReceiver(upnpReceiver, filter);
    }

    private boolean isDestroyed() {
        return isDestroyed;
    }

    /**
     * Resetting the counter means the limit in bindAudioComp only counts attempts made since the
     * last successful bind of that type.
     */
    private void onBindSuccess(int type) {
        Logger.debug("bindSuccess Type=" + type);
        switch (type) {
            case bindType0:
                bindRetryCount0 = 0;
                break;
            case bindType1:
                bindRetryCount1 = 0;
                break;
            case bindType2:
                bindRetryCount2 = 0;
                break;
            case bindType3:
                bindRetryCount3 = 0;
                break;
            case bindType4:
                bindRetryCount4 = 0;
                break;
            case bindType5:
                bindRetryCount5 = 0;
                break;
        }
    }

    /**
     * Mirrors onDeviceConnected: the entry leaves the registry before the pending-wait check and
     * the function manager update. A waited device that disconnects also runs the wait early.
     */
    private void onDeviceDisconnected(String devId) {
        NetworkDevice networkDev = networkManager.getDeviceManager().getDevice(devId);
        if (networkDev != null) {
            Logger.debug(String.valueOf(Logger.getLocation()) + ":" + networkDev.getName());
            bluetoothDeviceRegistry.removeNetworkDevice(networkDev);
            checkPendingDevice(networkDev);
            functionManager.onDeviceDisconnected(devId);
        }
    }

    /**
     * Adds the device id and registers it only when the function manager does not already contain
     * it, so repeated calls for the same device change nothing. A null device is ignored.
     */
    private void handleDeviceDisconnect(NetworkDevice networkDev) {
        if (networkDev != null) {
            final String devId = networkDev.getId();
            if (!functionManager.containsDevice(devId)) {
                functionManager.addDevice(devId);
                bluetoothDeviceRegistry.registerNetworkDevice(networkDev);
            }
        }
    }

    /**
     * Builds a launch intent carrying a function-change request and an ActiveFunction extra. It
     * then picks the notification text from the profile type, while the title and priority are
     * shared by all types.
     */
    private void showFunctionChangeNotification(FunctionProfile profile) {
        NotificationHelper notifier = new NotificationHelper(getApplicationContext());

        if (notifier.isEnabled()) {
            Intent intent = new Intent(Intent.CATEGORY_DEFAULT);
            intent.setClass(getApplicationContext(), AudioCompanionLauncherActivity.class);
            intent.setAction("com.draratro.songpal.action.LAUNCH");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            intent.putExtra("com.draratro.songpal.control.CurrentDeviceController.EXTRA_APPLICATION_ACTION",
                    "com.draratro.songpal.control.CurrentDeviceController.ACTION_FUNCTION_CHANGE_REQUEST");

            final FunctionInfo functionInfo = FunctionRepository.getInstance().getFunction(profile);
            final List<FunctionInfo> functions = FunctionRepository.getInstance().getFunctions();

            // The loop does not stop at a match, so the last function with the same display type
            // wins. For example, display types [3, 5, 3] and profile type 3 give index 2. No match
            // leaves -1.
            int activeFunctionIndex = -1;
            for (int i = 0; i < functions.size(); ++i) {
                FunctionInfo func = functions.get(i);

                if (func.getDisplayType() == profile.getType()) {
                    activeFunctionIndex = i;
                }
            }

            // A profile with an index of 0 or more, or an external profile, always gets 255,
            // overriding the search result above.
            if ((profile.getIndex() >= 0 || profile.isExternal())) {
                activeFunctionIndex = 255;
            }

            ActiveFunction active = new ActiveFunction();
            active.setFunction(functionInfo);
            active.setIndex(activeFunctionIndex);
            intent.putExtra("com.draratro.songpal.control.CurrentDeviceController.EXTRA_FUNCTION", active);

            // A failure while creating the notification leaves it unset; a failure while setting its text does not
            NotificationItem notification = null;
            try {
                // Type 0 leaves the notification null, so nothing is shown further down. Any type
                // not listed returns at once. Types 13 and 21 pick their text from featureEnabled
                // and fall back to the same text as type 1.
                switch (profile.getType()) {
                    case 0:
                        notification = null;
                        break;
                    case 1:
                    case 5:
                    case 9:
                    case 11:
                    case 12:
                    case 14:
                    case 15:
                    case 16:
                    case 18:
                    case 22:
                    case 32:
                    case 88:
                    case 91:
                    case 92:
                    case 94:
                    case 95:
                        notification = notifier.createNotification(getString(2131558503), intent);
                        notification.setText(getString(2131558503));
                        break;
                    case 2:
                    case 72:
                    case 79:
                        notification = notifier.createNotification(getString(2131558443), intent);
                        notification.setText(getString(2131558443));
                        break;
                    case 3:
                    case 73:
                        notification = notifier.createNotification(getString(2131558442), intent);
                        notification.setText(getString(2131558442));
                        break;
                    case 4:
                    case 81:
                        notification = notifier.createNotification(getString(2131558446), intent);
                        notification.setText(getString(2131558446));
                        break;
                    case 6:
                    case 75:
                    case 80:
                        notification = notifier.createNotification(getString(2131558444), intent);
                        notification.setText(getString(2131558444));
                        break;
                    case 7:
                        notification = notifier.createNotification(getString(2131558445), intent);
                        notification.setText(getString(2131558445));
                        break;
                    case 8:
                    case 83:
                        notification = notifier.createNotification(getString(2131558449), intent);
                        notification.setText(getString(2131558449));
                        break;
                    case 10:
                        notification = notifier.createNotification(getString(2131558448), intent);
                        notification.setText(getString(2131558448));
                        break;
                    case 13:
                        if (isFeatureEnabled()) {
                            notification = notifier.createNotification(getString(2131558462), intent);
                            notification.setText(getString(2131558462));
                        } else {
                            notification = notifier.createNotification(getString(2131558503), intent);
                            notification.setText(getString(2131558503));
                        }
                        break;
                    case 17:
                        notification = notifier.createNotification(getString(2131558499), intent);
                        notification.setText(getString(2131558499));
                        break;
                    case 19:
                    case 76:
                    case 77:
                    case 93:
                        notification = notifier.createNotification(getString(2131558450), intent);
                        notification.setText(getString(2131558450));
                        break;
                    case 20:
                    case 82:
                        notification = notifier.createNotification(getString(2131558447), intent);
                        notification.setText(getString(2131558447));
                        break;
                    case 21:
                        if (isFeatureEnabled()) {
                            notification = notifier.createNotification(getString(2131558463), intent);
                            notification.setText(getString(2131558463));
                        } else {
                            notification = notifier.createNotification(getString(2131558503), intent);
                            notification.setText(getString(2131558503));
                        }
                        break;
                    case 23:
                        notification = notifier.createNotification(getString(2131558501), intent);
                        notification.setText(getString(2131558501));
                        break;
                    case 24:
                        notification = notifier.createNotification(getString(2131558451), intent);
                        notification.setText(getString(2131558451));
                        break;
                    case 25:
                        notification = notifier.createNotification(getString(2131558452), intent);
                        notification.setText(getString(2131558452));
                        break;
                    case 26:
                        notification = notifier.createNotification(getString(2131558453), intent);
                        notification.setText(getString(2131558453));
                        break;
                    case 27:
                    case 85:
                        notification = notifier.createNotification(getString(2131558454), intent);
                        notification.setText(getString(2131558454));
                        break;
                    case 28:
                    case 84:
                        notification = notifier.createNotification(getString(2131558455), intent);
                        notification.setText(getString(2131558455));
                        break;
                    case 29:
                        notification = notifier.createNotification(getString(2131558456), intent);
                        notification.setText(getString(2131558456));
                        break;
                    case 30:
                    case 86:
                        notification = notifier.createNotification(getString(2131558457), intent);
                        notification.setText(getString(2131558457));
                        break;
                    case 31:
                        notification = notifier.createNotification(getString(2131558458), intent);
                        notification.setText(getString(2131558458));
                        break;
                    case 33:
                        notification = notifier.createNotification(getString(2131558502), intent);
                        notification.setText(getString(2131558502));
                        break;
                    case 71:
                        notification = notifier.createNotification(getString(2131558441), intent);
                        notification.setText(getString(2131558441));
                        break;
                    case 87:
                        notification = notifier.createNotification(getString(2131558520), intent);
                        notification.setText(getString(2131558520));
                        break;
                    case 89:
                        notification = notifier.createNotification(getString(2131558459), intent);
                        notification.setText(getString(2131558459));
                        break;
                    case 90:
                        // Type 90 creates the notification with null text in both places.
                        notification = notifier.createNotification(null, intent);
                        notification.setText(null);
                        break;
                    default:
                        return;
                }

            } catch (NullPointerException e) {
                Logger.warn(e);
            }

            // Only a created notification gets the shared title and priority 2 before being shown.
            if (notification != null) {
                notification.setTitle(getString(2131558440));
                notification.setPriority(2);
                notifier.addNotification(notification);
                notifier.show();
            }
        }
    }

    /**
     * Unlike onNetworkAllClear, this clears only the network entries in the registry and leaves
     * the function and connection managers untouched.
     */
    private void onNetworkAllClearRetry(ChangeKind kind) {
        if (kind == ChangeKind.ALL_CLEAR) {
            bluetoothDeviceRegistry.clearNetworkDevices();
        }
    }

    /**
     * Requests connect action 1 and passes the device name only when Bluetooth reports one. Unlike
     * startConnectService it sets no bond, Bluetooth-on or device-change flags, and it always
     * returns true.
     */
    private boolean startHandoverService(BluetoothDevice remoteDevice) {
        Intent serviceIntent = new Intent(getApplicationContext(), BluetoothConnectService.class);
        serviceIntent.setAction("com.draratro.songpal.a2dpconnectservice.BluetoothConnectService.REQ_BT_CONNECT_DEVICE_OTEMOTO");
        serviceIntent.putExtra("ReqConnectDevice", remoteDevice);
        serviceIntent.putExtra("com.draratro.songpal.a2dpconnectservice.BluetoothConnectService.EXTRA_REQUEST_CONNECT_ACTION",
                1);
        if (remoteDevice.getName() != null) {
            serviceIntent.putExtra("EXTRA_HANDOVER_DEV_NAME",
                    remoteDevice.getName());
        }
        startService(serviceIntent);
        return true;
    }

    /**
     * Uses the same type codes as bindAudioComp but leaves the retry counters unchanged.
     */
    private void unbindAudioComp(int type) {
        Logger.debug("unbindAudioCompService Type=" + type);
        switch (type) {
            case bindType0:
                deviceProtocol.unbind(0);
                break;
            case bindType1:
                deviceProtocol.unbind(1);
                break;
            case bindType2:
                dataProtocol.unbind();
                break;
            case bindType3:
                controlProtocol.unbind();
                break;
            case bindType4:
                unbindNetworkService();
                break;
            case bindType5:
                deviceManager.unbind();
                break;
        }
    }

    private void removeDevice(BluetoothDevice remoteDevice) {
        bluetoothDeviceRegistry.removeBluetoothDevice(remoteDevice);
    }

    /**
     * Same ALL_CLEAR handling as onNetworkAllClearRetry: only network entries are removed from the
     * registry.
     */
    private void onNetworkAllClearUnbind(ChangeKind kind) {
        if (kind == ChangeKind.ALL_CLEAR) {
            bluetoothDeviceRegistry.clearNetworkDevices();
        }
    }

    /**
     * The id is added to the function manager even when the device manager no longer knows it. The
     * registry entry is only created when the lookup finds the device.
     */
    private void onDeviceRemoved(String devId) {
        if (!functionManager.containsDevice(devId)) {
            functionManager.addDevice(devId);
            NetworkDevice networkDev = networkManager.getDeviceManager().getDevice(devId);
            if (networkDev != null) {
                bluetoothDeviceRegistry.registerNetworkDevice(networkDev);
            }
        }
    }

    /**
     * Applies the same DeviceFeature and DeviceFilter rule as connectBondedDevices to one device.
     * It does not check whether the adapter exists or is enabled first.
     */
    final void connectDevice(BluetoothDevice remoteDevice) {
        if (DeviceFeature.isAvailable()) {
            bluetoothDeviceRegistry.addBluetoothDevice(remoteDevice);
        } else {
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (DeviceFilter.isTargetDevice(getApplicationContext(), adapter, remoteDevice)) {
                bluetoothDeviceRegistry.addBluetoothDevice(remoteDevice);
            }
        }
    }

    /**
     * Needs appContext, so it only works between onCreate and the end of onDestroy.
     */
    public static WifiManager getWifiManager() {
        return (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Static accessors for the shared instances created in onCreate. Each returns null before the
     * first onCreate.
     */
    public static BluetoothConnectionManager getDeviceManager() {
        return deviceManager;
    }

    /**
     * The function objects are created in initFunctions and are not reset by onDestroy.
     */
    public static SoundFunction getSoundFunction() {
        return soundFunction;
    }

    public static VolumeFunction getVolumeFunction() {
        return volumeFunction;
    }

    public static PlaybackFunction getPlaybackFunction() {
        return playbackFunction;
    }

    public static ExtraFunction getExtraFunction() {
        return extraFunction;
    }

    public static NetworkProtocol getNetworkProtocol() {
        return networkProtocol;
    }

    public static SettingsProtocol getSettingsProtocol() {
        return settingsProtocol;
    }

    public static ConnectionManager getConnectionManager() {
        return connectionManager;
    }

    public static CurrentDeviceController getFunctionManager() {
        return functionManager;
    }

    public static DataStore getDataStore() {
        return dataStore;
    }

    public static DeviceRegistry getBluetoothDeviceRegistry() {
        return bluetoothDeviceRegistry;
    }

    /**
     * Dereferences networkManager, so the network service must have been bound already.
     */
    public static DeviceManagerInterface getNetworkDevices() {
        return networkManager.getDeviceManager();
    }

    public static boolean isFeatureEnabled() {
        return featureEnabled;
    }

    /**
     * Returns the session manager through its SessionController type.
     */
    public SessionController getAudioSessionManager() {
        return audioSessionManager;
    }

    /**
     * Builds the same launch intent as showFunctionChangeNotification, but uses the profile's own
     * name as notification text instead of choosing a string per type. It also matches the
     * function on type and subtype.
     */
    protected void showFunctionNotification(FunctionProfile profile) {
        NotificationHelper notifier = new NotificationHelper(getApplicationContext());

        if (notifier.isEnabled()) {
            Intent intent = new Intent(Intent.CATEGORY_DEFAULT);
            intent.setClass(getApplicationContext(), AudioCompanionLauncherActivity.class);
            intent.setAction("com.draratro.songpal.action.LAUNCH");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

            intent.putExtra("com.draratro.songpal.control.CurrentDeviceController.EXTRA_APPLICATION_ACTION",
                    "com.draratro.songpal.control.CurrentDeviceController.ACTION_FUNCTION_CHANGE_REQUEST");

            final FunctionInfo functionInfo = FunctionRepository.getInstance().getFunction(profile);
            final List<FunctionInfo> functions = FunctionRepository.getInstance().getFunctions();


            int activeFunctionIndex = -1;
            for (int i = 0; i < functions.size(); ++i) {
                FunctionInfo func = functions.get(i);

                // Both type and subtype must match. As above, the last matching function decides
                // the index.
                if (func.getType() == profile.getType() && func.getSubType() == profile.getSubType()) {
                    activeFunctionIndex = i;
                }
            }

            if ((profile.getIndex() >= 0 || profile.isExternal())) {
                activeFunctionIndex = 255;
            }

            ActiveFunction active = new ActiveFunction();
            active.setFunction(functionInfo);
            active.setIndex(activeFunctionIndex);
            intent.putExtra("com.draratro.songpal.control.CurrentDeviceController.EXTRA_FUNCTION", active);

            NotificationItem notification = notifier.createNotification(profile.getName(), intent);
            notification.setText(profile.getName());

            if (notification != null) {
                notification.setTitle(getString(2131558440));
                notification.setPriority(2);
                notifier.addNotification(notification);
                notifier.show();
            }
        }
    }

    /**
     * Each received packet is passed on together with the tandem protocol's current connection
     * type.
     */
    public void handleProtocolPacket(ReceivedPacket p) {
        connectionManager.onPacketReceived(p, deviceProtocol.getConnectionType());
    }

    public DeviceRecord getCurrentDeviceRecord() {
        return connectionManager.getCurrentRecord();
    }

    /**
     * Returns the StateData held by the state manager, not the manager itself.
     */
    public StateData getStateManager() {
        return stateManager.getState();
    }

    public FunctionSettings getFunctionSettings() {
        return functionManager.getFunctionSettings();
    }

    public SessionState getAudioSessionState() {
        return audioSessionManager.getSessionState();
    }

    /**
     * Each function is tied to one protocol: sound to the tandem protocol, volume to the data
     * protocol, playback to the control protocol. It must run after those protocols are
     * constructed.
     */
    protected void initFunctions() {
        soundFunction = new SoundFunction(getApplicationContext(), deviceProtocol);
        volumeFunction = new VolumeFunction(getApplicationContext(), dataProtocol);
        playbackFunction = new PlaybackFunction(getApplicationContext(), controlProtocol);
        extraFunction = new ExtraFunction();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Creation order: the flag and context first, then the handler and Bluetooth manager, then
     * receivers and listeners, the network service, the links and protocols, the functions, and
     * the managers. Each callback or listener is attached before its matching bind call. Receivers
     * are registered last, and initializeServices runs after every manager it uses exists.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        isDestroyed = false;

        // Read here before anything that checks isFeatureEnabled can run.
        featureEnabled = getResources().getBoolean(2131230720);

        appContext = getApplicationContext();
        handler = new ServiceHandler(this);
        deviceManager = new BluetoothConnectionManager(getApplicationContext());

        bondStateReceiver = new BondStateReceiver(this);
        adapterStateReceiver = new AdapterStateReceiver(this);
        wifiStateReceiver = new WifiStateReceiver(this);
        btServiceReceiver = new BtServiceReceiver(this);

        serviceConnection = new NetworkServiceConnection(this);
        upnpReceiver = new UpnpReceiver(this);
        deviceEventListener = new DeviceEventListener(this, handler);

        playerListener = new PlayerListener(this, handler);
        devicesListener = new DevicesListener(this, handler);

        // The network service is started and then bound as type 4. serviceConnection, created
        // above, must exist by this point.
        startNetworkService();
        bindAudioComp(bindType4);

        // The link layers are initialized before the protocol objects that use them are
        // constructed.
        CoreLink.init(getApplicationContext());
        CoreSubLink.init(getApplicationContext());
        PrimaryLink.init(getApplicationContext());
        SecondaryLink.init(getApplicationContext());
        deviceProtocol = new TandemProtocol(getApplicationContext());
        controlProtocol = new CisIpProtocolInterface(getApplicationContext());
        dataProtocol = new DataProtocol(getApplicationContext());
        networkProtocol = new ServiceNetworkProtocol(this, getApplicationContext());
        settingsProtocol = new SettingsProtocol();

        initFunctions();

        // FunctionRepository.init runs before the function manager is created. The registry and
        // connection manager exist before initializeServices uses them.
        bluetoothDeviceRegistry = new DeviceRegistry(getApplicationContext());
        connectionManager = new ServiceConnectionManager(this, getApplicationContext());
        FunctionRepository.init(appContext);
        functionManager = new ServiceFunctionManager(this, getApplicationContext());
        stateManager = new StateManager(getApplicationContext());
        dataStore = new DataStore(getApplicationContext());

        deviceStateListener = new DeviceStateListener(this);
        functionListener = new FunctionListener(this);
        protocolCallback = new ProtocolCallback(this);

        // The callback and listener are in place before both tandem channels are bound.
        deviceProtocol.addCallback(protocolCallback);
        deviceProtocol.addListener(deviceStateListener);

        bindAudioComp(bindType0);
        bindAudioComp(bindType1);

        dataCallback = new DataCallback(this);
        dataProtocol.addCallback(dataCallback);
        bindAudioComp(bindType2);

        controlCallback = new ControlCallback(this);
        controlProtocol.addCallback(controlCallback);
        bindAudioComp(bindType3);

        // The listener is attached before the Bluetooth connection manager is bound as type 5.
        deviceManager.addListener(functionListener);
        bindAudioComp(bindType5);

        mobileAppsReceiver = new MobileAppsReceiver(this);
        IntentFilter filter = new IntentFilter("com.draratro.songpal.action.MOBILE_APPS_APPENDED");
        registerReceiver(mobileAppsReceiver, filter);

        IntentFilter serviceStsFilter = new IntentFilter();
        serviceStsFilter.addAction("com.draratro.songpal.a2dpconnectservice.BluetoothConnectService.BT_SERVICE_STS");
        serviceStsFilter.addAction(DeviceFilter.getAction());
        registerReceiver(btServiceReceiver, serviceStsFilter);

        registerBondReceiver();
        registerAdapterReceiver();
        registerWifiReceiver();

        // The session manager must exist before initializeServices, which calls setTandemConnected
        // on it.
        audioSessionManager = new SessionManager(getApplicationContext());
        initializeServices();
    }

    /**
     * isDestroyed is set first, so bind retries triggered during teardown stop at the limit.
     * Receivers and callbacks are removed before the channels are unbound and the protocols
     * released, and the static protocol references are cleared last.
     */
    @Override
    public void onDestroy() {
        isDestroyed = true;

        // Under Android rules, unregistering a receiver that was never registered throws
        // IllegalArgumentException. The UPnP receiver is only registered once the network service
        // has bound, so that case is caught and logged.
        try {
            unregisterReceiver(upnpReceiver);
        } catch (IllegalArgumentException e) {
            Logger.warn(e);
        }
        unregisterBondReceiver();
        unregisterAdapterReceiver();
        unregisterWifiReceiver();
        unregisterDumpReceiver();
        unregisterReceiver(mobileAppsReceiver);
        unregisterReceiver(btServiceReceiver);
        deviceProtocol.removeCallback(protocolCallback);
        controlProtocol.removeCallback(controlCallback);
        dataProtocol.removeCallback(dataCallback);
        // Runs while appContext is still set, because the helper reads preferences through it.
        unregisterPreferenceListener();

        unbindAudioComp(bindType5);
        networkProtocol.stop();

        // Stops a pending 10 second device wait from firing after teardown.
        if (deviceWaitRunnable != null) {
            handler.removeCallbacks(deviceWaitRunnable);
        }

        networkProtocol.release();
        unbindAudioComp(bindType0);
        unbindAudioComp(bindType1);
        unbindAudioComp(bindType2);
        unbindAudioComp(bindType3);
        unbindAudioComp(bindType4);
        stopNetworkService();

        deviceProtocol.release();
        controlProtocol.release();
        dataProtocol.release();

        // Only the protocols, the Bluetooth manager and the context are cleared. The managers,
        // registry and function objects keep their last values.
        networkProtocol = null;
        deviceProtocol = null;
        controlProtocol = null;
        dataProtocol = null;
        deviceManager = null;
        appContext = null;

        super.onDestroy();
    }

    /**
     * Returns START_STICKY on every path. If ServiceCondition rejects the run, the service stops
     * itself before any other work.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!ServiceCondition.canRun(getApplicationContext())) {
            stopSelf();
            return Service.START_STICKY;
        }
        registerPreferenceListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.songpal.action.INTERRUPT");
        filter.addAction("com.draratro.songpal.action.LAUNCH");
        // Under standard Android rules, registerReceiver with a null receiver returns the current
        // sticky broadcast matching the filter without registering anything. The launcher
        // notification is shown only when none exists.
        Intent stickyIntent = registerReceiver(null, filter);
        if (stickyIntent == null) {
            showLauncherNotification();
        }

        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();

            if (action.equals("com.draratro.songpal.TandemLinkServiceConnect")) {
                byte[] rcvdPacket = intent.getByteArrayExtra(
                        "com.draratro.songpal.application.AudioCompService.TANDEM_INTENT_SOURCE_PAYLOAD");
                // Byte 4 selects the payload kind, so fewer than 5 bytes are ignored. For example,
                // a 4-byte payload returns here, while 5 bytes with byte 4 equal to 0x11 go to
                // function update when the feature is enabled. Kinds other than 0x00 and 0x11 are
                // ignored.
                if (rcvdPacket == null || rcvdPacket.length <= 4) {
                    return Service.START_STICKY;
                }
                if (rcvdPacket[4] == (byte) 0x00) {
                    if (rcvdPacket.length >= 0) {
                        ConnectInfoPacket connectPacket = new ConnectInfoPacket();
                        connectPacket.parse(rcvdPacket);

                        // 0 and 1 pass through unchanged. Any other value, including the default
                        // -1 for a missing extra, becomes -1.
                        int serverAddrType = intent.getIntExtra(
                                "com.draratro.songpal.application.AudioCompService.TANDEM_INTENT_SOURCE_CONNECT_TYPE",
                                -1);

                        int connectInfoType;
                        switch (serverAddrType) {
                            case 0:
                                connectInfoType = 0;
                                break;

                            case 1:
                                connectInfoType = 1;
                                break;
                            default:
                                connectInfoType = -1;
                        }

                        final String remoteAddress = intent.getStringExtra(
                                "com.draratro.songpal.application.AudioCompService.TANDEM_INTENT_SOURCE_CONNECT_DEV");
                        // The session is marked tandem-connected before the connection manager
                        // handles the packet.
                        audioSessionManager.setTandemConnected(true);
                        connectionManager.onTandemConnect(connectPacket, connectInfoType, remoteAddress);
                    }
                } else if (rcvdPacket[4] == (byte) 0x11) {
                    // Function-update payloads are dropped entirely when the feature flag is off.
                    if (isFeatureEnabled()) {
                        if (rcvdPacket.length >= 0) {
                            FunctionUpdatePacket updatePacket = new FunctionUpdatePacket();
                            updatePacket.parse(rcvdPacket);
                            FunctionType functionType = FunctionTypeResolver.resolve(updatePacket);
                            audioSessionManager.requestFunction(functionType);
                        }
                    }
                }
            } else if (action.equals("com.draratro.songpal.DSappliLinkServiceConnect")) {
                // The address extra may be missing, which gives null. A FunctionState carrying
                // only that address is selected in slot 0, then a connection is started.
                String remoteAddress = intent.getStringExtra(
                        "com.draratro.songpal.application.AudioCompService.TANDEM_INTENT_SOURCE_CONNECT_DEV");

                FunctionState lastDevice = new FunctionState();
                lastDevice.setAddress(remoteAddress);
                functionManager.selectDevice(0, lastDevice);
                connectionManager.startConnect();
            }
        }

        return Service.START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    public NetworkServiceProvider getNetworkManager() {
        return networkManager;
    }

    /**
     * A new receiver object is created on each call. initializeServices registers it once, and
     * onDestroy unregisters it.
     */
    public void registerDumpReceiver() {
        dumpReceiver = new DumpReceiver(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draratro.audiocomp.debug.device.settings.action.dump");
        registerReceiver(dumpReceiver, filter);
    }

    public void unregisterDumpReceiver() {
        // Clearing the field after unregistering ties the receiver's lifetime to one register and
        // unregister pair.
        unregisterReceiver(dumpReceiver);
        dumpReceiver = null;
    }
}

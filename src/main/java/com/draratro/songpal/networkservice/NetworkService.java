/*
 * Android service that starts and binds the UPnP control-point service, then hands out settings,
 * device managers, searchers and a Wi-Fi monitor through getter methods. onCreate starts the UPnP
 * service, binds to it, builds NetworkSettings, sets a config value if none is set, initializes
 * networking and registers a receiver for Wi-Fi and network state broadcasts, and onDestroy undoes
 * these steps in reverse order. The manager getters return whatever createManagers last stored,
 * which is null until it runs. Those managers share one cached thread pool and the UPnP service
 * reference held in upnpService.
 */
package com.draratro.songpal.networkservice;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.draratro.huey.dlna.IUpnpServiceCp;
import com.draratro.huey.dlna.UpnpServiceCp;
import com.draratro.scalar.webapi.client.ScalarLogger;
import com.draratro.songpal.networkservice.config.ServiceConfig;
import com.draratro.songpal.networkservice.config.StringUtil;
import com.draratro.songpal.networkservice.device.manager.NetworkDeviceManager;
import com.draratro.songpal.networkservice.device.control.DeviceController;
import com.draratro.songpal.networkservice.device.search.DeviceSearcher;
import com.draratro.songpal.networkservice.device.search.UpnpSearcher;
import com.draratro.songpal.networkservice.settings.NetworkSettings;
import com.draratro.songpal.networkservice.util.NetworkInitializer;
import com.draratro.songpal.networkservice.util.ServiceLogger;
import com.draratro.songpal.networkservice.util.WifiStateMonitor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * DLNAサービスを実行するためのサービスクラスです
 */
public class NetworkService extends Service implements NetworkServiceProvider {

    /**
     * {@inheritDoc}
     */
    @Override
    public IBinder onBind(Intent intent) {
        return getBinder(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate() {
        ServiceLogger.info(TAG, "onCreate");
        super.onCreate();
        // The UPnP service is started before it is bound, so it keeps running after unbind until
        // stopUpnpService stops it in onDestroy.
        startUpnpService();
        bindUpnpService();
        settings = new NetworkSettings(getApplicationContext());

        ScalarLogger.enableLogOutput(false);

        // Sets the shared config value only while it is still null, so a value set earlier is
        // kept; the literal goes through StringUtil.convert first.
        if (ServiceConfig.getConfigValue() == null) {
            ServiceConfig.setConfigValue(StringUtil.convert("T5t82UmbkSdptvRl"));
        }
        NetworkInitializer.initialize(getApplicationContext());
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The receiver has to be registered here because onDestroy unregisters it without any
        // check, and Android throws for a receiver that was never registered.
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroy() {
        ServiceLogger.info(TAG, "onDestroy");
        // The receiver is removed first, so no Wi-Fi broadcast is handled while settings and the
        // UPnP binding are torn down.
        unregisterReceiver(wifiReceiver);
        settings.release();
        // From here on getSettings returns null.
        settings = null;
        // Unbinding comes before stopping, the mirror of onCreate, which starts the service before
        // binding.
        unbindUpnpService();
        stopUpnpService();
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * ServiceBinderを取得します
     * @param intent 関連するIntent
     * @return IBinderとしてのServiceBinder
     */
    public ServiceBinder getBinder(Intent intent) {
        // Every client gets the same ServiceBinder, created when the service object is built; the
        // intent is not looked at.
        return binder;
    }

    /**
     * 設定*/
    @Override
    public SettingsInterface getSettings() {
        return settings;
    }

    /**
     * 通信の制御を行うインターフェイス
     */
    @Override
    public ControllerInterface getDeviceController() {
        // This getter and the other manager getters return null until createManagers has run.
        return deviceController;
    }

    @Override
    public UpnpSearcherInterface getUpnpSearcher() {
        return upnpSearcher;
    }

    /**
     * 検出系マネージャー
     */
    @Override
    public SearcherInterface getDeviceSearcher() {
        return deviceSearcher;
    }

    /**
     * メディアマネージャーへのアクセスを許可するインターフェイス
     */
    @Override
    public DeviceManagerInterface getNetworkDeviceManager() {
        return networkDeviceManager;
    }

    /**
     * 状態監視系マネージャーへのアクセスを許可するインターフェイス
     */
    @Override
    public MonitorInterface getWifiMonitor() {
        return wifiMonitor;
    }

    @Override
    public boolean isUpnpServiceBound() {
        // True only while upnpService is non-null. unbindUpnpService clears it.
        return upnpService != null;
    }

    private void startUpnpService() {
        ServiceLogger.debug(TAG, "#startUpnpService()");
        startService(ServiceIntentFactory.createIntent(this));
    }

    /**
     * Bind to UPnP service.
     */
    private void bindUpnpService() {
        ServiceLogger.debug(TAG, "#bindUpnpService() : Network Service Started");
        synchronized (bound) {
            // bindService is called only when no binding is recorded, so a second call does not
            // bind twice; the flag ends up true either way.
            if (!bound) {
                Intent intent = new Intent(this, UpnpServiceCp.class);
                bindService(intent, upnpConnection, Service.BIND_AUTO_CREATE);
            }
            bound = true;
        }
    }

    /**
     * アプリ終了時用
     */
    private void unbindUpnpService() {
        ServiceLogger.debug(TAG, "#unbindUpnpService()");
        synchronized (bound) {
            if (bound) {
                // unbindService is called whenever bindService was called.
                unbindService(upnpConnection);
                bound = false;
                if (upnpService != null) {
                    upnpService = null;
                }
            }
        }
    }

    /**
     * アプリ終了時用
     */
    private void stopUpnpService() {
        ServiceLogger.debug(TAG, "#stopUpnpService() : Network Service Stopped");
        stopService(ServiceIntentFactory.createIntent(this));
    }

    /**
     * Creates managers
     */
    final void createManagers() {
        // Every manager is built from the current upnpService and the shared executor, so this
        // must run after upnpService has been assigned, or each manager is given null.
        networkDeviceManager = new NetworkDeviceManager(this, upnpService, executorService);
        if (networkDeviceManager == null) {
            ServiceLogger.error(TAG, "mNetworkDeviceManager is null.");
        }
        deviceSearcher = new DeviceSearcher(this, upnpService, executorService);
        upnpSearcher = new UpnpSearcher(this, upnpService, executorService);
        // The controller is created last among the managers because it takes the
        // networkDeviceManager instance as an argument.
        deviceController = new DeviceController(this, upnpService, executorService,
                networkDeviceManager);

        wifiMonitor = new WifiStateMonitor(this);
    }


    static final String TAG = NetworkService.class.getSimpleName();
    private ServiceBinder binder = new ServiceBinder(this);
    /**
     * Manogers
     */
    private DeviceController deviceController;
    NetworkDeviceManager networkDeviceManager;
    private UpnpSearcher upnpSearcher;
    private DeviceSearcher deviceSearcher;
    private WifiStateMonitor wifiMonitor;
    private NetworkSettings settings;

    /**
     * Records whether bindService has been called, so that bindUpnpService and unbindUpnpService
     * each act at most once per binding.
     */
    private Boolean bound = false;
    /**
     * Cached pool shared by all four managers that createManagers builds.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * Non-null exactly while isUpnpServiceBound reports true; unbinding sets it back to null.
     */
    IUpnpServiceCp upnpService;
    Boolean running = false;

    /**
     * The same connection object goes to both bindService and unbindService, because Android
     * matches the unbind to the binding by this object.
     */
    private ServiceConnection upnpConnection = new UpnpServiceConnection(this);
    private BroadcastReceiver wifiReceiver = new WifiReceiver(this);

}

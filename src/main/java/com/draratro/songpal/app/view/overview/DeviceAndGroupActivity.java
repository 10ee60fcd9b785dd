package com.draratro.songpal.app.view.overview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.eulapp.EulaPpConfLoader;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.FoundationServiceConnectionEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.permission.PermGroup;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.ResumeListener;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.welcome.WelcomeActivity;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * The main screen: the overview of the devices and groups ({@link CardListFragment}).
 * <p>
 * It is the launcher. Until the EULA has been accepted it hands over to {@link WelcomeActivity},
 * which starts it again once the EULA and the privacy policy are accepted. Started with the
 * dashboard launch mode and a device id, it opens that device's dashboard over the overview.
 */
public class DeviceAndGroupActivity extends ScreenActivity implements KeyProvider {

    private static final String TAG = DeviceAndGroupActivity.class.getSimpleName();

    private static final String EXTRA_LAUNCH_MODE = "com.draratro.songpal.internal.intent.extra.launch_mode";
    private static final String LAUNCH_MODE_DASHBOARD = "com.draratro.songpal.internal.intent.extra.launch_mode.dashboard";
    private static final String EXTRA_DEVICE_ID_UUID = "com.draratro.songpal.internal.intent.extra.device_id_uuid";
    private static final String EXTRA_LAUNCHED_DASHBOARD_ACTIVITY = "com.draratro.songpal.internal.intent.extra.launched_dashboard_activity";

    /** Bluetooth switched on from the enable dialog of the overview. */
    private static final int REQUEST_BT_ENABLE = 102;
    /** Bluetooth switched on before moving to a device screen. */
    private static final int REQUEST_BT_ENABLE_FOR_MOVE = 103;
    /** Wi-Fi switched on from the overview. */
    private static final int REQUEST_WIFI_ENABLE = 105;
    /** Permission request for Bluetooth. */
    private static final int REQUEST_BT_PERMISSION = 106;

    /** Kinds of PendingIntent that open this screen. */
    public enum RequestCodeType {
        UPDATE,
        BT_FW_UPDATE,
        PUSH
    }

    /** Told when the Bluetooth enable request of the overview has been answered. */
    public interface IBtEnableDialogCallback {
        void onFinishBtEnableDialog(int requestId);
    }

    /** Told when the Wi-Fi enable request of the overview has been answered. */
    public interface IWifiEnableDialogCallback {
        void onFinishWifiEnableDialog(int requestId);
    }

    /** Told whether Bluetooth was switched on before moving to a device screen. */
    public interface IMoveToScreenBtEnableDialogCallback {
        void onBtEnabled();

        void onBtEnableCanceled();
    }

    private static DeviceAndGroupActivity instance;

    @Nullable
    private IBtEnableDialogCallback btEnableDialogCallback;
    @Nullable
    private IWifiEnableDialogCallback wifiEnableDialogCallback;
    @Nullable
    private IMoveToScreenBtEnableDialogCallback moveToScreenBtEnableDialogCallback;

    /** Whether the device screen about to be opened needs Bluetooth. */
    private boolean btRequired = false;

    private boolean serviceAcquired = false;

    private boolean busRegistered = false;

    /** Id of the device whose dashboard is to be opened once FoundationService is bound. */
    @Nullable
    private DeviceId pendingDashboardDeviceId;

    /**
     * Guarded by its own monitor in add, remove and onBackPressed. A consumer added twice is held
     * once.
     */
    private final Set<KeyConsumer> keyConsumers = new HashSet<>();

    /**
     * @return the created instance of this screen, or null.
     */
    @Nullable
    public static DeviceAndGroupActivity getInstance() {
        return instance;
    }

    /**
     * @return a request code for a PendingIntent that opens this screen, distinct for each type
     *         and key (a version name, a device id, a message id).
     */
    public static int createRequestCode(RequestCodeType type, String key) {
        return (type.ordinal() << 24) | ((key == null ? 0 : key.hashCode()) & 0x00FFFFFF);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Until the EULA is accepted the welcome screen comes first; it starts this screen again.
        if (EulaPpConfLoader.shouldShowEula()) {
            SpLog.debug(TAG, "EULA not accepted: hand over to WelcomeActivity");
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
            return;
        }

        instance = this;
        setContentView(R.layout.activity_device_and_group);
        SongPalToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setOnNavigationClickListener(this::onBackPressed);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_container, new CardListFragment(), CardListFragment.class.getName())
                    .commit();
        }

        serviceAcquired = ((SongPal) getApplication()).acquireService();
        BusProvider.getBus().register(this);
        busRegistered = true;
        handleLaunchIntent(getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ResumeListener) {
                ((ResumeListener) fragment).onResumed();
            }
        }
    }

    @Override
    public void addKeyConsumer(KeyConsumer consumer) {
        synchronized (keyConsumers) {
            keyConsumers.add(consumer);
        }
    }

    @Override
    public void removeKeyConsumer(KeyConsumer consumer) {
        synchronized (keyConsumers) {
            keyConsumers.remove(consumer);
        }
    }

    /**
     * The first consumer that returns true takes the key (the overview closes its connecting
     * view); otherwise Back leaves the screen as before.
     */
    @Override
    public void onBackPressed() {
        synchronized (keyConsumers) {
            for (KeyConsumer consumer : keyConsumers) {
                if (consumer.consumeKey()) {
                    return;
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleLaunchIntent(intent);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        if (busRegistered) {
            BusProvider.getBus().unregister(this);
            busRegistered = false;
        }
        if (serviceAcquired) {
            ((SongPal) getApplication()).releaseServiceRef();
            serviceAcquired = false;
        }
        super.onDestroy();
    }

    /**
     * Started with the dashboard launch mode, the dashboard of the device is opened, unless the
     * starter already put it on top of this screen.
     */
    private void handleLaunchIntent(Intent intent) {
        if (intent == null || !LAUNCH_MODE_DASHBOARD.equals(intent.getStringExtra(EXTRA_LAUNCH_MODE))) {
            return;
        }
        if (intent.getBooleanExtra(EXTRA_LAUNCHED_DASHBOARD_ACTIVITY, false)) {
            return;
        }
        Object uuid = intent.getSerializableExtra(EXTRA_DEVICE_ID_UUID);
        if (uuid instanceof UUID) {
            pendingDashboardDeviceId = DeviceId.of((UUID) uuid);
        }
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        playbackService = event.getPlaybackService();
    }

    @Subscribe
    public void onFoundationServiceBound(FoundationServiceConnectionEvent event) {
        final FoundationService service = event.getService();
        final DeviceId deviceId = pendingDashboardDeviceId;
        if (service == null || deviceId == null) {
            return;
        }
        runOnUiThread(() -> {
            final DeviceModel deviceModel = service.getDeviceModel(deviceId);
            if (deviceModel == null || pendingDashboardDeviceId == null) {
                return;
            }
            pendingDashboardDeviceId = null;
            MoveToDashboardTask.startMoveToDashboard(this, deviceModel, UIGroupType.SINGLE, service, true,
                    new MoveToDashboardTask.Callback() {
                        @Override
                        public void onSuccess() {
                            SpLog.debug(TAG, "Moved to the dashboard of " + deviceId);
                        }

                        @Override
                        public void onFailure() {
                            SpLog.warn(TAG, "Failed to move to the dashboard of " + deviceId);
                        }
                    });
        });
    }

    public void setBtEnableDialogCallback(@Nullable IBtEnableDialogCallback callback) {
        btEnableDialogCallback = callback;
    }

    public void setWifiEnableDialogCallback(@Nullable IWifiEnableDialogCallback callback) {
        wifiEnableDialogCallback = callback;
    }

    public void setMoveToScreenBtEnableDialogCallback(@Nullable IMoveToScreenBtEnableDialogCallback callback) {
        moveToScreenBtEnableDialogCallback = callback;
    }

    /**
     * What the device screen about to be opened needs. Without Bluetooth required, a refused
     * Bluetooth request still goes on to the screen.
     */
    public void setConnectionRequirement(boolean isWifiRequired, boolean isBtRequired) {
        btRequired = isBtRequired;
    }

    public void requestBluetoothPermission() {
        requestPermissions(PermGroup.BLUETOOTH.getPermissions(), REQUEST_BT_PERMISSION);
    }

    /**
     * The connecting view of the overview has closed; the overview is in front again.
     */
    public void onConnectingScreenClosed() {
        SpLog.debug(TAG, "onConnectingScreenClosed");
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SpLog.debug(TAG, "onActivityResult: " + requestCode + " -> " + resultCode);
        switch (requestCode) {
            case REQUEST_BT_ENABLE:
                if (btEnableDialogCallback != null) {
                    btEnableDialogCallback.onFinishBtEnableDialog(requestCode);
                }
                break;
            case REQUEST_BT_ENABLE_FOR_MOVE: {
                final IMoveToScreenBtEnableDialogCallback cb = moveToScreenBtEnableDialogCallback;
                moveToScreenBtEnableDialogCallback = null;
                if (cb == null) {
                    break;
                }
                if (resultCode == Activity.RESULT_OK || !btRequired) {
                    cb.onBtEnabled();
                } else {
                    cb.onBtEnableCanceled();
                }
                break;
            }
            case REQUEST_WIFI_ENABLE:
                if (wifiEnableDialogCallback != null) {
                    wifiEnableDialogCallback.onFinishWifiEnableDialog(requestCode);
                }
                break;
            default:
                // Results for the fragments (for example the setup of a new device).
                for (Fragment f : getSupportFragmentManager().getFragments()) {
                    f.onActivityResult(requestCode, resultCode, data);
                }
                break;
        }
    }
}

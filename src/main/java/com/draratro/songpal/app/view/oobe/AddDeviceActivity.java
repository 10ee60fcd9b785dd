/*
 * Runs the add-device and setup flow: onCreate reads the launch intent, picks the first fragment
 * from the launch reason and extras, and registers for bus events, while the fragments move the
 * flow on through showFragment and replaceFragment. A connection observer is created in
 * onResumeFragments and dropped in onPause, and its listener always follows the fragment named by
 * currentFragmentTag. Child fragments can register key consumers that get the first chance at any
 * back press. onDestroy undoes the setup: it releases the service reference, clears the OOBE state
 * and the device's setup flag, leaves the bus and disconnects any BLE target.
 */
package com.draratro.songpal.app.view.oobe;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.eulapp.EulaPpConfLoader;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.ProtocolReadyEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.eventbus.event.TobProtocolUpdateEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.util.EciaPresenter;
import com.draratro.songpal.app.util.FragmentCleaner;
import com.draratro.songpal.app.util.NfcUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.player.Utils;
import com.draratro.songpal.ble.client.BleDevice;
import com.draratro.songpal.ble.client.GattError;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Hosts the add-device and setup flow. One fragment sits in container R.id.Q2 at a time, and
 * currentFragmentTag names the last one shown so the connection observer can be pointed back at
 * it. Back key, toolbar back and home all go through dispatchBackPress.
 */
public class AddDeviceActivity extends ScreenActivity
        implements KeyProvider, OkDialogFragment.Callback {

    private static final String TAG = AddDeviceActivity.class.getSimpleName();
    private SongPalToolbar toolbar;
    private BTConnectionObserver connectionObserver;
    /**
     * Tag of the fragment shown last, kept across state save and restore so onResumeFragments can
     * attach the new observer to the right fragment.
     */
    private String currentFragmentTag;
    /**
     * BLE device to disconnect on destroy; set by setTargetBleDevice and cleared by the disconnect
     * callback.
     */
    private DeviceModel bleTargetModel;
    private EciaPresenter.SettingRequiredState eciaSettingRequiredState = null;
    private String eciaPpUrl = null;

    /**
     * Guarded by its own monitor in add, remove and dispatch. Being a HashSet, it asks consumers
     * in no defined order when more than one is registered.
     */
    private final Set<KeyConsumer> keyConsumers = new HashSet<>();

    /**
     * deviceId must not be null here, because getUuid is called on it. SINGLE_TOP means a launch
     * while this activity is on top goes to onNewIntent instead of a new instance.
     */
    public static Intent createLaunchIntent(Context context,
                                            LaunchReason launchReason,
                                            DeviceId deviceId) {
        Intent intent = new Intent(context, AddDeviceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("TARGET_DEVICE_UUID", deviceId.getUuid());
        intent.putExtra("LAUNCH_REASON", launchReason.toString());

        return intent;
    }

    /**
     * Same as createLaunchIntent, but deviceId may be null, which leaves out the UUID extra. It
     * also carries the ECIA state and URL that onCreate and onNewIntent read back.
     */
    public static Intent createEciaLaunchIntent(Context context,
                                                LaunchReason launchReason,
                                                DeviceId deviceId,
                                                EciaPresenter.SettingRequiredState state,
                                                String ppUrl) {

        Intent intent = new Intent(context, AddDeviceActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (deviceId != null) {
            intent.putExtra("TARGET_DEVICE_UUID", deviceId.getUuid());
        }
        intent.putExtra("LAUNCH_REASON", launchReason.toString());
        intent.putExtra("ECIA_DISPLAY_STATUS", state);
        intent.putExtra("ECIA_PP_URL", ppUrl);

        return intent;
    }

    private DeviceId deviceId;
    private DeviceModel connectedDeviceModel;

    public enum LaunchReason {
        ADD_BLE_DEVICE_START("ADD_BLE_DEVICE_START"),
        ADD_DEVICE_START("ADD_DEVICE_START"),
        TANDEM_CONNECTED("TANDEM_CONNECTED"),
        WLAN_SETUP("WLAN_SETUP"),
        CAST_SETUP("CAST_SETUP"),
        ECIA_SETUP("ECIA_SETUP"),
        UNDEFINED("UNDEFINED")
        ;

        private final String value;

        LaunchReason(String value) {
            this.value = value;
        }

        /**
         * Matching is by exact string. A missing extra (null) or an unknown string gives
         * UNDEFINED, which sends onCreate to its default branch.
         */
        public static LaunchReason fromValue(String value) {
            for (LaunchReason r : LaunchReason.values()) {
                if (r.value.equals(value)) {
                    return r;
                }
            }
            return UNDEFINED;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * The disconnect runs on a ThreadProvider worker, so onDestroy does not wait for it to finish.
     */
    private void disconnectBle() {
        if (bleTargetModel != null) {
            BleDevice bleDevice = bleTargetModel.getDevice().getBleDevice();
            if (bleDevice != null) {
                SpLog.debug(TAG, "BLE is disconnected");
                ThreadProvider.execute(() -> disconnectBleIfNeeded(bleDevice));
            }
        }
    }

    /**
     * A back press goes first to the key consumers, and the first one that returns true ends it.
     * If none does, the top back-stack entry is popped. Only with an empty back stack does the
     * activity itself handle back, which normally finishes it with the custom exit animation.
     */
    private void dispatchBackPress() {
        synchronized (keyConsumers) {
            for (KeyConsumer keyConsumer : keyConsumers) {
                if (keyConsumer.consumeKey()) {
                    return;
                }
            }
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.F, R.anim.D);
        }
    }

    private void setupToolbar() {
        toolbar.showNavigationIcon();
        SongPalToolbar.setActivityTitleRes(this, R.string.mi);
        toolbar.setOnNavigationClickListener(new SongPalToolbar.OnNavigationClickListener() {
            @Override
            public void onNavigationClick() {
                LoggerWrapper.logUiPartClicked(AlUiPart.ACTION_BAR_BACK);
                AddDeviceActivity.this.dispatchBackPress();
            }
        });
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Completion callback for bleDevice.disconnect. It drops the target whatever the outcome or
     * the GattError.
     */
    private void onBleDisconnected(boolean isAlreadyDisconnected, GattError gattError) {
        bleTargetModel = null;
    }

    private void disconnectBleIfNeeded(BleDevice bleDevice) {
        // Without the BLUETOOTH_CONNECT grant, the disconnect is skipped and bleTargetModel stays
        // set.
        if (!PermissionUtil.isBluetoothConnectGranted()) {
            SpLog.debug(TAG, "disconnectBleIfNeeded Runnable BLUETOOTH_CONNECT not granted");
            return;
        }
        bleDevice.disconnect(this::onBleDisconnected);
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();

        // A fresh observer on each resume, because onPause stops the old one and nulls it. A
        // fragment shown while paused gets its listener here, through currentFragmentTag.
        connectionObserver = new BTConnectionObserver();
        Fragment addDeviceFragment = getSupportFragmentManager().findFragmentByTag(currentFragmentTag);
        if (addDeviceFragment instanceof OobeBaseFragment) {
            connectionObserver.setListener((OobeBaseFragment) addDeviceFragment);
        }
        connectionObserver.startObserving(deviceId);
    }

    /**
     * Does nothing if a fragment with this tag already exists. Because of this, onCreate running
     * again after recreation does not stack a second copy over the restored fragment.
     */
    protected void showFragment(OobeBaseFragment newFragment, String backStackTag, boolean backStack) {
        if (getSupportFragmentManager().findFragmentByTag(backStackTag) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.Q2, newFragment, backStackTag);
        if (backStack) {
            transaction.addToBackStack(backStackTag);
        }
        if (connectionObserver != null) {
            connectionObserver.setListener(newFragment);
        }

        currentFragmentTag = backStackTag;
        transaction.commit();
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
     * The pop and the replace are queued in that order, so the new fragment takes the place of the
     * top back-stack entry rather than being pushed over it.
     */
    protected void replaceFragment(OobeBaseFragment newFragment, String backStackTag, boolean backStack) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.popBackStack();

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.Q2, newFragment, backStackTag);
        if (backStack) {
            transaction.addToBackStack(backStackTag);
        }
        if (connectionObserver != null) {
            connectionObserver.setListener(newFragment);
        }

        currentFragmentTag = backStackTag;
        transaction.commit();
    }

    /**
     * Only one target is kept, and a later call replaces the earlier model without disconnecting
     * it.
     */
    protected void setTargetBleDevice(DeviceModel deviceModel) {
        SpLog.debug(TAG, "target BLE device is set. BLE connection with this device will be disconnected at onDestory.");
        this.bleTargetModel = deviceModel;
    }

    @Override
    public void onConfirmed(OkDialogFragment.Type type) {
        if (type == OkDialogFragment.Type.BACK_TO_DEVICE_LIST) {
            finish();
        } else {
            super.onConfirmed(type);
        }
    }

    // ============ Life Cycle ============

    @Override
    public void onBackPressed() {
        LoggerWrapper.logUiPartClicked(AlUiPart.BACK_KEY);
        dispatchBackPress();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        SpLog.debug(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // If the service cannot be acquired, the activity finishes before it registers on the bus.
        // onDestroy still runs, which is why the unregister there is wrapped in a catch.
        if (!((SongPal) getApplication()).acquireService()) {
            FragmentCleaner.removeOutOfBackStackFragments(getSupportFragmentManager());
            finish();
            return;
        }
        // Tablets lock to the sensor variant of their current orientation family. All other
        // devices are locked to sensor landscape.
        if (((SongPal) getApplicationContext()).isTablet()) {
            if (Utils.isPortrait()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        setContentView(R.layout.u0);

        toolbar = findViewById(R.id.toolbar);

        // Stays ADD_DEVICE_START only when there is no intent. Otherwise fromValue decides, so an
        // intent with no reason extra gives UNDEFINED, which also lands in the default branch.
        LaunchReason launchReason = LaunchReason.ADD_DEVICE_START;
        final Intent intent = getIntent();
        if (intent != null) {
            launchReason = LaunchReason.fromValue(intent.getStringExtra("LAUNCH_REASON"));
            SpLog.debug(TAG, "LaunchReason: " + launchReason);
            Object obj = intent.getSerializableExtra("TARGET_DEVICE_UUID");
            if (obj instanceof UUID) {
                deviceId = DeviceId.of((UUID) obj);
            }
            if (deviceId != null) {
                SpLog.debug(TAG, "DeviceId: " + deviceId.toString());
            }

            eciaSettingRequiredState = (EciaPresenter.SettingRequiredState) intent.getSerializableExtra("ECIA_DISPLAY_STATUS");
            eciaPpUrl = intent.getStringExtra("ECIA_PP_URL");
        }

        switch (launchReason) {
            case WLAN_SETUP:
                showFragment(WlanSetupExplanationFragment.newInstance(deviceId),
                        "WLANSETUP_EXP", false);
                break;
            case ECIA_SETUP:
                // With no device id, ECIA_SETUP shows no fragment and the container stays empty.
                if (deviceId != null) {
                    showFragment(EciaPpFragment.newInstance(deviceId, eciaSettingRequiredState, eciaPpUrl),
                            "ECIASETUP_CONF", false);
                }
                break;
            case CAST_SETUP:
                showFragment(CastSetupConfirmationFragment.newInstance(deviceId,
                        eciaSettingRequiredState, eciaPpUrl), "CASTSETUP_CONF", false);
                break;
            // This case is reached only from an intent's extra, so intent is non-null here.
            // needProximity defaults to true when the extra is absent.
            case ADD_BLE_DEVICE_START:
                DeviceModel.SetupAction bleAction =
                        (DeviceModel.SetupAction) intent.getSerializableExtra("BLE_SETUP_ACTION");
                boolean needProximity = intent.getBooleanExtra("BLE_NEED_PROXIMITY", true);

                if (DeviceModel.SetupAction.BLE_SETUP_VIA_GOOGLE_HOME_APP_WO_SPP == bleAction) {
                    showFragment(NeedSetupGhaAppFragment.newInstance(), "NEED_SETUP_GOOGLE_HOME", false);
                } else if (DeviceModel.SetupAction.BLE_SETUP_VIA_GOOGLE_HOME_APP == bleAction) {
                    showFragment(InformGhaSetupFragment.newInstance(deviceId, true),
                            "INFORM_GOOGLE_HOME", false);
                } else if (DeviceModel.SetupAction.BLE_SETUP_VIA_GOOGLE_HOME_APP_IA == bleAction) {
                    showFragment(InformIAFragment.newInstance(deviceId, true),
                            "INFORM_IA", false);
                } else {
                    showFragment(BleSetupGuideFragment.newInstance(deviceId, bleAction, needProximity),
                            "ADDDEVICE_STEP_GUIDE", false);
                }
                break;
            // Covers ADD_DEVICE_START, TANDEM_CONNECTED and UNDEFINED. The three never-show flags
            // are tested in order, so the first true one wins. Without any of them, the
            // NFC-capable choice screen is shown if NFC is supported, and the manual power-on
            // guide if not.
            default:
                if (intent != null && intent.getBooleanExtra("NEED_INFORM_IA_WITH_NEVER_SHOW", false)) {
                    showFragment(InformIAFragment.newInstance(deviceId, false),
                            "INFORM_IA", false);
                } else if (intent != null && intent.getBooleanExtra("NEED_INFORM_GHA_WITH_NEVER_SHOW", false)) {
                    showFragment(InformGhaSetupFragment.newInstance(deviceId, false),
                            "INFORM_GOOGLE_HOME", false);
                } else if (intent != null && intent.getBooleanExtra("NEED_CONNECT_NW_WITH_NEVER_SHOW", false)) {
                    showFragment(ConnectNetworkWithNeverShowFragment.newInstance(deviceId), "CONNECT_NETWORK_WITH_NEVER_SHOW", false);
                } else if (NfcUtil.isNfcSupported()) {
                    showFragment(new AddDeviceFirstGuideFragment(), "ADDDEVICE_STEP_GUIDE", false);

                } else {
                    showFragment(new DevicePowerOnGuideManualFragment(), "CONNECT_BT", false);
                }
                break;
        }

        BusProvider.getBus().register(this);

        setupToolbar();

        ((SongPal) getApplication()).setAppState(SongPal.AppState.OOBE);
    }

    @Override
    protected void onDestroy() {
        SpLog.debug(TAG, "onDestroy");
        ((SongPal) getApplication()).setAppState(SongPal.AppState.NORMAL);
        ((SongPal) getApplication()).releaseServiceRef();
        // Clears the setup flag that onSongPalServicesBound set on the device model.
        if (connectedDeviceModel != null && connectedDeviceModel.isOobeSetup()) {
            connectedDeviceModel.setOobeSetup(false);
        }

        try {
            BusProvider.getBus().unregister(this);
        } catch (IllegalArgumentException e) {
            SpLog.error(TAG, "Activity is finished before registration to BusProvider");
        }

        disconnectBle();

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        SpLog.debug(TAG, "onNewIntent");

        super.onNewIntent(intent);

        // Later getIntent calls then return this intent. The fragment already shown is not
        // changed.
        setIntent(intent);

        // The device id is replaced only when a UUID is present, so an intent without one keeps
        // the previous id. The ECIA state and URL below are overwritten every time, even with
        // null.
        final Object obj = intent.getSerializableExtra("TARGET_DEVICE_UUID");
        if (obj instanceof UUID) {
            deviceId = DeviceId.of((UUID) obj);
        }

        eciaSettingRequiredState = (EciaPresenter.SettingRequiredState) intent.getSerializableExtra("ECIA_DISPLAY_STATUS");
        eciaPpUrl = intent.getStringExtra("ECIA_PP_URL");

        if (deviceId != null) {
            SpLog.debug(TAG, "update DeviceId: " + deviceId.toString());
        }
    }

    @Subscribe
    public void onNewProtocolReady(ProtocolReadyEvent event) {
        // Events for other devices are ignored. While deviceId is null, every event is ignored.
        if (!event.getDeviceId().equals(deviceId)) {
            return;
        }

        EulaPpConfLoader.shouldShowEula();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                // Super still runs after the back dispatch, and the method returns its result.
                dispatchBackPress();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        if (connectionObserver != null) {
            connectionObserver.stopObserving();
            connectionObserver.setListener(null);

            connectionObserver = null;
        }
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        currentFragmentTag = savedInstanceState.getString("CURRENT_FRAGMENT_TAG");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("CURRENT_FRAGMENT_TAG", currentFragmentTag);
    }

    /**
     * Subscribe SongPalServiceConnectionEvent.
     *
     * @param event SongPalServiceConnectionEvent
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // playbackService is inherited. It is stored on every bus delivery, even when no device id
        // is set.
        playbackService = event.getPlaybackService();

        FoundationService foundationService = event.getFoundationService();
        if (foundationService != null && deviceId != null) {
            connectedDeviceModel = foundationService.getDeviceModel(deviceId);
            if (connectedDeviceModel != null) {
                connectedDeviceModel.setOobeSetup(true);
            }
        }
    }

    @Subscribe
    public void onTobProtocolUpdated(TobProtocolUpdateEvent event) {
        // The same device filter as onNewProtocolReady, but the id comes from the device entry's
        // spec.
        if (!event.getDeviceEntry().getSpec().getDeviceId().equals(deviceId)) {
            return;
        }

        EulaPpConfLoader.shouldShowEula();
    }

}

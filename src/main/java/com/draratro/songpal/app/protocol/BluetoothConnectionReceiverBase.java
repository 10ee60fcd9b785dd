/*
 * Reacts to Bluetooth profile state broadcasts for one device address. It waits for the app to
 * report a matching device, then decides whether to open a device screen. On STATE_CONNECTED a
 * worker thread registers a bus subscriber and waits up to 10 seconds on mConnectionLatch, which
 * event handlers or checkTandemConnection release. It then gives device data up to 3 seconds to
 * appear before posting the launch to the main thread. The worker thread and the bus callbacks
 * share the m-prefixed fields, and subclasses decide device availability and handle connect and
 * disconnect through the abstract hooks.
 */
package com.draratro.songpal.app.protocol;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.eulapp.EulaPpInfo;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceUpdateEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.eventbus.event.TobProtocolUpdateEvent;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.util.NotificationUtil;
import com.draratro.songpal.app.util.TobDeviceUtil;
import com.draratro.songpal.app.view.oobe.AddDeviceActivity;
import com.draratro.songpal.app.view.overview.DeviceAndGroupActivity;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.BdAddress;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Controller for BluetoothProfile connection events.
 */
public abstract class BluetoothConnectionReceiverBase extends BroadcastReceiver {

    /**
     * Log tag supplied by the subclass for every SpLog call here.
     */
    private final String tag;

    /**
     * Set only when a SongPalServicesConnectionEvent carrying a service reaches this instance's
     * subscriber. Until then, disconnect events are dropped and the wait skips its device lookups.
     */
    private FoundationService mFoundationService;
    /**
     * True from the moment onTandemConnected is called until the wait ends, so a repeated
     * services-bound event during one wait does not call it twice.
     */
    private boolean mTandemInProgress;
    /**
     * Whether the matched device is car audio. True stops the launch and, in launchDeviceScreen,
     * leaves out the external-cause extra.
     */
    private boolean mConnectedCarAudio;
    /**
     * Id of the device matched at the connected address; cleared by startDashboard once a screen
     * is launched for it.
     */
    private DeviceId mDeviceId;
    /**
     * Non-null only while a wait is running. Bus callbacks count it down, and the wait thread
     * clears it afterwards.
     */
    private volatile CountDownLatch mConnectionLatch;

    public BluetoothConnectionReceiverBase(String tag) {
        this.tag = tag;
    }

    /**
     * Starts at most one wait at a time. The latch is created before the thread starts, so the
     * thread's await always finds it set.
     */
    private void startTandemWait(@NonNull final BdAddress address) {

        if (mConnectionLatch != null) {
            SpLog.debug(tag, "Already waiting for Tandem connection");
            return;
        }
        mConnectionLatch = new CountDownLatch(1);

        // The wait can block for 10 seconds and then up to 3 more, so it runs on its own thread
        // rather than on the thread that called onReceive.
        Thread waitThread =
                new Thread(() -> waitTandemConnectedAndStart(address));
        waitThread.setName("BluetoothProfile Connection receiver");
        waitThread.start();
    }


    /**
     * Only an available device records its id and car-audio flag and releases the wait. An
     * unavailable one leaves the wait running until timeout or a later event.
     */
    private void handleDeviceEvent(boolean isAvailable, boolean isCarAudio, DeviceId deviceId) {
        if (isAvailable) {
            SpLog.debug(tag, "Found: DeviceUpdateEvent");
            mDeviceId = deviceId;
            mConnectedCarAudio = isCarAudio;
            // Read once into a local because the wait thread may null the field between the check
            // and countDown.
            CountDownLatch connectionLatch = mConnectionLatch;
            if (connectionLatch != null) {
                connectionLatch.countDown();
            }
        } else {
            SpLog.debug(tag, "Found: DeviceUpdateEvent, but Tandem not available");
        }
    }

    /**
     * Returns null when either the service or its Foundation is absent, so callers need only one
     * null check.
     */
    @Nullable
    private static DeviceRegistry getRegistryFromService(FoundationService foundationService) {
        if (foundationService == null) {
            return null;
        }

        Foundation foundation = foundationService.getFoundation();
        if (foundation == null) {
            return null;
        }
        return foundation.getDeviceRegistry();
    }


    /**
     * Allows 10 polls of 20 ms each before releasing the latch.
     */
    private void waitForDeviceInfo(CountDownLatch deviceInfoLatch) {
        waitForDeviceModel(mFoundationService, mDeviceId, deviceInfoLatch, 10);
    }

    /**
     * Runs on the main thread. Clearing the id means a second posted call for the same connection
     * launches nothing.
     */
    private void startDashboard() {
        if (mDeviceId != null) {
            // Launch appropriate screen(OOBE or Dashboard)
            launchDeviceScreen((SongPal) SongPal.getContext(), mDeviceId);
            mDeviceId = null;
        }
    }


    private void waitTandemConnectedAndStart(final BdAddress address) {

        // Before any services-bound event the service is null, so the Scalar check is skipped.
        DeviceRegistry registry = getRegistryFromService(mFoundationService);
        if (registry != null) {
            // isScalarConnected may itself start AddDeviceActivity; in that case nothing else is
            // done for this connection.
            if (isScalarConnected(registry, address)) {
                SpLog.debug(tag, "waitTandemConnectedAndStartActivity BT device Scalar connected");
                // Cleared on this early return so no latch is left behind.
                mConnectionLatch = null;
                return;
            }
        }

        // Otto calls these handlers on the posting thread while the subscriber is registered, and
        // they may release the latch from there.
        final Object subscriber = new Object() {
            @Subscribe
            public void onDeviceUpdated(DeviceUpdateEvent event) {
                SpLog.debug(tag, "* onDeviceUpdated");
                DeviceModel deviceModel = event.getDeviceModel();
                Device device = deviceModel.getDevice();
                // Events for devices at other addresses are ignored.
                if (matchesAddress(device, address)) {
                    handleDeviceEvent(isTandemAvailable(device), deviceModel.isCarAudio(), device.getId());
                }
            }

            @Subscribe
            public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
                SpLog.debug(tag, "* onSongPalServicesBound");

                FoundationService foundationService = event.getFoundationService();
                if (foundationService == null) {
                    SpLog.debug(tag, "  Foundation Service is not ready");
                    return;
                }
                // A bound event without a service leaves the field untouched. One with a service
                // is stored even if a later guard returns.
                mFoundationService = foundationService;

                SpLog.debug(tag, "  Foundation Service is ready");

                DeviceRegistry registry = getRegistryFromService(mFoundationService);
                if (registry == null) {
                    SpLog.debug(tag, "  DeviceRegistry is null");
                    return;
                }

                if (mTandemInProgress) {
                    SpLog.debug(tag, "  Tandem connection is already in progress");
                    return;
                }

                // Without BLUETOOTH_CONNECT the subclass hook is not called, so only device events
                // can end the wait.
                if (!PermissionUtil.isBluetoothConnectGranted()) {
                    SpLog.debug(tag, "onSongPalServicesBound: BLUETOOTH_CONNECT not granted");
                    return;
                }

                mTandemInProgress = true;
                onTandemConnected(registry, address);
            }

            @Subscribe
            public void onTobProtocolUpdated(TobProtocolUpdateEvent event) {
                SpLog.debug(tag, "* onTobProtocolUpdated");
                // Only successful updates whose entry has a state are considered, and car audio is
                // reported as false for these.
                if (event.getResult() == TobProtocolUpdateEvent.Result.SUCCESS) {
                    DeviceEntry deviceEntry = event.getDeviceEntry();
                    if (deviceEntry.getState() != null) {
                        Device device = TobDeviceUtil.getDevice(deviceEntry);
                        if (matchesAddress(device, address)) {
                            handleDeviceEvent(isTandemAvailable(device), false, device.getId());
                        }
                    }
                }
            }
        };

        // Registered before the await so events posted during the wait are seen, and unregistered
        // afterwards whatever the outcome.
        BusProvider.getBus().register(subscriber);
        boolean result;
        try {
            // True if released within 10 seconds; false on timeout. An interruption is treated as
            // a timeout.
            result = mConnectionLatch.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            SpLog.debug(tag, "interrupted");
            result = false;
        }
        BusProvider.getBus().unregister(subscriber);
        // Clearing both lets the next STATE_CONNECTED start a fresh wait.
        mConnectionLatch = null;

        mTandemInProgress = false;
        if (!result) {
            SpLog.debug(tag, "BT device (Tandem or D-Sappli) not found");
            return;
        }

        // Second phase: gives the device model or entry up to 3 seconds to appear. The poll gives
        // up after 10 sleeps of 20 ms, and the code continues whether or not anything was found.
        if (mFoundationService != null && mDeviceId != null) {
            CountDownLatch deviceInfoLatch = new CountDownLatch(1);
            ThreadProvider.execute(() -> waitForDeviceInfo(deviceInfoLatch));
            try {
                if (!deviceInfoLatch.await(3, TimeUnit.SECONDS)) {
                    SpLog.debug(tag, "DeviceModel or DeviceEntry not found");
                }
            } catch (InterruptedException e) {
                SpLog.debug(tag, "deviceInfoLatch interrupted");
            }
            // From here result changes meaning. With a model it becomes isMdrDevice(); with only
            // an entry it stays true from the wait; with neither it becomes false. For example, a
            // model whose isMdrDevice() is true stops the launch below unless the app is in OOBE.
            DeviceModel deviceModel = mFoundationService.getDeviceModel(mDeviceId);
            DeviceEntry deviceEntry = mFoundationService.getDeviceEntry(mDeviceId);
            if (deviceModel != null) {
                mConnectedCarAudio = deviceModel.isCarAudio();
                result = deviceModel.isMdrDevice();
            } else if (deviceEntry != null) {
                mConnectedCarAudio = false;
            } else {
                result = false;
            }
        } else {
            result = false;
        }

        // Checks run in order: car audio always stops the launch, a true result stops it outside
        // OOBE, and otherwise shouldLaunchApp decides.
        if (mConnectedCarAudio) {
            SpLog.debug(tag, "Don't launch SongPal app from this class if connected car audio");
            return;
        }
        else if (result && ((SongPal) SongPal.getContext()).getAppState() != SongPal.AppState.OOBE) {
            SpLog.debug(tag, "Don't launch SongPal app from this class if connected mdr");
            return;
        }
        else if (!shouldLaunchApp()) {
            SpLog.debug(tag, "Connected.... should not launch SongPal app");
            return;
        }
        // The launch goes through the main looper. startDashboard reads mDeviceId when it runs,
        // not when it is posted.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> startDashboard());
    }

    /**
     * Matches the first, listed or secondary addresses. isScalarConnected, checkTandemConnection
     * and canConnectTandem check only the first two.
     */
    private static boolean matchesAddress(Device device, BdAddress address) {
        return address.equals(device.getCapability().getFirstBdAddress())
                || device.getCapability().getBdAddresses().contains(address)
                || device.getCapability().getSecondaryBdAddresses().contains(address);
    }

    /**
     * Polls until a model or an entry exists or maxCount runs out; with 10, that is at most 10
     * sleeps of 20 ms. The latch is counted down even when nothing was found.
     */
    private static void waitForDeviceModel(FoundationService foundationService, DeviceId deviceId, CountDownLatch deviceInfoLatch, int maxCount) {
        DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        com.draratro.songpal.app.j2objc.device.DeviceEntry deviceEntry = foundationService.getDeviceEntry(deviceId);
        if (deviceModel == null && deviceEntry == null) {
            while (deviceModel == null && deviceEntry == null) {
                // The count drops before each try, so an interrupted sleep still uses up one
                // attempt.
                if (maxCount-- <= 0) {
                    break;
                }
                try {
                    Thread.sleep(20);
                    deviceModel = foundationService.getDeviceModel(deviceId);
                    deviceEntry = foundationService.getDeviceEntry(deviceId);
                } catch (InterruptedException e) {
                    // do nothing
                }
            }
        }
        deviceInfoLatch.countDown();
    }

    /**
     * Order matters: OOBE launches even on first launch. Otherwise, first launch blocks even when
     * requests are pending or auto launch is on.
     */
    private boolean shouldLaunchApp() {
        SongPal songPal = (SongPal) SongPal.getContext();
        if (songPal.getAppState() == SongPal.AppState.OOBE) {
            SpLog.debug(tag, "Connected.... should launch SongPal app, OOBE process");
            return true;
        }
        if (songPal.isFirstLaunch()) {
            return false;
        }
        if (songPal.hasPendingRequests()) {
            SpLog.debug(tag, "Connected.... should launch SongPal app, running foreground");
            return true;
        }
        if (AppSettingsPreference.isAutoLaunchEnabled()) {
            SpLog.debug(tag, "Connected.... should launch SongPal app, auto launch settings");
            return true;
        }
        return false;
    }

    /**
     * Builds the auto-launch notification with two actions, one about overlay permission and one
     * that turns auto launch off, both tagged with the AUTO_LAUNCH notification id.
     */
    private static void showAutoLaunchNotification() {
        Context context = SongPal.getContext();

        List<NotificationCompat.Action> actionList = new ArrayList<>();
        int intentFlags = PendingIntent.FLAG_UPDATE_CURRENT;
        // From API level S every PendingIntent must state its mutability, so FLAG_MUTABLE is added
        // there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            intentFlags |= PendingIntent.FLAG_MUTABLE;
        }
        // From API level S the overlay action opens a trampoline activity directly, since a
        // broadcast receiver started from a notification may no longer start activities. Earlier
        // levels go through NotificationActionReceiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            actionList.add(new NotificationCompat.Action(
                    R.drawable.ic_notification_action, context.getString(R.string.notification_action_overlay_permission),
                    PendingIntent.getActivity(context, 0,
                            new Intent(context, NotificationUtil.TrampolineActivity.class)
                                    .setAction("com.draratro.songpal.ACTION_SHOW_OVERLAY_PERMISSION")
                                    .putExtra("EXTRA_KEY_NOTIFICATION_ID",
                                            NotificationUtil.NotificationId.AUTO_LAUNCH.getId()),
                            intentFlags)));
        } else {
            actionList.add(new NotificationCompat.Action(
                    R.drawable.ic_notification_action, context.getString(R.string.notification_action_overlay_permission),
                    PendingIntent.getBroadcast(context, 0,
                            new Intent(context, NotificationUtil.NotificationActionReceiver.class)
                                    .setAction("com.draratro.songpal.ACTION_SHOW_OVERLAY_PERMISSION")
                                    .putExtra("EXTRA_KEY_NOTIFICATION_ID",
                                            NotificationUtil.NotificationId.AUTO_LAUNCH.getId()),
                            intentFlags)));
        }
        // Shares request code 0 with the other action, but the differing Intent action keeps the
        // two PendingIntents distinct, so FLAG_UPDATE_CURRENT does not merge them.
        actionList.add(new NotificationCompat.Action(
                R.drawable.ic_notification_action, context.getString(R.string.notification_action_auto_launch_off),
                PendingIntent.getBroadcast(context, 0,
                        new Intent(context, NotificationUtil.NotificationActionReceiver.class)
                                .setAction("com.draratro.songpal.ACTION_AUTO_LAUNCH_SETTING_OFF")
                                .putExtra("EXTRA_KEY_NOTIFICATION_ID",
                                        NotificationUtil.NotificationId.AUTO_LAUNCH.getId()),
                        intentFlags)));

        Notification notification = NotificationUtil.buildNotification(
                context,
                context.getString(R.string.notification_auto_launch_title),
                String.format(context.getString(R.string.notification_auto_launch_message),
                        context.getString(R.string.notification_auto_launch_message_arg)),
                true, null,
                NotificationUtil.ChannelId.ERROR, true, actionList);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // No notification is posted when the system service is unavailable.
        if (notificationManager == null) return;
        notificationManager.notify(
                NotificationUtil.NotificationId.AUTO_LAUNCH.getId(),
                notification);
    }


    /**
     * Works only in the OOBE state: the first device at the address that has the Scalar protocol
     * triggers AddDeviceActivity and a true result. Outside OOBE it returns false without looking
     * at any devices.
     */
    protected static boolean isScalarConnected(DeviceRegistry registry, BdAddress address) {
        SongPal songPal = (SongPal) SongPal.getContext();
        if (songPal.getAppState() != SongPal.AppState.OOBE) {
            return false;
        }
        Collection<Device> devices = registry.getAllDevices();
        for (Device device : devices) {
            if ((device.getCapability().getBdAddresses().contains(address)
                    || address.equals(device.getCapability().getFirstBdAddress())
            ) && device.hasProtocol(Protocol.SCALAR)) {
                Context context = songPal;
                songPal.startActivity(AddDeviceActivity.createLaunchIntent(context,
                        AddDeviceActivity.LaunchReason.TANDEM_CONNECTED,
                        device.getId()));
                return true;
            }
        }
        return false;
    }

    /**
     * In OOBE, AddDeviceActivity opens only when overlays can be drawn; otherwise nothing happens.
     * Elsewhere the dashboard opens directly if there are pending requests or overlay permission,
     * and the notification is shown instead when there are neither.
     */
    private void launchDeviceScreen(SongPal songPal, DeviceId deviceId) {
        if (songPal.getAppState() == SongPal.AppState.OOBE) {
            if (SongPal.canDrawOverlays()) {
                Context context = songPal;
                songPal.startActivity(AddDeviceActivity.createLaunchIntent(context,
                        AddDeviceActivity.LaunchReason.TANDEM_CONNECTED,
                        deviceId));
            }
        } else {
            Intent intent = new Intent(songPal, DeviceAndGroupActivity.class);
            // NEW_TASK is needed because the intent is started from the application context rather
            // than an activity. CLEAR_TOP brings an existing DeviceAndGroupActivity in the task to
            // the front instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("com.draratro.songpal.internal.intent.extra.launch_mode",
                    "com.draratro.songpal.internal.intent.extra.launch_mode.dashboard");
            intent.putExtra("com.draratro.songpal.internal.intent.extra.device_id_uuid", deviceId.getUuid());
            if (!mConnectedCarAudio) {
                intent.putExtra("com.draratro.songpal.internal.intent.extra.launched_by_external_cause", true);
            }
            if (songPal.hasPendingRequests() || SongPal.canDrawOverlays()) {
                songPal.startActivity(intent);
            } else {
                showAutoLaunchNotification();
            }
        }
    }

    /**
     * For subclasses handed the registry's devices. After the Scalar check, the first available
     * device at the address sets mDeviceId and releases the wait. Unlike handleDeviceEvent, it
     * leaves mConnectedCarAudio as it was.
     */
    protected void checkTandemConnection(DeviceRegistry registry,
                                              @NonNull Collection<Device> devices,
                                              BdAddress address) {

        if (isScalarConnected(registry, address)) {
            SpLog.debug(tag, "checkTandemConnection BT device Scalar connected");
            return;
        }
        for (Device device : devices) {

            boolean connectedTandemForCar = isTandemAvailable(device);
            if (!connectedTandemForCar) {
                SpLog.debug(tag, "Found: onSongPalServicesBound, but Tandem not available");
            } else {
                if (address.equals(device.getCapability().getFirstBdAddress())
                        || device.getCapability().getBdAddresses().contains(address)) {
                    SpLog.debug(tag, "Found: onSongPalServicesBound");
                    mDeviceId = device.getId();
                    CountDownLatch connectionLatch = mConnectionLatch;
                    if (connectionLatch != null) {
                        connectionLatch.countDown();
                    }
                    break;
                } else {
                    SpLog.debug(tag, "Found: onSongPalServicesBound, but BdAddresses do not match");
                }
            }
        }

    }


    /**
     * Subclass rule for whether a device counts as connected; it gates handleDeviceEvent,
     * checkTandemConnection and canConnectTandem.
     */
    protected abstract boolean isTandemAvailable(Device device);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        SpLog.debug(tag, "onReceive");

        // Every event is dropped until EulaPpInfo reports the EULA accepted and no agreement is pending.
        if (!(EulaPpInfo.getEula().isAccepted() && !EulaPpInfo.hasPendingAgreement())) {
            SpLog.error(tag, "EULA agreement required. Ignore BluetoothProfile event.");
            return;
        }

        final BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (bluetoothDevice == null) {
            SpLog.debug(tag, "onReceive... but BluetoothDevice is null");
            return;
        }

        final String address = bluetoothDevice.getAddress();
        if (TextUtils.isEmpty(address)) {
            SpLog.debug(tag, "onReceive... but BdAddress is empty");
            return;
        }

        BdAddress bdAddress = BdAddress.parse(address);
        // A missing state extra reads as 0, which is BluetoothProfile.STATE_DISCONNECTED.
        final int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
        switch (state) {
            case BluetoothProfile.STATE_CONNECTED:
                SpLog.debug(tag, "Connected.... wait until Tandem connected");
                onBluetoothConnected(bdAddress);
                break;
            case BluetoothProfile.STATE_DISCONNECTED:
                SpLog.debug(tag, "Disconnected");
                // Disconnects are passed on only once a service has been stored for this instance.
                DeviceRegistry registry = getRegistryFromService(mFoundationService);
                if (registry != null) {
                    onBluetoothDisconnected(registry, bdAddress);
                }
                break;
            // Connecting only asks SongPal to bind its services; the wait itself starts on
            // STATE_CONNECTED.
            case BluetoothProfile.STATE_CONNECTING:
                SpLog.debug(tag, "Connecting... wakeup services");
                ((SongPal) SongPal.getContext()).bindServices(null);
                break;
            case BluetoothProfile.STATE_DISCONNECTING:
                SpLog.debug(tag, "Disconnecting");
                break;
        }
    }

    /**
     * Returns false when a Scalar device already holds the address, when the device is already
     * available, or when its model is the current device, and that last case also resets the flag.
     * A connection is allowed only when all three checks pass.
     */
    protected boolean canConnectTandem(DeviceRegistry registry,
                                       final BdAddress address,
                                       DeviceId deviceId) {
        Collection<Device> devices = registry.getAllDevices();
        for (Device device : devices) {
            if ((device.getCapability().getBdAddresses().contains(address)
                    || address.equals(device.getCapability().getFirstBdAddress())
            ) && device.hasProtocol(Protocol.SCALAR)) {
                SpLog.debug(tag, "Blocked Tandem connection. Already connected by Scalar.");
                return false;
            }
        }

        boolean connectedTandemForCar = isTandemAvailable(registry.getDevice(deviceId));
        if (connectedTandemForCar) {
            SpLog.debug(tag, "Tandem is already connected, no need to connect more");
            return false;
        }

        DeviceModel deviceModel = mFoundationService != null
                ? mFoundationService.getDeviceModel(deviceId)
                : null;
        if (deviceModel != null && deviceModel.isCurrentDevice()) {
            deviceModel.resetCurrentDevice();
            return false;
        }

        return true;
    }

    /**
     * Called from the services-bound handler with mTandemInProgress already true and a non-null
     * registry.
     */
    protected abstract void onTandemConnected(DeviceRegistry registry,
                                              final BdAddress address);

    /**
     * Called only from onReceive, with a non-null registry.
     */
    protected abstract void onBluetoothDisconnected(DeviceRegistry registry,
                                                    final BdAddress address);


    /**
     * The default starts the wait; an override that skips this call starts none.
     */
    protected void onBluetoothConnected(final BdAddress address) {
        startTandemWait(address);
    }

}

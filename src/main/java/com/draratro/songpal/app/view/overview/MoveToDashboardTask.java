/*
 * Opens the device control screen for a chosen device once its Scalar and Tandem-over-IP
 * connections are usable. startMoveToDashboard starts or stops restriction mode, records a single
 * device in the device registry, and first disbands any MR or MC group the device belongs to when
 * it is opened as a single device. It then runs an init callable on a background executor. That
 * callable waits for Scalar, posts the activity launch to the main thread, connects Tandem over
 * IP, powers on the device and its group members, and reports through Callback. canMoveToDashboard
 * applies the same readiness checks synchronously and also checks that the device is in no group.
 */
package com.draratro.songpal.app.view.overview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.group.McGroupController;
import com.draratro.songpal.app.controller.group.MrGroupOrganizer;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.DevicePowerState;
import com.draratro.songpal.app.model.device.ProductCategory;
import com.draratro.songpal.app.model.group.McGroupModel;
import com.draratro.songpal.app.model.group.MrGroupModel;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.util.TandemCapabilityDbUtil;
import com.draratro.songpal.app.view.UIGroupType;
import com.draratro.songpal.app.view.ev.AutomotiveControlActivity;
import com.draratro.songpal.app.view.functions.DeviceControlActivity;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.Foundation;
import com.draratro.songpal.foundation.McGroup;
import com.draratro.songpal.foundation.MrGroup;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.tandem.IpSessionFactory;
import com.draratro.songpal.tandemfamily.Transport;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 *
 * Start DeviceControlActivity with a scalar is initialized, and Tandem IP is connected.
 */
public class MoveToDashboardTask {

    private static final String TAG = MoveToDashboardTask.class.getSimpleName();

    /**
     * True only when all three checks pass; because of short-circuit evaluation, the group
     * registries are read only when both protocol checks already pass. For example, a device with
     * no IP Tandem and no Scalar passes the first two checks at once.
     */
    public static boolean canMoveToDashboard(DeviceModel deviceModel, FoundationService service, UIGroupType groupType) {
        return isTandemIpReadyOrAbsent(deviceModel)
                && isScalarReadyOrNotRequired(deviceModel)
                && isNotRegisteredGroup(deviceModel.getDevice().getId(), service, groupType);
    }

    /**
     * Returns true when there is no foundation, and for any group type other than SINGLE or
     * UNKNOWN. For those two types it is true only when neither the MR registry nor the MC
     * registry holds a group for the device.
     */
    private static boolean isNotRegisteredGroup(DeviceId deviceId, FoundationService service, UIGroupType groupType) {
        Foundation foundation = service.getFoundation();
        if (foundation == null) {
            return true;
        }

        if ((groupType == UIGroupType.SINGLE) || (groupType == UIGroupType.UNKNOWN)) {
            return (foundation.getMrGroupRegistry().findGroupByDeviceId(deviceId) == null)
                    && (foundation.getMcGroupRegistry().getGroup(deviceId) == null);
        }
        return true;
    }

    // Not required for FY14 BDV.
    private static boolean isScalarReadyOrNotRequired(DeviceModel device) {
        // Counts as ready in three cases: the device has no Scalar, the model reports the SCALAR
        // protocol connected, or the product is FY14_BDV, whatever its connection state.
        return ((device.getDevice().getScalar() == null) ||
                device.isProtocolConnected(Protocol.SCALAR) ||
                device.getProductCategory() == ProductCategory.FY14_BDV);
    }

    private static boolean isTandemIpReadyOrAbsent(DeviceModel device) {
        Tandem ipTandem = device.getDevice().getTandem(Transport.IP);
        // A device without an IP Tandem counts as ready. Otherwise the Tandem link itself and the
        // model's TANDEM_IP protocol flag must both be connected.
        return ipTandem == null || (ipTandem.isConnected() &&
                device.isProtocolConnected(Protocol.TANDEM_IP));
    }

    private static void postStartActivity(
            final Context context,
            final DeviceModel deviceModel,
            final UIGroupType groupType,
            final DeviceId deviceId,
            final boolean launchedByExternal) {
        // The launch is posted to the main looper because callers reach this from executor
        // threads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Context activityStartContext = context;
                // With no context given, the current DeviceAndGroupActivity instance is used. If
                // both are null, the launch is dropped with only a log line.
                if (activityStartContext == null && DeviceAndGroupActivity.getInstance() != null) {
                    activityStartContext = DeviceAndGroupActivity.getInstance();
                }
                if (activityStartContext == null) {
                    SpLog.warn(getTag(), "Cannot start Activity due to invalid context.");
                    return;
                }

                Intent intent;

                // Car audio devices open AutomotiveControlActivity; all others open
                // DeviceControlActivity.
                boolean isCarAudio = deviceModel.isCarAudio();
                if (isCarAudio) {
                    SpLog.info(getTag(), "Selected is CAR AUDIO.");
                    intent = new Intent(activityStartContext, AutomotiveControlActivity.class);
                } else {
                    intent = new Intent(activityStartContext, DeviceControlActivity.class);
                }

                // TobMoveToDashboardTask puts the same three extra keys on its intent.
                intent.putExtra("TARGET_DEVICE_UUID", deviceId.getUuid());
                intent.putExtra("com.draratro.songpal.internal.intent.extra.launched_by_external_cause", launchedByExternal);
                // Group type
                intent.putExtra("com.draratro.songpal.internal.intent.extra.group_type", groupType);
                activityStartContext.startActivity(intent);
            }
        });
    }

    /**
     * Exactly one of the two methods is called per attempt that reaches a result. Calls come from
     * background threads or from group-controller callbacks, not from the caller's thread, except
     * the early onFailure taken when there is no foundation.
     */
    public interface
            Callback {
        void onSuccess();

        void onFailure();
    }

    public static void moveToDashboard(
            final Context context,
            final DeviceModel deviceModel,
            final UIGroupType groupType,
            final FoundationService service,
            final Callback callback) {
        // This is the in-app entry point, so the external-launch flag is always false.
        final boolean launchedByExternal = false;
        startMoveToDashboard(context, deviceModel, groupType, service, launchedByExternal, callback);
    }

    public static void startMoveToDashboard(
            final Context context,
            final DeviceModel deviceModel,
            final UIGroupType groupType,
            final FoundationService service,
            final boolean launchedByExternal,
            final Callback callback) {
        // Start/Stop special feature
        final SongPal songpal = (SongPal) SongPal.getContext();
        // The restriction mode is set before anything else, so it changes even when the
        // missing-foundation path fails right after.
        if (deviceModel.needsRestriction()) {
            songpal.startRestriction();
        } else {
            songpal.stopRestriction();
        }

        final DeviceId deviceId = deviceModel.getDevice().getId();
        Foundation foundation = service.getFoundation();
        // Without a foundation, failure is reported synchronously and nothing is scheduled.
        if (foundation == null) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }

        // In the MR group view, the registry refreshes the device's group. A single or unknown
        // view instead re-registers a non-mobile device and resets the stored Tandem capability of
        // every ID the registry returns.
        if (groupType == UIGroupType.GROUP_MR) {
            foundation.getMrGroupRegistry().updateGroupForDevice(deviceId);
        } else if ((groupType == UIGroupType.SINGLE) || (groupType == UIGroupType.UNKNOWN)) {
            // Single model
            if (!deviceModel.isMobileDevice()) {
                // The device is recorded as known (device history), as the MR branch records its
                // group; the Tandem capability stored for each older device that this drops from
                // the record is cleared. Mobile devices are not recorded.
                for (DeviceId targetId : foundation.getDeviceRegistry().reregisterDevice(deviceId)) {
                    // Update Tandem capability before try to connect.
                    TandemCapabilityDbUtil.resetCapability(targetId, songpal.getApplicationContext());
                }
            }
        }

        // Group views skip the disband step, and the init callable is submitted at once at high
        // priority.
        if (groupType != UIGroupType.SINGLE &&
            groupType != UIGroupType.UNKNOWN) {
            ThreadProvider.submit(ThreadProvider.Priority.HIGH, newInitCallable(context, deviceModel, deviceId, groupType, service, launchedByExternal, callback));
            return;
        }

        // A device opened as a single device is first taken out of its group. MR is checked before
        // MC, so if both exist, only the MR group is disbanded.
        MrGroup mrGroup = foundation.getMrGroupRegistry().findGroupByDeviceId(deviceId);
        McGroup mcGroup = foundation.getMcGroupRegistry().getGroup(deviceId);
        if (mrGroup != null) {
            new MrGroupOrganizer(service).disbandGroup(mrGroup.masterId, new MrGroupOrganizer.ResultCallback() {
                @Override
                public void onResult(MrGroup mrGroup) {
                    // A null group from the organizer is treated as a successful disband, and init
                    // is scheduled 5000 ms later. A non-null group means the disband did not
                    // succeed and is reported as failure.
                    if (mrGroup == null) {
                        final Callable initCallable = newInitCallable(context, deviceModel, deviceId, groupType, service, launchedByExternal, callback);
                        ThreadProvider.getScheduledExecutor().schedule(initCallable, 5000, TimeUnit.MILLISECONDS);
                    } else {
                        if (callback != null) {
                            callback.onFailure();
                        }
                    }
                }
            });
        } else if (mcGroup != null) {
            // Same pattern for an MC group: success delays init by 5000 ms, and any error code is
            // reported as a plain onFailure.
            new McGroupController(service).disbandGroup(mcGroup, new McGroupController.ResultCallback() {
                @Override
                public void onSuccess(McGroup mcGroupResult) {
                    final Callable initCallable = newInitCallable(context, deviceModel, deviceId, groupType, service, launchedByExternal, callback);
                    ThreadProvider.getScheduledExecutor().schedule(initCallable, 5000, TimeUnit.MILLISECONDS);
                }

                @Override
                public void onError(int error) {
                    if (callback != null) {
                        callback.onFailure();
                    }
                }
            });
        } else {
            // A device in no group is initialised right away at high priority.
            ThreadProvider.submit(ThreadProvider.Priority.HIGH, newInitCallable(context, deviceModel, deviceId, groupType, service, launchedByExternal, callback));
        }
    }

    /**
     * Builds the work that runs after grouping is settled. The steps run in this order: wait for
     * Scalar, post the activity launch, connect Tandem IP, power on, then call back. Any
     * interrupt, execution failure or timeout reports onFailure and is rethrown to the executor.
     */
    private static Callable<Void> newInitCallable(final Context context,
                                                  final DeviceModel deviceModel,
                                                  final DeviceId deviceId,
                                                  final UIGroupType groupType,
                                                  final FoundationService service,
                                                  final boolean launchedByExternal,
                                                  final Callback callback) {
        return new Callable<Void>() {
            @Override
            public Void call() throws InterruptedException, ExecutionException, TimeoutException {
                Future<?> initializationFuture = null;
                try {
                    Callable<Void> tandemIpCallable = null;
                    // The Tandem IP step is only prepared here. It is submitted after the launch
                    // is posted, so the screen does not wait for the IP connection.
                    if (!isTandemIpReady(deviceModel)) {
                        tandemIpCallable = new Callable<Void>() {
                            @Override
                            public Void call() throws IOException {
                                // Without BLUETOOTH_CONNECT permission the connection is skipped
                                // and the step still returns normally, so the callback can still
                                // receive onSuccess.
                                if (!PermissionUtil.isBluetoothConnectGranted()) {
                                    SpLog.debug(getTag(), "prepareForLaunch Callable BLUETOOTH_CONNECT not granted");
                                    return null;
                                }
                                Device device = deviceModel.getDevice();
                                Tandem ipTandem = device.getTandem(Transport.IP);
                                // An IOException from connect surfaces as the ExecutionException
                                // thrown by the Future's get below. The service is notified only
                                // after a new connection succeeds.
                                if (!ipTandem.isConnected()) {
                                    IpSessionFactory.connect(ipTandem);
                                    service.onTandemConnected(deviceModel, Transport.IP);
                                }

                                SpLog.info(getTag(), "Tandem-IP setup completed");
                                return null;
                            }
                        };
                    }

                    if (!isScalarReady(deviceModel)) {
                        // Registers an observer, then blocks on a one-count latch that is released
                        // by the first model update showing SCALAR connected.
                        final CountDownLatch initializationWaiter = new CountDownLatch(1);
                        Observer observer = new Observer() {
                            @Override
                            public void update(Observable o, Object arg) {
                                if (((DeviceModel) o).isProtocolConnected(Protocol.SCALAR)) {
                                    initializationWaiter.countDown();
                                }
                            }
                        };
                        deviceModel.addObserver(observer);
                        try {
                            // After 10 seconds without Scalar, a TimeoutException is thrown and
                            // caught below. The finally block removes the observer on every path.
                            if (!initializationWaiter.await(10, TimeUnit.SECONDS)) {
                                throw new TimeoutException("Scalar init timeout");
                            }
                        } finally {
                            deviceModel.deleteObserver(observer);
                        }
                    }
                    // The launch is posted before the Tandem IP wait. If that wait later fails,
                    // the screen has already been requested while the callback receives onFailure.
                    startDashboardActivity(context, deviceModel, groupType, deviceId, launchedByExternal);
                    if (tandemIpCallable != null) {
                        initializationFuture = ThreadProvider.submit(tandemIpCallable);
                        // Blocks up to 30 seconds. On timeout the catch block cancels the future
                        // with interruption.
                        initializationFuture.get(30, TimeUnit.SECONDS);
                    }

                    // Power-on and onSuccess happen only after both the Scalar wait and the Tandem
                    // IP step complete.
                    powerOnTarget(deviceId, service);
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } catch (InterruptedException | ExecutionException | TimeoutException e) {
                    // The exception is logged and reported, then rethrown, so the executor's
                    // Future completes exceptionally.
                    SpLog.error(getTag(), "Failed initialization", e);

                    if (initializationFuture != null) {
                        initializationFuture.cancel(true);
                    }

                    if (callback != null) {
                        callback.onFailure();
                    }

                    throw e;
                }
                return null;
            }
        };
    }

    private static String getTag() {
        return TAG;
    }

    private static boolean isScalarReady(DeviceModel deviceModel) {
        return isScalarReadyOrNotRequired(deviceModel);
    }

    private static boolean isTandemIpReady(DeviceModel deviceModel) {
        return isTandemIpReadyOrAbsent(deviceModel);
    }

    private static void startDashboardActivity(Context context, DeviceModel deviceModel, UIGroupType groupType, DeviceId deviceId, boolean launchedByExternal) {
        postStartActivity(context, deviceModel, groupType, deviceId, launchedByExternal);
    }

    private static void powerOnTarget(DeviceId deviceId, FoundationService service) {
        powerOnDeviceAndGroup(deviceId, service);
    }

    /**
     * Decides which power switches to turn on for the target and for any group it leads or belongs
     * to. Stops early when there is no device model, when the device is in an MC group, or when
     * there is no MR group model.
     */
    private static void powerOnDeviceAndGroup(DeviceId deviceId, FoundationService service) {
        DeviceModel dm = service.getDeviceModel(deviceId);
        if (dm == null) {
            SpLog.warn(TAG, "Device Model is null");
            return;
        }
        // Activate device itself
        if (service.getZoneModel(deviceId) == null) {
            // The device's own switch is used only when no zone model exists for it and its state
            // is not ON.
            DevicePowerState devicePowerState = dm.getPowerManager().getPowerState();
            if (devicePowerState != DevicePowerState.ON) {
                // Power ON master
                dm.getControllers().getPowerSwitch().setPower(true);
            }
        }

        McGroupModel mcm = service.getMcGroupModel(deviceId);
        if (mcm != null) {
            // For an MC group, the group's power switch is turned on and no MR members are
            // handled.
            mcm.getPowerSwitch().setPower(true);
            return;
        }

        // Activate Power on Slave if necessary
        MrGroupModel gm = service.getMrGroupModel(deviceId);
        if (gm == null) {
            SpLog.warn(TAG, "Group Model is null");
            return;
        }
        DeviceModel master = gm.getMasterModel();
        if (master == null) {
            return;
        }

        // The master's switch is set unconditionally unless the master is the target device
        // itself, which the earlier step already handled.
        if (!master.getDevice().getId().equals(deviceId)) {
            // Power ON master
            master.getControllers().getPowerSwitch().setPower(true);
        }

        // Power ON slave(s)
        for (DeviceModel playerModel : gm.getSlaveModels()) {
            // Each slave other than the target is switched on only if its power state is not ON.
            DevicePowerState slavePowerState = playerModel.getPowerManager().getPowerState();
            if (!deviceId.equals(playerModel.getDevice().getId())
                    && (slavePowerState != DevicePowerState.ON)) {
                // Power ON slave(s)
                playerModel.getControllers().getPowerSwitch().setPower(true);
            }
        }
    }
}

/*
 * Adapts a firmware update core to one device model, turning the core's states and result codes
 * into this class's own enums and wrapping each public callback around the matching core callback.
 * The constructor attaches a command handler to the device's tandem so incoming common payloads
 * reach the core, and gives the core a sender that writes outgoing payloads through the same
 * tandem. Each core state change first adjusts the foreground-service owners held by the
 * application and may post a notification, then reaches the optional state listener. Acquiring an
 * owner registers this object on the event bus and releasing one unregisters it, so the
 * inactivation event is received only after an acquire that no release has followed.
 */
package com.draratro.songpal.app.controller.fwupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.fwupdate.core.FwUpdateCallbacks;
import com.draratro.songpal.app.controller.fwupdate.core.FwUpdateCore;
import com.draratro.songpal.app.controller.fwupdate.core.FwUpdateState;
import com.draratro.songpal.app.controller.fwupdate.core.TandemCommandSender;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceFunctionInactivatedEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.app.util.NotificationUtil;
import com.draratro.songpal.app.view.overview.DeviceAndGroupActivity;
import com.draratro.songpal.automagic.DecryptAction;
import com.draratro.songpal.automagic.DecryptActionImpl;
import com.draratro.songpal.foundation.j2objc.Protocol;
import com.draratro.songpal.tandemfamily.message.common.PayloadCommon;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.ConnectReq;
import com.draratro.songpal.tandemfamily.tandem.CommandHandler;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.IOException;

/**
 * One instance serves one device model: the tandem, handler, sender and core are fixed at
 * construction, while the listener and execute callbacks can be swapped at any time.
 */
public class FwUpdateController {

    @NonNull
    private static final String LOG_TAG = FwUpdateController.class.getSimpleName();

    /**
     * Receives each core state change, mapped, after the owner and notification handling for that
     * state; when null, changes are not reported.
     */
    @Nullable
    private StateListener stateListener;

    /**
     * Mirrors the core's FwUpdateState name for name; mapState converts, and any core state it
     * does not list becomes NOT_UPDATE_CHECKED.
     */
    public enum State {
        NOT_UPDATE_CHECKED,
        CHECKING_UPDATE_AVAILABILITY,
        UPDATE_UNAVAILABLE,
        UPDATE_AVAILABLE_IDLE,
        UPDATE_AVAILABLE_NOT_READY,
        EXECUTABLE,
        FIRMWARE_DOWNLOADING,
        TRANSFERRING,
        EXECUTED,
        CANCELLING,
        ERROR_OCCURRED
    }

    public interface StateListener {
        void onStateChanged(State state);
    }

    /**
     * A failed check is reported through onNoUpdate as well, so callers cannot tell an error from
     * an up-to-date device.
     */
    public interface CheckFwUpdateCallback {
        void onNoUpdate();

        void onResult(boolean mandatory, @NonNull String latestFwVersion);
    }

    /**
     * Mirrors the core's result codes; mapResultCode turns NONE and any unlisted core code into
     * NONE.
     */
    public enum ResultCode {
        LOW_BATTERY_MOBILE,
        AUDIO_DEVICE_NEED_CHARGE,
        AUDIO_DEVICE_BATTERY_HOT,
        AUDIO_DEVICE_CONDITION_FAILED,
        DATA_ERROR,
        DOWNLOAD_FAILED,
        TIME_OUT,
        TRANSFER_FAILED,
        UPDATE_START_FAILED,
        CANCELED_FROM_AUDIO_DEVICE,
        CANCELED_FROM_USER,
        OTHER_ERROR,
        NONE,
    }

    public interface EnterFwUpdateModeCallback {
        void onReady();

        void onError(@NonNull ResultCode resultCode);
    }

    public interface CancelCallback {
        void onCancelled();

        void onCancelFailed();
    }

    public interface ExitFwUpdateModeCallback {
        void onExited();

        void onExitFailed();
    }

    public interface ExecuteCallback {
        void onProgress(int percent);

        void onResult(@NonNull ResultCode resultCode);
    }

    public interface ExecuteNotify {
        /**
         * called when downloading firmware binary.
         *
         * @param percent percentage of download progress
         */
        void onPercent(int percent);

        /**
         * called when transferring firmware binary.
         *
         * @param stage the stage of updating
         */
        void onStage(int stage);
    }

    /**
     * The execute wrappers read this field and executeNotify each time the core calls them, not
     * when execute was called, so a later setExecuteCallbacks redirects further progress and
     * results.
     */
    @Nullable
    private ExecuteCallback executeCallback;

    @Nullable
    private ExecuteNotify executeNotify;

    private final DeviceModel deviceModel;

    private final FwUpdateCore core;

    /**
     * Taken from the device at construction; used to send payloads and, after a completed update,
     * to read the new firmware version from its capability.
     */
    @NonNull
    private final Tandem tandem;

    /**
     * Only common payloads are handled and passed to the core; tandem payloads and connect
     * requests are ignored.
     */
    @NonNull
    private final CommandHandler commandHandler;

    /**
     * Given to the core at construction; the core reports state changes and messages through it.
     */
    @NonNull
    private final FwUpdateCore.Notify coreNotify = new FwUpdateCore.Notify() {

        @Override
        public void onStateChanged(@NonNull final FwUpdateState state) {
            DebugToast.logDebugMessage(SongPal.getContext(), "onStateChanged : " + state);
            // NOT_READY and CANCELLING release both owners and unregister from the bus; IDLE
            // acquires the preparing owner, which also registers on the bus; EXECUTED drops the
            // preparing owner and posts the success notification.
            switch (state) {
                case UPDATE_AVAILABLE_NOT_READY:
                case CANCELLING:
                    releaseFgOwner(SongPal.FgServiceOwner.BT_FW_UPDATE_PREPARING);
                    releaseFgOwner(SongPal.FgServiceOwner.BT_FW_UPDATE_FAILED);
                    break;
                case UPDATE_AVAILABLE_IDLE:
                    acquireFgOwner(SongPal.FgServiceOwner.BT_FW_UPDATE_PREPARING);
                    break;
                case EXECUTED:
                    releaseFgOwner(SongPal.FgServiceOwner.BT_FW_UPDATE_PREPARING);
                    showCommonNotification();
                    break;
                case ERROR_OCCURRED:
                    // For a tandem BT or BLE device the failure owner is acquired first, which
                    // registers on the bus, and the preparing owner is then only removed so the
                    // registration stays; the error notification waits for
                    // DeviceFunctionInactivatedEvent. Other devices get the notification at once.
                    boolean bt = deviceModel.getDevice().hasProtocol(Protocol.TANDEM_BT);
                    boolean ble = deviceModel.getDevice().hasProtocol(Protocol.TANDEM_BLE);

                    if (bt || ble) {
                        acquireFgOwner(SongPal.FgServiceOwner.BT_FW_UPDATE_FAILED);
                        removeFgOwner(SongPal.FgServiceOwner.BT_FW_UPDATE_PREPARING);
                    } else {
                        releaseFgOwner(SongPal.FgServiceOwner.BT_FW_UPDATE_PREPARING);
                        showErrorNotification();
                    }
                    break;
                default:
                    break;
            }

            // Runs after the switch, so by the time a listener sees a state the owners and
            // notification for it are already in place.
            if (stateListener != null) {
                stateListener.onStateChanged(mapState(state));
            }
        }

        @Override
        public void onMessage(@NonNull FwUpdateCore.MessageType messageType) {
            // After a completed update no update is available any more, the stored version is
            // copied from the tandem capability, and observers get the FwUpdateInfo object as the
            // notify argument.
            if (messageType == FwUpdateCore.MessageType.FW_UPDATE_COMPLETED) {
                deviceModel.getFwUpdateInfo().setUpdateAvailable(false);
                deviceModel.getFwUpdateInfo().setCurrentVersion(tandem.getCapability().firmwareVersion);

                deviceModel.setChanged();
                deviceModel.notifyObservers(deviceModel.getFwUpdateInfo());
            }
        }
    };

    /**
     * Passed to every availability check made by checkUpdate.
     */
    @NonNull
    private final DecryptAction decryptAction = new DecryptActionImpl();

    /**
     * Changed only inside the synchronized setBusRegistered, so the bus gets a register or
     * unregister call only when the wanted state differs from this flag.
     */
    private boolean busRegistered = false;

    @NonNull
    private final TandemCommandSender commandSender;

    /**
     * The handler is added to the tandem only when the device has one; the sender and core are
     * created after it, and the core gets both the sender and coreNotify.
     */
    public FwUpdateController(@NonNull final DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
        this.tandem = deviceModel.getDevice().getTandem();
        commandHandler = new CommandHandler() {
            @Override
            public void onCommonPayload(@NonNull PayloadCommon payload) {
                dispatchPayload(payload);
            }

            @Override
            public void onPayload(@NonNull Payload payload) {

            }

            @Override
            public void onConnectReq(@NonNull final ConnectReq connectReq, boolean reConfigurable) {

            }
        };
        if (tandem != null) {
            tandem.addCommandHandler(commandHandler);
        }
        // Reports false when the tandem send throws, so the core can see that a command did not go
        // out.
        commandSender = new TandemCommandSender() {
            @Override
            public boolean send(@NonNull final PayloadCommon payload) {
                return sendCommand(payload);
            }
        };
        core = new FwUpdateCore(commandSender, coreNotify);
    }

    private void dispatchPayload(@NonNull PayloadCommon payload) {
        core.onReceived(payload);
    }

    /**
     * Acts only for this device and only while the mapped state is ERROR_OCCURRED; releasing the
     * failure owner also unregisters from the bus, so one error yields one notification from here.
     */
    @Subscribe
    public void DeviceFunctionInactivatedEvent(@NonNull final DeviceFunctionInactivatedEvent event) {
        if (event.getDeviceId().equals(deviceModel.getDevice().getId()) && getState() == State.ERROR_OCCURRED) {
            SpLog.debug(LOG_TAG, "DeviceFunctionInactivatedEvent");
            releaseFgOwner(SongPal.FgServiceOwner.BT_FW_UPDATE_FAILED);
            showErrorNotification();
        }
    }

    /**
     * Calls with the current value return at once, so repeated acquires or releases do not
     * register or unregister twice.
     */
    private synchronized void setBusRegistered(final boolean registered) {
        if (busRegistered == registered) {
            return;
        }
        if (registered) {
            BusProvider.getBus().register(this);
        } else {
            BusProvider.getBus().unregister(this);
        }
        busRegistered = registered;
    }

    /**
     * Unlike removeFgOwner, this also unregisters from the bus; the ERROR_OCCURRED path uses
     * removeFgOwner to keep the registration it just made.
     */
    private void releaseFgOwner(@NonNull SongPal.FgServiceOwner owner) {
        removeFgOwner(owner);
        setBusRegistered(false);
    }

    /**
     * Casts the global context to the application class, which holds the set of foreground owners.
     */
    private void removeFgOwner(@NonNull SongPal.FgServiceOwner owner) {
        SongPal app = (SongPal) SongPal.getContext();
        app.removeForegroundOwner(owner);
    }

    /**
     * Registers on the bus before adding the owner.
     */
    private void acquireFgOwner(@NonNull SongPal.FgServiceOwner owner) {
        setBusRegistered(true);
        SongPal app = (SongPal) SongPal.getContext();
        app.addForegroundOwner(owner);
    }

    /**
     * Logs the command code in hex, for example code 10 logs "0xa"; an InterruptedException or
     * IOException from the tandem is logged and turned into false instead of being thrown.
     */
    private boolean sendCommand(@NonNull PayloadCommon payload) {
        SpLog.debug(LOG_TAG, "sendCommand CommandType: 0x" + Integer.toHexString(payload.getCommandCode()));
        try {
            tandem.sendCommonPayload(payload);
            return true;
        } catch (InterruptedException | IOException e) {
            SpLog.error(LOG_TAG, e);
            return false;
        }
    }

    /**
     * The request code comes from the BT_FW_UPDATE type and this device's id, so each device has
     * its own pending intent; FLAG_IMMUTABLE is set on Android 12 and later and no flags are set
     * before that.
     */
    private void showNotification(@StringRes int resId, @NonNull NotificationUtil.ChannelId channelId) {
        Context context = SongPal.getContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(context, DeviceAndGroupActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                context,
                DeviceAndGroupActivity.createRequestCode(DeviceAndGroupActivity.RequestCodeType.BT_FW_UPDATE,
                        deviceModel.getDevice().getId().toString()),
                intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : 0);

        Notification notification = NotificationUtil.createNotificationFromResources(
                context,
                R.string.hk,
                resId,
                true,
                pendingIntent,
                channelId,
                false);

        // Success and error notifications share one notification id, so a newer one replaces the
        // older; enterFwUpdateMode cancels it under the same id.
        nm.notify(NotificationUtil.NotificationId.BT_FW_UPDATE_REMOVABLE_INFO.getId(), notification);
    }

    private void showErrorNotification() {
        showNotification(R.string.Ta, NotificationUtil.ChannelId.ERROR);
    }

    private void showCommonNotification() {
        showNotification(R.string.Ua, NotificationUtil.ChannelId.COMMON_CHANNEL_ID);
    }

    /**
     * Converts the core state to this class's State by name.
     */
    private State mapState(FwUpdateState state) {
        switch (state) {
            case NOT_UPDATE_CHECKED:
                return State.NOT_UPDATE_CHECKED;
            case CHECKING_UPDATE_AVAILABILITY:
                return State.CHECKING_UPDATE_AVAILABILITY;
            case UPDATE_UNAVAILABLE:
                return State.UPDATE_UNAVAILABLE;
            case UPDATE_AVAILABLE_IDLE:
                return State.UPDATE_AVAILABLE_IDLE;
            case UPDATE_AVAILABLE_NOT_READY:
                return State.UPDATE_AVAILABLE_NOT_READY;
            case EXECUTABLE:
                return State.EXECUTABLE;
            case FIRMWARE_DOWNLOADING:
                return State.FIRMWARE_DOWNLOADING;
            case TRANSFERRING:
                return State.TRANSFERRING;
            case EXECUTED:
                return State.EXECUTED;
            case CANCELLING:
                return State.CANCELLING;
            case ERROR_OCCURRED:
                return State.ERROR_OCCURRED;
            default:
                return State.NOT_UPDATE_CHECKED;
        }
    }

    /**
     * Converts the core result code by name; NONE and anything not listed give NONE.
     */
    private ResultCode mapResultCode(FwUpdateCallbacks.ResultCode resultCode) {
        switch (resultCode) {
            case LOW_BATTERY_MOBILE:
                return ResultCode.LOW_BATTERY_MOBILE;

            case AUDIO_DEVICE_NEED_CHARGE:
                return ResultCode.AUDIO_DEVICE_NEED_CHARGE;

            case AUDIO_DEVICE_BATTERY_HOT:
                return ResultCode.AUDIO_DEVICE_BATTERY_HOT;

            case AUDIO_DEVICE_CONDITION_FAILED:
                return ResultCode.AUDIO_DEVICE_CONDITION_FAILED;

            case DATA_ERROR:
                return ResultCode.DATA_ERROR;

            case DOWNLOAD_FAILED:
                return ResultCode.DOWNLOAD_FAILED;

            case CANCELED_FROM_AUDIO_DEVICE:
                return ResultCode.CANCELED_FROM_AUDIO_DEVICE;

            case CANCELED_FROM_USER:
                return ResultCode.CANCELED_FROM_USER;

            case TIME_OUT:
                return ResultCode.TIME_OUT;

            case TRANSFER_FAILED:
                return ResultCode.TRANSFER_FAILED;

            case UPDATE_START_FAILED:
                return ResultCode.UPDATE_START_FAILED;

            case OTHER_ERROR:
                return ResultCode.OTHER_ERROR;

            case NONE:
            default:
                return ResultCode.NONE;
        }
    }

    @NonNull
    public FwUpdateCore.UpdateInformation getUpdateInformation() {
        return core.getUpdateInformation();
    }

    public void setStateListener(@Nullable StateListener listener) {
        this.stateListener = listener;
    }

    public void setExecuteCallbacks(@Nullable ExecuteCallback executeCallback, @Nullable ExecuteNotify executeNotify) {
        this.executeCallback = executeCallback;
        this.executeNotify = executeNotify;
    }

    /**
     * The core answers through the wrapper, which forwards success to onCancelled and failure to
     * onCancelFailed.
     */
    public void requestCancel(@Nullable final CancelCallback callback) {
        FwUpdateCallbacks.CancelCallback c = new FwUpdateCallbacks.CancelCallback() {
            @Override
            public void onCancelSucceeded() {
                callback.onCancelled();
            }

            @Override
            public void onCancelFailed() {
                callback.onCancelFailed();
            }
        };

        core.cancel(c);
    }

    /**
     * Check errors are forwarded as onNoUpdate, and results pass through unchanged.
     */
    public void checkUpdate(@Nullable final CheckFwUpdateCallback callback) {
        FwUpdateCallbacks.CheckFwUpdateCallback c = new FwUpdateCallbacks.CheckFwUpdateCallback() {
            @Override
            public void onCheckError() {
                callback.onNoUpdate();
            }

            @Override
            public void onCheckResult(boolean mandatory, @NonNull String latestFwVersion) {
                callback.onResult(mandatory, latestFwVersion);
            }
        };

        // A device with no known version is checked with an empty version string.
        String fwVersion = (deviceModel.getDeviceVersion() == null ? "" : deviceModel.getDeviceVersion());

        // The decrypt action and the fixed value 4096 are passed to the core along with the
        // version.
        core.checkFwUpdateAvailability(c, decryptAction, fwVersion, 4096);
    }

    /**
     * Cancels any leftover success or error notification before asking the core to enter update
     * mode; a failure code is mapped before it reaches the caller.
     */
    public void enterFwUpdateMode(@Nullable final EnterFwUpdateModeCallback callback) {
        NotificationUtil.cancelNotification(SongPal.getContext(), NotificationUtil.NotificationId.BT_FW_UPDATE_REMOVABLE_INFO);

        FwUpdateCallbacks.EnterFwUpdateModeCallback c = new FwUpdateCallbacks.EnterFwUpdateModeCallback() {
            @Override
            public void onEntered() {
                callback.onReady();
            }

            @Override
            public void onEnterFailed(@NonNull FwUpdateCallbacks.ResultCode resultCode) {
                callback.onError(mapResultCode(resultCode));
            }
        };
        core.enterFwUpdateMode(c);
    }

    /**
     * Stores the callbacks in the fields first, because the wrappers below read the fields rather
     * than these parameters.
     */
    public void execute(@Nullable final ExecuteCallback executeCallback, @Nullable final ExecuteNotify executeNotify) {
        setExecuteCallbacks(executeCallback, executeNotify);

        final FwUpdateCallbacks.ExecuteCallback c = new FwUpdateCallbacks.ExecuteCallback() {
            @Override
            public void onProgress(int percent) {
                if (FwUpdateController.this.executeCallback != null) {
                    FwUpdateController.this.executeCallback.onProgress(percent);
                }
            }

            @Override
            public void onExecuteFailed(@NonNull FwUpdateCallbacks.ResultCode resultCode) {
                // Every failure first asks the core to leave update mode. The
                // exit outcome is ignored, and the mapped result goes to the caller after that.
                core.exitFwUpdateMode(new FwUpdateCallbacks.ExitFwUpdateModeCallback() {
                    @Override
                    public void onExited() {

                    }

                    @Override
                    public void onExitFailed() {

                    }
                });

                if (FwUpdateController.this.executeCallback != null) {
                    FwUpdateController.this.executeCallback.onResult(mapResultCode(resultCode));
                }
            }
        };

        // Download progress is forwarded as onPercent and transfer progress as onStage, each value
        // passed unchanged.
        FwUpdateCore.ExecuteNotify n = new FwUpdateCore.ExecuteNotify() {
            @Override
            public void onDownloadProgress(int progress) {
                if (FwUpdateController.this.executeNotify != null) {
                    FwUpdateController.this.executeNotify.onPercent(progress);
                }
            }

            @Override
            public void onTransferProgress(int progress) {
                if (FwUpdateController.this.executeNotify != null) {
                    FwUpdateController.this.executeNotify.onStage(progress);
                }
            }
        };

        core.execute(c, n);
    }

    /**
     * Forwards the core's exit outcome to the matching method of the caller's callback.
     */
    public void exitFwUpdateMode(@Nullable final ExitFwUpdateModeCallback callback) {
        FwUpdateCallbacks.ExitFwUpdateModeCallback c = new FwUpdateCallbacks.ExitFwUpdateModeCallback() {
            @Override
            public void onExited() {
                callback.onExited();
            }

            @Override
            public void onExitFailed() {
                callback.onExitFailed();
            }
        };

        core.exitFwUpdateMode(c);
    }

    /**
     * Releases both owners, which also unregisters from the bus, before resetting the core.
     */
    public void reset() {
        releaseFgOwner(SongPal.FgServiceOwner.BT_FW_UPDATE_PREPARING);
        releaseFgOwner(SongPal.FgServiceOwner.BT_FW_UPDATE_FAILED);
        core.reset();
    }

    /**
     * getProgress reads the core's transfer progress, while getTransferProgress below reads its
     * download progress.
     */
    public int getProgress() {
        return core.getTransferProgress();
    }

    public int getTransferProgress() {
        return core.getDownloadProgress();
    }

    /**
     * Returns the core's current result code, mapped.
     */
    @NonNull
    public ResultCode getResultCode() {
        FwUpdateCallbacks.ResultCode resultCode = core.getResultCode();
        return mapResultCode(resultCode);
    }

    /**
     * Reads the core state on every call; the inactivation event handler relies on this to check
     * for ERROR_OCCURRED.
     */
    @NonNull
    public State getState() {
        return mapState(core.getState());
    }
}

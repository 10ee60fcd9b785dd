/*
 * Runs the Bluetooth firmware update screen flow: it sets the view's presenter and registers on
 * the event bus, then waits for the services-bound event to obtain the device model, its firmware
 * update controller and an action log. start() and resumeScreen() rebuild the view from the
 * controller's current state, and set resumePending if the controller has not arrived yet so that
 * the bus handler can replay the rebuild under stateLock. While an update runs, the controller's
 * state listener and execute callbacks push progress and result codes into the presenter. Result
 * codes are mapped to contract codes, then to an error dialog string and a logged dialog target.
 * The last handled state is saved to a Bundle and restored in the constructor.
 */
package com.draratro.songpal.app.view.functions.devicesetting.btfwupdate;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.controller.fwupdate.FwUpdateController;
import com.draratro.songpal.app.controller.fwupdate.core.FwUpdateCore;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlDisplayedDialogTarget;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.BatteryUtil;
import com.draratro.songpal.app.util.FwUpdateUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.view.functions.devicesetting.btfwupdate.BtFwUpdateContract.ResultCode;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

class BtFwUpdatePresenter implements BtFwUpdateContract.Presenter {

    private static final String logTag = "BtFwUpdatePresenter";

    /**
     * Last state the presenter acted on: set for downloading, executable and transferring, and
     * restored from saved state; saveState writes it, and it picks the logged dialog target when
     * the device cancels.
     */
    @Nullable
    private FwUpdateController.State state;
    @Nullable
    private FoundationService foundationService;
    @Nullable
    private FwUpdateController fwUpdateController;
    @Nullable
    private DeviceModel deviceModel;
    @Nullable
    private RemoteDeviceLog remoteDeviceLog;

    @Nullable
    private BtFwUpdateContract.View view;

    /**
     * Seconds reported by onProgress; when a resume finds EXECUTED, a positive value reshows the
     * started screen and zero opens the function list.
     */
    private int requiredTime;

    /**
     * Phone battery percent at or below which entering update mode is refused: 33% shows the
     * low-battery dialog, 34% proceeds.
     */
    private static int minBatteryLevel = 33;

    /**
     * Serialises resumeScreen between start() and the services-bound bus handler.
     */
    private final Object stateLock = new Object();

    private DeviceId deviceId;

    /**
     * Set when a rebuild was requested before a controller existed; onSongPalServicesBound replays
     * resumeScreen when it is true.
     */
    private boolean resumePending;

    /**
     * Forwards every controller state change, but handleStateChange acts on only two of them.
     */
    private final FwUpdateController.StateListener stateListener
            = new FwUpdateController.StateListener() {
        @Override
        public void onStateChanged(@NonNull FwUpdateController.State state) {
            handleStateChange(state);
        }
    };
    /**
     * Passed both to execute() and to setExecuteCallbacks() when a resumed screen reattaches to an
     * update already in progress.
     */
    private final FwUpdateController.ExecuteCallback executeCallback
            = new FwUpdateController.ExecuteCallback() {
        @Override
        public void onProgress(int requiredTime) {
            // Kept so that a later resume in EXECUTED can show the same started screen again.
            BtFwUpdatePresenter.this.requiredTime = requiredTime;
            if (view != null) {
                view.showUpdateStartedOnSpeakerScreen(BtFwUpdatePresenter.this.requiredTime);
            }
        }

        @Override
        public void onResult(@NonNull FwUpdateController.ResultCode result) {
            SpLog.debug(logTag, "ExecuteCallback onError:" + result);
            checkErrorCode(result);
        }
    };

    /**
     * Percent updates drive the download bar and stage updates drive the transfer bar.
     */
    private final FwUpdateController.ExecuteNotify executeNotify
            = new FwUpdateController.ExecuteNotify() {
        @Override
        public void onPercent(int percent) {
            if (view != null) view.updateDownloadProgress(percent);
        }

        @Override
        public void onStage(int stage) {
            if (view != null) view.updateTransferProgress(stage);
        }
    };

    public BtFwUpdatePresenter(@NonNull BtFwUpdateContract.View view, @Nullable DeviceId deviceId, @Nullable Bundle savedInstanceState) {
        if(savedInstanceState != null){
            // Runs before the view is assigned and only restores the state field; the controller
            // is not yet known here.
            restoreState(savedInstanceState.getString("currentState"));
        }
        this.view = view;
        this.deviceId = deviceId;
        this.view.setPresenter(this);
        // Registration is needed for onSongPalServicesBound to be delivered; onStop undoes it.
        BusProvider.getBus().register(this);
    }

    /**
     * Ten failure codes lead to an error dialog, while OTHER_ERROR, CANCELED_FROM_USER and NONE
     * reset the controller and leave silently. Nothing happens once there is no view.
     */
    private void checkErrorCode(FwUpdateController.ResultCode resultCode) {
        SpLog.debug(logTag, String.format("checkErrorCode resultCode[%s]", resultCode));

        if (view == null) {
            return;
        }

        switch (resultCode) {
            case LOW_BATTERY_MOBILE:
            case AUDIO_DEVICE_NEED_CHARGE:
            case AUDIO_DEVICE_BATTERY_HOT:
            case AUDIO_DEVICE_CONDITION_FAILED:
            case DATA_ERROR:
            case DOWNLOAD_FAILED:
            case TIME_OUT:
            case TRANSFER_FAILED:
            case UPDATE_START_FAILED:
            case CANCELED_FROM_AUDIO_DEVICE:
                showDialogForResult(toContractResultCode(resultCode));
                break;
            case OTHER_ERROR:
            case CANCELED_FROM_USER:
            case NONE:
                exitWithoutStartUpdate();
                break;
        }
    }

    /**
     * Maps each controller code to the contract code of the same name; any code not listed falls
     * back to NONE.
     */
    private ResultCode toContractResultCode(FwUpdateController.ResultCode contractResultCode){
        switch (contractResultCode){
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
            case TIME_OUT:
                return ResultCode.TIME_OUT;
            case TRANSFER_FAILED:
                return ResultCode.TRANSFER_FAILED;
            case UPDATE_START_FAILED:
                return ResultCode.UPDATE_START_FAILED;
            case CANCELED_FROM_AUDIO_DEVICE:
                return ResultCode.CANCELED_FROM_AUDIO_DEVICE;
            case CANCELED_FROM_USER:
                return ResultCode.CANCELED_FROM_USER;
            case OTHER_ERROR:
                return ResultCode.OTHER_ERROR;
            case NONE:
                return ResultCode.NONE;
            default:
                return ResultCode.NONE;
        }
    }

    /**
     * Some codes share a message (DATA_ERROR with DOWNLOAD_FAILED, TRANSFER_FAILED with
     * UPDATE_START_FAILED); codes without a dialog, such as NONE or OTHER_ERROR, give 0.
     */
    private int getErrorMessageResId(BtFwUpdateContract.ResultCode resultCode) {
        switch (resultCode) {
            case LOW_BATTERY_MOBILE:
                return R.string.d7;
            case AUDIO_DEVICE_NEED_CHARGE:
                return R.string.F6;
            case AUDIO_DEVICE_BATTERY_HOT:
                return R.string.E6;
            case AUDIO_DEVICE_CONDITION_FAILED:
                return R.string.C4;
            case DATA_ERROR:
            case DOWNLOAD_FAILED:
                return R.string.v7;
            case TIME_OUT:
                return R.string.S4;
            case TRANSFER_FAILED:
            case UPDATE_START_FAILED:
                return R.string.u9;
            case CANCELED_FROM_AUDIO_DEVICE:
                return R.string.U6;
            default:
                return 0;
        }
    }

    /**
     * Rebuilds the screen for the controller's state. Update-available states load the update
     * info. Downloading, executable and transferring states reattach the callbacks and seed the
     * progress bar. EXECUTED depends on requiredTime, and ERROR_OCCURRED uses the controller's
     * stored result code. Four idle or in-between states are left alone, and any other state
     * returns to the function list.
     */
    private void handleStatus(@NonNull FwUpdateController.State state) {

        SpLog.debug(logTag, "handleStatus state:" + state);

        switch (state) {
            case UPDATE_AVAILABLE_IDLE:
            case UPDATE_AVAILABLE_NOT_READY:
                fetchUpdateInformation();
                break;
            case FIRMWARE_DOWNLOADING:
            case EXECUTABLE:
                this.state = state;
                // Reattaching is needed after the screen was recreated, or progress and results of
                // the running update would not reach this presenter.
                fwUpdateController.setExecuteCallbacks(executeCallback, executeNotify);
                view.showDownloadingScreen();
                // The downloading screen is seeded from getTransferProgress, while the
                // transferring screen below uses getProgress.
                view.updateDownloadProgress(fwUpdateController.getTransferProgress());
                break;
            case TRANSFERRING:
                this.state = state;
                fwUpdateController.setExecuteCallbacks(executeCallback, executeNotify);
                view.showTransferringScreen();
                view.updateTransferProgress(fwUpdateController.getProgress());
                break;
            case EXECUTED:
                SpLog.debug(logTag, "resumeScreen EXECUTED mRequiredTime:" + requiredTime);
                if (this.requiredTime > 0) {
                    view.showUpdateStartedOnSpeakerScreen(requiredTime);
                } else {
                    view.openFunctionList();
                }
                break;
            case ERROR_OCCURRED:
                checkErrorCode(fwUpdateController.getResultCode());
                break;
            case NOT_UPDATE_CHECKED:
            case CHECKING_UPDATE_AVAILABILITY:
            case UPDATE_UNAVAILABLE:
            case CANCELLING:
                break;
            default:
                view.openFunctionList();
                break;
        }
    }

    /**
     * Only transitions into TRANSFERRING and ERROR_OCCURRED rebuild the screen here; other
     * transitions reach the view through the execute callbacks or start().
     */
    private void handleStateChange(@NonNull FwUpdateController.State state) {
        switch (state) {
            case TRANSFERRING:
            case ERROR_OCCURRED:
                handleStatus(state);
                break;
        }
    }

    /**
     * Compares against the enum's toString as written by saveState; a null or any other name
     * leaves state untouched.
     */
    private void restoreState(String argsBundle) {
        if(argsBundle != null){
            if(FwUpdateController.State.FIRMWARE_DOWNLOADING.toString().equals(argsBundle)){
                    state =  FwUpdateController.State.FIRMWARE_DOWNLOADING;
            } else if (FwUpdateController.State.TRANSFERRING.toString().equals(argsBundle)){
                    state = FwUpdateController.State.TRANSFERRING;
            }
        }
    }

    /**
     * If the controller is still null, only the pending flag is set, and the services-bound
     * handler later calls back in.
     */
    private void resumeScreen() {

        SpLog.debug(logTag, "resumeScreen mController:" + fwUpdateController);
        if (fwUpdateController == null) {
            resumePending = true;
            return;
        }

        handleStatus(fwUpdateController.getState());
        resumePending = false;
    }


    /**
     * A cancel from the device is logged as a transfer error while transferring and as a download
     * error while downloading or executable; a null or other state logs nothing.
     */
    private void showTransferErrorDialog(){
        if(state == null) return;
        switch (state) {
            case TRANSFERRING:
                remoteDeviceLog.displayedDialog(AlDisplayedDialogTarget.DEVICE_BT_UPDATE_TRANSFER_ERROR);
                break;
            case FIRMWARE_DOWNLOADING:
            case EXECUTABLE:
                remoteDeviceLog.displayedDialog(AlDisplayedDialogTarget.DEVICE_BT_UPDATE_DOWNLOAD_ERROR);
        }
    }

    /**
     * Records which dialog was shown. LOW_BATTERY_MOBILE falls to default and logs nothing, and
     * nothing is logged before the services-bound event has created remoteDeviceLog.
     */
    private void showErrorDialogForCode(BtFwUpdateContract.ResultCode resultCode) {
        if(remoteDeviceLog == null){
            return;
        }

        switch (resultCode) {
            case AUDIO_DEVICE_NEED_CHARGE:
            case AUDIO_DEVICE_BATTERY_HOT:
            case AUDIO_DEVICE_CONDITION_FAILED:
                remoteDeviceLog.displayedDialog(AlDisplayedDialogTarget.DEVICE_BT_UPDATE_ENTER_ERROR);
                break;
            case DATA_ERROR:
            case DOWNLOAD_FAILED:
                remoteDeviceLog.displayedDialog(AlDisplayedDialogTarget.DEVICE_BT_UPDATE_DOWNLOAD_ERROR);
                break;
            case TRANSFER_FAILED:
            case TIME_OUT:
                remoteDeviceLog.displayedDialog(AlDisplayedDialogTarget.DEVICE_BT_UPDATE_TRANSFER_ERROR);
                break;
            case UPDATE_START_FAILED:
                remoteDeviceLog.displayedDialog(AlDisplayedDialogTarget.DEVICE_BT_UPDATE_EXECUTE_ERROR);
                break;
            case CANCELED_FROM_AUDIO_DEVICE:
                showTransferErrorDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the message for the ten failure codes and logs it; other codes are ignored.
     */
    private void showDialogForResult(BtFwUpdateContract.ResultCode resultCode) {

        SpLog.debug(logTag, String.format("showDialogForResult resultCode[%s]", resultCode));

        if (view == null) {
            return;
        }

        switch (resultCode) {
            case LOW_BATTERY_MOBILE:
            case AUDIO_DEVICE_NEED_CHARGE:
            case AUDIO_DEVICE_BATTERY_HOT:
            case AUDIO_DEVICE_CONDITION_FAILED:
                view.showErrorDialog(getErrorMessageResId(resultCode));
                showErrorDialogForCode(resultCode);
                break;


            case DATA_ERROR:
            case DOWNLOAD_FAILED:
            case TRANSFER_FAILED:
            case UPDATE_START_FAILED:
            case CANCELED_FROM_AUDIO_DEVICE:
                view.showErrorDialog(getErrorMessageResId(resultCode));
                showErrorDialogForCode(resultCode);
                break;

            // TIME_OUT gets its own message only for one device version string; every other device
            // sees the transfer-failed message. Either way it is logged as a transfer error.
            case TIME_OUT:
                if ("SRS-XV900".equals(deviceModel.getDeviceVersion())) {
                    view.showErrorDialog(getErrorMessageResId(resultCode));
                } else {
                    view.showErrorDialog(getErrorMessageResId(ResultCode.TRANSFER_FAILED));
                }
                showErrorDialogForCode(resultCode);
                break;
        }
    }

    /**
     * Runs on a ThreadProvider worker and calls the view from there. No info sends the user back
     * to the function list. A non-null updateDate picks the EULA variant, and
     * prepareEulaInformation later passes that same date to the EULA screen.
     */
    private void fetchUpdateInformation() {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                FwUpdateCore.UpdateInformation info = fwUpdateController.getUpdateInformation();

                if (info == null) {
                    view.openFunctionList();
                    return;
                }

                if (info.updateDate != null) {
                    view.showUpdateInformationWithEula(info.fwVersion, info.modelName, info.updateType);
                } else {
                    view.showUpdateInformationWithoutEula(info.fwVersion, info.modelName, info.updateType);
                }
            }
        });
    }

    @Override
    public void exitWithoutStartUpdate() {
        SpLog.debug(logTag, "exitWithoutStartUpdate");

        // Resets only when the services-bound event has supplied a controller.
        if (fwUpdateController != null) {
            fwUpdateController.reset();
        }

        view.openFunctionList();
    }

    /**
     * Checks run in order: required app version, then phone battery, then entering update mode.
     * Each check stops the flow only when a view is attached.
     */
    @Override
    public void enterFwUpdateMode() {
        if (deviceModel != null) {
            // Ask for an app update when the firmware needs a newer app version.
            String requiredAppVersionCode = deviceModel.getFwUpdateInfo().getRequiredAppVersionCode();
            // Asks for an app update when the firmware's required version code is newer than the
            // installed one.
            if (requiredAppVersionCode != null && FwUpdateUtil.needsAppUpdate(requiredAppVersionCode, PackageUtil.getVersionCode())) {
                if (view != null) {
                    view.showAppUpdateRequired();
                    return;
                }
            }
        }

        if (BatteryUtil.getBatteryRemainPercent(SongPal.getContext()) <= minBatteryLevel) {
            if (view != null) {
                showDialogForResult(ResultCode.LOW_BATTERY_MOBILE);
                return;
            }
        }

        fwUpdateController.enterFwUpdateMode(new FwUpdateController.EnterFwUpdateModeCallback() {
            @Override
            public void onReady() {
                SpLog.debug(logTag, "enterFwUpdateMode onCompleted!");

                // Setting the state lets saveState keep it and makes a device-side cancel log as a
                // download error.
                if (view != null) {
                    view.showDownloadingScreen();
                    state = FwUpdateController.State.FIRMWARE_DOWNLOADING;
                    startUpdate();
                }
            }

            @Override
            public void onError(FwUpdateController.ResultCode resultCode) {
                SpLog.debug(logTag, "enterFwUpdateMode error! resultCode:" + resultCode);
                checkErrorCode(resultCode);
            }
        });
    }

    /**
     * Runs execute on a worker; progress and the final result come back through executeCallback
     * and executeNotify.
     */
    private void startUpdate() {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                fwUpdateController.execute(executeCallback, executeNotify);
            }
        });
    }

    /**
     * Tries requestCancel first and falls back to exitFwUpdateMode if that fails; each path, even
     * a failed exit, ends on the function list.
     */
    @Override
    public void cancelFwUpdate() {
        SpLog.debug(logTag, "cancelFwUpdate");
        fwUpdateController.requestCancel(new FwUpdateController.CancelCallback() {
            @Override
            public void onCancelled() {
                if (view != null) {
                    view.openFunctionList();
                }
            }

            @Override
            public void onCancelFailed() {
                if (fwUpdateController == null) {
                    return;
                }

                fwUpdateController.exitFwUpdateMode(new FwUpdateController.ExitFwUpdateModeCallback() {
                    @Override
                    public void onExited() {
                        if (view != null) {
                            view.openFunctionList();
                        }
                    }

                    @Override
                    public void onExitFailed() {
                        if (view != null) {
                            view.openFunctionList();
                        }
                    }
                });
            }
        });
    }

    /**
     * Saves only the state name; the constructor restores just FIRMWARE_DOWNLOADING or
     * TRANSFERRING from it.
     */
    Bundle saveState() {
        Bundle bundle = new Bundle();
        if(state != null){
            bundle.putString("currentState", state.toString());
        }
        return bundle;
    }

    @Override
    public void onStop() {
        BusProvider.getBus().unregister(this);
    }

    @Subscribe
    public void onSongPalServicesBound(@NonNull SongPalServicesConnectionEvent songPalServicesBoundEvent) {
        SpLog.debug(logTag, "onSongPalServicesBound");
        // Each missing link (service, then device model) stops the setup, leaving the controller
        // null, so a pending resume stays pending.
        foundationService = songPalServicesBoundEvent.getFoundationService();

        if (foundationService == null) {
            return;
        }

        deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            return;
        }

        remoteDeviceLog = new RemoteDeviceLog(deviceModel.getDevice());

        fwUpdateController = deviceModel.getControllers().getFwUpdateController();
        // Listening starts only once the controller is known; state changes before this point are
        // seen only through getState on resume.
        fwUpdateController.setStateListener(stateListener);

        // Locks so that a replayed resume cannot interleave with one started from start().
        synchronized (stateLock) {
            if (resumePending) {
                resumeScreen();
            }
        }
    }

    /**
     * Defers rebuilding the screen until the services-bound event has provided a controller.
     */
    @Override
    public void start() {
        SpLog.debug(logTag, "start");
        // Checked outside the lock; resumeScreen repeats the null check inside it.
        if (fwUpdateController == null) {
            resumePending = true;
            return;
        }

        synchronized (stateLock) {
            resumeScreen();
        }
    }

    @Override
    public void onUpdateCancelSelected() {
        SpLog.debug(logTag, "updateCancelSelected");
        view.showCancelDialog();
    }

    @Override
    public void prepareEulaInformation() {
        SpLog.debug(logTag, "prepareEulaInformation");
        // Reads the update info up to three times; the EULA screen opens only when the info and
        // its updateDate are both present.
        if(fwUpdateController.getUpdateInformation() != null && fwUpdateController.getUpdateInformation().updateDate != null) {
            view.showEulaScreen(fwUpdateController.getUpdateInformation().updateDate);
        }
    }


    @Override
    public void onUpdateLaterSelected() {
        SpLog.debug(logTag, "updateLaterSelected");
        // Leaves without resetting the controller, unlike exitWithoutStartUpdate.
        view.openFunctionList();
    }
}

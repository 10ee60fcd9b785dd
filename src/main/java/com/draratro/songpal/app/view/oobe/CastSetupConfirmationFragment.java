/*
 * Confirms and runs Cast setup on a device, then moves on to the completion or failure screen. The
 * OK button shows a modal progress dialog and starts runCastSetup. On a worker thread, that runs
 * initial settings, activates Cast and asks whether a firmware update is available.
 * AsyncSerializer turns each of these three calls into a blocking wait. Results are posted back to
 * the main thread. If the fragment is not resumed by then, the outcome is kept in castSettingState
 * and handled in onResume. A services connection event supplies the device model, which is used
 * for setup and for the next screen's name, and also the per-device screen logger.
 */
package com.draratro.songpal.app.view.oobe;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.oobe.OobeController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.EciaPresenter.SettingRequiredState;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.CastsetupConfirmationBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.AsyncSerializer;
import com.draratro.songpal.util.FaultedException;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

public class CastSetupConfirmationFragment extends OobeBaseFragment implements LoggableScreen {
    private static final String TAG = "CastSetupConfirmationFragment";

    private CastsetupConfirmationBinding binding;
    private RemoteDeviceLog remoteDeviceLog;
    private DeviceId deviceId;
    private DeviceModel deviceModel;
    private DialogFragment progressDialog = null;

    private SettingRequiredState settingRequiredState = null;
    private String ppUrl = null;

    /**
     * Tracks the background run. EXECUTING blocks a second start, while COMPLETED or ERROR mean a
     * result arrived when the fragment was not resumed and is waiting for onResume.
     */
    private enum CastSettingState {
        NOT_STARTED,
        EXECUTING,
        COMPLETED,
        ERROR
    }
    CastSettingState castSettingState = CastSettingState.NOT_STARTED;
    /**
     * Set once the worker finishes successfully. Later taps on OK then call onSetupFinished
     * directly without repeating setup.
     */
    private boolean setupFinished;

    @Override
    public AlScreen getScreen() {
        return AlScreen.OOBE_NW_SERVICE_SETTING_CONFIRMATION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = CastsetupConfirmationBinding.inflate(inflater, container, false);

        readArguments();
        deviceId = getTargetDeviceId();
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.fk);
        BusProvider.getBus().register(this);

        registerKeyConsumer();

        if(binding != null) {
            binding.okButton.getRoot().setOnClickListener( v -> {
                        if(setupFinished) {
                            onSetupFinished(true);
                            return;
                        }
                        showExecutingDialog();
                        // Returns at once, and the work continues on a ThreadProvider thread.
                        runCastSetup();
                    }

            );
        }

        if(binding != null) {
            return binding.getRoot();
        } else {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a result that arrived while the fragment was paused. Example: setup completes
        // while another activity is on top, so onSetupFinished stores COMPLETED; on return, this
        // branch resets the state and pushes the completion screen.
        switch (castSettingState) {
            case COMPLETED:
                // Reset before the push so that a later resume does not push the same screen a
                // second time.
                castSettingState = CastSettingState.NOT_STARTED;
                pushFragmentWithTag(
                        CastSetupCompletionFragment.newInstance(deviceId, DeviceUtil.getModelName(deviceModel), settingRequiredState, ppUrl),
                        null);
                break;
            case ERROR:
                castSettingState = CastSettingState.NOT_STARTED;
                pushFragmentWithTag(
                        CastSetupFailureFragment.newInstance(deviceId, DeviceUtil.getModelName(deviceModel)),
                        null);
            default:
                return;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    public static CastSetupConfirmationFragment newInstance(DeviceId deviceId,
                                                            SettingRequiredState requiredState,
                                                            String ppUrl) {
        CastSetupConfirmationFragment fragment = new CastSetupConfirmationFragment();

        Bundle bundle = OobeBaseFragment.createArguments(deviceId);
        bundle.putSerializable("ECIA_DISPLAY_STATUS", requiredState);
        bundle.putString("ECIA_PP_URL", ppUrl);

        fragment.setArguments(bundle);
        return fragment;
    }

    private void readArguments() {
        deviceId = getTargetDeviceId();
        Bundle bundle = getArguments();

        if (bundle != null) {
            settingRequiredState = (SettingRequiredState)bundle.get("ECIA_DISPLAY_STATUS");
            ppUrl = bundle.getString("ECIA_PP_URL");
        }
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }

        FoundationService foundationService = event.getFoundationService();
        // Without a device id there is nothing to look up, so deviceModel stays null.
        if (foundationService == null || deviceId == null) {
            return;
        }

        // OobeController and the next screens' model name depend on deviceModel, which is null
        // until this event arrives.
        deviceModel = foundationService.getDeviceModel(deviceId);
        remoteDeviceLog = AlUtils.createRemoteDeviceLog(foundationService, deviceId);
    }

    private void showExecutingDialog() {
        progressDialog = new CastSetupExecutingDialog();
        // Shown through the child fragment manager so the dialog belongs to this fragment;
        // dismissExecutingDialog closes it.
        progressDialog.show(getChildFragmentManager(), "");
    }

    private void dismissExecutingDialog() {
        // Null only before the first OK tap. The reference is kept after dismissal.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void runCastSetup() {
        // The check and the switch to EXECUTING happen together under the lock, so two quick calls
        // start only one worker.
        synchronized (this) {
            if (castSettingState == CastSettingState.EXECUTING) {
                return;
            }
            castSettingState = CastSettingState.EXECUTING;
        }

        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                SpLog.debug(TAG, "requestCastSetup() start");
                // A new controller is built for each run, from the model that the services event
                // supplied.
                OobeController oobeController = new OobeController(deviceModel);
                // Blocks this worker thread until the device reports that initial settings are
                // finished.
                doInitialSettings(oobeController);
                // A failed activation stops the run before the firmware query and leads to the
                // failure screen.
                if(!activateCast(oobeController)) {
                    navigateToFailure();
                    return;
                }
                // An error from the query counts as no update available.
                boolean isFwUpdateAvailable = askFwUpdateAvailable(oobeController);
                onSetupFinished(isFwUpdateAvailable);
            }
        });
    }

    private boolean activateCast(OobeController oobeController) {
        SpLog.debug(TAG, "activateCast start");
        // AsyncSerializer turns the callback into a blocking wait: setResult in the callback
        // releases getResult on this thread.
        AsyncSerializer<Boolean> serializer = new AsyncSerializer<>();
        oobeController.activateCast(new OobeController.ActivateCastCallback() {
            @Override
            public void onError() {
                serializer.setResult(false);
            }

            @Override
            public void onSuccess() {
                serializer.setResult(true);
            }
        });

        try {
            Boolean isSuccess = serializer.getResult();
            // A null result, an interruption or a fault all fall through to false.
            if (isSuccess != null && isSuccess) {
                return true;
            }

        } catch (InterruptedException | FaultedException e) { }

        return false;
    }

    private boolean askFwUpdateAvailable(OobeController oobeController) {
        SpLog.debug(TAG, "askFwUpdateAvailable start");
        AsyncSerializer<Boolean> serializer = new AsyncSerializer<>();
        oobeController.askFwUpdateAvailable(true, new OobeController.AskFwUpdateAvailableCallback() {
            @Override
            public void onError() {
                serializer.setResult(false);
            }

            @Override
            public void onResult(boolean isFwUpdateAvailable) {
                serializer.setResult(isFwUpdateAvailable);
            }
        });

        try {
            Boolean isFwUpdateAvailable = serializer.getResult();
            // Only an explicit true means an update is available.
            if (isFwUpdateAvailable != null && isFwUpdateAvailable) {
                return true;
            }
        } catch (InterruptedException | FaultedException e) { }

        return false;
    }

    private boolean doInitialSettings(OobeController oobeController) {
        SpLog.debug(TAG, "doInitialSettings start");
        AsyncSerializer<Boolean> serializer = new AsyncSerializer<>();

        // The callback has only onFinished, so this wait ends with true unless it is interrupted
        // or faults.
        oobeController.doInitialSettings(new OobeController.DoInitialSettingsCallback() {
            @Override
            public void onFinished() {
                SpLog.debug(TAG, "DoInitialSettingsCallback: onCompleted");
                serializer.setResult(true);
            }
        });

        try {
            Boolean isSuccess = serializer.getResult();
            if (isSuccess != null && isSuccess) {
                return true;
            }
        } catch (InterruptedException | FaultedException e) { }

        return false;
    }

    private void onSetupFinished(boolean isFwUpdateAvailable) {
        // Set before the post, so a later OK tap comes straight here instead of starting another
        // run.
        setupFinished = true;

        // Called from both the worker thread and the OK handler; posting puts the UI work on the
        // main thread either way.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // If isResumed() holds, the dialog is closed and the completion screen pushed now, and
                // the state resets so another run is allowed. Otherwise COMPLETED is kept for V3.
                if (isResumed()) {
                    dismissExecutingDialog();
                    pushFragmentWithTag(CastSetupCompletionFragment.newInstance(deviceId, DeviceUtil.getModelName(deviceModel), settingRequiredState, ppUrl), null);
                    castSettingState = CastSettingState.NOT_STARTED;
                }
                else {
                    castSettingState = CastSettingState.COMPLETED;
                }
            }
        });
    }

    private void navigateToFailure() {
        // Called from the worker thread after activation fails.
        postToMainThread(new Runnable() {
            @Override
            public void run() {
                // If isResumed() is false, ERROR is kept so V3 shows the failure screen later.
                if (isResumed()) {
                    dismissExecutingDialog();
                    pushFragmentWithTag(CastSetupFailureFragment.newInstance(deviceId, DeviceUtil.getModelName(deviceModel)), null);
                    castSettingState = CastSettingState.NOT_STARTED;
                }
                else {
                    castSettingState = CastSettingState.ERROR;
                }
            }
        });
    }

    /**
     * A modal progress dialog built from a custom layout with no title; a touch outside the dialog
     * does not close it.
     */
    public static class CastSetupExecutingDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
            b.setMessage(null);

            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(R.layout.s0, null);
            v.setPadding(0, 0, 0, 0);

            b.setView(v);

            Dialog d = b.create();
            // Requested before the dialog is shown, which is when window features must be set.
            d.requestWindowFeature(Window.FEATURE_NO_TITLE);
            d.setCanceledOnTouchOutside(false);
            return d;
        }
    }
}

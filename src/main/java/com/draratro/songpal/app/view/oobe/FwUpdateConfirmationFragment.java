/*
 * Asks the user to confirm a firmware update for one device, starts it on OK, and moves to the
 * execution screen or the failure screen depending on the result. The device id comes from the
 * arguments, and the bus handler fills in the device model and the per-device log once services
 * are bound. startFwUpdate uses the state field to block a second request. The FwUpdate callbacks
 * are posted to the main thread; if the fragment is not resumed at that point, the outcome is
 * parked in state and errorCode and onResume performs the push.
 */
package com.draratro.songpal.app.view.oobe;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.devicesetting.FwUpdate;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.FwupdateConfirmationOobeBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

public class FwUpdateConfirmationFragment extends OobeBaseFragment implements LoggableScreen {

    private static final String TAG = FwUpdateConfirmationFragment.class.getSimpleName();

    /**
     * Count down time [sec] shown in the confirmation message.
     *
     * Replaced by the device's value only if that value is greater than 0.
     */
    private int countdownSeconds = 15;

    private DeviceModel deviceModel;
    private DeviceId deviceId;
    private RemoteDeviceLog remoteDeviceLog;
    /**
     * Valid only from onCreateView to onDestroyView and null elsewhere, so each access checks it.
     */
    private FwupdateConfirmationOobeBinding binding;

    private enum State {
        /**
         * Initial state.
         */
        NOT_STARTED,
        /**
         * The request of FW update is executing.
         */
        FWUPDATE_EXECUTION_STARTING,

        /**
         * Transition to the next screen is waiting.
         */
        WAIT_FOR_TRANSITION_COMPLETED,

        /**
         * Transition to the error screen is waiting.
         */
        WAIT_FOR_TRANSITION_ERROR,
    }

    /**
     * Written in startFwUpdate under the lock, and in the posted runnables and onResume on the
     * main thread. Each of the four pushes resets it to NOT_STARTED.
     */
    private State state = State.NOT_STARTED;

    /**
     * Read only when state is WAIT_FOR_TRANSITION_ERROR, which is set together with this field, so
     * the OTHER default is never what the failure screen receives on that path.
     */
    private FwUpdate.ErrorCode errorCode = FwUpdate.ErrorCode.OTHER;

    private void initView() {
        SpLog.debug(TAG, "initView()");

        final DeviceModel model = deviceModel;
        if (model != null) {
            // Example: a device value of 30 gives a message with 30 seconds, while 0 or a negative
            // value keeps the default of 15. If deviceModel is still null when this runs, the
            // default also stays.
            int count = model.getFwUpdateInfo().getCountdownSeconds();
            if (count > 0) {
                countdownSeconds = count;
            }
        }

        if (binding != null) {
            binding.messageText.setText(getString(R.string.fw_update_confirmation_message, countdownSeconds));
        }

    }

    /**
     * A null deviceId leaves the key out, so the arguments then carry no target id.
     */
    public static FwUpdateConfirmationFragment newInstance(DeviceId deviceId) {
        final FwUpdateConfirmationFragment fragment =
                new FwUpdateConfirmationFragment();
        final Bundle args = new Bundle();
        if (deviceId != null) {
            args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        }
        fragment.setArguments(args);
        return fragment;
    }

    private void readDeviceIdFromBundle() {
        deviceId = getTargetDeviceId();
        SpLog.debug(TAG, "readDeviceIdFromBundle " + " DeviceId: " + deviceId);
    }

    private void startFwUpdate() {
        // The check and the write happen under one lock, so two quick OK taps start only one
        // request: the second tap sees FWUPDATE_EXECUTION_STARTING and returns.
        synchronized (this) {
            if (state == State.FWUPDATE_EXECUTION_STARTING) {
                SpLog.debug(TAG, "FW Update request already done.");
                return;
            }
            state = State.FWUPDATE_EXECUTION_STARTING;
        }

        // The request uses whatever deviceModel the bus handler has set by the time OK is tapped.
        new FwUpdate(deviceModel).updateFirmware(new FwUpdate.Callback() {
            @Override
            public void onError(final FwUpdate.ErrorCode error) {
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {

                        // When isResumed() is false the transition is not made here. The error is kept,
                        // and onResume pushes the failure screen.
                        if (isResumed()) {
                            pushFragmentWithTag(FwUpdateStartFailureFragment.newInstance(deviceId, error), null);
                            // Resetting here also lets a later OK tap, for example after coming
                            // back from the failure screen, start a new request.
                            state = State.NOT_STARTED;
                        } else {
                            state = State.WAIT_FOR_TRANSITION_ERROR;
                            errorCode = error;
                        }
                    }
                });
            }

            @Override
            public void onCompleted() {
                postToMainThread(new Runnable() {
                    @Override
                    public void run() {

                        // A push from a non-resumed fragment is avoided.
                        // WAIT_FOR_TRANSITION_COMPLETED makes onResume push the execution screen,
                        // using the model name and id current at that point.
                        if (isResumed()) {
                            pushFragmentWithTag(FwUpdateStartExecutionFragment.newInstance(DeviceUtil.getModelName(deviceModel), deviceId), null);
                            state = State.NOT_STARTED;
                        } else {
                            state = State.WAIT_FOR_TRANSITION_COMPLETED;
                        }
                    }
                });
            }
        });
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.OOBE_FW_UPDATE_CONFIRMATION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FwupdateConfirmationOobeBinding.inflate(inflater, container, false);
        // Must run before register(this), because onSongPalServicesBound looks up the model and log by
        // deviceId.
        readDeviceIdFromBundle();

        if (binding != null) {
            binding.okButton.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startFwUpdate();
                }
            });
        }

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.fw_update_title);

        // Paired with unregister(this) in onDestroyView. The handler fills deviceModel and remoteDeviceLog.
        BusProvider.getBus().register(this);

        initView();

        registerKeyConsumer();

        if (binding != null) {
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
    public boolean consumeKey() {
        // Called through the consumer registered in onCreateView. It closes the whole activity
        // instead of stepping back, and returning true marks the key as handled.
        getActivity().finish();
        return true;
    }

    @Override
    protected void postToMainThread(Runnable run) {
        // Runs the runnable on the main looper whatever thread the FwUpdate callback arrives on,
        // so the isResumed check, the state writes and the pushes all happen on the main thread,
        // the same thread as onResume.
        new Handler(Looper.getMainLooper()).post(run);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Performs a transition that was deferred because isResumed() was false when the callback ran.
        if (state == State.WAIT_FOR_TRANSITION_COMPLETED) {
            pushFragmentWithTag(FwUpdateStartExecutionFragment.newInstance(DeviceUtil.getModelName(deviceModel), deviceId), null);
            state = State.NOT_STARTED;
        } else if (state == State.WAIT_FOR_TRANSITION_ERROR) {
            pushFragmentWithTag(FwUpdateStartFailureFragment.newInstance(deviceId, errorCode), null);
            state = State.NOT_STARTED;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Prefers the per-device log. Until the bus handler has created it, LoggerWrapper records
        // the entry instead, and onStop follows the same rule.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            SpLog.warn(TAG, "onStart: mLogger == null");
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            SpLog.warn(TAG, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent connectionEvent) {
        // A detached fragment ignores the event, so deviceModel and remoteDeviceLog keep their
        // previous values, possibly null.
        if (isDetached()) {
            return;
        }
        final FoundationService service = connectionEvent.getFoundationService();
        if (service == null) {
            return;
        }
        // The model also supplies the countdown read by initView and the name passed to the
        // execution screen.
        deviceModel = service.getDeviceModel(deviceId);
        remoteDeviceLog = AlUtils.createRemoteDeviceLog(service, deviceId);
    }
}

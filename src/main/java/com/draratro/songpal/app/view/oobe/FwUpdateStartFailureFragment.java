/*
 * Shows why a firmware update request failed and lets the user step back. newInstance packs the
 * device id and the error code into the arguments. onCreateView reads the id before registering on
 * the bus, picks the message from the error code, and wires OK and the key consumer. The
 * services-bound handler creates the per-device log, which onStart and onStop use in place of
 * LoggerWrapper once it exists.
 */
package com.draratro.songpal.app.view.oobe;

import android.os.Bundle;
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
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.FwupdateStartFailureBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

/**
 * Failure screen after a rejected update request. The message depends on the error code, and OK
 * calls onBackPressed on getActivity() instead of finishing.
 */
public class FwUpdateStartFailureFragment extends OobeBaseFragment implements LoggableScreen {

    private static final String TAG = FwUpdateStartFailureFragment.class.getSimpleName();

    /**
     * Set in onCreateView and cleared in onDestroyView; showErrorMessage and the button wiring
     * check it for null.
     */
    private FwupdateStartFailureBinding binding;

    private DeviceId deviceId;

    private RemoteDeviceLog remoteDeviceLog;

    public static FwUpdateStartFailureFragment newInstance(DeviceId deviceId, FwUpdate.ErrorCode errorResult) {
        final FwUpdateStartFailureFragment fragment =
                new FwUpdateStartFailureFragment();
        final Bundle args = new Bundle();
        if (deviceId != null) {
            args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        }
        // Stored even when null; a null code makes showErrorMessage leave the layout text
        // unchanged.
        args.putSerializable("ERROR_RESULT", errorResult);
        fragment.setArguments(args);
        return fragment;
    }

    private void readTargetId() {
        Bundle args = getArguments();
        if(args == null) {
            SpLog.warn(TAG, "Target Id not available");
            return;
        }

        Serializable serializable = args.getSerializable("TARGET_DEVICE_UUID");
        // A missing key or any non-UUID value leaves deviceId null.
        if (!(serializable instanceof UUID)) return;
        UUID uuid = (UUID) serializable;
        deviceId = DeviceId.of(uuid);

    }

    private void showErrorMessage() {
        // Reads the code stored by newInstance. That is the FwUpdate callback's code, either
        // passed directly or held by the confirmation screen until its onResume.
        FwUpdate.ErrorCode errorCode = (FwUpdate.ErrorCode) getArguments().getSerializable("ERROR_RESULT");
        if (binding == null) {
            return;
        }
        if (errorCode == null) {
            return;
        }

        // Example: NO_AC_CONNECTED selects the no-AC text, while OTHER or any other code falls
        // through to the generic failure message.
        switch (errorCode) {
            case NO_AC_CONNECTED:
                binding.text.setText(R.string.fw_update_error_no_ac);
                return;
            default:
                binding.text.setText(R.string.fw_update_failure_message);
                return;
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.OOBE_FW_UPDATE_FAILURE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FwupdateStartFailureBinding.inflate(inflater, container, false);
        // Must run before register(this), because the handler creates the log for deviceId.
        readTargetId();
        BusProvider.getBus().register(this);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.fw_update_title);
        registerKeyConsumer();
        // Runs after inflation, so the binding exists to receive the text.
        showErrorMessage();
        if (binding != null) {
            binding.okButton.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stepping back keeps the activity open, unlike the finish call on the
                    // execution screen. The confirmation screen reset its state to NOT_STARTED
                    // when it pushed this screen, so its OK button can start a new request.
                    getActivity().onBackPressed();
                }
            });
        }

        if (binding != null) {
            return binding.getRoot();
        } else {
            return null;
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the consumer and bus registrations made in onCreateView, so events no longer
        // reach a fragment that has no views.
        unregisterKeyConsumer();
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The log exists only if the bus handler ran before onStart; otherwise the entry goes to
        // LoggerWrapper.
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
            // Logged before super.onStop, the reverse of the order used in onStart.
            remoteDeviceLog.onLeftScreen(this);
        } else {
            SpLog.warn(TAG, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent connectionEvent) {
        // When isDetached() is true, no log is created and onStart/onStop fall back to LoggerWrapper.
        if (isDetached()) {
            return;
        }
        final FoundationService service = connectionEvent.getFoundationService();
        if (service == null) {
            return;
        }

        // Uses the deviceId that readTargetId set, which may be null.
        remoteDeviceLog = AlUtils.createRemoteDeviceLog(service, deviceId);
    }

}

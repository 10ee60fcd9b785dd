/*
 * Shows the multiroom setup step with a formatted description and two buttons. Setup hands the
 * application context and fragment manager to the presenter to launch the Alexa app, and skip asks
 * the presenter to finish. The presenter is injected through setPresenter and terminated in
 * onDestroy. Screen entry and exit are logged only when the fragment was created for the initial
 * setup, against the target device when its id is in the arguments.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.databinding.AlexaInitialSetupMultiroomSetupLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;

import java.util.UUID;

public class AlexaInitialSetupMultiroomSetupFragment extends Fragment implements AlexaInitialSetupMultiroomSetupContract.View, LoggableScreen {
    private static final String TAG = AlexaInitialSetupMultiroomSetupFragment.class.getSimpleName();
    private AlexaInitialSetupMultiroomSetupContract.Presenter presenter;
    private AlexaInitialSetupMultiroomSetupLayoutBinding binding;
    private boolean initialSetup;
    private RemoteDeviceLog remoteDeviceLog;

    public AlexaInitialSetupMultiroomSetupFragment() {
        // empty constructor
    }

    private void onSetupClick(View view) {
        if (presenter != null) {
            presenter.launchAlexaApp(getActivity().getApplicationContext(), getFragmentManager());
        }
    }

    private void onSkipClick(View view) {
        if (presenter != null) {
            presenter.finish();
        }
    }

    /**
     * Both values go into the arguments so they survive recreation; onCreateView reads them back.
     */
    public static AlexaInitialSetupMultiroomSetupFragment newInstance(boolean initialSetup, @NonNull DeviceId targetDeviceId) {
        SpLog.debug(TAG, "newInstance");
        Bundle bundle = new Bundle();
        bundle.putBoolean("initial_setup", initialSetup);
        bundle.putSerializable("target_device_id_uuid", targetDeviceId.getUuid());
        AlexaInitialSetupMultiroomSetupFragment instance = new AlexaInitialSetupMultiroomSetupFragment();
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.ALEXASETUP_ABOUTMRM;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        SpLog.debug(TAG, "onCreateView");

        binding = AlexaInitialSetupMultiroomSetupLayoutBinding.inflate(inflater, container, false);
        if (getArguments() != null) {
            // A missing argument defaults to false, which turns screen logging off.
            initialSetup = getArguments().getBoolean("initial_setup", false);
            final UUID targetDeviceId = (UUID) getArguments().getSerializable("target_device_id_uuid");
            if (targetDeviceId != null) {
                remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(DeviceId.of(targetDeviceId));
            }
        }
        // The description resource is a format string, and this separate string fills its
        // placeholder.
        String descStr = getString(R.string.alexa_multiroom_setup_description_arg);
        binding.message.setText(String.format(getString(R.string.alexa_multiroom_setup_description), descStr));
        binding.button.setOnClickListener(view -> onSetupClick(view));
        binding.secondButton.setOnClickListener(view -> onSkipClick(view));
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        SpLog.debug(TAG, "onDestroy");
        if (presenter != null) {
            presenter.terminate();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(TAG, "onDestroyView");
        // Dropped so that the binding does not hold the destroyed view hierarchy.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        SpLog.debug(TAG, "onStart");

        // Outside initial setup this screen is not logged. onStop follows the same rule, so enter
        // and leave events stay paired.
        if (!initialSetup) {
            return;
        }

        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        SpLog.debug(TAG, "onStop");

        if (!initialSetup) {
            // super.onStop still has to run on this early return.
            super.onStop();
            return;
        }

        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    @Override
    public void setPresenter(AlexaInitialSetupMultiroomSetupContract.Presenter presenter) {
        SpLog.debug(TAG, "setPresenter");
        this.presenter = presenter;
    }
}

/*
 * Shows the screen reached when Cast setup fails, with one next button that continues to the
 * device name editor. It passes on the device id and name from its arguments, which newInstance
 * builds through the base helper and onCreateView reads. Screen entry and exit go to a per-device
 * log once a services connection event has created one, and to the general logger before that. Bus
 * registration lasts from onCreateView to onDestroyView.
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
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.CastsetupFailureBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

/**
 * The fragment for Cast setup failure.
 */
public class CastSetupFailureFragment extends OobeBaseFragment implements LoggableScreen {

    private DeviceId deviceId;
    /**
     * Kept from the latest services event and used only to build remoteDeviceLog.
     */
    private FoundationService foundationService;
    private String deviceName;
    private CastsetupFailureBinding binding;
    private RemoteDeviceLog remoteDeviceLog;

    @Override
    public AlScreen getScreen() {
        return AlScreen.OOBE_NW_SERVICE_SETTING_FAILURE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = CastsetupFailureBinding.inflate(inflater, container, false);

        // Read before the button is wired, so the listener pushes the name editor with these
        // values.
        deviceId = getTargetDeviceId();
        deviceName = getDeviceName();

        BusProvider.getBus().register(this);
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.fk);
        registerKeyConsumer();

        if(binding != null) {
            // A failed setup does not end the flow: the user continues to naming the device.
            binding.nextButton.getRoot().setOnClickListener(view ->
                    openDeviceNameEdit(view)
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
        // Cleared so the inflated views are not held after the view is destroyed.
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Before the first services event, remoteDeviceLog is null and the general logger is used.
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

    private void openDeviceNameEdit(View v) {
        pushFragmentWithTag(DeviceNameEditFragment.newInstance(deviceId, deviceName), null);
    }

    public static CastSetupFailureFragment newInstance(DeviceId deviceId,
                                                       String deviceName) {
        CastSetupFailureFragment fragment = new CastSetupFailureFragment();
        // Unlike the completion screen, no privacy-policy state or URL is stored, so this path
        // never leads to the policy screen.
        fragment.setArguments(OobeBaseFragment.createArgumentsWithName(deviceId, deviceName));
        return fragment;
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Events are ignored once isDetached() holds.
        if (isDetached()) {
            return;
        }
        foundationService = event.getFoundationService();
        // Rebuilt on every event, so the newest service replaces any earlier logger.
        remoteDeviceLog = AlUtils.createRemoteDeviceLog(foundationService, deviceId);
    }
}

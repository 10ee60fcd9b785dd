/*
 * Shows the final setup screen for one device and, when Done is pressed, either opens the firmware
 * update confirmation or finishes setup with the device id as the result. The device id comes from
 * the fragment arguments in onCreateView. The device model and a per-device remote logger arrive
 * later, through the services-connected bus event. Until that event the model is null, so Done
 * finishes directly and screen logging falls back to LoggerWrapper.
 */
package com.draratro.songpal.app.view.oobe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.OobeCompletionBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

/**
 * The Fragment to finish the setup.
 */
public class OobeCompletionFragment extends OobeBaseFragment
    implements LoggableScreen {

    /**
     * Holds a value only between onCreateView and onDestroyView, so the screen does not keep its
     * views after they are destroyed.
     */
    private OobeCompletionBinding binding;

    private DeviceId deviceId;

    /**
     * Set only by onSongPalServicesBound. It stays null if services never connect or the service
     * has no model for the id.
     */
    private DeviceModel deviceModel;

    private RemoteDeviceLog remoteDeviceLog;

    public static OobeCompletionFragment newInstance(DeviceId deviceId) {
        OobeCompletionFragment fragment = new OobeCompletionFragment();
        Bundle arg = OobeBaseFragment.createArguments(deviceId);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * A null model counts as no update needed. For example, if Done is pressed before services
     * connect, setup finishes instead of offering an update.
     */
    private boolean isFwUpdateRequired() {
        if (deviceModel == null) {
            return false;
        }
        return deviceModel.getFwUpdateInfo().isUpdateRequired();
    }

    private void proceed() {
        if (isFwUpdateRequired()) {
            pushFragmentWithTag(FwUpdateConfirmationFragment.newInstance(deviceId), null);
        } else {
            finishWithResult(deviceId);
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.OOBE_COMPLETION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = OobeCompletionBinding.inflate(inflater, container, false);
        RelativeLayout rootView = binding.getRoot();
        deviceId = getTargetDeviceId();
        if (getActivity() != null) {
            SongPalToolbar.setActivityTitleRes(getActivity(), R.string.Qc);
        }

        // Registered after deviceId is read, because the event handler looks up the model by that
        // id. It is unregistered in onDestroyView.
        BusProvider.getBus().register(this);

        registerKeyConsumer();

        binding.doneButton.getRoot().setOnClickListener(this::onNextButtonClicked);
        return rootView;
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
        // Returns true for every key offered through the consumer registered in onCreateView.
        return true;
    }

    private void onNextButtonClicked(View v) {
        proceed();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A per-device logger exists only after services connect. Until then the screen is logged
        // through the generic wrapper.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        // Leaving is logged before super.onStop, using the same choice of logger as onStart.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // A detached fragment ignores the event, and the model and logger keep their previous
        // values.
        if (isDetached()) {
            return;
        }

        FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }

        deviceModel = service.getDeviceModel(deviceId);
        if (deviceModel != null) {
            // The model is marked ready as soon as this screen obtains it.
            deviceModel.setReady();
        }

        remoteDeviceLog =
            AlUtils.createRemoteDeviceLog(service, deviceId);
    }
}

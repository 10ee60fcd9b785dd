/*
 * Shows the update-in-progress screen after the device accepted a firmware update request, naming
 * the device in the title and the message. onCreateView reads the device name and id from the
 * arguments, registers on the bus so the services-bound handler can create the per-device log,
 * fills in the texts and wires OK. onDestroyView undoes the registration and the key consumer.
 * Both OK and the consumed key finish the hosting activity, ending the flow rather than returning
 * to the confirmation screen.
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
import com.draratro.songpal.databinding.FwupdateStartExecutionBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class FwUpdateStartExecutionFragment extends OobeBaseFragment implements LoggableScreen {

    private static final String TAG = FwUpdateStartExecutionFragment.class.getSimpleName();
    private DeviceId deviceId;
    private RemoteDeviceLog remoteDeviceLog;
    private FwupdateStartExecutionBinding binding;

    /**
     * Placeholder that stays only when the fragment has no arguments; otherwise readArguments
     * replaces it with the passed name.
     */
    String deviceName = "{Device Name}";

    /**
     * Bind data to views
     */
    private void bindDeviceName() {
        if (binding != null) {
            binding.titleText.setText(getString(R.string.fw_update_execution_title, deviceName));
            // The same name is passed for both format arguments of the message.
            binding.messageText.setText(getString(R.string.fw_update_execution_message, deviceName, deviceName));
        }
    }

    private void readArguments() {
        Bundle args = getArguments();
        // Without arguments, both the placeholder name and a null deviceId remain.
        if(args == null) {
            SpLog.warn(TAG, "Device name and Target Id not available");
            return;
        }

        // Whatever is stored under this key replaces the placeholder, including a null name if
        // newInstance was given null.
        deviceName = args.getString("DEVICE_NAME");
        Serializable serializable = args.getSerializable("TARGET_DEVICE_UUID");
        // A missing key or a non-UUID value leaves deviceId null; newInstance omits the key when
        // it is given a null id.
        if (!(serializable instanceof UUID)) return;
        UUID uuid = (UUID) serializable;
        deviceId = DeviceId.of(uuid);

    }

    /**
     * The confirmation screen passes the model name from DeviceUtil and the device id it was
     * given.
     */
    public static FwUpdateStartExecutionFragment newInstance(String deviceName, DeviceId deviceId) {
        final FwUpdateStartExecutionFragment fragment =
                new FwUpdateStartExecutionFragment();
        final Bundle args = new Bundle();
        args.putString("DEVICE_NAME", deviceName);
        if (deviceId != null) {
            args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.OOBE_FW_UPDATE_UPDATING;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FwupdateStartExecutionBinding.inflate(inflater, container, false);
        // Must run before register(this) so the handler sees deviceId, and before bindDeviceName so the
        // texts use the passed name.
        readArguments();
        BusProvider.getBus().register(this);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.fw_update_title);

        bindDeviceName();

        registerKeyConsumer();

        if (binding != null) {
            binding.okButton.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Finishes the activity instead of popping back, so the user does not return
                    // to the confirmation screen to request the update again.
                    getActivity().finish();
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
        unregisterKeyConsumer();
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        getActivity().finish();
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the per-device log once the bus handler has created it and otherwise falls back to
        // LoggerWrapper; onStop mirrors this.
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
        // Unlike the confirmation screen, this screen needs no device model, so the handler
        // creates only the log.
        if (isDetached()) {
            return;
        }
        final FoundationService service = connectionEvent.getFoundationService();
        if (service == null) {
            return;
        }

        // deviceId may be null if the arguments held no UUID.
        remoteDeviceLog = AlUtils.createRemoteDeviceLog(service, deviceId);
    }

}

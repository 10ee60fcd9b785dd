/*
 * Shows the screen that reports that the firmware update could not be started, with the message
 * chosen from the error code passed in the arguments bundle. The bundle also carries the device
 * UUID, which the remote logger uses once a services-connection event arrives on the bus; until
 * then screen entry and exit go through LoggerWrapper. OK triggers a back press, and device keys
 * are not claimed.
 */
package com.draratro.songpal.app.view.functions.devicesetting.fwupdate;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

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
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.databinding.FwupdateStartFailureBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class FwUpdateStartFailureFragment extends Fragment implements KeyConsumer, LoggableScreen {
    private static final String logTag = FwUpdateStartFailureFragment.class.getSimpleName();

    private KeyProvider keyProvider;

    private FwupdateStartFailureBinding binding;

    private DeviceId deviceId;

    private RemoteDeviceLog logger;

    /**
     * The error code is stored even when null, and then showErrorMessage leaves the text
     * unchanged; the UUID key is written only for a non-null id.
     */
    public static FwUpdateStartFailureFragment newInstance(DeviceId targetDeviceId,
                                                           FwUpdate.ErrorCode result) {
        final FwUpdateStartFailureFragment f = new FwUpdateStartFailureFragment();
        final Bundle args = new Bundle();
        if (targetDeviceId != null) {
            args.putSerializable("TARGET_DEVICE_UUID", targetDeviceId.getUuid());
        }
        args.putSerializable("ERROR_RESULT", result);
        f.setArguments(args);
        return f;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.SETTINGS_FW_UPDATE_FAILURE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FwupdateStartFailureBinding.inflate(inflater, container, false);
        // Reads only the device id; the error code is read separately in showErrorMessage.
        readArguments();

        // SongPalServicesBus
        BusProvider.getBus().register(this);
        registerKeyConsumer();
        // Must run after inflation, because the message is written into the binding.
        showErrorMessage();
        binding.okButton.getRoot().setOnClickListener(view -> {
            if (getActivity() != null) {
                // A back press leaves this screen and leaves the next step to the activity's back
                // handling.
                getActivity().onBackPressed();
            }
        });
        return binding.getRoot();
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
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (logger != null) {
            logger.onEnteredScreen(this);
        } else {
            SpLog.warn(logTag, "onStart: mLogger == null");
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (logger != null) {
            logger.onLeftScreen(this);
        } else {
            SpLog.warn(logTag, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Events delivered after the fragment has been detached are ignored.
        if (isDetached()) {
            return;
        }
        FoundationService service = event.getFoundationService();
        if (service != null) {
            // A null deviceId is passed through as is when the arguments held no UUID.
            logger = AlUtils.createRemoteDeviceLog(service, deviceId);
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // When the host does not implement KeyProvider, keyProvider stays null and key
        // registration does nothing.
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    private void registerKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
    }

    private void readArguments() {
        final Bundle args = getArguments();
        if (args == null) {
            SpLog.warn(logTag, "Target Id not available");
            return;
        }
        final Serializable targetDeviceId = args.getSerializable("TARGET_DEVICE_UUID");
        // Any missing or non-UUID value leaves deviceId null.
        if (targetDeviceId instanceof UUID) {
            deviceId = DeviceId.of((UUID) targetDeviceId);
        }
    }

    private void unregisterKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
    }

    private void showErrorMessage() {
        // Reads the code straight from the arguments rather than from a field, since readArguments
        // does not keep it.
        FwUpdate.ErrorCode errorCode =
                (FwUpdate.ErrorCode)getArguments().getSerializable("ERROR_RESULT");

        // Without a view or a code the layout's own text is kept.
        if (binding == null || errorCode == null) {
            return;
        }

        // NO_AC_CONNECTED gets its own message; every other code falls through to one shared
        // message.
        switch (errorCode) {
            case NO_AC_CONNECTED:
                binding.text.setText(R.string.p5);
                break;
            default:
                binding.text.setText(R.string.F9);
        }
    }
}

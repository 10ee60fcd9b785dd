/*
 * Shows the screen that tells the user the update has begun, naming the device in the title and
 * twice in the message. The name and device UUID come from the arguments bundle set by
 * newInstance, and the remote logger is created once a services-connection event arrives on the
 * bus. Both the OK button and a consumed key finish the whole activity, so the user never returns
 * to the confirmation screen.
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
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.databinding.FwupdateStartExecutionBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class FwUpdateStartExecutionFragment extends Fragment implements KeyConsumer, LoggableScreen {
    private static final String logTag = FwUpdateStartExecutionFragment.class.getSimpleName();

    private KeyProvider keyProvider;

    private FwupdateStartExecutionBinding binding;

    private DeviceId deviceId;

    private RemoteDeviceLog logger;

    // Default device name
    String deviceName = "{Device Name}";

    /**
     * The name is stored even when null; the UUID key is written only for a non-null id.
     */
    public static FwUpdateStartExecutionFragment newInstance(final String name,
                                                             final DeviceId targetDeviceId) {
        final FwUpdateStartExecutionFragment f = new FwUpdateStartExecutionFragment();
        final Bundle args = new Bundle();
        args.putString("DEVICE_NAME", name);
        if (targetDeviceId != null) {
            args.putSerializable("TARGET_DEVICE_UUID", targetDeviceId.getUuid());
        }
        f.setArguments(args);
        return f;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.SETTINGS_FW_UPDATE_UPDATING;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FwupdateStartExecutionBinding.inflate(inflater, container, false);
        // Arguments must be read before updateViews so the passed name replaces the placeholder.
        readArguments();

        // SongPalServicesBus
        BusProvider.getBus().register(this);
        // Runs right after inflation, so binding is non-null here and both texts are filled.
        updateViews();
        registerKeyConsumer();
        // Finishing the activity closes the whole flow instead of popping back to the confirmation
        // screen.
        binding.okButton.getRoot().setOnClickListener(view -> {
            if (getActivity() != null) {
                getActivity().finish();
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
        if (getActivity() != null) {
            getActivity().finish();
        }
        return true;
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
        // A null deviceId is passed through as is when the arguments held no UUID.
        if (service != null) {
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

    /**
     * The title formats the name once and the message formats it twice, filling both placeholders.
     */
    private void updateViews() {
        if (binding != null) {
            binding.titleText.setText(getString(R.string.n5, deviceName));
            binding.messageText.setText(getString(R.string.o5, deviceName, deviceName));
        }
    }

    private void readArguments() {
        final Bundle args = getArguments();
        if (args == null) {
            SpLog.warn(logTag, "Device name and Target Id not available");
            return;
        }
        // The placeholder survives only when the bundle itself is null; a bundle without
        // DEVICE_NAME sets deviceName to null.
        deviceName = args.getString("DEVICE_NAME");

        final Serializable targetDeviceId = args.getSerializable("TARGET_DEVICE_UUID");
        if (targetDeviceId instanceof UUID) {
            deviceId = DeviceId.of((UUID) targetDeviceId);
        }
    }

    private void unregisterKeyConsumer() {
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
    }
}

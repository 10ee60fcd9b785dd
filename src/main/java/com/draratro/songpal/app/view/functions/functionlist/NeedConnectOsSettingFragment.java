/*
 * Shows a screen asking the user to connect a device in the system Bluetooth settings, then hands
 * over to the DJ plugin app once that device connects. The arguments carry the device's Bluetooth
 * address and device UUID. Tapping the frame opens the OS Bluetooth settings. A bus event for an
 * A2DP connection whose device name matches the address launches the plugin and sets a flag. The
 * next onResume consumes that flag and presses back to leave this screen. Entering and leaving the
 * screen are logged through the device log, or through the global logger when there is no device
 * id.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.addapps.AppLauncherUtil;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.A2dpConnectionChangeEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlFeature;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.PluginType;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.NeedConnectOsSettingLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class NeedConnectOsSettingFragment extends Fragment implements LoggableScreen {

    private static final String TAG = "NeedConnectOsSettingFragment";

    /**
     * Set in onCreateView and cleared in onDestroyView. Code that runs later must check it for
     * null.
     */
    private NeedConnectOsSettingLayoutBinding binding;

    /**
     * Compared with A2dpConnectionChangeEvent.getDeviceName() to pick out the device this screen
     * waits for.
     */
    private String targetAddress;
    private DeviceId deviceId;
    private RemoteDeviceLog remoteLog;
    /**
     * True only between launching the plugin app and the next onResume.
     */
    private boolean waitingForReturn = false;

    private void onSettingsClick(View view) {
        openBluetoothSettings();
    }

    /**
     * Stores the address under "target_bdaddress" and the device UUID under
     * "target_device_id_uuid". deviceId must not be null because getUuid is called on it.
     */
    public static NeedConnectOsSettingFragment newInstance(String inputAddress, DeviceId deviceId) {
        NeedConnectOsSettingFragment fragment = new NeedConnectOsSettingFragment();
        Bundle args = new Bundle();
        args.putString("target_bdaddress", inputAddress);
        args.putSerializable("target_device_id_uuid", deviceId.getUuid());
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Open the Bluetooth Settings screen.
     */
    private void openBluetoothSettings() {
        if (remoteLog != null) {
            remoteLog.onUiPartSelected(AlUiPart.FIESTABLE_JUMP_TO_OS_BT_SETTING);
        }

        Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
        // NEW_TASK is added to the settings intent before it is started from the view's context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // binding is null after onDestroyView has cleared it. A click at that point starts nothing.
        if (binding != null && binding.getRoot() != null) {
            binding.getRoot().getContext().startActivity(intent);
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.NEED_CONNECT_OS_SETTING;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = NeedConnectOsSettingLayoutBinding.inflate(inflater, container, false);
        // Bus events are received only between onCreateView and onDestroyView, so a connection
        // that happens outside that span is not acted on.
        BusProvider.getBus().register(this);

        // Clears the activity title while this screen is shown.
        SongPalToolbar.setActivityTitleText(getActivity(), "");

        if (getArguments() != null) {
            targetAddress = getArguments().getString("target_bdaddress");
            Serializable serializableExtra = getArguments().getSerializable("target_device_id_uuid");
            DeviceId deviceId = null;
            // Only a UUID argument produces a DeviceId. Otherwise both deviceId and remoteLog stay
            // null, and screen logging falls back to LoggerWrapper.
            if (serializableExtra instanceof UUID) {
                deviceId = DeviceId.of((UUID) serializableExtra);
            }
            this.deviceId = deviceId;
            if (this.deviceId != null) {
                remoteLog = AlUtils.createRemoteDeviceLogForId(this.deviceId);
            }
        }
        if (binding != null) {
            binding.thirdFrame.setOnClickListener(v -> onSettingsClick(v));
        }
        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (waitingForReturn) {
            // Returned after launching the plugin app
            waitingForReturn = false;
            if (getActivity() != null) {
                // Leaves this screen through the activity's back dispatcher once the user comes
                // back from the plugin app.
                getActivity().getOnBackPressedDispatcher().onBackPressed();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        SpLog.debug(TAG, "onStart");
        // action log remote device
        if (remoteLog != null) {
            // Entering here pairs with leaving in onStop, and both use the same logger choice.
            remoteLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        SpLog.debug(TAG, "onStop");
        // action log remote device
        if (remoteLog != null) {
            remoteLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }

        super.onStop();
    }

    @Subscribe
    public void onA2dpConnectionChangeEvent(A2dpConnectionChangeEvent event) {
        // Events for other devices return here. If targetAddress is null, equals returns false, so
        // every event is ignored.
        if (!event.getDeviceName().equals(targetAddress)) {
            return;
        }
        SpLog.debug(TAG, "onA2dpConnectionChangeEvent (For Fiestable)");
        Context context = getContext();
        if (context == null) {
            SpLog.warn(TAG, "Failed to launch Fiestable because activityContext is null");
            return;
        }
        if (remoteLog != null) {
            // The manual-pairing feature is recorded as finished before the plugin app is
            // launched.
            remoteLog.featureFinished(AlFeature.DJ_CONNECT_MANUAL_BT_PAIR);
        }
        AppLauncherUtil.launchPluginApp(context, PluginType.DJ, false);
        // Set only after the launch call, so the next onResume treats resuming as the return from the
        // plugin app.
        waitingForReturn = true;
    }
}

/*
 * Shows a dialog whose message contains one clickable phrase. Tapping the phrase gathers the
 * target device's group, Wi-Fi and BT connection state and starts a LaunchConciergeTask for help,
 * then dismisses the dialog. The device id travels as a UUID in the fragment arguments and is read
 * back when the dialog is built. The FoundationService arrives through an event-bus event while
 * the fragment is registered between onCreateView and onDestroyView. Until that event arrives,
 * tapping the phrase only dismisses the dialog.
 */
package com.draratro.songpal.app.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.concierge.ConciergeController;
import com.draratro.songpal.app.controller.concierge.ConciergeRequestHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.concierge.LaunchConciergeTask;
import com.draratro.songpal.databinding.SourceDialogBinding;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.Set;
import java.util.UUID;

/**
 * Show source dialog fragment
 */
public class SourceDialogFragment extends DialogFragment {
    /**
     * Set in onCreateDialog from the arguments; stays null when no UUID was stored.
     */
    private DeviceId deviceId;
    private SourceDialogBinding binding;
    private static final String DEVICE_ID_KEY = "target_device_id_uuid";
    /**
     * Null until onSongPalServicesBound delivers a service.
     */
    FoundationService foundationService;

    public static SourceDialogFragment newInstance(DeviceId deviceId) {
        Bundle args = new Bundle();
        // deviceId must be non-null because getUuid() is called on it. Only the UUID is stored, as
        // a Serializable, so it survives fragment recreation and is rebuilt with DeviceId.of.
        args.putSerializable(DEVICE_ID_KEY, deviceId.getUuid());
        SourceDialogFragment dialog = new SourceDialogFragment();
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Both parameters are ignored; the button only dismisses the fragment.
     */
    private void onDialogButtonClicked(DialogInterface dialog, int id) {
        dismiss();
    }

    private void launchConciergeHelp() {
        // Nothing is gathered or launched unless both the service and its foundation exist.
        if (foundationService != null && foundationService.getFoundation() != null) {
            DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
            Device connectedDevice = null;
            if (deviceModel != null) {
                connectedDevice = deviceModel.getDevice();
            }

            // This local has the same value as the field and is used only to read the device
            // registry.
            FoundationService foundationService = this.foundationService;
            Set<String> deviceNames = ConciergeController.collectDeviceNames(foundationService.getFoundation().getDeviceRegistry());
            ConciergeContextData contextData = new ConciergeContextData(ConciergeContextData.ContextType.TYPE_HELP, ConciergeContextData.Screen.DASHBOARD, LoggerWrapper.getSessionId());
            contextData.setGroupStatus(ConciergeController.getDeviceGroupStatus(this.foundationService, deviceId));
            // Wi-Fi counts as connected only when a device model was found and its device reports
            // an active connection; a missing device gives NOT_CONNECTED.
            if (connectedDevice != null && connectedDevice.hasActiveConnection()) {
                contextData.setWifiConnectionStatus(ConciergeContextData.DeviceWifiConnectionStatus.CONNECTED);
            } else {
                contextData.setWifiConnectionStatus(ConciergeContextData.DeviceWifiConnectionStatus.NOT_CONNECTED);
            }
            if (connectedDevice != null && connectedDevice.hasTandemConnection()) {
                contextData.setBtConnectionStatus(ConciergeContextData.DeviceBtConnectionStatus.CONNECTED);
            } else {
                contextData.setBtConnectionStatus(ConciergeContextData.DeviceBtConnectionStatus.NOT_CONNECTED);
            }
            // With no device id the helper stays null, and the task is still started with it.
            ConciergeRequestHelper helper = null;
            if (deviceId != null) {
                helper = new ConciergeRequestHelper(this.foundationService, deviceId, ConciergeRequestHelper.RequestType.HELP);
            }
            // No task starts when getActivity() returns null.
            if (getActivity() != null) {
                // The hosting activity must be a ScreenActivity, otherwise this cast throws
                // ClassCastException.
                new LaunchConciergeTask(helper, deviceNames, contextData, (ScreenActivity) getActivity()).start();
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without getActivity() the base dialog is returned, with no device id and no content.
        if (getActivity() == null) {
            return super.onCreateDialog(savedInstanceState);
        }
        Bundle args = getArguments();
        if (args != null) {
            Serializable uuid = args.getSerializable(DEVICE_ID_KEY);
            // instanceof is also false for a missing key, so deviceId keeps its previous value in
            // that case.
            if (uuid instanceof UUID) {
                deviceId = DeviceId.of((UUID) uuid);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        binding = SourceDialogBinding.inflate(LayoutInflater.from(getContext()));
        RelativeLayout dialogView = binding.getRoot();

        String conciergeStr = getString(R.string.Ei);
        // conciergeStr is formatted into totalStr, so the span covers its first occurrence. For
        // example, if the phrase has 9 characters and first appears at index 4, the span runs from
        // 4 to 13.
        String totalStr = getString(R.string.G9, getString(R.string.Ei));

        final SpannableString ss = new SpannableString(totalStr);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                launchConciergeHelp();
                // The dialog is dismissed even when launchConciergeHelp returned without starting
                // a task.
                dismiss();
            }
        }, totalStr.indexOf(conciergeStr), totalStr.indexOf(conciergeStr) + conciergeStr.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        if (binding != null) {
            binding.textView.setText(ss);
            // LinkMovementMethod is what routes taps on the text to the ClickableSpan; without it
            // the phrase would not respond.
            binding.textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        builder.setNegativeButton(R.string.B1, this::onDialogButtonClicked);
        builder.setView(dialogView);

        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView(); the two calls must stay paired.
        BusProvider.getBus().register(this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        // Cleared so the fragment no longer holds the view tree after onDestroyView().
        binding = null;
        super.onDestroyView();
    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        // The service is kept only while isDetached() returns false.
        if (isDetached()) {
            return;
        }

        foundationService = event.getFoundationService();
    }
}

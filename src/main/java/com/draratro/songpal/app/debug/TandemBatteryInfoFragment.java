/*
 * Debug screen that prints battery details for one device as plain text. newInstance stores the
 * device UUID in the arguments, and the fragment stays registered with the Otto event bus while
 * its view exists. When a SongPalServicesConnectionEvent arrives, the fragment turns the UUID back
 * into a DeviceId, asks the event's FoundationService for that device's model and renders the
 * text. The output lists three Tandem capability flags, then one section for each of the main,
 * left and right battery records that is present. Nothing is shown until such an event is
 * delivered while the fragment is registered.
 */
package com.draratro.songpal.app.debug;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.BatteryInformation;
import com.draratro.songpal.app.model.device.BatteryInformationManager;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.DebugTandemBatteryInfoLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.squareup.otto.Subscribe;

import java.util.UUID;

/**
 * TandemのBattery情報を表示する画面
 */
public class TandemBatteryInfoFragment extends Fragment {

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private DebugTandemBatteryInfoLayoutBinding binding;

    /**
     * Appends eight fields in a fixed order, each as "[Label] value" followed by a blank line.
     * Values go through StringBuilder.append, so objects print through their string form and a
     * null reference prints as "null".
     */
    private void appendBatteryInfo(@NonNull final StringBuilder sb, @NonNull final BatteryInformation batteryInformation) {
        sb.append("[StaminaMode] ");
        sb.append(batteryInformation.getStaminaMode());
        sb.append("\n\n");
        sb.append("[BatteryLevel] ");
        sb.append(batteryInformation.getBatteryLevel());
        sb.append("\n\n");
        sb.append("[ChargingStatus] ");
        sb.append(batteryInformation.getChargingStatus());
        sb.append("\n\n");
        sb.append("[ConnectingStatus] ");
        sb.append(batteryInformation.getConnectingStatus());
        sb.append("\n\n");
        sb.append("[ChargeCompletionMessageType] ");
        sb.append(batteryInformation.getChargeCompletionMessageType());
        sb.append("\n\n");
        sb.append("[ChargeCompletionTime] ");
        sb.append(batteryInformation.getChargeCompletionTime());
        sb.append("\n\n");
        sb.append("[BatteryEstimationMessageType] ");
        sb.append(batteryInformation.getBatteryEstimationMessageType());
        sb.append("\n\n");
        sb.append("[BatteryEstimationTime] ");
        sb.append(batteryInformation.getBatteryEstimationTime());
        sb.append("\n\n");
    }

    /**
     * Returns null when there are no arguments or no UUID under the key. The key must match the
     * one newInstance writes.
     */
    private DeviceId getTargetDeviceId() {
        if (getArguments() == null) {
            return null;
        }

        final UUID deviceId = (UUID) getArguments().getSerializable("key_target_device_id_uuid");
        if (deviceId == null) {
            return null;
        }
        return DeviceId.of(deviceId);
    }

    /**
     * Stores only the UUID, which getTargetDeviceId reads back. A fragment made with the plain
     * constructor has no arguments, so its event handler finds no target and never renders.
     */
    public static TandemBatteryInfoFragment newInstance(@NonNull final DeviceId deviceId) {
        final Bundle args = new Bundle();
        args.putSerializable("key_target_device_id_uuid", deviceId.getUuid());
        final TandemBatteryInfoFragment fragment = new TandemBatteryInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the whole text first, then writes it to the view once. The three capability flags are
     * read from the device's Tandem when one exists; otherwise a not-acquired line takes their
     * place.
     */
    private void showBatteryInfo(@NonNull final DeviceModel deviceModel) {
        final StringBuilder sb = new StringBuilder();

        final Tandem tandem = deviceModel.getDevice().getTandem();
        if (tandem != null) {
            sb.append("[BatteryInfoSupported] ");
            sb.append(tandem.getCapability().isPaired());
            sb.append("\n\n");
            sb.append("[ChargeCompletionSupported] ");
            sb.append(tandem.getCapability().isLocked());
            sb.append("\n\n");
            sb.append("[BatteryEstimationSupported] ");
            sb.append(tandem.getCapability().isActive());
            sb.append("\n\n");
        } else {
            sb.append("Tandem capability is not acquired.");
            sb.append("\n\n");
        }

        final BatteryInformationManager batteryInformationManager = deviceModel.getBatteryInformationManager();
        final @Nullable BatteryInformation mainBatteryInformation  = batteryInformationManager.getMainInfo();
        final @Nullable BatteryInformation leftBatteryInformation  = batteryInformationManager.getLeftInfo();
        final @Nullable BatteryInformation rightBatteryInformation = batteryInformationManager.getRightInfo();

        // Each of the three records is optional and printed on its own. A device reporting only
        // left and right gets two sections and no single section, and the not-acquired line is
        // added only when all three are null.
        if (mainBatteryInformation != null) {
            sb.append("Single Battery Info");
            sb.append("\n\n");
            appendBatteryInfo(sb, mainBatteryInformation);
        }

        if (leftBatteryInformation != null) {
            sb.append("Group left Battery Info");
            sb.append("\n\n");
            appendBatteryInfo(sb, leftBatteryInformation);
        }

        if (rightBatteryInformation != null) {
            sb.append("Group Right Battery Info");
            sb.append("\n\n");
            appendBatteryInfo(sb, rightBatteryInformation);
        }

        if (mainBatteryInformation == null && leftBatteryInformation == null && rightBatteryInformation == null) {
            sb.append("Battery Info is not acquired.");
            sb.append("\n\n");
        }

        // The text is built even when the view is gone, but it is written only while the binding
        // exists.
        if (binding != null) {
            binding.batteryInfoText.setText(sb.toString());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DebugTandemBatteryInfoLayoutBinding.inflate(inflater, container, false);

        // Sets the title only when the fragment is attached to an activity.
        if (getActivity() != null) {
            SongPalToolbar.setActivityTitleRes(getActivity(), R.string.debug_tandem_battery_info);
        }

        // Registers after inflation, so a delivered event finds the binding already set.
        // onDestroyView undoes this, pairing each registration with one unregistration.
        BusProvider.getBus().register(this);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        // Unregisters before clearing the binding, matching the register call in onCreateView.
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    /**
     * Otto calls this for each posted SongPalServicesConnectionEvent while the fragment is
     * registered. If the fragment is detached, or the service, target id or device model is
     * missing, the handler ends quietly and nothing is shown.
     */
    @Subscribe
    public void onSongPalServicesBound(@NonNull SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }

        final FoundationService foundationService = event.getFoundationService();
        if (foundationService != null) {
            final DeviceId targetDeviceId = getTargetDeviceId();
            if (targetDeviceId != null) {
                final DeviceModel deviceModel = foundationService.getDeviceModel(targetDeviceId);
                if (deviceModel != null) {
                    showBatteryInfo(deviceModel);
                }
            }
        }
    }
}

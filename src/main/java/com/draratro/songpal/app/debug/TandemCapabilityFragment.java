/*
 * Debug screen that prints a device's Tandem Capability as labeled text. It follows the same flow
 * as the battery screen: newInstance stores the device UUID in the arguments, and the fragment
 * listens on the Otto bus while its view exists. A SongPalServicesConnectionEvent then leads
 * through FoundationService to the DeviceModel and its Tandem. showCapability writes one "[Label]
 * value" entry per field, using helpers that format the protocol version and source numbers as
 * hex. Labels are printed as they stand, next to whichever field the code reads.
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
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.DebugTandemCapabilityFragmentBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceInfo;
import com.draratro.songpal.tandemfamily.tandem.Capability;
import com.squareup.otto.Subscribe;

import java.util.UUID;

/**
 * TandemのCapabilityを表示する画面
 */
public class TandemCapabilityFragment extends Fragment {

    /**
     * Non-null only while the view exists; showCapability checks it before writing.
     */
    private DebugTandemCapabilityFragmentBinding binding;

    /**
     * Returns null when the arguments or the UUID under the shared key are missing.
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
     * Works on the lowercase hex digits of protocolVersion: 0x1020 gives "1020" and then "1.02.0",
     * and 0x10203 gives "1.02.03". The hex string needs at least three digits, which means a value
     * of 0x100 or more, or substring throws.
     */
    private String formatProtocolVersion(@NonNull final Capability capability) {
        // 16進表記を「先頭1桁.次の2桁.残り」の形式にする
        final String protocolVersionStr = Integer.toHexString(capability.protocolVersion);
        return protocolVersionStr.substring(0, 1) + "." + protocolVersionStr.substring(1, 3) + "." + protocolVersionStr.substring(3);
    }

    /**
     * A byte of -1 is the unsigned value 0xFF and is written as "0xFF". Other values go through
     * Integer.toHexString after widening to int, so 10 prints as "a" with no prefix and -2 prints
     * as "fffffffe".
     */
    private String formatSourceNumber(@NonNull final SourceInfo sourceInfo) {
        final byte sourceNumber = sourceInfo.sourceNumber;
        if (-1 == sourceNumber) {
            return "0xFF";
        }
        return Integer.toHexString(sourceNumber);
    }

    /**
     * Same argument layout as the battery screen: only the UUID is stored, under the key
     * getTargetDeviceId reads.
     */
    public static TandemCapabilityFragment newInstance(@NonNull final DeviceId deviceId) {
        final Bundle args = new Bundle();
        args.putSerializable("key_target_device_id_uuid", deviceId.getUuid());
        final TandemCapabilityFragment fragment = new TandemCapabilityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds every entry in a fixed order and sets the text once at the end. Each entry is a
     * bracketed label, a space, the value and a blank line.
     */
    private void showCapability(@NonNull final Capability capability) {
        final StringBuilder sb = new StringBuilder();

        sb.append("[BluetoothDeviceName] ");
        sb.append(capability.modelName);
        sb.append("\n\n");

        sb.append("[UniqueID] ");
        sb.append(capability.firmwareVersion);
        sb.append("\n\n");

        sb.append("[BluetoothAddress] ");
        sb.append(capability.serialNumber);
        sb.append("\n\n");

        sb.append("[ProtocolVersion] ");
        sb.append(formatProtocolVersion(capability));
        sb.append("\n\n");

        sb.append("[CapabilityCounter] ");
        sb.append(capability.capabilityFlags);
        sb.append("\n\n");

        sb.append("[VersionNumber] ");
        sb.append(capability.deviceName);
        sb.append("\n\n");

        sb.append("[ModelInfo] ");
        sb.append(capability.modelInfo.toString());
        sb.append("\n\n");

        // Sources are written one per line with a trailing comma each; a list holding ids A and B
        // with numbers -1 and 1 gives "{id: A, sourceNumber: 0xFF}, " and then "{id: B,
        // sourceNumber: 1}, ". An empty list leaves only the heading, and a bare newline closes
        // the block.
        sb.append("[SourceInfo]");
        sb.append("\n");
        for (final SourceInfo sourceInfo : capability.sources) {
            sb.append("{id: ");
            sb.append(sourceInfo.sourceId.toString());
            sb.append( ", ");
            sb.append("sourceNumber: ");
            sb.append(formatSourceNumber(sourceInfo));
            sb.append("}");
            sb.append( ", ");
            sb.append("\n");
        }

        sb.append("\n");

        sb.append("[GroupMode] ");
        sb.append(capability.groupMode.toString());
        sb.append("\n\n");

        sb.append("[CurrentOutPutChannel] ");
        sb.append(capability.featureCode);
        sb.append("\n\n");

        sb.append("[NumberOfOutputChannels] ");
        sb.append(capability.connectMode);
        sb.append("\n\n");

        sb.append("[A2dpConnectionDeviceAddressSupported] ");
        sb.append(capability.supportsAutoPlay);
        sb.append("\n\n");

        sb.append("[ConciergeDataSupported] ");
        sb.append(capability.supportsStandby);
        sb.append("\n\n");

        sb.append("[NetworkHelpSupported] ");
        sb.append(capability.supportsVolumeSync);
        sb.append("\n\n");

        sb.append("[BtMcCommandsSupported] ");
        sb.append(capability.supportsDualMode);
        sb.append("\n\n");

        sb.append("[BtMcSupported] ");
        sb.append(capability.supportsSoundField);
        sb.append("\n\n");

        sb.append("[BtBcSupported] ");
        sb.append(capability.supportsMultiConnect);
        sb.append("\n\n");

        sb.append("[BtSpSupported] ");
        sb.append(capability.supportsGroupSync);
        sb.append("\n\n");

        sb.append("[BtPcSupported] ");
        sb.append(capability.supportsEqualizer);
        sb.append("\n\n");

        sb.append("[BtFwUpdateSupported] ");
        sb.append(capability.supportsLipSync);
        sb.append("\n\n");

        sb.append("[AlexaFollowerSupported] ");
        sb.append(capability.supportsNightMode);
        sb.append("\n\n");

        // These last three entries read the same isPaired, isLocked and isActive getters that the
        // battery screen prints under the same labels.
        sb.append("[BatteryInfoSupported] ");
        sb.append(capability.isPaired());
        sb.append("\n\n");

        sb.append("[ChargeCompletionSupported] ");
        sb.append(capability.isLocked());
        sb.append("\n\n");

        sb.append("[BatteryEstimationSupported] ");
        sb.append(capability.isActive());
        sb.append("\n\n");

        if (binding != null) {
            binding.capabilityText.setText(sb.toString());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = DebugTandemCapabilityFragmentBinding.inflate(inflater, container, false);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.debug_tandem_capability);

        // Registers only after the binding exists; onDestroyView unregisters.
        BusProvider.getBus().register(this);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    /**
     * Runs for each posted connection event while the fragment is registered. It returns without
     * output when detached, or when the service, target id, device model or Tandem is missing.
     */
    @Subscribe
    public void onSongPalServicesBound(@NonNull SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }

        // The service is taken from each event rather than stored, so every event looks the device
        // model up again.
        final FoundationService foundationService = event.getFoundationService();
        if (foundationService != null) {
            final DeviceId targetDeviceId = getTargetDeviceId();
            if (targetDeviceId != null) {
                final DeviceModel deviceModel = foundationService.getDeviceModel(targetDeviceId);
                if (deviceModel != null && deviceModel.getDevice().getTandem() != null) {
                    // The device's Tandem may not be acquired yet, so it is checked before reading.
                    showCapability(deviceModel.getDevice().getTandem().getCapability());
                }
            }
        }
    }
}

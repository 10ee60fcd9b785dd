/*
 * Shows a setup step that offers Wi-Fi setup (through a plain Wi-Fi card or an Alexa card) and
 * Bluetooth pairing for the target device, and opens the matching guide screen. Which cards show
 * is decided only when a SongPalServicesConnectionEvent delivers the FoundationService over the
 * bus; until then the cards keep their layout visibility. Card clicks go through static handlers
 * to private methods, which build a BleSetupGuideFragment with a setup action and push it under
 * the tag "ADDDEVICE_STEP_GUIDE". Bus and key-consumer registration happen in onCreateView and are
 * undone in onDestroyView, and binding is null outside that span, so the update methods check it.
 */
package com.draratro.songpal.app.view.oobe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.storage.BtAddressPreference;
import com.draratro.songpal.app.util.IAUtil;
import com.draratro.songpal.app.util.WifiUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.ConnectNetworkOrBtLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.spble.BleCapability;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

public class ConnectNetworkOrBtFragment extends OobeBaseFragment implements OutOfBackStack {
    private static final String logTag = ConnectNetworkOrBtFragment.class.getSimpleName();

    private ConnectNetworkOrBtLayoutBinding binding;

    private FoundationService foundationService;

    // SongPalServicesConnectionEvent receiver
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // The event can arrive while the fragment is detached; in that case nothing is stored and
        // no card is touched.
        if (isDetached()) {
            return;
        }
        // Stored before the updates because both reach the device model through getDeviceModel,
        // which returns null while this field is null.
        foundationService = event.getFoundationService();
        updateAlexaVisibility();
        updateCapabilityVisibility();
    }

    public static ConnectNetworkOrBtFragment newInstance(DeviceId deviceId) {
        ConnectNetworkOrBtFragment fragment = new ConnectNetworkOrBtFragment();

        // The device id travels in the arguments bundle built by the base class's createArguments,
        // so it survives fragment re-creation.
        Bundle args = createArguments(deviceId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = ConnectNetworkOrBtLayoutBinding.inflate(inflater, container, false);
        // Registered here so the service event can only reach onSongPalServicesBound while a view
        // exists; onDestroyView unregisters it.
        BusProvider.getBus().register(this);
        if (getActivity() != null) {
            SongPalToolbar.setActivityTitleRes(getActivity(), R.string.g7);
        }
        registerKeyConsumer();

        if (binding != null){
            // The Alexa card and the Wi-Fi card share one handler, so either leads to the same
            // Wi-Fi setup guide.
            binding.alexaCard.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleWifiSetupClick(ConnectNetworkOrBtFragment.this);
                }
            });
            binding.wifiCard.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleWifiSetupClick(ConnectNetworkOrBtFragment.this);
                }
            });
            binding.btCard.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBtPairingClick(ConnectNetworkOrBtFragment.this);
                }
            });
        }

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        unregisterKeyConsumer();
        binding = null;
        super.onDestroyView();
    }

    /**
     * Static entry point that takes the fragment explicitly; the click listeners call through it.
     */
    static void handleWifiSetupClick(ConnectNetworkOrBtFragment fragment) {
        fragment.showWifiSetupGuide();
    }

    private void showWifiSetupGuide() {
        // check if wifi enabled
        if (WifiUtil.isWifiEnabled()) {
            DeviceId deviceId = getTargetDeviceId();
            if (deviceId == null) {
                // Without a target id there is nothing to guide, so the click only logs and does
                // nothing else.
                SpLog.warn(logTag,"Target DeviceId is not found.");
                return;
            }

            BleSetupGuideFragment fragment = BleSetupGuideFragment.newInstanceWithFlag(
                    deviceId, DeviceModel.SetupAction.BLE_SETUP_WIFI_CONNECTION,
                    true, true);
            String tag = "ADDDEVICE_STEP_GUIDE";
            pushFragmentWithTag(fragment, tag);
        } else {
            OkDialogFragment fragment = new OkDialogFragment.Builder(R.string.o2)
                    .build();
            fragment.show(getChildFragmentManager(), null);
        }
    }

    static void handleBtPairingClick(ConnectNetworkOrBtFragment fragment) {
        fragment.showBtPairingGuide();
    }

    private void showBtPairingGuide() {
        DeviceId deviceId = getTargetDeviceId();
        if (deviceId == null) {
            SpLog.warn(logTag,"Target DeviceId is not found.");
            return;
        }

        // Transition to BleSetupGuide
        BleSetupGuideFragment fragment = BleSetupGuideFragment.newInstanceWithFlag(
                deviceId,
                (BtAddressPreference.hasMobileBtAddress()) ? DeviceModel.SetupAction.BLE_SETUP_BT_AUTO_PAIRING : DeviceModel.SetupAction.BLE_SETUP_BT_MANUAL_PAIRING,
                true, true);
        String tag = "ADDDEVICE_STEP_GUIDE";
        pushFragmentWithTag(fragment, tag);
    }

    /**
     * Returns null both when the service is not bound yet and when no target id exists; both
     * callers treat null as a reason to hide cards.
     */
    private DeviceModel getDeviceModel() {
        if (foundationService == null) {
            SpLog.debug(logTag,"getDeviceModel() FoundationService is null.");
            return null;
        }

        DeviceId deviceId = getTargetDeviceId();
        if (deviceId == null) {
            SpLog.debug(logTag, "getDeviceModel() DeviceId is null.");
            return null;
        }

        return foundationService.getDeviceModel(deviceId);
    }

    private void updateCapabilityVisibility() {
        DeviceModel deviceModel = getDeviceModel();
        // Checked after the lookup because the event may come after onDestroyView has cleared
        // binding.
        if (binding == null) {
            return;
        }
        if (deviceModel == null) {
            // With no model known, the Bluetooth card is hidden rather than left in its layout
            // state.
            binding.btCard.getRoot().setVisibility(View.GONE);
            return;
        }

        // Check Model supports BT Pairning
        BleCapability bleCap = deviceModel.getDevice().getCapability().getBleCapability();
        if (bleCap == null){
            binding.btCard.getRoot().setVisibility(View.GONE);
            return;
        }

        // The Bluetooth card is visible only for a broadcast-capable BLE capability; a null
        // capability or false flag hides it.
        if (bleCap.getBroadcastCapable()){
            binding.btCard.getRoot().setVisibility(View.VISIBLE);
        } else {
            binding.btCard.getRoot().setVisibility(View.GONE);
        }
    }

    private void updateAlexaVisibility() {
        DeviceModel deviceModel = getDeviceModel();
        if (binding == null) {
            return;
        }

        // The Alexa card stays only when the model has ALEXA_FOLLOWER or ALEXA_MASTER; either one
        // alone is enough.
        if (deviceModel == null || !(deviceModel.hasModelFeature(DeviceModel.ModelFeature.ALEXA_FOLLOWER)
                || deviceModel.hasModelFeature(DeviceModel.ModelFeature.ALEXA_MASTER))) {
            binding.alexaCard.getRoot().setVisibility(View.GONE);
            return;
        }

        // Once the Alexa card is kept, the plain Wi-Fi card is hidden, so only one Wi-Fi entry is
        // shown; otherwise the Wi-Fi card keeps its layout visibility.
        binding.wifiCard.getRoot().setVisibility(View.GONE);

        String modelName = deviceModel.getDevice().getCapability().getModelName();
        // The status line reads R.string.j2 when IAUtil rejects the model name and R.string.k2
        // when it accepts it.
        if (!IAUtil.isSupportedModel(modelName)) {
            binding.alexaCard.statusText.setText(R.string.j2);
            return;
        }
        binding.alexaCard.statusText.setText(R.string.k2);
    }
}

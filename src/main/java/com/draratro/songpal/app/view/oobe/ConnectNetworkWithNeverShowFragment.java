/*
 * Shows a Wi-Fi setup step with a "never show" checkbox, two Wi-Fi cards (an Alexa card A and a
 * plain card B) and a cancel button. Every click first saves the checkbox choice through
 * FoundationService.setDeviceMarked, then either pushes WlanSetupExplanationFragment or finishes
 * the activity. The FoundationService arrives in a bus event; before it does, the choice cannot be
 * saved and Wi-Fi setup stops at a warning log. Bus and key-consumer registration happen in
 * onCreateView and are undone in onDestroyView, which also clears binding.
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
import com.draratro.songpal.app.util.IAUtil;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.util.WifiUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.ConnectNetworkWithNeverShowLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

public class ConnectNetworkWithNeverShowFragment extends OobeBaseFragment implements OutOfBackStack {
    private static final String logTag = ConnectNetworkWithNeverShowFragment.class.getSimpleName();

    private ConnectNetworkWithNeverShowLayoutBinding binding;

    private FoundationService foundationService;

    // SongPalServicesConnectionEvent receiver
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // A detached fragment ignores the event and keeps any earlier service.
        if (isDetached()) {
            return;
        }
        // Kept in a field because both the Alexa card update and saveNeverShowPreference need the
        // service later.
        foundationService = event.getFoundationService();
        updateAlexaVisibility();
    }

    public static ConnectNetworkWithNeverShowFragment newInstance(DeviceId deviceId) {
        ConnectNetworkWithNeverShowFragment fragment = new ConnectNetworkWithNeverShowFragment();

        Bundle args = createArguments(deviceId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = ConnectNetworkWithNeverShowLayoutBinding.inflate(inflater, container, false);

        // The two strings are joined directly, with no separator between them.
        String msg = getString(R.string.l2) + getString(R.string.L9);
        binding.messageText.setText(msg);

        ScrollViewUtil.hideWhenNotScrollable(binding.connectFrame, binding.scrollView);

        BusProvider.getBus().register(this);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.ea);

        registerKeyConsumer();

        // Both Wi-Fi cards lead to the same setup path; each passes its own root as the anchor.
        if (binding != null) {
            binding.cardAWifiAlexaBinding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleWifiSetupClick(ConnectNetworkWithNeverShowFragment.this, binding.cardAWifiAlexaBinding.getRoot());
                }
            });
            binding.cardBWifiBinding.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleWifiSetupClick(ConnectNetworkWithNeverShowFragment.this, binding.cardBWifiBinding.getRoot());
                }
            });
            binding.cancelButtonLayout.getRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleDoneClick(ConnectNetworkWithNeverShowFragment.this);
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

    static void handleWifiSetupClick(ConnectNetworkWithNeverShowFragment fragment, View anchor) {
        fragment.startWifiSetup(anchor);
    }

    private void startWifiSetup(View anchor) {
        // Saved before the Wi-Fi check, so the checkbox is recorded even when the Wi-Fi-off dialog
        // is shown or the lookups below fail.
        saveNeverShowPreference();
        // check if wifi enabled
        if (WifiUtil.isWifiEnabled()) {
            DeviceId deviceId = getTargetDeviceId();
            if (deviceId == null) {
                SpLog.warn(logTag,"Target DeviceId is not found.");
                return;
            }
            // If the service is not bound yet, getDeviceModel returns null and the click ends at
            // this log with no navigation.
            DeviceModel deviceModel = getDeviceModel();
            if (deviceModel == null) {
                SpLog.warn(logTag,"Target DeviceModel is not found.");
                return;
            }

            // Pushed with a null tag, unlike the Bluetooth guides in the other setup steps.
            pushFragmentWithTag(WlanSetupExplanationFragment.newInstance(deviceId), null);
        } else {
            // With Wi-Fi off, only an OK dialog with R.string.o2 is shown and nothing is pushed.
            OkDialogFragment fragment = new OkDialogFragment.Builder(R.string.o2)
                    .build();
            fragment.show(getChildFragmentManager(), null);
        }
    }

    static void handleDoneClick(ConnectNetworkWithNeverShowFragment fragment) {
        fragment.finishSetup();
    }

    private void finishSetup() {
        // Saved before finishing, while the checkbox in binding can still be read.
        saveNeverShowPreference();
        getActivity().finish();
    }

    private void saveNeverShowPreference() {
        // Remember the never-show choice for the target device.
        if (binding != null && binding.neverShowCheckBox.isChecked()) {
            DeviceId deviceId = getTargetDeviceId();
            if (deviceId == null) {
                return;
            }

            // Without a bound service the choice is dropped silently, with no log.
            if (foundationService != null) {
                foundationService.setDeviceMarked(deviceId, true);
            }
        }
    }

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

    private void updateAlexaVisibility() {
        // Here binding is checked before the lookup, so nothing runs once the view is gone.
        if (binding == null) {
            return;
        }
        DeviceModel deviceModel = getDeviceModel();

        if (deviceModel == null || !(deviceModel.hasModelFeature(DeviceModel.ModelFeature.ALEXA_FOLLOWER)
                || deviceModel.hasModelFeature(DeviceModel.ModelFeature.ALEXA_MASTER))) {
            // No model, or no Alexa feature, hides card A; card B keeps its layout visibility.
            binding.cardAWifiAlexaBinding.getRoot().setVisibility(View.GONE);
            return;
        }

        // With card A kept, card B is hidden, so exactly one Wi-Fi card remains.
        binding.cardBWifiBinding.getRoot().setVisibility(View.GONE);

        String modelName = deviceModel.getDevice().getCapability().getModelName();
        boolean isAlexaFlagA = deviceModel.isAlexaFlagA();
        // Both conditions must hold for R.string.k2: a supported model name with isAlexaFlagA
        // false still shows R.string.j2.
        if (!IAUtil.isSupportedModel(modelName) || !isAlexaFlagA) {
            binding.cardAWifiAlexaBinding.statusText.setText(R.string.j2);
            return;
        }
        binding.cardAWifiAlexaBinding.statusText.setText(R.string.k2);
    }
}

/*
 * Shows a setup-step screen with a checkbox and two buttons, whose layout depends on a flow flag
 * read from the fragment arguments, where a missing bundle counts as true. The foundation service
 * reference arrives through an event-bus subscription that is registered in onCreateView and
 * dropped in onDestroyView. Until that event arrives, device lookups return null, so the support
 * and connection checks are false. Both buttons first apply the checkbox, which marks the target
 * device hidden through the service. One button then shows a launch-or-install dialog; the other
 * pushes a connect screen or finishes the activity. A launch request received through the dialog
 * listener interface closes GATT connections for every registered device and finishes the activity
 * on a posted task.
 */
package com.draratro.songpal.app.view.oobe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.ble.BleSetupController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.NetworkStatus;
import com.draratro.songpal.app.util.AddAppsUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.ConfirmToInstallGhaDialogFragment;
import com.draratro.songpal.app.view.functions.ConfirmToLaunchGhaDialogFragment;
import com.draratro.songpal.databinding.InformGhaSetupLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.AndroidThread;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

public class InformGhaSetupFragment extends OobeBaseFragment implements OutOfBackStack, ConfirmToLaunchGhaDialogFragment.GhaDialogFragmentListener {
    private static final String TAG = InformGhaSetupFragment.class.getSimpleName();

    /**
     * Key under which newInstance stores the flow flag and from which isBleFlow reads it back.
     */
    private static final String EXTRA_IS_BLE_FLOW = "IS_BLE_FLOW";

    @Nullable
    private InformGhaSetupLayoutBinding binding;
    @Nullable
    private FoundationService foundationService;

    /**
     * Returns true when there are no arguments at all, so an instance built without newInstance
     * behaves as the BLE flow. A bundle lacking the key reads as false through getBoolean.
     */
    private boolean isBleFlow() {
        Bundle arg = getArguments();
        return arg == null || arg.getBoolean(EXTRA_IS_BLE_FLOW);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        binding = InformGhaSetupLayoutBinding.inflate(inflater, container, false);

        boolean isBleFlow = isBleFlow();
        SpLog.debug(TAG, "==" + (isBleFlow ? "BLE Detection Flow" : "SPP Connected/NW Detected Flow"));

        if (binding != null) {
            // The BLE flow hides the linear layout entirely. The other flow keeps it and replaces
            // the subtitle with the concatenation of strings L5 and L9.
            if (isBleFlow) {
                binding.linearLayout.setVisibility(View.GONE);
            } else {
                String newSubtitle = getString(R.string.L5) + getString(R.string.L9);
                binding.subtitleText.setText(newSubtitle);
            }
            
            ScrollViewUtil.hideWhenNotScrollable(binding.frameLayout, binding.scrollView);
            binding.secondButton.setOnClickListener(this::onLaunchGhaClicked);
            binding.firstButton.setOnClickListener(this::onNextClicked);

        }

        // Paired with the unregister in onDestroyView, so onSongPalServicesBound only receives
        // events while the view exists.
        BusProvider.getBus().register(this);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.M5);

        registerKeyConsumer();

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    private void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // The service reference is stored only when isDetached() is false. Otherwise any earlier value is
        // kept.
        if (isDetached()) {
            return;
        }
        foundationService = event.getFoundationService();
    }

    /**
     * False when the service has not arrived, when the id has no model, or when the status is
     * anything other than CONNECTED.
     */
    private boolean isDeviceConnected(@NonNull DeviceId targetDeviceId) {
        DeviceModel deviceModel = getTargetDeviceModel(targetDeviceId);
        return deviceModel != null &&
                NetworkStatus.ConnectionStatus.CONNECTED == deviceModel.getNetworkStatus().getConnectionStatus();
    }

    /**
     * Both a model and a non-null capability are required before the feature check. If either is
     * missing the device counts as unsupported, and proceedSetup then finishes the activity.
     */
    private boolean isGhaSupported(@NonNull DeviceId targetDeviceId) {
        DeviceModel deviceModel = getTargetDeviceModel(targetDeviceId);
        if (deviceModel != null && deviceModel.getDevice().getCapability() != null) {
            return deviceModel.hasModelFeature(DeviceModel.ModelFeature.CHROMECAST_BUILT_IN);
        }
        return false;
    }

    /**
     * Returns null while foundationService is still unset, which is what makes both checks above
     * report false before the bus event.
     */
    @Nullable
    private DeviceModel getTargetDeviceModel(@Nullable DeviceId targetDeviceId) {
        if (foundationService == null) {
            SpLog.debug(TAG, "getTargetDeviceModel: service null, return");
            return null;
        }
        return foundationService.getDeviceModel(targetDeviceId);
    }

    private void onLaunchGhaClicked(View view) {
        showGhaDialog(binding.secondButton);
    }

    private void onNextClicked(View view) {
        proceedSetup(binding.firstButton);
    }

    /**
     * The checkbox choice is applied first, before any early return, so it is kept even when no
     * target id is found. BLE flow goes to the connect screen. For a supported device, a
     * connection by model status, or an earlier never-show on the connect screen, finishes the
     * activity; otherwise the connect screen with the never-show option opens. An unsupported
     * device finishes the activity.
     */
    private void proceedSetup(Button clickedButton) {
        applyAutoLaunchSetting();

        DeviceId id = getTargetDeviceId();

        if (id == null) {
            SpLog.warn(TAG, "Target DeviceId is not found.");
            return;
        }

        if (isBleFlow()) {
            pushFragmentWithTag(ConnectNetworkOrBtFragment.newInstance(id), null);
            return;
        }

        if (isGhaSupported(id)) {
            if (isDeviceConnected(id)) {
                getActivity().finish();
                return;
            }

            if (foundationService != null && foundationService.isDeviceMarked(id)) {
                getActivity().finish();
                return;
            }

            // The model's network status is reset only on the path that goes on to push the
            // never-show connect screen.
            DeviceModel deviceModel = getTargetDeviceModel(id);
            if (deviceModel != null) {
                deviceModel.getNetworkStatus().reset();
            }

            pushFragmentWithTag(ConnectNetworkWithNeverShowFragment.newInstance(id), null);
        } else {
            getActivity().finish();
        }
    }


    /**
     * The checkbox is applied before the fragment-manager check, so it takes effect even when no
     * dialog can be shown. The launch dialog is used when PackageUtil.isActivityAvailable returns
     * true for the two AddAppsUtil names; otherwise the install dialog is used.
     */
    private void showGhaDialog(@NonNull Button clickedButton) {
        applyAutoLaunchSetting();
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager == null) {
            return;
        }
        DialogFragment dialogFragment;
        if (PackageUtil.isActivityAvailable(AddAppsUtil.firstPartyAppName, AddAppsUtil.secondPartyAppName)) {
            dialogFragment = new ConfirmToLaunchGhaDialogFragment();
        } else {
            dialogFragment = new ConfirmToInstallGhaDialogFragment();
        }
        // Links the dialog to this fragment, which implements the listener interface that carries
        // onLaunchRequested.
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(fragmentManager, null);
    }


    /**
     * The base helper stores the device UUID only for a non-null id, and the flow flag is added on
     * top of it.
     */
    public static InformGhaSetupFragment newInstance(DeviceId id, boolean isBleFlow) {
        InformGhaSetupFragment fragment = new InformGhaSetupFragment();
        Bundle arg = OobeBaseFragment.createArguments(id);
        arg.putBoolean(EXTRA_IS_BLE_FLOW, isBleFlow);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Acts only when the view exists, the box is checked, a target id is found and the service has
     * arrived. It only ever sets hidden to true, so an unchecked box never clears an earlier
     * setting.
     */
    private void applyAutoLaunchSetting() {
        if (binding != null && binding.checkBox.isChecked()) {
            DeviceId id = getTargetDeviceId();
            if (id != null && foundationService != null) {
                foundationService.setDeviceHidden(id, true);
            }
        }
    }

    /**
     * Without the service it returns without finishing. GATT connections are closed only when a
     * foundation is present, and the finish runs later through the AndroidThread post rather than
     * inline.
     */
    @Override
    public void onLaunchRequested() {
        if (foundationService == null) {
            SpLog.debug(TAG, "onPositiveButtonClicked: service null, return");
            return;
        }

        if (foundationService.getFoundation() != null) {
            BleSetupController.closeAllGatt(foundationService.getFoundation().getDeviceRegistry().getAllDevices());
        }
        AndroidThread.getInstance().post(this::finishActivity);
    }
}

/*
 * Shows a Wi-Fi setup failure screen for one device, built from arguments holding the device id, a
 * setup action and a flag for failed auto input. The message is replaced only when that flag is
 * set. The cancelButton handler either finishes the activity for BLE setup or pushes the
 * completion screen. The okButton handler notifies the target fragment through
 * WlanSetupFailureFragmentListener and then goes back. Screen enter and leave events go to a
 * device log that is created once services are bound, or to LoggerWrapper before that.
 */
package com.draratro.songpal.app.view.oobe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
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
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.WlansetupFailureBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

public class WlanSetupFailureFragment extends OobeBaseFragment implements LoggableScreen {

    private static final String TAG = "WlanSetupFailureFragment";

    private DeviceId mDeviceId;
    private boolean autoInputFailed;

    private RemoteDeviceLog mLogger;

    /**
     * Implemented by the fragment passed to newInstance, which is installed as target fragment.
     */
    public interface WlanSetupFailureFragmentListener {
        /**
         * Called when the user cancels from the failure screen
         */
        void onDismissed();
    }

    public WlanSetupFailureFragment() {
    }

    /**
     * Without the auto-input flag, the layout's own message stays in place.
     */
    private void updateFailureMessage() {
        if (binding != null && autoInputFailed) {
            binding.messageText.setText(R.string.wlan_setup_auto_input_failed_message);
        }
    }

    /**
     * Compares against the setup action stored in the arguments by newInstance.
     */
    private boolean isBleSetup() {
        return getSetupAction() == DeviceModel.SetupAction.BLE_SETUP_WIFI_CONNECTION;
    }

    private void onNextClick(View v) {
        if (isBleSetup()) {
            getActivity().finish();
        } else {
            pushFragmentWithTag(OobeCompletionFragment.newInstance(mDeviceId),  null);
        }
    }

    /**
     * Assumes the target fragment was set through newInstance. The generic bound there ensures it
     * implements the listener, so the cast holds.
     */
    private void onCancelClick(View v) {
        ((WlanSetupFailureFragmentListener) getTargetFragment()).onDismissed();
        getActivity().onBackPressed();
    }

    private WlansetupFailureBinding binding;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent,
                             final Bundle savedInstanceState) {
        binding = WlansetupFailureBinding.inflateAttached(inflater, parent, false);

        // Both loads must come before updateFailureMessage, which reads autoInputFailed.
        loadTargetDeviceId();
        loadAutoInputFlag();

        BusProvider.getBus().register(this);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.wlan_setup_title);

        updateFailureMessage();
        registerKeyConsumer();

        if (binding != null) {
            // cancelButton runs onNextClick and okButton runs onCancelClick, so cancel continues
            // setup while OK dismisses.
            binding.cancelButton.getRoot().setOnClickListener(this::onNextClick);
            binding.okButton.getRoot().setOnClickListener(this::onCancelClick);
        }

        return binding != null ? binding.getRoot() : null;
    }

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // mLogger stays null until a services-bound event arrives, so an early onStart logs
        // through LoggerWrapper without a device.
        if (mLogger != null) {
            mLogger.onEnteredScreen(this);
        } else {
            SpLog.warn(TAG, "onStart: mLogger == null");
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (mLogger != null) {
            mLogger.onLeftScreen(this);
        } else {
            SpLog.warn(TAG, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    @Subscribe
    public void onSongPalServicesBound(@NonNull final SongPalServicesConnectionEvent event) {
        if (isRemoving()) {
            return;
        }
        FoundationService foundationService = event.getFoundationService();
        if (foundationService == null) {
            return;
        }
        // Each event replaces the logger. It is skipped when the event carries no service, leaving
        // any earlier logger in place.
        mLogger = AlUtils.createRemoteDeviceLog(foundationService, mDeviceId);
    }

    /**
     * T must be both a Fragment and a WlanSetupFailureFragmentListener, so onCancelClick can cast
     * the target safely. The auto-input flag is added to the OOBE arguments that already hold the
     * device id and setup action.
     */
    public static <T extends Fragment & WlanSetupFailureFragmentListener> WlanSetupFailureFragment newInstance(@NonNull final DeviceId deviceId, boolean autoInputFailed,
                                                                                                               @NonNull DeviceModel.SetupAction setupAction, @NonNull T fragment) {
        final WlanSetupFailureFragment wlanSetupFailureFragment = new WlanSetupFailureFragment();
        final Bundle args = OobeBaseFragment.createArgumentsWithAction(deviceId, setupAction);
        args.putBoolean("KEY_FAILED_AUTO_INPUT", autoInputFailed);
        wlanSetupFailureFragment.setArguments(args);
        wlanSetupFailureFragment.setTargetFragment(fragment, 0);

        return wlanSetupFailureFragment;
    }

    private void loadTargetDeviceId() {

        final Bundle bundle = getArguments();
        if (bundle == null) {
            SpLog.warn(TAG, "Target Id not available");
            return;
        }

        final Serializable serializable = bundle.getSerializable("TARGET_DEVICE_UUID");
        // A missing value or a non-UUID value leaves mDeviceId null, and onNextClick and the
        // logger then receive null.
        if (!(serializable instanceof UUID)) {
            return;
        }

        mDeviceId = DeviceId.of((UUID)serializable);
    }

    private void loadAutoInputFlag() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // With no arguments, or no stored flag, autoInputFailed stays false and the default
            // message shows.
            autoInputFailed = bundle.getBoolean("KEY_FAILED_AUTO_INPUT", false);
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.OOBE_NW_SETTING_FAILURE;
    }
}

/*
 * Shows the screen for adding a device during multipoint pairing of one device, whose UUID arrives
 * in the fragment arguments. Once the services-bound event supplies the device model, the fragment
 * fills in the name and image and registers a pairing listener with the device's multipoint
 * controller. A pairing success, a pairing failure, or a back press that cancels pairing mode each
 * end in an OK dialog. Showing that dialog first detaches the pairing listener and the bus, and
 * confirming or cancelling it pops this fragment off the back stack. Each displayed dialog and
 * each OK press is logged according to the title string passed along.
 */
package com.draratro.songpal.app.view.multipoint;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.concierge.ConciergeController;
import com.draratro.songpal.app.controller.concierge.ConciergeRequestHelper;
import com.draratro.songpal.app.controller.multipoint.MultiPointController;
import com.draratro.songpal.app.controller.multipoint.MultiPointControllerPairingListener;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.MultipointDevicesChangedEvent;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlDisplayedDialogTarget;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.missions.tandem.SendMultiPointSetting;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.model.device.MultiPointConnectingDeviceItem;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.view.DeviceInfoUtil;
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.concierge.LaunchConciergeTask;
import com.draratro.songpal.databinding.MultipointAddDeviceFragmentBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.Set;
import java.util.UUID;

public class MultipointAddDeviceFragment extends Fragment implements LoggableScreen, KeyConsumer {
    private static final String TAG = MultipointAddDeviceFragment.class.getSimpleName();
    /**
     * The argument key under which newInstance stores the device UUID; onCreateView reads it back.
     */
    private static final String targetUuidKey = "KEY_TARGET_UUID";

    private MultipointAddDeviceFragmentBinding binding;
    private DeviceId deviceId;
    private KeyProvider keyProvider;
    private DeviceModel deviceModel;
    private FoundationService foundationService;
    private RemoteDeviceLog remoteDeviceLog;
    /**
     * Holds an address that onPairingSucceeded reported before it appeared in the
     * connecting-device list. onDevicesChanged waits for that address to show up.
     */
    private String pendingDeviceId;
    private MultiPointController multiPointController;
    /**
     * showDialog posts the dialog to the UI thread, so these callbacks do no view work themselves.
     */
    private final MultiPointControllerPairingListener pairingListener = new MultiPointControllerPairingListener() {
        @Override
        public void onPairingSucceeded(final String deviceId) {
            if (deviceModel != null) {
                // The reported address is matched against the connecting devices to find a display
                // name. An address that is not listed yet is stored in pendingDeviceId, and its
                // dialog waits for onDevicesChanged.
                for (MultiPointConnectingDeviceItem item : deviceModel.getMultiPointInformation().getDeviceInformation().getConnectingDevices()) {
                    if (item.getAddress().equals(deviceId)) {
                        // The first argument is the format string with the device name filled in,
                        // and it is what the dialog shows. The second is the raw resource string,
                        // used only as the key that the logging methods match against.
                        showDialog(String.format(SongPal.getContext().getString(R.string.multipoint_pairing_succeeded),
                                item.getName()), SongPal.getContext().getString(R.string.multipoint_pairing_succeeded));
                        return;
                    }
                }
                // Set only when deviceModel is known; with a null model the success produces no
                // dialog.
                pendingDeviceId = deviceId;
            }
        }

        @Override
        public void onPairingResult(boolean success) {
        }

        @Override
        public void onPairingFailed() {
            // Failure uses the same string for message and log key, so the dialog shows it
            // unformatted.
            showDialog(SongPal.getContext().getString(R.string.multipoint_pairing_failed),
                    SongPal.getContext().getString(R.string.multipoint_pairing_failed));
        }
    };

    private void logDialogTarget(final String title) {
        AlDisplayedDialogTarget logDialogTarget = null;
        // Matching is by exact equality with the resource strings that callers pass. An
        // unrecognized title logs nothing.
        if (title.equals(SongPal.getContext().getString(R.string.multipoint_pairing_succeeded))) {
            logDialogTarget = AlDisplayedDialogTarget.MULTIPOINT_SUCCEED_TO_PAIRING;
        } else if (title.equals(SongPal.getContext().getString(R.string.multipoint_pairing_failed))) {
            logDialogTarget = AlDisplayedDialogTarget.MULTIPOINT_FAILED_TO_PAIRING;
        } else if (title.equals(SongPal.getContext().getString(R.string.multipoint_pairing_mode_cancelled))) {
            logDialogTarget = AlDisplayedDialogTarget.MULTIPOINT_CANCEL_PAIRING_MODE;
        }
        if (logDialogTarget != null && remoteDeviceLog != null) {
            remoteDeviceLog.displayedDialog(logDialogTarget);
        }
    }

    private void logDialogOkPart(final String title) {
        // Same matching as logDialogTarget, but it records the OK press rather than the dialog
        // display.
        AlUiPart lodUiPart = null;
        if (title.equals(SongPal.getContext().getString(R.string.multipoint_pairing_succeeded))) {
            lodUiPart = AlUiPart.MULTIPOINT_SUCCEED_TO_PAIRING_DIALOG_OK;
        } else if (title.equals(SongPal.getContext().getString(R.string.multipoint_pairing_failed))) {
            lodUiPart = AlUiPart.MULTIPOINT_FAILED_TO_PAIRING_DIALOG_OK;
        } else if (title.equals(SongPal.getContext().getString(R.string.multipoint_pairing_mode_cancelled))) {
            lodUiPart = AlUiPart.MULTIPOINT_CANCEL_PAIRING_MODE_DIALOG_OK;
        }
        if (lodUiPart != null && remoteDeviceLog != null) {
            remoteDeviceLog.onUiPartSelected(lodUiPart);
        }
    }

    private void showConnectedDeviceDialog(MultiPointConnectingDeviceItem item) {
        showDialog(String.format(SongPal.getContext().getString(R.string.multipoint_pairing_succeeded),
                item.getName()), SongPal.getContext().getString(R.string.multipoint_pairing_succeeded));
    }

    private void onHelpLinkClicked(final View v) {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onUiPartSelected(AlUiPart.MULTIPOINT_HELP_LINK);
        }
        final ConciergeContextData conciergeContextData = new ConciergeContextData(ConciergeContextData.ContextType.TYPE_DIRECT,
                ConciergeContextData.Screen.NON_EXISTENCE,
                LoggerWrapper.getSessionId());
        conciergeContextData.setDirectType(ConciergeContextData.DirectType.SONY_2DEVICE_MULTIPOINT_GUIDE);

        if (foundationService != null && foundationService.getFoundation() != null && deviceId != null && getActivity() != null) {
            Set<String> existingDevices = ConciergeController.collectDeviceNames(foundationService.getFoundation().getDeviceRegistry());
            ConciergeRequestHelper conciergeRequestHelper =
                    new ConciergeRequestHelper(foundationService, deviceId, ConciergeRequestHelper.RequestType.DIRECT_ID);
            LaunchConciergeTask launchConciergeTask = new LaunchConciergeTask(conciergeRequestHelper, existingDevices, conciergeContextData, (ScreenActivity) getActivity());
            launchConciergeTask.start();
        }
    }

    private void onDialogOk(final String title, final DialogInterface dialog, final int whichButton) {
        if (remoteDeviceLog != null) {
            logDialogOkPart(title);
        }
        // popBackStack is asynchronous, so this fragment is removed after this method returns.
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Cancelling the dialog leaves the screen the same way OK does, but records no OK log.
     */
    private void onDialogCancel(DialogInterface dialog) {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }

    /**
     * Builds views, so it must run on the UI thread; showDialog posts it there. The builder shows
     * only the message, and the title serves for logging.
     */
    private void showDialogNow(String message, String title) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message)
                .setPositiveButton(R.string.common_ok, (dialog, whichButton) -> onDialogOk(title, dialog, whichButton));
        builder.setOnCancelListener(this::onDialogCancel);

        if (remoteDeviceLog != null) {
            logDialogTarget(title);
        }
        builder.show();
    }

    private void showDialog(final String message, final String title) {
        // With no activity, this returns before anything is unregistered, so the listener and the
        // bus subscription stay live until onDestroyView.
        if (getActivity() == null) {
            return;
        }
        if (multiPointController != null) {
            // The listener and the bus subscription are dropped before the dialog, so later
            // pairing results or device changes cannot queue a second dialog.
            multiPointController.removePairingListener(pairingListener);
        }

        BusProvider.getBus().unregister(this);

        getActivity().runOnUiThread(() -> MultipointAddDeviceFragment.this.showDialogNow(message, title));
    }

    private void updateDeviceInfo() {
        if (deviceModel == null) {
            return;
        }
        final String deviceName = DeviceUtil.getModelName(deviceModel);
        // Without a model name the title keeps its layout text, while the image below is still
        // updated.
        if (deviceName != null) {
            binding.titleText.setText(getString(R.string.multipoint_add_device_message, deviceName));
        }

        final int resourceId = DeviceInfoUtil.getDeviceImageResId(deviceModel.getDevice());
        binding.imageView.setImageResource(resourceId);
    }

    private void initDeviceView() {
        if (getActivity() == null || binding == null) {
            return;
        }

        // Posted to the UI thread because updateDeviceInfo writes to views.
        getActivity().runOnUiThread(this::updateDeviceInfo);
    }

    public static MultipointAddDeviceFragment newInstance(DeviceId id) {
        SpLog.debug(TAG, "newInstance");
        final MultipointAddDeviceFragment fragment = new MultipointAddDeviceFragment();
        final Bundle bundle = new Bundle();
        // id must be non-null, or getUuid throws. The UUID stored in the arguments survives
        // fragment recreation.
        bundle.putSerializable(targetUuidKey, id.getUuid());
        fragment.setArguments(bundle);
        return fragment;
    }

    // LoggableScreen

    @Override
    public AlScreen getScreen() {
        return AlScreen.MULTIPOINT_ADDING_NEW_DEVICE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        SpLog.debug(TAG, "onCreateView");

        binding = MultipointAddDeviceFragmentBinding.inflate(inflater, container, false);

        final Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable deviceIdUuid = bundle.getSerializable(targetUuidKey);

            if (deviceIdUuid instanceof UUID) {
                deviceId = DeviceId.of((UUID) deviceIdUuid);
                remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(deviceId);
            }
        }

        // Registered here and unregistered in showDialog or onDestroyView, so the fragment hears
        // bus events only while its view exists.
        BusProvider.getBus().register(this);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.multipoint_add_device_title);
        setupHelpLink();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        binding = null;

        if (multiPointController != null) {
            multiPointController.removePairingListener(pairingListener);
        }

        BusProvider.getBus().unregister(this);

        super.onDestroyView();
    }

    @Override
    public boolean consumeKey() {
        // With a model, back cancels pairing: the cancel dialog is queued, the device is told to
        // return to normal mode, and true keeps the activity from also popping. Without a model,
        // back falls through to the activity.
        if (deviceModel != null) {
            showDialog(SongPal.getContext().getString(R.string.multipoint_pairing_mode_cancelled),
                    SongPal.getContext().getString(R.string.multipoint_pairing_mode_cancelled));
            final Tandem tandem = deviceModel.getDevice().getTandem();
            if (tandem != null) {
                final SendMultiPointSetting sendMultiPointSetting = SendMultiPointSetting.create(tandem);
                sendMultiPointSetting.enterNormalMode();
            }
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Consumers are registered only while resumed, so a paused fragment cannot swallow back
        // presses.
        if (keyProvider != null) {
            keyProvider.removeKeyConsumer(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (keyProvider != null) {
            keyProvider.addKeyConsumer(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (binding != null) {
            // The pairing animation goes on the background layer, while updateDeviceInfo sets the
            // device image as the foreground source, so both show.
            binding.imageView.setBackgroundResource(R.drawable.multipoint_pairing_animation);
            ((AnimationDrawable) binding.imageView.getBackground()).start();
        }

        // Screen logs go to the device-specific log when a device id was parsed, and to the
        // generic logger otherwise.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    @Subscribe
    public void onDevicesChanged(final MultipointDevicesChangedEvent event) {
        if (getActivity() == null) {
            return;
        }
        // Acts only on changes for this fragment's device, and only after a pairing success was
        // deferred.
        if (deviceModel == null || !deviceModel.getDevice().getId().equals(event.getDeviceId())) {
            return;
        }
        if (pendingDeviceId == null) {
            return;
        }

        for (MultiPointConnectingDeviceItem item : deviceModel.getMultiPointInformation().getDeviceInformation().getConnectingDevices()) {
            // Once the deferred address appears, the success dialog is shown. If it is still
            // missing, waiting continues until the next change event.
            if (item.getAddress().equals(pendingDeviceId)) {
                getActivity().runOnUiThread(() -> showConnectedDeviceDialog(item));
                return;
            }
        }
    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        // isDetached covers only detachment. A destroyed view still leaves binding null, which
        // initDeviceView checks.
        if (isDetached()) {
            return;
        }
        foundationService = event.getFoundationService();
        if (foundationService != null) {
            deviceModel = foundationService.getDeviceModel(deviceId);

            if (deviceModel != null) {
                initDeviceView();
                multiPointController = deviceModel.getControllers().getMultiPointController();
                multiPointController.addPairingListener(pairingListener);
            }
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);

        // Stored so that onResume and onPause can register this fragment as a back-key consumer.
        if (context instanceof KeyProvider) {
            keyProvider = (KeyProvider) context;
        }
    }

    private void setupHelpLink() {
        if (binding != null) {
            binding.subtitleText.setOnClickListener(this::onHelpLinkClicked);
        }
    }
}

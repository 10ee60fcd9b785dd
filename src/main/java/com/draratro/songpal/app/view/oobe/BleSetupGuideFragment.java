/*
 * Shows the guide screen for setting up a device over BLE, using a Wi-Fi connection layout or a
 * Bluetooth pairing layout depending on the setup action in the arguments. Tapping Next runs
 * startDeviceDetection, which checks the bound foundation service and, for Wi-Fi setup, location
 * permission. It then sends the user to the setup step or to the proximity screen, depending on
 * whether the device is recognized or needs a proximity check. The foundation service arrives
 * through a bus event; the bus registration starts in onCreateView and ends in onDestroyView, and
 * until the event arrives detection and guide text refresh return early. Location handling is
 * driven by permission results (request code 30 below Android S, 31 from S) and by confirmations
 * from OkDialogFragment dialogs.
 */
package com.draratro.songpal.app.view.oobe;

import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.permission.PermCondition;
import com.draratro.songpal.app.permission.PermGroup;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.BlesetupDeviceparingmodeLayoutBinding;
import com.draratro.songpal.databinding.BlesetupDevicewifimodeLayoutBinding;
import com.draratro.songpal.databinding.CommonCancelButtonLayoutBinding;
import com.draratro.songpal.databinding.CommonNextButtonLayoutBinding;
import com.draratro.songpal.foundation.DeviceRegistry;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

/**
 * Implements LoggableScreen so onStart and onStop can report screen entry and exit, and
 * OkDialogFragment.Callback so dialogs targeted at this fragment report back through onConfirmed.
 */
public class BleSetupGuideFragment extends BtParingBlockBaseFragment implements LoggableScreen, OkDialogFragment.Callback {
    private static final String TAG = BleSetupGuideFragment.class.getSimpleName();

    /**
     * Between onCreateView and onDestroyView exactly one of these two bindings is non-null, chosen
     * by the setup action; both are null otherwise, which is why the view helpers check them.
     */
    private BlesetupDevicewifimodeLayoutBinding wifiModeBinding;
    private BlesetupDeviceparingmodeLayoutBinding pairingModeBinding;
    /**
     * Null until onSongPalServicesBound delivers it; startDeviceDetection and refreshGuideContent
     * do nothing while it is null.
     */
    private FoundationService foundationService;
    /**
     * Work saved from a permission result and run once in the next onResume, then cleared; only
     * the denied branch of request code 30 sets it.
     */
    private Runnable pendingPermissionAction;
    /**
     * Keeps checkLocationPermissionAndProceed from posting a second explanation dialog while one
     * is pending; it is set when the dialog is posted and reset when LOCATION_EXPLANATION is
     * confirmed.
     */
    private boolean locationRequested = false;

    /**
     * To create BleSetupGuideFragment with setup type.
     *
     * @param setupTarget The device to be set up.
     * @param setupAction setup type.
     * @param isSelectMode {@code true} if select mode.
     * @return New instance
     */
    public static BleSetupGuideFragment newInstance(@NonNull final DeviceId setupTarget,
                                                    @NonNull final DeviceModel.SetupAction setupAction,
                                                    final boolean isSelectMode) {
        // Same as newInstanceWithFlag with the legacy-device flag set to false.
        return newInstanceWithFlag(setupTarget, setupAction, isSelectMode, false);
    }

    public static BleSetupGuideFragment newInstanceWithFlag(@NonNull final DeviceId setupTarget,
                                                            @NonNull final DeviceModel.SetupAction setupAction,
                                                            final boolean isSelectMode,
                                                            final boolean isLegacyDeviceFlow) {
        BleSetupGuideFragment fragment = new BleSetupGuideFragment();
        // Stores the settings as fragment arguments, so they survive the fragment being recreated
        // by the system.
        fragment.setArguments(OobeBaseFragment.createSetupArguments(
                setupTarget, setupAction, isSelectMode, isLegacyDeviceFlow));
        return fragment;
    }

    /**
     * Only the Wi-Fi layout has a guide image, so this returns null in pairing mode and after the
     * view is destroyed.
     */
    private ImageView getWifiGuideImage() {
        return wifiModeBinding != null ? wifiModeBinding.imageView : null;
    }

    /**
     * Prefers the Wi-Fi subtitle and falls back to the pairing subtitle; returns null when no view
     * exists.
     */
    private TextView getGuideTextView() {
        if (wifiModeBinding != null) return wifiModeBinding.subtitleText;
        if (pairingModeBinding != null) return pairingModeBinding.subtitleText;
        return null;
    }

    private void onWifiCancelClicked(@NonNull final View cancelButton) {
        goBack();
    }

    private void onWifiNextClicked(@NonNull final View button) {
        startDeviceDetection();
    }

    private void onPairingCancelClicked(@NonNull final View cancelButton) {
        goBack();
    }

    private void onPairingNextClicked(@NonNull final View button) {
        startDeviceDetection();
    }

    private void goBack() {
        // Goes through the activity's back-press handling rather than removing this fragment
        // directly.
        getActivity().onBackPressed();
    }

    /**
     * Chooses the next screen from the setup action: Wi-Fi connection opens password input, auto
     * pairing opens the notification fragment under its class-name tag, and manual pairing opens
     * the system Bluetooth settings guide. A null or other action is only logged.
     */
    private void gotoSetupStep(@NonNull final DeviceId deviceId) {
        final DeviceModel.SetupAction action = getSetupAction();
        if (action == null) {
            SpLog.warn(TAG, "SetupAction could not obtained.");
            return;
        }
        switch (action) {
            case BLE_SETUP_WIFI_CONNECTION: {
                pushFragmentWithTag(WlanSetupPasswordInputFragment.newInstance(deviceId, action),
                        /*tag=*/ null);
                break;
            }
            case BLE_SETUP_BT_AUTO_PAIRING: {
                pushFragmentWithTag(BleSetupNotificationFragment.newInstance(deviceId),
                        BleSetupNotificationFragment.class.getName());
                break;
            }
            case BLE_SETUP_BT_MANUAL_PAIRING: {
                showSystemBtSettingGuide();
                break;
            }
            default: {
                SpLog.warn(TAG, "unhandled case for setup action: " + action.name());
                break;
            }
        }
    }

    /**
     * Used once location permission is fine; it repeats the proximity decision because the
     * permission path in startDeviceDetection returns before reaching that branch, and unlike that
     * method it does not consult isRecognized.
     */
    private void gotoWlanSetupPasswordInput() {
        final DeviceId deviceId = getTargetDeviceId();
        DeviceModel.SetupAction action = getSetupAction();
        if (deviceId == null || action == null) {
            SpLog.warn(TAG, "gotoWlanSetupPasswordInputFragment param is null.");
            return;
        }

        if (needsProximity()) {
            // In select mode the proximity screen receives the real action, otherwise NONE; for
            // example, a Wi-Fi setup outside select mode passes NONE.
            final DeviceModel.SetupAction nextAction = isSelectMode() ? action : DeviceModel.SetupAction.NONE;
            BleSetupProximityFragment fragment = BleSetupProximityFragment.newInstance(deviceId, nextAction);
            pushFragmentWithTag(fragment, /*tag=*/ null);
        } else {
            pushFragmentWithTag(WlanSetupPasswordInputFragment.newInstance(deviceId, action),
                    /*tag=*/ null);
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view;
        final DeviceModel.SetupAction action = getSetupAction();
        // Only BLE_SETUP_WIFI_CONNECTION inflates the Wi-Fi layout; every other action, including
        // null, gets the pairing layout.
        if (action == DeviceModel.SetupAction.BLE_SETUP_WIFI_CONNECTION) {
            wifiModeBinding = BlesetupDevicewifimodeLayoutBinding.inflate(inflater, container, false);
            view = wifiModeBinding.getRoot();
            SongPalToolbar.setActivityTitleRes(getActivity(), R.string.ea);
            // Only the Wi-Fi layout gets the combined guide title; the pairing layout keeps its
            // own.
            setGuideTitle(wifiModeBinding.getRoot());
            CommonCancelButtonLayoutBinding cancelButton = wifiModeBinding.cancelButton;
            // The included button bindings are null-checked so that a layout variant can leave a
            // button out without a crash.
            if (cancelButton != null) {
                cancelButton.getRoot().setOnClickListener(this::onWifiCancelClicked);
            }
            CommonNextButtonLayoutBinding nextButton = wifiModeBinding.nextButton;
            if (nextButton != null) {
                nextButton.getRoot().setOnClickListener(this::onWifiNextClicked);
            }
            TextView guideHeader = wifiModeBinding.titleText;
            setupTroubleshootingLink(guideHeader);
            ScrollViewUtil.hideWhenNotScrollable(wifiModeBinding.frameLayout, wifiModeBinding.scrollView);
        } else {
            pairingModeBinding = BlesetupDeviceparingmodeLayoutBinding.inflate(inflater, container, false);
            view = pairingModeBinding.getRoot();
            SongPalToolbar.setActivityTitleRes(getActivity(), R.string.mi);
            CommonCancelButtonLayoutBinding cancelButton = pairingModeBinding.cancelButton;
            if (cancelButton != null) {
                cancelButton.getRoot().setOnClickListener(this::onPairingCancelClicked);
            }
            CommonNextButtonLayoutBinding nextButton = pairingModeBinding.nextButton;
            if (nextButton != null) {
                nextButton.getRoot().setOnClickListener(this::onPairingNextClicked);
            }
            TextView guideHeader= pairingModeBinding.titleText;
            setupTroubleshootingLink(guideHeader);
            ScrollViewUtil.hideWhenNotScrollable(pairingModeBinding.frameLayout, pairingModeBinding.scrollView);
        }

        // Registering here lets the service-bound event fill the guide text for this view;
        // onDestroyView undoes both registrations.
        BusProvider.getBus().register(this);
        registerKeyConsumer();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations from onCreateView, then drops the bindings so the helpers
        // return null and the destroyed views are not held.
        unregisterKeyConsumer();
        BusProvider.getBus().unregister(this);
        wifiModeBinding = null;
        pairingModeBinding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start the guide image animation, if any
        final ImageView imageView = getWifiGuideImage();
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            // Only an AnimationDrawable is started; a static image is left as is.
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).start();
            }
        }

        // Running saved permission work here means any dialog it shows appears while the fragment
        // is resumed, not during the permission callback; nulling it afterwards makes it run only
        // once.
        if (pendingPermissionAction != null) {
            pendingPermissionAction.run();
            pendingPermissionAction = null;
        }
    }

    /**
     * Fills the header (and, for Wi-Fi, the image) from the target device model; it quietly does
     * nothing until the service is bound and the model is found.
     */
    private void refreshGuideContent() {
        final DeviceId deviceId = getTargetDeviceId();
        final DeviceModel targetDeviceModel = foundationService != null
                ? foundationService.getDeviceModel(deviceId) : null;
        if (targetDeviceModel == null) {
            return;
        }

        final DeviceModel.SetupAction action = getSetupAction();
        final TextView guideHeader = getGuideTextView();
        final ImageView guideImage = getWifiGuideImage();
        if (action == null || guideHeader == null) {
            return;
        }

        switch (action) {
            case BLE_SETUP_WIFI_CONNECTION: {
                // The Wi-Fi branch needs the guide image, which only the Wi-Fi layout provides.
                if (guideImage == null) return;

                final boolean isAlexaMasterDevice = targetDeviceModel.hasModelFeature(DeviceModel.ModelFeature.ALEXA_MASTER);
                final boolean isAlexaFollowerDevice = targetDeviceModel.hasModelFeature(DeviceModel.ModelFeature.ALEXA_FOLLOWER);
                // Either ALEXA feature selects the shared header text; the master feature wins
                // when both are set, so a master-only device gets drawable e and a follower-only
                // device gets drawable g, each with alexaSetup true.
                if (isAlexaMasterDevice || isAlexaFollowerDevice) {
                    guideHeader.setText(getString(R.string.Ja));
                    final int imageResId = isAlexaMasterDevice ? R.drawable.e : R.drawable.g;
                    guideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), imageResId));
                    adjustImageHeight(true, guideImage);
                } else {
                    guideHeader.setText(getString(R.string.Ia));
                    guideImage.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.V4));
                    adjustImageHeight(false, guideImage);
                }
                break;
            }
            case BLE_SETUP_BT_AUTO_PAIRING:
            case BLE_SETUP_BT_MANUAL_PAIRING: {
                // Both pairing modes format the header with the device's capability name from
                // DeviceUtil.
                String deviceCapability = DeviceUtil.getCapabilityName( targetDeviceModel.getDevice().getCapability());
                guideHeader.setText(getString(R.string.I6, deviceCapability));
                break;
            }
        }
    }

    /**
     * Phones in any orientation, and tablets in portrait, get a fixed height (dimen E for the
     * ALEXA case, F otherwise). Tablets in landscape only turn off adjustViewBounds for the
     * non-ALEXA image, and leave the ALEXA image unchanged.
     */
    private void adjustImageHeight(final boolean alexaSetup, @Nullable final ImageView imageView) {
        if (imageView == null) return;

        boolean isTablet = ((SongPal) SongPal.getContext()).isTablet();
        boolean isLandsecape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // on tablet, only limit the height in portrait mode
        if (!isTablet || !isLandsecape) {
            ViewGroup.LayoutParams imageLayoutParams = imageView.getLayoutParams();
            int imageHeightId = alexaSetup ? R.dimen.E : R.dimen.F;
            // getDimensionPixelSize turns the dimension into whole pixels for the current density
            // before it is written back through setLayoutParams.
            imageLayoutParams.height = getResources().getDimensionPixelSize(imageHeightId);
            imageView.setLayoutParams(imageLayoutParams);
        // on tablet in landscape mode, turn 'adjustViewBounds' off for the non-Alexa image
        } else if (!alexaSetup) {
            imageView.setAdjustViewBounds(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays mean the permission request was interrupted, so nothing is decided; super
        // is called in every case.
        if (permissions.length != 0 && grantResults.length != 0) {
            switch (requestCode) {
                // Code 30 comes from startDeviceDetection below Android S, and only the first
                // result is checked.
                case 30:
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        SpLog.info(TAG, "Location permission granted");
                        gotoWlanSetupPasswordInput();
                    } else {
                        SpLog.info(TAG, "Location permission denied");
                        // The denied dialog is not shown now; onResume runs it once the fragment
                        // resumes.
                        pendingPermissionAction = new Runnable() {
                            @Override
                            public void run() {
                                final OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.ia)
                                        .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                                        .build();
                                dialog.show(BleSetupGuideFragment.this.getFragmentManager(), null);
                            }
                        };
                    }
                    break;
                // Code 31 comes from confirming the location explanation dialog. On S and above
                // the current permission state is read again instead of using grantResults,
                // because the user may grant only coarse location.
                case 31: {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) break;

                    int fine = requireActivity().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
                    int coarse = requireActivity().checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                    // Fine location lets setup go on at once.
                    if (fine == PackageManager.PERMISSION_GRANTED) {
                        SpLog.debug(TAG, "Permission request LOCATION_PERMISSION_REQUEST_ID:fine granted");
                            gotoWlanSetupPasswordInput();
                    } else if (coarse == PackageManager.PERMISSION_GRANTED && fine == PackageManager.PERMISSION_DENIED) {
                        SpLog.debug(TAG, "Permission request LOCATION_PERMISSION_REQUEST_ID:coarse granted");
                        if (!AppSettingsPreference.isLocationPermissionExplained() ) {
                            scheduleLocationPermissionDialog();
                            AppSettingsPreference.setLocationPermissionExplained(true);
                        } else {
                            postToMainThread(this::showPermissionDeniedDialogNoRetry);
                        }
                    } else {
                        // Neither permission granted: the denied dialog, once confirmed, ends the
                        // flow.
                        SpLog.debug(TAG, "Permission request LOCATION_PERMISSION_REQUEST_ID:denied");
                        postToMainThread(this::showPermissionDeniedDialogAfterRequest);
                    }
                    break;
                }
            }
        } else {
            SpLog.debug(TAG, "Permission request cancelled");
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showSystemBtSettingGuide() {
        final SystemBtSettingGuideFragment fragment = new SystemBtSettingGuideFragment();
        final Bundle bundle = OobeBaseFragment.createArguments(getTargetDeviceId());
        // The guide type goes under the BT_GUIDE_SETTINGS_TYPE key as 0, together with the target
        // device arguments.
        bundle.putInt("BT_GUIDE_SETTINGS_TYPE", 0);
        fragment.setArguments(bundle);
        pushFragmentWithTag(fragment, SystemBtSettingGuideFragment.class.getName());
    }

    /**
     * Like its two siblings, this dialog cannot be cancelled and targets this fragment, so
     * confirming it reaches onConfirmed with PERMISSION_DENIED, which finishes with the target
     * device.
     */
    private void showPermissionDeniedDialogNoRetry() {
        final OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.ia)
                .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                .makeNotCancellable()
                .build();
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), /*tag=*/ null);
    }

    private void showPermissionDeniedDialogAfterRequest() {
        final OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.ia)
                .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                .makeNotCancellable()
                .build();
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), /*tag=*/ null);
    }

    private void showPermissionDeniedDialogOnLocationDenied() {
        final OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.ia)
                .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                .makeNotCancellable()
                .build();
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), /*tag=*/ null);
    }

    /**
     * Confirming this dialog type makes onConfirmed post the permission-denied dialog on S and
     * above, so the user sees two dialogs in turn.
     */
    private void showLocationPermissionDeniedDialog() {
        final OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.a8)
                .setType(OkDialogFragment.Type.LOCATION_PERMISSION_DENIED)
                .makeNotCancellable()
                .build();
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), /*tag=*/ null);
    }

    private void scheduleLocationPermissionDialog() {
        // Posted to the main thread instead of shown right inside the permission callback.
        postToMainThread(this::showLocationPermissionDeniedDialog);
    }

    @Override
    public AlScreen getScreen() {
        final DeviceModel.SetupAction action = getSetupAction();
        if (action == null) {
            SpLog.warn(TAG, "SetupAction could not obtained.");
            return AlScreen.NON_EXISTENCE;
        }
        switch (action) {
            case BLE_SETUP_WIFI_CONNECTION: {
                return AlScreen.OOBE_BLE_WIFI_SETUP_GUIDE;
            }
            case BLE_SETUP_BT_AUTO_PAIRING:
            case BLE_SETUP_BT_MANUAL_PAIRING: {
                return AlScreen.OOBE_BLE_BT_PAIRING_GUIDE;
            }
            default: {
                SpLog.warn(TAG, "unhandled case for setup action: " + action);
                return AlScreen.NON_EXISTENCE;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Screen entry is logged after super.onStart, and exit in onStop before super.onStop, so
        // each visible period is logged as a pair.
        LoggerWrapper.logScreenEntered(this);
    }

    @Override
    public void onStop() {
        LoggerWrapper.logScreenLeft(this);
        super.onStop();
    }

    @Override
    public void onConfirmed(OkDialogFragment.Type type) {
        switch (type) {
            case PERMISSION_DENIED: {
                // Permission is denied
                final DeviceId deviceId = getTargetDeviceId();
                // finishWithResult is called only while attached and with a known target.
                if (getActivity() != null && deviceId != null) {
                    finishWithResult(deviceId);
                }
                break;
            }
            case LOCATION_PERMISSION_DENIED:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    postToMainThread(this::showPermissionDeniedDialogOnLocationDenied);
                }
                break;
            case LOCATION_EXPLANATION: {
                // The guard is cleared before the request so that a later Next tap can check
                // again.
                locationRequested = false;
                String[] permissions = PermGroup.LOCATIONS.getPermissions();
                requestPermissions(permissions, 31);
                break;
            }
        }
    }

    /**
     * Runs when Next is tapped in either layout; it needs a bound service and a known device
     * model, and otherwise it only logs.
     */
    void startDeviceDetection() {
        if (foundationService == null) {
            SpLog.warn(TAG, "Foundation service is not bound");
            return;
        }
        final DeviceId deviceId = getTargetDeviceId();
        if (foundationService.getDeviceModel(deviceId) == null) {
            SpLog.warn(TAG, "Target DeviceModel is not foulnd.");
            return;
        }
        final DeviceRegistry deviceRegistry = foundationService.getFoundation().getDeviceRegistry();
        boolean needsProximity = needsProximity();
        final DeviceModel.SetupAction action = getSetupAction();

        if (action == DeviceModel.SetupAction.BLE_SETUP_WIFI_CONNECTION) {
            // On S and above the location check takes over and returns; setup then continues only
            // through gotoWlanSetupPasswordInput after the permission is confirmed.
            if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.S) {
                checkLocationPermissionAndProceed();
                return;
            } else {
                // Below S only GRANTED falls through; any other condition requests the permission
                // with code 30 and stops here.
                PermCondition condition = PermissionUtil.checkPermissionWithRationale(getActivity(), PermGroup.LOCATION);
                switch (condition) {
                    case GRANTED:
                        break;
                    default: {
                        requestPermissions(PermGroup.LOCATION.getPermissions(), 30);
                        return;
                    }
                }
            }
        }

        // A recognized device skips the proximity check first; otherwise needsProximity decides
        // between going to the setup step directly and opening the proximity screen.
        if (deviceRegistry.isRecognized(deviceId)) {
            SpLog.debug(TAG, "The selected device has been paired already, so skip nearby detection.");
            gotoSetupStep(deviceId);
        } else if (!needsProximity) {
            SpLog.debug(TAG, "The device is already on near position, so go to next step directly.");
            gotoSetupStep(deviceId);
        } else {
            SpLog.debug(TAG, "The device is on far position, so go to proximity judgement UI.");
            final DeviceModel.SetupAction nextAction = isSelectMode() ? action : DeviceModel.SetupAction.NONE;
            BleSetupProximityFragment fragment = BleSetupProximityFragment.newInstance(deviceId, nextAction);
            pushFragmentWithTag(fragment, /*tag=*/ null);
        }
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Ignores events that arrive after the fragment is detached.
        if (isDetached()) {
            return;
        }

        foundationService = event.getFoundationService();
        // The activity gets the target device before the guide text is refreshed from the same
        // model.
        sendDeviceToActivity();
        refreshGuideContent();
    }

    private void sendDeviceToActivity() {
        // Without the service there is no model to pass on.
        if (foundationService == null) return;

        final DeviceId deviceId = getTargetDeviceId();
        final DeviceModel targetDeviceModel = foundationService.getDeviceModel(deviceId);
        if (targetDeviceModel == null) {
            SpLog.warn(TAG, "targetDeviceModel is not obtained");
            return;
        }

        ((AddDeviceActivity) getActivity()).setTargetBleDevice(targetDeviceModel);
    }

    // Set the guide title text.
    private void setGuideTitle(@NonNull final View layout) {
        // Joins two strings with a space; a layout without this view is skipped.
        TextView title = layout.findViewById(R.id.Dd);
        if (title != null) {
            title.setText(getString(R.string.w7) + " " + getString(R.string.Ga));

        }
    }

    void checkLocationPermissionAndProceed() {
        // Returns early while detached, without an activity, or while an explanation dialog is
        // already pending.
        if (getActivity() == null || isDetached() || locationRequested ) {
            return;
        }
        PermissionUtil.PermLocationCondition status = PermissionUtil.checkLocationPermission(getActivity());
        // Only FINE_GRANTED goes on to the next step; coarse-only or no grant, whether first time
        // or not, posts the explanation dialog, whose confirmation requests permission with code
        // 31.
        switch (status) {
            case COURSE_GRANTED_1ST:
            case COURSE_GRANTED:
            case NOT_GRANTED_1ST:
            case NOT_GRANTED:
                locationRequested = true;
                postToMainThread(this::showLocationExplanationDialog);
                break;
            case FINE_GRANTED:
                gotoWlanSetupPasswordInput();
                return;
        }
    }

    /**
     * Cannot be cancelled, so the user has to confirm it, and that confirmation is what starts the
     * code-31 request in onConfirmed.
     */
    private void showLocationExplanationDialog() {
        final OkDialogFragment dialog =
                new OkDialogFragment.Builder(R.string.Z7)
                        .setType(OkDialogFragment.Type.LOCATION_EXPLANATION)
                        .makeNotCancellable()
                        .build();
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), /* tag = */ null);
    }
}

/*
 * Explains Wi-Fi setup for one target device and gates the move to password entry on location
 * permission. The picture and title are chosen only once a services-bound event arrives. The
 * description text depends on whether the phone currently reports an SSID. On Next, Android S and
 * later go through an explanation dialog and request code 31, while older releases request
 * directly with code 30. Permission results only set locationGranted or pendingDialogAction, or
 * post a dialog; onResume acts on the first two. Dialog confirmations return through onConfirmed,
 * which ends setup, re-requests permission or shows a further dialog.
 */
package com.draratro.songpal.app.view.oobe;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.ScreenLogHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.permission.PermGroup;
import com.draratro.songpal.app.permission.PermissionUtil;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.util.WifiUtil;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.OutOfBackStack;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.WlansetupExplanationBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

/**
 * Acts as target fragment for its own OK dialogs, so their confirmations arrive in onConfirmed
 * keyed by dialog type.
 */
public class WlanSetupExplanationFragment extends OobeBaseFragment implements
        OutOfBackStack, OkDialogFragment.Callback, LoggableScreen {

    private static final String TAG = "WlanSetupExplanationFragment";
    private DeviceId mDeviceId;
    /**
     * Dialog deferred from a code-30 denial. It is run once at the next onResume and then cleared.
     */
    private Runnable pendingDialogAction;
    private ScreenLogHelper screenLogHelper;
    /**
     * Set when a permission result shows location granted. onResume pushes the password fragment
     * and resets it, so the push happens once per grant.
     */
    private boolean locationGranted = false;
    /**
     * Guards against posting a second explanation dialog while one is pending. It is set in
     * requestLocationPermission and cleared only when that dialog is confirmed.
     */
    private boolean requestingLocation = false;

    /**
     * Device id goes into the standard OOBE arguments. loadDeviceId reads it back through
     * getTargetDeviceId.
     */
    public static WlanSetupExplanationFragment newInstance(@NonNull final DeviceId deviceId) {
        final WlanSetupExplanationFragment fragment = new WlanSetupExplanationFragment();
        final Bundle args = OobeBaseFragment.createArguments(deviceId);
        fragment.setArguments(args);

        return fragment;
    }

    private void loadDeviceId() {
        // Load device id
        mDeviceId = getTargetDeviceId();
        SpLog.debug(TAG, "DeviceId: " + mDeviceId);
    }

    /**
     * Returns null when either the service or the device id is missing. updateDeviceImage treats
     * null like a model without Alexa features.
     */
    private DeviceModel getDeviceModel(@Nullable final FoundationService service) {
        if (service == null) {
            SpLog.debug(TAG, "getDeviceModel() FoundationService is null.");
            return null;
        }
        if (mDeviceId == null) {
            SpLog.debug(TAG, "getDeviceModel() DeviceId is null.");
            return null;
        }
        return service.getDeviceModel(mDeviceId);
    }

    /**
     * Alexa follower or master models get the Alexa image, title and height. Any other model, or a
     * null one, gets the default set. It does nothing once the view is destroyed.
     */
    private void updateDeviceImage(@Nullable final FoundationService service) {
        if (binding == null) {
            return;
        }
        final DeviceModel deviceModel = getDeviceModel(service);
        if (deviceModel != null && (deviceModel.hasModelFeature(DeviceModel.ModelFeature.ALEXA_FOLLOWER)
                || deviceModel.hasModelFeature(DeviceModel.ModelFeature.ALEXA_MASTER))) {
            binding.imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.wlan_setup_image_alexa));
            updateImageHeight(true);
            binding.titleText.setText(R.string.wlan_setup_explanation_title_alexa);
        } else {
            binding.imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.wlan_setup_image));
            updateImageHeight(false);
            binding.titleText.setText(R.string.wlan_setup_explanation_title);
        }
    }

    private WlansetupExplanationBinding binding;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup parent,
                             final Bundle savedInstanceState) {
        binding = WlansetupExplanationBinding.inflateAttached(inflater, parent, false);
        ScrollViewUtil.hideWhenNotScrollable(binding.frameContainer, binding.scrollView);

        // Must run before the screen log helper is built and before the click handlers, all of
        // which use mDeviceId.
        loadDeviceId();

        // Registration lets onSongPalServicesBound set the device image. Until that event arrives,
        // the image view keeps whatever the layout defines. onDestroyView undoes the registration.
        BusProvider.getBus().register(this);

        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.wlan_setup_title);

        updateExplanationText();
        registerKeyConsumer();

        screenLogHelper = ScreenLogHelper.ofRemoteDevice(WlanSetupExplanationFragment.this, mDeviceId);

        if (binding != null) {
            // The later-setup dialog cannot be cancelled, so leaving goes only through onConfirmed
            // with WLAN_SETUP_LATER, which finishes setup with the device id.
            binding.cancelButton.getRoot().setOnClickListener(v -> {
                final OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.wlan_setup_later_message)
                        .setType(OkDialogFragment.Type.WLAN_SETUP_LATER)
                        .makeNotCancellable()
                        .build();
                dialog.setTargetFragment(WlanSetupExplanationFragment.this, 0);
                dialog.show(getFragmentManager(), "WLANSETUP_LATER_DIALOG");
            });
            binding.nextButton.getRoot().setOnClickListener(v -> {
                // Android S and later use the explanation-dialog flow with request code 31. Older
                // releases check the LOCATION group and request it with code 30 unless it is
                // already granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    requestLocationPermission();
                } else {
                    switch (PermissionUtil.checkPermissionWithRationale(getActivity(), PermGroup.LOCATION)) {
                        case GRANTED:
                            // All permissions have already been granted
                            pushFragmentWithTag(WlanSetupPasswordInputFragment.newInstance(mDeviceId, null), null);
                            break;
                        default:
                            // Request permission
                            requestPermissions(PermGroup.LOCATION.getPermissions(), 30);
                    }
                }
            });
        }

        return binding != null ? binding.getRoot() : null;
    }

    /**
     * Builds the notice plus a space, then the Wi-Fi connection sentence and a newline only when
     * getCurrentSsid returns null, then the detail text. With no SSID the result is "notice
     * wifi\ndetail"; with an SSID it is "notice detail".
     */
    private void updateExplanationText() {
        if (binding == null) {
            return;
        }
        final StringBuilder sb = new StringBuilder();
        final String notice = getResources().getString(R.string.wlan_setup_explanation_notice);
        sb.append(notice + " ");
        if (WifiUtil.getCurrentSsid() == null) {
            final String onWifiConnection = getResources().getString(R.string.wlan_setup_explanation_wifi_connection);
            sb.append(onWifiConnection + "\n");
        }
        final String result = getResources().getString(R.string.wlan_setup_explanation_detail);
        sb.append(result);
        binding.descriptionText.setText(sb.toString());
    }

    /**
     * On phones, the height always follows hasAlexa. On tablets, only a non-Alexa image in
     * portrait is resized. Tablet landscape and tablet Alexa keep the layout's height.
     */
    private void updateImageHeight(final boolean hasAlexa) {
        if (binding != null) {
            if (!((SongPal) SongPal.getContext()).isTablet()) {
                ViewGroup.LayoutParams params = binding.imageView.getLayoutParams();
                int imageViewHeightId = hasAlexa
                        ? R.dimen.wlan_setup_image_height_alexa
                        : R.dimen.wlan_setup_image_height;
                params.height = getResources().getDimensionPixelSize(imageViewHeightId);
                binding.imageView.setLayoutParams(params);
            } else if (!hasAlexa) {
                final boolean portrait = getResources()
                        .getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT;
                if (portrait) {
                    ViewGroup.LayoutParams params = binding.imageView.getLayoutParams();
                    int imageViewHeightId = R.dimen.wlan_setup_image_height;
                    params.height = getResources().getDimensionPixelSize(imageViewHeightId);
                    binding.imageView.setLayoutParams(params);
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with registration in onCreateView. Nulling binding makes later
        // calls to updateDeviceImage and the text update return early.
        BusProvider.getBus().unregister(this);
        unregisterKeyConsumer();
        binding = null;
        super.onDestroyView();
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.OOBE_NW_SETTING_EXPLANATION;
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        // The cancelled request is supposed to have an empty array
        if (permissions.length == 0 || grantResults.length == 0) {
            SpLog.debug(TAG, "Permission request cancelled");
        } else {
            switch (requestCode) {
                case 30:
                    // Code 30 looks only at the first result, so the group counts as granted when
                    // its first permission is.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        SpLog.error(TAG, "Location permission granted");
                        // The push to password input is deferred to onResume rather than done
                        // here.
                        locationGranted = true;
                    } else {
                        SpLog.error(TAG, "Location permission denied");
                        // Shown at the next onResume. Confirming a PERMISSION_DENIED dialog leads
                        // to onConfirmed finishing setup.
                        pendingDialogAction = new Runnable() {
                            @Override
                            public void run() {
                                final OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.permission_denied_message)
                                        .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                                        .build();
                                dialog.show(getFragmentManager(), null);
                            }
                        };
                    }
                    break;
                case 31:
                    // Code 31 ignores grantResults and re-reads fine and coarse state from the
                    // activity, so it reflects what is granted now.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        int fineLocationGranted = requireActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                        int coarseLocationGranted = requireActivity().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

                        if (fineLocationGranted == PackageManager.PERMISSION_GRANTED) {
                            SpLog.debug(TAG, "Permission request LOCATION_PERMISSION_REQUEST_ID:fine granted");
                            locationGranted = true;
                        } else if (coarseLocationGranted == PackageManager.PERMISSION_GRANTED && fineLocationGranted == PackageManager.PERMISSION_DENIED) {
                            SpLog.debug(TAG, "Permission request LOCATION_PERMISSION_REQUEST_ID:coarse granted");
                            if (!AppSettingsPreference.isLocationPermissionExplained()) {
                                postLocationPermissionDeniedDialog();
                                AppSettingsPreference.setLocationPermissionExplained(true);
                            } else {
                                postToMainThread(this::showPermissionDeniedDialogOnRetry);
                            }
                        } else {
                            // Neither fine nor coarse granted, so setup ends once the denied
                            // dialog is confirmed.
                            SpLog.debug(TAG, "Permission request LOCATION_PERMISSION_REQUEST_ID:denied");
                            postToMainThread(this::showPermissionDeniedDialogOnDenied);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfirmed(final OkDialogFragment.Type type) {
        // WLAN_SETUP_LATER and PERMISSION_DENIED finish setup with the device id while attached.
        // LOCATION_EXPLANATION clears the request guard and asks for the LOCATIONS group under
        // code 31. LOCATION_PERMISSION_DENIED chains to the plain denied dialog on S and later.
        switch (type) {
            case WLAN_SETUP_LATER:
            case PERMISSION_DENIED:
                if (getActivity() != null) {
                    finishWithResult(mDeviceId);
                }
                break;
            case LOCATION_EXPLANATION:
                requestingLocation = false;
                requestPermissions(PermGroup.LOCATIONS.getPermissions(), 31);
                break;
            case LOCATION_PERMISSION_DENIED:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    postToMainThread(this::showPermissionDeniedDialog);
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The action is cleared after running so it shows once even if the fragment resumes again.
        if (pendingDialogAction != null) {
            pendingDialogAction.run();
            pendingDialogAction = null;
        }
        if (locationGranted) {
            pushFragmentWithTag(WlanSetupPasswordInputFragment.newInstance(mDeviceId, null), null);
            locationGranted = false;
        }
        // Restarts the image animation on every resume when the current drawable is animated.
        if (binding != null && binding.imageView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) binding.imageView.getDrawable()).start();
        }
    }

    /**
     * Returns early if detached, being removed or already requesting. Fine location pushes
     * password input at once. Each other state sets the guard and posts the explanation dialog,
     * whose confirmation starts the code-31 request.
     */
    void requestLocationPermission() {
        if (getActivity() == null || isRemoving() || requestingLocation) {
            return;
        }

        switch (PermissionUtil.checkLocationPermission(getActivity())) {
            case FINE_GRANTED:
                pushFragmentWithTag(WlanSetupPasswordInputFragment.newInstance(mDeviceId, null), null);
                break;

            case COURSE_GRANTED_1ST:
            case COURSE_GRANTED:
            case NOT_GRANTED_1ST:
            case NOT_GRANTED:
                requestingLocation = true;
                postToMainThread(this::showLocationExplanationDialog);
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // screenLogHelper is created in onCreateView, which runs before onStart.
        screenLogHelper.onStart();
    }

    @Override
    public void onStop() {
        screenLogHelper.onStop();
        super.onStop();
    }

    @Subscribe
    public void onSongPalServicesBound(@NonNull final SongPalServicesConnectionEvent event) {
        // Skips image updates while the fragment is being removed.
        if (isRemoving()) {
            return;
        }
        updateDeviceImage(event.getFoundationService());
    }

    /**
     * Not cancellable, so the request guard is cleared only through onConfirmed with
     * LOCATION_EXPLANATION.
     */
    private void showLocationExplanationDialog() {
        OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.location_explanation_message)
                .setType(OkDialogFragment.Type.LOCATION_EXPLANATION)
                .makeNotCancellable()
                .build();
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), null);
    }

    private void showPermissionDeniedDialog() {
        final OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.permission_denied_message)
                .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                .makeNotCancellable()
                .build();
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), null);
    }

    /**
     * Same dialog as showPermissionDeniedDialog. It is used for repeated coarse-only results, and
     * confirming it finishes setup.
     */
    private void showPermissionDeniedDialogOnRetry() {
        final OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.permission_denied_message)
                .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                .makeNotCancellable()
                .build();
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), null);
    }

    /**
     * Same dialog again, used when neither location level is granted.
     */
    private void showPermissionDeniedDialogOnDenied() {
        final OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.permission_denied_message)
                .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                .makeNotCancellable()
                .build();
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), null);
    }

    /**
     * Confirming this dialog shows the plain denied dialog on Android S and later, so a
     * coarse-only grant still ends setup.
     */
    private void showLocationPermissionDeniedDialog() {
        OkDialogFragment dialog = new OkDialogFragment.Builder(R.string.location_permission_denied_message)
                .setType(OkDialogFragment.Type.LOCATION_PERMISSION_DENIED)
                .makeNotCancellable()
                .build();
        dialog.setTargetFragment(this, 0);
        dialog.show(getParentFragmentManager(), null);
    }

    private void postLocationPermissionDeniedDialog() {
        postToMainThread(this::showLocationPermissionDeniedDialog);
    }
}

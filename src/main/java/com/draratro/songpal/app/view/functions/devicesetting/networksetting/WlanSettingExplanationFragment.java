/*
 * Explains the WLAN setup step and leads on to password input once location access is granted. The
 * next button checks location permission in one of two ways. On Android S and newer it goes
 * through requestLocationPermission, an explanation dialog and request 31. On older versions it
 * asks for request 30 directly. A granted result only sets locationPermissionGranted, and onResume
 * then performs the navigation. A denied result shows or queues a dialog. When the services-bound
 * event arrives on the bus, the fragment creates its remote logger and picks the image and title
 * from the device model. Back presses and cancel move the shared SettingsProvider tree item up to
 * its parent.
 */
package com.draratro.songpal.app.view.functions.devicesetting.networksetting;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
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
import com.draratro.songpal.app.view.KeyConsumer;
import com.draratro.songpal.app.view.KeyProvider;
import com.draratro.songpal.app.view.OkDialogFragment;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.devicesetting.SettingsProvider;
import com.draratro.songpal.databinding.WlansetupExplanationBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

/**
 * Implements OkDialogFragment.Callback because every dialog shown here is given this fragment as
 * its target, and their OK presses are handled in onConfirmed.
 */
public class WlanSettingExplanationFragment extends Fragment implements KeyConsumer, LoggableScreen, OkDialogFragment.Callback {
    private static final String LOG_TAG = WlanSettingExplanationFragment.class.getSimpleName();

    /**
     * Valid only between onCreateView and onDestroyView, which sets it to null. View code outside
     * that window would fail.
     */
    private WlansetupExplanationBinding binding;

    /**
     * Null until onSongPalServicesBound runs, and replaced on each later event.
     */
    private RemoteDeviceLog mLogger;

    /**
     * Set in onAttach only when the host context implements KeyProvider, so every use checks it
     * for null.
     */
    private KeyProvider mKeyProvider;
    /**
     * Built from the UUID argument. It stays null when newInstance got no id, and the null is then
     * passed on to the password input screen.
     */
    private DeviceId mDeviceId;
    /**
     * Set by a denied result for request 30. It is run once and then cleared in onResume, so the dialog
     * is not shown from inside the result callback.
     */
    private Runnable mPendingPermissionDeniedDialog;
    /**
     * Set by a granted result. onResume performs the move to password input and resets it, so the
     * navigation happens outside the result callback.
     */
    private boolean locationPermissionGranted = false;
    /**
     * Blocks a second explanation dialog while one is pending. requestLocationPermission sets it,
     * and onConfirmed clears it on LOCATION_EXPLANATION.
     */
    private boolean locationDialogShown = false;

    /**
     * Registers the key consumer and a back callback. The callback is tied to the view lifecycle
     * owner, so it is removed with the view and is not registered again by hand.
     */
    private void registerKeyAndBackHandlers() {
        if (mKeyProvider != null) {
            mKeyProvider.addKeyConsumer(this);
        }

        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Moves the tree item up before the back press is passed on, so the screen below
                // sees the parent's state.
                consumeKey();

                // Disable this callback so the dispatcher passes the event on to the next one
                setEnabled(false);
                // If this callback stayed enabled here, it would receive its own re-dispatched
                // event again.
                requireActivity().getOnBackPressedDispatcher().onBackPressed();
                // Re-enabled so the next back press also goes through consumeKey.
                setEnabled(true);
            }
        });
    }

    /**
     * The class name is both the fragment tag and the back stack entry name, so popBackStack calls
     * by class name can find this transaction.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        final String tag = fragment.getClass().getName();
        ft.replace(R.id.Q2, fragment, tag);
        ft.addToBackStack(tag).commit();

    }

    /**
     * Returns null when either the service or the device id is missing. updateViewForModel then
     * takes its default branch.
     */
    private DeviceModel getDeviceModel(FoundationService service) {
        if (service == null) {
            SpLog.debug(LOG_TAG, "getDeviceModel() FoundationService is null.");
            return null;
        }

        DeviceId deviceId = mDeviceId;
        if (deviceId == null) {
            SpLog.debug(LOG_TAG, "getDeviceModel() DeviceId is null.");
            return null;
        }

        return service.getDeviceModel(deviceId);
    }

    /**
     * The text is w7, a space, then Ga with a newline only when WifiUtil reports no current SSID,
     * then Ha. With an SSID known, the result is just w7, a space and Ha.
     */
    private void setExplanationText() {
        StringBuilder builder = new StringBuilder();

        builder.append(getResources().getString(R.string.w7));
        builder.append(" ");

        if (WifiUtil.getCurrentSsid() == null) {
            builder.append(getResources().getString(R.string.Ga));
            builder.append("\n");
        }
        builder.append(getResources().getString(R.string.Ha));

        binding.descriptionText.setText(builder.toString());
    }

    /**
     * Not cancellable, so the flow only continues when the user presses OK. That press reaches
     * onConfirmed with LOCATION_EXPLANATION and starts request 31.
     */
    private void showLocationExplanationDialog() {
        final OkDialogFragment fragment = new OkDialogFragment.Builder(R.string.Z7).setType(OkDialogFragment.Type.LOCATION_EXPLANATION).makeNotCancellable().build();
        fragment.setTargetFragment(this, 0);
        fragment.show(getParentFragmentManager(), null);
    }

    /**
     * Confirming a PERMISSION_DENIED dialog does nothing more, because onConfirmed has no case for
     * that type.
     */
    private void showPermissionDeniedDialog() {
        final OkDialogFragment fragment = new OkDialogFragment.Builder(R.string.ia).setType(OkDialogFragment.Type.PERMISSION_DENIED).makeNotCancellable().build();
        fragment.setTargetFragment(this, 0);
        fragment.show(getParentFragmentManager(), null);
    }

    /**
     * Shown for request 31 when only coarse location is granted and the precise-location
     * explanation was already given once.
     */
    private void showPermissionDeniedDialogAfterCoarseGrant() {
        final OkDialogFragment fragment = new OkDialogFragment.Builder(R.string.ia).setType(OkDialogFragment.Type.PERMISSION_DENIED).makeNotCancellable().build();
        fragment.setTargetFragment(this, 0);
        fragment.show(getParentFragmentManager(), null);
    }

    /**
     * Shown for request 31 when neither fine nor coarse location is granted.
     */
    private void showPermissionDeniedDialogAfterDenial() {
        final OkDialogFragment fragment = new OkDialogFragment.Builder(R.string.ia).setType(OkDialogFragment.Type.PERMISSION_DENIED).makeNotCancellable().build();
        fragment.setTargetFragment(this, 0);
        fragment.show(getParentFragmentManager(), null);
    }

    /**
     * Confirming this dialog leads to onConfirmed, which on S and newer also shows the general
     * denied dialog.
     */
    private void showLocationPermissionDeniedDialog() {
        final OkDialogFragment fragment = new OkDialogFragment.Builder(R.string.a8).setType(OkDialogFragment.Type.LOCATION_PERMISSION_DENIED).makeNotCancellable().build();
        fragment.setTargetFragment(this, 0);
        fragment.show(getParentFragmentManager(), null);
    }

    /**
     * Stores the raw UUID rather than the DeviceId. A null id leaves the bundle empty, so
     * readTargetDeviceId keeps mDeviceId null.
     */
    public static WlanSettingExplanationFragment newInstance(DeviceId deviceId) {
        WlanSettingExplanationFragment fragment = new WlanSettingExplanationFragment();
        Bundle args = new Bundle();
        if (deviceId != null) {
            args.putSerializable("TARGET_DEVICE_UUID", deviceId.getUuid());
        }
        fragment.setArguments(args);
        return fragment;
    }

    private void readTargetDeviceId() {
        Bundle args = getArguments();
        if (args == null) {
            SpLog.warn(LOG_TAG, "Target Id not available");
            return;
        }
        Serializable uuidSerializable = args.getSerializable("TARGET_DEVICE_UUID");
        // Any value that is not a UUID, including a missing key, is ignored.
        if (uuidSerializable instanceof UUID) {
            mDeviceId = DeviceId.of((UUID) uuidSerializable);
        }
    }

    private void unregisterKeyConsumer() {
        if (mKeyProvider != null) {
            mKeyProvider.removeKeyConsumer(this);
        }
    }

    /**
     * On phones the height is always set: t0 for the hero image, u0 for the icon. On tablets only
     * the icon in portrait gets u0. A tablet showing the hero, or in landscape, keeps the layout's
     * own height.
     */
    private void updateHeaderHeight(boolean heroVisible) {
        if (((SongPal) SongPal.getContext()).isTablet()) {
            // Tablet: only the icon in portrait gets the fixed icon height
            if (!heroVisible && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                ViewGroup.LayoutParams params = binding.imageView.getLayoutParams();
                params.height = getResources().getDimensionPixelSize(R.dimen.u0);
                binding.imageView.setLayoutParams(params);
            }
        } else {
            // Phone: fixed hero height or fixed icon height
            ViewGroup.LayoutParams params = binding.imageView.getLayoutParams();
            int idRes = heroVisible ? R.dimen.t0 : R.dimen.u0;

            params.height = getResources().getDimensionPixelSize(idRes);
            binding.imageView.setLayoutParams(params);
        }
    }

    /**
     * Applies only on tablets in portrait and keeps the other three margins. It assumes the view's
     * layout params are MarginLayoutParams.
     */
    private void setTopMargin(View view, int pixels) {
        if (view == null) {
            return;
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && ((SongPal) SongPal.getContext()).isTablet()) {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, pixels, layoutParams.rightMargin, layoutParams.bottomMargin);
            view.setLayoutParams(layoutParams);
        }
    }

    private void showLocationPermissionDeniedDialogOnUiThread() {
        requireActivity().runOnUiThread(() ->
                showLocationPermissionDeniedDialog()
        );
    }

    /**
     * A model with either Alexa feature gets drawable g, hero height and title Ja. Any other
     * model, or a null one, gets V4, icon height and Ia.
     */
    private void updateViewForModel(FoundationService service) {
        final DeviceModel model = getDeviceModel(service);
        if (model != null && (model.hasModelFeature(DeviceModel.ModelFeature.ALEXA_FOLLOWER)
                || model.hasModelFeature(DeviceModel.ModelFeature.ALEXA_MASTER))) {
            binding.imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.g));
            updateHeaderHeight(true);
            binding.titleText.setText(R.string.Ja);
        } else {
            binding.imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.V4));
            updateHeaderHeight(false);
            binding.titleText.setText(R.string.Ia);
        }
    }

    /**
     * Does nothing when getActivity() is null, when isDetached() is true, or when the explanation dialog is already
     * pending. Only FINE_GRANTED skips the dialog, so a coarse-only grant still goes through the
     * explanation.
     */
    void requestLocationPermission() {
        if (getActivity() == null) {
            return;
        }
        if (isDetached() || locationDialogShown) {
            return;
        }
        switch (PermissionUtil.checkLocationPermission(getActivity())) {
            case COURSE_GRANTED_1ST: // fall through
            case COURSE_GRANTED: // fall through
            case NOT_GRANTED_1ST: // fall through
            case NOT_GRANTED: {
                // Set before the post, so a second tap before the dialog appears returns early in
                // the guard above.
                locationDialogShown = true;
                requireActivity().runOnUiThread(() ->
                        showLocationExplanationDialog()
                );
                return;
            }
            case FINE_GRANTED: {
                // Only a precise grant skips the dialog and goes straight to password input.
                replaceFragment(WlanSettingPasswordInputFragment.newInstance(mDeviceId));
                return;
            }
        }

    }

    @Override
    public AlScreen getScreen() {
        // The screen identity reported by the screen-entered and screen-left logging in onStart
        // and onStop.
        return AlScreen.SETTINGS_NW_SETTING_EXPLANATION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = WlansetupExplanationBinding.inflateAttached(inflater, container, false);

        // Top margin of the title on tablets in portrait
        setTopMargin(binding.titleText, getResources().getDimensionPixelSize(R.dimen.s0));

        ScrollViewUtil.hideWhenNotScrollable(binding.frameContainer, binding.scrollView);

        // Read before the bus registration below, so the services-bound handler already has
        // mDeviceId when it builds the logger and looks up the model.
        readTargetDeviceId();

        setExplanationText();

        // Paired with the unregister in onDestroyView.
        BusProvider.getBus().register(this);

        registerKeyAndBackHandlers();

        // The toolbar title comes from the current tree item. The code assumes that item is set on
        // entry.
        SongPalToolbar.setActivityTitleText(getActivity(), SettingsProvider.getInstance().getTreeItem().getTitlePresenter().getText());

        /**
         * "set cancel button"
         */
        binding.cancelButton.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // Going through onBackPressed runs the registered back callback, so cancel
                    // also moves the tree item up.
                    getActivity().onBackPressed();
                }
            }
        });
        /**
         * "set next button"
         */
        binding.nextButton.getRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // S and newer use the explanation dialog and request 31 with the LOCATIONS group.
                // Older versions use request 30 with the LOCATION group.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    // Start permission request for S and newer
                    requestLocationPermission();
                    return;
                }
                PermGroup permGroup = PermGroup.LOCATION;

                // Every result other than GRANTED, including one with rationale, leads straight to
                // the system request.
                switch (PermissionUtil.checkPermissionWithRationale(getActivity(), permGroup)) {
                    case GRANTED:
                        replaceFragment(WlanSettingPasswordInputFragment.newInstance(mDeviceId));
                        break;
                    default:
                        requestPermissions(permGroup.getPermissions(), 30);
                }
            }
        });

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();

        BusProvider.getBus().unregister(this);

        binding = null;

        super.onDestroyView();
    }

    // Handle back key
    @Override
    public boolean consumeKey() {
        // Moves the tree item up one level only when it has a parent. Returning false leaves the
        // key for other consumers.
        if (SettingsProvider.getInstance().getTreeItem() != null && SettingsProvider.getInstance().getTreeItem().getParent() != null) {
            SettingsProvider.getInstance().setTreeItem(SettingsProvider.getInstance().getTreeItem().getParent());
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Empty arrays mean the request was interrupted. No flag or dialog is set, so the user can
        // simply tap next again.
        if (permissions.length == 0 || grantResults.length == 0) {
            SpLog.debug(LOG_TAG, "Permission request cancelled");
            // Do nothing
        } else if (requestCode == 30) {

            // Only the first result is checked, so with several permissions in LOCATION the first
            // one decides.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                SpLog.info(LOG_TAG, "Location permission granted");
                locationPermissionGranted = true;
            } else {
                SpLog.info(LOG_TAG, "Location permission denied");
                // Deferred to onResume instead of shown here. It uses getFragmentManager and no
                // target, so confirming it never reaches onConfirmed.
                mPendingPermissionDeniedDialog = () -> new OkDialogFragment.Builder(R.string.ia)
                        .setType(OkDialogFragment.Type.PERMISSION_DENIED)
                        .build()
                        .show(getFragmentManager(), null);
            }
        } else if (requestCode == 31 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The result arrays are not used for request 31. The actual state is read again, so
            // the outcome does not depend on the order of the results.
            int fineLocationResult = requireActivity().checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
            int coarseLocationResult = requireActivity().checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);

            if (fineLocationResult == PackageManager.PERMISSION_GRANTED) {
                SpLog.debug(LOG_TAG, "Permission request LOCATION_PERMISSION_REQUEST_ID:fine granted");
                locationPermissionGranted = true;
            } else if (coarseLocationResult == PackageManager.PERMISSION_GRANTED && fineLocationResult == PackageManager.PERMISSION_DENIED) {
                SpLog.debug(LOG_TAG, "Permission request LOCATION_PERMISSION_REQUEST_ID:coarse granted");

                // Only the first time, explain that the precise location is needed
                if (!AppSettingsPreference.isLocationPermissionExplained()) {
                    showLocationPermissionDeniedDialogOnUiThread();
                    // Set after posting the dialog, so later coarse-only results take the else
                    // branch and show the general denied dialog.
                    AppSettingsPreference.setLocationPermissionExplained(true);
                } else {
                    // Coarse location granted but explanation already shown - show denied dialog
                    requireActivity().runOnUiThread(() ->
                            showPermissionDeniedDialogAfterCoarseGrant()
                    );
                }
            } else {
                SpLog.debug(LOG_TAG, "Permission request LOCATION_PERMISSION_REQUEST_ID:denied");
                // Denied
                requireActivity().runOnUiThread(() ->
                        showPermissionDeniedDialogAfterDenial()
                );
            }

        }
        // Reached for every request code, including cancelled requests and request 31 below
        // Android S.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfirmed(OkDialogFragment.Type type) {
        // Types without a case here, such as PERMISSION_DENIED, are ignored.
        switch (type) {
            case LOCATION_EXPLANATION: {
                // Request location permissions on OK click
                locationDialogShown = false;
                requestPermissions(PermGroup.LOCATIONS.getPermissions(), 31);
            }
            break;
            case LOCATION_PERMISSION_DENIED: {
                // After the precise-location explanation, S and newer also show the general denied
                // dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    requireActivity().runOnUiThread(() ->
                            showPermissionDeniedDialog()
                    );
                }
            }
            break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // If permission was denied, show the dialog now
        if (mPendingPermissionDeniedDialog != null) {
            mPendingPermissionDeniedDialog.run();
            mPendingPermissionDeniedDialog = null;
        }

        // Move on to password input once the permission was granted
        if (locationPermissionGranted) {
            // Navigation runs here rather than in the result callback. The flag is reset after the
            // call, so the move happens once per grant.
            replaceFragment(WlanSettingPasswordInputFragment.newInstance(mDeviceId));
            locationPermissionGranted = false;
        }

        // Hero images Animation Start
        if (binding.imageView.getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) binding.imageView.getDrawable()).start();
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // The remote logger exists only after a services-bound event. Until then LoggerWrapper is
        // used, and onStop follows the same choice so start and stop stay paired.
        if (mLogger != null) {
            mLogger.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (mLogger != null) {
            mLogger.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }

        super.onStop();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // Events that arrive after the fragment is detached are dropped.
        if (isDetached()) {
            return;
        }

        FoundationService service = event.getFoundationService();
        // Created even when the service is null. updateViewForModel handles a null service by
        // falling back to the default image and title.
        mLogger = AlUtils.createRemoteDeviceLog(service, mDeviceId);
        updateViewForModel(service);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        // A host that is not a KeyProvider leaves mKeyProvider null, so key registration is
        // skipped.
        if (activity instanceof KeyProvider) {
            mKeyProvider = (KeyProvider) activity;
        }
    }
}

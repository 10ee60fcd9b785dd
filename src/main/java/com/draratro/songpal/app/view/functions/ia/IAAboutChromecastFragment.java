/*
 * Shows the Chromecast step of the IA setup flow, whose title and first button are filled in from
 * a ServiceProviderApp passed through the fragment arguments together with the target device's
 * UUID. The setup button opens the Google Home confirm dialog until the device is reported as
 * activated. After that it launches the provider app if it is installed, or offers a store jump
 * dialog if it is not. The activation flag is updated only from SongPalServicesConnectionEvent, so
 * the fragment is registered on the event bus from onCreateView until onDestroyView. Screen and
 * button events go to a device-specific log when a device UUID was given, and screen events
 * otherwise go to the generic logger.
 */
package com.draratro.songpal.app.view.functions.ia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.IaAboutChromecastLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.scalar.ServiceProviderApp;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

/**
 * Screen describing the Chromecast setup of the IA setup flow.
 */
public class IAAboutChromecastFragment extends Fragment implements LoggableScreen {

    private static final String LOG_TAG = IAAboutChromecastFragment.class.getSimpleName();
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is only valid while the view exists.
     */
    private IaAboutChromecastLayoutBinding binding;
    /**
     * Starts false, so until a services event reports ACTIVATED the setup button opens the Google
     * Home dialog instead of launching the provider app.
     */
    private boolean isGoogleHomeActivated = false;

    /**
     * Stays null when the arguments carry no UUID; it is then passed as null to the dialogs and to
     * getDeviceModel.
     */
    @Nullable
    private DeviceId targetDeviceId;
    @Nullable
    private ServiceProviderApp serviceProviderApp;
    /**
     * Created together with targetDeviceId, so it is null exactly when no device UUID was
     * supplied, and every logging call checks for that.
     */
    @Nullable
    private RemoteDeviceLog remoteDeviceLog;

    /**
     * The UUID is stored rather than the DeviceId itself; onCreateView rebuilds the DeviceId with
     * DeviceId.of.
     */
    private static final String TARGET_DEVICE_ID_UUID_KEY = "target_device_id_uuid";
    private static final String TARGET_SERVICE_PROVIDER_APP_KEY = "target_service_provider_app";


    /**
     * Does nothing without a provider app. When not activated it logs SETUP_START and shows
     * IAGHASetupDialogFragment. When activated it launches the provider app if its package is
     * installed, and otherwise shows the store jump dialog with the app's name and store URL.
     */
    private void onSetupButtonClicked(View v) {
        if (serviceProviderApp == null) {
            return;
        }
        if (!isGoogleHomeActivated) {
            if (remoteDeviceLog != null) {
                remoteDeviceLog.onUiPartSelected(AlUiPart.IA_ABOUT_CHROMECAST_SETUP_START);
            }
            // Shown on the child fragment manager with no tag, so the dialog is tied to this
            // fragment's lifecycle.
            IAGHASetupDialogFragment.newInstance(targetDeviceId).show(getChildFragmentManager(), null);
            return;
        }
        String targetPackageName = serviceProviderApp.getPackageName();
        if (PackageUtil.isPackageInstalled(targetPackageName)) {
            if (remoteDeviceLog != null) {
                remoteDeviceLog.onUiPartSelected(AlUiPart.IA_ABOUT_CHROMECAST_SETUP_APP_LAUNCH);
            }
            // launch target app
            PackageManager packageManager = SongPal.getContext().getPackageManager();
            // getLaunchIntentForPackage can return null for a package with no launch activity; the
            // catch below logs any failure from startActivity instead of letting it propagate.
            Intent intent = packageManager.getLaunchIntentForPackage(targetPackageName);
            try {
                startActivity(intent);
            } catch (Exception e) {
                SpLog.warn(LOG_TAG, "There is no target app:" + targetPackageName);
            }
        } else {
            // Show store jump dialog
            IAStoreJumpDialogFragment.newInstance(targetDeviceId, serviceProviderApp.getAppName(), serviceProviderApp.getStoreUrl()).show(getChildFragmentManager(), null);
        }
    }

    /**
     * Logs the back UI part and then defers to the host activity; in IASetupActivity that runs the
     * key consumers first and then pops the back stack or finishes.
     */
    private void onBackButtonClicked(View v) {
        if (getActivity() != null) {
            if (remoteDeviceLog != null) {
                remoteDeviceLog.onUiPartSelected(AlUiPart.IA_ABOUT_CHROMECAST_SETUP_BACK);
            }
            getActivity().onBackPressed();
        }
    }

    /**
     * A null deviceId leaves the UUID key out of the bundle, while the provider app is stored even
     * when null; onCreateView's instanceof checks treat both cases as absent.
     */
    @NonNull
    public static IAAboutChromecastFragment newInstance(@Nullable DeviceId deviceId, @Nullable ServiceProviderApp serviceProviderApp) {
        SpLog.debug(LOG_TAG, "newInstance");

        Bundle bundle = new Bundle();
        if (deviceId != null) {
            bundle.putSerializable(TARGET_DEVICE_ID_UUID_KEY, deviceId.getUuid());
        }
        bundle.putSerializable(TARGET_SERVICE_PROVIDER_APP_KEY, serviceProviderApp);

        IAAboutChromecastFragment fragment = new IAAboutChromecastFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.IA_ABOUT_CHROMECAST;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        SpLog.debug(LOG_TAG, "onCreateView");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        binding = IaAboutChromecastLayoutBinding.inflate(inflater, container, false);
        View view = binding.getRoot();

        // Arguments are read here rather than in onCreate, so the fields are rebuilt each time the
        // view is created again from the back stack.
        Bundle arg = getArguments();
        if (arg != null) {
            Serializable deviceIdSerializable = arg.getSerializable(TARGET_DEVICE_ID_UUID_KEY);
            if (deviceIdSerializable instanceof UUID) {
                targetDeviceId = DeviceId.of((UUID) deviceIdSerializable);
                remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(targetDeviceId);
            }
            Serializable serializable = arg.getSerializable(TARGET_SERVICE_PROVIDER_APP_KEY);
            if (serializable instanceof ServiceProviderApp) {
                serviceProviderApp = (ServiceProviderApp) serializable;
            }
        }

        // Paired with the unregister in onDestroyView, so events are received only while the view
        // exists.
        BusProvider.getBus().register(this);

        Activity hostActivity = getActivity();
        if (hostActivity != null) {
            // The host activity's toolbar has its navigation icon hidden on this screen, leaving
            // the second button as the way back.
            SongPalToolbar.setActivityTitleRes(hostActivity, R.string.IA_MSG_A11);
            SongPalToolbar toolbar = (SongPalToolbar) hostActivity.findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.hideNavigationIcon();
            }
        }

        // Without a provider app the title and first button keep whatever text the layout defines;
        // the app name is the single argument of both format strings.
        if (serviceProviderApp != null) {
            String title = String.format(getString(R.string.IA_MSG_B5), serviceProviderApp.getAppName());
            binding.firstButton.setText(String.format(getString(R.string.IA_BUTTON_C3), serviceProviderApp.getAppName()));
            binding.titleText.setText(title);
        }
        binding.firstButton.setOnClickListener(this::onSetupButtonClicked);
        binding.secondButton.setOnClickListener(this::onBackButtonClicked);
        // Hides the separator when the scroll view's content fits without scrolling.
        ScrollViewUtil.hideWhenNotScrollable(binding.separatorView, binding.scrollView);
        return view;
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(LOG_TAG, "onDestroyView");
        // Unregistering before the binding is cleared stops further events from reaching this
        // fragment once its view is gone.
        BusProvider.getBus().unregister(this);
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Screen entry and exit are logged in onStart and onStop, so each return to the foreground
        // is logged again.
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

    /**
     * Delivered through the Otto bus while the fragment is registered.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        // The event is ignored when isDetached() returns true, and the activation flag keeps its value.
        if (isDetached()) {
            return;
        }

        FoundationService service = event.getFoundationService();
        if (service != null) {
            // targetDeviceId may be null here when no UUID was in the arguments.
            DeviceModel model = service.getDeviceModel(targetDeviceId);

            if (model != null) {
                // Recomputed on every event, so a later event reporting any other status sets the
                // flag back to false; a missing service or model leaves it unchanged.
                isGoogleHomeActivated = model.getGoogleHomeAppActivationStatus() == DeviceModel.GoogleHomeAppActivationStatus.ACTIVATED;
            }
        }
    }
}

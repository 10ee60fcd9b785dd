/*
 * Shows a device's Alexa status: a title, an image and body text that depend on registration and
 * on the device's master feature, plus up to four voice-command examples when registered.
 * newInstance stores the device UUID and provider app as arguments, and onCreateView reads them
 * back and registers on the event bus. A services-bound event supplies the device model, master
 * flag and Alexa controller, and onResume then draws the views. If registered, it fetches the
 * command guide; the result is posted to the main thread and drawn only if the fragment is still
 * resumed with a live binding. The first button opens setup, launches the provider app or shows a
 * store dialog, and the second goes back.
 */
package com.draratro.songpal.app.view.functions.ia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.alexa.AlexaController;
import com.draratro.songpal.app.controller.alexa.AlexaStatus;
import com.draratro.songpal.app.controller.alexa.AlexaVoiceCommandService;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlUiPart;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.ActivityUtil;
import com.draratro.songpal.app.util.PackageUtil;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.alexa.util.CommandUtils;
import com.draratro.songpal.app.view.functions.alexa.util.StringUtils;
import com.draratro.songpal.app.view.functions.dlna.ErrorDialogFragment;
import com.draratro.songpal.databinding.IaAboutAlexaLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.scalar.FeatureName;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.scalar.ServiceProviderApp;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public class IAAboutAlexaFragment extends Fragment implements LoggableScreen {

    private static final String TAG = IAAboutAlexaFragment.class.getSimpleName();

    /**
     * Argument key written by newInstance and read in onCreateView; the value is the device's
     * UUID, not the DeviceId itself.
     */
    private static final String KEY_DEVICE_ID_UUID = "target_device_id_uuid";

    private static final String KEY_SERVICE_PROVIDER_APP = "target_service_provider_app";

    /**
     * Stays null when no device id was passed in the arguments.
     */
    private DeviceId targetDeviceId;

    private ServiceProviderApp serviceProviderApp;

    /**
     * Created only when a device id is present. Without it, onStart and onStop log through
     * LoggerWrapper, and UI-part selections are not logged.
     */
    private RemoteDeviceLog remoteDeviceLog;

    /**
     * Set only by the services-bound event. Until then isRegistered() is false and the screen
     * shows the unregistered state.
     */
    private DeviceModel deviceModel;

    private AlexaController alexaController;

    /**
     * True only when the device's scalar has the ALEXA_MASTER feature; a null scalar gives false.
     */
    private boolean isAlexaMaster = false;

    /**
     * Valid from onCreateView until onDestroyView sets it to null, which is why the asynchronous
     * paths check it.
     */
    private IaAboutAlexaLayoutBinding binding;

    public static IAAboutAlexaFragment newInstance(@Nullable final DeviceId targetDeviceId,
                                                             final ServiceProviderApp app) {
        SpLog.debug(TAG, "newInstance");

        final Bundle args = new Bundle();
        // A null device id leaves the key out, so onCreateView finds no UUID and no remote device
        // log is created.
        if (targetDeviceId != null) {
            args.putSerializable(KEY_DEVICE_ID_UUID, targetDeviceId.getUuid());
        }
        args.putSerializable(KEY_SERVICE_PROVIDER_APP, app);

        final IAAboutAlexaFragment fragment = new IAAboutAlexaFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null model counts as not registered.
     */
    private boolean isRegistered() {
        if (deviceModel == null) {
            return false;
        }
        return deviceModel.getAlexaRegistrationStatus() == AlexaStatus.RegistrationStatus.REGISTERED;
    }

    private void onSetupClicked(final View view) {
        onSetupAlexa();
    }

    private void onBackClicked(final View view) {
        goBack();
    }

    private void updateGuides(List<String> commands) {
        // The guide arrives asynchronously; skip it when isResumed() is false or onDestroyView has already released
        // the binding.
        if (!isResumed() || binding == null) {
            return;
        }

        showVoiceCommands(commands);
        scrollToBottomView();
    }

    private void updateVoiceCommandGuides(final List<String> commands) {
        SpLog.debug(TAG, "updateVoiceCommandGuides");
        // The guide callback may arrive off the main thread, so the update is posted there before
        // the views are touched.
        ActivityUtil.runOnMainThread(() -> updateGuides(commands));
    }

    private void fetchVoiceCommandGuide() {
        SpLog.debug(TAG, "getVoiceCommandGuide");
        // Without a controller, which is the case before the services-bound event, no guide is
        // fetched and the callout area stays empty.
        if (alexaController == null) {
            return;
        }
        alexaController.getVoiceCommandGuide(new AlexaController.GetVoiceCommandGuideCallback() {
            @Override
            public void onFailure() {
                SpLog.debug(TAG, "getVoiceCommandGuide onError");
                ActivityUtil.runOnMainThread(() -> {
                    // The error dialog is skipped if the fragment is no longer resumed when the
                    // failure arrives.
                    if (isResumed()) {
                        showErrorDialog();
                    }
                });
            }

            @Override
            public void onSuccess(List<String> commands) {
                SpLog.debug(TAG, "getVoiceCommandGuide onSuccess");
                updateVoiceCommandGuides(commands);
            }
        }, AlexaVoiceCommandService.ALEXA_360RA);
    }

    private void showVoiceCommands(final List<String> commandSet) {
        if (binding == null) {
            return;
        }

        // Existing callouts are removed first, so repeated resumes replace the commands instead of
        // appending them.
        binding.callOutLayout.removeAllViews();

        // At most the first four entries are read, and null entries still count toward the four.
        // Example: six commands with the second one null show three callouts.
        int iterator = Math.min(commandSet.size(), 4);
        for (int i = 0; i < iterator; i++) {
            String command = commandSet.get(i);
            if (command == null) {
                continue;
            }

            // The device name is taken from the tagged text before the tags are removed, then
            // underlined within the cleaned command.
            final String deviceName = CommandUtils.extractDeviceName(command);
            command = CommandUtils.removeDeviceNameTags(command);
            if (deviceName != null) {
                binding.callOutLayout.addCallOutText(StringUtils.underlineMatch(command, deviceName));
            } else {
                binding.callOutLayout.addCallOutText(command);
            }
        }
    }

    private void scrollToBottomView() {
        if (binding == null) {
            return;
        }

        final ScrollView scrollView = binding.scrollView;
        final View separatorView = binding.separatorView;
        if (separatorView != null && scrollView != null) {
            ScrollViewUtil.scrollToView(separatorView, scrollView);
        }
    }

    private void updateViews() {
        if (!isResumed() || binding == null) {
            return;
        }

        // Title text is chosen by registration status.
        final String status = isRegistered() ? getString(R.string.w5) : getString(R.string.x5);
        binding.titleText.setText(status);

        if (isAlexaMaster) {
            binding.imageView.setImageResource(R.drawable.d);
        } else {
            binding.imageView.setImageResource(R.drawable.f);
        }

        // Body text and callouts are shown only when registered. The guide fetch redraws the
        // callouts and scrolls again once it arrives.
        if (isRegistered()) {
            binding.bodyText.setVisibility(View.VISIBLE);
            if (isAlexaMaster) {
                binding.bodyText.setText(R.string.z5);
            } else {
                binding.bodyText.setText(R.string.y5);
            }
            binding.callOutLayout.setVisibility(View.VISIBLE);
            fetchVoiceCommandGuide();
        } else {
            binding.bodyText.setVisibility(View.GONE);
            binding.callOutLayout.setVisibility(View.GONE);
        }

        // Without a provider app, the first button keeps the text from the layout. When
        // registered, the text is formatted with the app name.
        if (serviceProviderApp != null) {
            String description;
            if (isRegistered()) {
                description = String.format(getString(R.string.C5), serviceProviderApp.getAppName());
            } else {
                description = getString(R.string.S1);
            }
            binding.firstButton.setText(description);
        }

        scrollToBottomView();
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.IA_ABOUT_ALEXA;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                       final Bundle savedInstanceState) {
        SpLog.debug(TAG, "onCreateView");

        binding = IaAboutAlexaLayoutBinding.inflate(inflater, container, false);
        final View v = binding.getRoot();

        final Bundle bundle = getArguments();
        // Arguments are parsed on each onCreateView. The instanceof checks leave the fields
        // unchanged when a key is missing or holds another type.
        if (null != bundle) {
            Serializable tempDeviceId = bundle.getSerializable(KEY_DEVICE_ID_UUID);
            if (tempDeviceId instanceof UUID) {
                this.targetDeviceId = DeviceId.of((UUID) tempDeviceId);
                this.remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(targetDeviceId);
            }
            Serializable tempApp = bundle.getSerializable(KEY_SERVICE_PROVIDER_APP);
            if (tempApp instanceof ServiceProviderApp) {
                serviceProviderApp = (ServiceProviderApp) tempApp;
            }
        }

        // Paired with the unregister in onDestroyView, so services events are handled only while
        // the view exists.
        BusProvider.getBus().register(this);

        final Activity activity = getActivity();
        if (activity != null) {
            SongPalToolbar.setActivityTitleRes(activity, R.string.A5);
            SongPalToolbar toolbar = activity.findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.hideNavigationIcon();
            }
        }

        // The first button leads to onSetupAlexa and the second to goBack.
        this.binding.firstButton.setOnClickListener(IAAboutAlexaFragment.this::onSetupClicked);
        this.binding.secondButton.setOnClickListener(IAAboutAlexaFragment.this::onBackClicked);

        return v;
    }

    /**
     * if not registered yet, show the setup dialog.
     * else, launch the provider app if installed, or show the store jump dialog.
     */
    void onSetupAlexa() {
        // With no provider app, the button does nothing.
        if (serviceProviderApp != null) {
            if (!isRegistered()) {
                if (remoteDeviceLog != null) {
                    remoteDeviceLog.onUiPartSelected(AlUiPart.IA_ABOUT_ALEXA_SETUP_START);
                }
                // The setup-start selection is logged only when a remote device log exists.
                IAAlexaSetupDialogFragment.newInstance(targetDeviceId).show(getChildFragmentManager(), null);
            } else {
                final String pName = serviceProviderApp.getPackageName();
                // An installed provider app is launched, and an app that is not installed leads to
                // the store jump dialog with the app's name and store URL.
                if (PackageUtil.isPackageInstalled(pName)) {
                    if (remoteDeviceLog != null) {
                        remoteDeviceLog.onUiPartSelected(AlUiPart.IA_ABOUT_ALEXA_SETUP_APP_LAUNCH);
                    }
                    final Intent intent = SongPal.getContext().getPackageManager().getLaunchIntentForPackage(pName);
                    // Any exception from startActivity is only logged, and the screen stays as it
                    // is.
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        SpLog.warn(TAG, "There is no target app:" + pName);
                    }
                } else {
                    IAStoreJumpDialogFragment.newInstance(targetDeviceId, serviceProviderApp.getAppName(),
                            serviceProviderApp.getStoreUrl()).show(getChildFragmentManager(), null);
                }
            }
        }
    }

    void goBack() {
        final Activity activity = getActivity();
        if (activity != null) {
            if (remoteDeviceLog != null) {
                remoteDeviceLog.onUiPartSelected(AlUiPart.IA_ABOUT_ALEXA_SETUP_BACK);
            }
            // The back selection is logged first, then the activity's normal back handling runs.
            activity.onBackPressed();
        }
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(TAG, "onDestroyView");
        // Unregistering comes before the binding is dropped, so no services event handled here
        // finds a view that is being destroyed.
        BusProvider.getBus().unregister(this);
        this.binding = null;
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are refreshed on every onResume, so a registration change shows on return.
        updateViews();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Screen entry is logged against the remote device when a device id was given; otherwise
        // it goes to the general logger.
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

    public void showErrorDialog() {
        // Without getFragmentManager() no error dialog is shown.
        if (getFragmentManager() != null) {
            DialogFragment errorDialog = new ErrorDialogFragment.Builder().setMessage(getString(R.string.P4)).build();
            errorDialog.setCancelable(true);
            errorDialog.show(getFragmentManager(), null);
        }
    }

    @Subscribe
    public void onSongPalServicesBound(@NonNull final SongPalServicesConnectionEvent connectionEvent) {
        // This only stores the model, master flag and controller; it does not refresh the views,
        // which happens on the next onResume.
        if (!isDetached()) {
            final FoundationService foundationService = connectionEvent.getFoundationService();
            if (foundationService != null) {
                deviceModel = foundationService.getDeviceModel(targetDeviceId);
                if (deviceModel != null) {
                    // The master flag is read from the device's scalar features, and the
                    // controller is then taken from the model.
                    Scalar scalar = deviceModel.getDevice().getScalar();
                    if (scalar == null) {
                        isAlexaMaster = false;
                    } else {
                        isAlexaMaster = scalar.hasFeature(FeatureName.ALEXA_MASTER);
                    }
                    alexaController = deviceModel.getControllers().getAlexaController();
                }
            }
        }
    }
}

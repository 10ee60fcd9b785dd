/*
 * Shows a screen that offers to start Alexa initial setup for one device, or to dismiss the offer.
 * The device UUID goes from newInstance through the fragment arguments into onCreateView, which
 * also registers on the event bus. onSongPalServicesBound then supplies the FoundationService, the
 * DeviceModel and the AlexaController, and picks the title and text. Both buttons end in
 * saveAndFinish, which flags the device when the check box is ticked and then pops the back stack.
 * The bus registration is undone in onDestroyView, and binding is null after that, so view code
 * checks it first.
 */
package com.draratro.songpal.app.view.functions.functionlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.alexa.AlexaController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.ScrollViewUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.app.view.functions.alexa.AlexaInitialSetupActivity;
import com.draratro.songpal.databinding.AlexaInitialSetupNotificationLayoutBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.scalar.Scalar;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.UUID;

/**
 * A {@link Fragment} subclass.
 * Use the {@link AlexaInitialSetupEnabledNotificationFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AlexaInitialSetupEnabledNotificationFragment extends Fragment
        implements LoggableScreen {

    private static final String TAG = AlexaInitialSetupEnabledNotificationFragment.class.getSimpleName();
    
    /**
     * Set in onCreateView and cleared in onDestroyView, so every use checks for null.
     */
    private AlexaInitialSetupNotificationLayoutBinding binding;

    /**
     * These fields stay null until onSongPalServicesBound runs. The device lookup there uses
     * deviceId, which onCreateView takes from the arguments.
     */
    private FoundationService foundationService;
    private DeviceId deviceId;
    private DeviceModel deviceModel;
    private AlexaController alexaController;

    /**
     * Told only about a cancel, never about a setup; when null, nobody is told.
     */
    private CallBack callBack;

    /**
     * Per-device log, created only when a device id was given; when it is null, onStart and onStop
     * fall back to LoggerWrapper.
     */
    private RemoteDeviceLog remoteDeviceLog;

    public AlexaInitialSetupEnabledNotificationFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment AlexaInitialSetupEnabledNotificationFragment.
     */
    static AlexaInitialSetupEnabledNotificationFragment newInstance(final DeviceId deviceId) {
        SpLog.debug(TAG, "newInstance");
        AlexaInitialSetupEnabledNotificationFragment fragment = new AlexaInitialSetupEnabledNotificationFragment();
        Bundle bundle = new Bundle();
        // A null deviceId leaves the bundle empty. onCreateView then finds no UUID, deviceId stays
        // null, and the check box state is never saved.
        if (deviceId != null) {
            bundle.putSerializable("target_device_id_uuid", deviceId.getUuid());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    public void onCancelClick() {
        SpLog.debug(TAG, "onCancelClick");

        // Cancelling clears the OOBE setup flag on the model, but only when it is currently set.
        if (deviceModel != null && deviceModel.isAlexaOobeSetup()) {
            deviceModel.setAlexaOobeSetup(false);
        }
        if (callBack != null) {
            callBack.onCancelled();
        }
        saveAndFinish();
    }

    public void onSetupClick() {
        SpLog.debug(TAG, "onSetupClick");
        // Setup starts the activity and then closes this screen; unlike cancel, it neither clears
        // the OOBE flag nor calls the callback.
        startAlexaInitialSetupActivity();
        saveAndFinish();
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.ALEXASETUP_NOTIFICATION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        SpLog.debug(TAG, "onCreateView");

        binding = AlexaInitialSetupNotificationLayoutBinding.inflate(inflater, container, false);

        // Default title and text; onSongPalServicesBound may replace both once the device's
        // capabilities are known.
        SongPalToolbar.setActivityTitleRes(getActivity(), R.string.ALEXA_ARE_YOU_SETUP_CMNT_40);
        SongPalToolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The navigation icon is hidden while this screen is shown and is restored in
            // onDestroyView.
            toolbar.hideNavigationIcon();
        }
        binding.secondTextView.setText(getString(R.string.TMR_FOR_ALEXA_CMPL_8, getString(R.string.Help_ALEXA_TITLE)));

        final Bundle arg = getArguments();
        final Serializable deviceIdUuid = arg != null ? arg.getSerializable("target_device_id_uuid") : null;
        // The instanceof test also covers missing arguments or a missing key; both leave deviceId
        // null.
        if (deviceIdUuid instanceof UUID) {
            deviceId = DeviceId.of((UUID) deviceIdUuid);
        }

        if (deviceId != null) {
            remoteDeviceLog = AlUtils.createRemoteDeviceLogForId(deviceId);
        }
        // Register Bus
        BusProvider.getBus().register(this);

        // Both listeners go through private wrappers to the public click methods, which can also
        // be called directly.
        binding.button.setOnClickListener(this::onCancelButtonClicked);
        binding.secondButton.setOnClickListener(this::onSetupViewClicked);

        return binding.getRoot();
    }

    public void setCallBack(final CallBack callBack) {
        this.callBack = callBack;
    }

    private void saveCheckBoxStatus() {
        SpLog.debug(TAG, "saveCheckBoxStatus");
        // Only a ticked box writes anything, and it sets the device flag to true; an unticked box
        // leaves any earlier flag as it was. Both deviceId and foundationService must be known, so
        // a click before the services event saves nothing.
        if (binding != null && binding.checkBox.isChecked()) {
            if (deviceId != null && foundationService != null) {
                foundationService.setDeviceFlagged(deviceId, true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        SpLog.debug(TAG, "onDestroyView");
        // Undoes the registration made in onCreateView, so no bus event reaches this fragment
        // after its view is gone.
        BusProvider.getBus().unregister(this);
        binding = null;

        SongPalToolbar toolbar = getActivity().findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.showNavigationIcon();
        }

        super.onDestroyView();
    }

    // アイコンを有効表示
    private void showEnabledIcon() {
        if (binding != null) {
            // The enabled state swaps the image and shows the extra text view; showDisabledIcon
            // only swaps the image and leaves that text view's visibility unchanged.
            binding.imageView.setImageResource(R.drawable.alexa_icon_enabled);
            binding.textView.setVisibility(View.VISIBLE);
        }
    }

    // アイコンを無効表示
    private void showDisabledIcon() {
        if (binding != null) {
            binding.imageView.setImageResource(R.drawable.alexa_icon_disabled);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Screen entry is logged against the device when one is known, otherwise as a plain screen
        // event; onStop makes the same choice.
        if (remoteDeviceLog != null) {
            remoteDeviceLog.onEnteredScreen(this);
        } else {
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (remoteDeviceLog != null) {
            remoteDeviceLog.onLeftScreen(this);
        } else {
            LoggerWrapper.logScreenLeft(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // アイコンをViewCreated時に表示
        if (alexaController != null && alexaController.isAlexaMasterSupported()) {
            // alexaController is assigned only in onSongPalServicesBound, so this call runs only
            // if that event was handled before the view was created.
            showEnabledIcon();
        }
        
        // ScrollViewのdivider管理
        initScrollViews();
    }

    private void onCancelButtonClicked(final View view) {
        onCancelClick();
    }

    private void onSetupViewClicked(final View view) {
        onSetupClick();
    }

    @Subscribe
    public void onSongPalServicesBound(final SongPalServicesConnectionEvent event) {
        // The event may carry no FoundationService; in that case only this field changes.
        foundationService = event.getFoundationService();
        if (foundationService != null) {
            deviceModel = foundationService.getDeviceModel(deviceId);
            if (deviceModel != null) {
                Scalar scalar = deviceModel.getDevice().getScalar();
                // A device whose Scalar reports 360 RA support and has at least one service
                // provider app gets the first-time enable title and text and the disabled icon.
                // Any other device, including one without a Scalar, gets the same defaults that
                // onCreateView set.
                if (scalar != null && scalar.isSony360RaSupported() && !scalar.getServiceProviderApps().isEmpty()) {
                    SongPalToolbar.setActivityTitleRes(getActivity(), R.string.ALEXA_ENABLE_FOR_FIRST_TIME_FUNC);
                    if (binding != null) {
                        binding.secondTextView.setText(getString(R.string.TMR_FOR_ALEXA_CMPL_7));
                    }
                    showDisabledIcon();
                } else {
                    SongPalToolbar.setActivityTitleRes(getActivity(), R.string.ALEXA_ARE_YOU_SETUP_CMNT_40);
                    if (binding != null) {
                        binding.secondTextView.setText(getString(R.string.TMR_FOR_ALEXA_CMPL_8, getString(R.string.Help_ALEXA_TITLE)));
                    }
                }
                // Kept for the icon check in onViewCreated.
                this.alexaController = deviceModel.getControllers().getAlexaController();
            }
        }
    }

    private void startAlexaInitialSetupActivity() {
        SpLog.debug(TAG, "startAlexaInitialSetupActivity");
        final Intent intent = new Intent(getActivity().getApplicationContext(),
                AlexaInitialSetupActivity.class);
        // All fragment arguments, including the device UUID when present, are passed on to the
        // setup activity.
        intent.putExtras(getArguments());
        intent.putExtra("alexa_transition_type", AlexaInitialSetupActivity.TransitionType.INITIAL_SETUP);
        startActivity(intent);
    }

    private void saveAndFinish() {
        saveCheckBoxStatus();
        // The flag is written first, while binding and the check box still exist; then the top
        // back stack entry is removed.
        getFragmentManager().popBackStack();
    }

    public interface CallBack {
        void onCancelled();
    }
    
    /**
     * ScrollViewのdivider表示・非表示を管理
     */
    private void initScrollViews() {
        // Which views exist depends on the layout. When the single divider and scroll view exist,
        // only that pair is handled and the method returns. Otherwise each of the two other
        // divider and scroll view pairs is handled if both of its views exist.
        if (binding != null && binding.divider != null && binding.scrollView != null) {
            ScrollViewUtil.hideWhenNotScrollable(binding.divider, binding.scrollView);
            return;
        }
        
        if (binding != null && binding.firstDivider != null && binding.secondScrollView != null) {
            ScrollViewUtil.hideWhenNotScrollable(binding.firstDivider, binding.secondScrollView);
        }
        
        if (binding != null && binding.secondDivider != null && binding.thirdScrollView != null) {
            ScrollViewUtil.hideWhenNotScrollable(binding.secondDivider, binding.thirdScrollView);
        }
    }
}

/*
 * Shows the network setup completion screen in one of two layouts, chosen by the setup action, and
 * on OK routes to the next setup step named in the arguments. Arguments are parsed in
 * onCreateView. The device model and remote logger come later from the services-connected bus
 * event, which also fills the model name into the texts. For cast setup or name editing the tandem
 * link is disconnected before the next fragment is pushed. For name editing, the ECIA state and
 * URL may first trigger a network request whose outcome picks the screen.
 */
package com.draratro.songpal.app.view.oobe;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.draratro.songpal.R;
import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.actionlog.RemoteDeviceLog;
import com.draratro.songpal.app.actionlog.util.AlUtils;
import com.draratro.songpal.app.controller.oobe.OobeController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.j2objc.actionlog.LoggableScreen;
import com.draratro.songpal.app.j2objc.actionlog.param.AlScreen;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.DeviceUtil;
import com.draratro.songpal.app.util.EciaPresenter;
import com.draratro.songpal.app.util.NetworkUtil;
import com.draratro.songpal.app.view.SongPalToolbar;
import com.draratro.songpal.databinding.BlesetupWlanCompletionBinding;
import com.draratro.songpal.databinding.WlansetupCompletionBinding;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.draratro.songpal.util.network.HttpException;
import com.squareup.otto.Subscribe;

/**
 * The fragment to notify the completion of the network setup.
 */
public class WlanSetupCompletionFragment extends OobeBaseFragment
    implements LoggableScreen {

    private static final String TAG = WlanSetupCompletionFragment.class.getSimpleName();

    private DeviceId deviceId;

    private DeviceModel deviceModel;

    private RemoteDeviceLog logger;

    /**
     * Parsed from a string argument by label, not by enum name; CASTSETUP has the label
     * CAST_SETUP.
     */
    public enum NextStep {
        OOBE_COMPLETE("OOBE_COMPLETE"),
        CASTSETUP("CAST_SETUP"),
        DEVICE_NAME_EDIT("DEVICE_NAME_EDIT"),
        UNDEFINED("UNDEFINED");

        private final String label;

        NextStep(String label) {
            this.label = label;
        }

        /**
         * Scans the labels in order. An unknown or null value yields UNDEFINED, since equals(null)
         * is false. For example, CAST_SETUP gives CASTSETUP, while CASTSETUP gives UNDEFINED.
         */
        public static NextStep fromValue(String value) {
            for (NextStep nextStep : NextStep.values()) {
                if (nextStep.label.equals(value)) {
                    return nextStep;
                }
            }
            return UNDEFINED;
        }

        public String getValue() {
            return this.label;
        }
    }

    /**
     * These defaults stand until readArguments runs in onCreateView.
     */
    private NextStep nextStep = NextStep.UNDEFINED;
    private EciaPresenter.SettingRequiredState settingRequiredState = null;
    private String ppUrl = null;

    /**
     * The step is stored as its raw string and parsed later, so any string may be passed, and an
     * unknown one ends up as UNDEFINED.
     */
    public static WlanSetupCompletionFragment newInstance(DeviceId deviceId, String nextStep,
                                                          DeviceModel.SetupAction setupAction,
                                                          EciaPresenter.SettingRequiredState ecmDisplayStatus,
                                                          String ecmPpUrl) {
        WlanSetupCompletionFragment fragment = new WlanSetupCompletionFragment();
        Bundle arg = OobeBaseFragment.createArgumentsWithAction(deviceId, setupAction);
        arg.putString("NEXT_STEP", nextStep);
        arg.putSerializable("ECIA_DISPLAY_STATUS", ecmDisplayStatus);
        arg.putString("ECIA_PP_URL", ecmPpUrl);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public boolean consumeKey() {
        return true;
    }

    private void readArguments() {
        deviceId = getTargetDeviceId();
        Bundle args = getArguments();
        if (args != null) {
            nextStep = NextStep.fromValue(args.getString("NEXT_STEP"));
            // Stays null when the key is missing or was stored as null.
            settingRequiredState = (EciaPresenter.SettingRequiredState) args.get("ECIA_DISPLAY_STATUS");
            ppUrl = args.getString("ECIA_PP_URL");
        }
    }

    @Override
    public AlScreen getScreen() {
        return AlScreen.OOBE_NW_SETTING_COMPLETION;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        readArguments();
        RelativeLayout rootView;
        // Exactly one binding is non-null after this branch; the other is cleared so later code
        // can tell which layout is in use.
        if (getSetupAction() == DeviceModel.SetupAction.BLE_SETUP_WIFI_CONNECTION){
            bleBinding = BlesetupWlanCompletionBinding.inflate(inflater, container, false);
            wlanBinding = null;
            rootView = bleBinding.getRoot();
            SongPalToolbar.setActivityTitleRes(getActivity(), R.string.ea);
        }
        else {
            wlanBinding = WlansetupCompletionBinding.inflateAttached(inflater, container, false);
            bleBinding = null;
            rootView = wlanBinding.getRoot();

            SongPalToolbar.setActivityTitleRes(getActivity(), R.string.fa);
        }

        // Registered after readArguments sets deviceId, which the event handler uses to look up
        // the model.
        BusProvider.getBus().register(this);

        registerKeyConsumer();

        if (wlanBinding != null) {
            wlanBinding.okButton.getRoot().setOnClickListener(this::onWlanButtonClicked);
        }
        if (bleBinding != null) {
            bleBinding.okButton.getRoot().setOnClickListener(this::onBleButtonClicked);
        }

        return rootView;
    }

    /**
     * At most one of these is set at a time, matching the layout chosen in onCreateView. Both are
     * null after onDestroyView.
     */
    private WlansetupCompletionBinding wlanBinding;
    private BlesetupWlanCompletionBinding bleBinding;
    @Override
    public void onDestroyView() {
        unregisterKeyConsumer();
        BusProvider.getBus().unregister(this);
        if(wlanBinding != null){
            wlanBinding = null;
        }
        if(bleBinding != null){
            bleBinding = null;
        }
        super.onDestroyView();
    }

    private void onWlanButtonClicked(View v){
        onNextClicked();
    }

    private void onBleButtonClicked(View v){
        onNextClicked();
    }

    private void onNextClicked() {
        // The tandem is disconnected only before cast setup or name editing. OOBE_COMPLETE and
        // UNDEFINED go straight on to the completion screen.
        if (needsFollowUpStep()) {
            completeOobe();
        }
        proceedToNextStep();
    }

    private void proceedToNextStep() {
        // CASTSETUP passes the ECIA state and URL on to the cast confirmation, and
        // DEVICE_NAME_EDIT may first go through the ECIA check. Any other step, including
        // UNDEFINED, opens OobeCompletionFragment.
        if (nextStep == NextStep.CASTSETUP) {
            pushFragmentWithTag(
                    CastSetupConfirmationFragment.newInstance(deviceId, settingRequiredState, ppUrl), null);
        } else if (nextStep == NextStep.DEVICE_NAME_EDIT) {
            // With no state or an empty URL there is nothing to check, so name editing opens
            // directly.
            if (settingRequiredState == null || TextUtils.isEmpty(ppUrl)) {
                pushFragmentWithTag(
                        DeviceNameEditFragment.newInstance(deviceId, DeviceUtil.getModelName(deviceModel)), null);
                return;
            }

            // Example: REQUIRED or NEED_UPDATE with a non-empty URL starts a request. Success
            // opens the ECIA screen, and an HTTP error falls back to name editing. Any other state
            // goes straight to name editing.
            switch (settingRequiredState) {
                case REQUIRED:
                case NEED_UPDATE:
                    NetworkUtil.fetchWithDefaultTimeout(new NetworkUtil.Callback() {
                        @Override
                        public void onSuccess(String content) {
                            // Callbacks are moved to the main thread. Each navigation checks isResumed()
                            // first, because the fragment may have changed state while the request
                            // was running.
                            postToMainThread(this::navigateToEciaPp);
                        }

                        @Override
                        public void onError(HttpException e) {
                            postToMainThread(this::navigateToDeviceNameEdit);
                        }

                        private void navigateToEciaPp() {
                            // Besides the resumed check, the ECIA screen also requires deviceId to
                            // be set.
                            if (!isResumed() || deviceId == null) {
                                return;
                            }
                            pushFragmentWithTag(
                                    EciaPpFragment.newInstance(deviceId, settingRequiredState, ppUrl), null);
                        }

                        private void navigateToDeviceNameEdit() {
                            if (!isResumed()) {
                                return;
                            }
                            pushFragmentWithTag(
                                    DeviceNameEditFragment.newInstance(
                                            deviceId, DeviceUtil.getModelName(deviceModel)), null);
                        }
                    });
                    break;

                default:
                    pushFragmentWithTag(
                            DeviceNameEditFragment.newInstance(deviceId, DeviceUtil.getModelName(deviceModel)), null);
            }
        } else {
            pushFragmentWithTag(OobeCompletionFragment.newInstance(deviceId), null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // logger is set only by the services event. Until then a warning is logged and the generic
        // wrapper records the screen.
        if (logger != null) {
            logger.onEnteredScreen(this);
        } else {
            SpLog.warn(TAG, "onStart: mLogger == null");
            LoggerWrapper.logScreenEntered(this);
        }
    }

    @Override
    public void onStop() {
        if (logger != null) {
            logger.onLeftScreen(this);
        } else {
            SpLog.warn(TAG, "onStop: mLogger == null");
            LoggerWrapper.logScreenLeft(this);
        }
        super.onStop();
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        if (isDetached()) {
            return;
        }

        FoundationService service = event.getFoundationService();
        if (service == null) {
            return;
        }

        // Both fields are replaced on every services event. A detached fragment or a null service
        // leaves them unchanged.
        deviceModel = service.getDeviceModel(deviceId);
        logger =
            AlUtils.createRemoteDeviceLog(service, deviceId);

        // Posted through postToMainThread so the texts are changed on the main thread, whatever
        // thread delivered the event.
        postToMainThread(this::updateDescriptionText);
    }

    private boolean needsFollowUpStep() {
        // True for CASTSETUP and DEVICE_NAME_EDIT, the two steps after which onNextClicked
        // disconnects the tandem.
        return (nextStep == NextStep.CASTSETUP || nextStep == NextStep.DEVICE_NAME_EDIT);
    }

    private void completeOobe() {
        // A new controller is built on each call around the current model.
        OobeController oobe = new OobeController(deviceModel);
        oobe.disconnectTandem();
    }

    private void updateDescriptionText() {
        // Both layouts show the same title and body strings filled with the model name. The WLAN
        // branch also waits for a model, and a null binding, as after onDestroyView, skips the
        // update.
        if (getSetupAction() == DeviceModel.SetupAction.BLE_SETUP_WIFI_CONNECTION){
            String modelName = DeviceUtil.getModelName(deviceModel);
            if(bleBinding != null){
                bleBinding.bodyText.setText(getString(R.string.K6, modelName));
                bleBinding.titleText.setText(getString(R.string.L6, modelName));
            }
        } else {
            if(wlanBinding != null && deviceModel != null) {
                String modelName = DeviceUtil.getModelName(deviceModel);
                wlanBinding.messageText.setText(getString(R.string.K6, modelName));
                wlanBinding.titleText.setText(getString(R.string.L6, modelName));
            }
        }
    }
}

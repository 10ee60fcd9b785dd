/*
 * Drives the Alexa language step for one device. It registers on the event bus when constructed
 * and only gets its AlexaController when the services-connected event arrives; until then every
 * controller call returns early or reports not registered. Next branches on master support.
 * Without it, the language is set and then friendly-name candidates are fetched and passed on.
 * With it, an authorization starts whose callbacks handle progress, errors and the authorizing
 * flag. Results move the flow on through the ScreenTransitionListener. The view calls start on
 * resume and terminate on destroy, which undoes the bus and authorize-listener registrations.
 */
package com.draratro.songpal.app.view.functions.alexa;

import androidx.annotation.Nullable;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.alexa.AlexaController;
import com.draratro.songpal.app.controller.alexa.AlexaStatus;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.util.DebugToast;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.List;

public class AlexaInitialSetupLanguageSelectionPresenter implements AlexaInitialSetupLanguageSelectionContract.Presenter {
    private static final String TAG = AlexaInitialSetupLanguageSelectionPresenter.class.getSimpleName();
    private AlexaInitialSetupLanguageSelectionContract.View view;
    private AlexaInitialSetupActivity.ScreenTransitionListener transitionListener;
    private DeviceId deviceId;
    private AlexaController alexaController;
    /**
     * Blocks a second authorization while one is pending. Every authorization callback that ends
     * the request, and start(), clear it.
     */
    private boolean authorizing;

    /**
     * Handles both outcomes of the friendly-name request: the list goes straight to the next
     * screen, and a failure shows the generic error.
     */
    private final AlexaController.GetCandidatesByTargetCallback candidatesCallback = new AlexaController.GetCandidatesByTargetCallback() {
        @Override
        public void onSuccess(List<String> candidates) {
            SpLog.debug(TAG, "GetCandidatesByTargetCallback.onSuccess");
            transitionListener.onNext(candidates);
        }

        @Override
        public void onFailure() {
            SpLog.debug(TAG, "GetCandidatesByTargetCallback.onError");
            view.showGenericError();
        }
    };

    /**
     * After a successful language change, devices without master support fetch friendly-name
     * candidates before moving on, and master devices move on with no data.
     */
    private final AlexaController.SetSelectedLanguageCallback selectLanguageCallback = new AlexaController.SetSelectedLanguageCallback() {
        @Override
        public void onSuccess() {
            SpLog.debug(TAG, "SetSelectedLanguageCallback.onSuccess");
            if (alexaController == null) {
                return;
            }
            if (!alexaController.isAlexaMasterSupported()) {
                alexaController.getFriendlyNameCandidates(candidatesCallback);
            } else {
                transitionListener.onNext(null);
            }
        }

        @Override
        public void onFailure() {
            SpLog.debug(TAG, "SetSelectedLanguageCallback.onError");
            view.showGenericError();
        }
    };

    /**
     * Every outcome resets authorizing so Next can start another attempt. Amazon login success is
     * no outcome: registration still runs.
     */
    private final AlexaController.StartAuthorizationCallback authorizationCallback = new AlexaController.StartAuthorizationCallback() {
        @Override
        public void onAuthorizing() {
            SpLog.debug(TAG, "onSuccessAmazonAuthorization");
            view.showProgress();
            authorizing = true;
        }

        @Override
        public void onVoiceCommandGuideReceived(List<String> guide) {
            SpLog.debug(TAG, "onSuccess");
            view.hideProgress();
            transitionListener.onNext(guide);
            authorizing = false;
        }

        @Override
        public void onCancel() {
            SpLog.debug(TAG, "onCancelAmazonAuthorization");
            authorizing = false;
        }

        @Override
        public void onAuthorizeError(int errorCode) {
            SpLog.debug(TAG, "onErrorAmazonAuthorization");
            view.showErrorForCode(errorCode);
            authorizing = false;
        }

        // A non-registered status ends the attempt with only a debug toast and no user-facing
        // error dialog.
        @Override
        public void onUnregistered(AlexaStatus.RegistrationStatus status) {
            SpLog.debug(TAG, String.format("onComplete : status[%s]", status));

            view.hideProgress();
            DebugToast.logDebugMessage(SongPal.getAppContext(), String.format("Failed to register : status[%s]", status));
            authorizing = false;
        }

        @Override
        public void onError(int exceptionCode) {
            SpLog.debug(TAG, "onError");
            view.hideProgress();
            view.showErrorForCode(exceptionCode);
            authorizing = false;
        }
    };

    AlexaInitialSetupLanguageSelectionPresenter(AlexaInitialSetupLanguageSelectionContract.View view,
                                                DeviceId deviceId,
                                                AlexaInitialSetupActivity.ScreenTransitionListener listener) {
        SpLog.debug(TAG, "init AlexaInitialSetupLanguageSelectionPresenter");
        this.view = view;
        this.deviceId = deviceId;
        this.transitionListener = listener;

        BusProvider.getBus().register(this);
    }

    /**
     * On master devices a press while an authorization is pending is ignored. authorizing is set
     * right after the start call, so repeated taps do not start a second attempt.
     */
    @Override
    public void setLanguage(int languageIndex) {
        SpLog.debug(TAG, "setLanguage");
        if (alexaController == null) {
            return;
        }

        if (!isRegistered()) {
            alexaController.setLanguage(selectLanguageCallback, languageIndex);
        } else {
            if (!authorizing) {
                alexaController.startAuthorizationForMaster(authorizationCallback, languageIndex);
                authorizing = true;
            }
        }
    }

    @Nullable
    @Override
    public AlexaController.CandidateData getCandidateData() {
        if (alexaController == null) {
            return null;
        }
        return alexaController.getLanguageData();
    }

    @Override
    public void terminate() {
        SpLog.debug(TAG, "terminate");
        BusProvider.getBus().unregister(this);
        if (alexaController != null) {
            if (isRegistered()) {
                alexaController.unregisterAuthorizeListener();
            }
        }
    }

    /**
     * Here registered means the controller reports master support; it is false until the
     * controller is bound.
     */
    @Override
    public boolean isRegistered() {
        if (alexaController == null) {
            return false;
        }
        return alexaController.isAlexaMasterSupported();
    }

    @Override
    public void goBack() {
        SpLog.debug(TAG, "back");
        transitionListener.onBack();
    }

    /**
     * Finishes the whole flow when the service or the device model is missing. The authorize
     * listener is registered with the view's RequestContext only for master devices. This matches
     * the unregister in terminate and the resume in start.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        SpLog.debug(TAG, "onSongPalServicesBound");
        FoundationService service = event.getFoundationService();
        if (service == null) {
            transitionListener.onFinish();
            return;
        }

        final DeviceModel deviceModel = service.getDeviceModel(deviceId);
        if (deviceModel == null) {
            transitionListener.onFinish();
            return;
        }

        alexaController = deviceModel.getControllers().getAlexaController();
        if (isRegistered()) {
            alexaController.registerAuthorizeListener(view.getRequestContext());
        }
    }

    /**
     * Clears authorizing on every resume, so a flag left set from before the screen was left
     * cannot block Next.
     */
    @Override
    public void start() {
        SpLog.debug(TAG, "start");
        if (alexaController != null) {
            if (isRegistered()) {
                alexaController.resumeRequestContext();
            }
        }
        authorizing = false;
    }
}

/*
 * Connects the name-selection view to the device's AlexaController. It registers on the event bus
 * when constructed. When the services-bound event arrives, it looks up the device model, takes its
 * Alexa controller and registers the authorize listener using the view's RequestContext, or defers
 * that registration to start() if no context exists yet. Until then controller is null, and the
 * calls that check it do nothing. Callbacks from the controller drive the progress and error
 * dialogs and advance the flow through the ScreenTransitionListener.
 */
package com.draratro.songpal.app.view.functions.alexa;

import com.amazon.identity.auth.device.api.workflow.RequestContext;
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

public class AlexaInitialSetupFriendlyNameSelectionPresenter implements AlexaInitialSetupFriendlyNameSelectionContract.Presenter {
    private static final String TAG = AlexaInitialSetupFriendlyNameSelectionPresenter.class.getSimpleName();

    private AlexaInitialSetupFriendlyNameSelectionContract.View view;

    private DeviceId deviceId;
    private AlexaController controller;

    private AlexaInitialSetupActivity.ScreenTransitionListener screenTransitionListener;
    /**
     * Stops a second authorization while one is running. Every callback below that ends the
     * request clears it.
     */
    private boolean authorizing;
    /**
     * Set to true when the RequestContext was unavailable and registerAuthorizeListener was deferred.
     * Consumed in start() when getRequestContext() returns a non-null value.
     */
    private boolean registerListenerPending;

    /*
     * Alexa Authorization.
     */
    private final AlexaController.StartAuthorizationCallback authorizationCallback = new AlexaController.StartAuthorizationCallback() {

        // Marks a request as running even when authorization was started through the controller
        // rather than startAuthorization.
        @Override
        public void onAuthorizing() {
            SpLog.debug(TAG, "onSuccessAmazonAuthorization");
            view.showProgress();
            authorizing = true;
        }

        // Passes the received guide strings to the next screen.
        @Override
        public void onVoiceCommandGuideReceived(List<String> data) {
            SpLog.debug(TAG, "onSuccess");
            view.hideProgress();
            screenTransitionListener.onNext(data);
            authorizing = false;
        }

        // Only clears the flag, so Next can be tapped again.
        @Override
        public void onCancel() {
            SpLog.debug(TAG, "onCancelAmazonAuthorization");
            authorizing = false;
        }

        @Override
        public void onAuthorizeError(int errorType) {
            SpLog.debug(TAG, "onErrorAmazonAuthorization");
            view.showError(errorType);
            authorizing = false;
        }

        // Reports the registration status in a debug toast.
        @Override
        public void onUnregistered(AlexaStatus.RegistrationStatus registrationStatus) {
            SpLog.debug(TAG, String.format("onComplete : status[%s]", registrationStatus));
            view.hideProgress();
            DebugToast.logDebugMessage(SongPal.getContext(), String.format("Failed to register : status[%s]", registrationStatus));
            authorizing = false;
        }

        @Override
        public void onError(int errorType) {
            SpLog.debug(TAG, "onError");
            view.hideProgress();
            view.showError(errorType);
            authorizing = false;
        }
    };

    /**
     * Registers on the bus here; terminate must be called later to unregister.
     */
    AlexaInitialSetupFriendlyNameSelectionPresenter(AlexaInitialSetupFriendlyNameSelectionContract.View view, DeviceId deviceId,
            AlexaInitialSetupActivity.ScreenTransitionListener screenTransitionListener) {
        SpLog.debug(TAG, "init AlexaInitialSetupFriendlyNameSelectionPresenter");
        this.view = view;
        this.deviceId = deviceId;
        this.screenTransitionListener = screenTransitionListener;
        BusProvider.getBus().register(this);
    }

    @Override
    public void startAuthorization(String friendlyName) {
        SpLog.debug(TAG, "startAuthorization");

        // Repeated Next taps are ignored until a callback ends the request. With no controller
        // the flag stays false, so a later attempt is not blocked.
        if (authorizing) {
            return;
        }

        // Before services are bound, controller is null and the tap has no effect.
        if (controller != null) {
            controller.startAuthorizationForFollower(authorizationCallback, friendlyName);
            authorizing = true;
        }
    }

    /**
     * Undoes the constructor's bus registration and the listener registered in
     * onSongPalServicesBound or start.
     */
    @Override
    public void terminate() {
        SpLog.debug(TAG, "terminate");

        BusProvider.getBus().unregister(this);
        if (controller != null) {
            controller.unregisterAuthorizeListener();
        }
    }

    @Override
    public void back() {
        SpLog.debug(TAG, "back");

        screenTransitionListener.onBack();
    }

    /**
     * Without the foundation service or the device model, the setup flow is finished instead of
     * continuing.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        SpLog.debug(TAG, "onSongPalServicesBound");

        FoundationService foundationService = event.getFoundationService();

        if (foundationService == null) {
            screenTransitionListener.onFinish();
            return;
        }

        final DeviceModel device = foundationService.getDeviceModel(deviceId);

        if (device == null) {
            screenTransitionListener.onFinish();
            return;
        }

        controller = device.getControllers().getAlexaController();
        // The view returns null when it has no activity; in that case registration waits for
        // start().
        RequestContext requestContext = view.getRequestContext();
        if (requestContext != null) {
            controller.registerAuthorizeListener(requestContext);
        } else {
            SpLog.warn(TAG, "onSongPalServicesBound: RequestContext is null, deferring registerAuthorizeListener to start()");
            registerListenerPending = true;
        }
    }

    @Override
    public void updateFriendlyName(String friendlyName) {
        if (controller != null) {
            controller.updateFriendlyName(friendlyName);
        }
    }

    @Override
    public void setInitialSetupMode(boolean isInitialSetupMode) {
        if (controller != null) {
            controller.setInitialSetupMode(isInitialSetupMode);
        }
    }

    /**
     * Retries a deferred registration once a context exists and resumes the controller's request
     * context. The authorizing flag is cleared on every start, so returning to the screen never
     * leaves Next blocked.
     */
    @Override
    public void start() {
        SpLog.debug(TAG, "start");
        if (controller != null) {
            if (registerListenerPending) {
                RequestContext requestContext = view.getRequestContext();
                if (requestContext != null) {
                    controller.registerAuthorizeListener(requestContext);
                    registerListenerPending = false;
                }
            }
            controller.resumeRequestContext();
        }
        authorizing = false;
    }

    /**
     * Dereferences controller directly, so services must be bound before the view calls it.
     */
    @Override
    public AlexaController.CandidateData getCandidateData() {
        return controller.getFriendlyNameData();
    }
}

/*
 * Drives the pre-sign-in confirmation screen by registering on the Otto bus when constructed. When
 * the services-connected event arrives, it looks up the device's AlexaController and hands it the
 * view's request context. startAuthorization asks that controller to run Amazon sign-in, and the
 * results come back through one shared callback that toggles progress, shows errors and moves to
 * the next screen on success. The authorizing flag, shared between startAuthorization and that
 * callback, blocks repeat requests. start and terminate forward to the controller, and terminate
 * also leaves the bus.
 */
package com.draratro.songpal.app.view.functions.alexa;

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

/**
 * Presenter of AlexaInitialSetupConfirmation Screen
 */
public class AlexaInitialSetupConfirmationBeforeLWAPresenter implements AlexaInitialSetupConfirmationBeforeLWAContract.Presenter {
    private static final String logTag = "AlexaInitialSetupConfirmationBeforeLWAPresenter";
    private AlexaInitialSetupConfirmationBeforeLWAContract.View view;
    private DeviceId deviceId;
    private AlexaInitialSetupActivity.ScreenTransitionListener screenTransitionListener;
    /**
     * Null until onSongPalServicesBound runs, so start, startAuthorization and terminate need that
     * event to have been delivered first.
     */
    private AlexaController controller;
    /**
     * This is set while a startAuthorization request is in flight. Every callback that ends the
     * request clears it, which allows a retry.
     */
    private boolean authorizing;

    private final AlexaController.StartAuthorizationCallback authorizationCallback = new AlexaController.StartAuthorizationCallback() {

        @Override
        public void onErrorAmazonAuthorization(int errorNo) {
            SpLog.debug(logTag, "onErrorAmazonAuthorization");
            // Unlike onError, this shows the error without hiding progress.
            view.showError(errorNo);
            authorizing = false;
        }

        @Override
        public void onCancelAmazonAuthorization() {
            SpLog.debug(logTag, "onCancelAmazonAuthorization");
            authorizing = false;
        }

        @Override
        public void onSuccessAmazonAuthorization() {
            SpLog.debug(logTag, "onSuccessAmazonAuthorization");
            // Progress appears only once Amazon sign-in succeeds. The flag is set again so the
            // button stays blocked while the remaining work runs, and onComplete, onSuccess and
            // onError hide the progress and clear the flag.
            view.showProgress();
            authorizing = true;
        }

        @Override
        public void onComplete(AlexaStatus.RegistrationStatus status) {
            SpLog.debug(logTag, String.format("onComplete : status[%s]",status));
            view.hideProgress();
            // Reaching onComplete is treated as a registration failure that is reported only
            // through a debug message carrying the status, and no error dialog is shown.
            DebugToast.logDebugMessage(SongPal.getInstance(), String.format("Failed to register : status[%s]", status));
            authorizing = false;
        }

        @Override
        public void onSuccess(final List<String> deviceNames) {
            SpLog.debug(logTag, "onSuccess");
            view.hideProgress();
            // On success, the returned device names are handed to the transition listener's next
            // step.
            screenTransitionListener.next(deviceNames);
            authorizing = false;
        }

        @Override
        public void onError(int errorNo) {
            SpLog.debug(logTag, "onError");
            view.hideProgress();
            view.showError(errorNo);
            authorizing = false;
        }
    };

    AlexaInitialSetupConfirmationBeforeLWAPresenter(final AlexaInitialSetupConfirmationBeforeLWAContract.View view,
                                         final DeviceId deviceId,
                                         final AlexaInitialSetupActivity.ScreenTransitionListener screenTransitionListener) {
        SpLog.debug(logTag, "init AlexaInitialSetupConfirmationBeforeLWAPresenter");
        this.view = view;
        this.deviceId = deviceId;
        this.screenTransitionListener = screenTransitionListener;
        BusProvider.getBus().register(this);
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent songPalServicesConnectionEvent) {
        SpLog.debug(logTag,"onSongPalServicesBound");
        final FoundationService service = songPalServicesConnectionEvent.getFoundationService();
        // A missing service or an unknown device ends the whole setup flow through finish, so the
        // screen is never left without a controller.
        if (service == null) {
            screenTransitionListener.finish();
            return;
        }
        final DeviceModel deviceModel = service.getDeviceModel(deviceId);
        if (deviceModel == null) {
            screenTransitionListener.finish();
            return;
        }
        controller = deviceModel.getControllers().getAlexaController();
        // The controller receives the request context built by the fragment, which it needs for
        // the sign-in flow.
        controller.setRequestContext(view.getRequestContext());
    }

    @Override
    public void start() {
        SpLog.debug(logTag,"start");
        controller.start();
    }

    @Override
    public void startAuthorization(final String deviceName) {
        SpLog.debug(logTag,"startAuthorization");
        // Taps while a request is in flight are dropped, so a second tap before any callback
        // arrives does nothing.
        if(!authorizing) {
            controller.startAuthorization(authorizationCallback, deviceName);
            authorizing = true;
        }
    }

    @Override
    public void goBack() {
        SpLog.debug(logTag,"back");
        screenTransitionListener.back();
    }

    @Override
    public void terminate() {
        SpLog.debug(logTag,"terminate");
        // Unregistering stops further service-connected events from reaching this presenter once
        // the screen is gone.
        BusProvider.getBus().unregister(this);
        controller.terminate();
    }
}

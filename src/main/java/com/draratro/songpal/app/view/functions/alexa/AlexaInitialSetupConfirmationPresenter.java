/*
 * Runs the confirmation step's device queries and moves the setup flow forward or back through the
 * listener. After the services connection event supplies the device's AlexaController, Next
 * triggers getSupportedLanguages. Master devices first query supported countries and then
 * languages, while other devices query languages only. Only a successful languages query calls
 * listener.onNext, and any failed query makes the view show its error dialog. Until the event
 * arrives, alexaController is null, so isMaster returns false and getSupportedLanguages does
 * nothing.
 */
package com.draratro.songpal.app.view.functions.alexa;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.controller.alexa.AlexaController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.List;

public class AlexaInitialSetupConfirmationPresenter implements AlexaInitialSetupConfirmationContract.Presenter {

    private static final String TAG = AlexaInitialSetupConfirmationPresenter.class.getSimpleName();

    /**
     * Used only by the callbacks to report a failed query.
     */
    private AlexaInitialSetupConfirmationContract.View view;

    private DeviceId deviceId;
    private DeviceModel deviceModel;
    private AlexaController alexaController;

    private AlexaInitialSetupActivity.ScreenTransitionListener listener;

    /**
     * Nothing to begin here: the view drives this presenter through its own calls.
     */
    @Override
    public void start() {
    }

    /**
     * Final step of the chain for every device: success ignores the candidate list and advances,
     * and failure shows the error.
     */
    private final AlexaController.GetCandidatesByTargetCallback nextCallback = new AlexaController.GetCandidatesByTargetCallback() {
        @Override
        public void onFailure() {
            SpLog.debug(TAG, "GetCandidatesByTargetCallback.onError");
            view.showError();
        }

        @Override
        public void onSuccess(List<String> candidateList) {
            SpLog.debug(TAG, "GetCandidatesByTargetCallback.onSuccess");
            listener.onNext(null);
        }
    };

    /**
     * First step for master devices only. A successful countries query chains into the languages
     * query using nextCallback, while a failure shows the error dialog.
     */
    private final AlexaController.GetCandidatesByTargetCallback languagesCallback = new AlexaController.GetCandidatesByTargetCallback() {
        @Override
        public void onFailure() {
            SpLog.debug(TAG, "GetCandidatesByTargetCallback.onError");
            view.showError();
        }

        @Override
        public void onSuccess(List<String> candidateList) {
            SpLog.debug(TAG, "GetCandidatesByTargetCallback.onSuccess");
            alexaController.getSupportedLanguages(nextCallback);
        }
    };

    AlexaInitialSetupConfirmationPresenter(final AlexaInitialSetupConfirmationContract.View view,
                                           final DeviceId deviceId,
                                           final AlexaInitialSetupActivity.ScreenTransitionListener listener) {
        SpLog.debug(TAG, "init AlexaInitialSetupConfirmationPresenter");
        this.view = view;
        this.deviceId = deviceId;
        this.listener = listener;
        BusProvider.getBus().register(this);
    }

    @Override
    public void getSupportedLanguages() {
        SpLog.debug(TAG, "getSupportedLanguages");
        // A press that comes before the services event is ignored, with no error shown.
        if (alexaController == null) {
            return;
        }
        if (isMaster()) {
            alexaController.getSupportedCountries(languagesCallback);
        } else {
            alexaController.getSupportedLanguages(nextCallback);
        }
    }

    @Override
    public void terminate() {
        SpLog.debug(TAG, "terminate");
        // Stops bus events from reaching this presenter; the fragment calls this in onDestroy.
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void goBack() {
        listener.onFinish();
    }

    @Override
    public boolean isMaster() {
        // False while alexaController is still null, which sends an early call down the non-master
        // path.
        return alexaController != null && alexaController.isAlexaMasterSupported();
    }

    /**
     * A null service, or no model for deviceId, ends the setup through goBack; otherwise the
     * device's AlexaController is stored.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        SpLog.debug(TAG, "onSongPalServicesBound");
        FoundationService foundationService = event.getFoundationService();
        if (foundationService == null) {
            goBack();
            return;
        }

        deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            goBack();
            return;
        }

        alexaController = deviceModel.getControllers().getAlexaController();
    }
}

/*
 * Backs the completed screen by answering the fragment's questions about the device's Alexa
 * support and turning button presses into screen transitions through the listener. It registers on
 * the event bus when built and waits for the services connection event. That event supplies the
 * FoundationService and the device's AlexaController. alexaController is null until then, so
 * isMaster, isDisplayAllowed, isOptionAvailable and getFirstVoiceCommandIndex need that event to
 * have been delivered first. terminate takes the presenter off the bus.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.alexa.AlexaController;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.concierge.ConciergeController;
import com.draratro.songpal.app.controller.concierge.ConciergeRequestHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.concierge.LaunchConciergeTask;
import com.draratro.songpal.app.view.functions.AlexaAppLauncher;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.Set;

public class AlexaInitialSetupCompletedPresenter implements AlexaInitialSetupCompletedContract.Presenter {

    private static final String TAG = AlexaInitialSetupCompletedPresenter.class.getSimpleName();

    private DeviceId deviceId;
    private AlexaController alexaController;

    /**
     * Receives onFinish for going back and onNext(null) for moving forward.
     */
    private AlexaInitialSetupActivity.ScreenTransitionListener listener;

    /**
     * Null until the services connection event arrives; launchConcierge does nothing while it is
     * null.
     */
    private FoundationService foundationService;

    AlexaInitialSetupCompletedPresenter(final AlexaInitialSetupCompletedContract.View view,
                                        final DeviceId deviceId,
                                        final AlexaInitialSetupActivity.ScreenTransitionListener listener) {
        SpLog.debug(TAG, "init AlexaInitialSetupCompletedPresenter");
        this.deviceId = deviceId;
        this.listener = listener;
        BusProvider.getBus().register(this);
    }

    /**
     * Nothing to begin here: the view drives this presenter through its own calls.
     */
    @Override
    public void start() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getFirstVoiceCommandIndex() {
        SpLog.debug(TAG, "getFirstVoiceCommandIndex");
        // Index 0 for master devices and 1 otherwise; the fragment starts showing voice commands
        // from this index.
        return alexaController.isAlexaMasterSupported() ? 0 : 1;
    }

    @Override
    public void terminate() {
        SpLog.debug(TAG, "terminate");
        // Undoes the BusProvider call made in the constructor. The fragment calls this from onDestroy.
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void goBack() {
        listener.onFinish();
    }

    @Override
    public void launchAlexaApp(Context context, FragmentManager fragmentManager) {
        AlexaAppLauncher.launch(AlexaAppLauncher.LAUNCH_OPTION.NONE, context, fragmentManager);
    }

    @Override
    public boolean isMaster() {
        return alexaController.isAlexaMasterSupported();
    }

    @Override
    public void launchConcierge(ScreenActivity activity) {
        // Direct-type context tagged with the current action log session id; the direct type picks
        // master or follower things-to-try via isMaster().
        ConciergeContextData contextData =
                new ConciergeContextData(ConciergeContextData.ContextType.TYPE_DIRECT,
                        ConciergeContextData.Screen.NON_EXISTENCE, LoggerWrapper.getSessionId());

        contextData.setDirectType(isMaster()?
                ConciergeContextData.DirectType.AA_SETUP_THINGS_TO_TRY_MASTER :
                ConciergeContextData.DirectType.AA_SETUP_THINGS_TO_TRY_FOLLOWER);

        // Without a bound service or foundation, the request is dropped with no feedback.
        if (foundationService != null && foundationService.getFoundation() != null) {
            // Device names from the registry go to the task along with a direct-id request for
            // this device.
            final Set<String> deviceNames =
                    ConciergeController.collectDeviceNames(foundationService.getFoundation().getDeviceRegistry());
            ConciergeRequestHelper requestHelper =
                    new ConciergeRequestHelper(foundationService, deviceId,
                            ConciergeRequestHelper.RequestType.DIRECT_ID);
            new LaunchConciergeTask(requestHelper, deviceNames, contextData, activity).start();
        }
    }

    @Override
    public boolean isDisplayAllowed() {
        // The fragment uses this to choose between the forward button and the back button.
        return alexaController.isAlexaMrmSupported();
    }

    @Override
    public void next() {
        listener.onNext(null);
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        SpLog.debug(TAG, "onSongPalServicesBound");
        final FoundationService service = event.getFoundationService();
        if (service == null) {
            goBack();
            return;
        }
        this.foundationService = service;

        final DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            goBack();
            return;
        }

        alexaController = deviceModel.getControllers().getAlexaController();
    }

    @Override
    public boolean isOptionAvailable() {
        // The fragment uses this to reveal optional_view on non-master devices.
        return alexaController.isInitialSetupMode();
    }

}

/*
 * Backs the Alexa additional-features screen. It listens on the event bus for the services
 * connection, takes one device's Alexa controller from it, and serves the view's requests for MRM
 * support, the voice-command guide, an Alexa app launch, a concierge guide and skipping. Losing
 * the services, or finding no model for the device, ends the screen through the transition
 * listener. isMrmAvailable, loadVoiceCommandGuide and launchConciergeGuide read the controller
 * saved by that event, so the event has to arrive first. Guide results go back to the view, which
 * handles the thread switch itself.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.alexa.AlexaController;
import com.draratro.songpal.app.controller.alexa.AlexaVoiceCommandService;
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

import java.util.List;
import java.util.Set;

/**
 * The Presenter to show Alexa Additional Feature message.
 */
public class AdditionalAlexaFeaturesPresenter implements
        AdditionalAlexaFeaturesContract.Presenter{

    private static final String TAG = AdditionalAlexaFeaturesPresenter.class.getSimpleName();

    private AdditionalAlexaFeaturesContract.View view;
    /**
     * Set only by onSongPalServicesBound, and only when a device model is found for the device.
     */
    private AlexaController alexaController;

    /**
     * Stays null until a non-null service arrives; launchConciergeGuide does nothing while it is
     * null.
     */
    private FoundationService foundationService;
    private DeviceId deviceId;

    /**
     * Receives onFinish whenever the screen is skipped, whether by the user or by a failed bind.
     */
    private AlexaInitialSetupActivity.ScreenTransitionListener screenTransitionListener;

    /**
     * Registers on the bus here; terminate must run to unregister, and the fragment calls it from
     * onDestroy. skip() calls screenTransitionListener.
     */
    AdditionalAlexaFeaturesPresenter(@NonNull AdditionalAlexaFeaturesContract.View view, @NonNull final DeviceId deviceId,
                                     AlexaInitialSetupActivity.ScreenTransitionListener screenTransitionListener) {
        SpLog.debug(TAG, "init AdditionalAlexaFeaturesPresenter");
        this.view = view;
        this.deviceId = deviceId;
        this.screenTransitionListener = screenTransitionListener;
        BusProvider.getBus().register(this);
    }

    /**
     * Nothing to begin here: the view drives this presenter through its own calls.
     */
    @Override
    public void start() {
    }

    @Override
    public void terminate() {
        SpLog.debug(TAG, "terminate");
        BusProvider.getBus().unregister(this);
    }

    /**
     * Called when the SongPal services connection changes.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        SpLog.debug(TAG, "onSongPalServicesBound");

        FoundationService service = event.getFoundationService();
        if (service == null) {
            // onServicesDisconnected
            skip();
            return;
        }
        // The service is kept even if the device model then turns out to be missing.
        foundationService = service;
        DeviceModel deviceModel = foundationService.getDeviceModel(deviceId);
        if (deviceModel == null) {
            skip();
            return;
        }
        alexaController = deviceModel.getControllers().getAlexaController();
    }

    @Override
    public void skip() {
        // User skips and failed binds end the screen the same way.
        screenTransitionListener.onFinish();
    }

    @Override
    public void launchAlexaApp(Context context, FragmentManager fragmentManager) {
        // Always launches with the NONE option, using the context and fragment manager the view
        // passes in.
        AlexaAppLauncher.launch(AlexaAppLauncher.LAUNCH_OPTION.NONE, context, fragmentManager);
    }

    @Override
    public void launchConciergeGuide(ScreenActivity screenActivity) {
        ConciergeContextData context = new ConciergeContextData(ConciergeContextData.ContextType.TYPE_DIRECT,
        ConciergeContextData.Screen.NON_EXISTENCE, LoggerWrapper.getSessionId());

        // The MRM check picks the guide variant, so this also relies on the controller from the
        // bind event.
        ConciergeContextData.DirectType directType = isMrmAvailable() ?
                ConciergeContextData.DirectType.AA_SETUP_PREFERRED_SPEAKER_MRM_GUIDE :
                ConciergeContextData.DirectType.AA_SETUP_PREFERRED_SPEAKER_GUIDE;
        context.setDirectType(directType);

        // Without a bound service or its foundation, the tap has no effect.
        if (foundationService != null && foundationService.getFoundation() != null) {
            // The concierge request gets device names from the whole registry, not only from the
            // target device.
            final Set<String> deviceList = ConciergeController.collectDeviceNames(foundationService.getFoundation().getDeviceRegistry());

            final ConciergeRequestHelper conciergeRequestHelper =
                    new ConciergeRequestHelper(foundationService, deviceId, ConciergeRequestHelper.RequestType.DIRECT_ID);

            final LaunchConciergeTask launchConciergeTask
                    = new LaunchConciergeTask(conciergeRequestHelper, deviceList, context, screenActivity);
            launchConciergeTask.start();
        }
    }

    @Override
    public boolean isMrmAvailable() {
        return alexaController.isAlexaMrmSupported();
    }

    @Override
    public void loadVoiceCommandGuide() {
        SpLog.debug(TAG, "getVoiceCommandGuide");
        // Only the MRM voice-command service is requested. The view's two handlers both post to
        // the main thread, so this callback need not run there.
        alexaController.getVoiceCommandGuide(new AlexaController.GetVoiceCommandGuideCallback() {
            @Override
            public void onFailure() {
                SpLog.debug(TAG, "getVoiceCommandGuide onError");

                view.showErrorDialog();
            }

            @Override
            public void onSuccess(@NonNull List<String> voiceCommandGuondeList) {
                SpLog.debug(TAG, "getVoiceCommandGuide onSuccess");

                view.updateVoiceCommandGuides(voiceCommandGuondeList);
            }
        }, AlexaVoiceCommandService.ALEXA_MRM);
    }
}

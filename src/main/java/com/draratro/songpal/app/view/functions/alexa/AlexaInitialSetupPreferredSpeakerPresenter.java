/*
 * Backs the preferred-speaker step. It registers on the event bus when built and keeps the
 * foundation service delivered by the services connection event. When that service is missing or
 * cannot resolve the target device, it ends setup through the screen transition listener. Once the
 * service is stored, showConcierge collects device names and starts a concierge task for the
 * preferred-speaker guide. Before the service arrives, that request is dropped without any
 * message. terminate unregisters from the bus and must pair with construction.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.concierge.ConciergeContextData;
import com.draratro.songpal.app.controller.concierge.ConciergeController;
import com.draratro.songpal.app.controller.concierge.ConciergeRequestHelper;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.view.ScreenActivity;
import com.draratro.songpal.app.view.concierge.LaunchConciergeTask;
import com.draratro.songpal.app.view.functions.AlexaAppLauncher;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.util.Set;

public class AlexaInitialSetupPreferredSpeakerPresenter implements AlexaInitialSetupPreferredSpeakerContract.Presenter {

    private static final String logTag = AlexaInitialSetupPreferredSpeakerPresenter.class.getSimpleName();

    private DeviceId deviceId;
    private AlexaInitialSetupActivity.ScreenTransitionListener screenTransitionListener;
    /**
     * Null until onSongPalServicesBound receives a non-null service. showConcierge returns early
     * while it is null.
     */
    private FoundationService foundationService;

    AlexaInitialSetupPreferredSpeakerPresenter(@NonNull final DeviceId deviceId, @NonNull AlexaInitialSetupActivity.ScreenTransitionListener screenTransitionListener) {
        SpLog.debug(logTag, "init AlexaInitialSetupPreferredSpeakerPresenter");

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
        SpLog.debug(logTag, "terminate");

        BusProvider.getBus().unregister(this);
    }

    @Override
    public void finish() {
        SpLog.debug(logTag, "finish");

        screenTransitionListener.onFinish();
    }

    @Override
    public void launchAlexaApp(Context context, FragmentManager fragmentManager) {
        SpLog.debug(logTag, "launchAlexaApp");

        AlexaAppLauncher.launch(AlexaAppLauncher.LAUNCH_OPTION.DEVICE_SCREEN, context, fragmentManager);
    }

    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        SpLog.debug(logTag, "onSongPalServicesBound");

        FoundationService service = event.getFoundationService();

        if (service == null) {
            finish();
            return;
        }

        // Stored before the device check, so it stays set even when the missing device model
        // triggers finish.
        this.foundationService = service;

        if (null == service.getDeviceModel(deviceId)) {
            finish();
        }
    }

    @Override
    public void showConcierge(ScreenActivity activity) {
        SpLog.debug(logTag, "showConcierge");
        if (foundationService == null || foundationService.getFoundation() == null) {
            return;
        }
        // Builds a direct context that is not tied to any screen and carries the current logging
        // session id.
        final ConciergeContextData data = new ConciergeContextData(ConciergeContextData.ContextType.TYPE_DIRECT,
                ConciergeContextData.Screen.NON_EXISTENCE, LoggerWrapper.getSessionId());
        data.setDirectType(ConciergeContextData.DirectType.AA_SETUP_PREFERRED_SPEAKER_GUIDE);
        // Device names collected from the foundation's device registry go to the task, together
        // with a helper that requests by direct id for this device.
        final Set<String> deviceNames = ConciergeController.collectDeviceNames(foundationService.getFoundation().getDeviceRegistry());
        final ConciergeRequestHelper helper =
                new ConciergeRequestHelper(foundationService, deviceId, ConciergeRequestHelper.RequestType.DIRECT_ID);
        final LaunchConciergeTask task = new LaunchConciergeTask(helper, deviceNames, data, activity);
        task.start();
    }

}

/*
 * Presents the multiroom step of Alexa initial setup. The constructor registers it on the app
 * event bus, and it then waits for the services connection event. It closes the flow through the
 * screen transition listener when the foundation service is absent or cannot resolve the target
 * device. The view calls launchAlexaApp to open the Alexa app on its device screen and calls
 * finish to leave the step. terminate unregisters it from the bus and must follow construction.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;

import com.draratro.songpal.app.FoundationService;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.SongPalServicesConnectionEvent;
import com.draratro.songpal.app.view.functions.AlexaAppLauncher;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

public class AlexaInitialSetupMultiroomSetupPresenter implements AlexaInitialSetupMultiroomSetupContract.Presenter {

    private static final String logTag = AlexaInitialSetupMultiroomSetupPresenter.class.getSimpleName();

    private DeviceId deviceId;
    private AlexaInitialSetupActivity.ScreenTransitionListener screenTransitionListener;

    /**
     * Registration happens here rather than in start, so events arrive as soon as the presenter
     * exists. Each instance therefore needs a matching terminate call.
     */
    AlexaInitialSetupMultiroomSetupPresenter(@NonNull final AlexaInitialSetupMultiroomSetupContract.View view, @NonNull final DeviceId deviceId,
                                             @NonNull AlexaInitialSetupActivity.ScreenTransitionListener screenTransitionListener) {
        SpLog.debug(logTag, "init AlexaInitialSetupMultiroomSetupPresenter");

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

    /**
     * The bus calls this when services connect. A null service and a device id with no model both
     * end the setup, so the step stays open only for a device the foundation still resolves.
     */
    @Subscribe
    public void onSongPalServicesBound(SongPalServicesConnectionEvent event) {
        SpLog.debug(logTag, "onSongPalServicesBound");

        FoundationService service = event.getFoundationService();

        if (service == null) {
            finish();
            return;
        }

        if (null == service.getDeviceModel(deviceId)) {
            finish();
        }
    }
}

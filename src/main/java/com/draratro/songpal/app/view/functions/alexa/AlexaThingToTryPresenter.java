/*
 * Backs the things-to-try setup screen. It waits for the app services on the event bus, then looks
 * up the device's AlexaController. It answers the view's requests for the voice command guide,
 * master status and setup mode, and it launches the Alexa app or the concierge help flow. It
 * reports finish or the next step to the setup activity's ScreenTransitionListener. It registers
 * on the bus in its constructor and unregisters in destroy, which the view calls from onDestroy.
 * If the service or device model is missing, it finishes the screen instead.
 */
package com.draratro.songpal.app.view.functions.alexa;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Presenter class for AlexaSettingThingsToTryFragment.
 */
public class AlexaThingToTryPresenter implements AlexaThingToTryContract.Presenter {
    private static final String TAG = AlexaThingToTryPresenter.class.getSimpleName();

    /**
     * The contract view that receives the guide or an error.
     */
    private AlexaThingToTryContract.View view;

    /**
     * Set by onSongPalServicesBound and null until that event arrives; isMasterDevice,
     * loadVoiceCommandGuide and isAlexaReady all depend on it.
     */
    private AlexaController alexaController;
    private AlexaInitialSetupActivity.ScreenTransitionListener listener;
    private DeviceId deviceId;
    private FoundationService foundationService;

    /**
     * Constructor.
     *
     * @param view targets view.
     */
    AlexaThingToTryPresenter(final AlexaThingToTryContract.View view, final DeviceId deviceId, final AlexaInitialSetupActivity.ScreenTransitionListener listener) {
        SpLog.debug(TAG, "init AlexaThingToTryPresenter");
        this.view = view;
        this.deviceId = deviceId;
        this.listener = listener;
        // This registration is undone only by destroy.
        BusProvider.getBus().register(this);
    }

    @Subscribe
    public void onSongPalServicesBound(
            final SongPalServicesConnectionEvent event) {
        SpLog.debug(TAG, "onSongPalServicesBound");

        FoundationService foundationService = event.getFoundationService();
        if (foundationService == null) {
            // Without a service the screen is closed through the listener.
            finish();
            return;
        }
        this.foundationService = foundationService;
        // A device the service does not know also closes the screen.
        DeviceModel model = foundationService.getDeviceModel(deviceId);
        if (model == null) {
            finish();
            return;
        }

        alexaController = model.getControllers().getAlexaController();
    }

    /**
     * Nothing to begin here: the view drives this presenter through its own calls.
     */
    @Override
    public void start() {
    }

    @Override
    public void destroy() {
        SpLog.debug(TAG, "terminate");
        BusProvider.getBus().unregister(this);
    }

    /**
     * Returns the source with the first tagged device name stripped of its tags and shown bold and
     * underlined. For "Play on <alexa_device_name>Den</alexa_device_name> now", the prefix "Play
     * on " is 8 chars, the name "Den" spans 8 to 11 with both styles, and " now" follows unstyled.
     */
    public static SpannableStringBuilder highlightDeviceName(String source) {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // The reluctant .*? stops at the first closing tag, and only the first match is handled,
        // so later tagged names keep their tags; since . does not match line breaks, a name split
        // across lines is not found.
        Pattern pattern = Pattern.compile("<alexa_device_name>.*?</alexa_device_name>");
        Matcher matcher = pattern.matcher(source);
        if(matcher.find()) {
            final String prefix = source.substring(0, matcher.start());
            final String suffix = source.substring(matcher.end(), source.length());
            final String deviceName = source.substring(matcher.start(), matcher.end())
                    .replace("<alexa_device_name>", "")
                    .replace("</alexa_device_name>", "");
            stringBuilder.append(prefix).append(deviceName);
            // Both spans run from the end of the prefix to the current end, which is exactly the
            // device name, because the suffix is appended only afterwards.
            stringBuilder.setSpan(new StyleSpan(Typeface.BOLD), prefix.length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.setSpan(new UnderlineSpan(), prefix.length(), stringBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            stringBuilder.append(suffix);
            return stringBuilder;
        } else {
            // Without a tag the source is returned unstyled.
            SpLog.warn(TAG, "Illegal text, because Alexa Device Name Tag is not exist !!");
            stringBuilder.append(source);
            return stringBuilder;
        }
    }

    @Override
    public void finish() {
        SpLog.debug(TAG, "finish");
        // Closing the screen is left to the setup activity's listener.
        listener.onFinish();
    }

    @Override
    public void launchAlexaApp(Context context, FragmentManager fragmentManager) {
        SpLog.debug(TAG, "launchAlexaApp");
        AlexaAppLauncher.launch(AlexaAppLauncher.LAUNCH_OPTION.NONE, context, fragmentManager);
    }

    @Override
    public boolean isMasterDevice() {
        // Needs alexaController, which is set only after the services event.
        return alexaController.isAlexaMasterSupported();
    }

    @Override
    public void showConcierge(ScreenActivity context) {
        SpLog.debug(TAG, "showConcierge");
        // The concierge is not started until services are bound and the foundation exists.
        if(foundationService == null) {
            return;
        }
        if(foundationService.getFoundation() == null) {
            return;
        }

        ConciergeContextData conciergeContextData = new ConciergeContextData(
                ConciergeContextData.ContextType.TYPE_DIRECT,
                ConciergeContextData.Screen.NON_EXISTENCE,
                LoggerWrapper.getSessionId());
        // The direct type records whether the device is the Alexa master or a follower.
        conciergeContextData.setDirectType(isMasterDevice() ? ConciergeContextData.DirectType.AA_SETUP_THINGS_TO_TRY_MASTER : ConciergeContextData.DirectType.AA_SETUP_THINGS_TO_TRY_FOLLOWER);

        // The names of all devices in the registry go with the request as context.
        Set <String> contextDeviceNames = ConciergeController.collectDeviceNames(foundationService.getFoundation().getDeviceRegistry());
        ConciergeRequestHelper requestHelper = new ConciergeRequestHelper(foundationService, deviceId, ConciergeRequestHelper.RequestType.DIRECT_ID);
        new LaunchConciergeTask(requestHelper, contextDeviceNames, conciergeContextData, context).start();
    }

    @Override
    public void loadVoiceCommandGuide() {
        SpLog.debug(TAG, "getVoiceCommandGuide");
        // The callback forwards either outcome to the view, which posts the work to the main
        // thread.
        alexaController.getVoiceCommandGuide(new AlexaController.GetVoiceCommandGuideCallback() {
            @Override
            public void onFailure() {
                SpLog.debug(TAG, "getVoiceCommandGuide onError");
                view.showError();
            }

            @Override
            public void onSuccess(List<String> voiceCommands) {
                SpLog.debug(TAG, "getVoiceCommandGuide onSuccess");
                view.updateVoiceCommandGuides(voiceCommands);
            }
        }, AlexaVoiceCommandService.ALEXA);
    }

    @Override
    public boolean isAlexaReady() {
        // Reports the controller's initial-setup-mode flag.
        return alexaController.isInitialSetupMode();
    }

    @Override
    public void handleVoiceCommands(List<String> voiceCommands) {
        // Hands the commands to the listener's next step.
        listener.onNext(voiceCommands);
    }
}

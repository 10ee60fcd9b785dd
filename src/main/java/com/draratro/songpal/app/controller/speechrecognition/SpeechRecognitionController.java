/*
 * Drives one voice-recognition session for a connected device and turns its result into an action:
 * switching the device source, opening an app shortcut, or handing a spoken keyword to a music,
 * video, navigation or contact app. A session begins with startWithMode or restartRecognition,
 * which reset the session flags and either start listening at once or prepare the recognizer
 * first. Callbacks installed by registerListeners move state through RECOGNIZING, MATCHING, READY
 * and IDLE, and store the match in resultInfo. The field type picks both the status sent to the
 * device and how results are handled, and it changes as results arrive. Cancels arrive as bus
 * events, including one posted by a phone-state listener while a call rings or is active, and
 * executeFunctionChange consumes resultInfo and then clears it.
 */
package com.draratro.songpal.app.controller.speechrecognition;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.actionlog.LoggerWrapper;
import com.draratro.songpal.app.controller.addapps.AddAppsLoader;
import com.draratro.songpal.app.controller.funcselection.AppShortcutDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardController;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.LastFunction;
import com.draratro.songpal.app.controller.funcselection.LastMobileAppInfo;
import com.draratro.songpal.app.controller.funcselection.TdmDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.VoiceContinuationController;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceFunctionInactivatedEvent;
import com.draratro.songpal.app.j2objc.actionlog.param.AlApplicationCategory;
import com.draratro.songpal.app.missions.tandem.ChangeFunction;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.mobileapp.MobileAppInfo;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.view.ev.AutomotiveControlActivity;
import com.draratro.songpal.app.view.ev.EvPermissionUtil;
import com.draratro.songpal.app.view.overview.DeviceAndGroupActivity;
import com.draratro.songpal.app.view.speech.SpeechRecognitionActivity;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.tandemfamily.message.tandem.command.AppInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.VoiceStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.ThreadProvider;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered on the event bus in the constructor. Unregistered in onDeviceFunctionInactivated,
 * which also detaches the recognizer callbacks, so no more events reach that instance.
 */
public class SpeechRecognitionController {
    private static final String TAG = "SpeechRecognitionController";

    /**
     * Matches recognized words against dashboard panels and supplies the keyword-capable results
     * used by findMatchingResult, setResultForType and getPanelTypeMap.
     */
    private FunctionRecognizer functionRecognizer;
    private final SpeechRecognizerManager recognizerManager;
    private final DeviceModel device;
    /**
     * Current recognition type. It selects the voice status sent to the device, the branch taken
     * in onResults and onEndRecognition, and the launch path in executeFunctionChange. It starts
     * as SOURCE_AND_APP and is reassigned when a matched panel has an app.
     */
    private SpeechRecognitionType type;

    private SpeechRecognitionListener listener;
    /**
     * Session state reported to the listener. It changes through setState, except in the two
     * matching methods, which assign IDLE directly so that no onStateChanged is sent.
     */
    private SpeechRecognitionState state;


    /**
     * Raw candidate strings from the last onResults call, kept for getResultList and cleared by
     * finishRecognition.
     */
    private ArrayList<String> resultList;
    /**
     * The match being worked on. It is set from a recognized panel, from the last mobile app at
     * activation, or by setResultForType. The launch helpers read it without a null check, and it
     * is reset to null on abort, on finishing or failing in a combined type, and after
     * executeFunctionChange.
     */
    private RecognitionResultInfo resultInfo;

    /**
     * Last input level in dB reported by the recognizer.
     */
    private float rmsLevel;
    /**
     * Set only by abort and cleared when a new attempt starts. While it is true, onEndRecognition
     * does nothing and releaseResources leaves the dashboard selection alone.
     */
    private boolean canceled;
    /**
     * Records a cancel that arrived while no listener was attached, so the UI can pick it up later
     * through isCancelPending.
     */
    private boolean cancelPending;
    /**
     * Together with isReleased, keeps finishRecognition from releasing the recognizer twice in one
     * session.
     */
    private boolean finished;
    /**
     * True from session start until a cancel or finish. onSpeechRecognitionCanceled ignores every
     * event while it is false.
     */
    private boolean active;
    /**
     * Non-null only while registered with the telephony service. phoneListening keeps start and
     * stop from registering or unregistering twice.
     */
    private PhoneStateListener phoneListener;
    private boolean phoneListening;
    /**
     * Set by startListening. onReadyForStart begins listening on its own only while this is still
     * false.
     */
    private boolean started;

    /**
     * Order matters: registerListeners installs callbacks on the manager created just before it,
     * and bus registration comes last, after every field is set.
     */
    public SpeechRecognitionController(DeviceModel device) {
        this.device = device;

        Context c = SongPal.getContext();
        recognizerManager = new SpeechRecognizerManager(c);
        state = SpeechRecognitionState.IDLE;
        type = SpeechRecognitionType.SOURCE_AND_APP;

        registerListeners();
        functionRecognizer = new FunctionRecognizer(c);

        BusProvider.getBus().register(this);
    }

    /**
     * Starts two activities as one stack: the device-and-group screen at the bottom and, on top,
     * the automotive control screen. The top screen gets the device UUID plus the function's type
     * code and id as a direct source-change request. Both need NEW_TASK because they are started
     * from the application context, not from an activity.
     */
    private void launchTdmFunction(TdmDashboardPanel panel) {
        List<Intent> intentList = new ArrayList<>();

        Intent deviceAndGroupIntent = new Intent();
        deviceAndGroupIntent.setClass(SongPal.getContext(), DeviceAndGroupActivity.class);
        deviceAndGroupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentList.add(deviceAndGroupIntent);

        Intent sourceChangeIntent = new Intent("com.draratro.songpal.action.DIRECT_SOURCE_CHANGE_REQUEST");
        sourceChangeIntent.setClass(SongPal.getContext(), AutomotiveControlActivity.class);
        sourceChangeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        sourceChangeIntent.putExtra("TARGET_DEVICE_UUID", device.getDevice().getId().getUuid());
        TdmFunction tf = panel.getFunction();
        sourceChangeIntent.putExtra("com.draratro.songpal.action.DIRECT_SOURCE_CHANGE_SOURCE_ID_KEY", tf.getTypeCode());
        sourceChangeIntent.putExtra("com.draratro.songpal.action.DIRECT_SOURCE_CHANGE_SOURCE_NUMBER_KEY", tf.getFunctionId());
        intentList.add(sourceChangeIntent);

        // startActivities stacks the intents in list order, so going back from the control screen
        // returns to the device-and-group screen.
        SongPal.getContext().startActivities(intentList.toArray(new Intent[intentList.size()]));
    }


    /**
     * Resets the per-session flags. If the manager is already READY_FOR_START, listening starts at
     * once; from any other state it calls start and waits for onReadyForStart. A refused
     * startListening is reported as SPEECH_RECOGNITION_ERROR, and notifyError also releases the
     * manager.
     */
    private void startRecognition(boolean activationMode) {
        started = false;
        canceled = false;
        cancelPending = false;
        finished = false;
        active = true;

        SpeechRecognizerManager.RecognitionState recognitionState = recognizerManager.getRecognitionState();
        switch (recognitionState) {
            case READY_FOR_START:
                if (!recognizerManager.startListening(true)) {
                    notifyError(SpeechRecognitionError.SPEECH_RECOGNITION_ERROR);
                }
                break;
            default:
                // The activation flag is passed to the manager, and listening then begins in
                // onReadyForStart.
                recognizerManager.start(activationMode);
                break;

        }
    }

    /**
     * Unregisters the call-state listener by passing LISTEN_NONE. It returns early when not
     * listening, so repeated calls from executeFunctionChange, releaseResources and the end
     * handlers do nothing extra.
     */
    private void stopPhoneStateListening() {
        if(!phoneListening) {
            return;
        }

        phoneListening = false;
        TelephonyManager manager = (TelephonyManager) SongPal.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        phoneListener = null;
    }

    /**
     * Opens the matched shortcut's activity by explicit package and class name, but only after
     * prepareAppLaunch succeeds; with no Tandem connection nothing is launched. The cast needs an
     * app-shortcut panel, which executeFunctionChange checks before calling.
     */
    private void launchAppShortcut() {
        AppShortcutDashboardPanel panel = (AppShortcutDashboardPanel) resultInfo.getDashboardPanel();
        if (!prepareAppLaunch(panel)) {
            return;
        }
        MobileAppInfo appInfo = panel.getAppInfo();

        Intent shortcut = new Intent();
        shortcut.setClassName(appInfo.getPackageName(), appInfo.getActivityName());
        shortcut.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        SongPal.getContext().startActivity(shortcut);
    }

    /**
     * Maps the recognition type onto the status the device is told about. VOICE_SEARCH_KEYWORD and
     * any other unlisted type give null, and sendVoiceStatus then sends nothing.
     */
    private VoiceStatus.VoiceControlStatus toVoiceControlStatus(SpeechRecognitionType type) {
        switch (type) {
            case SOURCE_AND_APP:
                return VoiceStatus.VoiceControlStatus.SOURCE;
            case MUSIC_KEYWORD:
                return VoiceStatus.VoiceControlStatus.MUSIC_KEYWORD;
            case MOVIE_KEYWORD:
                return VoiceStatus.VoiceControlStatus.MOVIE_KEYWORD;
            case NAVI_DESTINATION:
                return VoiceStatus.VoiceControlStatus.DESTINATION;
            case CONTACT_KEYWORD:
                return VoiceStatus.VoiceControlStatus.SENDER;
            case SOURCE_AND_MUSIC_KEYWORD:
                return VoiceStatus.VoiceControlStatus.SOURCE_OR_MUSIC_KEYWORD;
            case SOURCE_AND_MOVIE_KEYWORD:
                return VoiceStatus.VoiceControlStatus.SOURCE_OR_MOVIE_KEYWORD;
            case SOURCE_AND_NAVI_DESTINATION:
                return VoiceStatus.VoiceControlStatus.SOURCE_OR_DESTINATION;
            case SOURCE_AND_CONTACT_KEYWORD:
                return VoiceStatus.VoiceControlStatus.SOURCE_OR_SENDER;
            default:
                return null;
        }
    }

    /**
     * Launches at most one app. It checks, in the order navigation, video, music and contact, the
     * result's launch type and whether the shortcut's package answers the matching intent.
     * Example: a MUSIC result whose package has no activity for the media play-from-search action
     * launches nothing, returns false and is logged with category Unknown.
     */
    private boolean switchFunctionByCategory() {
        AppShortcutDashboardPanel panel = (AppShortcutDashboardPanel) resultInfo.getDashboardPanel();
        if (!prepareAppLaunch(panel)) {
            return false;
        }
        String packageName = panel.getAppInfo().getPackageName();

        AlApplicationCategory category = AlApplicationCategory.Unknown;
        String text = resultInfo.getRecognizedText();

        boolean success = false;
        if (isNaviResult() && hasNaviApp(packageName)) {
            success = launchNaviApp(text);
            category = AlApplicationCategory.Navigation;
        } else if (isMovieResult() && hasVideoApp(packageName)) {
            success = launchMovieApp(text);
            category = AlApplicationCategory.Video;
        } else if (isMusicResult() && hasMusicApp(packageName)) {
            success = launchMusicApp(text);
            category = AlApplicationCategory.Music;
        } else if (isContactResult() && hasContactApp(packageName)) {
            success = launchContactApp(text);
            category = AlApplicationCategory.Contact;
        }

        // Logged on every path that gets past prepareAppLaunch, whether the launch worked or not.
        // When no branch applied, the category stays Unknown.
        LoggerWrapper.logVoiceSearchedApplication(device.getDevice().getId(), category);
        return success;
    }

    //////** logic methods **//////

    private void setState(SpeechRecognitionState state) {
        // Skips both the log and the listener callback when the state is unchanged, so
        // onStateChanged fires only on real transitions.
        if (this.state == state) {
            return;
        }
        SpLog.info(TAG, "[" + this.state + "]->[" + state + "]");
        this.state = state;
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    /**
     * Finds the keyword-capable result for the app used last. A result matches on the same package
     * name, or, when the stored package and activity names are both empty, if its app has the
     * CONTACT voice type. Returns the first match in list order, or null, in which case
     * startWithMode falls back to SOURCE_AND_APP.
     */
    private RecognitionResultInfo findMatchingResult(LastMobileAppInfo lastInfo) {
        List<RecognitionResultInfo> infos = functionRecognizer.collectKeywordResults();
        for (RecognitionResultInfo info : infos) {
            AddAppsLoader.AppInfo appInfo = info.getAppInfo();
            boolean match = lastInfo.getPackageName().equals(appInfo.packageName)
                    || matchesContactApp(lastInfo, appInfo);
            if (match) {
                return info;
            }
        }
        return null;
    }

    /**
     * Builds a view intent for one contact row by appending the id to the contacts content URI;
     * for example, id 42 gives that URI followed by /42. The flags open it as a new task document
     * and clear any activities above it.
     */
    private static Intent createContactIntent(long id) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);

        intent.setData(uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Chooses the combined SOURCE_AND_* type for a result found from the last app, so the next
     * utterance is first tried as a panel name and only then used as a keyword. Any other launch
     * type gives SOURCE_AND_APP.
     */
    private SpeechRecognitionType typeForResult(RecognitionResultInfo resultInfo) {
        switch (resultInfo.getLaunchType()) {
            case MUSIC:
                return SpeechRecognitionType.SOURCE_AND_MUSIC_KEYWORD;
            case MOVIE:
                return SpeechRecognitionType.SOURCE_AND_MOVIE_KEYWORD;
            case NAVI:
                return SpeechRecognitionType.SOURCE_AND_NAVI_DESTINATION;
            case CONTACT:
                return SpeechRecognitionType.SOURCE_AND_CONTACT_KEYWORD;
            default:
                return SpeechRecognitionType.SOURCE_AND_APP;
        }
    }


    /**
     * Reports the error and then releases the recognizer, even when no listener is attached, so
     * each error path also ends recognition.
     */
    private void notifyError(SpeechRecognitionError error) {
        if (listener != null) {
            listener.onError(error);
        }
        recognizerManager.release();
    }

    /**
     * Checks whether the package has an activity for a search intent with an empty query.
     * switchFunctionByCategory calls it only when isMovieResult holds, so only the first branch
     * decides its answer there.
     */
    private boolean hasVideoApp(String packageName) {
        PackageManager pm = SongPal.getContext().getPackageManager();

        if (isMovieResult()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEARCH);
            intent.setPackage(packageName);
            intent.putExtra(SearchManager.QUERY, "");
            if (pm.queryIntentActivities(intent, 0).size() > 0) {
                return true;
            }
        }
        if (isNaviResult()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEARCH);
            intent.setPackage(packageName);
            intent.putExtra(SearchManager.QUERY, "");
            if (pm.queryIntentActivities(intent, 0).size() > 0) {
                return true;
            }

            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("google.navigation:q="));
        }

        return false;
    }

    /**
     * Builds a view intent for contact id 1 only to ask the package manager whether some activity
     * handles contact views. An empty package name widens the query to every installed app.
     */
    private boolean hasContactApp(String packageName) {
        if (isContactResult()) {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 1);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
            PackageManager pm = SongPal.getContext().getPackageManager();
            if (pm.queryIntentActivities(intent, 0).size() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks whether the package resolves a view intent whose data is the navigation URI with an
     * empty query. This is the same form launchNaviApp later sends with the encoded destination
     * appended.
     */
    private boolean hasNaviApp(String packageName) {
        if (isNaviResult()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setPackage(packageName);
            intent.setData(Uri.parse("google.navigation:q="));
            PackageManager pm = SongPal.getContext().getPackageManager();
            if (pm.queryIntentActivities(intent, 0).size() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Asks whether the package has an activity for the media play-from-search action, which
     * launchMusicApp sends when a keyword was spoken.
     */
    private boolean hasMusicApp(String packageName) {
        if (isMusicResult()) {
            Intent intent = new Intent();
            intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
            intent.setPackage(packageName);
            PackageManager pm = SongPal.getContext().getPackageManager();
            return pm.queryIntentActivities(intent, 0).size() > 0;
        }

        return false;
    }

    /**
     * This check and the three below read resultInfo without a null test, so they may be called
     * only while a result is held.
     */
    private boolean isContactResult() {
        return resultInfo.getLaunchType() == RecognitionResultInfo.LaunchType.CONTACT;
    }

    private boolean isMovieResult() {
        return resultInfo.getLaunchType() == RecognitionResultInfo.LaunchType.MOVIE;
    }

    private boolean isMusicResult() {
        return resultInfo.getLaunchType() == RecognitionResultInfo.LaunchType.MUSIC;
    }

    private boolean isNaviResult() {
        return resultInfo.getLaunchType() == RecognitionResultInfo.LaunchType.NAVI;
    }

    /**
     * True only for the four combined SOURCE_AND_* types. For these types, an error, an empty
     * result or finishRecognition discards resultInfo.
     */
    private boolean isKeywordType() {
        switch (type) {
            case SOURCE_AND_MUSIC_KEYWORD:
            case SOURCE_AND_MOVIE_KEYWORD:
            case SOURCE_AND_NAVI_DESTINATION:
            case SOURCE_AND_CONTACT_KEYWORD:
                return true;
            default:
                return false;
        }
    }

    /**
     * A stored last-app entry with empty package and activity names is matched to any result whose
     * voice type is CONTACT.
     */
    private boolean matchesContactApp(LastMobileAppInfo lastInfo, AddAppsLoader.AppInfo appInfo) {
        return lastInfo.getPackageName().isEmpty()
                && lastInfo.getActivityName().isEmpty()
                && (appInfo.voiceType == AddAppsLoader.VoiceType.CONTACT);
    }

    private boolean isVoiceSearchType() {
        // Calling equals on the constant keeps this false when type is null.
        return SpeechRecognitionType.VOICE_SEARCH_KEYWORD.equals(type);
    }

    /**
     * Tells the listener the current type, then tells the device which kind of input is expected.
     * Voice search sends no device status.
     */
    private void notifyRecognitionStart() {
        if (listener != null) {
            listener.onTypeChanged(type);
        }

        if (!isVoiceSearchType()) {
            sendVoiceStatus();
        }
    }

    private void notifyEvent(SpeechRecognitionEvent event) {
        if (listener == null) {
            return;
        }

        listener.onEvent(event);
    }

    /**
     * Handles the end of recognition in keyword types. With no result, the dashboard selection is
     * restored and call watching stops. With a result but no recognized text, the function change
     * runs at once, launching the chosen app with an empty keyword. With text, the listener gets
     * FIND_CALL_FUNCTION and decides what to do next.
     */
    private void handleCallResult() {
        if (resultInfo == null) {
            clearDashboardSelection();
            stopPhoneStateListening();
        } else {
            String text = resultInfo.getRecognizedText();
            if(com.draratro.songpal.util.TextUtils.isEmpty(text)) {
                executeFunctionChange();
            } else {
                notifyEvent(SpeechRecognitionEvent.FIND_CALL_FUNCTION);
            }
        }
    }

    /**
     * End handler for SOURCE_AND_APP. With no match, it restores the dashboard selection and stops
     * call watching. With a match, it leaves the launch to the listener through
     * FIND_CALL_FUNCTION.
     */
    private void handleEndWithoutResult() {
        if (resultInfo == null) {
            clearDashboardSelection();
            stopPhoneStateListening();
        } else {
            notifyEvent(SpeechRecognitionEvent.FIND_CALL_FUNCTION);
        }
    }

    /**
     * After a voice search ends, switches audio routing back on (startWithMode turned it off), but
     * only while a mobile app is the active dashboard function.
     */
    private void resumeVoiceContinuation() {
        DashboardController dashboardController = device.getControllers().getDashboardController();
        if(dashboardController.isMobileAppActive()) {
            VoiceContinuationController c = device.getControllers().getVoiceContinuationController();
            c.setAudioRouting(true);
        }
    }

    /**
     * Keyword-only types already hold the chosen app, so the whole utterance becomes its keyword
     * and the recognizer is released.
     */
    private void applyResultsToInfo(ArrayList<String> result) {
        resultInfo.updateRecognizedText(result);
        recognizerManager.release();
    }

    /**
     * Matches an utterance against the dashboard panels. With no match, it reports
     * NO_MUSIC_APP_SELECTED_ERROR if the words match a music keyword, and NO_MATCHING_ERROR
     * otherwise. A match with an app switches to that app's keyword type and leaves the recognizer
     * unreleased for the keyword utterance. A match without an app is final, and the recognizer is
     * released.
     */
    private void matchActivationResults(ArrayList<String> result) {
        List<DashboardPanel> panels = device.getDashboardModel().getPanels();
        resultInfo = functionRecognizer.recognize(result, panels);
        if (resultInfo == null) {
            if (functionRecognizer.matchesMusicKeyword(result)) {
                notifyError(SpeechRecognitionError.NO_MUSIC_APP_SELECTED_ERROR);
            } else {
                notifyError(SpeechRecognitionError.NO_MATCHING_ERROR);
            }
            recognizerManager.release();
            return;
        }

        if (resultInfo.hasApp()) {
            // Assigned directly rather than through setState, so no onStateChanged is sent for
            // this step.
            state = SpeechRecognitionState.IDLE;

            switch (resultInfo.getLaunchType()) {
                case MUSIC:
                    type = SpeechRecognitionType.MUSIC_KEYWORD;
                    break;
                case MOVIE:
                    type = SpeechRecognitionType.MOVIE_KEYWORD;
                    break;
                case NAVI:
                    type = SpeechRecognitionType.NAVI_DESTINATION;
                    break;
                case CONTACT:
                    type = SpeechRecognitionType.CONTACT_KEYWORD;
                    break;
                default:
                    break;
            }
        } else {
            recognizerManager.release();
        }
    }

    /**
     * In the combined types, a new utterance may name a panel instead of giving a keyword. A
     * matched panel with an app replaces resultInfo and moves to that app's keyword type. A
     * matched panel without an app returns to SOURCE_AND_APP and releases the recognizer.
     */
    private void matchResultsWithFallback(ArrayList<String> text) {
        List<DashboardPanel> panels = device.getDashboardModel().getPanels();
        RecognitionResultInfo info = functionRecognizer.recognize(text, panels);
        if (info == null) {
            // No panel matched the new utterance, so the app chosen before this utterance is kept
            // and the text becomes its keyword. Without an app chosen before, as set by
            // startWithMode in ACTIVATION when the last mobile app matched, it is reported as no match.
            if (resultInfo == null) {
                notifyError(SpeechRecognitionError.NO_MATCHING_ERROR);
                return;
            }
            // The new words replace the keyword of the app that was kept from before.
            resultInfo.updateRecognizedText(text);
            recognizerManager.release();
        } else {
            resultInfo = info;
            if (resultInfo.hasApp()) {
                state = SpeechRecognitionState.IDLE;

                switch (resultInfo.getLaunchType()) {
                    case MUSIC:
                        type = SpeechRecognitionType.MUSIC_KEYWORD;
                        break;
                    case MOVIE:
                        type = SpeechRecognitionType.MOVIE_KEYWORD;
                        break;
                    case NAVI:
                        type = SpeechRecognitionType.NAVI_DESTINATION;
                        break;
                    case CONTACT:
                        type = SpeechRecognitionType.CONTACT_KEYWORD;
                        break;
                    default:
                        break;
                }
            } else {
                // A panel without an app ends the session as a plain source or app match.
                type = SpeechRecognitionType.SOURCE_AND_APP;
                recognizerManager.release();
            }
        }
    }

    /**
     * Lets the worker thread in startFunctionChange start the activity on the main thread once the
     * device command has returned.
     */
    private void postToMainLooper(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Builds the status on the calling thread and sends it on a worker thread, because sendPayload
     * can be interrupted or fail with IOException. A missing Tandem, or a type without a status,
     * sends nothing, and failures are only logged.
     */
    private void sendVoiceStatus() {
        Tandem tandem = device.getDevice().getTandem();
        if (tandem == null) {
            return;
        }

        final VoiceStatus vs = new VoiceStatus();
        final VoiceStatus.VoiceControlStatus status = toVoiceControlStatus(type);
        if (status == null) {
            return;
        }
        vs.setStatus(status);

        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    tandem.sendPayload(vs);
                } catch (InterruptedException | IOException e) {
                    SpLog.logException(TAG, e);
                }
            }
        });
    }

    /**
     * First tries the selected candidate's contact page. If no candidate is selected, or no
     * activity handles that page, it falls back to a contacts search for the spoken text. Returns
     * false only when both starts throw ActivityNotFoundException.
     */
    private boolean launchContactApp(String wakeword) {
        try {
            // A candidate chosen through selectCandidate takes priority over the spoken text.
            if (resultInfo.getSelectedCandidate() != null) {
                long id = resultInfo.getSelectedCandidate().getId();
                Intent i = createContactIntent(id);
                SongPal.getContext().startActivity(i);
                return true;
            }
        } catch (ActivityNotFoundException ex) {
            SpLog.error(TAG, "launching a contact app failed.", ex);
        }

        try {
            // Any text that isEmpty reports as empty is replaced with an empty query string.
            if (com.draratro.songpal.util.TextUtils.isEmpty(wakeword)) {
                wakeword = "";
            }

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEARCH);
            intent.putExtra(SearchManager.QUERY, wakeword);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            SongPal.getContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ex) {
            SpLog.error(TAG, "launching a contact app failed.", ex);
        }

        return false;
    }

    /**
     * With no keyword, opens the shortcut's main activity; with one, sends a search to the
     * package. If the search has no handler, it falls back to the main activity and still returns
     * true. An exception from the fallback start is not caught here.
     */
    private boolean launchMovieApp(String wakeword) {
        AppShortcutDashboardPanel panel = (AppShortcutDashboardPanel) resultInfo.getDashboardPanel();

        MobileAppInfo appInfo = panel.getAppInfo();
        ComponentName component = new ComponentName(appInfo.getPackageName(), appInfo.getActivityName());

        try {
            Intent intent = new Intent();

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            if (com.draratro.songpal.util.TextUtils.isEmpty(wakeword)) {
                intent.setAction(Intent.ACTION_MAIN);
                intent.setComponent(component);
            } else {
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, wakeword);
                intent.setPackage(appInfo.getPackageName());
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            SongPal.getContext().startActivity(intent);

            return true;
        } catch (ActivityNotFoundException ex) {
            // The search was not handled, so the shortcut's main activity is opened without the
            // document and clear-top flags.
            SpLog.warn(TAG, "ActivityNotFoundException.");

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            intent.setAction(Intent.ACTION_MAIN);
            intent.setComponent(component);

            SongPal.getContext().startActivity(intent);

            return true;
        }
    }

    /**
     * Marks the session inactive and tells the listener. If no listener is attached, the cancel is
     * kept in cancelPending for the UI to read through isCancelPending. The recognizer itself is
     * not released here.
     */
    private void cancelRecognition() {
        active = false;
        if (listener != null) {
            listener.onEvent(SpeechRecognitionEvent.CANCELED);
        } else {
            cancelPending = true;
        }
    }

    /**
     * A keyword goes into the query and also into the title, artist and album extras, so the
     * target app can match it in any of these fields. Without a keyword, the main activity opens.
     * Returns true whenever it completes, including after the ActivityNotFoundException fallback.
     */
    private boolean launchMusicApp(String wakeword) {
        AppShortcutDashboardPanel panel = (AppShortcutDashboardPanel) resultInfo.getDashboardPanel();

        MobileAppInfo appInfo = panel.getAppInfo();
        ComponentName component = new ComponentName(appInfo.getPackageName(), appInfo.getActivityName());

        try {
            Intent intent = new Intent();
            // Uses the platform TextUtils, which treats both null and a zero-length string as
            // empty.
            if (TextUtils.isEmpty(wakeword)) {
                intent.setAction(Intent.ACTION_MAIN);
                intent.setComponent(component);
            } else {
                intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
                intent.setPackage(appInfo.getPackageName());
                intent.putExtra(SearchManager.QUERY, wakeword);
                intent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, wakeword);
                intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, wakeword);
                intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, wakeword);
            }

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            SongPal.getContext().startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            SpLog.warn(TAG, "ActivityNotFoundException.");

            Intent intent = new Intent();

            intent.setAction(Intent.ACTION_MAIN);
            intent.setComponent(component);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            SongPal.getContext().startActivity(intent);

        }

        return true;
    }

    /**
     * Asks the dashboard controller to start its selected panel. Called when recognition ends
     * without a launch, on a non-target panel, and after app launches while a mobile app is
     * active.
     */
    private void clearDashboardSelection() {
        DashboardController c = device.getControllers().getDashboardController();
        c.startSelectedPanel();
    }

    /**
     * With an empty keyword, opens the main activity. Otherwise the text is URL-encoded in UTF-8
     * and appended to the navigation URI, which is sent to the package as a view intent; for
     * example, "central station" becomes q=central+station. If no activity handles it, the main
     * activity is opened instead.
     */
    private boolean launchNaviApp(String wakeword) {
        AppShortcutDashboardPanel panel = (AppShortcutDashboardPanel) resultInfo.getDashboardPanel();

        MobileAppInfo appInfo = panel.getAppInfo();
        ComponentName component = new ComponentName(appInfo.getPackageName(), appInfo.getActivityName());
        try {
            Intent intent = new Intent();

            if (com.draratro.songpal.util.TextUtils.isEmpty(wakeword)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                intent.setAction(Intent.ACTION_MAIN);
                intent.setComponent(component);

                SongPal.getContext().startActivity(intent);

                return true;
            }

            try {
                // Encoding is needed because the text becomes part of a URI: spaces turn into +
                // and reserved characters into percent escapes. If encoding throws, the method
                // returns false.
                wakeword = URLEncoder.encode(wakeword, "UTF-8");
                if (com.draratro.songpal.util.TextUtils.isEmpty(wakeword)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    intent.setAction(Intent.ACTION_MAIN);
                    intent.setComponent(component);

                    SongPal.getContext().startActivity(intent);

                    return true;
                } else {
                    intent.setPackage(appInfo.getPackageName());
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("google.navigation:q=" + wakeword));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

                    SongPal.getContext().startActivity(intent);

                    return true;
                }
            } catch (UnsupportedEncodingException ex) {
                SpLog.warn(TAG, "UnsupportedEncodingException.");
                return false;
            }
        } catch (ActivityNotFoundException ex) {
            SpLog.warn(TAG, "ActivityNotFoundException.");

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

            intent.setAction(Intent.ACTION_MAIN);
            intent.setComponent(component);

            SongPal.getContext().startActivity(intent);
            return true;
        }
    }

    /**
     * Records the panel as the last function before its app is launched; without Tandem it returns
     * false and the caller launches nothing. If voice continuation can go on with this panel, only
     * audio routing and the last app info are updated. Otherwise the last function is also stored,
     * and an app-info command naming the panel is sent to the device on a worker thread. It
     * returns true before that send finishes.
     */
    private boolean prepareAppLaunch(AppShortcutDashboardPanel panel) {
        Tandem t = device.getDevice().getTandem();
        if (t == null) {
            return false;
        }

        LastMobileAppInfo appInfo = LastMobileAppInfo.fromPanel(panel);
        VoiceContinuationController vcc = device.getControllers().getVoiceContinuationController();
        DashboardController dc = device.getControllers().getDashboardController();

        // Voice continuation: the app is marked as selected and audio routing is turned on, and no
        // app-info command is sent.
        if (vcc.canContinueVoice(panel)) {
            appInfo.setSelected(true);
            vcc.setAudioRouting(true);
            dc.setLastMobileAppInfo(appInfo);
            return true;
        }

        dc.setLastFunction(LastFunction.fromPanel(panel));
        dc.setLastMobileAppInfo(appInfo);

        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AppInfo payload = new AppInfo();
                    payload.setBufferSize(t.getCapability().protocolVersion);
                    payload.setLevel(0xff);
                    payload.setOnOffStatus(AppInfo.AppOnOffStatus.ON);
                    payload.setSourceId(SourceId.SP_APP);
                    payload.setName(panel.getTitle().getText());
                    payload.setExtraOne(1);
                    payload.setExtraTwo(0);
                    t.sendPayload(payload);
                } catch (InterruptedException | IOException e) {
                    SpLog.logException(TAG, e);
                }
            }
        });

        return true;
    }

    /**
     * Registers for call-state changes once per session. Without phone permission, listen throws
     * SecurityException, and the session then runs without call watching, with phoneListening left
     * false.
     */
    private void startPhoneStateListening() {
        if(phoneListening) {
            return;
        }

        TelephonyManager manager = (TelephonyManager) SongPal.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);

        // The callback posts a bus event instead of acting directly, so the cancel goes through
        // onSpeechRecognitionCanceled, which ignores it when no session is active.
        phoneListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        // Cancel recognition when a call is ringing or in progress.
                        BusProvider.getBus().post(new SpeechRecognitionCancelEvent(
                                SpeechRecognitionCancelEvent.CancelCause.PHONE_INCOMING));
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                    default:
                        break;
                }

            }

        };

        try {
            manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException ex) {
            // Left null with phoneListening still false, so stopPhoneStateListening returns early
            // and does not unregister.
            phoneListener = null;
            return;
        }
        phoneListening = true;
    }


    ////**  public methods  **////


    public void finishRecognition() {
        // Ends the session from the UI side. Unless already finished or released, it drops a
        // combined-type result and releases the recognizer, then sets IDLE. A second call skips
        // the release because finished is already true.
        started = false;
        if(!finished && !recognizerManager.isReleased()) {
            if(isKeywordType()) {
                resultInfo = null;
            }
            recognizerManager.release();
        }
        finished = true;
        active = false;
        setState(SpeechRecognitionState.IDLE);
        resultList = null;
    }

    /**
     * Entry point for a new session. Audio routing for voice continuation is turned off here, and
     * resumeVoiceContinuation turns it back on after a voice search. In ACTIVATION, a last-used
     * app that matches a keyword result is preselected, so the first utterance is tried as a panel
     * name and otherwise used as that app's keyword. Call watching starts before recognition.
     */
    public void startWithMode(SpeechRecognitionMode mode) {
        boolean activationMode = false;

        VoiceContinuationController controller = device.getControllers().getVoiceContinuationController();
        controller.setAudioRouting(false);

        switch (mode) {
            case ACTIVATION:
                activationMode = true;
                LastMobileAppInfo lastInfo = device.getControllers().getDashboardController().getLastMobileAppInfo();
                RecognitionResultInfo matchingResult = null;
                if (lastInfo != null) {
                    matchingResult = findMatchingResult(lastInfo);
                }

                if (matchingResult != null) {
                    resultInfo = matchingResult;
                    type = typeForResult(resultInfo);
                } else {
                    type = SpeechRecognitionType.SOURCE_AND_APP;
                }
                break;

            case VOICE_SEARCH:
                type = SpeechRecognitionType.VOICE_SEARCH_KEYWORD;
                break;
        }

        startPhoneStateListening();
        startRecognition(activationMode);
    }


    /**
     * Carries out the held result and then always clears resultInfo, which must be non-null for
     * every handled type. In SOURCE_AND_APP, a device panel switches the source, an app shortcut
     * opens its app, and any other panel is an error that restores the dashboard selection.
     * Keyword types launch the matched category app. Any failure is reported as
     * FUNCTION_SWITCH_ERROR, which also releases the recognizer.
     */
    public void executeFunctionChange() {
        stopPhoneStateListening();

        boolean success = true;
        boolean callSelectedPanel = false;
        boolean callSelectDashboard = false;

        switch (type) {
            case SOURCE_AND_APP: {
                DashboardPanel panel = resultInfo.getDashboardPanel();
                LoggerWrapper.logVoiceSearchedFunctionSource(device.getDevice().getId(), panel);

                if (panel instanceof TdmDashboardPanel) {
                    launchTdmFunction((TdmDashboardPanel) panel);
                } else if (panel instanceof AppShortcutDashboardPanel) {
                    launchAppShortcut();
                    callSelectDashboard = true;
                } else {
                    SpLog.debug(TAG, "Panel is found for the keyword, but it is not target for Voice functio change: " + resultInfo.getRecognizedText());
                    success = false;

                    callSelectedPanel = true;
                }
                break;
            }

            case MUSIC_KEYWORD:
            case MOVIE_KEYWORD:
            case NAVI_DESTINATION:
            case CONTACT_KEYWORD:
            case SOURCE_AND_MUSIC_KEYWORD:
            case SOURCE_AND_MOVIE_KEYWORD:
            case SOURCE_AND_NAVI_DESTINATION:
            case SOURCE_AND_CONTACT_KEYWORD:
            case VOICE_SEARCH_KEYWORD:
                success = switchFunctionByCategory();
                callSelectDashboard = true;
                break;

            default:
                success = false;
                break;
        }

        // Only the non-target panel case restores the dashboard selection before reporting the
        // error.
        if (!success) {
            if(callSelectedPanel) {
            clearDashboardSelection();
            }
            notifyError(SpeechRecognitionError.FUNCTION_SWITCH_ERROR);
        }

        // After app launches, whether they succeeded or not, the selected panel is started again
        // if a mobile app is the active dashboard function.
        if(callSelectDashboard) {
            DashboardController dc = device.getControllers().getDashboardController();
            if(dc.isMobileAppActive()) {
                clearDashboardSelection();
            }
        }

        resultInfo = null;
    }

    /**
     * Selects the first keyword-capable result with the given launch type and makes the text its
     * only recognized word. If no result has that type, resultInfo keeps its earlier value.
     */
    public void setResultForType(RecognitionResultInfo.LaunchType type,String text) {
        List<RecognitionResultInfo> infos = functionRecognizer.collectKeywordResults();
        for (RecognitionResultInfo info : infos) {
            if(info.getLaunchType().equals(type)){
                this.resultInfo = info;
                ArrayList<String> words = new ArrayList<>();
                words.add(text);
                resultInfo.updateRecognizedText(words);
                break;
            }
        }
    }

    /**
     * Launches a panel's app directly for a known type and keyword, without recognition. The panel
     * must be an app shortcut. The music, movie and navigation helpers read resultInfo's panel
     * rather than the argument, so resultInfo should already hold the matching result, for example
     * from setResultForType. The return value of prepareAppLaunch is not checked before launching.
     */
    public void launchFunctionForType(DashboardPanel panel,RecognitionResultInfo.LaunchType type,String keyword) {
        prepareAppLaunch((AppShortcutDashboardPanel) panel);
        switch (type){
            case MUSIC:
                launchMusicApp(keyword);
                break;
            case MOVIE:
                launchMovieApp(keyword);
                break;
            case NAVI:
                launchNaviApp(keyword);
                break;
            case CONTACT:
                launchContactApp(keyword);
                break;
            default:
                SpLog.debug(TAG,"voiceType not match");
        }
    }

    /**
     * Throws NullPointerException when no result is held. getKeywordCandidates checks for that
     * case and returns an empty list instead.
     */
    public DashboardPanel getCurrentPanel() {
        return resultInfo.getDashboardPanel();
    }

    public ArrayList<KeywordCandidate> getKeywordCandidates() {
        if (resultInfo == null) return new ArrayList<>();
        return resultInfo.getCandidates();
    }

    public ArrayList<String> getResultList() {
        return resultList;
    }

    public float getRmsLevel() {
        return rmsLevel;
    }

    /**
     * Maps each keyword-capable panel to its launch type. Navigation and contact entries are
     * included only when hasTandemModelFlagK is true, so a device without that flag gets music and
     * movie panels only. A later result for the same panel overwrites the earlier entry.
     */
    public HashMap<DashboardPanel, RecognitionResultInfo.LaunchType> getPanelTypeMap() {
        HashMap<DashboardPanel, RecognitionResultInfo.LaunchType> map = new HashMap<>();
        List<RecognitionResultInfo> infos = functionRecognizer.collectKeywordResults();
        for (RecognitionResultInfo info : infos) {
            DashboardPanel panel = info.getDashboardPanel();
            RecognitionResultInfo.LaunchType type = info.getLaunchType();
            if( type == RecognitionResultInfo.LaunchType.NAVI || type == RecognitionResultInfo.LaunchType.CONTACT ) {
                if(device.hasTandemModelFlagK()) {
                    map.put(panel, type);
                }
            } else {
                map.put(panel, type);
            }
        }

        return map;
    }

    public SpeechRecognitionType getRecognitionType() {
        return type;
    }

    public SpeechRecognitionState getState() {
        return state;
    }

    /**
     * Installs the two recognizer callbacks that drive the session; the constructor calls this
     * once, and onDeviceFunctionInactivated clears both.
     */
    public void registerListeners() {
        recognizerManager.setRmsListener(new SpeechRecognizerManager.SpeechRecognitionRmsListener() {
            @Override
            public void onRmsChanged(float rmsdB) {
                // The level is stored on every callback, but the listener is told only while the
                // recognizer is ready for speech.
                rmsLevel = rmsdB;

                if(recognizerManager.getRecognitionState() == SpeechRecognizerManager.RecognitionState.READY_FOR_SPEECH && listener != null) {
                    listener.onEvent(SpeechRecognitionEvent.RMS_UPDATE);
                }
            }
        });

        recognizerManager.setStatusListener(new SpeechRecognizerManager.SpeechRecognitionStatusListener() {
            @Override
            public void onReadyForSpeech() {
                SpLog.info(TAG, "onReadyForSpeech");
                // The listener learns the type and the device gets its status before the state
                // becomes RECOGNIZING and START is sent.
                notifyRecognitionStart();
                setState(SpeechRecognitionState.RECOGNIZING);
                notifyEvent(SpeechRecognitionEvent.START);

            }

            @Override
            public void onEndOfSpeech() {
                // The utterance has ended, and matching runs until onResults or onError arrives.
                setState(SpeechRecognitionState.MATCHING);
            }

            @Override
            public void onEndRecognition(SpeechRecognizerManager.EndRecognitionDetail detail) {
                SpLog.debug(TAG, "onEndOfSpeechRecognition : " + detail);

                setState(SpeechRecognitionState.IDLE);

                // An aborted session stops here after going IDLE, so nothing is launched and the
                // dashboard stays as abort left it.
                if(canceled) {
                    return;
                }
                // Dispatches on the type as left by onResults. Keyword types go to
                // handleCallResult, SOURCE_AND_APP goes to handleEndWithoutResult, and voice
                // search only resumes audio routing, then falls through into default.
                switch (type) {
                    case SOURCE_AND_APP:
                        handleEndWithoutResult();
                        break;
                    case MUSIC_KEYWORD:
                    case MOVIE_KEYWORD:
                    case NAVI_DESTINATION:
                    case CONTACT_KEYWORD:
                    case SOURCE_AND_MUSIC_KEYWORD:
                    case SOURCE_AND_MOVIE_KEYWORD:
                    case SOURCE_AND_NAVI_DESTINATION:
                    case SOURCE_AND_CONTACT_KEYWORD:
                        handleCallResult();
                        break;
                    case VOICE_SEARCH_KEYWORD:
                        resumeVoiceContinuation();
                    default:
                        break;
                }
            }

            @Override
            public void onError(SpeechRecognizerManager.ErrorDetail detail) {
                SpLog.debug(TAG, "onError : " + detail);
                // A result kept for a combined type is dropped on any error.
                if (isKeywordType()) {
                    resultInfo = null;
                }

                // Every error detail maps to an error for the listener, and notifyError also
                // releases the recognizer.
                switch (detail) {
                    case RECOGNITION_FAILED:
                        notifyError(SpeechRecognitionError.SPEECH_RECOGNITION_ERROR);
                        break;
                    case NETWORK_CONNECTION_FAILED:
                        notifyError(SpeechRecognitionError.NETWORK_ERROR);
                        break;
                    case INSUFFICIENT_PERMISSIONS:
                        notifyError(SpeechRecognitionError.INSUFFICIENT_PERMISSIONS_ERROR);
                        break;
                    default:
                        notifyError(SpeechRecognitionError.UNKNOWN_ERROR);
                        break;
                }
            }

            @Override
            public void onResults(ArrayList<String> result, SpeechRecognizerManager.RecognitionResultDetail detail) {
                SpLog.debug(TAG, "onResults : " + result + " " + detail);

                // Stored before the empty check, so getResultList may return null or an empty list
                // after a failed attempt.
                resultList = result;

                if (result == null || result.isEmpty()) {
                    if (isKeywordType()) {
                        resultInfo = null;
                    }

                    // TIMEOUT is reported as no speech input; any other empty result is reported
                    // as no match.
                    if (detail == SpeechRecognizerManager.RecognitionResultDetail.TIMEOUT) {
                        notifyError(SpeechRecognitionError.NO_SPEECH_INPUT_ERROR);
                    } else {
                        notifyError(SpeechRecognitionError.NO_MATCHING_ERROR);
                    }

                    return;
                }

                // READY is set before matching, and the matching methods may then set IDLE
                // directly while waiting for the keyword utterance.
                setState(SpeechRecognitionState.READY);

                switch (type) {
                    case SOURCE_AND_APP:
                        matchActivationResults(result);
                        break;
                    case MUSIC_KEYWORD:
                    case MOVIE_KEYWORD:
                    case NAVI_DESTINATION:
                    case CONTACT_KEYWORD:
                        applyResultsToInfo(result);
                        break;
                    case SOURCE_AND_MUSIC_KEYWORD:
                    case SOURCE_AND_MOVIE_KEYWORD:
                    case SOURCE_AND_NAVI_DESTINATION:
                    case SOURCE_AND_CONTACT_KEYWORD:
                        matchResultsWithFallback(result);
                        break;

                    case VOICE_SEARCH_KEYWORD:
                        // Voice search needs only the words, which the listener can read through
                        // getResultList after SUCCESS.
                        recognizerManager.release();
                        notifyEvent(SpeechRecognitionEvent.SUCCESS);
                        break;
                }
            }

            @Override
            public void onReadyForStart() {
                SpLog.info(TAG, "onReadyForStart");
                // Begins listening automatically once prepared, unless startListening has already
                // run for this session.
                if(!started && !recognizerManager.startListening(true)) {
                    notifyError(SpeechRecognitionError.SPEECH_RECOGNITION_ERROR);
                }
            }

            @Override
            public void onStartRecognition(boolean prepared, SpeechRecognizerManager.PreparationResult errorCode) {
                SpLog.info(TAG, "onPreparationFinished");
            }
        });
    }

    /**
     * Aborts the current recognition.
     */
    public void abort() {
        // Dropping the result and setting canceled before cancelRecognition makes the later
        // onEndRecognition return early. It also keeps releaseResources from restoring the
        // dashboard selection.
        resultInfo = null;
        canceled = true;
        cancelRecognition();
    }

    public boolean isCancelPending() {
        return cancelPending;
    }

    /**
     * Reports busy while the manager reports SCO enabled.
     */
    public boolean isRecognizerBusy() {
        return recognizerManager.isScoEnabled();
    }

    /**
     * Starts a session from the device side. It checks permissions and the Tandem connection and
     * resets the cancel flags. Then, on a worker thread, it switches the device to the
     * voice-recognition source. Only after changeFunction returns does it open the recognition
     * screen on the main thread with the activation action.
     */
    public void startFunctionChange() {
        if (!EvPermissionUtil.areAllPermissionsGranted()) {
            EvPermissionUtil.showPermissionDeniedMessage(null);
            return;
        }
        Tandem tandem = device.getDevice().getTandem();
        if (tandem == null) {
            return;
        }

        cancelPending = false;
        finished = false;
        active = true;
        final byte sid = SourceId.VOICE_RECOGNITION.byteCode();
        final ChangeFunction f = ChangeFunction.create(tandem);
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                f.changeFunction(0, sid, 1, null, (byte) 0);
                postToMainLooper(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent();
                        Context context = SongPal.getContext();
                        intent.setClass(context, SpeechRecognitionActivity.class);
                        intent.putExtra("TARGET_DEVICE_UUID", device.getDevice().getId().getUuid());
                        intent.setAction("com.draratro.songpal.action.ACTION_ACTIVATION");
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        context.startActivity(intent);
                    }
                });
            }
        });
    }

    /**
     * Shuts the controller down when its own device becomes inactive and has no protocols left. It
     * aborts the session, leaves the bus and detaches both recognizer callbacks. Events for other
     * devices are ignored.
     */
    @Subscribe
    public  void onDeviceFunctionInactivated(DeviceFunctionInactivatedEvent event) {
        Device dev = device.getDevice();
        if(!dev.getId().equals(event.getDeviceId())) {
            return;
        }

        if(dev.hasProtocols()) {
            return;
        }

        abort();
        BusProvider.getBus().unregister(this);
        recognizerManager.clearStatusListener();
        recognizerManager.clearRmsListener();
    }

    /**
     * Ignored outside a session. A function change or an incoming call aborts, so no launch
     * follows. A cancel command from the device only marks the session inactive and notifies the
     * listener. A cancel from the UI finishes the session and releases the recognizer.
     */
    @Subscribe
    public void onSpeechRecognitionCanceled(SpeechRecognitionCancelEvent event) {
        if(!active) {
            return;
        }

        switch (event.getCause()) {
            case FUNCTION_CHANGED:
            case PHONE_INCOMING:
                abort();
                break;
            case CANCEL_COMMAND_RECEIVED:
                cancelRecognition();
                break;
            case CANCEL_FROM_UI:
                finishRecognition();
                break;
            default:
                break;
        }
    }

    /**
     * Runs once per session: it sets started so onReadyForStart will not begin listening itself,
     * then calls the manager's cancelRecognition.
     */
    public void startListening() {
        if(started) {
            return;
        }
        started = true;
        recognizerManager.cancelRecognition();
    }

    /**
     * Starts another attempt with the current type. Every listed type starts in activation mode;
     * VOICE_SEARCH_KEYWORD and any unlisted type start without it.
     */
    public void restartRecognition() {
        boolean activationMode = false;
        switch (type) {
            case SOURCE_AND_APP:
            case MUSIC_KEYWORD:
            case MOVIE_KEYWORD:
            case NAVI_DESTINATION:
            case CONTACT_KEYWORD:
            case SOURCE_AND_MUSIC_KEYWORD:
            case SOURCE_AND_MOVIE_KEYWORD:
            case SOURCE_AND_NAVI_DESTINATION:
            case SOURCE_AND_CONTACT_KEYWORD:
                activationMode = true;
                break;
        }
        startRecognition(activationMode);
    }

    /**
     * launchContactApp later reads the chosen candidate to open that contact directly. With no
     * result held, the choice is logged and dropped.
     */
    public void selectCandidate(KeywordCandidate candidate) {
        if (resultInfo == null) {
            SpLog.warn(TAG, "Result info is null.");
            return;
        }

        resultInfo.setSelectedCandidate(candidate);
    }

    public void setListener(SpeechRecognitionListener listener) {
        this.listener = listener;
    }

    /**
     * Cleanup when the screen goes away. Unless the session was aborted, the dashboard controller
     * starts its selected panel again. Call watching stops and the result is dropped in every
     * case.
     */
    public void releaseResources() {
        if (!canceled) {
            clearDashboardSelection();
        }
        stopPhoneStateListening();
        resultInfo = null;
    }
}

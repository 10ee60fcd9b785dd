/*
 * Drives one voice search session for one device and turns its outcome into actions. A caller sets
 * a listener and calls startRecognition, and the recognizer manager's callbacks then move the
 * state through RECOGNIZING, MATCHING, READY and IDLE while forwarding events and errors to the
 * listener. Once results are chosen, selectResultByType stores the matching keyword entry, and
 * launchApp switches the device to a Bluetooth source before opening the video or music app.
 * Cancel requests come in over the event bus, including ones this class posts itself when a phone
 * call starts. The active, finished and cancelPending flags carry a session's lifecycle between
 * these entry points.
 */
package com.draratro.songpal.app.controller.speechrecognition;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.funcselection.AppShortcutDashboardPanel;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceFunctionInactivatedEvent;
import com.draratro.songpal.app.j2objc.device.DeviceEntry;
import com.draratro.songpal.app.j2objc.device.DeviceState;
import com.draratro.songpal.app.j2objc.information.param.sourcechange.SrcFuncType;
import com.draratro.songpal.app.j2objc.tandem.features.sourcechange.SrcChangeStateSender;
import com.draratro.songpal.app.protocol.mobileapp.MobileAppInfo;
import com.draratro.songpal.app.util.AudioUtil;
import com.draratro.songpal.app.util.TobDeviceUtil;
import com.draratro.songpal.foundation.Device;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class TobSpeechRecognitionController {

    private static final String logTag = TobSpeechRecognitionController.class.getSimpleName();

    /**
     * Shared controller; getInstance replaces it whenever a different device is asked for.
     */
    private static TobSpeechRecognitionController instance = null;
    private final SpeechRecognizerManager recognizerManager;
    private final DeviceEntry deviceEntry;
    /**
     * Last state reported to the listener; only setStateOf changes it, so listeners see each
     * transition once.
     */
    private SpeechRecognitionState state;
    private SpeechRecognitionListener listener;
    private PhoneStateListener phoneStateListener;
    /**
     * Set to VOICE_SEARCH_KEYWORD at construction and by VOICE_SEARCH mode; onResults acts only on
     * that type.
     */
    private SpeechRecognitionType type;
    /**
     * Keyword result picked by selectResultByType; the launch methods read it and do nothing while
     * it is null.
     */
    private RecognitionResultInfo currentResult;
    /**
     * Guards against registering the phone listener twice and against unregistering one that was
     * never registered.
     */
    private boolean phoneListenerRegistered;
    /**
     * Latest recognizer hypotheses, which may be null or empty; stopRecognition clears them.
     */
    private ArrayList<String> results;
    private FunctionRecognizer functionRecognizer;
    private float rmsLevel;

    /**
     * Null when the entry had no device state at construction, which turns switchToBluetoothSource
     * into a no-op.
     */
    private SrcChangeStateSender srcChangeSender;

    private boolean interrupted;
    private boolean finished;
    /**
     * True from startRecognizing until a cancel or stop; bus cancel events are ignored while it is
     * false.
     */
    private boolean active;
    /**
     * Set when a cancel could not be delivered because no listener was attached, so a later
     * listener can poll it.
     */
    private boolean cancelPending;
    /**
     * Once set, onReadyForStart no longer starts listening; startRecognizing and stopRecognition
     * clear it.
     */
    private boolean recognitionStarted;

    /**
     * Synchronized so concurrent callers share one instance; a new controller is built when none
     * exists or its device id differs from the given entry's.
     */
    public static synchronized TobSpeechRecognitionController getInstance(DeviceEntry entry) {
        if (instance == null || instance.deviceEntry.getSpec().getDeviceId() != entry.getSpec().getDeviceId()) {
            instance = new TobSpeechRecognitionController(entry);
        }
        return instance;
    }

    private TobSpeechRecognitionController(DeviceEntry entry) {
        deviceEntry = entry;

        DeviceState deviceState = entry.getState();
        if (deviceState != null) {
            srcChangeSender = deviceState.getSrcChangeStateSender();
        }

        // The application context is used rather than a caller's, since this object is cached in a
        // static field.
        Context appContext = SongPal.getContext();

        recognizerManager = new SpeechRecognizerManager(appContext);

        state = SpeechRecognitionState.IDLE;
        type = SpeechRecognitionType.VOICE_SEARCH_KEYWORD;

        setupRecognizerCallbacks();

        functionRecognizer = new FunctionRecognizer(appContext);

        // Registration is needed for the @Subscribe handlers below to receive device and cancel
        // events.
        BusProvider.getBus().register(this);
    }

    /**
     * Wires the manager's callbacks into this controller; they are the only path by which state,
     * results and errors reach the listener.
     */
    private void setupRecognizerCallbacks() {
        recognizerManager.setRmsListener(this::updateRmsLevel);

        recognizerManager.setStatusListener(new SpeechRecognizerManager.SpeechRecognitionStatusListener() {

            @Override
            public void onStartRecognition(boolean result, SpeechRecognizerManager.PreparationResult rs) {
                SpLog.info(logTag, "onPreparationFinished");
            }

            @Override
            public void onReadyForStart() {
                SpLog.info(logTag, "onReadyForStart");

                // Both conditions are needed: a listening start that was suppressed with
                // startListening() is skipped, and a failed start is reported as an error.
                if (!recognitionStarted && !recognizerManager.startListening(true)) {
                    reportError(SpeechRecognitionError.SPEECH_RECOGNITION_ERROR);
                }
            }

            @Override
            public void onReadyForSpeech() {
                SpLog.info(logTag, "onReadyForSpeech");

                // The type goes out before the state change and the START event, so the listener
                // knows the mode when it handles them.
                notifyRecognitionTypeOf();

                setStateOf(SpeechRecognitionState.RECOGNIZING);

                dispatchEvent(SpeechRecognitionEvent.START);
            }

            @Override
            public void onResults(ArrayList<String> results, SpeechRecognizerManager.RecognitionResultDetail rs) {
                SpLog.debug(logTag, "onResults : " + results + " " + rs);
                TobSpeechRecognitionController.this.results = results;

                // An empty or null list counts as no match: a TIMEOUT detail becomes
                // NO_SPEECH_INPUT_ERROR and any other detail becomes NO_MATCHING_ERROR.
                if (results != null && !results.isEmpty()) {
                    setStateOf(SpeechRecognitionState.READY);

                    switch (type) {
                        case VOICE_SEARCH_KEYWORD: {
                            // The recognizer is released before SUCCESS goes out, so the listener
                            // handles results with the microphone session already closed.
                            recognizerManager.release();
                            dispatchEvent(SpeechRecognitionEvent.SUCCESS);
                            break;
                        }
                    }
                } else {
                    if (rs == SpeechRecognizerManager.RecognitionResultDetail.TIMEOUT) {
                        reportError(SpeechRecognitionError.NO_SPEECH_INPUT_ERROR);
                    } else {
                        reportError(SpeechRecognitionError.NO_MATCHING_ERROR);
                    }
                }
            }

            @Override
            public void onError(SpeechRecognizerManager.ErrorDetail err) {
                SpLog.debug(logTag, "onError : " + err);

                // Manager errors without a specific mapping all become UNKNOWN_ERROR.
                switch (err) {
                    case RECOGNITION_FAILED:
                        reportError(SpeechRecognitionError.SPEECH_RECOGNITION_ERROR);
                        break;
                    case INSUFFICIENT_PERMISSIONS:
                        reportError(SpeechRecognitionError.INSUFFICIENT_PERMISSIONS_ERROR);
                        break;
                    case NETWORK_CONNECTION_FAILED:
                        reportError(SpeechRecognitionError.NETWORK_ERROR);
                        break;
                    default:
                        reportError(SpeechRecognitionError.UNKNOWN_ERROR);
                        break;
                }
            }

            @Override
            public void onEndOfSpeech() {
                setStateOf(SpeechRecognitionState.MATCHING);
            }

            @Override
            public void onEndRecognition(SpeechRecognizerManager.EndRecognitionDetail rs) {
                SpLog.debug(logTag, "onEndOfSpeechRecognition : " + rs);

                // Ending recognition also ends call monitoring, so the phone listener lives only
                // as long as a session.
                setStateOf(SpeechRecognitionState.IDLE);

                unregisterPhoneStateListener();
            }
        });
    }

    /**
     * The level is always stored for getRmsLevel, but listeners hear of it only while the manager
     * is READY_FOR_SPEECH; for example, a reading of 4.5 taken during MATCHING is saved and no
     * RMS_UPDATE is sent.
     */
    private void updateRmsLevel(float rmsDb) {
        this.rmsLevel = rmsDb;
        if (recognizerManager.getRecognitionState()
                != SpeechRecognizerManager.RecognitionState.READY_FOR_SPEECH) {
            return;
        }

        dispatchEvent(SpeechRecognitionEvent.RMS_UPDATE);
    }

    /**
     * Setting the current state again is a no-op, so no duplicate onStateChanged calls reach the
     * listener.
     */
    private void setStateOf(SpeechRecognitionState s) {
        if (state != s) {
            SpLog.info(logTag, "[" + state + "]->[" + s + "]");
            state = s;
            if (listener != null) {
                listener.onStateChanged(state);
            }
        }
    }

    /**
     * Reports whether the manager has SCO audio enabled, not the value of state.
     */
    public boolean isRecognizing() {
        return recognizerManager.isScoEnabled();
    }

    /**
     * Cancels the manager's recognition and keeps onReadyForStart from starting it again; repeated
     * calls do nothing until the flag is cleared.
     */
    public void startListening() {
        if (recognitionStarted) {
            return;
        }
        recognitionStarted = true;

        recognizerManager.cancelRecognition();
    }

    public void setListener(SpeechRecognitionListener lis) {
        listener = lis;
    }

    /**
     * The stream is unmuted in every mode. ACTIVATION does nothing more; VOICE_SEARCH sets the
     * keyword type and falls through to the default branch, which monitors calls and starts
     * recognizing, while other modes keep the current type.
     */
    public void startRecognition(final SpeechRecognitionMode mode) {
        AudioUtil.setStreamMute(SongPal.getContext(), false);

        switch (mode) {
            case ACTIVATION:
                break;
            case VOICE_SEARCH:
                type = SpeechRecognitionType.VOICE_SEARCH_KEYWORD;
            default:
                registerPhoneStateListener();
                startRecognizing(false);
                break;
        }
    }

    /**
     * Sources are tried in a fixed order: classic, then BLE single stream, then BLE multi stream.
     * For example, a device that supports only both BLE types receives BT_AUDIO_BLE_SINGLE_STREAM.
     */
    private void switchToBluetoothSource() {
        if (srcChangeSender == null) {
            return;
        }
        if (srcChangeSender.getSupportedSrcTypes().contains(SrcFuncType.BT_AUDIO_CLASSIC)) {
            srcChangeSender.sendSrcChange(SrcFuncType.BT_AUDIO_CLASSIC);
        } else if (srcChangeSender.getSupportedSrcTypes().contains(SrcFuncType.BT_AUDIO_BLE_SINGLE_STREAM)) {
            srcChangeSender.sendSrcChange(SrcFuncType.BT_AUDIO_BLE_SINGLE_STREAM);
        } else if (srcChangeSender.getSupportedSrcTypes().contains(SrcFuncType.BT_AUDIO_BLE_MULTI_STREAM)) {
            srcChangeSender.sendSrcChange(SrcFuncType.BT_AUDIO_BLE_MULTI_STREAM);
        } else {
            SpLog.warn(logTag, "Does not support BT_AUDIO_CLASSIC or BT_AUDIO_BLE");
        }
    }

    /**
     * Returns whether a listener received the event; cancelRecognition relies on this to record an
     * undelivered cancel.
     */
    private boolean dispatchEvent(SpeechRecognitionEvent event) {
        if (listener == null) {
            return false;
        }
        listener.onEvent(event);
        return true;
    }

    private void notifyRecognitionTypeOf() {
        if (listener != null) {
            listener.onTypeChanged(type);
        }
    }

    /**
     * Ringing or off-hook calls post a PHONE_INCOMING cancel on the bus, which
     * onSpeechRecognitionCanceled then handles like any other cancel.
     */
    private void registerPhoneStateListener() {
        if (phoneListenerRegistered) {
            return;
        }

        TelephonyManager telephonyManager = ((TelephonyManager) SongPal.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE));
        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        BusProvider.getBus().post(new SpeechRecognitionCancelEvent(SpeechRecognitionCancelEvent.CancelCause.PHONE_INCOMING));
                        break;
                }
            }
        };
        try {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } catch (SecurityException e) {
            phoneStateListener = null;
            return;
        }
        phoneListenerRegistered = true;
    }

    private void unregisterPhoneStateListener() {
        if (!phoneListenerRegistered) {
            return;
        }
        // The flag is cleared first so a second call returns early even if the unregistering below
        // throws.
        phoneListenerRegistered = false;
        ((TelephonyManager) SongPal.getContext().getSystemService(Context.TELEPHONY_SERVICE))
                .listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        phoneStateListener = null;
    }

    /**
     * Every call resets all session flags, which clears any earlier cancel or stop before the new
     * session starts. A manager already READY_FOR_START begins listening at once; in any other
     * state it is started and onReadyForStart starts listening later.
     */
    private void startRecognizing(boolean fromActivation) {
        recognitionStarted = false;
        interrupted = false;
        cancelPending = false;
        finished = false;
        active = true;
        switch (recognizerManager.getRecognitionState()) {
            case READY_FOR_START:
                if (!recognizerManager.startListening(true)) {
                    reportError(SpeechRecognitionError.SPEECH_RECOGNITION_ERROR);
                }
                break;
            default:
                recognizerManager.start(fromActivation);
        }
    }

    /**
     * Searches a fresh copy of the collected keyword results and takes the first entry with the
     * given launch type; if none matches, the earlier selection stays.
     */
    public void selectResultByType(RecognitionResultInfo.LaunchType t, String text) {
        ArrayList<RecognitionResultInfo> resultsList = new ArrayList<>(functionRecognizer.collectKeywordResults());

        for (RecognitionResultInfo result : resultsList) {
            if (result.getLaunchType().equals(t)) {
                // Remember the result matching the requested launch type
                currentResult = result;
                // Store the given text as its recognized text
                ArrayList<String> strList = new ArrayList<>();
                strList.add(text);
                currentResult.updateRecognizedText(strList);
                break;
            }
        }
    }

    /**
     * Only marks the session inactive and notifies; the recognizer is not released here.
     */
    private void cancelRecognition() {
        active = false;
        if (!dispatchEvent(SpeechRecognitionEvent.CANCELED)) {
            cancelPending = true;
        }
    }

    /**
     * The release is skipped if the session already finished or the manager is released, so
     * repeated stops release at most once.
     */
    public void stopRecognition() {
        recognitionStarted = false;

        if (!finished && !recognizerManager.isReleased()) {
            recognizerManager.release();
        }
        finished = true;
        active = false;

        setStateOf(SpeechRecognitionState.IDLE);

        results = null;
    }

    /**
     * Drops the selected result so a later launch does nothing, then cancels like a cancel
     * command.
     */
    private void cancelAndReset() {
        currentResult = null;
        interrupted = true;
        cancelRecognition();
    }

    /**
     * The listener is told before the release, and every error path ends with the recognizer
     * released.
     */
    private void reportError(SpeechRecognitionError error) {
        if (listener != null) {
            listener.onError(error);
        }
        recognizerManager.release();
    }

    /**
     * The source switch happens for every launch type, including NAVI and CONTACT, which start no
     * app.
     */
    public void launchApp(RecognitionResultInfo.LaunchType t, String text) {
        switchToBluetoothSource();

        switch (t) {
            case MOVIE:
                launchVideoSearch(text);
                break;
            case MUSIC:
                launchMusicSearch(text);
                break;
            case NAVI:
            case CONTACT:
                break;
            default:
                SpLog.debug(logTag, "voiceType not match");
                break;
        }
    }

    public DashboardPanel getCurrentPanel() {
        if (currentResult == null) {
            return null;
        }
        return currentResult.getDashboardPanel();
    }

    public ArrayList<String> getResults() {
        return results;
    }

    /**
     * Assumes the selected panel is an AppShortcutDashboardPanel; the cast throws otherwise.
     */
    private void launchVideoSearch(String text) {
        if (currentResult == null) return;
        DashboardPanel selectedPanel = currentResult.getDashboardPanel();
        AppShortcutDashboardPanel panel = (AppShortcutDashboardPanel) selectedPanel;
        MobileAppInfo appInfo = panel.getAppInfo();
        ComponentName component = new ComponentName(appInfo.getPackageName(), appInfo.getActivityName());
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            // Empty text opens the app's main activity through its explicit component; otherwise
            // the text goes to the app's package as a search query.
            if (TextUtils.isEmpty(text)) {
                intent.setAction(Intent.ACTION_MAIN);
                intent.setComponent(component);
            } else {
                intent.setAction(Intent.ACTION_SEARCH);
                intent.putExtra(SearchManager.QUERY, text);
                intent.setPackage(appInfo.getPackageName());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SongPal.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SpLog.error(logTag, "ActivityNotFoundException.");
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setComponent(component);
            SongPal.getContext().startActivity(intent);
        }
    }

    /**
     * Works like launchVideoSearch but asks the app to play media from the search, passing the
     * text as query, title, artist and album.
     */
    private void launchMusicSearch(String text) {
        if (currentResult == null) return;
        DashboardPanel selectedPanel = currentResult.getDashboardPanel();
        AppShortcutDashboardPanel panel = (AppShortcutDashboardPanel) selectedPanel;
        MobileAppInfo appInfo = panel.getAppInfo();
        ComponentName component = new ComponentName(appInfo.getPackageName(), appInfo.getActivityName());
        try {
            Intent intent = new Intent();
            if (TextUtils.isEmpty(text)) {
                intent.setAction(Intent.ACTION_MAIN);
                intent.setComponent(component);
            } else {
                intent.setAction(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
                intent.setPackage(appInfo.getPackageName());
                intent.putExtra(SearchManager.QUERY, text);
                intent.putExtra(MediaStore.EXTRA_MEDIA_TITLE, text);
                intent.putExtra(MediaStore.EXTRA_MEDIA_ARTIST, text);
                intent.putExtra(MediaStore.EXTRA_MEDIA_ALBUM, text);
            }
            // setFlags replaces any earlier flags, and the flags below are added to it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            SongPal.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            SpLog.error(logTag, "ActivityNotFoundException.");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            intent.setComponent(component);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            SongPal.getContext().startActivity(intent);
        }
    }

    public float getRmsLevel() {
        return rmsLevel;
    }

    /**
     * Maps each keyword panel to its launch type and leaves out NAVI and CONTACT. If two results
     * share a panel, the later one wins; for example, entries (P, MUSIC) and (P, MOVIE) give P
     * mapped to MOVIE.
     */
    public HashMap<DashboardPanel, RecognitionResultInfo.LaunchType> getLaunchTypes() {
        HashMap<DashboardPanel, RecognitionResultInfo.LaunchType> panelMap = new HashMap<>();
        ArrayList<RecognitionResultInfo> resultsList = new ArrayList<>(functionRecognizer.collectKeywordResults());

        for (RecognitionResultInfo result : resultsList) {
            DashboardPanel panel = result.getDashboardPanel();
            RecognitionResultInfo.LaunchType type = result.getLaunchType();
            if (type == RecognitionResultInfo.LaunchType.NAVI || type == RecognitionResultInfo.LaunchType.CONTACT) {
                continue;
            }
            panelMap.put(panel, type);
        }
        return panelMap;
    }

    public SpeechRecognitionType getType() {
        return type;
    }

    public SpeechRecognitionState getState() {
        return this.state;
    }

    public boolean isCancelPending() {
        return cancelPending;
    }

    /**
     * Handles only the event for this entry's device, and only when that device has no protocols
     * left. The controller then cancels and detaches from the bus and the manager's callbacks, so
     * it receives no further events.
     */
    @Subscribe
    public void onDeviceFunctionInactivated(DeviceFunctionInactivatedEvent event) {
        Device DlnaDevice = TobDeviceUtil.getDevice(deviceEntry);
        if (!DlnaDevice.getId().equals(event.getDeviceId()) || DlnaDevice.hasProtocols()) {
            return;
        }
        cancelAndReset();

        BusProvider.getBus().unregister(this);
        recognizerManager.clearStatusListener();
        recognizerManager.clearRmsListener();
    }

    /**
     * Ignored unless a session is active. Call and function changes drop the selection and cancel,
     * a UI cancel fully stops and releases the recognizer, and a cancel command only cancels and
     * keeps the selection.
     */
    @Subscribe
    public void onSpeechRecognitionCanceled(SpeechRecognitionCancelEvent event) {
        if (!active) {
            return;
        }

        switch (event.getCause()) {
            case PHONE_INCOMING:
            case FUNCTION_CHANGED:
                cancelAndReset();
                break;
            case CANCEL_FROM_UI:
                stopRecognition();
                break;
            case CANCEL_COMMAND_RECEIVED:
                cancelRecognition();
                break;
            default:
                break;
        }
    }
}

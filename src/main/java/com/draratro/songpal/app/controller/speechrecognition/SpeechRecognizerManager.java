/*
 * Wraps the Android SpeechRecognizer in a repeatable start, listen and result cycle, optionally
 * routing audio over a Bluetooth SCO link through ScoConnectionManager. A caller first calls
 * start, which checks the network and then connects SCO, disconnects a connected headset link, or
 * goes straight on to onStartRecognition and onReadyForStart. Only after that does startListening
 * build a fresh recognizer and send the recognition intent. Each result or cancel destroys the
 * recognizer and reports ready again, so startListening is called once per utterance. Errors and
 * release mark the manager released and go through handleScoDisconnection, which reports
 * onEndRecognition once the SCO step completes.
 */
package com.draratro.songpal.app.controller.speechrecognition;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;

/**
 * This class refactored to easy use the speech recognizer.
 * This class hold the state for SpeechRecognizer and provide that.
 * Also fire SCO connection before start listening.
 */
public class SpeechRecognizerManager {

    // //////////////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    // //////////////////////////////////////////////////////////////////////////////////////////////////
    private static final String logTag = "SpeechRecognizerManager";

    /**
     * Receives every RMS level the recognizer reports, forwarded only while a listener is set.
     */
    public interface SpeechRecognitionRmsListener {
        void onRmsChanged(float rmsdB);
    }

    /**
     * Per utterance, onReadyForSpeech and onEndOfSpeech are only delivered while the listening
     * flag is true; onError and onEndRecognition close the session until start is called again.
     */
    public interface SpeechRecognitionStatusListener {
        /**
         * The method that is called when failure occurs before, now or while recognition.
         *
         * @param detail The detail of error.
         */
        void onError(ErrorDetail detail);

        /**
         * The method that is called when speech is starting from process in Manager.
         * After this method, will call onReadyForSpeech()
         */
        void onReadyForStart();

        /**
         * The method that is called when speech recognition is starting.
         * After this method, will call onReadyForStart() or onError().
         *
         * @param scoEnabled        True if start recognition with SCO connection, false other case.
         * @param preparationResult The result for preparation.
         */
        void onStartRecognition(boolean scoEnabled, PreparationResult preparationResult);

        /**
         * The method that is called when speech recognition is ready for speech from user.
         */
        void onReadyForSpeech();

        /**
         * The method that is called when the speech has ended.
         */
        void onEndOfSpeech();

        /**
         * The method that is called when results are available.
         *
         * @param candidateList A candidate list of recognition result.
         * @param detail        The detail or this recognition result.
         */
        void onResults(ArrayList<String> candidateList, RecognitionResultDetail detail);

        /**
         * Called from finishRecognition after the recognizer is destroyed; detail is
         * endRecognitionDetail, which is INVALID after initialize and becomes INTERNAL_ERROR when
         * an SCO disconnect fails at the end of recognition.
         */
        void onEndRecognition(EndRecognitionDetail detail);
    }

    /**
     * Passed to onStartRecognition; NO_NETWORK_CONNECTION is followed by onError, while
     * NO_BT_CONNECTION clears scoEnabled and still proceeds to onReadyForStart.
     */
    public enum PreparationResult {
        SUCCESS,
        NO_NETWORK_CONNECTION,
        NO_BT_CONNECTION,
    }

    /**
     * SUCCESS comes with a non-empty candidate list; NO_MATCHING and TIMEOUT come with a null
     * list, from empty results or from the ERROR_NO_MATCH and ERROR_SPEECH_TIMEOUT codes.
     */
    public enum RecognitionResultDetail {
        SUCCESS,
        NO_MATCHING,
        NETWORK_ERROR,
        TIMEOUT
    }

    /**
     * Produced by handleErrorCode from platform error codes, and as NETWORK_CONNECTION_FAILED by
     * the network checks before starting.
     */
    public enum ErrorDetail {
        RECOGNITION_FAILED,
        NETWORK_CONNECTION_FAILED,
        INSUFFICIENT_PERMISSIONS,
        UNKNOWN,
    }

    public enum EndRecognitionDetail {
        INVALID,
        SUCCESS,
        INTERNAL_ERROR,
        USER_CANCELED,
    }

    /**
     * Progress value exposed through getRecognitionState; it is written by setRecognitionState
     * even when the listener is not notified, and no method here branches on it.
     */
    public enum RecognitionState {
        OTHER,
        START_RECOGNITION,
        READY_FOR_START,
        READY_FOR_SPEECH,
        SPEECH_WAITING,
        SPEECHING,
        SPEECH_JUDGING,
        END_OF_SPEECH,
        END_RECOGNITION_START,
        END_RECOGNITION_END,
        RESULTS,
        ERROR
    }

    /**
     * Sent as EXTRA_MAX_RESULTS; resetFields restores maxResults to this on every initialize.
     */
    private static final int MAX_RESULTS = 10;

    /**
     * Internal status; SCO_CONNECTING and SCO_DISCONNECTING act as guards so ScoConnectionManager
     * callbacks are ignored unless this manager asked for that transition.
     */
    private enum RecognitionStatus {
        OTHER,
        SCO_CONNECTING,
        SCO_DISCONNECTING,
        SPEECH_WAITING,
        SPEECHING,
        SPEECH_JUDGING
    }

    /**
     * Records why a disconnect was requested, so the disconnect step knows whether to continue
     * starting or to finish recognition.
     */
    private enum ScoDisconnectionStatus {
        OTHER,
        START, // disconnection sco request (plus start recognition)
        END // disconnection sco request (plus end recognition)
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    // //////////////////////////////////////////////////////////////////////////////////////////////////
    private boolean scoInitialized = false;

    /**
     * Set true by start after its first preparation; if SCO initialization completes later,
     * onInitialized reruns startPreparation when scoEnabled is set.
     */
    private boolean scoRequested = false;

    private Context context;

    private ScoConnectionManager scoConnectionManager;

    /**
     * Reset to OTHER after each SCO callback and on recognizer errors.
     */
    private RecognitionStatus recognitionStatus = RecognitionStatus.OTHER;

    private RecognitionState recognitionState = RecognitionState.OTHER;

    /**
     * Detail handed to onEndRecognition; initialize resets it to INVALID.
     */
    private EndRecognitionDetail endRecognitionDetail = EndRecognitionDetail.INVALID;

    private SpeechRecognitionStatusListener statusListener;
    private SpeechRecognitionRmsListener rmsListener;

    /**
     * True from startListening until a result or cancel; result and speech callbacks are discarded
     * or skip the listener while false.
     */
    private boolean listening = false;
    /**
     * Set only by notifyReadyForStart and consumed by startListening, so listening requires a
     * completed preparation.
     */
    private boolean readyToStart = false;
    /**
     * Starts as the caller's request, then is overwritten by the SCO connect outcome.
     */
    private boolean scoEnabled = false;

    /**
     * Set by cancelRecognition so a late onReadyForSpeech is ignored; cleared at the start of each
     * startListening.
     */
    private boolean cancelRequested = false;

    private int maxResults = MAX_RESULTS;

    /**
     * Created fresh for each startListening and null after destroyRecognizer; onError uses null to
     * ignore errors after teardown.
     */
    private SpeechRecognizer recognizer;
    private RecognitionListener recognitionListener;

    /**
     * True after release or any error; blocks cancelRecognition, startListening and
     * resetAndNotifyReady, and makes start reinitialize.
     */
    private boolean released = false;

    /**
     * Copied from the startListening argument and gates onPartialResults.
     */
    private boolean partialResults = false;

    private ScoDisconnectionStatus scoDisconnectionStatus = ScoDisconnectionStatus.OTHER;

    // //////////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors / Life cycle.
    // //////////////////////////////////////////////////////////////////////////////////////////////////
    public SpeechRecognizerManager(Context context) {
        this.context = context;
        // Builds the recognition listener and hooks into ScoConnectionManager; scoInitialized only
        // becomes true when its onInitialized callback runs.
        this.initialize();
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////
    // Public methods
    // //////////////////////////////////////////////////////////////////////////////////////////////////

    public RecognitionState getRecognitionState() {
        return recognitionState;
    }

    /**
     * NO_MATCH and SPEECH_TIMEOUT are treated as an empty result that restarts the cycle; every
     * other code goes to notifyError, which ends the session.
     */
    private void handleErrorCode(int error) {
        switch (error) {
            case SpeechRecognizer.ERROR_AUDIO:
                notifyError(ErrorDetail.RECOGNITION_FAILED);
                break;
            case SpeechRecognizer.ERROR_CLIENT:
                notifyError(ErrorDetail.RECOGNITION_FAILED);
                break;
            case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                notifyError(ErrorDetail.INSUFFICIENT_PERMISSIONS);
                break;
            case SpeechRecognizer.ERROR_NETWORK: // fall.
            case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                notifyError(ErrorDetail.NETWORK_CONNECTION_FAILED);
                break;
            case SpeechRecognizer.ERROR_NO_MATCH:
                // notifyResults only reports and restarts while listening; otherwise only the
                // state changes.
                notifyResults(null, RecognitionResultDetail.NO_MATCHING);
                break;
            case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                notifyError(ErrorDetail.RECOGNITION_FAILED);
                break;
            case SpeechRecognizer.ERROR_SERVER:
                notifyError(ErrorDetail.RECOGNITION_FAILED);
                break;
            case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                notifyResults(null, RecognitionResultDetail.TIMEOUT);
                break;

            default:
                SpLog.debug(logTag, "ERROR default ...");
                notifyError(ErrorDetail.UNKNOWN);
        }
    }

    private void resetFlags() {
        this.listening = false;
        this.readyToStart = false;
    }

    private void resetStatus() {
        recognitionStatus = RecognitionStatus.OTHER;
    }

    private void connectSco() {
        // Status is set before connect so that a connect callback, even one fired from inside
        // connect, passes the SCO_CONNECTING guard.
        this.recognitionStatus = RecognitionStatus.SCO_CONNECTING;
        this.scoConnectionManager.connect();
    }

    /**
     * One listener object per initialize, attached to each new recognizer created by
     * createRecognizer.
     */
    private void createRecognitionListener() {
        recognitionListener = new RecognitionListener() {

            @Override
            public void onBeginningOfSpeech() {
                recognitionStatus = RecognitionStatus.SPEECHING;
                setRecognitionState(RecognitionState.SPEECHING);
            }

            @Override
            public void onBufferReceived(byte[] buffer) {
            }

            @Override
            public void onEndOfSpeech() {
                recognitionStatus = RecognitionStatus.SPEECH_JUDGING;
                setRecognitionState(RecognitionState.SPEECH_JUDGING);
                notifyEndOfSpeech();
            }

            @Override
            public void onError(int error) {
                resetStatus();
                // A null recognizer means it was already destroyed by a cancel, result or release,
                // so the error is stale and is dropped.
                if (recognizer == null) {
                    return;
                }
                // The recognizer is destroyed before reporting, so error handling runs with no
                // live recognizer.
                destroyRecognizer();
                handleErrorCode(error);
            }

            @Override
            public void onEvent(int eventType, Bundle params) {
                // do nothing.
            }

            @Override
            public void onPartialResults(Bundle results) {
                // Partial results are only used when requested in startListening and while a pass
                // is active.
                if (!partialResults || !listening) {
                    return;
                }
                final ArrayList<String> partialCandidateList = results
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (partialCandidateList == null) {
                    return;
                }
                if (partialCandidateList.isEmpty()) {
                    return;
                }
                // The whole list is forwarded if any candidate has text, for example two entries
                // with the second non-empty; a list of only empty strings is dropped. Forwarding
                // ends this listening pass, since notifyResults destroys the recognizer and
                // reports ready again.
                for (String voiceResult : partialCandidateList) {
                    if (!voiceResult.isEmpty()) {
                        SpLog.debug(logTag, "The partial results that not empty received");
                        notifyResults(partialCandidateList, RecognitionResultDetail.SUCCESS);
                        break;
                    }
                }
            }

            @Override
            public void onReadyForSpeech(Bundle params) {
                // After cancelRecognition the ready signal is ignored, so the caller gets no
                // onReadyForSpeech for a cancelled pass.
                if (cancelRequested) {
                    return;
                }
                recognitionStatus = RecognitionStatus.SPEECH_WAITING;
                setRecognitionState(RecognitionState.SPEECH_WAITING);
                notifyReadyForSpeech();
            }

            @Override
            public void onResults(Bundle results) {
                // Not listening means the pass was cancelled or its result already reported.
                if (!listening) {
                    return; // discard
                }
                final ArrayList<String> candidateList = results
                        .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                // Null and empty candidate lists are both reported as NO_MATCHING, and the cycle
                // still restarts.
                if (candidateList == null) {
                    notifyResults(null, RecognitionResultDetail.NO_MATCHING);
                    return;
                } else if (candidateList.isEmpty()) {
                    notifyResults(null, RecognitionResultDetail.NO_MATCHING);
                    return;
                }
                notifyResults(candidateList, RecognitionResultDetail.SUCCESS);
            }

            @Override
            public void onRmsChanged(float rmsdB) {
                if (rmsListener != null) {
                    rmsListener.onRmsChanged(rmsdB);
                }
            }
        };
    }

    /**
     * Without an SCO manager it finishes directly. With no headset connected it acts at once on
     * scoDisconnectionStatus; otherwise it requests a disconnect and the DisconnectListener
     * completes the same step. For example, release with a headset connected sets
     * SCO_DISCONNECTING, then onDisconnectSuccess sees END and calls finishRecognition.
     */
    private void handleScoDisconnection() {
        if (scoConnectionManager == null) {
            scoDisconnectionStatus = ScoDisconnectionStatus.OTHER;
            finishRecognition(endRecognitionDetail);
            return;
        }
        if (!scoConnectionManager.isHeadsetConnected()) {
            switch (scoDisconnectionStatus) {
                case START:
                    // start recognition, can start now.
                    notifyStartRecognition(PreparationResult.SUCCESS);
                    break;
                case END:
                    // end recognition.
                    finishRecognition(endRecognitionDetail);
                    break;
                default:
                    break;
            }
            scoDisconnectionStatus = ScoDisconnectionStatus.OTHER;
        } else {
            recognitionStatus = RecognitionStatus.SCO_DISCONNECTING;
            scoConnectionManager.disconnect();
        }
    }

    private void notifyEndOfSpeech() {
        setRecognitionState(RecognitionState.END_OF_SPEECH);
        if (listening) {
            final SpeechRecognitionStatusListener listener = statusListener;
            if (listener != null) {
                listener.onEndOfSpeech();
            }
        }
    }

    /**
     * The listener hears onError before teardown; released is then set so later startListening and
     * cancel calls do nothing until start reinitializes.
     */
    private void notifyError(final ErrorDetail detail) {
        setRecognitionState(RecognitionState.ERROR);
        final SpeechRecognitionStatusListener listener = statusListener;
        if (listener != null) {
            listener.onError(detail);
        }
        released = true;
        // An error always ends the session through the SCO disconnect path.
        scoDisconnectionStatus = ScoDisconnectionStatus.END;
        handleScoDisconnection();
    }

    private void notifyReadyForSpeech() {
        setRecognitionState(RecognitionState.READY_FOR_SPEECH);
        if (listening) {
            final SpeechRecognitionStatusListener listener = statusListener;
            if (listener != null) {
                listener.onReadyForSpeech();
            }
        }
    }

    /**
     * The only place readyToStart becomes true, which startListening requires.
     */
    private void notifyReadyForStart() {
        setRecognitionState(RecognitionState.READY_FOR_START);
        listening = false;
        readyToStart = true;
        SpeechRecognitionStatusListener listener = statusListener;
        if (listener != null) {
            listener.onReadyForStart();
        }
    }

    private void notifyResults(final ArrayList<String> candidateList,
                               RecognitionResultDetail detail) {
        // State becomes RESULTS even when the result is discarded.
        setRecognitionState(RecognitionState.RESULTS);
        if (!listening) {
            return;
        }
        final SpeechRecognitionStatusListener listener = statusListener;
        if (listener != null) {
            listener.onResults(candidateList, detail);
        }
        // After reporting, the recognizer is destroyed and ready is signalled again unless the
        // manager was released.
        releaseAndRestart();
    }

    /**
     * Destroys the recognizer before notifying, so onEndRecognition always sees teardown complete.
     */
    private void finishRecognition(EndRecognitionDetail detail) {
        setRecognitionState(RecognitionState.END_RECOGNITION_END);
        destroyRecognizer();
        SpeechRecognitionStatusListener listener = statusListener;
        if (listener != null) {
            listener.onEndRecognition(detail);
        }
    }

    private void notifyStartRecognition(PreparationResult result) {
        setRecognitionState(RecognitionState.START_RECOGNITION);
        final SpeechRecognitionStatusListener listener = statusListener;
        if (listener != null) {
            // The listener receives scoEnabled as it stands before a NO_BT_CONNECTION result
            // clears it.
            listener.onStartRecognition(scoEnabled, result);
        }
        if (result == PreparationResult.NO_NETWORK_CONNECTION) {
            SpLog.error(logTag, "fireOnStartRecognition : no network");
            notifyError(ErrorDetail.NETWORK_CONNECTION_FAILED);
        }
        else {
            if (result == PreparationResult.NO_BT_CONNECTION) {
                scoEnabled = false;
            }
            notifyReadyForStart();
        }
    }

    /**
     * Released managers stay silent, so a cancel or result after release or error does not signal
     * ready.
     */
    private void resetAndNotifyReady() {
        if (released) {
            // Execute nothing.
            return;
        }
        resetFlags();
        resetStatus();
        notifyReadyForStart();
    }

    private void initialize() {
        // resetFields leaves released, scoEnabled and the listeners untouched.
        resetFields();
        createRecognitionListener();
        initScoManager();
    }

    private void createRecognizer() {
        // The application context is used so the recognizer is not tied to the caller's context.
        recognizer = SpeechRecognizer.createSpeechRecognizer(context
                .getApplicationContext());
        recognizer.setRecognitionListener(recognitionListener);
    }

    private void initScoManager() {
        // Once SCO is initialized the existing manager and its listeners are kept.
        if (scoInitialized) {
            return;
        }
        scoRequested = false;
        scoConnectionManager = ScoConnectionManager.getInstance(context, new ScoConnectionManager.OnInitListener() {
            @Override
            public void onInitialized() {
                scoInitialized = true;

                // Resumes a start that came before initialization, when startPreparation could not
                // connect yet.
                if (scoRequested) {
                    // start
                    if (scoEnabled) {
                        startPreparation();
                    }
                }
            }
        });

        scoConnectionManager.setConnectListener(new ScoConnectionManager.ConnectListener() {
            @Override
            public void onConnectSuccess(ScoConnectionManager.ConnectionSuccessDetail detail) {
                // Ignores connect outcomes that this manager did not request.
                if (recognitionStatus != RecognitionStatus.SCO_CONNECTING) {
                    return;
                }
                scoEnabled = true;
                recognitionStatus = RecognitionStatus.OTHER;
                // Even a successful connect reports NO_BT_CONNECTION when Bluetooth is disabled.
                if (scoConnectionManager.isBluetoothDisabled()) {
                    notifyStartRecognition(PreparationResult.NO_BT_CONNECTION);
                } else {
                    notifyStartRecognition(PreparationResult.SUCCESS);
                }
            }

            @Override
            public void onConnectFailure(ScoConnectionManager.ConnectionFailureDetail detail) {
                if (recognitionStatus != RecognitionStatus.SCO_CONNECTING) {
                    return;
                }
                scoEnabled = false;
                recognitionStatus = RecognitionStatus.OTHER;
                // Only unsupported or disabled Bluetooth becomes NO_BT_CONNECTION; any other
                // failure proceeds as SUCCESS with scoEnabled false.
                if (ScoConnectionManager.ConnectionFailureDetail.BLUETOOTH_NOT_SUPPORTED == detail
                        || ScoConnectionManager.ConnectionFailureDetail.BLUETOOTH_IS_DISABLE == detail) {
                    notifyStartRecognition(PreparationResult.NO_BT_CONNECTION);
                } else {
                    notifyStartRecognition(PreparationResult.SUCCESS);
                }
            }
        });
        scoConnectionManager.setDisconnectListener(new ScoConnectionManager.DisconnectListener() {
            @Override
            public void onDisconnectSuccess(ScoConnectionManager.DisconnectionSuccessDetail detail) {
                // Ignores disconnects this manager did not request.
                if (recognitionStatus != RecognitionStatus.SCO_DISCONNECTING) {
                    return;
                }
                switch (scoDisconnectionStatus) {
                    case START:
                        // start recognition.
                        notifyStartRecognition(PreparationResult.SUCCESS);
                        break;
                    case END:
                        // end recognition.
                        finishRecognition(endRecognitionDetail);
                        break;
                }
                recognitionStatus = RecognitionStatus.OTHER;
                scoDisconnectionStatus = ScoDisconnectionStatus.OTHER;
            }

            @Override
            public void onDisconnectFailure(ScoConnectionManager.DisconnectionFailureDetail detail) {
                if (recognitionStatus != RecognitionStatus.SCO_DISCONNECTING) {
                    return;
                }
                switch (scoDisconnectionStatus) {
                    case START:
                        // start recognition, without SCO.
                        notifyStartRecognition(PreparationResult.SUCCESS);
                        break;
                    case END:
                        // end recognition.
                        endRecognitionDetail = EndRecognitionDetail.INTERNAL_ERROR;
                        finishRecognition(endRecognitionDetail);
                        break;
                }
                recognitionStatus = RecognitionStatus.OTHER;
            }
        });
    }

    /**
     * Restores per-session state before a new listener and SCO hookup are built.
     */
    private void resetFields() {
        recognitionStatus = RecognitionStatus.OTHER;
        recognitionState = RecognitionState.OTHER;
        endRecognitionDetail = EndRecognitionDetail.INVALID;
        listening = false;
        readyToStart = false;
        maxResults = MAX_RESULTS;
    }

    /**
     * A missing ConnectivityManager or no active network both count as offline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(cm == null) {
            return false;
        }

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if(networkInfo == null) {
            return false;
        }

        return networkInfo.isConnected();
    }

    private void setRecognitionState(RecognitionState nextState) {
        recognitionState = nextState;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////
    // processes.
    // //////////////////////////////////////////////////////////////////////////////////////////////////
    private void releaseAndRestart() {
        destroyRecognizer();
        resetAndNotifyReady();
    }

    /**
     * With no network it reports NO_NETWORK_CONNECTION, which ends in onError. With SCO requested
     * it connects; otherwise a connected headset is disconnected first, and with no headset the
     * Bluetooth state picks NO_BT_CONNECTION or SUCCESS.
     */
    private void startPreparation() {
        if (!isNetworkConnected()) {
            notifyStartRecognition(PreparationResult.NO_NETWORK_CONNECTION);
            return;
        }
        if (scoEnabled) {
            // Before SCO initialization nothing happens here; onInitialized resumes the start
            // because start sets scoRequested.
            if (scoInitialized) {
                connectSco();
            }
        } else {
            if (scoConnectionManager.isHeadsetConnected()) {
                // A headset link is dropped first when SCO is not wanted; the START reason makes
                // the disconnect step continue with SUCCESS.
                scoDisconnectionStatus = ScoDisconnectionStatus.START;
                handleScoDisconnection();
            } else {
                if (scoConnectionManager.isBluetoothDisabled()) {
                    notifyStartRecognition(PreparationResult.NO_BT_CONNECTION);
                } else {
                    notifyStartRecognition(PreparationResult.SUCCESS);
                }
            }
        }
    }

    /**
     * Cancels, stops and destroys in that order; an IllegalArgumentException from destroy is only
     * logged, and the field is still cleared so onError treats later errors as stale.
     */
    private void destroyRecognizer() {
        if (this.recognizer == null) {
            return;
        }
        this.recognizer.cancel();
        this.recognizer.stopListening();
        try {
            this.recognizer.destroy(); // release resources.
        } catch (IllegalArgumentException e) {
            SpLog.logException(logTag, e);
        }
        this.recognizer = null;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////////////
    // public functions
    // //////////////////////////////////////////////////////////////////////////////////////////////////

    public void cancelRecognition() {
        // Cancel returns to the ready state without onEndRecognition; it does nothing after
        // release or an error.
        if (released) {
            return;
        }
        cancelRequested = true;
        releaseAndRestart();
    }

    public void release() {
        // State is set to END_RECOGNITION_START even when already released.
        setRecognitionState(RecognitionState.END_RECOGNITION_START);
        if (released) {
            return;
        }
        released = true;
        // Teardown then the SCO disconnect with END, which leads to onEndRecognition.
        destroyRecognizer();
        resetFlags();
        scoDisconnectionStatus = ScoDisconnectionStatus.END;
        handleScoDisconnection();
    }

    public boolean isReleased() {
        return this.released;
    }

    public boolean isScoEnabled() {
        return scoEnabled;
    }

    public void setRmsListener(SpeechRecognitionRmsListener value) {
        rmsListener = value;
    }

    public void setStatusListener(SpeechRecognitionStatusListener value) {
        statusListener = value;
    }

    public void start(boolean value) {
        // A released manager is reinitialized before starting again.
        if (this.released) {
            this.initialize();
            this.released = false;
        }
        this.scoEnabled = value;
        this.startPreparation();
        // Set after preparation so a pending SCO initialization can resume this start.
        scoRequested = true;
    }

    /**
     * Returns false with no callback when released or not yet ready; with no network it also calls
     * notifyError, ending the session.
     */
    public boolean startListening(boolean usePartialResults) {
        // Reset flag.
        cancelRequested = false;

        if (released) {
            return false;
        }

        if (!readyToStart) {
            return false;
        }

        if (!isNetworkConnected()) {
            SpLog.error(logTag, "startSpeechRecognition : no network");
            notifyError(ErrorDetail.NETWORK_CONNECTION_FAILED);
            return false;
        }

        readyToStart = false;
        listening = true;

        // Any previous recognizer is destroyed so each pass starts from a new one.
        destroyRecognizer();
        this.createRecognizer();

        Intent recognizeIntent = RecognizerIntent.getVoiceDetailsIntent(this.context.getApplicationContext());

        // getVoiceDetailsIntent can return null, so a plain recognition intent is used instead.
        if(recognizeIntent == null) {
            recognizeIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        }

        recognizeIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.context.getPackageName());
        recognizeIntent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, maxResults);

        SpLog.debug(logTag, "Use PartialResults : " + usePartialResults);
        // Stored so onPartialResults knows whether partial results were requested for this pass.
        partialResults = usePartialResults;

        if (usePartialResults) {
            recognizeIntent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
        }

        recognizer.startListening(recognizeIntent);

        return true;
    }

    public void clearRmsListener() {
        rmsListener = null;
    }

    public void clearStatusListener() {
        statusListener = null;
    }
}

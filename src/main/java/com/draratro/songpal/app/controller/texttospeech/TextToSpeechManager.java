/*
 * Speaks a queue of SpeakItems through the Android TextToSpeech engine one text at a time, with
 * silent pauses between them. addSpeak, startSpeak and the engine's utterance callbacks are posted
 * to a private handler and handled one at a time, while cancel and restart act at once. Each
 * TTSStateMachine subclass is one play state; transitionTo swaps data.state, notifies every
 * listener, then runs the new state's onEvent, which often chains into the next state. TTSData
 * holds the shared queue, the current item and text keys, and any pending pause. Errors lead to
 * TERMINATE, which rebuilds the engine until an error count reaches three.
 */
package com.draratro.songpal.app.controller.texttospeech;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.TextUtils;
import android.util.SparseArray;

import com.draratro.songpal.app.util.WeakReferenceHandler;
import com.draratro.songpal.util.SpLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechManager implements TextToSpeechProvider {
    private static final String tag = TextToSpeechManager.class.getSimpleName();

    /**
     * Shared instance, created by getInstance and cleared by release; both methods are
     * synchronized on the class.
     */
    private static TextToSpeechManager instance;

    /**
     * Message codes for the private handler. recycleResources removes each of them by code, so a
     * new code must be added there too.
     */
    private static final int MSG_WHAT_ADD_SPEAK = 0;
    private static final int MSG_WHAT_START_SPEAK = 1;
    private static final int MSG_WHAT_UTTERANCE_DONE = 2;
    private static final int MSG_WHAT_UTTERANCE_ERROR = 3;

    private Context context;
    private TextToSpeech tts;
    /**
     * Maps each PLAY_STATE_* id to its state object. transitionTo looks states up here, and
     * initStates rebuilds the map with fresh objects.
     */
    private SparseArray<TTSStateMachine> states;
    private ArrayList<TextToSpeechInfoListener<?>> listeners = new ArrayList<>();
    private ErrorManager errorManager = new ErrorManager();
    private TTSData data = new TTSData();
    /**
     * Set by cancel, and cleared when IDLE is entered or by restart. While it is set, utterance
     * done and error reports are ignored.
     */
    private boolean cancelled = false;
    private String voice = null;
    private WeakReferenceHandler<TextToSpeechManager> handler = null;

    private TextToSpeechManager(Context context) {
        this.context = context;
        initialize();
    }

    /**
     * True on API 17 and below. There getDefaultLanguage is not available, because it needs API 18
     * (see its TargetApi).
     */
    private boolean isLegacyApi() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return true;
        }
        return false;
    }

    /**
     * The context is used only when the instance is first created; later calls ignore it. A
     * listener already in the list (by equals) is not added twice.
     */
    public static synchronized TextToSpeechManager getInstance(Context context, TextToSpeechInfoListener<?> listener) {
        if (instance == null) {
            instance = new TextToSpeechManager(context);
        }
        if (!instance.hasListener(listener)) {
            instance.addListener(listener);
        }
        return instance;
    }

    /**
     * Hands the item's utterance id to the engine so that onDone and onError report it back.
     * onUtteranceDone parses it to learn whether a text or a pause finished.
     */
    private HashMap<String, String> buildParams(TTSItemBase item) {
        HashMap<String, String> params = new HashMap<>();
        UtteranceIdItem utterance = item.getUtteranceId();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utterance.toUtteranceId());
        return params;
    }

    /**
     * Stops and frees the engine and drops the shared instance. The released object must not be
     * used afterwards, since its handler, data and listener list are null; the next getInstance
     * builds a new one.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.recycleResources();
            instance = null;
        }
    }

    /**
     * The count is raised before moving to TERMINATE, so StateTerminate's hasExceeded check
     * already sees this error. After release, listeners is null and nothing happens.
     */
    private void dispatchError(ErrorInfo errorInfo) {
        if (listeners != null) {
            for (TextToSpeechInfoListener<?> listener : listeners) {
                listener.sendError(errorInfo);
            }
            errorManager.increment(errorInfo.getCode());
            data.state.changeState(TextToSpeechProvider.PLAY_STATE_TERMINATE);
        }
    }

    private void dispatchState(StateInfo stateInfo) {
        if (listeners != null) {
            for (TextToSpeechInfoListener<?> listener : listeners) {
                listener.sendState(stateInfo);
            }
        }
    }

    /**
     * Runs on the handler thread. Items are accepted only from INITED through FINISH. Before
     * initialization ends, or in CANCEL or TERMINATE, they are dropped silently, and so is a null
     * item.
     */
    private void enqueueSpeak(SpeakItem item) {
        SpLog.debug(tag, "doAddSpeak");
        if (item == null) {
            return;
        }
        if (!data.state.isSpeakingState()) {
            return;
        }
        // Keys count 1, 2, … and go back to 0 after 100 only when the queue is empty, so queued
        // items keep their order.
        if ((data.sequenceId >= 100) && (data.queue.size() == 0)) {
            data.sequenceId = 0;
        } else {
            data.sequenceId++;
        }
        // SparseArray keeps its keys sorted, so keyAt(0) in moveToFirstItem and valueAt(0) in
        // StateIdle give the oldest queued item.
        data.queue.append(data.sequenceId, item);
        data.queue.keyAt(data.queue.indexOfValue(item));
    }

    /**
     * Acts on an engine 'done' report only in READ and when not cancelled. It enters FINISH_WAIT,
     * decides from the utterance id what plays next, and finishes with NEXT_CONTINUABLE or
     * NEXT_STOP. Example: one TEXT item with texts 0 and 1 plays 1800 ms of silence, then text 0,
     * 500 ms, text 1, and 1000 ms, then stops.
     */
    private void onUtteranceDone(String utteranceId) {
        if (TextToSpeechProvider.PLAY_STATE_READ != data.state.getStateId()) {
            return;
        }
        if (cancelled) {
            return;
        }
        data.state.changeState(TextToSpeechProvider.PLAY_STATE_FINISH_WAIT);
        boolean result = true;
        UtteranceIdItem utterance = new UtteranceIdItem(utteranceId);
        // An id whose text part is NOT_FOUND returns here without a further transition, so the
        // state stays FINISH_WAIT.
        if (TextToSpeechProvider.NOT_FOUND == utterance.getTextIndex()) {
            return;
        }
        if (utterance.isText()) {
            // If a pause is already pending, the finished text only ends the step. The pause plays
            // when READ is entered again, unless the queue is empty, in which case the manager
            // stops.
            if (data.waitItem != null) {
                int next = (data.queue.size() == 0) ? TextToSpeechProvider.NEXT_STOP :
                        TextToSpeechProvider.NEXT_CONTINUABLE;
                data.state.transitionTo(TextToSpeechProvider.PLAY_STATE_FINISH, next);
                return;
            }
            SpeakItem item = data.queue.get(data.itemIndex);
            // Another text follows. A TEXT_WAIT (500 ms) or REPLY_WAIT (300 ms) pause tagged with
            // this item's key comes first, and the next text is chosen only when that pause
            // finishes.
            if (hasNextText()) {
                switch (item.getType()) {
                    case TextToSpeechProvider.TYPE_TEXT:
                        data.waitItem =
                                new WaitItem(TextToSpeechProvider.TEXT_WAIT, data.itemIndex);
                        break;
                    case TextToSpeechProvider.TYPE_REPLY:
                        data.waitItem =
                                new WaitItem(TextToSpeechProvider.REPLY_WAIT,
                                        data.itemIndex);
                        break;
                    default:
                        break;
                }
            } else {
                // Last text of the item. With other items queued, a 2000 ms pause comes before the
                // item is removed. A lone TEXT item gets a 1000 ms pause and then the queue is
                // cleared unless items were added meanwhile. A lone reply item clears the queue at
                // once and stops.
                if (hasMultipleItems()) {
                    data.waitItem =
                            new WaitItem(TextToSpeechProvider.MULTIPLE_ITEMS_WAIT, TextToSpeechProvider.NOT_FOUND);
                } else {
                    switch (item.getType()) {
                        case TextToSpeechProvider.TYPE_TEXT:
                            data.waitItem =
                                    new WaitItem(TextToSpeechProvider.ALL_ITEMS_WAIT, TextToSpeechProvider.NOT_FOUND);
                            break;
                        default:
                            data.waitItem = null;
                            data.itemIndex = TextToSpeechProvider.NOT_FOUND;
                            data.textIndex = TextToSpeechProvider.NOT_FOUND;
                            data.queue = new SparseArray<>();
                            result = false;
                            break;
                    }
                }
            }
        } else {
            // A pause finished. It is cleared first so the next READ speaks text rather than
            // silence, then the wait id carried in the utterance id selects the next step.
            data.waitItem = null;
            switch (utterance.getTextIndex()) {
                // The finished item is removed, and the oldest remaining item starts at its first
                // text without the 1800 ms first-item pause. If only one item remains by now, this
                // is reported as a speak error.
                case TextToSpeechProvider.MULTIPLE_ITEMS_WAIT:
                    if (!hasMultipleItems()) {
                        dispatchError(new ErrorInfo(ErrorInfo.ERROR_SPEAK,
                                data.state.getStateId(), "TTS speak error"));
                        return;
                    } else {
                        removeCurrentItem();
                    }
                    break;
                // Unlike TEXT_WAIT, a missing next text here stops playback instead of raising an
                // error.
                case TextToSpeechProvider.REPLY_WAIT:
                    if (!hasNextText()) {
                        SpLog.error(tag, "reply : not exist next text");
                        result = false;
                    } else {
                        advanceText();
                    }
                    break;
                // The opening pause of a TEXT item has ended. Only now are the item and text
                // positions set, because StateIdle left them at NOT_FOUND.
                case TextToSpeechProvider.FIRST_ITEM_WAIT:
                    moveToFirstItem();
                    break;
                case TextToSpeechProvider.TEXT_WAIT:
                    if (!hasNextText()) {
                        dispatchError(new ErrorInfo(ErrorInfo.ERROR_SPEAK,
                                data.state.getStateId(), "TTS speak error"));
                        return;
                    } else {
                        advanceText();
                    }
                    break;
                // If items were added during the pause, drop the finished item and go on.
                // Otherwise the queue is finished, so clear the position and stop, which leads
                // to IDLE.
                case TextToSpeechProvider.ALL_ITEMS_WAIT:
                    if (hasMultipleItems()) {
                        removeCurrentItem();
                        break;
                    }
                    data.itemIndex = TextToSpeechProvider.NOT_FOUND;
                    data.textIndex = TextToSpeechProvider.NOT_FOUND;
                    data.queue = new SparseArray<>();
                    result = false;
                    break;
                default:
                    dispatchError(new ErrorInfo(ErrorInfo.ERROR_SPEAK, data.state.getStateId(),
                            "TTS speak error"));
                    return;
            }
        }
        // Entering FINISH runs StateFinish.onEvent with this mode. CONTINUABLE goes back through
        // READ_WAIT to READ to play the next step, and STOP goes to IDLE, which clears the queue
        // position.
        int next = (result) ? TextToSpeechProvider.NEXT_CONTINUABLE
                : TextToSpeechProvider.NEXT_STOP;
        data.state.transitionTo(TextToSpeechProvider.PLAY_STATE_FINISH, next);
    }

    private boolean hasListener(TextToSpeechInfoListener<?> listener) {
        return (listeners == null) ? false : listeners.contains(listener);
    }

    /**
     * The handler is built before initStates, whose move to INITIALIZE already creates the engine
     * and, once it is ready, registers callbacks that post to the handler.
     */
    private void initialize() {
        initHandler();
        initStates();
    }

    private void initHandler() {
        // Posted requests run one at a time in posting order, so queue edits from addSpeak, start
        // requests and utterance reports do not interleave with each other.
        handler = new WeakReferenceHandler<TextToSpeechManager>(this) {
            @Override
            protected void onHandleMessage(TextToSpeechManager base, Message msg) {
                switch (msg.what) {
                    case MSG_WHAT_ADD_SPEAK:
                        SpeakItem info = (SpeakItem) msg.obj;
                        base.enqueueSpeak(info);
                        break;
                    case MSG_WHAT_START_SPEAK:
                        base.startSpeakInternal();
                        break;
                    case MSG_WHAT_UTTERANCE_DONE:
                        base.onUtteranceDone((String) msg.obj);
                        break;
                    case MSG_WHAT_UTTERANCE_ERROR:
                        base.onUtteranceError();
                        break;
                    default:
                        SpLog.error(tag, "unknown message : " + msg.what);
                        break;
                }
            }
        };
    }

    /**
     * Starts from a placeholder state with id -1 so the first changeState has a state to exit and
     * a different id from INITIALIZE. Fresh state objects are built on every call, including each
     * restart. Entering INITIALIZE creates the engine.
     */
    private void initStates() {
        data.state = new TTSStateMachine(-1);
        states = new SparseArray<>();
        states.append(TextToSpeechProvider.PLAY_STATE_INITIALIZE, new StateInitializing());
        states.append(TextToSpeechProvider.PLAY_STATE_INITED, new StateInited());
        states.append(TextToSpeechProvider.PLAY_STATE_START_WAIT, new StateStartWait());
        states.append(TextToSpeechProvider.PLAY_STATE_IDLE, new StateIdle());
        states.append(TextToSpeechProvider.PLAY_STATE_READ_WAIT, new StateReadWait());
        states.append(TextToSpeechProvider.PLAY_STATE_READ, new StateRead());
        states.append(TextToSpeechProvider.PLAY_STATE_FINISH_WAIT, new StateFinishWait());
        states.append(TextToSpeechProvider.PLAY_STATE_FINISH, new StateFinish());
        states.append(TextToSpeechProvider.PLAY_STATE_CANCEL, new StateCancel());
        states.append(TextToSpeechProvider.PLAY_STATE_TERMINATE, new StateTerminate());

        data.state.changeState(TextToSpeechProvider.PLAY_STATE_INITIALIZE);
    }

    /**
     * Only StateIdle overrides processQueue. In any other state the request does nothing, so
     * startSpeak while speaking or before initialization has no effect.
     */
    private void startSpeakInternal() {
        SpLog.debug(tag, "doStartSpeak");
        data.state.processQueue();
    }

    private void recycleResources() {
        SpLog.debug(tag, "recycle");
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            tts = null;
        }
        states = null;
        listeners = null;
        errorManager = null;
        data = null;
        voice = null;
        if (handler != null) {
            // Pending messages are removed so that none of them runs against the emptied object.
            handler.removeMessages(MSG_WHAT_ADD_SPEAK);
            handler.removeMessages(MSG_WHAT_START_SPEAK);
            handler.removeMessages(MSG_WHAT_UTTERANCE_DONE);
            handler.removeMessages(MSG_WHAT_UTTERANCE_ERROR);
            handler = null;
        }
        context = null;
    }

    private boolean setupUtteranceListener() {
        return trySetUtteranceListener();
    }

    /**
     * Engine callbacks arrive on a thread other than the handler's. The field is read once, so the
     * null check and the send use the same handler even if recycleResources clears the field in
     * between.
     */
    private void postUtteranceMessage(int what, String utteranceId) {
        WeakReferenceHandler<TextToSpeechManager> h = handler;
        if (h != null) {
            h.sendMessage(h.obtainMessage(what, utteranceId));
        }
    }

    /**
     * Reports that arrive outside READ or after cancel are dropped; otherwise the failed utterance
     * becomes a speak error and leads to TERMINATE.
     */
    private void onUtteranceError() {
        if ((TextToSpeechProvider.PLAY_STATE_READ != data.state.getStateId()) || cancelled) {
            return;
        }
        dispatchError(new ErrorInfo(ErrorInfo.ERROR_SPEAK, data.state.getStateId(),
                "TTS speak error"));
    }

    /**
     * Returns false when tts is null. onDone and onError are passed to the handler thread; an
     * utterance reported through onError becomes a speak error.
     */
    private boolean trySetUtteranceListener() {
        boolean result = false;
        try {
            if (tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {

                }

                @Override
                public void onError(String utteranceId) {
                    postUtteranceMessage(MSG_WHAT_UTTERANCE_ERROR, utteranceId);
                }

                @Override
                public void onDone(String utteranceId) {
                    postUtteranceMessage(MSG_WHAT_UTTERANCE_DONE, utteranceId);
                }
            }) == TextToSpeech.SUCCESS) {
                result = true;
            }
        } catch (NullPointerException e) {
            SpLog.error(tag, "TTS Instance is null");
        }

        return result;
    }

    /**
     * True when more than one item is queued. The current item is counted among them.
     */
    private boolean hasMultipleItems() {
        return data.queue.size() > 1;
    }

    /**
     * Finds the current text's position among the item's keys and checks that a later key exists.
     * Example: with keys 0, 5, 9, textIndex 5 gives index 1 and 2 < 3, so true; textIndex 9 gives
     * false. A textIndex that is not a key gives a negative index, so any non-empty item reports
     * true. itemIndex, when set, must still be a queue key.
     */
    private boolean hasNextText() {
        boolean result = false;
        if (TextToSpeechProvider.NOT_FOUND == data.itemIndex) {
            result = false;
        } else {
            SparseArray<String> texts = data.queue.get(data.itemIndex).getTexts();
            int index = texts.indexOfKey(data.textIndex);
            if ((index + 1) < texts.size()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Expects a non-empty queue. It selects the lowest key, which is the oldest item, and that
     * item's first text.
     */
    private void moveToFirstItem() {
        data.itemIndex = data.queue.keyAt(0);
        setFirstText();
    }

    private void removeCurrentItem() {
        data.queue.remove(data.itemIndex);
        moveToFirstItem();
    }

    private void setFirstText() {
        if (TextToSpeechProvider.NOT_FOUND == data.itemIndex) {
            return;
        }
        SpeakItem item = data.queue.get(data.itemIndex);
        if (item != null) {
            SparseArray<String> texts = item.getTexts();
            data.textIndex = texts.keyAt(0);
        }
    }

    /**
     * NOT_FOUND starts at the first text; otherwise the position moves to the next key in sorted
     * order. Callers check hasNextText first, because keyAt past the end is not a valid index.
     */
    private void advanceText() {
        if (TextToSpeechProvider.NOT_FOUND == data.itemIndex) {
            return;
        }
        SparseArray<String> texts = data.queue.get(data.itemIndex).getTexts();
        if (TextToSpeechProvider.NOT_FOUND == data.textIndex) {
            data.textIndex = texts.keyAt(0);
        } else {
            int index = texts.indexOfKey(data.textIndex);
            data.textIndex = texts.keyAt(index + 1);
        }
    }

    /**
     * Plays the pending pause as a silent utterance whose id carries the wait id, so its end comes
     * back through onUtteranceDone. Returns false, which StateRead reports as a speak error, when
     * there is no pause, no listener or no engine.
     */
    private boolean playSilence() {
        if (data.waitItem == null) {
            return false;
        } else if ((listeners == null) || (listeners.size() == 0)) {
            return false;
        } else if (tts == null) {
            return false;
        } else {
            int status =
                    tts.playSilence(data.waitItem.getWaitMillis(), TextToSpeech.QUEUE_FLUSH,
                            buildParams(data.waitItem));
            return (status == TextToSpeech.SUCCESS);
        }
    }

    private boolean speakCurrentText() {
        boolean result = true;
        if (TextToSpeechProvider.NOT_FOUND == data.itemIndex) {
            return false;
        }
        if (TextToSpeechProvider.NOT_FOUND == data.textIndex) {
            return false;
        }
        if ((listeners == null) || (listeners.size() == 0)) {
            return false;
        }
        String text = data.queue.get(data.itemIndex).getTexts().get(data.textIndex);
        TextItem item = new TextItem(data.itemIndex, data.textIndex, text);
        // Empty, blank or over-4000-character texts never reach the engine. The position moves to
        // the next text, or the item is dropped if others are queued, or playback stops. The step
        // is finished here and true is returned, so StateRead reports no error.
        if ((item.getText() == null) || (item.getText().trim().length() == 0)
                || (item.getText().length() > MAX_TEXT_LENGTH)) {
            int next = NEXT_STOP;
            if (hasNextText()) {
                advanceText();
                next = NEXT_CONTINUABLE;
            } else {
                if (hasMultipleItems()) {
                    removeCurrentItem();
                    next = NEXT_CONTINUABLE;
                }
            }
            data.state.changeState(PLAY_STATE_FINISH_WAIT);
            data.state.transitionTo(PLAY_STATE_FINISH, next);
            return true;
        }
        // QUEUE_FLUSH drops anything the engine still had queued. A status other than SUCCESS
        // makes StateRead report a speak error.
        int status = tts.speak(item.getText(), TextToSpeech.QUEUE_FLUSH, buildParams(item));
        if (status != TextToSpeech.SUCCESS) {
            result = false;
        }
        return result;
    }

    private Locale getLocale() {
        if (tts == null) {
            return null;
        } else if (isLegacyApi()) {
            return getLanguageLegacy();
        } else {
            return getDefaultLanguage();
        }
    }

    @SuppressWarnings("deprecation")
    private Locale getLanguageLegacy() {
        return tts.getLanguage();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private Locale getDefaultLanguage() {
        return tts.getDefaultLanguage();
    }

    public void addListener(TextToSpeechInfoListener<?> listener) {
        if (listeners != null) {
            listeners.add(listener);
        }
    }

    @Override
    public void addSpeak(SpeakItem item) {
        SpLog.debug(tag, "addSpeak");
        handler.sendMessage(handler.obtainMessage(MSG_WHAT_ADD_SPEAK, item));
    }

    @Override
    public void setVoice(String voice) {
        this.voice = voice;
    }

    @Override
    public String getVoice() {
        return (TextUtils.isEmpty(voice)) ? "" : voice;
    }

    @Override
    public void removeListener(TextToSpeechInfoListener<?> listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    @Override
    public void startSpeak() {
        SpLog.debug(tag, "startSpeak");
        handler.sendEmptyMessage(MSG_WHAT_START_SPEAK);
    }

    /**
     * Runs directly, not through the handler, and returns true in every case. Entering CANCEL
     * stops the engine and clears the queue, and its onEvent moves straight on to IDLE.
     */
    @Override
    public boolean cancel() {
        SpLog.debug(tag, "cancel");
        cancelled = true;
        data.state.changeState(PLAY_STATE_CANCEL);
        return true;
    }

    /**
     * Drops the queue, shuts the engine down and builds fresh state objects; entering INITIALIZE
     * then creates a new engine. Error counts and engineName survive, so repeated restarts add up
     * toward the limit of three.
     */
    @Override
    public void restart() {
        SpLog.debug(tag, "restart");
        data.reset();
        cancelled = false;
        if (tts != null) {
            tts.shutdown();
            tts = null;
        }
        initStates();
    }

    @Override
    public boolean isReady() {
        // ready is set once initialization succeeds. The engine must also report a non-empty
        // default engine name and a language.
        return (data.ready) && (data.state != null) && (tts != null)
                && !TextUtils.isEmpty(tts.getDefaultEngine()) && (getLocale() != null);
    }

    @Override
    public boolean isSpeaking() {
        // True from READ_WAIT through FINISH (4 to 7), while a step is in progress; IDLE, CANCEL
        // and TERMINATE are not speaking. Returns false once data is null after release.
        return (data != null) && (data.state != null) && (PLAY_STATE_READ_WAIT <= data.state.stateId)
                && (data.state.stateId <= PLAY_STATE_FINISH);
    }

    /**
     * itemIndex is a queue key and textIndex a key in that item's texts; both are NOT_FOUND when
     * nothing is selected. A non-null waitItem means the next READ plays silence instead of text.
     */
    private class TTSData {
        private TTSStateMachine state;
        private SparseArray<SpeakItem> queue = new SparseArray<>();
        private int sequenceId = 0;
        private boolean ready = false;
        private int itemIndex = TextToSpeechProvider.NOT_FOUND;
        private int textIndex = TextToSpeechProvider.NOT_FOUND;
        private WaitItem waitItem = null;
        /**
         * null makes StateInitializing create the engine without naming one; reset leaves this
         * field unchanged.
         */
        private String engineName = null;

        private void reset() {
            itemIndex = TextToSpeechProvider.NOT_FOUND;
            textIndex = TextToSpeechProvider.NOT_FOUND;
            waitItem = null;
            sequenceId = 0;
            queue = new SparseArray<>();
        }
    }

    public class TTSStateMachine {
        private int stateId = -1;

        public TTSStateMachine(int sId) {
            stateId = sId;
        }

        protected void onEnter(int mode) {
        }

        protected void onExit() {
        }

        protected boolean processQueue() {
            return false;
        }

        protected void onEvent(int result) {
        }

        protected void changeState(int stateId) {
            transitionTo(stateId, -1);
        }

        /**
         * Steps run in this order: old onExit, swap, new onEnter, listener notification, then
         * onEvent with mode. onEvent may call changeState again, so transitions nest and listeners
         * see every intermediate state. Example: a successful onInit passes through INITED,
         * START_WAIT and IDLE within one call. The same-id check compares this object's id.
         */
        protected void transitionTo(int stateId, int mode) {
            if (this.stateId == stateId) {
                return;
            }
            if (data == null) {
                return;
            }
            data.state.onExit();
            data.state = states.get(stateId);
            data.state.onEnter(mode);
            StateInfo stateInfo = new StateInfo();
            stateInfo.setState(data.state.getStateId());
            stateInfo.setItemKey(data.itemIndex);
            // During a pause, the wait id is reported as the text key. Otherwise the current item
            // and text key are attached only when both positions are set and the queue is
            // non-empty.
            if (data.waitItem != null) {
                stateInfo.setTextKey(data.waitItem.getUtteranceId().getTextIndex());
            } else if ((TextToSpeechProvider.NOT_FOUND != data.itemIndex)
                    && (TextToSpeechProvider.NOT_FOUND != data.textIndex)
                    && (data.queue != null) && (data.queue.size() != 0)) {
                stateInfo.setSpeakItem(data.queue.get(data.itemIndex));
                stateInfo.setTextKey(data.textIndex);
            }
            dispatchState(stateInfo);
            data.state.onEvent(mode);
        }

        public boolean isSpeakingState() {
            return (PLAY_STATE_INITED <= stateId) && (stateId <= PLAY_STATE_FINISH);
        }

        public int getStateId() {
            return stateId;
        }
    }

    private class StateInitializing extends TTSStateMachine {

        public StateInitializing() {
            super(PLAY_STATE_INITIALIZE);
        }

        private void createTts(TextToSpeech.OnInitListener listener) {
            tts = new TextToSpeech(context, listener);
        }

        private void createTtsWithEngine(TextToSpeech.OnInitListener listener) {
            tts = new TextToSpeech(context, listener, data.engineName);
        }

        /**
         * Runs on entering INITIALIZE. The engine reports readiness to onInit later; success
         * registers the utterance listener and moves to INITED, and failure goes through
         * dispatchError to TERMINATE.
         */
        @Override
        protected void onEvent(int result) {
            TextToSpeech.OnInitListener listener = new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.SUCCESS) {
                        dispatchError(new ErrorInfo(ErrorInfo.ERROR_INIT, getStateId(),
                                "TTS init error"));
                    } else {

                        boolean listenerSet = setupUtteranceListener();
                        if (listenerSet) {
                            data.ready = true;
                            changeState(PLAY_STATE_INITED);
                        } else {
                            dispatchError(new ErrorInfo(ErrorInfo.ERROR_INIT, 0,
                                    "TTS set utterance listener error"));
                        }
                    }
                }
            };

            if (data.engineName == null) {
                createTts(listener);
            } else {
                createTtsWithEngine(listener);
            }
        }
    }

    private class StateInited extends TTSStateMachine {

        public StateInited() {
            super(PLAY_STATE_INITED);
        }

        /**
         * A successful initialization clears the init error count, so only consecutive init
         * failures reach the limit.
         */
        @Override
        protected void onEnter(int mode) {
            errorManager.resetCount(ErrorInfo.ERROR_INIT);
        }

        @Override
        protected void onEvent(int result) {
            changeState(PLAY_STATE_START_WAIT);
        }
    }

    private class StateStartWait extends TTSStateMachine {

        public StateStartWait() {
            super(PLAY_STATE_START_WAIT);
        }

        @Override
        protected void onEvent(int result) {
            changeState(PLAY_STATE_IDLE);
        }
    }

    private class StateIdle extends TTSStateMachine {

        public StateIdle() {
            super(PLAY_STATE_IDLE);
        }

        /**
         * Every entry to IDLE clears the queue, the position and the cancel flag, so anything
         * still queued at that moment is dropped.
         */
        @Override
        protected void onEnter(int mode) {
            cancelled = false;
            data.reset();
        }

        /**
         * Looks only at the oldest item. A TEXT item starts with the 1800 ms FIRST_ITEM_WAIT
         * before any position is set, and a REPLY item starts its first text at once. Any other
         * type leaves the queue untouched and returns false.
         */
        @Override
        protected boolean processQueue() {
            boolean result = true;
            if (data.queue.size() == 0) {
                result = false;
            } else {
                SpeakItem initialItem = data.queue.valueAt(0);
                switch (initialItem.getType()) {
                    case TextToSpeechProvider.TYPE_TEXT:
                        data.waitItem =
                                new WaitItem(TextToSpeechProvider.FIRST_ITEM_WAIT, TextToSpeechProvider.NOT_FOUND);
                        break;
                    case TextToSpeechProvider.TYPE_REPLY:
                        data.waitItem = null;
                        moveToFirstItem();
                        break;
                    default:
                        result = false;
                        break;
                }
                if (result) {
                    changeState(PLAY_STATE_READ_WAIT);
                    return true;
                }
            }
            return result;
        }
    }

    private class StateReadWait extends TTSStateMachine {

        public StateReadWait() {
            super(PLAY_STATE_READ_WAIT);
        }

        @Override
        protected void onEvent(int result) {
            changeState(PLAY_STATE_READ);
        }
    }

    private class StateRead extends TTSStateMachine {

        public StateRead() {
            super(PLAY_STATE_READ);
        }

        /**
         * Each entry starts one utterance: silence if a pause is pending, otherwise the current
         * text. Its end returns through onUtteranceDone or onUtteranceError, while a skipped text
         * finishes the step inside speakCurrentText.
         */
        @Override
        protected void onEvent(int result) {
            boolean playFlag = false;
            if (data.waitItem != null) {
                playFlag = playSilence();
            } else {
                playFlag = speakCurrentText();
            }
            if (!playFlag) {
                dispatchError(new ErrorInfo(ErrorInfo.ERROR_SPEAK, data.state.getStateId(),
                        "TTS speak error"));
            }
        }
    }

    /**
     * Has no hooks. It marks that an utterance ended while the next step is chosen, and listeners
     * see it in their notifications.
     */
    private class StateFinishWait extends TTSStateMachine {

        public StateFinishWait() {
            super(PLAY_STATE_FINISH_WAIT);
        }
    }

    private class StateFinish extends TTSStateMachine {

        public StateFinish() {
            super(PLAY_STATE_FINISH);
        }

        /**
         * mode is the NEXT_* value given to transitionTo. changeState passes -1, which lands in
         * the error case. A step that continues or stops normally clears the speak error count.
         */
        @Override
        protected void onEvent(int result) {
            switch (result) {
                case NEXT_STOP:
                    changeState(PLAY_STATE_IDLE);
                    break;
                case NEXT_CONTINUABLE:
                    changeState(PLAY_STATE_READ_WAIT);
                    break;
                default:
                    dispatchError(new ErrorInfo(ErrorInfo.ERROR_SPEAK, getStateId(),
                            "TTS speak error"));
                    return;
            }
            errorManager.resetCount(ErrorInfo.ERROR_SPEAK);
        }
    }

    private class StateCancel extends TTSStateMachine {
        public StateCancel() {
            super(PLAY_STATE_CANCEL);
        }

        @Override
        protected void onEnter(int mode) {
            // The engine is stopped before the position is cleared, so no utterance from the old
            // queue goes on playing.
            tts.stop();
            data.reset();
        }

        @Override
        protected void onEvent(int result) {
            data.state.changeState(PLAY_STATE_IDLE);
        }
    }

    private class StateTerminate extends TTSStateMachine {
        public StateTerminate() {
            super(PLAY_STATE_TERMINATE);
        }

        /**
         * Below three errors of one kind, restart rebuilds the engine and the state objects. At
         * three, listeners get ERROR_UNCONTINUABLE and the counts are cleared; that error's own
         * change to TERMINATE does nothing, since the state is already TERMINATE, and no automatic
         * restart follows.
         */
        @Override
        protected void onEvent(int result) {
            if (!errorManager.hasExceeded()) {
                restart();
            } else {
                dispatchError(new ErrorInfo(ErrorInfo.ERROR_UNCONTINUABLE, getStateId(),
                        "TTS uncontinuable error"));
                errorManager.resetAll();
            }
        }
    }
}

/*
 * Reads newly arrived SmartExtras events aloud through text-to-speech for one connected device,
 * and keeps the device told which event is playing. New events arrive through
 * onNewSmartExtrasEvents and are stored under keys starting at 1. Unless reading is already
 * prepared, they also open the reading activity. prepareReading then moves the device to a
 * reading-out function if needed, and startReadingNow queues every stored event to the TTS
 * provider. SmartExtrasSpeechListener reports TTS progress back through onSpeechState and
 * onSpeechIdle, which move currentKey, send SpeechInfo payloads and notify the registered
 * listeners. finishReading, event-bus cancellations or device-function inactivation end the
 * session, and dispose undoes the registrations made in the constructor.
 */
package com.draratro.songpal.app.controller.smartextras;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import androidx.collection.SparseArrayCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.TdmDashboardPanel;
import com.draratro.songpal.app.controller.mail.MailController;
import com.draratro.songpal.app.controller.speechrecognition.SpeechRecognitionController;
import com.draratro.songpal.app.controller.texttospeech.TextToSpeechManager;
import com.draratro.songpal.app.controller.texttospeech.TextToSpeechProvider;
import com.draratro.songpal.app.eventbus.bus.BusProvider;
import com.draratro.songpal.app.eventbus.event.DeviceFunctionInactivatedEvent;
import com.draratro.songpal.app.eventbus.event.ReadingCancelEvent;
import com.draratro.songpal.app.missions.tandem.ChangeFunction;
import com.draratro.songpal.app.model.device.DeviceModel;
import com.draratro.songpal.app.protocol.tandem.data.ReadingOutFunctionType;
import com.draratro.songpal.app.protocol.tandem.data.TdmFunction;
import com.draratro.songpal.app.protocol.tandem.util.SourceNumberUtil;
import com.draratro.songpal.app.storage.AppSettingsPreference;
import com.draratro.songpal.app.util.AudioUtil;
import com.draratro.songpal.app.view.speech.SmartExtrasEventReadingActivity;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechInfo;
import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * SmartExtrasのイベント読み上げを行うクラス
 */
public class SmartExtrasEventReadingController implements SmartExtrasEventProvider.OnNewSmartExtrasEventsListener {

    private static final String TAG = SmartExtrasEventReadingController.class.getSimpleName();
    /**
     * Passed to setVoice when speech starts and compared in isSpeakingThis, so TTS state callbacks
     * reach this controller only while the provider's voice equals this name.
     */
    private static final String CLASS_NAME = SmartExtrasEventReadingController.class.getName();

    /**
     * コントローラーの状態
     */
    private enum State {
        IDLE,     // 起動時
        PREPARED, // prepareReading が呼ばれて、読み上げの準備ができたとき
        READING,  // 読み上げ状態
        FINISHED, // 読み上げ完了後(未使用)
    }

    /**
     * addListener keeps entries unique, and whether the list is empty decides what onSpeechIdle
     * does.
     */
    private final List<SmartExtrasEventReadingControllerListener> listeners = new ArrayList<>();
    private final DeviceModel deviceModel;

    private final SmartExtrasSpeechListener speechListener;
    private final TextToSpeechProvider ttsProvider;
    private final SmartExtrasEventProvider eventProvider;

    /**
     * Guards startCallListener and stopCallListener, so the phone listener is registered at most
     * once and unregistered only when it was registered.
     */
    private boolean telephonyListening;
    private PhoneStateListener phoneStateListener;

    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    private State state = State.IDLE;
    /**
     * Keys run 1, 2, 3… in event order. onNewSmartExtrasEvents replaces the whole map, and
     * finishReading replaces it with an empty one.
     */
    private SparseArrayCompat<ReadingEvent> readingEvents = new SparseArrayCompat<>();
    /**
     * 0 means no current event, because buildReadingEvents never uses key 0; onSpeechState ignores
     * progress while it is 0.
     */
    private int currentKey = 0;
    /**
     * Set by prepareReading and cleared by finishReading; startSpeaking, finishReading and
     * onReadingCanceled do nothing while it is false.
     */
    private boolean prepared = false;
    /**
     * Makes dispose run its unregistration only once.
     */
    private boolean disposed = false;

    /**
     * Registers with the event provider and the event bus right away, so every instance must later
     * be disposed to undo both registrations.
     */
    public SmartExtrasEventReadingController(final DeviceModel deviceModel) {

        this.deviceModel = deviceModel;

        speechListener = new SmartExtrasSpeechListener(this);
        // Hands the TTS provider the speech listener, which routes TTS states and errors back into
        // this controller.
        ttsProvider = TextToSpeechManager.getInstance(SongPal.getInstance(), speechListener);
        eventProvider = new SmartExtrasEventProvider();
        eventProvider.addListener(this); // SmartExtrasEventProviderから新着メッセージ通知を受けるためにListener。

        // EventBus登録
        BusProvider.getBus().register(this);
    }

    /**
     * Only logs focus changes, so losing audio focus neither pauses nor stops the reading.
     */
    private static class LocalAudioFocusChangeListener implements AudioManager.OnAudioFocusChangeListener {
        @Override
        public void onAudioFocusChange(final int focusChange) {
            SpLog.debug(TAG, "onAudioFocusChange");
        }
    }

    /**
     * イベントリストからテキストの順で読み上げのキーを付けていく
     *
     * @param context {@link Context}
     * @param smartExtrasEvents SmartExtrasイベントリスト
     * @return 読み上げのイベントを表すオブジェクト
     */
    private static SparseArrayCompat<ReadingEvent> buildReadingEvents(final Context context,
            final List<SmartExtrasEvent> smartExtrasEvents) {
        final SparseArrayCompat<ReadingEvent> readingEvents = new SparseArrayCompat<>(smartExtrasEvents.size());

        // Numbering starts at 1 to keep 0 free as "no current event"; for example, a list of three
        // events gets keys 1, 2 and 3 in list order.
        int id = 1;
        for (final SmartExtrasEvent smartExtrasEvent : smartExtrasEvents) {
            readingEvents.put(id, createReadingEvent(context, smartExtrasEvent));
            id++;
        }

        return readingEvents;
    }

    /**
     * SmartExtrasEventからReadingEventに変換する。
     * @param context 変換先のイベントタイプを決定するのに用いるContext
     * @param smartExtrasEvent SmartExtrasEvent
     * @return 変換したReadingEvent
     */
    private static ReadingEvent createReadingEvent(final Context context,
            final SmartExtrasEvent smartExtrasEvent) {
        // The event type is resolved through SmartExtrasEventType.from, using the given context;
        // the other fields are copied from the SmartExtras event as they are.
        return new ReadingEvent(
                smartExtrasEvent.getId(),
                smartExtrasEvent.getBody(),
                smartExtrasEvent.getSubject(),
                smartExtrasEvent.getFrom(),
                smartExtrasEvent.getDate(),
                ReadingEvent.SmartExtrasEventType.from(context, smartExtrasEvent.getType()));
    }

    /**
     * Tells the device which event is playing, by its id and its type code.
     */
    private static SpeechInfo createSpeechInfo(final ReadingEvent readingEvent) {
        final SpeechInfo info = new SpeechInfo();
        info.setEventId(readingEvent.getId());
        info.setEventType(readingEvent.getType().getCode());
        return info;
    }

    /**
     * キーを設定。
     * @param key 次に読み上げるアイテムのキー
     */
    private void setCurrentKey(final int key) {
        currentKey = key;
    }

    /**
     * Listenerを追加する
     *
     * @param listener {@link SmartExtrasEventReadingControllerListener}
     */
    public void addListener(final SmartExtrasEventReadingControllerListener listener) {
        // Adding the same listener twice has no effect, so each listener is notified once per
        // callback.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Listenerを解除する。
     *
     * @param listener 解除したい、{@link SmartExtrasEventReadingControllerListener}
     */
    public void removeListener(final SmartExtrasEventReadingControllerListener listener) {
        listeners.remove(listener);
    }

    /**
     * 読み上げ準備が完了しているか。
     *
     * @return 準備が済んでいる場合true
     */
    public boolean isPrepared() {
        return prepared;
    }

    /**
     * True only when currentKey maps to an event not yet marked read. Right after startSpeaking
     * marks the first event, this is false until onSpeechState moves to another key.
     */
    public boolean hasRemainingEvent() {
        ReadingEvent readingEvent = getCurrentEvent();
        return readingEvent != null && !readingEvent.isRead();
    }

    /**
     * 現在のイベントを取得。
     *
     * @return 現在のイベント
     */
    public ReadingEvent getCurrentEvent() {
        return readingEvents.get(currentKey);
    }

    /**
     * 外部トリガーで読み上げ開始。
     */
    public void startSpeaking() {
        // Does nothing unless prepared. Audio focus is requested before the event check, so an
        // empty map still takes focus before the exception.
        if (isPrepared()) {
            requestAudioFocus();

            final ReadingEvent readingEvent = getCurrentEvent();

            // Happens when currentKey maps to nothing, for example after finishReading has emptied
            // the map and reset the key to 0.
            if (readingEvent == null) {
                throw new IllegalStateException("Try to read no SmartExtras events!");
            }

            // The event is marked before its SpeechInfo is sent, so hasRemainingEvent already
            // reports it as read.
            readingEvent.markAsRead(); // 読み上げたフラグを立てておく。

            final SpeechInfo speechInfo = createSpeechInfo(readingEvent);
            sendPayload(speechInfo);

            // Queues every event, not only those from currentKey on, and valueAt walks in
            // ascending key order, so the items go in as 1, 2, 3….
            final int size = readingEvents.size();
            for (int i = 0; i < size; i++) {
                ttsProvider.addSpeak(createSpeakItem(readingEvents.valueAt(i))); // 全て送る。
            }

            // The voice is set to CLASS_NAME before speech starts, so isSpeakingThis holds and the
            // speech listener forwards the resulting states here.
            ttsProvider.setVoice(CLASS_NAME);
            ttsProvider.startSpeak();
            state = State.READING;
        }
    }

    /**
     * Does not finish the reading session; audio focus, the phone listener and the event map are
     * released only by finishReading.
     */
    public void dispose() {
        if (!disposed) {
            disposed = true;

            // イベントバス登録解除
            BusProvider.getBus().unregister(this);

            eventProvider.removeListener(this);
            eventProvider.dispose();
            ttsProvider.removeListener(speechListener);
        }
    }

    /**
     * Runs once per session until finishReading clears prepared. It starts the call listener and
     * turns off the auto-read controller, then either reads at once or first changes the device
     * function.
     */
    public void prepareReading() {
        if (!prepared) {
            prepared = true;
            state = State.PREPARED;
            startCallListener();
            resetDeviceState();

            final SourceId currentSourceId = getCurrentSourceId();

            // getCurrentSourceId returns null for an unknown source, which also takes the
            // function-change branch.
            if (currentSourceId == SourceId.READING_OUT) {
                startReadingNow();
            } else {
                final TdmFunction readingFunction = findReadingFunction();
                changeFunctionAndRead(readingFunction);
            }
        }
    }

    /**
     * With stopReading true, the device is also told to stop reading. Cancellation from the UI or
     * by command, TTS errors and onSpeechIdle pass true; function change, incoming calls and
     * inactivation pass false.
     */
    public void finishReading(final boolean stopReading) {
        if (isPrepared()) {
            prepared = false;

            abandonAudioFocus();
            // Queued speech is cancelled after focus is abandoned.
            ttsProvider.cancel();

            if (stopReading) {
                stopDeviceReading();
            }

            stopCallListener();

            // An empty map and key 0 make getCurrentEvent return null and hasRemainingEvent return
            // false until new events arrive.
            readingEvents = new SparseArrayCompat<>(0);
            currentKey = 0;
            state = State.IDLE;
        }
    }

    /**
     * Stores sender, subject and body under text keys 0, 1 and 2 of one item per event.
     */
    private static TextToSpeechProvider.SpeakItem createSpeakItem(final ReadingEvent readingEvent) {
        final TextToSpeechProvider.SpeakItem item = new TextToSpeechProvider.SpeakItem();
        item.put(0, readingEvent.getFrom());
        item.put(1, readingEvent.getSubject());
        item.put(2, readingEvent.getBody());
        return item;
    }

    /**
     * Ringing and off-hook both count as an active call; only the idle state does not.
     */
    private static boolean isCallActive() {
        final TelephonyManager telephonyManager =
                (TelephonyManager) SongPal.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        final int callState = telephonyManager.getCallState();
        return callState == TelephonyManager.CALL_STATE_OFFHOOK
                || callState == TelephonyManager.CALL_STATE_RINGING;
    }

    private void resetDeviceState() {
        deviceModel.getControllers().getAutoReadController().setEnabled(false);
    }

    private void stopDeviceReading() {
        deviceModel.getControllers().getReadingController().stopReading();
    }

    /**
     * New events are dropped unstored during a call, before TTS is ready, or when SmartExtras
     * reading is turned off in settings. Otherwise mail reading and speech recognition are
     * stopped, the map is replaced and currentKey points at its first key.
     */
    @Override
    public void onNewSmartExtrasEvents(final List<SmartExtrasEvent> smartExtrasEvents) {
        if (!isCallActive() && ttsProvider.isReady() && AppSettingsPreference.isSmartExtrasReadingEnabled()) {
            state = State.IDLE;

            final MailController mailController = deviceModel.getControllers().getMailController();
            if (mailController.isReading()) {
                mailController.stopReading();
            }

            final SpeechRecognitionController speechRecognitionController =
                    deviceModel.getControllers().getSpeechRecognitionController();
            if (speechRecognitionController.isRecognizing()) {
                speechRecognitionController.stop();
            }

            readingEvents = buildReadingEvents(SongPal.getInstance(), smartExtrasEvents);
            // For a non-empty list this is key 1, the first event.
            currentKey = readingEvents.keyAt(0);

            // When a session is already prepared, the queued speech is cancelled but the new
            // events are not queued here. Otherwise mail is disabled and the reading activity is
            // opened.
            if (isPrepared()) {
                ttsProvider.cancel();
            } else {
                deviceModel.getControllers().getMailController().setEnabled(false);
                startReadingActivity(SongPal.getInstance(), deviceModel.getDevice().getId());
            }
        }
    }

    /**
     * Takes the first TDM dashboard panel whose source is READING_OUT with type MAIL_READ. If
     * there is none, it builds such a function with the tandem's source number and output channel
     * 0.
     */
    private TdmFunction findReadingFunction() {
        final List<DashboardPanel> panels = deviceModel.getDashboard().getPanels();

        TdmFunction readingFunction = null;
        for (DashboardPanel panel : panels) {
            if (panel instanceof TdmDashboardPanel) {
                final TdmDashboardPanel tdmPanel = (TdmDashboardPanel) panel;
                final TdmFunction function = tdmPanel.getFunction();
                if (SourceId.fromByteCode(function.getSourceId()) == SourceId.READING_OUT) {
                    if (function.getReadingOutFunctionType() == ReadingOutFunctionType.MAIL_READ) {
                        readingFunction = function;
                        break;
                    }
                }
            }
        }

        if (readingFunction == null) {
            readingFunction = new TdmFunction(SourceId.READING_OUT.byteCode(),
                    SourceNumberUtil.getSourceNumber(deviceModel.getDevice().getTandem()),
                    ReadingOutFunctionType.MAIL_READ);
            readingFunction.setOutputChannel((byte) 0);
        }

        return readingFunction;
    }

    /**
     * デバイスにFunction切り替えコマンドを発行する
     */
    private void changeFunctionAndRead(final TdmFunction function) {
        // Without a tandem nothing is sent, and prepared stays true with no speech started.
        final Tandem tandem = deviceModel.getDevice().getTandem();
        if (tandem != null) {
            final ChangeFunction changeFunction = ChangeFunction.create(tandem);

            // The function change blocks for its result, so it runs on a worker thread;
            // startReadingNow then also runs on that thread.
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    SpLog.info(TAG, "WILL CHANGE FUNCTION : srcId = " + function.getSourceId() + " : srcNum = "
                            + function.getSourceNumber() + " : output channel = " + function.getOutputChannel());
                    final boolean result = changeFunction
                            .execute(0, function.getSourceId(), function.getSourceNumber(),
                                    function.getFunctionType(), function.getOutputChannel());
                    if (!result) {
                        onFunctionChangeFailed();
                    } else {
                        startReadingNow();
                    }
                }
            });
        }
    }

    /**
     * デバイスの出力先Functionにあわせて、音声読み上げ開始。
     */
    void startReadingNow() {
        // Sends the SMART_EX_NOTIFY speech status, then starts speaking; both payloads are sent
        // asynchronously through sendPayload.
        final SpeechStatus speechStatus = createSpeechStatus();
        sendPayload(speechStatus);
        startSpeaking();
    }

    private static SpeechStatus createSpeechStatus() {
        final SpeechStatus status = new SpeechStatus();
        status.setType(SpeechStatus.SpeechStatusType.SMART_EX_NOTIFY);
        return status;
    }

    /**
     * Functionの切り替えに失敗した場合。
     */
    void onFunctionChangeFailed() {
        // Only logs, so the session stays prepared until something calls finishReading.
        SpLog.warn(TAG, "Failed changing to a reading function!");
    }

    boolean isSpeakingThis() {
        return CLASS_NAME.equals(ttsProvider.getVoice());
    }

    /**
     * Events for other devices are ignored. For this device the session ends without stopping the
     * device, listeners are told, and then the controller unregisters itself.
     */
    @Subscribe
    public void onDeviceFunctionInactivated(final DeviceFunctionInactivatedEvent event) {
        if (event.getDeviceId().equals(deviceModel.getDevice().getId())) {
            if (isPrepared()) {
                finishReading(false);
            }

            for (SmartExtrasEventReadingControllerListener listener : listeners) {
                listener.onFunctionInactivated();
            }

            dispose();
        }
    }

    @Subscribe
    public void onReadingCanceled(final ReadingCancelEvent event) {
        // Cancellation from the UI or by command also stops reading on the device. Function change
        // and incoming calls end only the local session.
        if (isPrepared()) {
            switch (event.getCause()) {
                case CANCEL_FROM_UI:
                case CANCEL_COMMAND_RECEIVED:
                    finishReading(true);
                    break;
                case FUNCTION_CHANGED:
                case PHONE_INCOMING:
                    finishReading(false);
                    break;
            }
        }
    }

    /**
     * 読み上げのキューがなくなった
     */
    void onSpeechIdle() {
        // With no listener attached, the controller ends the session itself and stops device
        // reading; otherwise the listeners are told and decide what to do.
        if (listeners.isEmpty()) {
            finishReading(true);
        } else {
            notifyReadingCompleted();
        }
    }

    /**
     * 読み上げのキューが進行した
     */
    void onSpeechState(final TextToSpeechProvider.StateInfo info) {
        // Item numbers are used directly as keys. For example, with currentKey 1 and the TTS
        // reporting item 2 with text, the key becomes 2, event 2 is marked read, its SpeechInfo is
        // sent and listeners are notified. The same item number again changes nothing.
        if (info.getText() != null && currentKey != 0 && info.getItemNumber() != currentKey) {
            // reset current key
            setCurrentKey(info.getItemNumber());
            final ReadingEvent event = getCurrentEvent();
            // If the item number is not a key, nothing is marked or sent, but listeners are still
            // notified.
            if (event != null) {
                event.markAsRead();
                sendPayload(createSpeechInfo(event));
            }
            notifyEventChanged();
        }
    }

    /**
     * 読み上げ時にエラーが発生した場合。
     * @param error エラーの種類
     */
    void onSpeechError(final TextToSpeechProvider.ErrorInfo error) {
        // Any TTS error ends the session and also stops reading on the device.
        SpLog.warn(TAG, "TTS error! " + error);
        finishReading(true);
    }

    private void startCallListener() {
        if (!telephonyListening) {
            final TelephonyManager telephonyManager =
                    (TelephonyManager) SongPal.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // Ringing or off-hook posts a PHONE_INCOMING cancel on the bus; onReadingCanceled then
            // ends the session without stopping device reading.
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(final int state, final String incomingNumber) {
                    if (state == TelephonyManager.CALL_STATE_RINGING
                            || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        BusProvider.getBus().post(new ReadingCancelEvent(
                                ReadingCancelEvent.CancelCause.PHONE_INCOMING));
                    }
                }
            };
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            telephonyListening = true;
        }
    }

    private void stopCallListener() {
        if (telephonyListening) {
            // The flag is cleared first, so a repeated call does nothing.
            telephonyListening = false;
            final TelephonyManager telephonyManager =
                    (TelephonyManager) SongPal.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
    }

    private static void startReadingActivity(final Context context,
            final DeviceId deviceId) {
        // NEW_TASK is needed because the context passed in is the application, not an activity.
        // CLEAR_TOP brings an existing instance of the activity to the front, and the device id
        // goes in the "TARGET_DEVICE" extra.
        context.startActivity(new Intent(context, SmartExtrasEventReadingActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .putExtra("TARGET_DEVICE", deviceId));
    }

    private SourceId getCurrentSourceId() {
        SourceId currentSourceId = null;
        final int sourceId = deviceModel.getStatus().getTandemStatus().getCurrentSourceId();
        // A negative id, or a code that fromByteCode rejects with NumberFormatException, leaves
        // the result null.
        if (sourceId >= 0) {
            try {
                currentSourceId = SourceId.fromByteCode((byte) sourceId);
            } catch (NumberFormatException ignore) {
            }
        }
        return currentSourceId;
    }

    private void notifyEventChanged() {
        for (SmartExtrasEventReadingControllerListener listener : listeners) {
            listener.onEventChanged();
        }
    }

    private void notifyReadingCompleted() {
        for (SmartExtrasEventReadingControllerListener listener : listeners) {
            listener.onReadingCompleted();
        }
    }

    /**
     * Sends fire-and-forget on a worker thread: failures are only logged, and without a tandem the
     * payload is dropped.
     */
    private void sendPayload(final Payload payload) {
        final Tandem tandem = deviceModel.getDevice().getTandem();
        if (tandem != null) {
            ThreadProvider.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        tandem.send(payload);
                    } catch (InterruptedException | IOException e) {
                        SpLog.error(TAG, e);
                    }
                }
            });
        }
    }

    private void requestAudioFocus() {
        // A new listener is made for each request, and abandonAudioFocus must hand back this same
        // instance.
        audioFocusListener = new LocalAudioFocusChangeListener();
        AudioUtil.requestAudioFocus(SongPal.getInstance(), audioFocusListener);
    }

    private void abandonAudioFocus() {
        AudioUtil.abandonAudioFocus(SongPal.getInstance(), audioFocusListener);
        audioFocusListener = null;
    }
}

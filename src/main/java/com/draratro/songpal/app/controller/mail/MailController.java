/*
 * Coordinates reading a received text message aloud on a connected Tandem device and replying to
 * it by voice. A SpeechTriggerReceiver, registered by updateProtocols once a Tandem protocol
 * appears, delivers messages to onMailReceived, which stops competing readers and opens the
 * reading screen. prepareReply then switches the device to its reading-out source and queues
 * sender and body on the shared text-to-speech provider. The reply path runs through
 * startReplyFlow, startMailReply, readReply and sendMail, which sends the chosen canned text by
 * SMS. Progress reaches the device as SpeechStatus payloads, and call or bus cancel events end the
 * session through finishReply or handleReplyFinished.
 */
package com.draratro.songpal.app.controller.mail;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.draratro.songpal.R;
import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.SpeechTriggerReceiver;
import com.draratro.songpal.app.SpeechTriggerReceiverListener;
import com.draratro.songpal.app.controller.funcselection.DashboardPanel;
import com.draratro.songpal.app.controller.funcselection.TdmDashboardPanel;
import com.draratro.songpal.app.controller.smartextras.SmartExtrasEventReadingController;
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
import com.draratro.songpal.app.view.ev.EvPermissionUtil;
import com.draratro.songpal.app.view.speech.MailReadingActivity;
import com.draratro.songpal.app.view.speech.SpeechRecognitionActivity;
import com.draratro.songpal.foundation.Protocol;
import com.draratro.songpal.util.ThreadProvider;
import com.draratro.songpal.tandemfamily.message.tandem.Payload;
import com.draratro.songpal.tandemfamily.message.tandem.command.SpeechStatus;
import com.draratro.songpal.tandemfamily.message.tandem.param.SourceId;
import com.draratro.songpal.tandemfamily.tandem.Tandem;
import com.draratro.songpal.util.SpLog;
import com.draratro.songpal.util.TextUtils;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MailController implements SpeechTriggerReceiverListener {

    /**
     * IDLE means a session can start and PREPARED follows the device function setup. READING is
     * set once sender and body are queued. FINISHED is set by finishReply after reading had
     * started, and canReadMail refuses that state.
     */
    public enum State {
        IDLE,
        PREPARED,
        READING,
        FINISHED
    }

    /**
     * The code of each constant is passed to SpeakItem.addText as the key of a spoken segment and
     * comes back as the text key in MailSpeechListener. A non-null statusType is the status sent
     * to the device; only sender and body have one, so reply segments send nothing.
     */
    private enum ReadingId {
        READ_IN_SENDER(0, SpeechStatus.SpeechStatusType.ADDRESS_READING),
        READ_ID_BODY(1, SpeechStatus.SpeechStatusType.BODY_READING),
        READ_ID_REPLY_NUM(2, null),
        READ_ID_REPLY_TEXT(3, null),
        READ_ID_REPLY_RETRY(4, null),
        READ_ID_REPLY_CANCEL(5, null),
        ;
        int code;
        SpeechStatus.SpeechStatusType statusType;

        ReadingId(int code, SpeechStatus.SpeechStatusType statusType) {
            this.code = code;
            this.statusType = statusType;
        }

        /**
         * Linear search over the six constants; an unknown code returns null, which
         * sendReadingStatus logs and ignores.
         */
        public static ReadingId fromCode(int code) {
            for (ReadingId id : values()) {
                if (id.code == code) {
                    return id;
                }
            }
            return null;
        }
    }

    private static final String logTag = MailController.class.getSimpleName();
    /**
     * Full class name used as the speech voice key; isSpeakingMail compares it with the provider's
     * voice to tell this controller's speech from other speech.
     */
    private static final String className = MailController.class.getName();

    /**
     * Set by handleReplyFinished so the next resetState skips restoring the previous device
     * function; resetState then clears it again.
     */
    private boolean mailSent = false;
    private DeviceModel deviceModel;
    private SpeechTriggerReceiver speechReceiver;
    private boolean speechReceiverRegistered;
    /**
     * True while a reply session runs; onMailReceived and startMailReading then cancel the current
     * speech instead of opening the reading screen.
     */
    private boolean replying;
    /**
     * Latest message from the receiver, kept even when it arrives during a call. replyTarget takes
     * this reference when startMailReply succeeds, so a later message does not change who a reply
     * goes to.
     */
    private Mail receivedMail;
    /**
     * Set when the reading screen is opened and cleared only by reset; finishReply uses it to
     * choose FINISHED over IDLE.
     */
    private boolean readingStarted;
    private boolean phoneListening;
    /**
     * True from opening the reading screen until finishReply; while set, resetState keeps the
     * phone listener and finishReply does its work.
     */
    private boolean readingActive;
    private Mail replyTarget;
    private State state;
    private PhoneStateListener phoneStateListener;
    private MailSpeechListener speechListener;
    private TextToSpeechProvider ttsProvider;
    private List<MailControllerListener> listeners;
    /**
     * Canned reply texts set by the caller; the indexes given to readReply and sendMail are
     * zero-based into this list.
     */
    private ArrayList<String> replyTexts;

    public MailController(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
        speechReceiverRegistered = false;
        replying = false;
        receivedMail = null;
        readingStarted = false;
        phoneListening = false;
        readingActive = false;
        state = State.IDLE;
        speechListener = new MailSpeechListener(this);
        // The speech listener is handed to the shared text-to-speech manager here; reset removes
        // it and releases the manager.
        ttsProvider = TextToSpeechManager.getInstance(SongPal.getInstance(), speechListener);
        listeners = new ArrayList<>();
        replyTexts = new ArrayList<>();
    }

    /**
     * Unregisters the speech receiver, detaches from and releases the text-to-speech manager,
     * stops phone listening and clears every controller listener.
     */
    public void reset() {
        if (speechReceiverRegistered) {
            speechReceiverRegistered = false;
            SongPal.getInstance().unregisterReceiver(speechReceiver);
            speechReceiver.removeListener(this);
            speechReceiver = null;
        }

        ttsProvider.removeListener(speechListener);
        TextToSpeechManager.release();

        speechReceiverRegistered = false;
        replying = false;
        receivedMail = null;
        readingStarted = false;
        unregisterPhoneStateListener();
        state = State.IDLE;
        listeners.clear();
    }

    @Override
    public void onMailReceived(Mail mail) {
        // Messages are ignored, and not even stored, when there is no Tandem link or the device
        // lacks reading-out capability.
        if (!isReadingSupported()) {
            return;
        }

        // Stored before the call check, so a message arriving during a call can still be read
        // later through startMailReading.
        receivedMail = mail;

        TelephonyManager tm = (TelephonyManager) SongPal.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

        // Reading starts only when the phone is neither off-hook nor ringing; otherwise the method
        // ends with the message stored.
        if (tm.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK
                && tm.getCallState() != TelephonyManager.CALL_STATE_RINGING) {

            if (!ttsProvider.isReady()) {
                return;
            }

            if (!AppSettingsPreference.isMailReadingEnabled()) {
                return;
            }

            // Registering the phone listener meets prepareReply's precondition, and makes a later
            // incoming call post a cancel event.
            state = State.IDLE;
            registerPhoneStateListener();

            // A pending reply is marked finished first, setting mailSent and notifying listeners,
            // so the new message takes over the session.
            if (hasMailToReply()) {
                handleReplyFinished();
            }

            // Any running event reading and speech recognition are stopped so that mail reading
            // starts alone.
            SmartExtrasEventReadingController smartExtrasEventReadingController =
                    deviceModel.getControllers().getSmartExtrasEventReadingController();
            if (smartExtrasEventReadingController.isReading()) {
                smartExtrasEventReadingController.stopReading(false);
            }

            SpeechRecognitionController speechRecognitionController =
                    deviceModel.getControllers().getSpeechRecognitionController();
            if (speechRecognitionController.isRecognizing()) {
                speechRecognitionController.stopRecognition();
            }

            if (!replying) {
                startMailReadingActivity();
                readingStarted = true;
                readingActive = true;

            } else {
                // During a reply the current speech is cancelled. handleReplyFinished leaves
                // replyTarget set, so hasMailToReply is still true here, and clearing replying
                // lets startMailReading open the reading screen for the new message.
                ttsProvider.cancel();
                if (hasMailToReply()) {
                    replying = false;
                    startMailReading();
                }
            }

        }
    }

    private void onFunctionChangeFailed() {
    }

    /**
     * True when the phone is ringing or off-hook.
     */
    private boolean isCallActive() {
        TelephonyManager telephonyManager = (TelephonyManager)
                SongPal.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
    }

    private void registerPhoneStateListener() {
        if (!phoneListening) {
            TelephonyManager tm = (TelephonyManager)
                    SongPal.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // Posts PHONE_INCOMING on the bus when a call rings or is answered, and
            // onReadingCanceled then ends the session. The phoneListening flag keeps a single
            // listener registered.
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String incomingNumber) {
                    if (state == TelephonyManager.CALL_STATE_RINGING
                            || state == TelephonyManager.CALL_STATE_OFFHOOK) {
                        BusProvider.getBus().post(
                                new ReadingCancelEvent(ReadingCancelEvent.CancelCause.PHONE_INCOMING));
                    }
                }
            };
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            phoneListening = true;
        }
    }

    /**
     * LISTEN_NONE detaches the same listener instance that was registered, which is why the field
     * is cleared only afterwards.
     */
    private void unregisterPhoneStateListener() {
        if (phoneListening) {
            phoneListening = false;
            TelephonyManager tm = (TelephonyManager)
                    SongPal.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
    }

    /**
     * Returns null when the status reports a negative code or the byte matches no SourceId. The
     * int is narrowed to a byte first, so codes above 127 become negative bytes.
     */
    private SourceId getCurrentSourceId() {
        int tmpCode = deviceModel.getStatusModel().getTandemStatus().getCurrentSourceIdCode();
        byte currentSourceIdCode;
        SourceId currentSourceId = null;
        if (tmpCode >= 0) {
            currentSourceIdCode = (byte) tmpCode;

            try {
                currentSourceId = SourceId.fromByteCode(currentSourceIdCode);
            } catch (NumberFormatException e) {
                // NOP
            }
        }

        return currentSourceId;
    }

    /**
     * Listeners run on the calling thread; when called from changeFunctionForReply that is a
     * worker thread.
     */
    private void notifyReplyPrepared() {
        for (MailControllerListener listener : listeners) {
            listener.onReplyPrepared();
        }
    }

    private void notifyMailSent() {
        for (MailControllerListener listener : listeners) {
            listener.onMailSent();
        }
    }

    /**
     * Builds a one-segment item for the retry prompt. Null means addText refused the text, and
     * speakRetryPrompt then speaks nothing.
     */
    private TextToSpeechProvider.SpeakItem createRetryItem() {
        TextToSpeechProvider.SpeakItem item = new TextToSpeechProvider.SpeakItem();
        item.setType(1);
        String text = SongPal.getInstance().getString(R.string.sms_speech_reply_retry);
        if (!item.addText(ReadingId.READ_ID_REPLY_RETRY.code, text)) {
            return null;
        }

        return item;
    }

    private TextToSpeechProvider.SpeakItem createCancelItem() {
        TextToSpeechProvider.SpeakItem item = new TextToSpeechProvider.SpeakItem();
        item.setType(1);
        String text = SongPal.getInstance().getString(R.string.sms_speech_reply_cancel);
        if (!item.addText(ReadingId.READ_ID_REPLY_CANCEL.code, text)) {
            return null;
        }

        return item;
    }

    /**
     * Setting the voice to the class name marks the item as mail speech, so MailSpeechListener
     * handles its callbacks.
     */
    private void speak(TextToSpeechProvider.SpeakItem item) {
        ttsProvider.setVoice(className);
        ttsProvider.addSpeak(item);
    }

    /**
     * Returns silently without a Tandem link. The function change runs on a worker thread; on
     * success reading is queued as a further task through readMailOnThread, and on failure nothing
     * else happens.
     */
    private void changeFunctionAndRead(final TdmFunction function) {
        Tandem tandem = deviceModel.getDevice().getTandem();
        if (tandem == null) {
            return;
        }

        final ChangeFunction changeFunction = ChangeFunction.create(tandem);

        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                SpLog.info(logTag,
                        "WILL CHANGE FUNCTION : srcId = " + function.getSourceId() + " : srcNum = "
                                + function.getSourceNumber() + " : output channel = " + function.getOutputChannel());

                if (!changeFunction.execute(0, function.getSourceId(),
                        function.getSourceNumber(), function.getSubNumber(), function.getOutputChannel())) {
                    onFunctionChangeFailed();
                } else {
                    readMailOnThread();
                }
            }
        });
    }

    /**
     * Sends on a worker thread at normal priority; send errors are only logged, so callers get no
     * result.
     */
    private void sendPayload(final Payload payload) {
        final Tandem tandem = deviceModel.getDevice().getTandem();
        if (tandem == null) {
            return;
        }

        ThreadProvider.execute(ThreadProvider.Priority.NORMAL, new Runnable() {
            @Override
            public void run() {
                try {
                    tandem.send(payload);

                } catch (InterruptedException e) {
                    SpLog.error(logTag, e);
                } catch (IOException e) {
                    SpLog.error(logTag, e);
                }
            }
        });
    }

    /**
     * Same function change as changeFunctionAndRead. On success the device is told a reply is
     * being made, the state becomes PREPARED and listeners get onReplyPrepared, all on the worker
     * thread.
     */
    private void changeFunctionForReply(final TdmFunction function) {
        Tandem tandem = deviceModel.getDevice().getTandem();
        if (tandem == null) {
            return;
        }

        final ChangeFunction changeFunction = ChangeFunction.create(tandem);

        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                SpLog.info(logTag,
                        "WILL CHANGE FUNCTION : srcId = " + function.getSourceId() + " : srcNum = "
                                + function.getSourceNumber() + " : output channel = " + function.getOutputChannel());

                if (!changeFunction.execute(0, function.getSourceId(),
                        function.getSourceNumber(), function.getSubNumber(), function.getOutputChannel())) {
                    onFunctionChangeFailed();
                } else {
                    SpeechStatus payload = new SpeechStatus();
                    payload.setStatusType(SpeechStatus.SpeechStatusType.REPLY_MAKING);
                    sendPayload(payload);

                    state = State.PREPARED;
                    notifyReplyPrepared();
                }
            }
        });
    }

    /**
     * Maps a spoken text key to a device status. For example, key 0 gives ADDRESS_READING, while
     * key 3 (reply text) has no status, so nothing is sent.
     */
    private void sendReadingStatus(int readingId) {
        ReadingId id = ReadingId.fromCode(readingId);
        if (id == null) {
            SpLog.debug(logTag, "readingId is Unknown");
            return;
        }

        SpeechStatus.SpeechStatusType type = id.statusType;
        if (type == null) {
            SpLog.debug(logTag, "SpeechStatusType is null : " + id);
            return;
        }

        SpeechStatus payload = new SpeechStatus();
        payload.setStatusType(type);
        sendPayload(payload);
    }

    /**
     * Reply items speak the one-based number, then the text. For idx 0 with texts ["Yes", "No"] it
     * queues "1", then "Yes". A negative or out-of-range idx, or an empty list, gives null.
     */
    private TextToSpeechProvider.SpeakItem createReplyItem(int idx) {
        TextToSpeechProvider.SpeakItem item = new TextToSpeechProvider.SpeakItem();
        item.setType(1);
        List<String> texts = getReplyTexts();
        if (texts.isEmpty()) {
            return null;
        }

        if (idx < 0) {
            return null;
        }

        if (texts.size() <= idx) {
            return null;
        }

        if (!item.addText(ReadingId.READ_ID_REPLY_NUM.code, String.valueOf(idx + 1))) {
            return null;
        }

        if (!item.addText(ReadingId.READ_ID_REPLY_TEXT.code, texts.get(idx))) {
            return null;
        }

        return item;
    }

    /**
     * No Tandem link counts as unsupported; otherwise the device's reading-out capability decides.
     */
    private boolean isReadingSupported() {
        Tandem tandem = deviceModel.getDevice().getTandem();
        boolean isReadingSupported;
        if (tandem != null) {
            isReadingSupported = tandem.getCapability().readingOut.isSupported();
        } else {
            isReadingSupported = false;
        }

        return isReadingSupported;
    }

    /**
     * Duplicates are ignored, so each listener is notified once per event.
     */
    public void addListener(MailControllerListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(MailControllerListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }

    /**
     * When a Tandem protocol over Bluetooth or IP first appears, this registers the receiver,
     * initializes speech and subscribes to the bus. When Tandem goes away, only the receiver is
     * unregistered.
     */
    public void updateProtocols(Set<Protocol> protocols) {
        boolean tandemSupported = protocols.contains(Protocol.TANDEM_BT)
                || protocols.contains(Protocol.TANDEM_IP);

        if (!speechReceiverRegistered && tandemSupported) {
            speechReceiver = new SpeechTriggerReceiver();
            speechReceiver.addListener(this);
            SpeechTriggerReceiver.register(SongPal.getInstance(), speechReceiver);
            ttsProvider.initialize();
            speechReceiverRegistered = true;
            BusProvider.getBus().register(this);
        } else if (speechReceiverRegistered && !tandemSupported) {
            speechReceiverRegistered = false;
            SpeechTriggerReceiver.unregister(SongPal.getInstance(), speechReceiver);
            speechReceiver.removeListener(this);
            speechReceiver = null;
        }
    }

    /**
     * Manual entry point. Returns false after requesting permission, after a toast when no message
     * exists, during a call, or when speech is not ready. True means the reading screen was opened
     * or the current reply speech was cancelled.
     */
    public boolean startMailReading() {
        if (!EvPermissionUtil.hasReadingPermission()) {
            EvPermissionUtil.requestPermission();
            return false;
        }

        if (receivedMail == null) {
            showNoMailToast();
            return false;
        }

        TelephonyManager telephonyManager = (TelephonyManager)
                SongPal.getInstance().getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK
                && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_RINGING) {

            if (!ttsProvider.isReady()) {
                return false;
            }

            // Resetting to IDLE and registering the phone listener make prepareReply callable
            // afterwards.
            state = State.IDLE;
            registerPhoneStateListener();

            if (!replying) {
                startMailReadingActivity();
                readingStarted = true;
                readingActive = true;

            } else {
                ttsProvider.cancel();
            }

            return true;
        }

        return false;
    }

    private void startMailReadingActivity() {
        Context context = SongPal.getInstance();
        Intent intent = new Intent();
        intent.setClass(context, MailReadingActivity.class);
        // Started from the application context, which requires NEW_TASK; CLEAR_TOP removes
        // activities above an existing reading screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("TARGET_DEVICE", deviceModel.getDevice().getId());
        context.startActivity(intent);
    }

    private void showNoMailToast() {
        Toast toast = Toast.makeText(SongPal.getInstance(), R.string.sms_speech_reading_msg_no_mail, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * After the permission, message, call and speech checks, this fixes replyTarget to the current
     * message. Speech recognition for the reply is opened only when isRetry is true; otherwise it
     * returns true without starting anything.
     */
    public boolean startMailReply(boolean isRetry) {
        if (!EvPermissionUtil.hasReplyPermission()) {
            SpLog.debug(logTag, "startMailReply : not allowed permission");
            EvPermissionUtil.requestPermission();
            return false;
        }

        if (receivedMail == null) {
            SpLog.debug(logTag, "startMailReply : not received");
            showNoMailToast();
            return false;
        }

        if (isCallActive()) {
            SpLog.debug(logTag, "startMailReply : phone calling");
            return false;
        }

        if (!ttsProvider.isReady()) {
            SpLog.debug(logTag, "startMailReply : can't speech");
            return false;
        }

        replyTarget = receivedMail;

        if (isRetry) {
            Context context = SongPal.getInstance();
            Intent intent = new Intent();
            intent.setClass(context, SpeechRecognitionActivity.class);
            intent.setAction("com.draratro.songpal.action.ACTION_SMS_REPLY");
            intent.putExtra("TARGET_DEVICE", deviceModel.getDevice().getId());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        }

        return true;
    }

    /**
     * Requires a registered phone listener, as set up by onMailReceived, startMailReading or
     * startReplyFlow, and throws IllegalStateException otherwise. Returns false unless the state
     * is IDLE.
     */
    public boolean prepareReply() {
        if (!phoneListening) {
            throw new IllegalStateException("ReadingCancelEvent has not been observed!");
        }

        if (state != State.IDLE) {
            return false;
        }
        replying = true;

        // The reading-out controller is deactivated before the device source may change.
        deviceModel.getControllers().getReadingOutController().setActive(false);

        SourceId currentSourceId = getCurrentSourceId();
        // Off the reading-out source, the dashboard's reading-out panel of type MAIL_READ is used,
        // or else a default function with the device's source number and output channel 0. Reading
        // then waits for the function change.
        if (currentSourceId != SourceId.READING_OUT) {
            TdmFunction function = null;
            for (DashboardPanel panel : deviceModel.getDashboard().getPanels()) {
                if (!(panel instanceof TdmDashboardPanel)) {
                    continue;
                }

                TdmFunction candidate = ((TdmDashboardPanel) panel).getFunction();
                if (SourceId.fromByteCode(candidate.getSourceId()) != SourceId.READING_OUT) {
                    continue;
                }

                if (candidate.getReadingOutFunctionType() == ReadingOutFunctionType.MAIL_READ) {
                    function = candidate;
                    break;
                }
            }
            if (function == null) {
                byte readingOutSrcId = SourceId.READING_OUT.byteCode();
                int srcNum = SourceNumberUtil.getSourceNumber(deviceModel.getDevice().getTandem());
                function = new TdmFunction(readingOutSrcId, srcNum);
                function.setOutputChannel((byte) 0);
            }

            changeFunctionAndRead(function);
        } else {
            // Already on reading-out, so reading starts at once on this thread.
            readMail();
        }

        state = State.PREPARED;
        return true;
    }

    private void readMailOnThread() {
        ThreadProvider.execute(new Runnable() {
            @Override
            public void run() {
                readMail();
            }
        });
    }

    /**
     * Queues the sender display name and then the body as one speak item, marks the message read
     * and starts speaking. With no message stored, a blank Mail supplies empty sender and body
     * texts.
     */
    public void readMail() {

        Mail readingMail;

        if (receivedMail == null) {
            // Fallback for message nullity while reading
            readingMail = new Mail(null, null);
        } else {
            readingMail = receivedMail;
        }

        TextToSpeechProvider.SpeakItem item = new TextToSpeechProvider.SpeakItem();

        item.addText(ReadingId.READ_IN_SENDER.code, readingMail.getDisplayName());
        item.addText(ReadingId.READ_ID_BODY.code, readingMail.getBody());

        ttsProvider.setVoice(MailController.class.getName());
        ttsProvider.addSpeak(item);

        // Marked read when queued, before speech ends, so hasUnreadMail and canReadMail turn false
        // at once.
        readingMail.markRead();

        ttsProvider.startSpeak();

        state = State.READING;
    }

    public boolean hasUnreadMail() {
        return receivedMail != null && !receivedMail.isRead();
    }

    /**
     * Stays false after a session that finished with reading started, until some path sets the
     * state back to IDLE.
     */
    public boolean canReadMail() {
        return AppSettingsPreference.isMailReadingEnabled()
                && receivedMail != null && !receivedMail.isRead()
                && state != State.FINISHED;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show up in readReply and
     * sendMail.
     */
    public void setReplyTexts(ArrayList<String> replyTexts) {
        this.replyTexts = replyTexts;
    }

    public void clearReplyTexts() {
        replyTexts = new ArrayList<>();
    }

    public ArrayList<String> getReplyTexts() {
        return replyTexts;
    }

    /**
     * Returns false when the device is already on reading-out. Otherwise it starts a reply session
     * with a MAIL_REPLY panel or the default function, and readiness arrives later through
     * onReplyPrepared.
     */
    public boolean startReplyFlow() {
        if (!phoneListening) {
            registerPhoneStateListener();
        }

        SourceId currentSourceId = getCurrentSourceId();
        if (currentSourceId == SourceId.READING_OUT) {
            return false;
        }

        state = State.IDLE;
        replying = true;

        TdmFunction function = null;
        for (DashboardPanel panel : deviceModel.getDashboard().getPanels()) {
            if (!(panel instanceof TdmDashboardPanel)) {
                continue;
            }

            TdmFunction candidate = ((TdmDashboardPanel) panel).getFunction();
            if (SourceId.fromByteCode(candidate.getSourceId()) != SourceId.READING_OUT) {
                continue;
            }

            if (candidate.getReadingOutFunctionType() == ReadingOutFunctionType.MAIL_REPLY) {
                function = candidate;
                break;
            }
        }
        if (function == null) {
            byte readingOutSrcId = SourceId.READING_OUT.byteCode();
            int srcNum = SourceNumberUtil.getSourceNumber(deviceModel.getDevice().getTandem());
            function = new TdmFunction(readingOutSrcId, srcNum);
            function.setOutputChannel((byte) 0);
        }

        changeFunctionForReply(function);
        return true;
    }

    /**
     * The prompt is queued first; if speech is already running, that speech is cancelled instead
     * of starting again.
     */
    public void speakRetryPrompt() {
        TextToSpeechProvider.SpeakItem item = createRetryItem();
        if (item != null) {
            speak(item);
            if (isSpeaking()) {
                ttsProvider.cancel();
            } else {
                ttsProvider.startSpeak();
            }
        }
    }

    public void speakCancelPrompt() {
        TextToSpeechProvider.SpeakItem item = createCancelItem();
        if (item != null) {
            speak(item);
            if (isSpeaking()) {
                ttsProvider.cancel();
            } else {
                ttsProvider.startSpeak();
            }
        }
    }

    /**
     * Speaks the reply text at idx with the same queue-then-start-or-cancel step as the prompts.
     */
    public void readReply(int idx) {
        TextToSpeechProvider.SpeakItem item = createReplyItem(idx);
        if (item != null) {
            speak(item);
            if (isSpeaking()) {
                ttsProvider.cancel();
            } else {
                ttsProvider.startSpeak();
            }
        }
    }

    /**
     * Sends the reply text at idx by SMS to replyTarget's address. Returns false for no target, an
     * empty address, a bad index or an empty text.
     */
    public boolean sendMail(int idx) {
        SpLog.debug(logTag, "sendMail index : " + idx);
        try {
            if (replyTarget == null) {
                return false;
            }

            if (TextUtils.isEmpty(replyTarget.getAddress())) {
                return false;
            }

            List<String> texts = getReplyTexts();
            if (texts.isEmpty()) {
                return false;
            }

            if (idx < 0) {
                return false;
            }

            if (texts.size() <= idx) {
                return false;
            }

            String text = texts.get(idx);
            if (TextUtils.isEmpty(text)) {
                return false;
            }

            SmsManager.getDefault().sendTextMessage(replyTarget.getAddress(), null, text, null, null);
            return true;

        } finally {
            // Runs on every return, including failed checks, so listeners always see the send step
            // end.
            notifyMailSent();
        }
    }

    /**
     * When nothing is speaking, listeners get onSpeechIdle directly, the same callback
     * MailSpeechListener sends for the idle state.
     */
    public void stopSpeech() {
        if (ttsProvider != null) {
            if (isSpeaking()) {
                ttsProvider.cancel();
            } else {
                notifySpeechIdle();
            }
        }
    }

    /**
     * Ends a reply session by clearing the reply target and texts. The previous device function is
     * restored unless handleReplyFinished set mailSent since the last call. The phone listener
     * stays while the reading screen is active.
     */
    public void resetState() {
        if (!readingActive) {
            unregisterPhoneStateListener();
        }

        state = State.IDLE;
        replying = false;
        replyTarget = null;
        clearReplyTexts();

        if (!mailSent) {
            deviceModel.getControllers().getFunctionController().restorePreviousFunction();
        }
        mailSent = false;
    }

    public boolean hasMailToReply() {
        return replyTarget != null;
    }

    /**
     * Marks the reply as done so the next resetState keeps the current function, then notifies
     * listeners; replyTarget stays set.
     */
    public void handleReplyFinished() {
        mailSent = true;

        notifyMailSent();
    }

    @Subscribe
    public void onDeviceFunctionInactivated(DeviceFunctionInactivatedEvent event) {
        // Only events for this controller's device count. Reply data is dropped, listeners are
        // told, an active session is finished without restoring the function, and the bus
        // subscription is removed.
        if (deviceModel.getDevice().getId().equals(event.getDeviceId())) {
            replyTarget = null;
            clearReplyTexts();
            for (MailControllerListener listener : listeners) {
                listener.onDeviceInactivated();
            }

            if (readingActive) {
                finishReply(false);
            }

            BusProvider.getBus().unregister(this);
        }
    }

    @Subscribe
    public void onReadingCanceled(ReadingCancelEvent event) {
        ReadingCancelEvent.CancelCause cause = event.getCause();
        // On a call or function change, a pending reply is finished without restoring the
        // function; otherwise finishReply ends the session without restoring. On a UI or device
        // cancel, listeners hear onMailSent but mailSent stays false, so resetState restores;
        // otherwise finishReply may restore.
        switch (cause) {
            case PHONE_INCOMING:
            case FUNCTION_CHANGED:
                if (hasMailToReply()) {
                    handleReplyFinished();
                } else {
                    finishReply(false);
                }
                break;
            case CANCEL_FROM_UI:
            case CANCEL_COMMAND_RECEIVED:
                if (hasMailToReply()) {
                    notifyMailSent();
                } else {
                    finishReply(true);
                }
                break;
        }
    }

    /**
     * Does nothing unless reading is active. Cancels speech and restores the previous function
     * only when a reply is in progress and retryCurrentFunction is true. Then it stops phone
     * listening and sets FINISHED if reading had started, else IDLE.
     */
    public void finishReply(boolean retryCurrentFunction) {
        if (!readingActive) {
            return;
        }

        ttsProvider.cancel();
        if (replying) {
            if (retryCurrentFunction) {
                deviceModel.getControllers().getFunctionController().restorePreviousFunction();
            }
            replying = false;
        }

        readingActive = false;
        unregisterPhoneStateListener();
        if (readingStarted) {
            state = State.FINISHED;
        } else {
            state = State.IDLE;
        }
    }

    void notifySpeechIdle() {
        for (MailControllerListener listener : listeners) {
            listener.onSpeechIdle();
        }
    }

    /**
     * False when there is no provider; otherwise true only while the provider's voice is this
     * class name.
     */
    boolean isSpeakingMail() {
        if (ttsProvider == null) {
            return false;
        } else {
            return className.equals(ttsProvider.getVoice());
        }
    }

    public boolean isSpeaking() {
        return ttsProvider.isSpeaking();
    }

    public boolean isPrepared() {
        return state == State.PREPARED;
    }

    public Mail getReceivedMail() {
        return receivedMail;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean isSpeechRecognitionActive() {
        return deviceModel.getControllers().getSpeechRecognitionController().isRecognizing();
    }

    void onReadingProgress(int readingId) {
        sendReadingStatus(readingId);
    }

    /**
     * Any speech error ends the session the same way a UI cancel does when no reply target exists.
     */
    void onSpeechError(TextToSpeechProvider.ErrorInfo errorInfo) {

        finishReply(true);
    }
}

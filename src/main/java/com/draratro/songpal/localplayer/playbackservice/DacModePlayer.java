/*
 * Adapts a native DAC-mode engine to the IMediaPlayer interface. Most playback and effect methods
 * here do nothing or return fixed values; the work happens in native code, driven through output
 * blockers, listener registration and connection updates. The constructor initializes the native
 * side, binds the shared audio client, builds an audio focus request and registers a USB state
 * receiver. Native code calls back through jniListener to take or drop audio focus, CPU boost and
 * a wake lock, and to report DAC state. suspendOutput and resumeOutput block on a SynchronousQueue
 * until the matching native callback hands off, and release tears everything down and nulls the
 * context.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.annotation.Keep;

import com.draratro.songpal.localplayer.mediadb.medialib.ScanUtil;
import com.draratro.songpal.localplayer.mediadb.provider.MediaFile;
import com.draratro.songpal.util.SpLog;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * IMediaPlayer interface implementation for DAC mode.
 */
class DacModePlayer implements IMediaPlayer {

    private static final String TAG = "DacModePlayerJava";

    /**
     * Static, so one client is shared by every instance; setAudioClient replaces it for all of
     * them.
     */
    private static IzmAudioClient audioClient = new IzmAudioClient();

    /**
     * aging monitor
     */
    private AgingCounter agingCounter = new AgingCounter();

    private OnChangeListener listener;
    private Context context;
    private final AudioManager audioManager;
    private AudioFocusRequest focusRequest;

    /**
     * Zero-capacity hand-off: the native callback puts a token and suspendOutput or resumeOutput
     * takes it, so each blocker change pairs one callback with one waiting caller.
     */
    private final SynchronousQueue<Object> streamClosingQueue = new SynchronousQueue<>();

    /**
     * Created once and returned as-is by getPlayItemInfo; no code in this class fills it.
     */
    private final PlayItemInfo playItemInfo = new PlayItemInfo();

    /**
     * Ensures nativeEnableReceivingData runs at most once per instance, even though both
     * setOnChangeListener and onAudioClientReady reach enableReceivingDataIfReady.
     */
    private final AtomicBoolean receivingDataEnabled = new AtomicBoolean(false);

    /**
     * Created lazily by boostCpuAndAcquireWakeLock and set back to null by
     * releaseCpuBoostAndWakeLock, so each boost cycle gets a fresh lock.
     */
    private PowerManager.WakeLock wakeLock;

    private DacModeNotification notification;

    @Keep
    private long mNativeInstance;

    @Keep
    private long mNativeListener;

    @Keep
    public interface JniDacModePlayerListener {
        void onError(int error);

        /**
         * Returns an SpAudioResult code to the caller: OK, or AudioFocusRequestFailed when focus
         * is refused on start.
         */
        int onFunctionChanged(boolean start);

        void onOutputBlockerProcessed(int mutualExclusionNotYet, int add);

        void onDacStateChanged(int state);

        void onSetAudioTrackExtraInfo(int bitRatePcm, int samplingRatePcm, int bitsPcm);

    }

    private final JniDacModePlayerListener jniListener = new JniDacModePlayerListener() {
        @Override
        public void onError(int error) {

        }

        @Override
        public int onFunctionChanged(boolean start) {
            SpLog.error(TAG, "onFunctionChanged " + start);
            // On start, focus must be granted first; if it is refused, the method returns early
            // without boosting the CPU or taking the wake lock.
            if (start) {
                if (!requestAudioFocus()) {
                    return NativeConst.SpAudioResult.AudioFocusRequestFailed.getValue();
                }
                MediaButtonControl.noOp(audioClient.getCurrentHeadset());
                // CPU Boost ON
                boostCpuAndAcquireWakeLock();
            } else {
                // On stop, focus is abandoned and the boost and wake lock are released, undoing
                // the start branch.
                abandonAudioFocus();
                // CPU Boost OFF
                releaseCpuBoostAndWakeLock();
            }
            return NativeConst.SpAudioResult.OK.getValue();
        }

        @Override
        public void onOutputBlockerProcessed(int mutualExclusionNotyet, int add) {
            SpLog.error(TAG, "onOutputBlockerProcessed " + mutualExclusionNotyet + " " + add);
            // Only NOTIFY_DROP_REQUIRED unblocks the queue. For an ADD, the native stream closing
            // is awaited first, so suspendOutput returns only after streams close; a REMOVE hands
            // off at once.
            if (mutualExclusionNotyet == OutputBlocker.NOTIFY_DROP_REQUIRED.getValue()) {
                if (add == OutputBlockerOperation.ADD.getValue()) {
                    nativeWaitStreamClosing();
                }
                try {
                    // put blocks this callback thread until the suspendOutput or resumeOutput call
                    // waiting in take() receives the token.
                    streamClosingQueue.put(this);
                } catch (InterruptedException e) {
                }
            }
        }

        @Override
        public void onDacStateChanged(int state) {
            SpLog.error(TAG, "onDacStateChanged " + state);
            if (listener != null) {
                listener.onDacStateChanged(Const.DacState.fromValue(state));
            }

            // Aging time runs only while the DAC reports PLAYING; any other state stops the timer
            // and passes context to stopTiming.
            if (state == Const.DacState.PLAYING.getValue()) {
                agingCounter.startTiming();
            } else {
                agingCounter.stopTiming(context);
            }

        }

        @Override
        public void onSetAudioTrackExtraInfo(int bitRatePcm, int samplingRatePcm,
                int bitsPcm) {
            SpLog.error(TAG, "onSetAudioTrackExtraInfo bitRate=" + bitRatePcm
                    + " samplesPerSec=" + samplingRatePcm + " bitsPerSample=" + bitsPcm);
            // Forwards the native PCM format to the audio client; the remaining arguments are
            // fixed at false and 0.
            audioClient.setAudioTrackExtraInfo(MediaFile.Codec.PCM, false,
                    bitRatePcm, samplingRatePcm, bitsPcm, false, false, 0);
        }
    };

    private final AudioManager.OnAudioFocusChangeListener focusChangeListener =
            this::onAudioFocusChange;

    /**
     * Permanent and transient focus loss both add the AUDIO_FOCUS_LOST blocker and a gain removes
     * it; other codes, such as the can-duck loss, fall to default and are ignored.
     */
    private void onAudioFocusChange(int focusChange) {
        SpLog.error(TAG, "onAudioFocusChange " + focusChange);
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                addOutputBlocker(OutputBlocker.AUDIO_FOCUS_LOST);
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                removeOutputBlocker(OutputBlocker.AUDIO_FOCUS_LOST);
                break;
            default:
                break;
        }
    }

    private final BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any USB_STATE broadcast, whatever its extras, makes the native side re-check the
            // connection.
            if ("android.hardware.usb.action.USB_STATE".equals(action)) {
                SpLog.debug(TAG, "USB_STATE");
                updateConnection();
            }
        }
    };

    void updateConnection() {
        SpLog.error(TAG, "updateConnection");
        nativeUpdateConnection();
    }

    private boolean requestAudioFocus() {
        SpLog.error(TAG, "requestAudioFocus");
        // Uses the request built in buildFocusRequest, so it must run after the constructor. Only
        // GRANTED yields true; DELAYED and FAILED both give false.
        boolean audioFocusGranted = audioManager.requestAudioFocus(focusRequest) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        return audioFocusGranted;
    }

    private void abandonAudioFocus() {
        audioManager.abandonAudioFocusRequest(focusRequest);
    }

    DacModePlayer(Context context) {
        SpLog.error(TAG, "DacModePlayer");
        this.context = context.getApplicationContext();
        // The native side is initialized before any blocker is added below or by
        // onAudioClientReady.
        nativeInit();
        audioClient.bind(this.context, this::onAudioClientReady);
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        buildFocusRequest();
        // If a media database scan is already running, output starts blocked by DB_SCAN.
        if (ScanUtil.isScanning()) {
            addOutputBlocker(OutputBlocker.DB_SCAN);
        }

        IntentFilter usbIntentFilter = new IntentFilter("android.hardware.usb.action.USB_STATE");
        // On API 34 and later, a receiver registered at runtime must state whether it is exported;
        // this one is registered as not exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            this.context.registerReceiver(usbReceiver, usbIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.context.registerReceiver(usbReceiver, usbIntentFilter);
        }
    }

    private void onAudioClientReady() {
        // The context is null only after release, so a late bind callback does nothing.
        if (context == null) {
            return;
        }
        // Waits for native stream closing before the headset is read and a blocker may be added.
        nativeWaitStreamClosing();
        int headset = audioClient.getCurrentHeadset();
        agingCounter.setHeadsetType(headset);
        // headset type 2 blocks the output
        if (headset == 2) {
            addOutputBlocker(OutputBlocker.HEADSET_INVALID);
        }

        enableReceivingDataIfReady();
    }

    private void enableReceivingDataIfReady() {
        // Both a listener and a bound client are required, so whichever of the two calls comes
        // last triggers the enable; compareAndSet makes a repeat call a no-op.
        if (listener != null && audioClient.isBound()) {
            if (receivingDataEnabled.compareAndSet(false, true)) {
                nativeEnableReceivingData();
            }
        }
    }

    public boolean isReady() {
        return true;
    }

    @Override
    public void play() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void seekTo(int position) {

    }

    @Override
    public void prepare() {

    }

    /**
     * DAC mode does not open items, so this always returns MEDIA_ERROR_UNSUPPORTED.
     */
    @Override
    public Const.Error open(PlayItemInfo playItem) {
        return Const.Error.MEDIA_ERROR_UNSUPPORTED;
    }


    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public PlayItemInfo getPlayItemInfo() {
        return playItemInfo;
    }

    @Override
    public void setOnChangeListener(OnChangeListener listener) {
        SpLog.error(TAG, "registerListener");
        this.listener = listener;
        // The JNI listener is registered again on every call, then data reception is enabled if
        // the client is already bound.
        nativeRegisterListener(jniListener);
        enableReceivingDataIfReady();
    }

    public void unregisterListener() {
        SpLog.error(TAG, "unregisterListener");
        this.listener = null;
        // receivingDataEnabled is left as it is here.
        nativeUnregisterListener();
    }

    /**
     * Adds the NOTIFY_DROP_REQUIRED blocker and then blocks the caller until
     * onOutputBlockerProcessed puts its token, which happens after native stream closing.
     */
    public void suspendOutput() {
        addOutputBlocker(OutputBlocker.NOTIFY_DROP_REQUIRED);
        try {
            streamClosingQueue.take();
        } catch (InterruptedException e) {
        }
    }

    public void resumeOutput(int volume) {
        // Removes NOTIFY_DROP_REQUIRED and waits for the matching callback's hand-off; the volume
        // argument is not used.
        removeOutputBlocker(OutputBlocker.NOTIFY_DROP_REQUIRED);
        try {
            streamClosingQueue.take();
        } catch (InterruptedException e) {
        }
    }

    @Override
    public OutputFormatInfo getOutputFormatInfo() {
        // Built fresh on each call from three native queries, so it reflects the engine's current
        // output format.
        OutputFormatInfo format = new OutputFormatInfo();
        format.codec = OutputFormatInfo.Codec.fromCode(nativeGetOutputCodec());
        format.sampleRate = nativeGetOutputSamplesPerSec();
        format.bitDepth = nativeGetOutputBitsPerSample();
        return format;
    }

    @Override
    public InputFormatInfo getInputFormatInfo() {
        InputFormatInfo format = new InputFormatInfo();
        format.codec = InputFormatInfo.Codec.fromValue(nativeGetInputCodec());
        format.sampleRate = nativeGetInputSamplesPerSec();
        format.bitDepth = nativeGetInputBitsPerSample();
        return format;
    }

    public void setPlayMode(int playMode) {

    }

    public void setSeSessionId(int seSessionId) {

    }

    public void setReverb(int reverb) {

    }

    public void setEqualizer(int equalizer) {

    }

    @Override
    public void setDsdMode(Const.DsdMode mode) {

    }

    public void setBassBoost(int bassboost) {

    }

    @Override
    public void setGain(int gain) {

    }

    @Override
    public void setNormalizerMode(Const.NormalizerMode spNormalizerMode) {

    }

    @Override
    public void setVptMode(Const.VptMode mode) {

    }

    @Override
    public void setPitch(float pitch) {

    }

    @Override
    public void setCrossfadeMode(Const.CrossfadeMode spCrossFadeMode) {

    }

    public void setFade(float gain, float attenuation, int beginningTime) {

    }

    public void adjustVolume(int adjustVolume) {

    }

    public void setBandWidths(int[] width) {

    }

    public boolean isDsdFilterSupported() {
        return false;
    }

    @Override
    public void setDsdFilter(Const.DsdFilter dsdFilter) {

    }

    public boolean isDsdGainSupported() {
        return false;
    }

    @Override
    public void setDsdGain(Const.DsdGain dsdGain) {

    }

    public boolean isDsdPauseSupported() {
        return false;
    }

    @Override
    public void setDsdPause(Const.DsdPause dsdPause) {

    }

    public int getAudioResult() {
        // Always reports Cancel.
        return NativeConst.SpAudioResult.Cancel.getValue();
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    public int getBufferSize() {
        return 0;
    }

    public void setVersion(String version) {

    }

    @Override
    public int getMaxVolume() {
        return 0;
    }

    @Override
    public int getVolume() {
        return 0;
    }

    public boolean isSoundEffectSupported() {
        return false;
    }

    @Override
    public void setSoundEffectMode(Const.SoundEffectMode soundEffectMode) {

    }

    @Override
    public void setSourceDirect(Const.SourceDirect soundEffectType) {

    }

    @Override
    public void setDseeHxMode(Const.DseeHxMode mode) {

    }

    public void setEuphonyEffect(int euphonyEffect) {

    }

    public void setEffectGain(int gain) {

    }

    @Override
    public void setClearPhaseMode(Const.ClearPhaseMode mode) {

    }

    @Override
    public void setBalance(int balance) {

    }

    void setAgingCounter(AgingCounter agingCounter) {
        // Replaces the counter that all later timing and headset calls use.
        this.agingCounter = agingCounter;
    }

    @Override
    public void onCurrentHeadsetChanged(int headset) {
        SpLog.error(TAG, "onCurrentHeadsetChanged " + headset);
        int previousHeadset = agingCounter.getHeadsetType();
        // An unchanged headset type does nothing.
        if (headset != previousHeadset) {
            // While playing, the timer is stopped under the old headset before switching, so
            // elapsed time goes to the headset that was in use, and is then restarted.
            if (getDacState() == Const.DacState.PLAYING) {
                agingCounter.stopTiming(context);
                agingCounter.setHeadsetType(headset);
                agingCounter.startTiming();
            } else {
                agingCounter.setHeadsetType(headset);
            }

            // The blocker changes only when entering or leaving type 2. For example, 2 to 1
            // removes it, 1 to 2 adds it, and 1 to 3 leaves it alone.
            if (headset == 2) {
                addOutputBlocker(OutputBlocker.HEADSET_INVALID);
            } else if (previousHeadset == 2) {
                removeOutputBlocker(OutputBlocker.HEADSET_INVALID);
            }
        }
    }

    @Override
    public void release() {
        // Teardown order: the notification is hidden and freed, timing stopped, the client
        // unbound, native code exited, boost and wake lock released, focus abandoned and the
        // receiver unregistered. The context is nulled last.
        if (notification != null) {
            notification.hide();
            notification.release();
            notification = null;
        }
        agingCounter.stopTiming(context);
        audioClient.unbind(context);
        nativeExit();
        releaseCpuBoostAndWakeLock();
        abandonAudioFocus();
        context.unregisterReceiver(usbReceiver);
        context = null;
    }

    /**
     * The numeric codes are what nativeAddOutputBlocker and nativeRemoveOutputBlocker receive and
     * what onOutputBlockerProcessed compares its first argument against.
     */
    enum OutputBlocker {
        NOTHING(0),
        DB_SCAN(1),
        AUDIO_FOCUS_LOST(2),
        HEADSET_INVALID(3),
        NOTIFY_DROP_REQUIRED(4);

        private final int value;

        OutputBlocker(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Compared against the second argument of onOutputBlockerProcessed to tell an add from a
     * remove.
     */
    enum OutputBlockerOperation {
        NOTHING(0),
        ADD(1),
        REMOVE(2);

        private final int value;

        OutputBlockerOperation(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

    void addOutputBlocker(OutputBlocker blocker) {
        nativeAddOutputBlocker(blocker.getValue());
    }

    void removeOutputBlocker(OutputBlocker blocker) {
        nativeRemoveOutputBlocker(blocker.getValue());
    }

    Const.DacState getDacState() {
        // Converts the native integer state into a DacState each time it is called; nothing is
        // cached.
        return Const.DacState.fromValue(nativeGetDacState());
    }

    private void buildFocusRequest() {
        // Media usage with music content describes this output to the audio system for focus
        // decisions.
        AudioAttributes ua = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        // Requests full AUDIOFOCUS_GAIN and routes changes to onAudioFocusChange; the same object
        // is reused for both requesting and abandoning focus.
        this.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(ua)
                .setOnAudioFocusChangeListener(focusChangeListener)
                .build();
    }

    /**
     * The integer results of these native calls are ignored throughout this class.
     */
    private native int nativeInit();

    private native int nativeExit();

    private native int nativeAddOutputBlocker(int value);

    private native int nativeRemoveOutputBlocker(int value);

    private native int nativeGetDacState();

    private native int nativeSetConnection(boolean connection);

    private native int nativeUpdateConnection();

    private native int nativeEnableReceivingData();

    private native int nativeSetTestPlayFile(String fileName, int format);

    private native int nativeSetTestPlayState(boolean testPlayState);

    private native int nativeSetTestSourceType(int sourceType);

    private native int nativeSetThreadCount(int threads);

    /**
     * Static, so it can be called through setInitialSourceType before any instance exists.
     */
    private static native int nativeSetInitialSourceType(int sourceType);

    private native int nativeGetOutputCodec();

    private native int nativeGetOutputSamplesPerSec();

    private native int nativeGetOutputBitsPerSample();

    private native int nativeGetInputCodec();

    private native int nativeGetInputSamplesPerSec();

    private native int nativeGetInputBitsPerSample();

    private native int nativeRegisterListener(JniDacModePlayerListener listener);

    private native int nativeUnregisterListener();

    private native int nativeWaitStreamClosing();

    private native int nativeBoostCpu(boolean enable);

    @SuppressLint("WakelockTimeout")
    private void boostCpuAndAcquireWakeLock() {
        // The CPU boost is requested even when no PowerManager is available and the method returns
        // without a wake lock.
        nativeBoostCpu(true);
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                return;
            }

            // A partial wake lock keeps the CPU running with the screen off; it is tagged with
            // this class name and held without a timeout.
            wakeLock = powerManager.newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        }
        // Acquires only when not already held, so repeated start callbacks do not stack
        // acquisitions.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    private void releaseCpuBoostAndWakeLock() {
        nativeBoostCpu(false);
        if (wakeLock == null) {
            return;
        }
        // Releases until the lock is no longer held, draining every acquisition, before dropping
        // the reference.
        while (wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock = null;
    }

    void setDacModeTestConnection(boolean connection) {
        SpLog.error(TAG, "setDacModeTestConnection " + connection);
        nativeSetConnection(connection);
    }

    void setDacModeTestDataSource(String testPlayDst) {
        SpLog.error(TAG, "setDacModeTestDataSource " + testPlayDst);

        // The extension is taken from the last dot, including the dot, and matched ignoring case.
        // For example, "/sdcard/a.DSF" gives ".DSF", which maps to DSF; "a.mp3", or a path with no
        // dot, returns without any native call.
        int pos = testPlayDst.lastIndexOf(".");
        if (pos == -1) {
            SpLog.error(TAG, "format unknown");
            return;
        }
        String ext = testPlayDst.substring(pos);
        MediaFile.Format format;
        if (".wav".equalsIgnoreCase(ext)) {
            format = MediaFile.Format.WAV;
        } else if (".dsf".equalsIgnoreCase(ext)) {
            format = MediaFile.Format.DSF;
        } else if (".dff".equalsIgnoreCase(ext)) {
            format = MediaFile.Format.DSDIFF;
        } else {
            SpLog.error(TAG, "format not supported");
            return;
        }

        nativeSetTestPlayFile(testPlayDst, format.getCode());
    }

    void setDacModeTestPlayState(boolean testPlayState) {

        SpLog.error(TAG, "setDacModeTestPlayState " + testPlayState);
        nativeSetTestPlayState(testPlayState);
    }

    void setDacModeTestSourceType(String source) {

        // Only "file" and "usb" are accepted, ignoring case; any other string is silently ignored.
        if ("file".equalsIgnoreCase(source)) {
            nativeSetTestSourceType(NativeConst.SourceType.FILE.getValue());
        } else if ("usb".equalsIgnoreCase(source)) {
            nativeSetTestSourceType(NativeConst.SourceType.USB.getValue());
        }
    }

    void setThreadCount(int threadNumber) {
        nativeSetThreadCount(threadNumber);
    }

    static void setInitialSourceType(String sourceType) {
        // Uses the same mapping as setDacModeTestSourceType but through the static native call, so
        // it works before construction.
        if ("file".equalsIgnoreCase(sourceType)) {
            nativeSetInitialSourceType(NativeConst.SourceType.FILE.getValue());
        } else if ("usb".equalsIgnoreCase(sourceType)) {
            nativeSetInitialSourceType(NativeConst.SourceType.USB.getValue());
        }
    }

    void setAudioClient(IzmAudioClient client) {
        // An instance method that writes the static field, so the change affects every
        // DacModePlayer.
        DacModePlayer.audioClient = client;
    }

    void showNotification(PlaybackService service) {
        // The notification is created once from the first service passed in; later calls reuse it
        // and ignore their argument.
        if (notification == null) {
            notification = new DacModeNotification(service);
        }
        notification.show();
    }
}

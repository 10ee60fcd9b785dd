/*
 * Bridges a native music analysis engine to Java. The native side calls back through jniListener
 * to report begin, progress, end, errors and completion, and to request and release
 * MediaCodecSource decoders from the pool. start initialises the native instance and registers
 * that listener, pause unregisters it and exits, analyzeFile begins one file and stop halts it.
 * Each count getter returns a value read directly from a native getter.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.content.Context;

import androidx.annotation.Keep;

import com.draratro.songpal.localplayer.mediadb.provider.MediaFile;
import com.draratro.songpal.util.SpLog;

class MusicAnalyzer implements IAnalyzer {
    private static final String TAG = MusicAnalyzer.class.getSimpleName() + "Java";

    @Keep
    private long mNativeInstance;
    @Keep
    private long mNativeListener;

    private final MediaCodecSourcePool sourcePool = new MediaCodecSourcePool();
    /**
     * True only between a successful analyzeFile and the next stop, onError or onCompletion; it
     * lets onCompletion drop a completion that arrives after a stop or an error.
     */
    private boolean analyzing = false;
    /**
     * May be null, so every callback checks it before forwarding.
     */
    private IListener listener;

    private JniMusicAnalyzerListener jniListener = new JniMusicAnalyzerListener() {
        @Override
        public void onAnalyzeBegin() {
            if (listener != null) {
                listener.onAnalyzeBegin();
            }
        }

        @Override
        public void onAnalyzeEnd() {
            if (listener != null) {
                listener.onAnalyzeEnd();
            }
        }

        @Override
        public void onAnalyzeProgress(float pos) {
            if (listener != null) {
                listener.onAnalyzeProgress(pos);
            }
        }

        // The native result code is translated with mapResultToError before it reaches the
        // listener.
        @Override
        public void onError(int code) {
            SpLog.debug(TAG, "onnError " + code);
            analyzing = false;

            if (listener != null) {
                listener.onError(mapResultToError(code));
            }
        }

        @Override
        public void onCompletion() {
            SpLog.debug(TAG, "onCompletion");
            if (!analyzing) {
                return;
            }
            analyzing = false;

            if (listener != null) {
                listener.onCompletion();
            }
        }

        @Override
        public MediaCodecSourceInterface requestMediaCodecInterface() {
            return sourcePool.requestSource();
        }

        @Override
        public void releaseMediaCodecInterface(int key) {
            sourcePool.releaseSource(key);
        }
    };

    MusicAnalyzer(Context context) {
    }

    @Override
    public void setListener(IListener listener) {
        this.listener = listener;
    }

    /**
     * The native instance is initialised before the listener is registered; pause undoes these two
     * steps in the reverse order.
     */
    @Override
    public void start() {
        nativeInit();
        nativeRegisterListener(jniListener);
    }

    @Override
    public void stop() {
        nativeStop();
        analyzing = false;
    }

    @Override
    public void pause() {
        nativeUnregisterListener();
        nativeExit();
    }

    @Override
    public int getState() {
        return nativeGetEndPosition();
    }

    /**
     * A non-zero native result is mapped to an error and leaves analyzing false, so no completion
     * is forwarded; the format's code is passed as the container type.
     */
    @Override
    public Const.Error analyzeFile(String path, MediaFile.Format format) {
        int ret = nativeStart(path, format.getCode());
        if (ret != 0) {
            return mapResultToError(ret);
        }

        analyzing = true;
        return Const.Error.SUCCESS;
    }

    @Override
    public int getTotalCount() {
        return nativeGetTypicalBpm();
    }

    @Override
    public int getAnalyzedCount() {
        return nativeGetMaxBpm();
    }

    @Override
    public int getErrorCount() {
        return nativeGetModeBpm();
    }

    @Override
    public int getProgressPercent() {
        return nativeGetStartPosition();
    }

    private native int nativeInit();
    private native int nativeExit();
    private native int nativeRegisterListener(JniMusicAnalyzerListener listener);
    private native int nativeUnregisterListener();
    private native int nativeStart(String path, int containerType);
    private native int nativeStop();
    private native int nativeGetTypicalBpm();
    private native int nativeGetMaxBpm();
    private native int nativeGetModeBpm();
    private native int nativeGetStartPosition();
    private native int nativeGetEndPosition();

    /**
     * InvalidFormat and NotSupported both become MEDIA_ERROR_UNSUPPORTED, and any code not listed
     * becomes OTHER_ERROR.
     */
    private Const.Error mapResultToError(int code) {
        Const.Error result = Const.Error.OTHER_ERROR;

        switch (NativeConst.SpAudioResult.fromValue(code)) {
            case CannotOpen:
                result = Const.Error.MEDIA_ERROR_CANNOT_OPEN;
                break;
            case FileNotFound:
                result = Const.Error.MEDIA_ERROR_FILE_NOT_FOUND;
                break;
            case InvalidFormat:
            case NotSupported:
                result = Const.Error.MEDIA_ERROR_UNSUPPORTED;
                break;
            default:
                result = Const.Error.OTHER_ERROR;
                break;
        }

        return result;
    }

    @Keep
    public interface JniMusicAnalyzerListener {
        void onAnalyzeBegin();
        void onAnalyzeEnd();
        void onAnalyzeProgress(float pos);
        void onError(int code);
        void onCompletion();
        MediaCodecSourceInterface requestMediaCodecInterface();
        void releaseMediaCodecInterface(int key);
    }
}

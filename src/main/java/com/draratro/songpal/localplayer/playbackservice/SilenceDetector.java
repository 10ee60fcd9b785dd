/*
 * Wraps a native silence detector that scans an audio file and reports two integers, named top and
 * end in the callbacks. The constructor creates the native instance and registers jniListener, and
 * release() undoes both, so start, startSync and stop belong between them. start() returns at once
 * and results reach the IListener with the position given; startSync() blocks on a
 * SynchronousQueue until the first native callback, then stops the scan and leaves the results in
 * getFirstResult() and getSecondResult(). Native code obtains and returns MediaCodec sources
 * through codecPool.
 */
package com.draratro.songpal.localplayer.playbackservice;

import androidx.annotation.Keep;

import com.draratro.songpal.localplayer.mediadb.provider.MediaFile;
import com.draratro.songpal.util.SpLog;

import java.util.concurrent.SynchronousQueue;

class SilenceDetector {
    private static final String TAG = SilenceDetector.class.getSimpleName() + "Java";

    public interface IListener {
        void onDetected(long position, int top, int end);
    }
    private IListener listener;
    /**
     * Saved by start and startSync and passed back unchanged to IListener.onDetected.
     */
    private long position;
    private int firstResult;
    private int secondResult;

    @SuppressWarnings("unused")
    @Keep private long mNativeListener = 0;
    @SuppressWarnings("unused")
    @Keep private long mNativeInstance = 0;

    /**
     * Non-null only while startSync is waiting; releaseSyncWaiter clears it so at most one
     * callback hands off.
     */
    private SynchronousQueue<Object> syncQueue;

    private final MediaCodecSourcePool codecPool = new MediaCodecSourcePool();

    private JniSilenceDetectorListener jniListener = new JniSilenceDetectorListener() {

        @Override
        public void onCompletion() {
            SpLog.debug(TAG, "onCompletion");
            releaseSyncWaiter(this);
        }

        @Override
        public void onError(final int status) {
            SpLog.debug(TAG, "onError " + status);
            releaseSyncWaiter(this);
        }

        @Override
        public void onResult(final int top, final int end) {
            SpLog.debug(TAG, "onResult " + top + " " + end);
            // Results are stored before the handoff so the thread blocked in startSync reads them
            // after take() returns; when a waiter was released, the IListener is skipped.
            firstResult = top;
            secondResult = end;
            if (releaseSyncWaiter(this)) {
                return;
            }
            if (listener != null) {
                listener.onDetected(position, top, end);
            }
        }

        @Override
        public void releaseMediaCodecInterface(int instance) {
            codecPool.releaseSource(instance);
        }

        @Override
        public MediaCodecSourceInterface requestMediaCodecInterface() {
            return codecPool.requestSource();
        }
    };

    int getSecondResult() {
        return secondResult;
    }

    int getFirstResult() {
        return firstResult;
    }

    /**
     * Returns false when no synchronous wait is pending; otherwise put() blocks until startSync
     * takes the token, then returns true.
     */
    private boolean releaseSyncWaiter(Object token) {
        final SynchronousQueue<Object> queue = syncQueue;
        if (queue == null) {
            return false;
        }
        // Only the first callback hands off; later ones see null and do not block.
        syncQueue = null;
        try {
            queue.put(token);
        } catch (InterruptedException ignored) {
        }
        return true;
    }

    SilenceDetector() {
        nativeInit();
        nativeRegisterListener(jniListener);
    }

    void setListener(IListener listener) {
        SpLog.debug(TAG, "registerListener");
        this.listener = listener;
    }

    void release() {
        SpLog.debug(TAG, "release");
        nativeUnregisterListener();
        nativeExit();
    }

    void start(final String filePath, final MediaFile.Format format, long position) {
        SpLog.debug(TAG, "start");
        this.position = position;
        // A failed start is only logged, not reported to the caller.
        final int result = nativeStart(filePath, format.getCode());
        if (result != NativeConst.SpAudioResult.OK.getValue()) {
            SpLog.debug(TAG, "start: result=" + result);
        }
    }

    void startSync(final String filePath, final MediaFile.Format format, long position) {
        SpLog.debug(TAG, "startSync");
        this.position = position;
        // -1 remains when no result arrives, as after an error, a completion without a result, or
        // a failed start.
        firstResult = -1;
        secondResult = -1;

        // The queue is published before nativeStart so a callback arriving at once still finds a
        // waiter.
        final SynchronousQueue<Object> queue = new SynchronousQueue<Object>();
        syncQueue = queue;
        final int result = nativeStart(filePath, format.getCode());
        if (result != NativeConst.SpAudioResult.OK.getValue()) {
            SpLog.debug(TAG, "startSync: result=" + result);
            syncQueue = null;
            return;
        }
        try {
            // The first of onResult, onError or onCompletion releases this wait.
            queue.take();
        } catch (InterruptedException ignored) {
        }
        syncQueue = null;
        stop();
    }

    void stop() {
        SpLog.debug(TAG, "stop");
        nativeStop();
    }

    void clearListener() {
        SpLog.debug(TAG, "unregisterListener");
        listener = null;
    }

    private native int nativeInit();

    private native int nativeExit();

    private native int nativeStart(String path, int formatCode);

    private native int nativeStop();

    private native int nativeRegisterListener(JniSilenceDetectorListener jniListener);

    private native int nativeUnregisterListener();


    @Keep
    public interface JniSilenceDetectorListener {
        void onCompletion();

        void onError(int error);

        void onResult(int top, int end);

        void releaseMediaCodecInterface(int instancePtr);

        MediaCodecSourceInterface requestMediaCodecInterface();
    }

}

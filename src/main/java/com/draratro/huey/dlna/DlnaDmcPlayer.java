/*
 * Drives a remote UPnP/DLNA media renderer, identified by its UDN, through an IUpnpServiceCp
 * service, and offers a MediaPlayer-like API: data sources, start, pause, stop, seek and
 * listeners. create() checks that the device exists and reads its sink protocol info into sets of
 * supported MIME types, profiles and protocols, then stops the renderer. setDataSource picks the
 * best resource from a cursor or a protocolInfo map and sends it as the transport URI. start()
 * launches a StatePollingThread that keeps reading transport and position info, decides when the
 * track has ended, advances through the mPlayList queue and reports events through EventHandler.
 * On renderers that accept SetNextAVTransportURI, the poller also pre-loads the next URI. Callers
 * and the poller serialise renderer commands on mStateLock, while mThreadLock guards creating and
 * joining the poller; the poller only tryLocks mThreadLock, so a thread that is joining it cannot
 * deadlock.
 */
package com.draratro.huey.dlna;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Xml;

import com.draratro.huey.dlna.util.DomUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlSerializer;

public final class DlnaDmcPlayer {

    private static final String TAG = "Huey";

    /**
     * Evaluated once, when the class loads, so verbose logging for the simple class name must be
     * enabled before first use for the DEBUG traces to appear.
     */
    private static final boolean DEBUG = android.util.Log.isLoggable(
            DlnaDmcPlayer.class.getSimpleName(), android.util.Log.VERBOSE);

    /**
     * Codes passed as the extra argument of OnErrorListener.onError, with what set to MEDIA_ERROR;
     * the polling thread raises each of them through notifyError.
     */
    public static final int ERROR_REMOTE_EXCEPTION = 10001;
    public static final int ERROR_ILLEGAL_STATE = 10002;
    public static final int ERROR_NULL_TRANSPORTINFO = 10003;
    public static final int ERROR_NULL_POSITIONINFO = 10004;
    public static final int ERROR_SETDATASOURCE = 10005;
    public static final int ERROR_START = 10006;
    public static final int ERROR_TRANSITIONING_TIMEOUT = 10007;

    /**
     * Unspecified media player error.
     * @see android.media.MediaPlayer.OnErrorListener
     */
    public static final int MEDIA_ERROR = 100;

    private static final int ERROR_BASE = 10000;
    /**
     * Message what values handled by EventHandler; MEDIA_ERROR shares the same switch, so these
     * must stay distinct from 100.
     */
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_CHANGE = 6;

    /**
     * Sleep between position polls while more than this many milliseconds of the track remain;
     * adjustPollingInterval shortens it near the end.
     */
    private static final long DEFAULT_POLLING_INTERVAL = 3000; // 3.0 sec

    /**
     * Lower bound for the poll sleep, so polling near the end of a track never runs faster than
     * about three times a second.
     */
    private static final long MINIMUM_POLLING_INTERVAL = 300; // 0.3 sec

    /**
     * Consecutive failed reads tolerated by the poller and by setSinkInfo. Because the checks are
     * retry-- < 0, starting from 20 the error fires on the 22nd consecutive failure.
     */
    private static final int RETRY_COUNT = 20;
    /**
     * Longest time the poller treats a stopped renderer as still switching tracks, when the
     * mBravia flag is set and continuous playback has items queued.
     */
    private static final long BRAVIA_STOP_TIMEOUT = 7000; // 7.0 sec

    private Context mContext;

    private IUpnpServiceCp mUpnpCp;

    private String mDmrUDN;

    /**
     * Instance id sent with most renderer actions; the poller, waitForState and prepareWithLock
     * pass 0 directly for their status reads.
     */
    private int mInstanceID = 0;

    private static final String IMAGE = "image";

    private static final String AUDIO = "audio";

    private static final String VIDEO = "video";

    /**
     * Filled by setSinkInfo from the renderer's sink protocolInfo entries; isSupportedMimeType
     * reads these sets when the profile-based choice finds nothing.
     */
    private final Set<String> mSupportedMimeTypesImage = new HashSet<String>();

    private final Set<String> mSupportedMimeTypesAudio = new HashSet<String>();

    private final Set<String> mSupportedMimeTypesVideo = new HashSet<String>();

    /**
     * Profile names and protocols seen in sink entries that carry a DLNA.ORG_PN value;
     * getPreferredLevel ranks a resource -1 unless both of its values appear here.
     */
    private final Set<String> mSupportedProfiles = new HashSet<String>();

    private final Set<String> mSupportedProtocols = new HashSet<String>();

    /**
     * Maps a profile name to its priority, merged by setProfilePriority; a supported profile
     * absent from the map ranks 0, so any listed priority above 0 beats it.
     */
    private final Map<String, Integer> mProfilePriority = new HashMap<String, Integer>();

    /**
     * Set when start() succeeds and cleared only by joinStatePollingThread, so the reference stays
     * non-null after the poller ends by itself.
     */
    private StatePollingThread mStatePollingThread;

    /**
     * Null until setWakeMode is called; stayAwake does nothing to the lock while it is null.
     */
    private PowerManager.WakeLock mWakeLock = null;

    /**
     * Tracks to play after the current one. setNextAvTransportUri pre-loads the head, and the
     * poller removes the head when it advances.
     */
    private ConcurrentLinkedQueue<AvTransportUri> mPlayList
                                        = new ConcurrentLinkedQueue<AvTransportUri>();

    /**
     * Milliseconds, set by setDefaultTrackDuration; the poller uses it when the renderer's track
     * duration parses to 0.
     */
    private int mDefaultTrackDuration = 0;

    /**
     * True once the queue head has been sent with SetNextAVTransportURI, so it is not sent again.
     * Cleared whenever a new current URI is set or the queue is replaced.
     */
    private boolean mAlreadySetNextAvTransportUri = false;

    /**
     * Cached comma-joined allowed values of A_ARG_TYPE_SeekMode, read on the first seekTo and
     * reused afterwards.
     */
    private String mSeekModeAllowedValues = null;

    /**
     * Seek units that seekTo tries in order; the first unit the renderer allows that also yields a
     * target string and is accepted wins.
     */
    private final static String[] mSeekUnitCheckOrderTime = {
        "REL_TIME",
        "ABS_TIME",
        "ABS_COUNT",
        "X_DLNA_REL_BYTE"
    };

    /**
     * Count-first order, chosen when the renderer offers byte seeking but not time seeking, or
     * when the content parameters call for it.
     */
    private final static String[] mSeekUnitCheckOrderCount = {
        "ABS_COUNT",
        "X_DLNA_REL_BYTE",
        "REL_TIME",
        "ABS_TIME"
    };

    private EventHandler mEventHandler;

    /**
     * Tokens queued by nextDataSource; the poller consumes all of them in one pass and treats
     * their presence as a request to advance.
     */
    private final ConcurrentLinkedQueue<Integer> mStatePollingThreadController
                                = new ConcurrentLinkedQueue<Integer>();
    private OnCompletionListener mOnCompletionListener;

    private OnChangeListener mOnChangeListener;

    private OnErrorListener mOnErrorListener;

    /**
     * Read from the renderer's device row; isWindowsMediaDMR() checks its prefix.
     */
    private String mDmrManufacturer = null;

    /**
     * Set in getRendererInformations from isNextAVTransportUriSupported(); it gates pre-loading
     * and the poller's handling of renderer-side track switches.
     */
    private Boolean mContinuousPlaybackSupported = Boolean.FALSE;

    /**
     * URI and metadata last accepted by SetAVTransportURI, or adopted by the poller when the
     * renderer moved to the queued track by itself; matchUri compares the renderer's track URI
     * against them.
     */
    private String mCurrentUri = null;

    private String mCurrentMetadataUri = null;

    /**
     * Attributes of the res element that matches the current track URI. byte seeking reads size
     * and duration from them, and mContentType is built from their protocolInfo.
     */
    private Map<String, String> mMetadataMap = null;

    /**
     * Parameters from the fourth protocolInfo field of the current resource, parsed by
     * parseHeader; seekTo reads DLNA.ORG_OP and DLNA.ORG_FLAGS from it.
     */
    private Map<String, String> mContentType = null;

    /**
     * Pending BGM resources set by setBgmSource and guarded by mBgmLock; getCurrentMetadataUri
     * consumes and clears them.
     */
    private Map<String, String> mBgmResList = null;

    private final Object mBgmLock = new Object();

    private boolean mBravia = false;

    /**
     * Raw server-info column of the renderer; a model-name marker in it sets mBravia.
     */
    private String mAvServerInfo = null;

    /**
     * Track URI last reported by the renderer, or read lazily by createCountString; a change
     * triggers reparsing of the track metadata.
     */
    private String mCurrentTrackUri = null;

    private Document mMetadataDoc = null;

    /**
     * Guards creating and joining the poller. The poller only tryLocks it before calling start or
     * pause, so it skips those calls rather than block on a thread that is joining it.
     */
    private final ReentrantLock mThreadLock = new ReentrantLock();

    /**
     * Set by getSupportedAction when the renderer's action list contains SetNextAVTransportURI.
     */
    private boolean mIsNextAVTransportURISupported = false;

    /**
     * Serialises transport commands from callers with the poller's read-decide-act cycle. The
     * poller takes it with lockInterruptibly, so the interrupt from joinStatePollingThread can
     * free it.
     */
    private final ReentrantLock mStateLock = new ReentrantLock();

    /**
     * Upper-cased current transport actions. Refreshed after a successful SetAVTransportURI, and
     * after play, stop and pause while non-null; null when the last read failed.
     */
    private Set<String> mTransportActions = null;

    // transport state the renderer is expected to be in
    private int mTargetState = 6;

    /**
     * Called through EventHandler after the poller decides the last track ended; the wake lock is
     * released right after it returns.
     */
    public interface OnCompletionListener
    {
        void onCompletion(DlnaDmcPlayer mp);
    }

    /**
     * Called when the poller has moved the renderer to the next queued track and seen it reach the
     * target state.
     */
    public interface OnChangeListener
    {
        void onChange(DlnaDmcPlayer mp);
    }

    /**
     * what is MEDIA_ERROR and extra is one of the ERROR_* codes; it is invoked on the polling
     * thread.
     */
    public interface OnErrorListener
    {
        void onError(DlnaDmcPlayer mp, int what, int extra);
    }

    /**
     * Pairs a resource URI with its DIDL-Lite metadata; it is the element type of mPlayList and is
     * never modified after construction.
     */
    private class AvTransportUri {
        private String mUri;
        private String mUriMetaData;

        public AvTransportUri(String uri, String uriMetaData) {
            mUri = uri;
            mUriMetaData = uriMetaData;
        }
        public String uri() {
            return mUri;
        }
        public String uriMetaData() {
            return mUriMetaData;
        }
    }

    /**
     * Routes player events to the listeners. The poller calls dispatchMessage, which runs
     * handleMessage at once on the calling thread, so listeners run on the polling thread rather
     * than on this handler's looper.
     */
    private class EventHandler extends Handler
    {
        private DlnaDmcPlayer mMediaPlayer;

        public EventHandler(DlnaDmcPlayer mp, Looper looper) {
            super(looper);
            mMediaPlayer = mp;
        }

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MEDIA_PLAYBACK_COMPLETE:
                if (mOnCompletionListener != null)
                    mOnCompletionListener.onCompletion(mMediaPlayer);
                // Completion means the renderer side is done, so the wake lock taken by start() is
                // dropped here.
                stayAwake(false);
                break;
            case MEDIA_CHANGE:
                if (mOnChangeListener != null)
                    mOnChangeListener.onChange(mMediaPlayer);
                break;
            case MEDIA_ERROR:
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(mMediaPlayer, msg.what, msg.arg1);
                }
                break;
            default:
                Log.e(TAG, "Unknown message type " + msg.what);
            }
        }
    }

    /**
     * Background loop started by start(). It waits for playback to begin, then polls transport and
     * position info until the track ends, advancing through mPlayList and reporting events. It
     * stops when requestTerminate or an unrecoverable error sets mFinished.
     */
    private final class StatePollingThread extends Thread {

        private Handler mHandler;

        /**
         * Set by requestTerminate and by the loop itself on completion or repeated failure;
         * checked at the top of each pass and after interrupted sleeps.
         */
        private boolean mFinished = false;

        private Context mContext;

        /**
         * True after the poller decides the renderer should stay stopped. While it is set, a
         * stopped state does not count as end of track; it clears once the renderer reports any
         * other state.
         */
        private boolean mPausedStop = false;

        public StatePollingThread(Context context, Handler handler) {
            mContext = context;
            mHandler = handler;
        }

        /**
         * Takes the remaining milliseconds of the track. Far from the end it sleeps the default
         * 3000 ms; inside the last 3 s it sleeps a tenth of what remains, but never under 300 ms.
         * For example, 2500 remaining gives 250, raised to 300, and 5000 remaining gives 3000.
         */
        private long adjustPollingInterval(long lastInterval) {
            long thisInterval = (lastInterval < DEFAULT_POLLING_INTERVAL) ?
                                                    lastInterval / 10 : DEFAULT_POLLING_INTERVAL;
            if (thisInterval <= MINIMUM_POLLING_INTERVAL) {
               return MINIMUM_POLLING_INTERVAL;
            }
            return thisInterval;
        }

        private boolean matchUri(String trackUri, String uri, String uriMetaData) {
            if (trackUri == null) {
                return false;
            }
            if ((uri != null) && trackUri.startsWith(uri)) {
                return true;
            }
            int queryPos = trackUri.indexOf("?");
            if (queryPos < 0) {
                queryPos = trackUri.indexOf("&");
            }
            String uriPrefix = trackUri;
            if (queryPos > 0) {
                uriPrefix = trackUri.substring(0, queryPos);
            }
            if ((uriMetaData != null) && uriMetaData.contains(uriPrefix)) {
                return true;
            }
            return false;
        }

        /**
         * dispatchMessage runs the error listener synchronously on this thread before the log line
         * is written; msg.arg1 reaches the listener as extra.
         */
        private void notifyError(int code, String reason) {
            Message msg = Message.obtain();
            msg.what = MEDIA_ERROR;
            msg.arg1 = code;
            msg.obj = null;
            mHandler.dispatchMessage(msg);
            Log.e(TAG, "MEDIA_ERROR: " + code + ": " + reason);
        }

        /**
         * Polls every 300 ms for up to 30 s until the renderer reports desiredState. Returns true
         * on a match, and false on timeout, termination or a RemoteException; a null transport
         * info just waits another round.
         */
        private boolean waitForState(int desiredState) {
            long timeout = System.currentTimeMillis();
            int currentState = -1;
            try {
                while (!mFinished) {
                    if ((System.currentTimeMillis() - timeout) >= 30*1000) {
                        //  Over 30sec
                        break;
                    }
                    TransportInfo tmp = TransportInfo.blob2TransportInfo(
                                            mUpnpCp.getTransportInfo(mDmrUDN,0));
                    if (tmp == null) {
                        try {
                            Thread.sleep(300);
                            continue;
                        } catch (InterruptedException e) {
                            if (!mFinished)
                            continue;
                        }
                        break;
                    }
                    currentState = tmp.getState();
                    // Each TransportInfo is freed as soon as its state has been read.
                    tmp.free();

                    if (currentState == desiredState) {
                        return true;
                    }
                    try {
                        Thread.sleep(300);
                        continue;
                    } catch (InterruptedException e) {
                        if (!mFinished)
                        continue;
                    }
                    break;
                }
                if (!mFinished) {
                    Log.e(TAG, "waitForPlayingState: Can not detect: "
                                        + desiredState + "(" + currentState + ")");
                }
                return false;
            } catch (RemoteException e) {
                Log.e(TAG, "Error occured in waitForState: ", e);
                return false;
            }
        }

        /**
         * Only sets the flag; callers also interrupt the thread, so sleeps and lockInterruptibly
         * return promptly.
         */
        public void requestTerminate() {
            mFinished = true;
        }

        @Override
        public void run() {
            // Blocks up to 30 s for the renderer to reach the state that start() records (1)
            // before polling. The result is ignored, so a slow start still proceeds to polling.
            waitForState(1);

            // Wall-clock base for elapsed time when the renderer reports no relative time or no
            // duration; reset after each track change.
            long startTime = System.currentTimeMillis();

            polling:
            while (true) {
                // retry counter and Bravia timeout start afresh after each regular poll
                long bravaTimeout = -1;
                int retry = RETRY_COUNT;
                while (true) {
                    if (mFinished) {
                        break polling;
                    }
                    try {
                        // Interruptible, so an interrupt from joinStatePollingThread or
                        // nextDataSource frees this thread while another thread holds the lock.
                        mStateLock.lockInterruptibly();
                    } catch (InterruptedException e) {
                        if (mFinished) {
                            break polling;
                        }
                        continue;
                    }
                    // Records whether this pass still owns mStateLock; every branch that unlocks
                    // early clears it, so the finally block does not unlock twice.
                    boolean needUnlock = true;
                    try {
                        TransportInfo tmp = TransportInfo.blob2TransportInfo(
                                mUpnpCp.getTransportInfo(mDmrUDN, 0));
                        // A null read releases the lock before sleeping, so callers can issue
                        // commands meanwhile; the shared retry count raises the error after 22
                        // consecutive failures.
                        if (tmp == null) {
                            mStateLock.unlock();
                            needUnlock = false;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                if (mFinished) {
                                    break polling;
                                }
                            }
                            if (retry-- < 0) {
                                notifyError(ERROR_NULL_TRANSPORTINFO, "TransportInfo is NULL");
                                mFinished = true;
                            }
                            continue;
                        }
                        int currentState = tmp.getState();
                        tmp.free();
                        if (mPausedStop && (currentState != 0)) {
                            mPausedStop = false;
                        }
                        // The lock is released during the 300 ms wait; an interrupted wait
                        // restarts the outer loop, which resets the retry count.
                        if (currentState == 2) {
                            // If current state is TRANSITIONING and it does not end in RETRY_COUNT,
                            // we regard it as an error.
                            mStateLock.unlock();
                            needUnlock = false;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException e) {
                                continue polling;
                            }
                            if (retry-- < 0) {
                                notifyError(ERROR_TRANSITIONING_TIMEOUT, "TRANSITIONING timeout");
                                mFinished = true;
                            }
                            continue;
                        }

                        // A stop with items queued, continuous playback and the mBravia flag set
                        // is treated as a track switch in progress for up to 7000 ms. Each 300 ms
                        // wait here happens while mStateLock is still held. After the timeout, the
                        // stop falls through and is handled as an end of track.
                        if (currentState == 0) {
                            // for Bravia QuickFix
                            if ((mPlayList.size() > 0)
                                        && mContinuousPlaybackSupported && mBravia) {
                                if (bravaTimeout == -1) {
                                    bravaTimeout = System.currentTimeMillis()
                                                    + BRAVIA_STOP_TIMEOUT;
                                }
                                try {
                                    Thread.sleep(300);
                                } catch (InterruptedException ie) {
                                }
                                if (bravaTimeout <= System.currentTimeMillis()) {
                                    Log.e(TAG, "Bravia QuickFix: Timeout");
                                } else {
                                    mStateLock.unlock();
                                    needUnlock = false;
                                    continue;
                                }
                            }
                        }

                        // Position info is read on every pass; its track URI, times and metadata
                        // drive end-of-track detection.
                        PositionInfo posInfo = PositionInfo.blob2PositionInfo(
                                mUpnpCp.getPositionInfo(mDmrUDN,0));
                        if (posInfo == null) {
                            mStateLock.unlock();
                            needUnlock = false;
                            try {
                                Thread.sleep(300);
                            } catch (InterruptedException ie) {
                                continue polling;
                            }
                            if (retry-- < 0) {
                                notifyError(ERROR_NULL_POSITIONINFO, "PositionInfo is NULL");
                                mFinished = true;
                            }
                            continue;
                        }

                        String trackUri = posInfo.getTrackURI();
                        // Metadata is reparsed only when the renderer's track URI changes,
                        // compared ignoring case.
                        if ((mCurrentTrackUri == null)
                                || !mCurrentTrackUri.equalsIgnoreCase(trackUri)) {
                            mCurrentTrackUri = trackUri;
                            mMetadataDoc = parseDidlLiteXml(posInfo.getTrackMetaData());
                            mMetadataMap = getMetadataForUri(mMetadataDoc, mCurrentTrackUri);
                        }
                        // -1 means the renderer gave no usable relative time, so elapsed
                        // wall-clock time since startTime stands in.
                        long relTime = parseTime(posInfo.getRelTime());
                        if (relTime == -1) {
                            relTime = System.currentTimeMillis() - startTime;
                        }
                        // A duration that parses to 0 switches to mDefaultTrackDuration measured
                        // by wall clock: with a default of 10000 ms and a start 4000 ms ago, 6000
                        // ms remain. A duration of -1 (NOT_IMPLEMENTED) yields 0 remaining, which
                        // by itself never ends the track.
                        long duration = parseTime(posInfo.getTrackDuration());
                        if (duration == 0) {
                            duration = mDefaultTrackDuration;
                            relTime = System.currentTimeMillis() - startTime;
                        }
                        long remainingMsec = duration - relTime;
                        if (duration <= 0) {
                            remainingMsec = 0;
                        }

                        // Each pending token beyond the last drops one queued item while more than
                        // one item remains. The last token is then consumed and remainingMsec is
                        // forced below zero, so the finished path advances to the new head. With
                        // three tokens and queue A, B, C, A and B are dropped and C is set.
                        if (!mStatePollingThreadController.isEmpty()) {
                            // nextDataSource() was requested
                            while (mStatePollingThreadController.size() > 1) {
                                if (mPlayList.size() > 1) {
                                    mPlayList.remove();
                                }
                                mStatePollingThreadController.remove();
                            }
                            mStatePollingThreadController.remove();
                            remainingMsec = -1;
                        }

                        // The renderer must still be on this player's URI or, with continuous
                        // playback, on the queued head it may have switched to by itself. Anything
                        // else means another control point changed the URI, so playback ends with
                        // an error and a completion event.
                        boolean currentUriCheck = matchUri(posInfo.getTrackURI(),
                                                mCurrentUri, mCurrentMetadataUri);
                        if (!currentUriCheck) {
                            if (!mContinuousPlaybackSupported || (mPlayList.size() == 0)
                                    || !matchUri(posInfo.getTrackURI(),
                                                mPlayList.element().uri(),
                                                mPlayList.element().uriMetaData()))
                            {
                                // someone modified currentURI
                                notifyError(ERROR_ILLEGAL_STATE, "currentURI is modified by someone");
                                Message msg = Message.obtain();
                                msg.what = MEDIA_PLAYBACK_COMPLETE;
                                mHandler.dispatchMessage(msg);
                                // Playback completion
                                if (DEBUG) Log.d(TAG, "StatePollingThread MEDIA_PALYBACK_COMPLETE");
                                mFinished = true;
                                break polling;
                            }
                        }

                        if (DEBUG) {
                            Log.d(TAG, "R: " + currentState + ": " + remainingMsec
                                                            + ": " + relTime + ": " + duration);
                        }

                        // The track counts as finished in three cases: the renderer stopped
                        // without mPausedStop; elapsed time passed the duration or a
                        // nextDataSource request forced -1; or, with continuous playback, the
                        // renderer has moved off the current URI.
                        boolean finished = ((currentState == 0) && !mPausedStop)
                                    || (remainingMsec < 0)
                                    || (mContinuousPlaybackSupported
                                       && !matchUri(posInfo.getTrackURI(),
                                          mCurrentUri, mCurrentMetadataUri));
                        if (!finished) {
                            // current track is still running
                            needUnlock = false;
                            // The lock is dropped before sleeping, so commands from other threads
                            // are not blocked during the wait; an interrupt ends the sleep early.
                            mStateLock.unlock();
                            try {
                                Thread.sleep(adjustPollingInterval(remainingMsec));
                            } catch (InterruptedException e) {
                            }
                            continue polling;
                        }

                        // By default the state to restore on the next track is the one the
                        // renderer reports now, so a paused renderer stays paused.
                        int targetState = (currentState == 2) ? mTargetState : currentState;
                        // mTargetState records what start, pause, stop and prepare last requested,
                        // so with continuous playback a mismatch while items are queued is taken
                        // as another control point's doing.
                        if (mContinuousPlaybackSupported) {
                            if ((currentState != mTargetState)
                                    && !mPausedStop && (mPlayList.size() > 0)) {
                                // someone modified TransportState
                                notifyError(ERROR_ILLEGAL_STATE,
                                    "transport state is modified by someone");
                                Message msg = Message.obtain();
                                msg.what = MEDIA_PLAYBACK_COMPLETE;
                                mHandler.dispatchMessage(msg);
                                if (DEBUG) Log.d(TAG, "StatePollingThread MEDIA_PALYBACK_COMPLETE");
                                mFinished = true;
                                break polling;
                            }
                        } else if (currentState == 0) {
                            targetState = (mPausedStop ? 0 : 1);
                        } else if ((currentState != 1) && (currentState != 3)) {
                            mPausedStop = true;
                            targetState = 0;
                        }

                        boolean changed = false;
                        // The queue head is removed here whether or not setting it on the renderer
                        // succeeds.
                        if (!mFinished && (mPlayList.size() > 0)) {
                            AvTransportUri uri = mPlayList.remove();
                            // For isWindowsMediaDMR renderers, the transport is stopped before
                            // every switch.
                            if (isWindowsMediaDMR()) {
                                prepareWithLock();
                            }
                            boolean uriSet = true;
                            // If the renderer is not stopped and already plays the head, because
                            // it took the pre-loaded next URI, the head is only adopted as
                            // current; otherwise it is sent with SetAVTransportURI.
                            if ((currentState != 0)
                                    && matchUri(posInfo.getTrackURI(),
                                                uri.uri(), uri.uriMetaData())) {
                                mCurrentUri = uri.uri();
                                mCurrentMetadataUri = uri.uriMetaData();
                                mAlreadySetNextAvTransportUri = false;
                            } else {
                                int ret = setAvTransportInfo(mContext, uri.uri(),
                                            uri.uriMetaData(), true);
                                if (ret != 0) {
                                    // A 705 result while the renderer is not stopped gets one more
                                    // attempt after prepareWithLock stops it. Other failures, or
                                    // 705 while already stopped, report ERROR_SETDATASOURCE and
                                    // skip the state change.
                                    if ((ret != 705) || (currentState == 0))
                                    {
                                        notifyError(ERROR_SETDATASOURCE,
                                                "setDataSource failed: " + ret + ": "
                                                + uri.uri() + ", " + uri.uriMetaData());
                                        uriSet = false;
                                    } else {
                                        prepareWithLock();
                                        if (setAvTransportInfo(mContext, uri.uri(),
                                                uri.uriMetaData(), true) != 0) {
                                            notifyError(ERROR_SETDATASOURCE, "setDataSource failed: "
                                                    + mUpnpCp.getLastErrorMsg(mDmrUDN) + ": "
                                                    + uri.uri() + ", " + uri.uriMetaData());
                                            uriSet = false;
                                        }
                                    }
                                }
                            }
                            if (uriSet) {
                                // The following queue item is pre-loaded so the renderer can
                                // switch to it without a gap.
                                if (mContinuousPlaybackSupported) {
                                    setNextAvTransportUri();
                                }
                                // start and pause go through the public methods, which take
                                // mStateLock again; ReentrantLock lets this thread re-enter it.
                                // tryLock on mThreadLock skips the call when another thread holds
                                // it, for example while joining this poller.
                                if (currentState != targetState) {
                                    if (targetState == 1) {
                                        try {
                                            if (mThreadLock.tryLock()) {
                                                try {
                                                    DlnaDmcPlayer.this.start();
                                                } finally {
                                                    mThreadLock.unlock();
                                                }
                                            }
                                        } catch (IllegalStateException e) {
                                            notifyError(ERROR_START, "Fail to set state "
                                                    + targetState + " for next coantent");
                                        }
                                    } else if (targetState == 3) {
                                        try {
                                            if (mThreadLock.tryLock()) {
                                                try {
                                                    DlnaDmcPlayer.this.pause();
                                                } finally {
                                                    mThreadLock.unlock();
                                                }
                                            }
                                        } catch (IllegalStateException e) {
                                            // If the pause was refused while the renderer was
                                            // stopped, the player settles for staying stopped.
                                            // Otherwise it plays, waits up to 30 s for state 1 and
                                            // then pauses from there.
                                            if (currentState == 0) {
                                                // pause was refused; stay stopped
                                                mTargetState = 0;
                                                mPausedStop = true;
                                                targetState = 0;
                                            } else {
                                                try {
                                                    if (mThreadLock.tryLock()) {
                                                        try {
                                                            DlnaDmcPlayer.this.start();
                                                            if (!waitForState(1)) {
                                                                throw new IllegalStateException(
                                                                        "Fail to enter PLAYING state before PAUSED_PLAYBACK");
                                                            }
                                                            DlnaDmcPlayer.this.pause();
                                                        } finally {
                                                            mThreadLock.unlock();
                                                        }
                                                    }
                                                } catch (IllegalStateException ise) {
                                                    notifyError(ERROR_START, "Fail to set state "
                                                            + targetState + " for next coantent");
                                                }
                                            }
                                        }
                                    } else {
                                        Log.e(TAG, "Illegal target state: " + targetState);
                                    }
                                }
                                // MEDIA_CHANGE is reported only once the renderer reaches the
                                // target state within 30 s; startTime restarts so wall-clock
                                // timing covers the new track.
                                if (waitForState(targetState)) {
                                    // Send Media Change event
                                    Message msg = Message.obtain();
                                    msg.what = MEDIA_CHANGE;
                                    mHandler.dispatchMessage(msg);
                                    if (DEBUG) Log.d(TAG, "StatePollingThread MEDIA_CHANGE");
                                    startTime = System.currentTimeMillis();
                                    changed = true;
                                } else {
                                    notifyError(ERROR_ILLEGAL_STATE,
                                            "Can't put in target state: " + targetState);
                                }
                            }
                        }
                        // After a switch, the inner loop repeats without resetting the retry count
                        // or the stop timeout.
                        if (changed) {
                            mStateLock.unlock();
                            needUnlock = false;
                            continue;
                        }

                        // Playback completion
                        Message msg = Message.obtain();
                        msg.what = MEDIA_PLAYBACK_COMPLETE;
                        mHandler.dispatchMessage(msg);
                        if (DEBUG) Log.d(TAG, "StatePollingThread MEDIA_PALYBACK_COMPLETE");
                        mFinished = true;
                        break polling;
                    } catch (RemoteException e) {
                        notifyError(ERROR_REMOTE_EXCEPTION, "Error occured in run: " + e.toString());
                    } finally {
                        if (needUnlock) mStateLock.unlock();
                    }
                    continue polling;
                }
            }
            if (DEBUG) {
                Log.d(TAG, "StatePollingThread terminate");
            }
        }
    }

    /**
     * Converts a renderer time string to milliseconds, splitting on '.', ':' and '/'. Returns -1
     * for null or NOT_IMPLEMENTED, and 0 when any field fails to parse. For example, 1:02:03.5
     * gives four fields: (1*60+2)*60+3 = 3723 s, plus 5*1000/10 = 500 ms, making 3723500. One or
     * two fields are read as seconds or minutes:seconds.
     */
    public static int parseTime(String time) {
        int msec = 0;
        int factor;

        if (time == null || time.equalsIgnoreCase("NOT_IMPLEMENTED")) {
            return -1;
        }

        try {
            String[] tmp = time.split("[.:/]");
            switch (tmp.length) {
            case 0:
                break;
            case 1:
                msec += Integer.parseInt(tmp[0]) * 1000;
                break;
            case 2:
                msec += (Integer.parseInt(tmp[0]) * 60 + Integer.parseInt(tmp[1])) * 1000;
                break;
            case 3:
                msec += ((Integer.parseInt(tmp[0]) * 60
                        + Integer.parseInt(tmp[1])) * 60 + Integer.parseInt(tmp[2])) * 1000;
                break;
            case 4:
                factor = pow10(tmp[3].length());
                msec += ((Integer.parseInt(tmp[0]) * 60
                        + Integer.parseInt(tmp[1])) * 60 + Integer.parseInt(tmp[2])) * 1000;
                msec += Integer.parseInt(tmp[3]) * 1000 / factor;
                break;
            // Five or more fields are read as H:MM:SS.F0/F1, with F0/F1 a fraction of a second:
            // 0:00:10.1/4 gives 10000 + 1000/4 = 10250. A zero denominator falls back to reading
            // F0 as decimal digits.
            default:
                if (Integer.parseInt(tmp[4]) == 0) {
                    factor = pow10(tmp[3].length());
                    msec += ((Integer.parseInt(tmp[0]) * 60
                            + Integer.parseInt(tmp[1])) * 60 + Integer.parseInt(tmp[2])) * 1000;
                    msec += Integer.parseInt(tmp[3]) * 1000 / factor;
                } else {
                    msec += ((Integer.parseInt(tmp[0]) * 60
                            + Integer.parseInt(tmp[1])) * 60 + Integer.parseInt(tmp[2])) * 1000;
                    msec += Integer.parseInt(tmp[3]) * 1000 / Integer.parseInt(tmp[4]);
                }
                break;
            }
        } catch (Exception e) {
            Log.e(TAG, time + ": " + e.toString());
            return 0;
        }
        return msec;
    }

    /**
     * Returns 10 raised to digits; for zero or fewer digits it returns 1.
     */
    private static int pow10(int digits) {
        int result = 1;

        for (int i = 0; i < digits; i++) {
            result *= 10;
        }
        return result;
    }


    /**
     * Left-pads val with zeros to width and returns longer values unchanged, so zeroPad(5, 2) is
     * 05 and zeroPad(123, 2) is 123.
     */
    private static final String zeroPad(int val, int width) {
        String result = String.valueOf(val);

        if (result.length() < width) {
            char[] tmp = new char[width];

            for (int p = 0; p < width; p++) {
                tmp[p] = '0';
            }
            result.getChars(0, result.length(), tmp, width - result.length());
            return new String(tmp);
        }
        return result;
    }

    /**
     * Formats milliseconds as H:MM:SS with an optional .mmm part. 3723500 gives h 1, m 2, s 3, ms
     * 500, hence 1:02:03.500; a whole second such as 3000 gives 0:00:03. Hours are neither padded
     * nor wrapped.
     */
    private static String createTimeString(int msec) {
        int ms = msec % 1000;
        int s = msec / 1000;
        int m = s / 60;
        int h = m / 60;

        s = s % 60;
        m %= 60;
        StringBuilder result = new StringBuilder();
        result.append(h);
        result.append(":");
        result.append(zeroPad(m, 2));
        result.append(":");
        result.append(zeroPad(s, 2));
        if (ms != 0) {
            result.append(".");
            result.append(zeroPad(ms, 3));
        }
        return result.toString();
    }

    /**
     * Turns a time offset into a byte offset by scaling the resource size by msec over its
     * duration, both read from the current res attributes. Size 6000000 with duration 0:01:00
     * (60000 ms) and msec 30000 gives 3000000. Returns null when the metadata, size or duration is
     * missing or not positive.
     */
    private String createCountString(int msec) {
        BigInteger size;
        int duration;

        // Without a known track, the renderer is asked for its current track, so size and duration
        // can be read from its metadata.
        if (mCurrentTrackUri == null) {
            PositionInfo posInfo;
            try {
                posInfo = PositionInfo.blob2PositionInfo(
                        mUpnpCp.getPositionInfo(mDmrUDN, mInstanceID));
            } catch (RemoteException e) {
                return null;
            }
            if (posInfo == null) {
                return null;
            }
            mCurrentTrackUri = posInfo.getTrackURI();
            mMetadataDoc = parseDidlLiteXml(posInfo.getTrackMetaData());
            posInfo.free();
            mMetadataMap = getMetadataForUri(mMetadataDoc, mCurrentTrackUri);
        }

        if (mMetadataMap == null) {
                return null;
        }
        try {
            size = new BigInteger(mMetadataMap.get("size"));
            duration = parseTime(mMetadataMap.get("duration"));
        } catch (Exception e) {
            duration = 0;
            size = BigInteger.ZERO;
        }
        if ((size.compareTo(BigInteger.ZERO) <= 0) || (duration <= 0)) {
            return null;
        }
        return String.valueOf((long) (size.doubleValue() * msec / duration));
    }


    /**
     * Maps a seek unit name to the numeric mode passed to seek. REL_TIME is matched ignoring case,
     * the others exactly, and unknown names give -1.
     */
    private static int seekTimeUnitToMode(String unit) {
        if (unit.equalsIgnoreCase("REL_TIME")) {
            return 2;
        } else if (unit.equals("ABS_TIME")) {
            return 1;
        } else if (unit.equals("ABS_COUNT")) {
            return 3;
        } else if (unit.equals("X_DLNA_REL_BYTE")) {
            return 8;
        } else {
            return -1;
        }
    }

    /**
     * Time modes get an H:MM:SS string and count modes get a byte offset, which may be null; any
     * other mode gives null, so seekTo skips that unit.
     */
    private String createSeekUnitString(int unit, int msec) {
        switch (unit) {
        case 2:           // FALLTHROUGH
        case 1:
            return createTimeString(msec);
        case 3:      // FALLTHROUGH
        case 8:
            return createCountString(msec);
        }
        return null;
    }

    /**
     * Splits a protocolInfo fourth field into name=value pairs, so DLNA.ORG_PN=MP3;DLNA.ORG_OP=01
     * yields two entries. A first segment without '=' is stored under mimeType; other segments
     * that do not split into exactly two parts are dropped.
     */
    private static Map<String, String> parseHeader(String contentFeature) {
        if (contentFeature == null) {
            return null;
        }

        String[] features = contentFeature.split(";");
        if (features.length == 0) {
            return null;
        }

        Map<String, String> result = new HashMap<String, String>();
        for (int i = 0; i < features.length; i++) {
            String[] tmp = features[i].split("=");
            if ((i == 0) && (tmp.length == 1)) {
                result.put("mimeType", features[0]);
            } else if (tmp.length == 2) {
                result.put(tmp[0], tmp[1]);
            }
        }

        return result;
    }


    /**
     * Finds the res entry whose value from DomUtil.getNodeValuesByTagName equals the track URI up
     * to its first '&', and returns its attributes by name, such as size, duration and
     * protocolInfo. Returns null for null inputs, no match, or a match without attributes.
     */
    private static Map<String, String> getMetadataForUri(Document metadata, String trackUri) {
        if ((metadata == null) || (trackUri == null)) {
            return null;
        }

        String[] tmp = trackUri.split("&");
        if (tmp.length < 1) {
            return null;
        }

        String[] uris = DomUtil.getNodeValuesByTagName(metadata, "res");
        if (uris == null) {
            return null;
        }

        for (int i = 0, len = uris.length; i < len; i++) {
            if (uris[i].equals(tmp[0])) {
                NamedNodeMap map = metadata.getElementsByTagName("res")
                                        .item(i).getAttributes();
                if (map.getLength() == 0) {
                    break;
                }
                Map<String, String> result = new HashMap<String, String>();
                for (int j = 0, length = map.getLength(); j < length; j++) {
                    Node node = map.item(j);
                    result.put(node.getNodeName(), node.getNodeValue());
                }
                return result;
            }
        }

        return null;
    }

    /**
     * Column prefix of the idx-th resource: res for 0, then res-1, res-2 and so on.
     */
    private static String getResTagName(int idx) {
        if (idx == 0) {
            return DlnaCdsStore.RES;
        }
        return DlnaCdsStore.RES + "-" + idx;
    }

    /**
     * Reads resource columns from the cursor's current row in order res, res-1 and onward,
     * stopping at the first missing or empty protocolInfo or URI. Results are keyed by
     * protocolInfo, so a repeated protocolInfo keeps only the later URI.
     */
    private Map<String, String> getRes(Cursor cursor) {
        int idx = 0;
        Map<String, String> result = new HashMap<String, String>();

        while (true) {
            String resTag = getResTagName(idx);
            if (resTag == null) {
                break;
            }
            int columnIndex = cursor.getColumnIndex(resTag + "@protocolInfo");
            if (columnIndex < 0) {
                break;
            }
            String protocolInfo = cursor.getString(columnIndex);
            if ((protocolInfo == null) || (protocolInfo.length() == 0)) {
                break;
            }
            columnIndex = cursor.getColumnIndex(resTag);
            if (columnIndex < 0) {
                break;
            }
            String res = cursor.getString(columnIndex);
            if ((res == null) || (res.length() == 0)) {
                break;
            }
            result.put(protocolInfo, res);
            idx++;
        }
        if (DEBUG) {
            idx = 0;
            for (String key : result.keySet()) {
                Log.v(TAG, "getRes[" + idx++ + "]: " + key + " : " + result.get(key));
            }
        }
        return result;
    }

    /**
     * Third colon-separated field of a protocolInfo such as http-get:*:audio/mpeg:DLNA.ORG_PN=MP3,
     * here audio/mpeg; null when there are fewer than three fields.
     */
    private String getMimeType(String protocolInfo) {
        String[] arr = protocolInfo.split(":");
        if (arr.length < 3) {
            return null;
        }

        return arr[2];
    }

    /**
     * True when any supported type's subtype equals mimeSub ignoring case, or is the wildcard *. A
     * supported entry audio/L16;rate=44100 contributes L16.
     */
    private boolean isSupported(Set<String> supported, String mimeSub) {
        for (String support : supported) {
            String[] tmp = support.split("/|;");
            if (tmp.length >= 2) {
                if (tmp[1].equalsIgnoreCase(mimeSub) || tmp[1].equals("*")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Dispatches on the major type to the image, audio or video set; other major types, or a value
     * without '/', count as unsupported.
     */
    private boolean isSupportedMimeType(String mimeType) {
        if (mimeType == null) {
            return false;
        }

        String[] tmp = mimeType.split("/|;");
        if (tmp.length >= 2) {
            if (tmp[0].equalsIgnoreCase(IMAGE)) {
                return isSupported(mSupportedMimeTypesImage, tmp[1]);
            } else if (tmp[0].equalsIgnoreCase(AUDIO)) {
                return isSupported(mSupportedMimeTypesAudio, tmp[1]);
            } else if (tmp[0].equalsIgnoreCase(VIDEO)) {
                return isSupported(mSupportedMimeTypesVideo, tmp[1]);
            }
        }

        if (DEBUG) {
            Log.v(TAG, "isSupportedMimeType: " + mimeType + " false");
        }
        return false;
    }

    private String getProtocolName(String protocolInfo) {
        String[] arr = protocolInfo.split(":");
        if (arr.length == 0) {
            return null;
        }

        return arr[0];
    }

    /**
     * Fourth colon-separated field, holding the DLNA parameters, or null when the string has fewer
     * fields.
     */
    private String getFormatProfile(String protocolInfo) {
        String[] arr = protocolInfo.split(":");
        if (arr.length < 4) {
            return null;
        }

        return arr[3];
    }

    /**
     * Value of DLNA.ORG_PN among the ';'-separated pairs, matched ignoring case; MP3 from
     * DLNA.ORG_PN=MP3;DLNA.ORG_OP=01.
     */
    private String getFormatProfileName(String formatProfile) {
        if (formatProfile == null) {
            return null;
        }

        String[] pairs = formatProfile.split(";");
        for (int i = 0, len = pairs.length; i < len; i++) {
            String[] tmp = pairs[i].split("=");
            if (tmp.length == 2) {
                if (tmp[0].equalsIgnoreCase("DLNA.ORG_PN")) {
                    return tmp[1];
                }
            }
        }

        return null;
    }

    /**
     * Ranks a resource: -1 unless its profile name and protocol were both seen in the renderer's
     * sink info, otherwise the configured priority for the profile, or 0.
     */
    private int getPreferredLevel(String protocolInfo) {
        String pn = getFormatProfileName(getFormatProfile(protocolInfo));
        if (pn == null) {
            return -1;
        } else if (!mSupportedProfiles.contains(pn)) {
            return -1;
        }

        String protocol = getProtocolName(protocolInfo);
        if (protocol == null || !mSupportedProtocols.contains(protocol)) {
            return -1;
        }

        if (mProfilePriority.containsKey(pn)) {
            return mProfilePriority.get(pn);
        }

        return 0;
    }

    private String getPreferredResName(Cursor cursor) {
        return getPreferredResName(getRes(cursor));
    }

    /**
     * Search the most prioritized resource in {@link Map} of resources.
     * @param resList {@link Map} of resources. {@link Map#key} is used as protocolInfo.
     * {@link Map#value} is used as resource URI.
     * @return the most prioritized resource's URI.
     */
    private String getPreferredResName(Map<String, String> resList) {
        // Starts at -1, so only resources ranked 0 or above can win; on equal ranks the first in
        // map iteration order is kept.
        int maxLevel = -1;
        String res = null;
        String protocolInfo = null;
        int curLevel;
        String key, value, host;

        for (Iterator<String> iter = resList.keySet().iterator(); iter.hasNext();) {
            key = iter.next();
            value = resList.get(key);
            if ((value.length() == 0) || (key.length() == 0))  {
                continue;
            }
            // Resources on the loopback address are skipped, since on the renderer that address
            // would name the renderer's own host.
            host = Uri.parse(value).getHost();
            if ((host != null) && host.equalsIgnoreCase("127.0.0.1")) {
                continue;
            }
            curLevel = getPreferredLevel(key);
            if (curLevel > maxLevel) {
                maxLevel = curLevel;
                res = value;
                protocolInfo = key;
            }
        }

        if (DEBUG) {
            Log.v(TAG, "getPreferredResName(): protocolInfo=" + protocolInfo
                                    + " ,res=" + res);
        }

        // When no resource has a supported profile, the first one whose MIME type the renderer
        // accepts is used; this fallback applies neither the empty-value nor the loopback check.
        if (res == null) {
            return getPreferredResNameByMimeType(resList);
        }

        return res;
    }

    /**
     * Search the most fit resource that has supported mime-type in {@link Map} of resources.
     * @param resList {@link Map} of resources. {@link Map#key} is used protocolInfo.
     * {@link Map#value} is used as resource URI.
     * @return the most fit supported resource's URI. If can not find, return null.
     */
    private String getPreferredResNameByMimeType(Map<String, String> resList) {
        for (Iterator<String> iter = resList.keySet().iterator(); iter.hasNext();) {
            String key = iter.next();
            String value = resList.get(key);
            if (isSupportedMimeType(getMimeType(key))) {
                return value;
            }
        }
        return null;
    }

    /**
     * Passes the pending BGM list, flattened as key, value, key, value, and the cursor position to
     * the cursor's respond call, which returns the metadata under MetaDataURI. The list is cleared
     * under the lock, so a list from setBgmSource applies to one data source only.
     */
    private String getCurrentMetadataUri(Cursor cursor) {
        Bundle bundle;
        String[] bgmList;

        synchronized (mBgmLock) {
            if (mBgmResList != null) {
                bgmList = new String[mBgmResList.size() * 2];
                int index = 0;
                for (String key : mBgmResList.keySet()) {
                    bgmList[index++] = key;
                    bgmList[index++] = mBgmResList.get(key);
                }
            } else {
                bgmList = null;
            }

            bundle = new Bundle();
            bundle.putStringArray("MetaDataURI", bgmList);
            bundle.putInt("cursorPosition", cursor.getPosition());
            mBgmResList = null;
        }

        return cursor.respond(bundle).getString("MetaDataURI");
    }

    /**
     * Pairs the preferred resource of the cursor's current row with its metadata; the URI is null
     * when no resource qualifies.
     */
    private AvTransportUri getAvTransportUri(Cursor cursor) {
        if ((cursor == null) || (cursor.getCount() == 0)) {
            throw new IllegalArgumentException("Empty cursor");
        }
        return new AvTransportUri(getPreferredResName(cursor), getCurrentMetadataUri(cursor));
    }

    /**
     * Builds a DIDL-Lite document for a single slide-show item, with one av:bgmURI element per
     * pending BGM entry. The map key becomes the element text and the value its av:protocolInfo
     * attribute. Returns an empty string if serialising fails, and leaves mBgmResList in place.
     */
    private String metadataUri() {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        String result;

        try {
            serializer.setOutput(writer);
            serializer.startTag("", "DIDL-Lite");
            serializer.attribute("", "xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
            serializer.attribute("", "xmlns:dc", "http://purl.org/dc/elements/1.1/");
            serializer.attribute("", "xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
            serializer.attribute("", "xmlns:av", "urn:schemas-sony-com:av");
            serializer.startTag("", "item");
            serializer.startTag("", "av:slideShow");
            serializer.text("1");
            serializer.endTag("", "av:slideShow");
            synchronized (mBgmLock) {
                if (mBgmResList != null) {
                    for (Iterator<String> iter = mBgmResList.keySet().iterator(); iter.hasNext();) {
                        serializer.startTag("", "av:bgmURI");
                        String key = iter.next();
                        serializer.attribute("", "av:protocolInfo", mBgmResList.get(key));
                        serializer.text(key);
                        serializer.endTag("", "av:bgmURI");
                    }
                }
            }
            serializer.endTag("", "item");
            serializer.endTag("", "DIDL-Lite");
            serializer.endDocument();
            result = writer.toString();
        } catch (Exception e) {
            return "";
        }
        return result;
    }

    /**
     * Acquires or releases the wake lock only when it is not already in the requested state.
     */
    private void stayAwake(boolean awake)
    {
        if (mWakeLock != null) {
            if (awake && !mWakeLock.isHeld()) {
                mWakeLock.acquire();
            } else if (!awake && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
        }
        updateSurfaceScreenOn();
    }

    // helper method
    private boolean isNextAVTransportUriSupported() {
      // Continuous playback needs the SetNextAVTransportURI action and is turned off for
      // isWindowsMediaDMR renderers.
      return (mIsNextAVTransportURISupported && !isWindowsMediaDMR());
    }

    // helper method
    private boolean isWindowsMediaDMR() {
      return (mDmrManufacturer != null) && mDmrManufacturer.startsWith("Microsoft");
    }

    /**
     * Among devices whose type contains the media renderer type, finds the row whose UDN matches
     * mDmrUDN ignoring case and returns one column of it. Returns null when the query fails, no
     * row matches or the column is missing.
     */
    private String getDmrCursorColumn(Context context, String columnName) {
        String result = null;
        Cursor cursor = context.getContentResolver().query(
                UpnpServiceCp.CONTENT_URI,
                UpnpServiceCp.PROJECTION,
                UpnpServiceCp.DEVICE_TYPE + " like '%:" + UpnpServiceCp.MEDIA_RENDERER + ":%'",
                null, null);

        if (cursor == null) {
            return null;
        }

        int columnIndex;

        try {
            if (cursor.moveToFirst()) {
                do {
                    if (cursor.getString(
                            cursor.getColumnIndex(UpnpServiceCp.UDN)).equalsIgnoreCase(mDmrUDN)) {
                        columnIndex = cursor.getColumnIndex(columnName);
                        if (columnIndex >= 0) {
                            result = cursor.getString(columnIndex);
                        }
                        break;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * The order matters: mDmrManufacturer and mIsNextAVTransportURISupported must be set before
     * isNextAVTransportUriSupported() reads them.
     */
    private void getRendererInformations(Context context) {

        mAvServerInfo = getDmrCursorColumn(context, UpnpServiceCp.X_AV_SERVER_INFO);
        if ((mAvServerInfo != null) && mAvServerInfo.contains("mn=\"BRAVIA")) {
            mBravia = true;
        }

        mDmrManufacturer = getDmrCursorColumn(context, UpnpServiceCp.MANUFACTURER);

        getSupportedAction(context);
        mContinuousPlaybackSupported = isNextAVTransportUriSupported();
    }

    /**
     * Asks the renderer row's respond call for its action list, and sets
     * mIsNextAVTransportURISupported when SetNextAVTransportURI is among them, matched ignoring
     * case.
     */
    private final void getSupportedAction(Context context) {
      if ((mUpnpCp == null) || (context == null)) {
        return;
      }

      Cursor cursor = context.getContentResolver().query(
          UpnpServiceCp.CONTENT_URI,
          UpnpServiceCp.PROJECTION,
          UpnpServiceCp.DEVICE_TYPE + " like '%:" + UpnpServiceCp.MEDIA_RENDERER + ":%'",
          null, null);
      if (cursor == null) {
          return;
      }

      try {
          if (cursor.moveToFirst()) {
              do {
                  if (cursor.getString(
                    cursor.getColumnIndex(UpnpServiceCp.UDN)).equalsIgnoreCase(mDmrUDN))
                  {
                      Bundle bundle = new Bundle();
                      bundle.putInt(UpnpServiceCp.RESPOND_GET_ACTIONS, 2);
                      bundle = cursor.respond(bundle);
                      bundle.setClassLoader(String.class.getClassLoader());
                      String[] actions =
                        bundle.getStringArray(UpnpServiceCp.RESPOND_GET_ACTIONS);
                      if (actions != null) {
                          for (int i = 0; i < actions.length; i++) {
                              if (actions[i].equalsIgnoreCase("SetNextAVTransportURI")) {
                                  mIsNextAVTransportURISupported = true;
                                  break;
                              }
                          }
                      }
                      break;
                  }
              } while (cursor.moveToNext());
          }
      } finally {
          cursor.close();
      }
    }

    /**
     * Tests one bit of the first eight hex digits of a DLNA flags string, read as a 32-bit value;
     * positions outside 0 to 31 are logged and give false. For flags starting 20000000, bit 29 is
     * set and bit 30 is not.
     */
    private static boolean isFlagsSet(String flags, int position) {
        if ((position >= 0) && (position <= 31)) {
            long pos = 1L << position;
            return (Long.parseLong(flags.substring(0, 8), 16) & pos) != 0;
        }
        Log.e(TAG, "isFlagsSet: invalid bit value: " + position);
        return false;
    }

    /**
     * Sorts each sink MIME type into the image, audio or video set by substring, checked in that
     * order.
     */
    private void setSupportedMimeType(String[] sinkInfo) {
        for (int i = 0, len = sinkInfo.length; i < len; i++) {
            String mimeType = getMimeType(sinkInfo[i]);
            if (mimeType == null) {
                continue;
            }

            if (mimeType.contains(IMAGE)) {
                mSupportedMimeTypesImage.add(mimeType);
            } else if (mimeType.contains(AUDIO)) {
                mSupportedMimeTypesAudio.add(mimeType);
            } else if (mimeType.contains(VIDEO)) {
                mSupportedMimeTypesVideo.add(mimeType);
            }
        }
    }

    /**
     * A protocol is recorded only for entries that carry a DLNA.ORG_PN profile name.
     */
    private void setSupportedProfile(String[] sinkInfo) {
        for (int i = 0, len = sinkInfo.length; i < len; i++) {
            String formatProfile = getFormatProfile(sinkInfo[i]);
            String pn = getFormatProfileName(formatProfile);
            if (pn != null) {
                mSupportedProfiles.add(pn);
                String protocol = getProtocolName(sinkInfo[i]);
                if (protocol != null) {
                    mSupportedProtocols.add(protocol);
                }
            }
        }
    }

    /**
     * Must run before resources are chosen, since the sets it fills decide getPreferredResName. It
     * reads renderer details first, then retries GetProtocolInfo every 300 ms until a sink list
     * arrives. It aborts on a 403 error or after 22 failed attempts.
     */
    public final void setSinkInfo() throws IOException {
        getRendererInformations(mContext);

        if (mUpnpCp == null)
            throw new IOException("UpnpServiceCp is null");
        ProtocolInfo protocolInfo = null;

        try {
            int retry = RETRY_COUNT;
            while (((protocolInfo = getProtocolInfo()) == null)
                            || (protocolInfo.getSink() == null)) {
                // % 1000 keeps the last three digits, so any error code ending in 403 aborts at
                // once.
                if ((mUpnpCp.getLastError(mDmrUDN) % 1000) == 403) {
                    Log.e(TAG, "403:forbidden at GetProtocolInfo");
                    throw new IOException("403:forbidden at GetProtocolInfo");
                }
                if (retry-- < 0) {
                    Log.e(TAG, "ProtocolInfo is null");
                    throw new IOException("ProtocolInfo is null");
                }
                try {
                    Thread.sleep(300);
                } catch (InterruptedException ie) {
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in setSinkInfo: ", e);
            throw new IOException("Error occured in setSinkInfo");
        }

        String[] sinkInfo = protocolInfo.getSink();
        if (sinkInfo == null) {
            throw new IOException("SinkInfo is null");
        }

        setSupportedMimeType(sinkInfo);
        setSupportedProfile(sinkInfo);
    }

    /**
     * Creates an already prepared {@link DlnaDmcPlayer}
     *
     * @param context the Context to use
     * @param upnpCp {@link IUpnpServiceCp} object
     * @param dmrUDN UDN of the DMR
     * @return The new DlnaDmcPlayer, or null in case of failure
     */
    public static DlnaDmcPlayer create(
            Context context, IUpnpServiceCp upnpCp, String dmrUDN)
    {
        // Arguments are checked before any remote call; a missing device, a RemoteException or a
        // failure in setSinkInfo returns null instead of throwing.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        } else if (upnpCp == null) {
            throw new IllegalArgumentException("upnpCp is null");
        } else if (dmrUDN == null) {
            throw new IllegalArgumentException("dmrUDN is null");
        }
        try {
            if (!upnpCp.isExistDevice(dmrUDN)) {
                Log.w(TAG, "DMR not found:" + dmrUDN);
                return null;
            }
        } catch (RemoteException e) {
            Log.w(TAG, "isExistDevice() failed:", e);
            return null;
        }

        DlnaDmcPlayer player = new DlnaDmcPlayer(context, upnpCp, dmrUDN);
        try {
            player.setSinkInfo();
            player.prepare();
        } catch (IOException ex) {
            Log.w(TAG, "create failed:", ex);
            return null;
        }
        return player;
    }

    /**
     * Events go to a handler on the calling thread's looper, falling back to the main looper.
     */
    private DlnaDmcPlayer(Context context, IUpnpServiceCp upnpCp, String dmrUDN)
    {
        mContext = context;
        mUpnpCp = upnpCp;
        mDmrUDN = dmrUDN;

        Looper looper;
        if ((looper = Looper.myLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else if ((looper = Looper.getMainLooper()) != null) {
            mEventHandler = new EventHandler(this, looper);
        } else {
            mEventHandler = null;
        }
    }

    // helper method
    private Set<String> getCurrentTransportActions() {
      // Any failure, including a null array from the service, leaves the result null; start, stop
      // and pause then stop refreshing it until the next successful SetAVTransportURI.
      Set<String> tmpActions = null;
      try {
          String[] actions = mUpnpCp.getCurrentTransportActions(mDmrUDN, mInstanceID);
          tmpActions = new HashSet<String>();
          for (int i = 0; i < actions.length; i++) {
              tmpActions.add(actions[i].toUpperCase());
          }
      } catch (Exception e) {
          Log.e(TAG, "getCurrentTransportActions: " + e);
          tmpActions = null;
      }
      return tmpActions;
    }

    // helper method
    private final void joinStatePollingThread() {
      // Under mThreadLock the poller is told to finish, interrupted out of any sleep or lock wait,
      // and joined, so no old poller survives a later start. If the joining thread is interrupted,
      // it stops waiting but still drops the reference.
      mThreadLock.lock();
      try {
        if (mStatePollingThread != null) {
          mStatePollingThread.requestTerminate();
          mStatePollingThread.interrupt();
          try {
              mStatePollingThread.join();
          } catch (InterruptedException e) {
          }
          mStatePollingThread = null;
        }
      } finally {
        mThreadLock.unlock();
      }
    }

    // helper method
    private void startStatePollingThread() {
        // The unlocked check is a fast path; the repeated check under mThreadLock decides.
        if (mStatePollingThread != null) {
            return;
        }
        mThreadLock.lock();
        try {
            if (mStatePollingThread == null) {
                mStatePollingThread = new StatePollingThread(mContext, mEventHandler);
                mStatePollingThread.start();
            }
        } finally {
            mThreadLock.unlock();
        }
    }

    /**
     * Releases resources associated with the player.
     */
    public final void release() {
      // The poller is joined before the listeners are cleared, so it calls none of them
      // afterwards.
      joinStatePollingThread();
      stayAwake(false);
      updateSurfaceScreenOn();
      mOnCompletionListener = null;
      mOnChangeListener = null;
      mOnErrorListener = null;
    }

    /**
     * Resets the MediaPlayer to its uninitialized state. After calling
     * this method, you will have to initialize it again by setting the
     * data source and calling prepare().
     */
    public void reset() {
        // Clearing the transport URI with an empty string also sends empty metadata and, on
        // success, sets mTargetState to 6; pending events on the handler are then dropped.
        joinStatePollingThread();
        setAvTransportInfo(mContext, "", "", true);
        stayAwake(false);
        mEventHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Appends the next data source.
     *
     * @param context the Context to use.
     * @param cursor cursor for audio media
     * @return 0 if the data source appended successfully.
     * @throws IllegalArgumentException if the cursor is null or empty.
     */
    public final int appendNextDataSource(Context context, Cursor cursor) {
        // Adds the cursor's preferred resource to the end of the queue.
        return appendNextDataSource(context, getAvTransportUri(cursor));
    }

    /**
     * Sets the data source.
     *
     * @param context the Context to use.
     * @param cursor cursor for media
     * @return 0 if the data source set successfully.
     * @throws IllegalArgumentException if the cursor is null or empty.
     */
    public final int setDataSource(Context context, Cursor cursor) {
        // The queue is cleared before the cursor is validated, so an invalid cursor still empties
        // it.
        mPlayList.clear();
        if ((cursor == null) || (cursor.getCount() == 0)) {
            throw new IllegalArgumentException("Empty cursor");
        }
        return setDataSource(context, getAvTransportUri(cursor));
    }

    /**
     * Queries a URI and sets the data source.
     *
     * @param context the Context to use.
     * @param cr content resolver to use.
     * @param uri URI to use.
     * @return 0 if the data source set successfully.
     */
    public final int setDataSource(Context context, ContentResolver cr, String uri) {
        Cursor c = cr.query(Uri.parse(uri), null, null, null, null);
        try {
            return setDataSource(context, c);
        } finally {
            if (c != null) c.close();
        }
    }

    /**
     * Appends the next data source.
     *
     * @param context the Context to use.
     * @param resList available {@link Map} of resources.
     * {@link Map#key} is used as protocolInfo. {@link Map#value} is used as resource URI.
     * @return 0 if the data source appended successfully.
     * @throws IllegalArgumentException if proper resource can not be found.
     */
    public final int appendNextDataSource(Context context, Map<String, String> resList) {
        return appendNextDataSource(context, resList, "");
    }

    /**
     * Sets the data source.
     *
     * @param context the Context to use.
     * @param resList available {@link Map} of resources.
     * {@link Map#key} is used as protocolInfo. {@link Map#value} is used as resource URI.
     * @return 0 if the data source set successfully.
     * @throws IllegalArgumentException if proper resource can not be found.
     */
    public final int setDataSource(Context context, Map<String, String> resList) {
        mPlayList.clear();
        String preferredRes = getPreferredResName(resList);
        if (preferredRes == null) {
            throw new IllegalArgumentException("Preferred res not found");
        }
        // Without explicit metadata, a slide-show DIDL-Lite built from the pending BGM list is
        // sent along.
        return setDataSource(context, preferredRes, metadataUri());
    }

    /**
     * Sets the data source.
     *
     * @param context the Context to use.
     * @param resList available {@link Map} of resources.
     * {@link Map#key} is used as protocolInfo. {@link Map#value} is used as resource URI.
     * @param metaData associated metadata uri
     * @return 0 if the data source set successfully.
     * @throws IllegalArgumentException if proper resource can not be found.
     */
    public final int setDataSource(
                Context context, Map<String, String> resList, String metaData) {
        mPlayList.clear();
        String preferredRes = getPreferredResName(resList);
        if (preferredRes == null) {
            throw new IllegalArgumentException("Preferred res not found");
        }
        return setDataSource(context, preferredRes, metaData);
    }

    private final int setDataSource(Context context, AvTransportUri uri) {
        return setDataSource(context, uri.uri(), uri.uriMetaData());
    }

    /**
     * Sets the next data source.
     *
     * @param context the Context to use.
     * @param cursor cursor for audio media
     * @return 0 if the data source set successfully.
     * @throws IllegalArgumentException if the cursor is null or empty.
     */
    public final int setNextDataSource(Context context, Cursor cursor) {
        return setNextDataSource(context, getAvTransportUri(cursor));
    }

    /**
     * Sets the next data source.
     *
     * @param context the Context to use.
     * @param resList available {@link Map} of resources.
     * {@link Map#key} is used as protocolInfo. {@link Map#value} is used as resource URI.
     * @return 0 if the data source set successfully.
     * @throws IllegalArgumentException if proper resource can not be found.
     */
    public final int setNextDataSource(Context context, Map<String, String> resList) {
        return setNextDataSource(context, resList, "");
    }

    /**
     * Appends without clearing mAlreadySetNextAvTransportUri, so the new item is pre-loaded only
     * when nothing has been pre-loaded yet.
     */
    private final int appendNextDataSource(Context context, AvTransportUri uri) {
        if (DEBUG) {
            Log.d(TAG, "appendNextDataSource: " + uri.uri());
        }
        mContext = context;
        mPlayList.add(uri);
        setNextAvTransportUri();
        return 0;
    }

    /**
     * Replaces the queue and clears the pre-load flag, so the new item is sent at once when
     * continuous playback is supported.
     */
    private final int setNextDataSource(Context context, AvTransportUri uri) {
        if (DEBUG) {
            Log.d(TAG, "setNextDataSource: " + uri.uri());
        }
        mContext = context;
        mPlayList.clear();
        mPlayList.add(uri);
        mAlreadySetNextAvTransportUri = false;
        setNextAvTransportUri();
        return 0;
    }

    /**
     * Appends the next data source.
     *
     * @param context the Context to use.
     * @param resList available {@link Map} of resources.
     * {@link Map#key} is used as protocolInfo. {@link Map#value} is used as resource URI.
     * @param metaData associated metadata uri
     * @return 0 if the data source appended successfully.
     * @throws IllegalArgumentException if proper resource can not be found.
     */
    public final int appendNextDataSource(
                Context context, Map<String, String> resList, String metaData) {
        String preferredRes = getPreferredResName(resList);
        if (preferredRes == null) {
            throw new IllegalArgumentException("Preferred res not found");
        }
        return appendNextDataSource(context, new AvTransportUri(preferredRes, metaData));
    }

    /**
     * Sets the next data source.
     *
     * @param context the Context to use.
     * @param resList available {@link Map} of resources.
     * {@link Map#key} is used as protocolInfo. {@link Map#value} is used as resource URI.
     * @param metaData associated metadata uri
     * @return 0 if the data source set successfully.
     * @throws IllegalArgumentException if proper resource can not be found.
     */
    public final int setNextDataSource(
                Context context, Map<String, String> resList, String metaData) {
        String preferredRes = getPreferredResName(resList);
        if (preferredRes == null) {
            throw new IllegalArgumentException("Preferred res not found");
        }
        return setNextDataSource(context, new AvTransportUri(preferredRes, metaData));
    }

    /**
     * The first attempt does not retry. A 705 result (7504 is folded into it) triggers prepare(),
     * which stops the renderer, and then a second attempt that retries for up to 1 s.
     */
    private final int setDataSource(Context context, String uri, String uriMetaData) {
        mContext = context;
        int ret = setAvTransportInfo(context, uri, uriMetaData, false);
        if (ret == 705) {
            prepare();
            return setAvTransportInfo(context, uri, uriMetaData, true);
        }
        return ret;
    }

    /**
     * Sends SetAVTransportURI and, on success, makes uri the current track: it clears the pre-load
     * flag, reparses the metadata into mMetadataMap and mContentType, and refreshes the transport
     * actions. With retry set, 705 and 7504 are retried every 200 ms for up to 1 s and returned as
     * 705; other errors return at once.
     */
    private final int setAvTransportInfo(
                Context context, String uri, String uriMetaData, boolean retry) {
        int result = 0;
        // An empty URI clears the transport, so empty metadata goes with it.
        uriMetaData = TextUtils.isEmpty(uri) ? "" : uriMetaData;
        long timeout = System.currentTimeMillis();
        try {
            do {
                result = mUpnpCp.setAVTransportURI(mDmrUDN, mInstanceID, uri, uriMetaData);
                if (result == 0) {
                    mAlreadySetNextAvTransportUri = false;
                    mCurrentUri = uri;
                    mCurrentMetadataUri = uriMetaData;
                    mMetadataDoc = null;
                    mMetadataMap = null;
                    mContentType = null;
                    if ((mCurrentMetadataUri != null) && (mCurrentMetadataUri.length() > 0)) {
                        mMetadataDoc = parseDidlLiteXml(mCurrentMetadataUri);
                        mMetadataMap = getMetadataForUri(mMetadataDoc, mCurrentUri);
                    }
                    if (mMetadataMap != null) {
                        String protocolInfo = mMetadataMap.get("protocolInfo");
                        if (protocolInfo != null) {
                            String[] tmp = protocolInfo.split(":");
                            if ((tmp != null) && tmp.length >= 4) {
                                mContentType = parseHeader(tmp[3]);
                            }
                        }
                    }
                    mTransportActions = getCurrentTransportActions();
                    // Clearing the URI records 6 as the expected state, one of the two states
                    // prepareWithLock accepts without stopping.
                    if (TextUtils.isEmpty(mCurrentUri)) {
                        mTargetState = 6;
                    }
                    if (DEBUG) {
                        Log.d(TAG, "setDataSource/SetTransportURI(" + uri + "): OK(" + result);
                    }
                    break;
                } else if (result == 705 || result == 7504) {
                    result = 705;
                } else {
                    Log.e(TAG, "setAVTransportURI: Error(" + result + "): "
                                + mUpnpCp.getLastErrorMsg(mDmrUDN));
                    break;
                }

                try {
                    Thread.sleep(200);
                } catch (InterruptedException ignored) {
                }
                if (DEBUG) {
                    Log.d(TAG, "setDataSource/SetTransportURI: " + result + " retry");
                }
            } while (retry && (System.currentTimeMillis() - timeout < 1000));
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in setAVTransportURI: ", e);
        }
        return result;
    }

    /**
     * Sends the queue head, without removing it, as the renderer's next URI, once per head and
     * only with continuous playback. Retries 705 and 7504 every 200 ms for up to 1 s; returns 0 on
     * success and -1 when the preconditions are not met.
     */
    private final int setNextAvTransportUri() {
        int result = -1;
        if (!mAlreadySetNextAvTransportUri
                && (mPlayList.size() > 0)
                && mContinuousPlaybackSupported) {
            AvTransportUri uri = mPlayList.peek();

            if (uri == null) {
                result = -1;
            } else {
                long timeout = System.currentTimeMillis();
                try {
                    do {
                        result = mUpnpCp.setNextAVTransportURI(
                                mDmrUDN, mInstanceID, uri.mUri, uri.mUriMetaData);
                        if (result == 0) {
                            mAlreadySetNextAvTransportUri = true;
                            if (DEBUG) {
                                Log.d(TAG, "setNextAvTransportUri: " + uri.mUri);
                            }
                            break;
                        } else if ((705 != result) && (7504 != result)) {
                            Log.e(TAG, "setNextAvTransportUri: Error(" + result + "): "
                                            + mUpnpCp.getLastErrorMsg(mDmrUDN));
                            break;
                        }
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException ie) {
                        }
                        if (DEBUG) {
                            Log.d(TAG, "setNextAvTransportUri: " + result + " retry");
                        }
                    } while ((System.currentTimeMillis() - timeout) < 1000);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error occured in setNextAVTransportURI: ", e);
                }
            }
        }
        return result;
    }

    /**
     * Prepares the player for playback, synchronously.
     * Stops the renderer until it reports a stopped or no-media state.
     */
    public final void prepare() {
        mStateLock.lock();
        try {
            prepareWithLock();
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Starts or resumes playback.
     *
     * @throws IllegalStateException if the renderer refuses to play
     */
    public final void start() {
      start("1");
    }

    /**
     * Starts playback.
     *
     * @param speed the speed requested.
     * @throws IllegalStateException if the renderer refuses to play
     */
    public final void start(String speed) {
        // Takes mStateLock so play does not interleave with the poller's cycle; the poller itself
        // re-enters the lock when it calls start.
        mStateLock.lock();
        try {
          startWithLock(speed);
        } finally {
          mStateLock.unlock();
        }
    }

    /**
     * Stops playback.
     *
     * @throws IllegalStateException if the renderer refuses to stop.
     */
    public final void stop() {
        mStateLock.lock();
        try {
            stopWithLock();
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Pauses playback. Call start() to resume.
     *
     * @throws IllegalStateException if the renderer refuses to pause.
     */
    public final void pause() {
        mStateLock.lock();
        try {
            pauseWithLock();
        } finally {
            mStateLock.unlock();
        }
    }

    /**
     * Runs up to 10 rounds, 200 ms apart, stopping the renderer while it reports a state other
     * than 0 or 6. A null read or a RemoteException ends the loop early, and mTargetState becomes
     * 0 whatever the outcome.
     */
    private final void prepareWithLock() {
        TransportInfo tmp = null;
        try {
            for (int i = 0; i < 10; i++) {
                tmp = TransportInfo.blob2TransportInfo(mUpnpCp.getTransportInfo(mDmrUDN,0));
                if ((tmp == null) || (tmp.getState() == 0) || (tmp.getState() == 6)) {
                    break;
                }
                mUpnpCp.stop(mDmrUDN, mInstanceID);
                tmp.free();
                tmp = null;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in prepare: ", e);
        }
        if (tmp != null) {
            tmp.free();
        }
        mTargetState = 0;
    }

    /**
     * Calls play until it returns 0. Errors 701, 705 and 7504 are retried every 200 ms, within
     * 7000 ms of the first call when the last error was 701 and 2000 ms otherwise. Any other
     * nonzero error stops at once; when the renderer reports no error code, the loop retries
     * without sleeping until the window ends.
     */
    private final void startWithLock(String speed) {
        stayAwake(true);
        long startTime = System.currentTimeMillis();
        int result = -1;
        int error = 0;
        do {
            try {
                result = mUpnpCp.play(mDmrUDN, mInstanceID, speed);
                // The action list is refreshed after each play call, but only while a previous
                // read succeeded.
                if (mTransportActions != null) {
                    mTransportActions = getCurrentTransportActions();
                }
            } catch (IllegalStateException ignored) {
            } catch (RemoteException e) {
                Log.e(TAG, "Error occured in start: ", e);
                break;
            }
            if (result == 0) {
                break;
            } else if (result != 0) {
                try {
                    error = mUpnpCp.getLastError(mDmrUDN);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error occured in start: ", e);
                }
                if ((701 != error) && (705 != error) && (7504 != error)) {
                    try {
                        Log.e(TAG, "start: Error(" + error + "): "
                                + mUpnpCp.getLastErrorMsg(mDmrUDN));
                    } catch (RemoteException ignored) {
                    }
                    if (error != 0) {
                        break;
                    }
                } else {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException ie) {
                    }
                    if (DEBUG) {
                        Log.d(TAG, "start: " + error + " retry");
                    }
                }
            }
        } while (System.currentTimeMillis() -
                startTime < ((701 == error) ? 7000 : 2000));
        try {
            String errorMsg = mUpnpCp.getLastErrorMsg(mDmrUDN);
            // Throwing here skips setting mTargetState and starting the polling thread; the wake
            // lock taken above is released first.
            if (result != 0) {
                stayAwake(false);
                throw new IllegalStateException(errorMsg);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in start: ", e);
        }

        // Recording 1 tells the poller which state the renderer should be in; the poller starts
        // only after play succeeded.
        mTargetState = 1;
        startStatePollingThread();
        if (DEBUG) {
            Log.d(TAG, "start() ret=" + result);
        }
    }

    /**
     * The poller is joined before stop is sent; otherwise it could read the stopped state as the
     * end of the track and move to the next queued item.
     */
    private final void stopWithLock() {
        stayAwake(false);
        joinStatePollingThread();
        try {
            if (mUpnpCp.stop(mDmrUDN, mInstanceID) != 0) {
                String msg = mUpnpCp.getLastErrorMsg(mDmrUDN);
                throw new IllegalStateException(msg);
            }
            if (mTransportActions != null) {
                mTransportActions = getCurrentTransportActions();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in stop: ", e);
        }
        mTargetState = 0;
    }

    /**
     * Unlike stop, this leaves the poller running while paused, so isPlaying() stays true;
     * mTargetState 3 tells the poller that a pause is expected.
     */
    private final void pauseWithLock() {
        stayAwake(false);
        try {
            if (mUpnpCp.pause(mDmrUDN, mInstanceID) != 0) {
                String msg = mUpnpCp.getLastErrorMsg(mDmrUDN);
                throw new IllegalStateException(msg);
            }
            if (mTransportActions != null) {
                mTransportActions = getCurrentTransportActions();
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in stop: ", e);
        }
        mTargetState = 3;
    }

    /**
     * Seeks to specified time position.
     *
     * @param msec the offset in milliseconds from the start to seek to
     * @throws IllegalStateException if no Context is set
     * @throws IOException if seeking is not supported or fails
     */
    public void seekTo(int msec) throws IOException
    {
        // Seeks by trying units in order until one is allowed by the renderer, produces a target
        // and is accepted.
        if (mContext == null) {
            throw new IllegalStateException("Context is null");
        }
        if (mSeekModeAllowedValues == null) {
            mSeekModeAllowedValues = getSeekModeAllowedValues();
            if (mSeekModeAllowedValues == null) {
                throw new IOException("Seek not supported");
            }
        }

        String[] checkOrder = mSeekUnitCheckOrderTime;
        // The count-first order is used when the transport actions offer X_DLNA_SEEKBYTE without
        // X_DLNA_SEEKTIME.
        if ((mTransportActions != null) && (!mTransportActions.contains("X_DLNA_SEEKTIME"))
                && mTransportActions.contains("X_DLNA_SEEKBYTE")) {
            checkOrder = mSeekUnitCheckOrderCount;
        }

        // With the mBravia flag set and no poller running, the content parameters can also choose
        // count-first. That happens when DLNA.ORG_OP equals 01, or, when OP is absent or not two
        // characters, when DLNA.ORG_FLAGS has bit 29 set and bit 30 clear.
        if (mContentType != null) {
            if (mBravia && (mStatePollingThread == null)) {
                String dlnaOp = mContentType.get("DLNA.ORG_OP");
                if ((dlnaOp != null) && (dlnaOp.length() == 2)) {
                    if (dlnaOp.charAt(0) == '0' && dlnaOp.charAt(1) == '1') {
                        checkOrder = mSeekUnitCheckOrderCount;
                    }
                } else {
                    dlnaOp = mContentType.get("DLNA.ORG_FLAGS");
                    if (dlnaOp != null) {
                        if (!isFlagsSet(dlnaOp, 30) && isFlagsSet(dlnaOp, 29)) {
                            checkOrder = mSeekUnitCheckOrderCount;
                        }
                    }
                }
            }
        }

        // isWindowsMediaDMR renderers always use the time-first order, overriding both checks
        // above.
        boolean winDmr = isWindowsMediaDMR();
        if (winDmr) {
            checkOrder = mSeekUnitCheckOrderTime;
        }

        int ret = -1;
        try {
            for (int i = 0, len = checkOrder.length; i < len; i++) {
                String unit = checkOrder[i];
                // The allowed values form one comma-joined string, and this test is a substring
                // match on it.
                if (mSeekModeAllowedValues.contains(unit)) {
                    int mode = seekTimeUnitToMode(unit);
                    String target = createSeekUnitString(mode, msec);
                    if (target != null) {
                        ret = mUpnpCp.seek(mDmrUDN, mInstanceID, mode, target);
                        if (ret == 0) {
                            if (DEBUG) {
                                Log.d(TAG, "seek: " + mInstanceID + ", " + mode + ", " + target);
                            }
                            return;
                        }
                    }
                }
            }
            // Reached when no unit succeeded; the message carries the renderer's last error and
            // the last seek result, which is -1 if no seek was sent.
            throw new IOException("Seek failed: " + mUpnpCp.getLastErrorMsg(mDmrUDN)
                                    + ": " + mUpnpCp.getLastError(mDmrUDN) + ": " + ret);
        } catch (RemoteException e) {
            throw new IOException("Seek failed: " + e.toString());
        }
    }

    /**
     * Joins the allowed values of the A_ARG_TYPE_SeekMode state variable with commas; null when
     * the variable is not found.
     */
    private String getSeekModeAllowedValues() {
        StateVar seekMode = getStateVar(mDmrUDN, 2, "A_ARG_TYPE_SeekMode");
        if (seekMode == null) {
            return null;
        }
        String[] vals = seekMode.getAllowedValues();
        StringBuilder tmp = new StringBuilder();
        for (int i = 0, len = vals.length; i < len; i++) {
            if (i != 0) {
                tmp.append(",");
            }
            tmp.append(vals[i]);
        }
        return tmp.toString();
    }

    /**
     * Gets the current playback position.
     *
     * @return the current {@link PositionInfo}, or null on error
     */
    public final PositionInfo getCurrentPosition() {
        byte[] positionInfo = null;
        try {
            positionInfo = mUpnpCp.getPositionInfo(mDmrUDN, mInstanceID);
            return PositionInfo.blob2PositionInfo(positionInfo);
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in getPositionInfo: ", e);
            return null;
        }
    }

    /**
     * Gets the duration of the file.
     *
     * @return the duration in milliseconds, if no duration is available
     *         (for example, if streaming live content), -1 is returned.
     */
    public final int getDuration()
    {
        // Returns -1 on a RemoteException or missing position info; otherwise it returns whatever
        // parseTime gives, which is also -1 for NOT_IMPLEMENTED and 0 for an unparsable value.
        try {
            byte[] positionInfo = mUpnpCp.getPositionInfo(mDmrUDN, mInstanceID);
            PositionInfo tmp = PositionInfo.blob2PositionInfo(positionInfo);
            if (tmp != null) {
                return parseTime(tmp.getTrackDuration());
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Gets information of DMR's MediaInfo.
     * @return the {@link MediaInfo}, or null if it can not be obtained.
     */
    public MediaInfo getMediaInfo()
    {
        // Any exception, including one from decoding, gives null.
        byte[] mediaInfo = null;
        try {
            mediaInfo = mUpnpCp.getMediaInfo(mDmrUDN, mInstanceID);
            if (mediaInfo == null) {
                return null;
            }
            return MediaInfo.blob2MediaInfo(mediaInfo);
        } catch (Exception e) {
            Log.e(TAG, "getMediaInfo: " + e.toString());
            return null;
        }
    }

    /**
     * Gets information of DMR's ProtocolInfo.
     * @return the {@link ProtocolInfo}, or null if it can not be obtained.
     */
    public ProtocolInfo getProtocolInfo()
    {
        // Any exception, including one from decoding, gives null; setSinkInfo retries while this
        // returns null.
        byte[] protocolInfo = null;
        try {
            protocolInfo = mUpnpCp.getDmrProtocolInfo(mDmrUDN);
            return ProtocolInfo.blob2ProtocolInfo(protocolInfo);
        } catch (Exception e) {
            Log.e(TAG, "getProtocolInfo: " + e.toString());
            return null;
        }
    }

    /**
     * Gets information of DMR's TransportInfo.
     * @return the {@link TransportInfo}, or null on error.
     */
    public final TransportInfo getTransportInfo()
    {
        byte[] transportInfo = null;
        try {
            transportInfo = mUpnpCp.getTransportInfo(mDmrUDN, mInstanceID);
            return TransportInfo.blob2TransportInfo(transportInfo);
        } catch (RemoteException e) {
            Log.e(TAG, "Error occured in getTransportInfo: ", e);
            return null;
        }
    }

    /**
     * Checks whether the MediaPlayer is playing.
     *
     * @return true if currently playing, false otherwise
     */
    public boolean isPlaying()
    {
        // Reports whether a poller reference exists. It stays true while paused, and after the
        // poller ends by itself, until stop, reset or release joins it.
        return (mStatePollingThread != null ? true : false);
    }

    /**
     * Returns null for null input or any parse failure; the text is encoded as UTF-8 before
     * parsing.
     */
    protected Document parseDidlLiteXml(String metadata) {
        if (metadata == null) {
            return null;
        }

        Document result;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        try {
            // DIDL-Lite needs no DTD; refusing doctypes keeps external entities out
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (Exception e) {
            // feature not supported by this parser
        }

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputStream is = new ByteArrayInputStream(metadata.getBytes("UTF-8"));
            result = builder.parse(is);
            return result;
        } catch (Exception e) {
            Log.e(TAG, "parseDidlLiteXml: " + e.toString());
            return null;
        }
    }

    /**
     * Switches to the next data source in the play list.
     * While playing, the switch is requested from the polling thread.
     *
     * @return true if the switch was done or requested.
     */
    public boolean nextDataSource() {
        // Without a poller, the switch is made synchronously on this thread.
        if (mStatePollingThread == null) {
            return nextDataSourceForce();
        }

        // Queues a token and interrupts the poller, which wakes from its sleep and advances on its
        // next pass; the queue and the thread are re-checked under the controller's monitor first.
        synchronized(mStatePollingThreadController) {
            if ((mPlayList.size() <= 0) || (mStatePollingThread == null)) {
                return false;
            }
            mStatePollingThreadController.add(new Integer(1));
            mStatePollingThread.interrupt();
        }

        return true;
    }

    /*
     * Switches immediately when no polling thread is running.
     */
    private boolean nextDataSourceForce() {
        // The head is removed before it is set, so a failed set still drops it from the queue.
        if (mPlayList.size() <= 0) {
            return false;
        }

        AvTransportUri uri = mPlayList.remove();
        if (setAvTransportInfo(mContext, uri.uri(), uri.uriMetaData(), true) != 0) {
            return false;
        }
        if (mContinuousPlaybackSupported) {
            setNextAvTransportUri();
        }
        return true;
    }

    /**
     * Sets the track duration used when the renderer reports none.
     *
     * @param durationInSec duration in seconds
     */
    public void setDefaultTrackDuration(int durationInSec)
    {
        // Stored in milliseconds, so 5 becomes 5000.
        mDefaultTrackDuration = durationInSec * 1000;
    }

    /**
     * Register a callback to be invoked when the end of a media source
     * has been reached during playback.
     *
     * @param listener the callback that will be run
     */
    public void setOnCompletionListener(OnCompletionListener listener)
    {
        mOnCompletionListener = listener;
    }

    /**
     * Register a callback to be invoked when the media source is changed
     * during playback.
     *
     * @param listener the callback that will be run
     */
    public void setOnChangeListener(OnChangeListener listener)
    {
        mOnChangeListener = listener;
    }

    /**
     * Register a callback to be invoked when an error has happened
     * during an asynchronous operation.
     *
     * @param listener the callback that will be run
     */
    public void setOnErrorListener(OnErrorListener listener)
    {
        mOnErrorListener = listener;
    }

    /**
     * Sets the priority of profile_names of the media.<br>
     * Call this method before setDataSource().
     *
     * @param priorities {@link Map} of profile_name and priority of them
     * @see #setProfilePriorityImage(Map)
     * @see #setProfilePriorityAudio(Map)
     * @see #setProfilePriorityVideo(Map)
     */
    public final void setProfilePriority(Map<String, Integer> priorities) {
        // Entries are merged into the existing map, overwriting the priority of any profile name
        // already present.
        for (String key : priorities.keySet()) {
            mProfilePriority.put(key, priorities.get(key));
        }
    }

    /**
     * Sets the priority of profile_names of the media.<br>
     * Call this method before setDataSource().
     *
     * @param priorities {@link Map} of profile_name and priority of them
     */
    public final void setProfilePriorityImage(Map<String, Integer> priorities) {
        // The image, audio and video variants all write the same shared map.
        setProfilePriority(priorities);
    }

    /**
     * Sets the priority of profile_names of the media.<br>
     * Call this method before setDataSource().
     *
     * @param priorities {@link Map} of profile_name and priority of them
     */
    public final void setProfilePriorityAudio(Map<String, Integer> priorities) {
        setProfilePriority(priorities);
    }

    /**
     * Sets the priority of profile_names of the media.<br>
     * Call this method before setDataSource().
     *
     * @param priorities {@link Map} of profile_name and priority of them
     */
    public final void setProfilePriorityVideo(Map<String, Integer> priorities) {
        setProfilePriority(priorities);
    }

    /**
     * Sets the BGM resource.
     *
     * @param context the Context to use.
     * @param resList available {@link Map} of resources.
     * {@link Map#key} is used as protocolInfo. {@link Map#value} is used as resource URI.
     * @return 0 if the BGM resource set successfully.
     */
    public final int setBgmSource(Context context, Map<String, String> resList)
    {
        // A non-null list larger than getMaxBgmCount is refused with -1; since that count is -1
        // when unknown, every non-null list is refused in that case. null is accepted and clears
        // the pending list.
        if ((resList != null) && getMaxBgmCount(context) < resList.size()) {
            return -1;
        }

        synchronized (mBgmLock) {
            mBgmResList = resList;
        }
        return 0;
    }

    private void updateSurfaceScreenOn()
    {
    }

    /**
     * Sets the wake lock mode held while playing.
     * @param context the Context to use.
     * @param mode the wake lock level.
     * Either {@link android.os.PowerManager#PARTIAL_WAKE_LOCK} or
     * {@link android.os.PowerManager#SCREEN_DIM_WAKE_LOCK} or
     * {@link android.os.PowerManager#SCREEN_BRIGHT_WAKE_LOCK}.
     *
     * @see android.os.PowerManager
     *
     */
    public final void setWakeMode(Context context, int mode) {
        // Replaces the wake lock with one of the new level plus ON_AFTER_RELEASE, carrying over
        // whether the old one was held. It is not reference counted, so one release frees it
        // however many acquires came before.
        boolean washeld = false;
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                washeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(mode|PowerManager.ON_AFTER_RELEASE,
                DlnaDmcPlayer.class.getName());
        mWakeLock.setReferenceCounted(false);
        if (washeld) {
            mWakeLock.acquire();
        }
    }

    /**
     * Finds the cursor row for udn, asks its respond call for the state variables of serviceType,
     * and returns the one called name, matched ignoring case. Returns null when the device or the
     * variable is not found.
     */
    private StateVar getStateVar(
                        String udn, int serviceType, String name) {
        ContentResolver resolver = mContext.getContentResolver();

        Cursor cursor = resolver.query(UpnpServiceCp.CONTENT_URI,
        UpnpServiceCp.PROJECTION, null, null, null);

        int position = -1;
        if (cursor.moveToFirst()) {
            int udnColumnIndex = cursor.getColumnIndex(UpnpServiceCp.UDN);
            do {
                if (udn.equalsIgnoreCase(cursor.getString(udnColumnIndex))) {
                    position = cursor.getPosition();
                    break;
                }
            } while (cursor.moveToNext());
        }

        if (position == -1) {
            cursor.close();
            return null;
        }

        Bundle bundle = new Bundle();

        bundle.putInt(UpnpServiceCp.RESPOND_GET_SERVICE_STATE_VARIABLES, serviceType);
        bundle.putInt("cursorPosition", position);
        bundle = cursor.respond(bundle);
        // The class loader lets the Bundle unparcel the StateVar array.
        bundle.setClassLoader(StateVar.class.getClassLoader());
        Parcelable[] array = bundle.
            getParcelableArray(UpnpServiceCp.RESPOND_GET_SERVICE_STATE_VARIABLES);
        cursor.close();
        if (array == null) {
            return null;
        }

        for (int i = 0, size = array.length; i < size; i++) {
            StateVar str = (StateVar) array[i];
            if (str.getName().equalsIgnoreCase(name)) {
                return str;
            }

        }
        return null;
    }

    /**
     * Gets the maximum effective count of BGM Resources.
     * @param context the Context to use.
     * @return count the maximum effective count of BGM Resources.
     */
    public int getMaxBgmCount(Context context) {
        // Returns -1 when the renderer row lacks the column or its value is not an integer.
        String tmp = getDmrCursorColumn(context, UpnpServiceCp.MAX_BGMCOUNT);
        if (tmp == null) {
            return -1;
        }
        try {
            return Integer.valueOf(tmp);
        } catch (NumberFormatException nfe) {
        }
        return -1;
    }

    /**
     * Gets the last raised error.
     * @return UPnP errorcode. If MediaRenderer doesn't respond getLastErrorMsg(),
     * that will be 0.
     */
    public int getLastError() {
      // Returns 0 when no service is bound or the call fails, the same value as no error.
      if (mUpnpCp == null) {
        return 0;
      }
      try {
          return mUpnpCp.getLastError(mDmrUDN);
      } catch (RemoteException e) {
        Log.e(TAG, "Error occured in getLastError: ", e);
      }
      return 0;
    }

    /**
     * Gets the last detailed error.
     * @return String for error. If MediaRenderer doesn't respond getLastErrorMsg(),
     * that will be null.
     */
    public String getLastErrorMsg() {
      // Returns null when no service is bound or the call fails.
      if (mUpnpCp == null) {
        return null;
      }
      try {
          return mUpnpCp.getLastErrorMsg(mDmrUDN);
      } catch (RemoteException e) {
        Log.e(TAG, "Error occured in getLastErrorMsg: ", e);
      }
      return null;
    }

}

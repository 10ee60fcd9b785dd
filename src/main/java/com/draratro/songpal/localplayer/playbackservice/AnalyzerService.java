/*
 * Runs a one-at-a-time walk over tracks returned by the dao, handing each file to the analyzer and
 * storing either its result or a placeholder row. Each step re-queries and takes the first row, so
 * the walk advances only as the stored rows change what queryAll returns. Analyzer completion and
 * error handling, listener dispatch, the debounced auto start and the one-minute idle stop run on
 * a main-looper handler. State separates walks started by startAnalysis from ones started by
 * track-data changes in AUTO_STOPPED. Binding, unbinding and start commands decide when the idle
 * timeout is armed or cancelled.
 */
package com.draratro.songpal.localplayer.playbackservice;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.draratro.songpal.util.SpLog;

import java.util.HashSet;
import java.util.Iterator;

public class AnalyzerService extends Service {
    private static final String logTag = "AnalyzerService";
    private final IBinder binder = new LocalBinder();
    private IAnalyzer analyzer;
    private IAnalyzerDao analyzerDao;
    private boolean bound = false;
    private int startId = -1;
    /**
     * Guarded by its own monitor; dispatch iterates over a copy, so a listener may add or remove
     * listeners from inside a callback.
     */
    private final HashSet<IAnalyzerListener> listeners = new HashSet();
    /**
     * Replaced on every step by openTrackList; trackObserver is registered on whichever cursor is
     * open.
     */
    private Cursor trackCursor;
    /**
     * Track being analyzed; the callbacks and both store methods read its sourceId or duration.
     */
    private PlayItemInfo currentItem;
    private State state = State.MANUAL_STOPPED;
    /**
     * Main-looper handler that runs the idle timeout, reposted analyzer callbacks, listener
     * dispatch and the delayed auto start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            SpLog.debug(logTag, "handleMessage what:" + msg.what);
            // message 1: idle timeout
            if (msg.what == 1 && isUnboundAndStopped()) {
                // Stops only when nobody is bound and no walk runs; otherwise the timeout is
                // dropped until markServiceIdle arms it again.
                stopSelfWithStartId();
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
    /**
     * Built with no handler, so onChange runs on the notifying thread; it only reschedules work on
     * the main handler.
     */
    private final ContentObserver trackObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            SpLog.debug(logTag, "onChange " + selfChange + " " + uri);
            // Debounce: each change restarts a one-second delay, so changes at 0, 400 and 900 ms
            // lead to a single run near 1900 ms.
            handler.removeCallbacks(autoStartRunnable);
            handler.postDelayed(autoStartRunnable, 1000);
        }
    };
    private Runnable autoStartRunnable = new Runnable() {
        @Override
        public void run() {
            // Only AUTO_STOPPED starts a walk; running states and manual states ignore the change.
            switch (state) {
                case AUTO_STOPPED:
                    if (analyzeFirstTrack()) {
                        state = State.AUTO_RUNNING;
                    }
                    break;
            }
        }
    };
    private IAnalyzer.IListener analyzerListener = new IAnalyzer.IListener() {
        @Override
        public void onAnalyzeBegin() {
            SpLog.debug(logTag, "IAnalyzer.IListener#onAnalyzerBegin");
            // Begin and progress run on the analyzer's calling thread; only the listener dispatch
            // is posted to the handler.
            notifyAnalyzeStart(currentItem.sourceId);
        }

        @Override
        public void onAnalyzeEnd() {
            SpLog.debug(logTag, "IAnalyzer.IListener#onAnalyzerEnd " + currentItem.sourceId);
        }

        @Override
        public void onAnalyzeProgress(float progress) {
            notifyAnalyzeProgress(currentItem.sourceId, progress);
        }

        @Override
        public void onCompletion() {
            // Reposted so that storing, stopping and choosing the next track run on the handler
            // thread, in order with other work there.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SpLog.debug(logTag, "IAnalyzer.IListener#onCompletion");

                    // The result is written before listeners hear of the track end.
                    storeAnalyzerResult();
                    notifyAnalyzeCompleted(currentItem.sourceId);
                    analyzer.stop();

                    // A shutdown or a finished walk leaves isRunning false, so no new track is
                    // started.
                    if (isRunning()) {
                        analyzeNextTrack();
                    } else {
                        SpLog.debug(logTag, "onCompletion: mIsRunning==false");
                    }
                }
            });
        }

        @Override
        public void onError(final Const.Error reason) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    SpLog.debug(logTag, "IAnalyzer.IListener#onError " + reason);
                    analyzer.stop();

                    // A failed analysis gets the same placeholder row as a too-short track before
                    // the walk continues.
                    storeCrossfadeInfo();

                    if (isRunning()) {
                        analyzeNextTrack();
                    }
                }
            });
        }
    };

    /**
     * Copies under the lock and iterates outside it, so listener callbacks never run while the
     * lock is held.
     */
    private HashSet<IAnalyzerListener> copyListeners() {
        synchronized (listeners) {
            return new HashSet(listeners);
        }
    }

    private void notifyAnalyzeCompleted(final long trackId) {
        SpLog.debug(logTag, "notifyAnalyzeCompleted " + trackId);

        handler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<IAnalyzerListener> it = copyListeners().iterator();
                while (it.hasNext()) {
                    IAnalyzerListener l = it.next();
                    l.onTrackEnd(trackId);
                }
            }
        });
    }

    private void notifyAnalyzeProgress(final long trackId, final float progress) {
        SpLog.debug(logTag, "notifyAnalyzeProgress " + trackId + " " + progress);

        // Dispatch is posted, so listeners are called on the main thread even though progress
        // arrives from the analyzer thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<IAnalyzerListener> it = copyListeners().iterator();
                while (it.hasNext()) {
                    IAnalyzerListener l = it.next();
                    l.onLevelUpdate(trackId, progress);
                }
            }
        });
    }

    private void notifyAnalyzeStart(final long trackId) {
        SpLog.debug(logTag, "notifyAnalyzeStart " + trackId);

        handler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<IAnalyzerListener> it = copyListeners().iterator();
                while (it.hasNext()) {
                    IAnalyzerListener l = it.next();
                    l.onTrackStart(trackId);
                }
            }
        });
    }

    private void notifyEndOfTrackList() {
        SpLog.debug(logTag, "notifyAnalyzeEndOfTrackList");

        handler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<IAnalyzerListener> it = copyListeners().iterator();
                while (it.hasNext()) {
                    IAnalyzerListener l = it.next();
                    l.onAnalysisComplete();
                }
            }
        });
    }

    /**
     * Returns true only with a fresh cursor positioned on its first row; a null cursor or an empty
     * list gives false.
     */
    private boolean openTrackList() {
        // Closing first keeps a single open cursor and a single observer registration.
        closeTrackList();

        SpLog.debug(logTag, "openTrackList");

        trackCursor = analyzerDao.queryAll();
        if (trackCursor == null) {
            SpLog.debug(logTag, "openTrackList mCursor == nulL");
            return false;
        }

        // Registered on every open, so changes to the queried tracks reach trackObserver and the
        // auto start.
        trackCursor.registerContentObserver(trackObserver);

        return trackCursor.moveToFirst();
    }

    private void closeTrackList() {
        SpLog.debug(logTag, "closeTrackList");

        if (trackCursor != null) {
            // The observer is removed before closing, so a closed cursor never keeps it
            // registered.
            trackCursor.unregisterContentObserver(trackObserver);
            trackCursor.close();
            trackCursor = null;
        }
    }

    private void cancelMessage(int msgId) {
        handler.removeMessages(msgId);
    }

    private void scheduleMessage(int msgId, long milliseconds) {
        // Cancelling first leaves at most one pending message per id and restarts its delay.
        cancelMessage(msgId);

        handler.sendMessageDelayed(handler.obtainMessage(msgId), milliseconds);
    }

    private void markServiceBusy() {
        SpLog.debug(logTag, "serviceBusy");

        // Cancelling message 1 drops any pending idle check.
        cancelMessage(1);
    }

    private void markServiceIdle() {
        SpLog.debug(logTag, "serviceIdle");

        // After 60 s without a busy mark, the handler checks isUnboundAndStopped and may stop the
        // service.
        scheduleMessage(1, 60000);
    }

    /**
     * Only MANUAL_RUNNING and AUTO_RUNNING count as running.
     */
    public boolean isRunning() {
        switch (state) {
            case MANUAL_RUNNING:
            case AUTO_RUNNING:
                return true;
        }
        return false;
    }

    public void addListener(IAnalyzerListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public void removeListener(IAnalyzerListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Walks the unanalyzed tracks once; a later data change does not restart the walk.
     */
    public boolean startAnalysis() {
        // A call during a walk of either kind changes nothing and returns true; a first track that
        // fails to start leaves the state stopped and returns false.
        if (!isRunning() && analyzeFirstTrack()) {
            state = State.MANUAL_RUNNING;
        }
        return isRunning();
    }

    private boolean isUnboundAndStopped() {
        return !bound && !isRunning();
    }

    private void shutdown() {
        SpLog.debug(logTag, "shutdown");

        // State is reset first, so a completion or error already posted to the handler sees
        // isRunning false and does not start another track.
        state = State.MANUAL_STOPPED;
        closeTrackList();
        analyzer.setListener(null);
        analyzer.stop();
        analyzer.pause();
    }

    private void stopAnalyzerAndIdle() {
        analyzer.stop();

        markServiceIdle();
    }

    private void stopSelfWithStartId() {
        stopSelf(startId);
    }

    private boolean analyzeFirstTrack() {
        SpLog.debug(logTag, "analyzeFirstTrack");

        // The idle timeout is cancelled only once a first track has actually started.
        if (openTrackList()) {
            if (analyzeTrack()) {
                markServiceBusy();
                return true;
            }
        }
        return false;
    }

    private boolean analyzeNextTrack() {
        SpLog.debug(logTag, "analyzeNextTrack");

        // Re-queries rather than advancing the old cursor, so the next track is whatever row
        // queryAll now returns first.
        if (openTrackList()) {
            return analyzeTrack();
        }

        // No cursor or no rows means the walk is over.
        SpLog.debug(logTag, "done");

        stopAnalyzerAndIdle();

        // Each running state becomes its stopped counterpart; any other state stays as it is.
        switch (state) {
            case MANUAL_RUNNING:
                state = State.MANUAL_STOPPED;
                break;
            case AUTO_RUNNING:
                state = State.AUTO_STOPPED;
                break;
        }

        // Listeners are told the list ended even when this is reached from analyzeFirstTrack while
        // still in a stopped state.
        notifyEndOfTrackList();

        return false;
    }

    private boolean analyzeTrack() {
        SpLog.debug(logTag, "analyzeTrack");

        // Reads media_id from the current row; openTrackList returned true only with a row
        // positioned.
        long mediaId = trackCursor.getLong(trackCursor.getColumnIndex("media_id"));

        currentItem = analyzerDao.getPlayItemInfo(mediaId);

        // A missing item ends a running walk like an empty list. When called from
        // analyzeFirstTrack the state is still stopped, so the method just returns false.
        if (currentItem == null) {
            SpLog.debug(logTag, "analyzeTrack: mInfo == null");

            if (isRunning()) {
                stopAnalyzerAndIdle();
                state = state == State.AUTO_RUNNING ? State.AUTO_STOPPED : State.MANUAL_STOPPED;
                notifyEndOfTrackList();
            }

            return false;
        }

        // Items shorter than 30 s are not analyzed; they get the placeholder row and the walk moves
        // on.
        if (currentItem.duration < 30000) {
            SpLog.debug(logTag, "analyzeTrack: mDuration < MIN_DURATION");

            // Each skipped track recurses through analyzeNextTrack, so n skipped tracks in a row
            // nest n call pairs until one starts or the list ends.
            storeCrossfadeInfo();

            return analyzeNextTrack();
        }

        final String file = currentItem.filePath;
        SpLog.debug(logTag, "analyzeTrack " + file);

        // Starts the analysis asynchronously; the outcome arrives through analyzerListener's
        // onCompletion or onError.
        final Const.Error result = analyzer.analyzeFile(file, currentItem.format);

        if (result != Const.Error.SUCCESS) {
            SpLog.debug(logTag, "IAnalyzer#start() result=" + result);

            storeCrossfadeInfo();

            return analyzeNextTrack();
        }

        // True means an analysis is in flight for currentItem.
        return true;
    }

    private void storeAnalyzerResult() {
        // Of these five values only typicalBpm, start and end are stored; maxBpm and modeBpm are
        // only logged.
        final int maxBpm = analyzer.getAnalyzedCount();
        final int modeBpm = analyzer.getErrorCount();
        final int typicalBpm = analyzer.getTotalCount();
        final int start = analyzer.getProgressPercent();
        final int end = analyzer.getState();
        SpLog.debug(logTag, "storeAnalyzerResult: maxBpm=" + maxBpm + " modeBpm=" + modeBpm + " typicalBpm=" + typicalBpm + " start=" + start + " end=" + end);
        // Skips the write when there is no current item.
        if (currentItem != null) {
            boolean ret = analyzerDao.updateAnalysis(currentItem, typicalBpm, start, end);
            if (!ret) {
                SpLog.debug(logTag, "setCrossfadeInfo ret=" + ret);
            }
        }
    }

    private void storeCrossfadeInfo() {
        // Requires a non-null currentItem. Writes NO_VALUE with start 0 and end equal to
        // duration.
        boolean ret = analyzerDao.updateAnalysis(currentItem, CrossfadeInfo.NO_VALUE, 0, currentItem.duration);
        if (!ret) {
            SpLog.debug(logTag, "setCrossfadeInfo ret=" + ret);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        SpLog.debug(logTag, "onBind");

        // While bound, the idle timeout cannot stop the service.
        bound = true;

        markServiceBusy();

        return binder;
    }

    @Override
    public void onCreate() {
        SpLog.debug(logTag, "onCreate");

        super.onCreate();

        // The analyzer is started and given its listener before any client can bind.
        analyzer = new MusicAnalyzer(this);
        analyzer.start();
        analyzer.setListener(analyzerListener);
        analyzerDao = new PartyQueueAnalyzerDao(this);
    }

    @Override
    public void onDestroy() {
        SpLog.debug(logTag, "onDestroy");

        shutdown();

        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        SpLog.debug(logTag, "onRebind");

        bound = true;

        markServiceBusy();

        super.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SpLog.debug(logTag, "onStartCommand");

        // A start command only arms the idle timeout; START_NOT_STICKY keeps the system from
        // recreating the service after it is killed.
        markServiceIdle();

        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        SpLog.debug(logTag, "onUnbind");

        // Unbinding arms the idle timeout; a minute later the service stops if no walk runs and
        // nobody has rebound.
        bound = false;

        markServiceIdle();

        super.onUnbind(intent);

        // Returning true makes the system call onRebind for later binds.
        return true;
    }

    /**
     * The MANUAL states come from startAnalysis; the AUTO states change through autoStartRunnable
     * and at the end of a walk.
     */
    private static enum State {
        MANUAL_STOPPED,
        MANUAL_RUNNING,
        AUTO_STOPPED,
        AUTO_RUNNING,
        AUTO_SUSPEND
    }

    /**
     * Binder class for {@code AnalyzerService}.
     */
    public class LocalBinder extends Binder {
        /**
         * Hands out the service object itself, so callers must run in the same process.
         */
        public AnalyzerService getService() {
            return AnalyzerService.this;
        }
    }
}

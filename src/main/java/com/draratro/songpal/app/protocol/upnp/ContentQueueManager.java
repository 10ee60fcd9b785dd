/*
 * Keeps one play queue per device and tracks whether any device is playing, so the DMC foreground
 * owner is held while playback runs and released once everything has stopped. onUserAction adds
 * the owner when the first device starts. A user stop finishes as soon as every queue counts as
 * stopped. A device-reported stop instead schedules a timeout task on a private single-thread
 * executor, which finishes only if all queues have been idle for TIMEOUT_MILLIS. Public methods
 * synchronize on the singleton, and the timeout task takes the same lock.
 */
package com.draratro.songpal.app.protocol.upnp;

import com.draratro.songpal.app.SongPal;
import com.draratro.songpal.app.model.player.protocol.DlnaPlayerModel;
import com.draratro.songpal.app.storage.MyMusicPlayModePreference;
import com.draratro.songpal.foundation.j2objc.device.DeviceId;
import com.draratro.songpal.foundation.j2objc.device.UpnpUuid;
import com.draratro.songpal.util.SpLog;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * デバイスごとにキュー(Playmode)を保持する
 */
public class ContentQueueManager {
    /**
     * Grace period after a queue's last change before it counts as stopped: 10 000 ms.
     */
    public static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(10);
    private static final ContentQueueManager INSTANCE = new ContentQueueManager();
    private static final String TAG = ContentQueueManager.class.getSimpleName();

    private final Map<DeviceId, QueueItem> queueItems = new HashMap<>();


    private ScheduledExecutorService executor;
    /**
     * Only the most recently scheduled timeout stays pending, because scheduleTimeout cancels the
     * previous one.
     */
    private Future<?> timeoutFuture;

    private ContentQueueManager() {

    }

    /**
     * Static accessors that let the anonymous shutdown thread and TimeoutTask reach this
     * instance's executor, finish logic and tag.
     */
    static ScheduledExecutorService getExecutor(ContentQueueManager manager) {
        return manager.executor;
    }

    static void finishFromTask(ContentQueueManager manager) {
        manager.finishSelf();
    }

    static String getTag() {
        return TAG;
    }

    private static class QueueItem {
        final IContentQueue queue;
        boolean playing = false;
        /** 直前の変更時刻 */
        long lastChangedTime = 0;

        /**
         * A MOBILE_CONTENTS network gets an LPContentQueue, built without the uuid; every other
         * type gets a DlnaContentQueue bound to the uuid.
         */
        private QueueItem(UpnpUuid uuid, final DlnaPlayerModel.HomeNetworkType type) {
            if (type == DlnaPlayerModel.HomeNetworkType.MOBILE_CONTENTS) {
                this.queue = new LPContentQueue();
            } else {
                this.queue = new DlnaContentQueue(uuid);
            }
        }
    }

    /**
     * Shuts the executor down from a separate thread, since shutdownNow interrupts the executor's
     * worker, which may be the thread running TimeoutTask. The foreground owner is removed whether
     * or not an executor exists.
     */
    private void finishSelf() {
        SpLog.error(TAG, "finishSelf");
        if (executor != null) {
            // ManagerはExecutorの中で終了させない
            new Thread() {
                @Override
                public void run() {
                    getExecutor(ContentQueueManager.this).shutdownNow();
                }
            }.start();
        }

        ((SongPal) SongPal.getContext()).removeForegroundOwner(SongPal.FgServiceOwner.DMC);
    }

    public static ContentQueueManager getInstance() {
        return INSTANCE;
    }

    /**
     * Called only from onDeviceStatus, under the manager's lock.
     */
    private void scheduleTimeout() {
        if (executor == null || executor.isShutdown()) {
            // 終了後に再開した場合のために新しいExecutorを生成する
            executor = Executors.newScheduledThreadPool(1,
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(final Runnable r) {
                            final Thread thread = new Thread(r);
                            thread.setName("ContentQueueManager");
                            return thread;
                        }
                    });
        }
        if (timeoutFuture != null) {
            timeoutFuture.cancel(true);
        }

        // 余裕をもたせて+100ms後の実行にしておく
        timeoutFuture = executor.schedule(new TimeoutTask(), TIMEOUT_MILLIS + 100, TimeUnit.MILLISECONDS);
    }

    /**
     * The first call for a device fixes its queue type and uuid; later calls return that queue
     * whatever uuid and type they pass. A new queue starts in the play mode saved for the uuid.
     */
    public synchronized IContentQueue getOrCreateQueue(final DeviceId deviceId, UpnpUuid uuid, final DlnaPlayerModel.HomeNetworkType type) {
        QueueItem item = queueItems.get(deviceId);
        if (item == null) {
            item = new QueueItem(uuid, type);
            item.queue.setPlayMode(MyMusicPlayModePreference.getPlayMode(uuid));
            queueItems.put(deviceId, item);
        }
        return item.queue;
    }

    /**
     * True when no item is playing and each item's last change is at least TIMEOUT_MILLIS old, so
     * an empty map counts as stopped. An item stopped through onUserAction has lastChangedTime 0
     * and passes at once, while one stopped through onDeviceStatus must wait out the grace period.
     */
    public synchronized boolean isAllStopped() {
        if (isPlaying()) {
            // 演奏中なのでタイムアウトなし
            return false;
        }

        for (QueueItem item : queueItems.values()) {
            if (item.playing || System.currentTimeMillis() - item.lastChangedTime < TIMEOUT_MILLIS) {
                // 再生中、または最終変更から既定の時間が経過していない場合はfalse
                SpLog.error(TAG, "still is playing: " + item.queue);
                return false;
            }
        }

        // ここまで来たら終了しても大丈夫
        SpLog.error(TAG, "all stopped");
        return true;
    }

    public synchronized boolean isPlaying() {
        for (QueueItem item : queueItems.values()) {
            if (item.playing) {
                SpLog.error(TAG, "isPlaying: " + true);
                return true;
            }
        }

        SpLog.error(TAG, "isPlaying: " + false);
        return false;
    }

    /**
     * Unknown devices are ignored, and repeated stop reports change nothing. Only the
     * playing-to-stopped edge restarts the grace period and schedules a timeout.
     */
    public synchronized void onDeviceStatus(DeviceId deviceId, boolean isPlaying) {
        SpLog.debug(TAG, "onDeviceStatus: " + deviceId + isPlaying);
        QueueItem item = queueItems.get(deviceId);
        if (item == null) {
            return;
        }

        if (isPlaying) {
            // 再生中状態になったら無条件で時刻を更新
            item.playing = true;
            item.lastChangedTime = System.currentTimeMillis();
        } else {
            // 再生中→停止状態の遷移だけ時刻を更新
            if (item.playing) {
                item.playing = false;
                item.lastChangedTime = System.currentTimeMillis();
                scheduleTimeout();
            }
        }
    }

    /**
     * Takes isPlaying or isAllStopped before and after updating the item, so repeated calls in the
     * same direction trigger nothing.
     */
    public synchronized void onUserAction(DeviceId deviceId, boolean isPlaying) {
        SpLog.error(TAG, "onUserAction: " + isPlaying);
        // ユーザーアクションでキューが存在しない状態はないが念のため
        QueueItem item = queueItems.get(deviceId);
        if (item == null) {
            return;
        }

        if (isPlaying) {
            // 何らかのデバイスが再生中になった場合
            boolean wasPlaying = isPlaying();
            item.playing = true;
            item.lastChangedTime = System.currentTimeMillis();
            boolean nowPlaying = isPlaying();

            if (!wasPlaying && nowPlaying) {
                // 0→1に変化した時のみFgServiceをスタートさせる
                ((SongPal) SongPal.getContext()).addForegroundOwner(SongPal.FgServiceOwner.DMC);
            }
        } else {
            boolean wasAllStopped = isAllStopped();
            item.playing = false;
            // Zeroing the time, unlike onDeviceStatus, skips the grace period so a user stop can
            // finish immediately.
            item.lastChangedTime = 0;
            boolean isAllStopped = isAllStopped();

            if (!wasAllStopped && isAllStopped) {
                // 全停止状態に変化した時のみ終了させる
                this.finishSelf();
            }
        }

    }

    /**
     * Re-checks under the manager's lock when it fires, since a device may have started or changed
     * within the delay; it finishes only if the idle test still passes.
     */
    private class TimeoutTask implements Runnable {
        @Override
        public void run() {
            SpLog.debug(getTag(), "TimeoutTask");
            synchronized (ContentQueueManager.this) {
                if (isAllStopped()) {
                    ContentQueueManager.finishFromTask(ContentQueueManager.this);
                }
            }
        }
    }

}

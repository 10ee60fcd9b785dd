/*
 * Coordinates media-database scans for one or more clients: requests become commands queued on a
 * ScanExecutor, and ScanState callbacks drive progress, error and finish handling. attach returns
 * a lazily created process-wide session. Every request goes through startScan, which registers the
 * observers and cancel receiver on the first start, lets a CommandSubmitter queue the work and
 * starts the executor. When ScanState reports the scan stopped, finishScan broadcasts the result;
 * once the executor has no pending work, it unregisters everything and tells each client. Removing
 * the last client cancels all queued commands.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.draratro.songpal.localplayer.BuildConfig;
import com.draratro.songpal.localplayer.util.NotificationManagerUtil;
import com.draratro.songpal.localplayer.util.ResourceUtil;
import com.draratro.songpal.util.SpLog;

import java.util.HashSet;

class MediaScanSession implements ScanState.StateAndProgressObserver, ScanState.ContentChangeObserver, ScanState.ErrorObserver {

    /**
     * Callbacks run on a copy of the client set taken under its lock, so a client may attach or
     * detach from inside onScanProgress or onScanFinished.
     */
    interface Client {
        void onScanProgress();
        void onScanFinished();
    }

    private static final String TAG = "MediaScanSession";

    /**
     * Shared session created by the first attach call; attachWithExecutor does not use it and
     * returns a separate instance.
     */
    private static MediaScanSession sInstance;
    /**
     * Guarded by its own monitor, not the session's, because attach, detach and the notifications
     * lock only this set.
     */
    private final HashSet<Client> clients = new HashSet<>();
    private final Context context;
    private final ScanExecutor executor;
    private final NotificationManagerUtil notificationUtil;
    private final NotificationCompat.Builder notificationBuilder;
    /**
     * True from the first startScan until finishScan finds no pending work, so observers and the
     * cancel receiver are not registered twice.
     */
    private boolean scanStarted = false;
    /**
     * Set by onContentChanged, reported with the next finish broadcast and then cleared.
     */
    private boolean contentChanged = false;
    /**
     * Set for a mounted-media request and, like contentChanged, cleared after every finish
     * broadcast.
     */
    private boolean scanByMediaMounted = false;

    /**
     * Registered in startScan and unregistered in finishScan; it cancels either everything or only
     * the scan of one storage root.
     */
    final ScanCancelEventReceiver cancelReceiver = new ScanCancelEventReceiver(new ScanCancelEventReceiver.Callbacks() {

        @Override
        public void onCancelScan() {
            onReceiverCancel();
        }

        @Override
        public void onCancelStorageScan(String rootPath) {
            onReceiverCancelStorage(rootPath);
        }
    });

    /**
     * Only the first caller's context creates the session; later callers share it and its
     * executor. Adding a client that is already present leaves a single entry in the set.
     */
    synchronized static MediaScanSession attach(Context context, Client client) {
        SpLog.verbose(TAG, "attach()");

        if (sInstance == null) {
            sInstance = new MediaScanSession(context, null);
        }

        synchronized (sInstance.clients) {
            sInstance.clients.add(client);
        }

        return sInstance;
    }

    /**
     * The constructor installs the progress callback only on an executor it creates itself, not on
     * one passed in here.
     */
    static MediaScanSession attachWithExecutor(Context context, Client client, ScanExecutor executor) {
        MediaScanSession session = new MediaScanSession(context, executor);

        synchronized (session.clients) {
            session.clients.add(client);
        }
        return session;
    }

    static void addClient(MediaScanSession session, Client client) {
        synchronized (session.clients) {
            session.clients.add(client);
        }
    }

    private MediaScanSession(Context context, ScanExecutor executor) {
        // The application context is kept because the shared session outlives any service that
        // attaches to it.
        this.context = context.getApplicationContext();

        if (executor == null) {
            this.executor = new ScanExecutor();
            // Executor progress is fanned out to every client through notifyScanProgress.
            this.executor.setCallback(this::notifyScanProgress);
        } else {
            this.executor = executor;
        }

        notificationUtil = new NotificationManagerUtil(this.context, 335577, "common_channel_mc");
        notificationBuilder = new NotificationCompat.Builder(this.context, "common_channel_mc")
                .setSmallIcon(ResourceUtil.getDrawableId(this.context, "notification_icon_v5"))
                .setShowWhen(false);
        int nameId = ResourceUtil.getStringId(this.context, "");
        if (nameId != 0) {
            notificationBuilder.setContentTitle(this.context.getString(nameId));
        }
        // The notification is ongoing with a determinate 0-of-100 progress bar; getNotification
        // builds from this same builder.
        notificationBuilder.setOngoing(true);
        notificationBuilder.setProgress(100, 0, false);
    }

    /**
     * Detaching the last client cancels all queued commands, even mid-scan. The check and the
     * cancel happen under the clients lock, the same lock attach uses.
     */
    void detach(Client client) {
        SpLog.verbose(TAG, "detach()");

        synchronized (clients) {
            clients.remove(client);
            if (clients.isEmpty()) {
                cancelScan();
            }
        }
    }

    private interface CommandSubmitter {
        void submit(ScanExecutor executor);
    }

    /**
     * Synchronized with finishScan so that registering and unregistering the observers cannot
     * interleave. Every request submits work and calls executor.start(), even while a scan is
     * already running.
     */
    private synchronized void startScan(CommandSubmitter commandSubmitter) {
        if (!scanStarted) {
            ScanState.getInstance().addStateObserver(this);
            ScanState.getInstance().addErrorObserver(this);
            cancelReceiver.register(context);
            scanStarted = true;
        }
        commandSubmitter.submit(executor);
        executor.start();
    }

    /**
     * Queues at most one UpdateCollationKeyCommand; a second request made while one is queued adds
     * nothing.
     */
    private void addUpdateCollationKeyCommand(Context context, ScanExecutor executor) {
        if (!executor.hasCommand(UpdateCollationKeyCommand.class, null)) {
            executor.submit(new UpdateCollationKeyCommand(context));
        }
    }

    /**
     * Each post-scan command is cancelled and then resubmitted, so older copies are dropped and a
     * fresh one is submitted after the scan commands just added. Submission order is playlists,
     * cover art, favorites, then optimize.
     */
    private void addPostScanCommands(Context context, ScanExecutor executor) {
        executor.cancelCommands(RestorePlaylistCommand.class, null);
        executor.submit(new RestorePlaylistCommand(context));
        executor.cancelCommands(ScanCoverArtCommand.class, null);
        executor.submit(new ScanCoverArtCommand(context));
        executor.cancelCommands(RestoreFavoritesCommand.class, null);
        executor.submit(new RestoreFavoritesCommand(context));
        executor.cancelCommands(OptimizeDbCommand.class, null);
        executor.submit(new OptimizeDbCommand(context));
    }

    /**
     * With cleanupNeeded, all queued work is dropped and CleanupDbCommand is submitted ahead of
     * the new scan commands. The database is then flagged as needing an update until
     * OptimizeDbCommand clears the flag. The try count rises on every run.
     */
    private void runScan(Context context, ScanExecutor executor, CommandSubmitter commandSubmitter, boolean cleanupNeeded) {

        if (cleanupNeeded) {
            executor.cancelAll();
            executor.submit(new CleanupDbCommand(this.context));
            PlayerMediaDbUtil.setDbUpdateRequired(this.context, true);
        }
        commandSubmitter.submit(executor);
        PlayerMediaDbUtil.incrementDbUpdateTryCount(this.context);
    }

    /**
     * Submitted when storage access is missing, so each request still puts a command on the
     * executor before start() is called. It waits 100 ms and returns null, including when
     * interrupted.
     */
    static class NopCommand extends ScanCommand<Void> {

        NopCommand() {
            super(1);
        }

        @Override
        public Void call() {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
                return null;
            }
            return null;
        }
    }

    private void onReceiverCancel() {
        cancelScan();
    }

    private void onReceiverCancelStorage(String rootPath) {
        cancelStorageScan(rootPath);
    }

    void requestScanAll(boolean cleanupNeeded) {
        SpLog.verbose(TAG, "requestScanAll(" + cleanupNeeded + ")");
        // The work is wrapped in a CommandSubmitter so that it runs inside startScan, after the
        // observers are registered.
        startScan( executeScan -> scanAllIfMounted(cleanupNeeded, executeScan) );
    }

    void requestScanStorage(String rootPath, boolean cleanupNeeded) {
        SpLog.verbose(TAG, "requestScanStorage(" + rootPath + ", " + cleanupNeeded + ")");
        startScan( executeScan -> scanStorageIfMounted(rootPath, cleanupNeeded, executeScan) );
    }

    void setScanByMediaMounted() {
        SpLog.verbose(TAG, "setScanByMediaMounted()");
        // Only sets the flag, which is reported in the next finish broadcast and then cleared.
        scanByMediaMounted = true;
    }

    private void cancelScan() {
        executor.cancelAll();
    }

    private void cancelStorageScan(String rootPath) {
        // Drops only the ScanStorageCommand queued for this root; other roots and the post-scan
        // commands stay queued.
        executor.cancelCommands(ScanStorageCommand.class, rootPath);
    }

    private CommandSubmitter buildScanAllSubmitter(Context context) {
        return executor -> scanAllStorages(context, executor);
    }

    private CommandSubmitter buildScanStorageSubmitter(Context context, String rootPath) {
        return executor -> scanStorage(context, rootPath, executor);
    }

    /**
     * Example: with roots A and B mounted and A already queued, only B is submitted.
     * hasScanCommand becomes true and the post-scan commands are requeued behind B. If both roots
     * were already queued, at most a collation command is added.
     */
    private void scanAllStorages(Context context, ScanExecutor executor) {
        boolean hasScanCommand = false;

        addUpdateCollationKeyCommand(context, executor);
        for (String rootPath : StorageInfo.getInstance(context).getMountedRoots()) {
            if (!executor.hasCommand(ScanStorageCommand.class, rootPath)) {
                executor.submit(new ScanStorageCommand(context, rootPath, rootPath));
                hasScanCommand = true;
            }
        }

        if (hasScanCommand) {
            addPostScanCommands(context, executor);
        }
    }

    private void scanStorage(Context context, String rootPath, ScanExecutor executor) {

        addUpdateCollationKeyCommand(context, executor);
        // Post-scan commands are requeued only when this root was not already queued.
        if (!executor.hasCommand(ScanStorageCommand.class, rootPath)) {
            executor.submit(new ScanStorageCommand(context, rootPath, rootPath));
            addPostScanCommands(context, executor);
        }
    }

    private void onScanStarted() {
        SpLog.verbose(TAG, "onScanStarted()");
    }

    /**
     * The set is copied under its lock and the callbacks run outside it, so a client that detaches
     * during its callback does not disturb the loop.
     */
    private void notifyScanProgress() {
        HashSet<Client> clientsCopy;

        synchronized (clients) {
            clientsCopy = new HashSet<>(clients);
        }
        for (Client client : clientsCopy) {
            client.onScanProgress();
        }
    }

    @Override
    public void onProgressChanged(int progress) {
    }

    private void scanAllIfMounted(boolean cleanupNeeded, ScanExecutor executor) {
        // Storage access is checked when the submitter runs inside startScan, not when the request
        // is made.
        if (StorageUtil.hasStorageAccess(context)) {
            runScan(context, executor, buildScanAllSubmitter(context), cleanupNeeded);
        } else {
            executor.submit(new NopCommand());
        }
    }

    private void scanStorageIfMounted(String rootPath, boolean cleanupNeeded, ScanExecutor executor) {
        if (StorageUtil.hasStorageAccess(context)) {
            runScan(context, executor, buildScanStorageSubmitter(context, rootPath), cleanupNeeded);
        } else {
            executor.submit(new NopCommand());
        }
    }

    /**
     * Sends one explicit broadcast to each class named in BuildConfig.EXCLUDED_PACKAGES that can
     * be loaded, logging and skipping any class that cannot. It then sends one package-limited
     * ACTION_SCAN_FINISHED. Clearing the two flags afterwards means each broadcast reports only
     * what happened since the previous one.
     */
    private void sendScanFinishedBroadcasts() {
        // Queried once and shared by every explicit broadcast below.
        boolean isPlayQueueEmpty = !PlayerMediaStore.Audio.PlayQueue.Members.hasMembers(context);
        for (String className : BuildConfig.EXCLUDED_PACKAGES) {
            try {
                Class<?> packageClass = Class.forName(className);
                Intent scanFinished = new Intent("com.draratro.songpal.localplayer.mediadb.ACTION_MEDIA_SCANNER_FINISHED");
                scanFinished.setFlags(Intent.FLAG_RECEIVER_FOREGROUND);
                scanFinished.setClassName(context.getPackageName(), packageClass.getName());
                scanFinished.putExtra("EXTRA_CONTENT_CHANGED", contentChanged);
                scanFinished.putExtra("EXTRA_IS_PLAY_QUEUE_EMPTY", isPlayQueueEmpty);
                scanFinished.putExtra("EXTRA_IS_SCAN_BY_MEDIA_MOUNTED", scanByMediaMounted);
                context.sendBroadcast(scanFinished);
            } catch (ClassNotFoundException e) {
                SpLog.info(TAG, "sending ACTION_MEDIA_SCANNER_FINISHED failed.", e);
            }
        }

        // send ACTION_SCAN_FINISHED to registered BroadCastReceivers of own
        Intent scanFinished = new Intent("com.draratro.songpal.localplayer.mediadb.provider.ACTION_SCAN_FINISHED");
        scanFinished.setFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        scanFinished.setPackage(context.getPackageName());
        context.sendBroadcast(scanFinished);
        contentChanged = false;
        scanByMediaMounted = false;
    }

    /**
     * Broadcasts go out on every finish state. Clients are notified and observers removed only
     * once the executor has no pending work. Until then scanStarted stays true, so a later
     * startScan does not register again.
     */
    private synchronized void finishScan() {
        SpLog.verbose(TAG, "onScanFinished()");
        sendScanFinishedBroadcasts();

        if (executor.hasPendingWork()) {
            // Do not call clients if pending works exist.
            return;
        }

        ScanState.getInstance().removeStateObserver(this);
        ScanState.getInstance().removeErrorObserver(this);
        cancelReceiver.unregister(context);
        // Reset so that the next startScan registers the observers and the receiver again.
        scanStarted = false;

        HashSet<Client> clientsCopy;
        synchronized (clients) {
            clientsCopy = new HashSet<>(clients);
        }
        for (Client client : clientsCopy) {
            client.onScanFinished();
        }
    }

    @Override
    public void onError(Exception e) {
        SpLog.error(TAG, "onError()", e);
        // Only database corruption and disk I/O errors stop the scan, by cancelling all queued
        // commands; other errors are only logged.
        if (e instanceof MediaDbCorruptException || e instanceof MediaDbDiskIOException) {
            cancelScan();
        }
    }

    @Override
    public void onStateChanged(boolean started) {
        SpLog.verbose(TAG, "onChange(" + started + ")");
        // A false state means the scan stopped, which leads to finishScan.
        if (started) {
            onScanStarted();
        } else {
            finishScan();
        }
    }

    Notification getNotification() {
        return notificationBuilder.build();
    }

    @Override
    public void onContentChanged() {
        SpLog.verbose(TAG, "onContentChanged()");
        contentChanged = true;
    }
}

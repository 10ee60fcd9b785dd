/*
 * Started service that forwards scan and cancel intents to the shared MediaScanSession and stops
 * itself when the session reports the scan finished. It attaches as a client in onCreate and
 * detaches in onDestroy, so stopping the service is what cancels a scan when no other client
 * remains. Progress reports are ignored.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.draratro.songpal.util.SpLog;

import java.io.File;
import java.net.URI;

public class MediaScannerService extends Service implements MediaScanSession.Client {

    private static final String TAG = "MediaScannerService";

    public static final String ACTION_SCAN = MediaScannerService.class.getName()
            + ".action.scan";
    public static final String ACTION_SCAN_WITH_CLEANUP = MediaScannerService.class.getName()
            + ".action.scan_with_cleanup";
    public static final String ACTION_SCAN_STORAGE = MediaScannerService.class.getName()
            + ".action.scan_storage";
    public static final String ACTION_CANCEL_SCAN = MediaScannerService.class.getName()
            + ".action.cancel_scan";

    private final MediaScannerServiceBinder binder = new MediaScannerServiceBinder();

    private PowerManager.WakeLock wakeLock;
    private MediaScanSession scanSession;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        SpLog.verbose(TAG, "onCreate()");
        super.onCreate();
        scanSession = MediaScanSession.attach(this, this);
    }

    @Override
    public void onDestroy() {
        SpLog.verbose(TAG, "onDestroy()");
        super.onDestroy();
        // If this was the last client, detaching cancels all queued scan commands.
        scanSession.detach(this);

        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    @Override
    public void onTimeout(int startId, int fgsType) {
        SpLog.verbose(TAG, "onTimeOut");
        stopSelf();
    }

    @Override
    public void onScanProgress() {
    }

    @Override
    public void onScanFinished() {
        SpLog.verbose(TAG, "onScanFinished()");
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return Service.START_NOT_STICKY;
        }
        SpLog.verbose(TAG, "onStartCommand(" + intent.getAction() + ")");
        String action = intent.getAction();
        String rootPath = null;
        // The path is derived for any action that carries data, but only ACTION_SCAN_STORAGE uses
        // it.
        if (intent.getData() != null) {
            rootPath = new File(URI.create(intent.getData().toString())).getPath();
        }
        boolean byMediaMounted = intent.getBooleanExtra("SCAN_EXTRA_BY_MEDIA_MOUNTED", false);

        // The mounted flag is set on the session whatever the action, including a cancel.
        if (byMediaMounted) {
            scanSession.setScanByMediaMounted();
        }

        if (ACTION_SCAN.equals(action) || ACTION_SCAN_WITH_CLEANUP.equals(action)) {
            boolean cleanupNeeded = ACTION_SCAN_WITH_CLEANUP.equals(action);
            scanSession.requestScanAll(cleanupNeeded);
        } else if (ACTION_SCAN_STORAGE.equals(action)) {
            if (StorageUtil.isSafePath(rootPath)) {
                scanSession.requestScanStorage(rootPath, false);
            }
        } else if (ACTION_CANCEL_SCAN.equals(action)) {
            // Cancelling works by stopping the service; onDestroy then detaches, which cancels the
            // scan if no other client is attached.
            stopSelf();
        }
        // If the system kills the service, it is not recreated to redeliver a null intent.
        return Service.START_NOT_STICKY;
    }

    public class MediaScannerServiceBinder extends Binder {
    }
}

/*
 * Task that runs PlayerMediaStore.cleanupDb with the application context, logging any exception
 * instead of passing it on.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.Context;

import com.draratro.songpal.util.SpLog;

class CleanupDbCommand extends ScanCommand<Void> {
    private static final String TAG = CleanupDbCommand.class.getSimpleName();

    private Context context;

    CleanupDbCommand(Context context) {
        super(1);
        this.context = context;
    }

    @Override
    public Void call() {
        try {
            // The application context is passed rather than the one held, so the cleanup work
            // keeps no reference to a shorter-lived context.
            PlayerMediaStore.cleanupDb(context.getApplicationContext());
        } catch (Exception ex) {
            SpLog.error(TAG, "CleanupDbCommand failed", ex);
        }

        // Dropping the context after the run keeps the finished command from holding it.
        context = null;
        return null;
    }
}

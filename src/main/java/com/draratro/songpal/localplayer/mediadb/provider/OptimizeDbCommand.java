/*
 * Submitted last among the post-scan commands, it optimizes the player database and, on success,
 * clears the update-required flag that a cleanup scan sets; any failure is posted to ScanState as
 * an error.
 */
package com.draratro.songpal.localplayer.mediadb.provider;

import android.content.Context;

import com.draratro.songpal.util.SpLog;

class OptimizeDbCommand extends ScanCommand<Void> {

    private Context context;

    OptimizeDbCommand(Context context) {
        super(5);
        this.context = context;
    }

    @Override
    public Void call() {
        try {
            PlayerMediaStore.optimizeDatabase(this.context.getApplicationContext());
            PlayerMediaDbUtil.setDbUpdateRequired(this.context, false);
        } catch (Exception e) {
            SpLog.debug("OptimizeDbCommand", "OptimizeDbCommand failed", e);
            ScanState.getInstance().postError(e);
        }
        this.context = null;
        return null;
    }
}

package com.draratro.huey.dlna.dmr.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draratro.huey.dlna.Log;

/**
 * Receives command broadcasts and hands each to the controller for its instance id. Subclasses
 * supply getController.
 */
public class DmrReceiver extends BroadcastReceiver {
    private static final String TAG = "Huey";

    /**
     * get default DmrController
     * 
     * @return a concrete subclass of DmrController
     */
    protected DmrController getController(int iid) {
        return null;
    }

    /**
     * when a broadcast has received as a result of sendBroadcast
     *
     * @param context - context instance of DMR application
     * @param intent - intent instance in processing now
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // figure out what we need to do
        final String cmd = intent.getStringExtra(DmrController.EXTRA_COMMAND);
        if (cmd == null || cmd.length() == 0) {
            // an intent with an empty command is an error
            Log.e(TAG, "onReceive: Ignore intent with empty command");
            // The intent is dropped and onReceive returns.
            return;
        }

        Log.d(TAG, "onReceive: " + intent.getAction() + ": " + cmd);

        // get controller instance
        int iid = intent.getIntExtra(DmrController.EXTRA_INSTANCE_ID, 0);

        // The instance id is read as an int and defaults to 0 when absent.
        final DmrController controller = getController(iid);

        // dispatch intent
        controller.dispatchIntent(context, intent);
    } 
}

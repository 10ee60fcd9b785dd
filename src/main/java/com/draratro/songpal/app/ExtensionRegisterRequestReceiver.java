/*
 * Handles incoming broadcasts and reacts only to the liveware extension register request action:
 * it writes a debug line tagged with the class's simple name and asks SmartConnectUtil to make
 * sure the host app is registered.
 */
package com.draratro.songpal.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draratro.songpal.app.util.SmartConnectUtil;
import com.draratro.songpal.util.SpLog;

public class ExtensionRegisterRequestReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The action string must match exactly, including case; any other action is ignored.
        if (action.equals("com.sonyericsson.extras.liveware.aef.registration.EXTENSION_REGISTER_REQUEST")) {
            SpLog.debug(getClass().getSimpleName(), "EXTENSION_REGISTER_REQUEST");
            SmartConnectUtil.ensureHostAppRegistered(context);
        }
    }
}

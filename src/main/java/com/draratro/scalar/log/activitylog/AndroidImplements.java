/*
 * Supplies the Android side of DeviceImplements: a Dbase on the database named "log", a network
 * monitor bound to the given listener, wall-clock milliseconds, a fixed maximum log size of 5000
 * and no debug log.
 */
package com.draratro.scalar.log.activitylog;

import android.content.Context;

import com.draratro.scalar.lib.log.logcollector.DebugLog;
import com.draratro.scalar.lib.log.logcollector.DeviceImplements;
import com.draratro.scalar.lib.log.logcollector.LogDatabase;
import com.draratro.scalar.lib.log.logcollector.NetworkListener;
import com.draratro.scalar.lib.log.logcollector.NetworkMonitor;

public class AndroidImplements implements DeviceImplements {
    private final Context context;

    AndroidImplements(Context context) {
        this.context = context;
    }

    @Override
    public LogDatabase getDatabase() {
        // Each call creates a new Dbase object; the database file is only opened when
        // beginTransaction is called on it.
        return new Dbase("log", context);

    }

    @Override
    public NetworkMonitor createNetworkMonitor(NetworkListener listener) {
        return new AndroidNetworkMonitor(context, listener);
    }

    @Override
    public long getTime() {
        return System.currentTimeMillis();
    }

    @Override
    public int getMaxLogSize() {
        return 5000;
    }

    @Override
    public DebugLog getDebugLog() {
        // No DebugLog implementation is provided.
        return null;
    }
}

/*
 * Process-wide singleton that gives action-log code the shared Analytics and DataLoaderPool
 * instances, the SDK core's context and id, and a private SharedPreferences file. That file keeps,
 * per app id, a config string and an operation-completed flag under keys prefixed with the id,
 * e.g. app id "x" maps to "x_cfg" and "x_action_log_operation_completed".
 */
package com.draratro.csx.bda.actionlog.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.draratro.csx.bda.sdpcore.SdkCore;
import com.draratro.csx.quiver.analytics.Analytics;
import com.draratro.csx.quiver.dataloader.DataLoader;
import com.draratro.csx.quiver.dataloader.DataLoaderPool;

public class ActionLogUtilContext {

    private static final ActionLogUtilContext instance = new ActionLogUtilContext();

    private final Analytics analytics = Analytics.getInstance();

    private final DataLoaderPool dataLoaderPool = DataLoaderPool.getInstance();

    private String currentAppId;

    /**
     * Handed out by getLock for callers to synchronize on; the context's own reset locks on the
     * instance instead, so the two locks are independent.
     */
    private Object lock = new Object();

    private boolean operationActive;

    private ActionLogUtilContext() {

    }

    public static ActionLogUtilContext getInstance() {
        return instance;
    }

    public void setOperationActive(final boolean operationActive) {
        this.operationActive = operationActive;
    }

    public Analytics getAnalytics() {
        return analytics;
    }

    public Context getContext() {
        return SdkCore.getInstance().getContext();
    }

    public String getPackageName() {
        // Returns the SDK core's cid value, not the Android package name of the context.
        return SdkCore.getInstance().getCid();
    }

    public Object getLock() {
        return lock;
    }

    public String getCurrentAppId() {
        return currentAppId;
    }

    /**
     * A terminated loader from the pool is re-initialized with the SDK context before being
     * returned, so callers receive an initialized loader.
     */
    public DataLoader getDataLoader(final String groupName) {
        final DataLoader dl = dataLoaderPool.getDataLoader(groupName);
        if (dl.isTerminated()) {
            dl.init(getContext());
        }
        return dl;
    }

    /**
     * False when nothing has been saved for this app id.
     */
    public boolean isOperationCompleted(final String appId) {
        return getContext().getSharedPreferences("com.draratro.csx.bda.actionlog.pref", Context.MODE_PRIVATE)
                .getBoolean(String.format("%s_action_log_operation_completed", appId), false);
    }

    public boolean isOperationActive() {
        return operationActive;
    }

    public boolean isAnalyticsInitialized() {
        return !analytics.isTerminated();
    }

    /**
     * An empty string when no config has been saved for this app id.
     */
    public String getConfig(final String appId) {
        return getContext().getSharedPreferences("com.draratro.csx.bda.actionlog.pref", Context.MODE_PRIVATE)
                .getString(String.format("%s_cfg", appId), "");
    }

    /**
     * Initializes analytics only while it is terminated. Otherwise operationActive and
     * currentAppId keep their values.
     */
    public void reset() {
        synchronized (this) {
            if (!isAnalyticsInitialized()) {
                analytics.init(getContext());
                operationActive = false;
                currentAppId = null;
            }
        }
    }

    public void saveConfig(final String appId, final String config, final boolean isOperationCompleted) {
        final SharedPreferences.Editor editor = getContext()
                .getSharedPreferences("com.draratro.csx.bda.actionlog.pref", Context.MODE_PRIVATE).edit()
                .putString(String.format("%s_cfg", appId), config)
                .putBoolean(String.format("%s_action_log_operation_completed", appId),
                        isOperationCompleted);
        // Both keys go in one edit; apply updates the in-memory preferences at once and writes to
        // disk in the background.
        editor.apply();
    }

}

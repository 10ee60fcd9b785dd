/*
 * Holds one process-wide client that must be initialized with an Android context before any logger
 * is handed out. Initialization starts the SDK core, copies the console log level into the
 * analytics, core and data-loader loggers, and resets the shared util context that every logger
 * receives. After that, getLogger keeps one JSON-format logger per endpoint, and setUploadEnabled
 * flips the shared context's operation flag. Most public methods lock on the client;
 * setUploadEnabled also takes the context's lock inside it.
 */
package com.draratro.csx.bda.actionlog;

import android.content.Context;

import com.draratro.csx.bda.actionlog.internal.ActionLogUtilContext;
import com.draratro.csx.bda.actionlog.internal.DefaultUncaughtExceptionHandlerHolder;
import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.actionlog.internal.util.CheckUtils;
import com.draratro.csx.bda.sdpcore.SdkCore;
import com.draratro.csx.quiver.analytics.AnalyticsLogger;
import com.draratro.csx.quiver.core.common.logging.CoreLogger;
import com.draratro.csx.quiver.core.common.logging.LogLevel;
import com.draratro.csx.quiver.dataloader.DataLoaderLogger;

import java.util.HashMap;

/**
 * The client for LogUploader is provided as a singleton instance.
 * This class also provides global settings for LogUploader and distributes CSXActionLogger instances.
 */
public final class CSXActionLogClient {
    private static final String TAG = "CSXActionLogClient";

    private static final CSXActionLogClient INSTANCE = new CSXActionLogClient();

    /**
     * Keyed by endpoint string; HashMap accepts a null key, so configs without an endpoint share
     * one logger.
     */
    HashMap<String, JsonFormatActionLogger> loggers = new HashMap<>();
    ActionLogUtilContext context;

    /**
     * Guards only initLogLevels; readiness is judged by isInitialized, which checks the context
     * instead.
     */
    boolean initialized = false;

    private CSXActionLogClient() {
    }

    /**
     * Each console level maps to the quiver level of the same name; any level not listed becomes
     * SILENT.
     */
    private LogLevel toQuiverLevel(com.draratro.csx.bda.actionlog.tool.consolelogger.LogLevel level) {
        switch (level) {
            case VERBOSE:
                return LogLevel.VERBOSE;
            case DEBUG:
                return LogLevel.DEBUG;
            case INFO:
                return LogLevel.INFO;
            case WARN:
                return LogLevel.WARN;
            case ERROR:
                return LogLevel.ERROR;
            default:
                return LogLevel.SILENT;
        }
    }

    private static String getVersionInfo() {
        return "LogUploader version: 1.11.2 (Core version: 1.0.7, LogFormat version: 1.1.2, Tools version: 1.1.7)";
    }

    public static CSXActionLogClient getInstance() {
        return INSTANCE;
    }

    private void initLogLevels() {
        // Once set, later initialize calls do not push a changed console level to the three
        // loggers again.
        if (!initialized) {
            LogLevel level = toQuiverLevel(ActionLogUtilLogger.getInstance().getLevel());
            AnalyticsLogger.getInstance().setLogLevel(level);
            CoreLogger.getInstance().setLogLevel(level);
            DataLoaderLogger.getInstance().setLogLevel(level);
            initialized = true;
        }
    }

    /**
     * Set the upload enable / disable status.
     * @param uploadEnabled the upload enable / disable state
     */
    public void setUploadEnabled(boolean uploadEnabled) {
        synchronized (this) {
            CheckUtils.checkState(isInitialized(), "CSXActionLogClient instance not initialized");
            // The context lock is taken inside the client lock, so code that takes these two locks
            // should keep that order.
            synchronized (context.getLock()) {
                context.setOperationActive(uploadEnabled);
            }
        }
    }


    /**
     * Get the current session id.
     * @return the first session id found among the loggers, or null if none has one
     */
    public synchronized String getSessionId() {
        String sessionId = null;
        // HashMap iteration order is unspecified, so if several loggers have an id, which one is
        // returned is not fixed.
        for (JsonFormatActionLogger logger : loggers.values()) {
            sessionId = logger.getSessionId();
            if (sessionId != null) {
                break;
            }
        }
        return sessionId;
    }

    /**
     * Initialize LogUploader for the given application context.
     * Does nothing if LogUploader is already initialized.
     * @param context Application context
     */
    public void initialize(Context context) {
        synchronized (this) {
            ActionLogUtilLogger.getInstance().info(TAG, getVersionInfo());
            // This also requires the context to report analytics as initialized, so if that stays
            // false after a run, the next call repeats the setup.
            if (!isInitialized()) {
                CheckUtils.checkNotNull(context, "ApplicationContext");

                // The application context is passed, so the core gets the app-wide context even
                // when an activity is supplied.
                SdkCore.getInstance().initialize(context.getApplicationContext(), "LogUploader");

                initLogLevels();

                ActionLogUtilContext utilContext = ActionLogUtilContext.getInstance();
                utilContext.reset();
                this.context = utilContext;

                ActionLogUtilLogger.getInstance().info(TAG, "CSXActionLogClient initialized");
            }
        }
    }

    /**
     * Check whether LogUploader was already initialized.
     * @return check whether already initialized
     */
    public boolean isInitialized() {
        synchronized (this) {
            return context != null && context.isAnalyticsInitialized();
        }
    }

    public CSXActionLogger getLogger(CSXActionLoggerConfig config) {
        synchronized (this) {
            CheckUtils.checkState(isInitialized(), "CSXActionLogClient instance not initialized");
            CheckUtils.checkNotNull(config, "config");
            String endpoint = config.getEndpoint();
            // For example, two configs with endpoint "a" return the same logger, with the second
            // config applied over the first.
            if (!loggers.containsKey(endpoint)) {
                JsonFormatActionLogger logger = new JsonFormatActionLogger(endpoint, context, new DefaultUncaughtExceptionHandlerHolder());
                logger.applyConfig(config);
                loggers.put(endpoint, logger);
            } else {
                loggers.get(endpoint).applyConfig(config);
            }
            return loggers.get(endpoint);
        }
    }
}

/*
 * Turns each logged action into a JSON action log and passes it to an ActionLogDispatcher under
 * the log group whose id is getAppId(). applyConfig builds the dispatcher config, and start()
 * applies it. start() also installs a crash handler and schedules a periodic flush, so applyConfig
 * must run before start. doLog, flush and applyConfig all call syncUploadState first, so the
 * dispatcher follows the client's upload switch on each call. The running, enabled, debug and
 * service info state is read and changed under the object's lock.
 */
package com.draratro.csx.bda.actionlog;

import android.os.Looper;

import com.draratro.csx.bda.actionlog.format.ActionLog;
import com.draratro.csx.bda.actionlog.format.ActionLog.Action;
import com.draratro.csx.bda.actionlog.format.ActionLog.Contents;
import com.draratro.csx.bda.actionlog.format.ActionLog.ServiceInfo;
import com.draratro.csx.bda.actionlog.format.CSXActionLog;
import com.draratro.csx.bda.actionlog.format.internal.ActionLogContainerV15;
import com.draratro.csx.bda.actionlog.format.internal.ActionLogJSONObject;
import com.draratro.csx.bda.actionlog.format.internal.ValidateErrorInfo;
import com.draratro.csx.bda.actionlog.format.parser.ExceptionParser;
import com.draratro.csx.bda.actionlog.internal.ActionLogUtilConfig;
import com.draratro.csx.bda.actionlog.internal.ActionLogUtilContext;
import com.draratro.csx.bda.actionlog.internal.ActionLoggerBase;
import com.draratro.csx.bda.actionlog.internal.FixedTimeDispatchCompletionWaiter;
import com.draratro.csx.bda.actionlog.internal.UncaughtExceptionHandlerHolder;
import com.draratro.csx.bda.actionlog.internal.dispatcher.ActionLogDispatcher;
import com.draratro.csx.bda.actionlog.internal.dispatcher.ActionLogDispatcherConfig;
import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logger CSXActionLogClient hands out for one endpoint. Each action is formatted as a JSON
 * action log (format 1.5) with the current service information and queued in the analytics log
 * group of the endpoint, which uploads it to the endpoint. Logs are kept only while the logger is
 * running and enabled; they are uploaded only while the client's upload is enabled.
 */
public class JsonFormatActionLogger extends ActionLoggerBase {

    private static final String TAG = "JsonFormatActionLogger";

    private final String endpoint;

    /**
     * Shared holder of the uncaught exception handler. start puts crashHandler into it, and stop
     * puts back the previous handler only when crashHandler is still the one installed.
     */
    private final UncaughtExceptionHandlerHolder handlerHolder;

    private final ActionLogDispatcher dispatcher;

    /**
     * Flags stored by putSetting. They are returned only as a read-only view.
     */
    private final Map<String, Boolean> settings = new HashMap<>();

    /**
     * Null until applyConfig runs. start dereferences it when it reads the flush interval.
     */
    private ActionLogDispatcherConfig dispatcherConfig;

    private ServiceInfo<?> serviceInfo;

    private boolean running;

    /**
     * Starts as true. Changes made while the logger is stopped are stored here and pushed to the
     * dispatcher at start.
     */
    private boolean enabled = true;

    private boolean debugMode;

    private final String sessionId;

    /**
     * Exists only between start and stop: start creates it, and stop shuts it down and clears it.
     */
    private ScheduledExecutorService scheduler;

    /**
     * The handler that was installed before crashHandler. crashHandler passes each crash on to it.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    public JsonFormatActionLogger(String endpoint, ActionLogUtilContext context, UncaughtExceptionHandlerHolder handlerHolder) {
        super(endpoint, context);
        this.endpoint = endpoint;
        this.handlerHolder = handlerHolder;
        this.dispatcher = new ActionLogDispatcher(context);
        // One session per logger, known from its creation: the opting manager takes it as the
        // client id before the user has agreed and the logger is started.
        this.sessionId = UUID.randomUUID().toString();
    }

    /**
     * One dispatch group, named after the endpoint and uploading to it, with the default dispatch
     * settings.
     */
    @Override
    protected synchronized void applyConfig(CSXActionLoggerConfig config) {
        // A fresh DispatchSetting supplies the default limits that the single group is given.
        ActionLogUtilConfig.DispatchSetting setting = new ActionLogUtilConfig.DispatchSetting();
        ActionLogDispatcherConfig.DispatchGroup group = new ActionLogDispatcherConfig.DispatchGroup()
                .setLogGroupId(getAppId())
                .setEndpoint(endpoint)
                .setMaxLogCount(setting.getMaxCount())
                .setUploadSize(setting.getMaxFileSize())
                .setBatchSize(setting.getBatchSize())
                .setBatchBytes(setting.getMaxBatchBytes())
                .setIntervalSeconds(setting.getIntervalSeconds());
        List<ActionLogDispatcherConfig.DispatchGroup> groups = new ArrayList<>();
        groups.add(group);
        dispatcherConfig = new ActionLogDispatcherConfig()
                .setAppId(config.getTenantId())
                .setRegion(config.getRegion())
                .setAuthenticator(config.resolveAuthenticator())
                .setDispatchGroups(groups)
                .setSecureEnabled(true);
        // Both options are nullable Booleans. Null leaves the current value unchanged, so a config
        // that omits them keeps what the logger already has.
        if (config.isLogEnabled() != null) {
            setEnabled(config.isLogEnabled());
        }
        if (config.isVerbose() != null) {
            debugMode = config.isVerbose();
        }
        // While the logger is stopped, the new config is only stored. start applies it later.
        if (running) {
            dispatcher.applyConfig(dispatcherConfig);
            syncUploadState();
        }
    }

    /**
     * Follows the client's upload switch: while it is off, logs are kept but not uploaded.
     */
    private void syncUploadState() {
        // When the client's upload is active, a dispatcher that was force-disabled is enabled
        // again. Otherwise it is force-disabled once, and its current config is then applied
        // again.
        if (utilContext.isOperationActive()) {
            if (dispatcher.isForceDisabled()) {
                dispatcher.enable();
            }
        } else if (!dispatcher.isForceDisabled()) {
            dispatcher.forceDisable();
            dispatcher.applyConfig(dispatcher.getConfig());
        }
    }

    @Override
    public synchronized void start() {
        // A second start is ignored. This keeps a second scheduler from being created.
        if (running) {
            return;
        }
        running = true;
        dispatcher.applyConfig(dispatcherConfig);
        // Pushes the enabled state to the groups here, because setEnabled only stores the value
        // while the logger is stopped.
        dispatcher.setAllGroupsEnabled(enabled);
        syncUploadState();
        installExceptionHandler();
        // The interval comes from the first and only group. If it is 60, the first flush runs 60 s
        // after start, and each later flush runs 60 s after the previous one ends, because the
        // delay is fixed.
        int interval = dispatcherConfig.getDispatchGroups().get(0).getIntervalSeconds();
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                // flush takes the logger's lock, so a periodic flush waits for any log or config
                // call in progress. It returns at once after stop.
                flush();
            }
        }, interval, interval, TimeUnit.SECONDS);
        ActionLogUtilLogger.getInstance().info(TAG, "Logger started for " + endpoint);
    }

    @Override
    public synchronized void stop() {
        if (!running) {
            return;
        }
        running = false;
        // shutdownNow interrupts a flush that is running and cancels the pending ones.
        scheduler.shutdownNow();
        scheduler = null;
        // A handler that another component installed on top of crashHandler is left in place.
        if (handlerHolder.get() == crashHandler) {
            handlerHolder.setHandler(previousHandler);
        }
        ActionLogUtilLogger.getInstance().info(TAG, "Logger stopped for " + endpoint);
    }

    @Override
    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * A disabled logger drops new logs, and its log group drops the stored ones.
     */
    @Override
    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (running) {
            dispatcher.setAllGroupsEnabled(enabled);
        }
    }

    @Override
    public synchronized void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    @Override
    public synchronized <T extends ServiceInfo<?>> void setServiceInfo(T serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T extends ServiceInfo<?>> T getServiceInfo() {
        return (T) serviceInfo;
    }

    public synchronized String getSessionId() {
        return sessionId;
    }

    @Override
    public boolean hasPending() {
        // Not synchronized. It asks the analytics object directly and does not touch the logger's
        // state.
        return utilContext.getAnalytics().hasPendingTasks();
    }

    @Override
    public synchronized void putSetting(String key, Boolean value) {
        settings.put(key, value);
    }

    public synchronized Map<String, Boolean> getSettings() {
        // The view shows later puts, but callers cannot change the map through it.
        return Collections.unmodifiableMap(settings);
    }

    /**
     * Uploads the stored logs now, if the client's upload is enabled.
     */
    @Override
    public synchronized void flush() {
        if (!running) {
            return;
        }
        syncUploadState();
        // The upload switch is synced before dispatching, so logs are uploaded only while the
        // client's upload is active.
        dispatcher.dispatchLogs();
    }

    @Override
    protected synchronized void doLog(Action<?> action, Contents contents) {
        // Checks the running state before the enabled state. A stopped logger never queues a log,
        // whatever its enabled flag is.
        if (!running) {
            ActionLogUtilLogger.getInstance().warn(TAG, "Logger not started; action dropped.");
            return;
        }
        if (!enabled) {
            ActionLogUtilLogger.getInstance().debug(TAG, "Logger disabled; action dropped.");
            return;
        }
        String log = formatAction(action, contents);
        // A null log means JSON serialization failed and was already reported. The action is
        // dropped.
        if (log == null) {
            return;
        }
        if (debugMode) {
            ActionLogUtilLogger.getInstance().info(TAG, log);
        }
        syncUploadState();
        // Uses the same group id, getAppId(), as the group built in applyConfig.
        dispatcher.sendLog(log, getAppId());
    }

    /**
     * Flattens every list in the error map into out and tags each error with the part name through
     * under(part). The map's keys themselves are not written.
     */
    private static void addErrors(JSONArray out, String part, Map<String, List<ValidateErrorInfo>> errors)
            throws JSONException {
        for (List<ValidateErrorInfo> infos : errors.values()) {
            for (ValidateErrorInfo info : infos) {
                out.put(info.under(part).toJson());
            }
        }
    }

    /**
     * The action log as JSON. A log whose parts broke their restrictions comes as
     * {"actionLog": log, "errorInfo": [errors]}; null when it cannot be serialized.
     */
    @Deprecated
    @Override
    public synchronized String formatAction(Action action, Contents contents) {
        ActionLogContainerV15 container = ActionLogContainerV15.create();
        container.setActionTypeId(action.getActionTypeId());
        container.setActionTypeName(action.getClass().getSimpleName());
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
        // local time is the time of formatting, not of the action.
        container.setLocalTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()));
        container.setAction(action);
        if (serviceInfo != null) {
            container.setServiceInfo(serviceInfo);
        }
        try {
            JSONArray errors = new JSONArray();
            // Null or empty contents leave the container without a contents entry.
            if (contents != null && !contents.isEmpty()) {
                List<ActionLog.Content> list = new ArrayList<>();
                for (ActionLog.ContentInfo<?> info : contents.getContentInfos()) {
                    list.add(new ActionLog.Content(info));
                    addErrors(errors, "contents", info.getValidateErrors());
                }
                container.setContents(list);
            }
            // Container errors are collected after setContents, so errors from setting the
            // contents are counted. The order of errors in the array is contents, container,
            // action, then service info.
            addErrors(errors, "container", container.getValidateErrors());
            addErrors(errors, "action", action.getValidateErrors());
            if (serviceInfo != null) {
                addErrors(errors, "serviceInfo", serviceInfo.getValidateErrors());
            }
            JSONObject log = ActionLogJSONObject.fromMap(container.getMap());
            // With no errors the plain log object is returned. With one error, for example, the
            // log is wrapped together with an errorInfo array of length 1.
            if (errors.length() == 0) {
                return log.toString();
            }
            ActionLogUtilLogger.getInstance().warn(TAG, "Action log has errors: " + errors);
            return new JSONObject().put("actionLog", log).put("errorInfo", errors).toString();
        } catch (JSONException e) {
            ActionLogUtilLogger.getInstance().error(TAG, "Failed to serialize action log", e);
            return null;
        }
    }

    /**
     * Logs a Terminate action with the parsed exception, flushes, and waits for a fixed time for
     * the dispatch. The finally block then always hands the crash to the previous handler, so that
     * handler still runs even when logging fails.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            try {
                Looper main = Looper.getMainLooper();
                // The thread counts as a worker thread when there is no main looper or when the
                // crashing thread is not the main looper's thread.
                boolean workerThread = main == null || main.getThread() != thread;
                CSXActionLog.ExceptionInfo info = new ExceptionParser<CSXActionLog.ExceptionInfo>(utilContext.getContext())
                        .parse(throwable, workerThread, null, null, true);
                logActionWithContents(new CSXActionLog.Terminate(), new Contents().add(info));
                flush();
                new FixedTimeDispatchCompletionWaiter().await();
            } catch (InterruptedException e) {
                // The interrupt flag is set again so the interruption is not lost.
                Thread.currentThread().interrupt();
            } catch (RuntimeException e) {
                ActionLogUtilLogger.getInstance().error(TAG, "Failed to log the crash", e);
            } finally {
                if (previousHandler != null) {
                    previousHandler.uncaughtException(thread, throwable);
                }
            }
        }
    };

    private void installExceptionHandler() {
        Thread.UncaughtExceptionHandler current = handlerHolder.get();
        // If crashHandler is already installed, previousHandler is kept. Storing crashHandler as
        // its own previous handler would make it call itself without end.
        if (current != crashHandler) {
            previousHandler = current;
            handlerHolder.setHandler(crashHandler);
        }
    }
}

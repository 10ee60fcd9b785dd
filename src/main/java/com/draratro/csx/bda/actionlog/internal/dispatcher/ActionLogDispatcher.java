/*
 * Routes action logs into the analytics service held by the ActionLogUtilContext. sendLog hands
 * one log to a group's logger, dispatchLogs asks each configured group's dispatcher to upload, and
 * clearStoredLogs and modifyStoredLogs act on what a group has stored. applyConfig resets the
 * analytics configuration, builds one configuration per DispatchGroup and keeps a copy as the
 * current config. The forceDisabled flag starts true; while it is set, dispatchLogs uploads
 * nothing, until enable or enableWithConfig clears it and reapplies a config.
 */
package com.draratro.csx.bda.actionlog.internal.dispatcher;

import com.draratro.csx.bda.actionlog.auth.AbstractHttpAuthenticator;
import com.draratro.csx.bda.actionlog.auth.BdaAuthenticator;
import com.draratro.csx.bda.actionlog.auth.CSXApiKeyAuthenticator;
import com.draratro.csx.bda.actionlog.internal.ActionLogUtilContext;
import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.bda.actionlog.internal.util.StringUtils;
import com.draratro.csx.quiver.analytics.AnalyticsConfig;
import com.draratro.csx.quiver.analytics.AnalyticsDispatcherVersion;
import com.draratro.csx.quiver.analytics.AnalyticsQueuedLog;
import com.draratro.csx.quiver.analytics.AnalyticsQueuedLogModifier;
import com.draratro.csx.quiver.analytics.AnalyticsTaskCallback;
import com.draratro.csx.quiver.analytics.exception.AnalyticsException;
import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalArgumentException;
import com.draratro.csx.quiver.analytics.exception.AnalyticsIllegalStateException;
import com.draratro.csx.quiver.core.http.CrlCheckPolicy;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

/**
 * Adapts stored and queued action logs onto the analytics loggers and dispatchers. Every operation
 * runs under the instance lock. Most operations proceed only when context.isAnalyticsInitialized()
 * returns true; otherwise they only log a warning.
 */
public class ActionLogDispatcher implements AnalyticsQueuedLogModifier {

    final private static String TAG = ActionLogDispatcher.class.getSimpleName();
    final ActionLogUtilContext context;
    /**
     * Shared by every sendLog call; it only logs completion and any failure, so nothing reaches
     * the caller.
     */
    final AnalyticsCallback sendCallback;

    private final AnalyticsCallback dispatchCallback;
    /**
     * Copy of the last config applied; stays null until applyConfig runs its group loop at least
     * once, and until then getConfig hands out an empty config.
     */
    private ActionLogDispatcherConfig config;
    /**
     * Set by modifyStoredLogs and read by modifyQueuedLogs; null before the first modifyStoredLogs
     * call.
     */
    private ActionLogModifier modifier;
    /**
     * Cleared only by enable and enableWithConfig; set again by forceDisable.
     */
    private boolean forceDisabled;

    public ActionLogDispatcher(ActionLogUtilContext context) {
        forceDisabled = true;
        this.context = context;
        this.sendCallback = new AnalyticsCallback("send");
        this.dispatchCallback = new AnalyticsCallback("dispatch");
        this.modifier = null;
    }

    @Override
    public void modifyQueuedLogs(final List<AnalyticsQueuedLog> queuedLogs) {
        for (final AnalyticsQueuedLog queuedLog : queuedLogs) {
            final String logJson = queuedLog.getContent();
            final ModifiableActionLog modifiableLog = this.modifier.createModifiableLog(logJson);
            if (modifiableLog == null) {
                ActionLogUtilLogger.getInstance().warn(TAG, "Failure to modify logs, because queued action log is invalid");
                continue;
            }
            if (modifiableLog.getMatched()) {
                queuedLog.remove();
            } else if (modifiableLog.getModified()) {
                String modifiedString = modifiableLog.toJsonString();
                if (modifiedString == null) {
                    ActionLogUtilLogger.getInstance().warn(TAG, "Failure to modify logs, because replacement string is null");
                    continue;
                }
                queuedLog.setContent(modifiedString);
            }
        }
    }

    /**
     * Returns a copy, so callers cannot change the stored config. The copy has its own group list
     * but shares the DispatchGroup objects and the authenticator.
     */
    public ActionLogDispatcherConfig getConfig() {
        synchronized (this) {
            if (config == null) {
                return new ActionLogDispatcherConfig();
            }
            return new ActionLogDispatcherConfig(config);
        }
    }

    public void enable() {
        synchronized (this) {
            // Acts only when moving out of the disabled state. Reapplying the config is what
            // replaces the Integer.MAX_VALUE max log count that applyConfig sets while
            // forceDisabled is true.
            if (forceDisabled) {
                forceDisabled = false;
                applyConfig(getConfig());
            }
        }
    }

    public void dispatchLogs() {
        synchronized (this) {
            if (context.isAnalyticsInitialized()) {
                if (forceDisabled) {
                    ActionLogUtilLogger.getInstance().info(TAG, "Force disabled upload state does not dispatching ActionLog.");
                    return;
                }

                ActionLogUtilLogger.getInstance().verbose(TAG, "Dispatching ActionLog");
                try {
                    // The catch blocks sit outside the loop, so an invalid group id stops
                    // dispatching at that group and later groups are skipped.
                    for (ActionLogDispatcherConfig.DispatchGroup g : getConfig().getDispatchGroups()) {
                        context.getAnalytics().getDispatcher(g.getLogGroupId()).dispatch(dispatchCallback);
                    }
                } catch (AnalyticsIllegalArgumentException e) {
                    ActionLogUtilLogger.getInstance().warn(TAG, "Invalid logGroupId", e);
                } catch (AnalyticsIllegalStateException e) {
                    ActionLogUtilLogger.getInstance().warn(TAG, "ActionLogUtil service not started");
                }
            } else {
                ActionLogUtilLogger.getInstance().warn(TAG, "ActionLogUtil service not started");
            }
        }
    }

    public void forceDisable() {
        synchronized (this) {
            // Only sets the flag; configuration already applied stays as it is until applyConfig
            // runs again.
            forceDisabled = true;
        }
    }

    public boolean isForceDisabled() {
        synchronized (this) {
            return forceDisabled;
        }
    }

    public void modifyStoredLogs(String logGroupId, ActionLogModifier modifier) throws InterruptedException {
        synchronized (this) {
            if (context.isAnalyticsInitialized()) {
                // Stored before modify is called, so modifyQueuedLogs uses this modifier.
                this.modifier = modifier;
                StoredLogOperationCallback operationCallback = new StoredLogOperationCallback();
                context.getAnalytics().getLogger(logGroupId).modify(this, operationCallback);
                // The wait happens while the instance lock is held, so every other synchronized
                // method of this object is blocked until await returns.
                operationCallback.await();
                return;
            } else {
                ActionLogUtilLogger.getInstance().warn(TAG, "ActionLogUtil service not started");
            }
        }
    }

    public void clearStoredLogs(String logGroupId) throws InterruptedException {
        synchronized (this) {
            if (context.isAnalyticsInitialized()) {
                StoredLogOperationCallback operationCallback = new StoredLogOperationCallback();
                context.getAnalytics().getLogger(logGroupId).clear(operationCallback);
                operationCallback.await();
                return;
            } else {
                ActionLogUtilLogger.getInstance().warn(TAG, "ActionLogUtil service not started");
            }
        }
    }

    public void sendLog(String log, String logGroupId) {
        synchronized (this) {
            if (context.isAnalyticsInitialized()) {
                ActionLogUtilLogger.getInstance().verbose(TAG, "Sending ActionLog");
                try {
                    context.getAnalytics().getLogger(logGroupId).log(log, this.sendCallback);
                } catch (AnalyticsIllegalArgumentException e) {
                    ActionLogUtilLogger.getInstance().warn(TAG, "Invalid logGroupId", e);
                } catch (AnalyticsIllegalStateException e) {
                    ActionLogUtilLogger.getInstance().warn(TAG, "Does not log because unknown logGroupId. [" + logGroupId + "]");
                }
            } else {
                ActionLogUtilLogger.getInstance().warn(TAG, "ActionLogUtil service not started");
            }
        }
    }

    /**
     * The base configuration is applied again and the service reset before any group is
     * configured. Each group then gets appId, region, secure flag, CRL policy NO_CHECK and its own
     * limits and interval. If analytics is not initialized, the method only warns and the stored
     * config is not replaced.
     */
    public void applyConfig(ActionLogDispatcherConfig config) {
        synchronized (this) {
            if (context.isAnalyticsInitialized()) {
                AnalyticsConfig base = context.getAnalytics().getConfig();
                context.getAnalytics().configure(base);
                context.getAnalytics().reset();

                for (ActionLogDispatcherConfig.DispatchGroup g : config.getDispatchGroups()) {
                    AnalyticsConfig conf = context.getAnalytics().getLogGroupConfig(g.getLogGroupId());

                    // The header name picks the dispatcher version. X-CSX-APIKEY sets the API key
                    // with V1. Authorization wraps the authenticator in a DispatcherAuthenticator
                    // with V2. An empty name becomes Unknown, and it or any other name is logged
                    // as unsupported; the rest of the group is still configured. The casts rely on
                    // the header name matching the authenticator's class.
                    BdaAuthenticator authenticator = config.getAuthenticator();
                    String type = authenticator.getHeaderName();
                    if (StringUtils.isEmpty(type)) {
                        type = "Unknown";
                    }
                    switch (type) {
                        case "X-CSX-APIKEY":
                            CSXApiKeyAuthenticator authenticatorV1 = (CSXApiKeyAuthenticator)authenticator;
                            conf.setApiKey(authenticatorV1.getApiKey());
                            conf.setDispatcherVersion(AnalyticsDispatcherVersion.V1);
                            break;
                        case "Authorization":
                            AbstractHttpAuthenticator authenticatorV2 = (AbstractHttpAuthenticator)authenticator;
                            conf.setAuthenticator(new DispatcherAuthenticator(authenticatorV2));
                            conf.setDispatcherVersion(AnalyticsDispatcherVersion.V2);
                            break;
                        default:
                            ActionLogUtilLogger.getInstance().error(TAG, type + " is an unsupported authentication type");
                            break;
                    }

                    // While force disabled, the max log count is raised to Integer.MAX_VALUE;
                    // otherwise the group's own count applies, which also defaults to
                    // Integer.MAX_VALUE.
                    conf.setAppId(config.getAppId())
                        .setRegion(config.getRegion())
                        .setSecureEnabled(config.isSecureEnabled())
                        .setCrlCheckPolicy(CrlCheckPolicy.NO_CHECK)
                        .setMaxLogCount((this.forceDisabled) ? Integer.MAX_VALUE : g.getMaxLogCount())
                        .setUploadSize(g.getUploadSize())
                        .setPriority(g.getPriority())
                        .setBatchSize(g.getBatchSize())
                        .setBatchBytes(g.getBatchBytes())
                        .setIntervalSeconds(g.getIntervalSeconds())
                    ;

                    try {
                        // With an empty endpoint, configure runs without setting a server URL
                        // here.
                        if (!StringUtils.isEmpty(g.getEndpoint())) {
                            conf.setServerUrl(new URL(g.getEndpoint()));
                        }
                        context.getAnalytics().configure(conf);
                    } catch (MalformedURLException e) {
                        // A malformed endpoint skips configure for this group only; the loop goes
                        // on with the next group.
                        ActionLogUtilLogger.getInstance().error(TAG, "Failed to set endpoint", e);
                    } finally {
                        // Runs for every group, even after a bad URL, so the stored copy is
                        // replaced whenever at least one group is processed.
                        this.config = new ActionLogDispatcherConfig(config);
                    }
                }

            } else {
                ActionLogUtilLogger.getInstance().warn(TAG, "ActionLogUtil service not started");
            }
        }
    }

    /**
     * Acts only on the group ids of the stored config; with no stored config there are no groups
     * and nothing changes.
     */
    public void setAllGroupsEnabled(boolean isEnabled) {
        synchronized (this) {
            if (context.isAnalyticsInitialized()) {
                if (isEnabled) {
                    for (ActionLogDispatcherConfig.DispatchGroup g : getConfig().getDispatchGroups()) {
                        context.getAnalytics().enableLogGroup(g.getLogGroupId());
                    }
                } else {
                    for (ActionLogDispatcherConfig.DispatchGroup g : getConfig().getDispatchGroups()) {
                        context.getAnalytics().disableLogGroup(g.getLogGroupId());
                    }
                }
            } else {
                ActionLogUtilLogger.getInstance().warn(TAG, "ActionLogUtil service not started");
            }
        }
    }

    /**
     * Unlike setAllGroupsEnabled, takes any group id, not only configured ones.
     */
    public void setGroupEnabled(String logGroupId, boolean isEnabled) {
        synchronized (this) {
            if (context.isAnalyticsInitialized()) {
                if (isEnabled) {
                    context.getAnalytics().enableLogGroup(logGroupId);
                } else {
                    context.getAnalytics().disableLogGroup(logGroupId);
                }
            } else {
                ActionLogUtilLogger.getInstance().warn(TAG, "ActionLogUtil service not started");
            }
        }
    }

    /**
     * Unlike enable, always clears the flag and applies the given config, even when already
     * enabled.
     */
    public void enableWithConfig(ActionLogDispatcherConfig config) {
        synchronized (this) {
            this.forceDisabled = false;
            this.applyConfig(config);
        }
    }

    /**
     * Logs completion of every task and adds a warning with the exception's cause when one is
     * reported; actionName only labels the messages.
     */
    private static class AnalyticsCallback implements AnalyticsTaskCallback {

        private final String actionName;

        public AnalyticsCallback(String actionName) {
            this.actionName = actionName;
        }

        @Override
        public void onComplete(AnalyticsException e) {
            ActionLogUtilLogger.getInstance().verbose(TAG, "ActionLog " + actionName + " completed");
            if (e != null) {
                ActionLogUtilLogger.getInstance().warn(TAG, "ActionLog " + actionName + " failed", e.getCause());
            }
        }
    }
}

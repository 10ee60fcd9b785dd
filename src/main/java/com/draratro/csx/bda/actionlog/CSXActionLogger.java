package com.draratro.csx.bda.actionlog;

import com.draratro.csx.bda.actionlog.format.ActionLog.Action;
import com.draratro.csx.bda.actionlog.format.ActionLog.Contents;
import com.draratro.csx.bda.actionlog.format.ActionLog.ServiceInfo;

/**
 * Accumulates action logs and sends them.
 *
 * {@link CSXActionLogger#start()} starts the logger and {@link CSXActionLogger#stop()} stops it.
 */
public interface CSXActionLogger {
    /**
     * Serializes an action with given additional contents.
     * @param action an action to be serialized
     * @param options additional contents to the action
     * @return the serialized log
     */
    @Deprecated
    String formatAction(Action<?> action, Contents options);

    /**
     * Sets the service information included in log records.
     */
    <T extends ServiceInfo<?>> void setServiceInfo(T serviceInfo);

    /**
     * gets the service information that included in log records.
     *
     * @return service information that added the record
     */
    <T extends ServiceInfo<?>> T getServiceInfo();

    /**
     * Starts the logger.
     */
    void start();

    /**
     * Stops the logger.
     */
    void stop();

    /**
     * Returns whether the service is running or not
     *
     * @return true if the service is running; false if it is not
     */
    boolean isRunning();

    /**
     * Sets the enable / disable status for the logger
     * @param enabled the enabled / disabled state setting
     */
    void setEnabled(boolean enabled);

    /**
     * Sets debug mode for the CSXActionLogger.
     */
    void setDebugMode(boolean debugMode);

    /**
     * Sends an action.
     */
    void sendAction(Action<?> action);

    /**
     * Sends an action with additional contents.
     */
    @Deprecated
    void logActionWithContents(Action<?> action, Contents options);

    /**
     * Returns true if there are pending jobs added, but not yet processed.
     */
    boolean hasPending();

    /**
     * Puts a setting.
     *
     * @param key key of the setting
     * @param value value of the setting
     */
    void putSetting(String key, Boolean value);

    /**
     * Flushes pending logs.
     */
    void flush();
}

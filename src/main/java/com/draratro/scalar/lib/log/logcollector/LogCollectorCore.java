/*
 * Coordinates log collection: the constructor opens the device database, builds config and log
 * storage managers, an event manager and a network monitor, then creates storage and network
 * workers. Public calls such as addLog, uploadUpto and deleteUpto only queue a job and report OK,
 * QUEUEFULL or LOGMODE_OFF at once. Workers report back through onProcessResult, which queues
 * deletion of uploaded entries, raises events and informs the optional status callback.
 * getUploadUntil and getDatabaseSize block on a fresh lock until the storage worker writes
 * uploadList or databaseSize. toJsonString renders JSON in the application's own text format.
 */
package com.draratro.scalar.lib.log.logcollector;

import com.draratro.scalar.lib.log.util.ShowDebugLog;
import com.draratro.scalar.lib.log.util.Validate;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * コアクラスです。
 * 
 */
public class LogCollectorCore {
    final DeviceImplements device;
    final ApplicationImplements application;

    private final LogConfig config;

    private LogStatusNotification statusNotification;

    NetworkMonitor networkMonitor;

    LogCollectorCore$StorageThread storageThread;
    private LogCollectorCore$NetworkThread networkThread;

    private int appId;

    EventManager eventManager;

    LogStorageManager storageManager;

    /**
     * Written by the storage thread once it has drained its queue after close(); read by the
     * network thread to decide when to close everything.
     */
    boolean storageClosed = false;

    /**
     * Constructor
     * 
     * @param appID The Application ID to be used to identify application.
     * @param device the device the log collector would be running
     * @param application sender for the logs
     * @param statusNotification A callback that can be notified on the status of various events.
     *            (Leaving null is ok)
     */
    LogCollectorCore(int appID, DeviceImplements device, ApplicationImplements application,
            LogStatusNotification statusNotification) throws LogDatabaseException {
        // Input validation
        Validate.checkNotNull(device, "Device Implements cannot be null");
        Validate.checkNotNull(application, "Application Implements cannot be null");
        Validate.checkNotNull(application.getLogFormat(), "ApplicationImplements::getLogFormat() must not return null");
        Validate.checkNotNull(application.getSender(), "ApplicationImplements::getSender() must not return null");
        Validate.checkNotNull(appID, "Application id cannot be null");
        Validate.checkPositive(appID, "Application id cannot be negative");

        this.device = device;
        this.application = application;
        this.appId = appID;
        this.statusNotification = statusNotification;
        // Installed before the database and workers are built so any later debug output goes to
        // the device's logger.
        ShowDebugLog.setLogger(this.device.getDebugLog());

        // One opened accessor is shared by the config and log storage managers.
        DatabaseAccessor databaseAccessor = new DatabaseAccessor(this.device.getDatabase());
        databaseAccessor.open();

        ConfigStorageManager configStorageManager =
                new ConfigStorageManager(this.appId, databaseAccessor);

        this.config = new LogConfig(configStorageManager);
        storageManager =
                new LogStorageManager(this.appId, databaseAccessor, this.device.getMaxLogSize());

        eventManager = new EventManager(this);

        // Any network change reported by the monitor raises NETWORKCONNECTED.
        networkMonitor = this.device.createNetworkMonitor(new NetworkListener() {

            @Override
            public void onNetworkChanged() {
                eventManager.raiseEvent(EventManager.LogEvent.NETWORKCONNECTED);

            }

        });
        Validate.checkNotNull(networkMonitor,
                "DeviceImplements::createNetworkMonitor(NetworkListener networkListener) must not return null");
        eventManager.setNetworkMonitor(networkMonitor);
        // Runs last: the network thread's constructor reads getLogLimit from config, and the
        // workers use the managers and monitor set above.
        initThreads();
    }

    /**
     * Writes the array between the application's array markers; nested objects and arrays recurse,
     * any other element is written as a string between the value prefix and suffix.
     */
    private StringBuilder appendArray(StringBuilder sb, JSONArray jarray) throws JSONException {

        ArrayFormat AraayFormat = application.getLogFormat().getArrayFormat();

        sb.append(AraayFormat.getStart());
        for (int i = 0; i < jarray.length(); i++) {
            Object node = jarray.get(i);

            if (node instanceof JSONObject) {
                appendObject(sb, jarray.getJSONObject(i));
            } else if (node instanceof JSONArray) {
                appendArray(sb, jarray.getJSONArray(i));
            } else {
                sb.append(AraayFormat.getValuePrefix());
                sb.append(jarray.getString(i));
                sb.append(AraayFormat.getValueSuffix());
            }

            // A separator goes only between elements: three elements get two separators, and an
            // empty array gets just the start and end markers.
            if (i != jarray.length() - 1) {
                sb.append(AraayFormat.getSeparator());
            }
        }
        sb.append(AraayFormat.getEnd());
        return sb;
    }

    /**
     * Same scheme as appendArray for objects: each key is wrapped in the key prefix and suffix,
     * then followed by the key-value separator and the value.
     */
    private StringBuilder appendObject(StringBuilder sb, JSONObject json) {
        try {
            ObjectFormat obj = application.getLogFormat().getObjectFormat();

            sb.append(obj.getStart());
            Iterator<String> keys = json.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                sb.append(obj.getKeyPrefix());
                sb.append(key);
                sb.append(obj.getKeySuffix());

                sb.append(obj.getKeyValueSeparator());

                Object nextObj = json.get(key);

                if (nextObj instanceof JSONObject) {
                    appendObject(sb, json.getJSONObject(key));
                } else if (nextObj instanceof JSONArray) {
                    appendArray(sb, json.getJSONArray(key));
                } else {
                    sb.append(obj.getValuePrefix());
                    sb.append(json.getString(key));
                    sb.append(obj.getValueSuffix());
                }
                // Checking hasNext means no separator follows the last key.
                if (keys.hasNext()) {
                    sb.append(obj.getSeparator());
                }
            }
            sb.append(obj.getEnd());
            return sb;
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }


    /**
     * Handles the result of a log process and notifies the status callback.
     */
    final void onProcessResult(LogData data, LogCollector.LogProcess logProcess,
            LogCollector.LogResult result, boolean isUploaded) {
        // isUploaded is the network thread's toDelete flag: true queues deletion of this entry by
        // its time and id (deleteUpto throws for a time of 0 or less), false with a non-OK result
        // raises UPLOADFAIL.
        int logId = data.getTimeId();
        long timestamp = data.getTime();
        JSONObject log = data.getValue();

        switch (logProcess) {
        case UPLOAD:
            if (isUploaded) {
                deleteUpto(timestamp, logId);
            } else {
                if (result != LogCollector.LogResult.OK) {
                    eventManager.raiseEvent(EventManager.LogEvent.UPLOADFAIL);
                }
            }
            break;
        case STORE:
            // Only a successful store raises STOREADD; a failed one is just logged.
            if (result == LogCollector.LogResult.OK) {
                eventManager.raiseEvent((EventManager.LogEvent.STOREADD));
            } else {
                ShowDebugLog.logDebug("LOG", "SonyLogCore::returnAdd Log Store failed");
            }
            break;
        case DEBUG:
            break;
        default:
            throw new IllegalStateException("Illegal Log process added");
        }
        // The callback, if set, runs for every process kind, including DEBUG, on whichever worker
        // thread reported the result.
        if (statusNotification != null) {
            statusNotification.onStatusChanged(timestamp, logProcess, result, log);
        }
    }

    final String toJsonString(JSONObject json) {
        StringBuilder sb = new StringBuilder();
        appendObject(sb, json);
        return sb.toString();
    }

    /**
     * Written by the storage thread inside the job's lock and read by getUploadUntil after it
     * wakes.
     */
    List<LogData> uploadList;

    /**
     * Asks the storage thread for the logs to upload and waits until it has fetched them.
     */
    final synchronized List<LogData> getUploadUntil(long timestamp, int last) {
        // The method is synchronized, so concurrent callers cannot overwrite each other's
        // uploadList.
        if (timestamp < 0) {
            throw new IllegalArgumentException("timestamp should be positive");
        }
        boolean wait = false;
        Object lock = new Object();
        uploadList = null;
        synchronized (lock) {
            try {
                wait = storageThread.getUploadUntil(timestamp, last, lock);
                // If the queue was full nothing will notify, so waiting is skipped and null is
                // returned.
                if (wait) {
                    ShowDebugLog.logDebug(
                            "LOG",
                            "Thread made to wait: " + Thread.currentThread().getName() + " -- "
                                    + lock.toString());
                    lock.wait();
                }
            } catch (InterruptedException e) {
                ShowDebugLog.logException(e);
                Thread.currentThread().interrupt();
                // Interruption restores the flag and yields null, which makes the network thread
                // end its current run.
                wait = false;
            }
        }
        return ((wait) ? uploadList : null);
    }

    /**
     * Filled by the storage thread for getDatabaseSize, under the same lock handshake as
     * uploadList.
     */
    int databaseSize;

    private void initThreads() {
        storageThread = new LogCollectorCore$StorageThread(this);
        networkThread = new LogCollectorCore$NetworkThread(this);
        eventManager.raiseEvent((EventManager.LogEvent.CONFIG_CHANGE));
    }

    /**
     * close
     */
    public void close() {
        // Only marks the storage thread; the network thread completes shutdown once the event
        // manager is closed and the storage queue has drained.
        ShowDebugLog.logDebug("LOG", "SonyLogCore::close closing");
        storageThread.startClosing();
    }

    /**
     * Uploads the logs up to the given time.
     */
    public LogCollector.LogResult uploadUpto(long timestamp) {
        // -1 makes the storage lookup take every log up to timestamp rather than a limited number.
        return uploadUpto(timestamp, -1);
    }

    /**
     * Deletes the logs in the database up to the given time.
     */
    public LogCollector.LogResult deleteUpto(long timestamp, int last) {
        LogCollector.LogResult result = LogCollector.LogResult.OK;

        // A time of 0 is rejected here, although uploadUpto accepts it.
        if (timestamp <= 0) {
            throw new IllegalArgumentException("Illegal time: " + timestamp);
        }

        boolean operationSuccess = storageThread.deleteUpto(timestamp, last);
        if (!operationSuccess) {
            result = LogCollector.LogResult.QUEUEFULL;
        }

        return result;
    }

    /**
     * addLog adds a new log to the storage to be sent later. Returns OK when the log is queued
     * for storing.
     */
    public LogCollector.LogResult addLog(JSONObject json) {
        Validate.checkNotNull(json, "json file is null");
        ShowDebugLog.logDebug("LOG", "SonyLogCore::add json called");
        LogCollector.LogResult result = LogCollector.LogResult.OK;

        // With logging off nothing is queued.
        if (getLogMode() == LogMode.OFF) {
            result = LogCollector.LogResult.LOGMODE_OFF;
        } else {
            LogData logData = new LogData(LogData.LogType.Action);
            try {
                // Parsing the caller's text builds a new object, so later changes to json do not
                // reach the queued entry; the copy sits under the key log.
                logData.setKeyValue("log", new JSONObject(json.toString()));
            } catch (JSONException e) {
                return LogCollector.LogResult.OPERATION_FAILED;
            }
            // The time is taken at call time, not when the storage thread stores the entry.
            logData.setTime(device.getTime());

            boolean operationSuccess = storageThread.addLog(logData);
            if (!operationSuccess) {
                ShowDebugLog.logDebug("LOG", "SonyLogCore::add json could not add log");
                result = LogCollector.LogResult.QUEUEFULL;
            }

        }

        return result;
    }

    /**
     * set log mode.
     */
    public void setLogMode(LogMode mode) throws LogDatabaseException {

        Validate.checkNotNull(mode, "Log mode should not be null");
        // The write and CONFIG_CHANGE happen only when the mode actually changes.
        if (getLogMode() != mode) {
            config.setLogMode(mode);
            eventManager.raiseEvent((EventManager.LogEvent.CONFIG_CHANGE));
        }
    }

    public void setUploadOption(UploadOption option) throws LogDatabaseException {
        Validate.checkNotNull(option, "Upload option is null");
        Validate.checkNotNull(option.getUploadMode(), "Upload mode is null");
        if (option.getUploadSize() <= 0) {
            throw new IllegalArgumentException("Upload option value should be positive");
        }
        UploadOption opt = config.getUploadOption();
        // Both mode and size are compared with the stored option; an identical option causes no
        // write and no event.
        if (option.getUploadMode() != opt.getUploadMode() || option.getUploadSize() != opt.getUploadSize()) {
            config.setUploadOption(option);
            eventManager.raiseEvent((EventManager.LogEvent.CONFIG_CHANGE));
        }
    }

    /**
     * get current time on the device.
     */
    public long getDeviceTime() {
        return device.getTime();
    }

    /**
     * Uploads the logs up to the given time.
     */
    public LogCollector.LogResult uploadUpto(long timestamp, int last) {
        LogCollector.LogResult result = LogCollector.LogResult.OK;
        if (timestamp < 0) {
            throw new IllegalArgumentException("Illegal timestamp: " + timestamp);
        }
        ShowDebugLog.logDebug("LOG", "SonyLogCore::uploadUpto uploadUpto " + timestamp);
        if (getLogMode() == LogMode.OFF) {
            result = LogCollector.LogResult.LOGMODE_OFF;
        } else {
            // Returns once queued; the upload itself and its per-entry results arrive later
            // through onProcessResult.
            boolean operationSuccess = networkThread.uploadUpto(timestamp, last);
            if (!operationSuccess) {
                result = LogCollector.LogResult.QUEUEFULL;
                ShowDebugLog.logDebug("LOG", "SonyLogCore::uploadUpto could not uploadUpto ");
            }
        }

        return result;
    }

    /**
     * get current log mode.
     */
    public LogMode getLogMode() {
        return config.getLogMode();
    }

    /**
     * upload all logs in the database.
     */
    public LogCollector.LogResult uploadAll() {
        // The cutoff is the device clock at the moment of the call.
        return uploadUpto(device.getTime());
    }

    /**
     * get Log Collector database size
     */
    public synchronized int getDatabaseSize() {
        // Reset first, so a full queue or an interrupted wait yields 0.
        this.databaseSize = 0;

        Object lock = new Object();
        synchronized (lock) {
            try {
                boolean wait = storageThread.getDatabaseSize(lock);
                if (wait) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                ShowDebugLog.logException(e);
                Thread.currentThread().interrupt();
            }
        }

        return databaseSize;
    }

    /**
     * Get the Log Limit
     */
    public int getLogLimit() {
        // Also fixes the network thread's queue capacity, which adds 100 to this value.
        return config.getBlockSize();
    }

    /**
     * Get upload option.
     */
    public UploadOption getUploadOption() {
        return config.getUploadOption();
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased, so the original throwable, checked or not, is thrown
        // as is; callers write throw rethrow(e) so the compiler sees the path end.
        throw (T) thrown;
    }

    /** The jobs of the storage thread. */
    enum Function {
        ADD, DELETE, CLEAR, GETTOUPLOADSIZE, GETUPLOADUNTIL
    }

    /** The jobs of the network thread. */
    enum SendType {
        UPLOADUPTO
    }
}

/*
 * Mutable action-logger configuration built with chained setters that each return this. It holds
 * maps for value overrides, labels and metadata, an enabled flag, an operation map, a top-level
 * dispatch setting, and log group info whose groups each carry their own dispatch setting. Getters
 * return the stored objects themselves, so editing a returned map changes this config. Lombok's
 * @Getter generates the getters of the three nested classes.
 */
package com.draratro.csx.bda.actionlog.internal;

import com.draratro.csx.bda.actionlog.internal.operation.ActionLogOperationMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;

public class ActionLogUtilConfig {

    /**
     * Per-dispatch limits with defaults; the setters do no range checks, so zero or negative
     * values are stored as given.
     */
    @Getter
    public static class DispatchSetting {

        private int minCount = 0;

        /**
         * 10 MiB: 10 * 1024 is computed as int, then multiplied by 1024L as a long, giving
         * 10,485,760 bytes.
         */
        private long maxFileSize = 10 * 1024 * 1024L;

        /**
         * Integer.MAX_VALUE leaves the count effectively uncapped until a caller sets a limit.
         */
        private int maxCount = Integer.MAX_VALUE;

        private String dispatchName;

        private int batchSize = 100;

        /**
         * 1 MiB, i.e. 1,048,576 bytes per batch.
         */
        private long maxBatchBytes = 1024 * 1024L;

        private int intervalSeconds = 60;

        public DispatchSetting setMinCount(final int minCount) {
            this.minCount = minCount;
            return this;
        }

        public DispatchSetting setMaxFileSize(final long maxFileSize) {
            this.maxFileSize = maxFileSize;
            return this;
        }

        public DispatchSetting setDispatchName(final String dispatchName) {
            this.dispatchName = dispatchName;
            return this;
        }

        public DispatchSetting setBatchSize(final int batchSize) {
            this.batchSize = batchSize;
            return this;
        }

        public DispatchSetting setMaxBatchBytes(final long maxBatchBytes) {
            this.maxBatchBytes = maxBatchBytes;
            return this;
        }

        public DispatchSetting setIntervalSeconds(final int intervalSeconds) {
            this.intervalSeconds = intervalSeconds;
            return this;
        }

        public DispatchSetting setMaxCount(final int maxCount) {
            this.maxCount = maxCount;
            return this;
        }

    }

    @Getter
    public static class LogGroup {

        private String name;

        /**
         * Each group gets its own default DispatchSetting, so groups share one only if the same
         * instance is set on both.
         */
        private DispatchSetting dispatchSetting = new DispatchSetting();

        public LogGroup setDispatchSetting(final DispatchSetting dispatchSetting) {
            this.dispatchSetting = dispatchSetting;
            return this;
        }

        public LogGroup setName(final String name) {
            this.name = name;
            return this;
        }

    }

    @Getter
    public static class LogGroupInfo {

        private List<LogGroup> groups = new ArrayList<>();

        /**
         * A new LogGroupInfo always holds one group named "0" with default dispatch settings;
         * setGroups replaces the whole list, this default included.
         */
        public LogGroupInfo() {
            // デフォルトのロググループ
            groups.add(new LogGroup().setName("0"));
        }

        public LogGroupInfo setGroups(final List<LogGroup> groups) {
            this.groups = groups;
            return this;
        }

    }

    private Map<String, String> valueOverrides = new HashMap<>();

    private Map<String, String> labels = new HashMap<>();

    /**
     * Unlike the other fields this one has no initializer, so getDispatchSetting returns null
     * until it is set.
     */
    private DispatchSetting dispatchSetting;

    private LogGroupInfo logGroupInfo = new LogGroupInfo();

    private boolean enabled = true;

    private ActionLogOperationMap operationMap = new ActionLogOperationMap();

    private Map<String, String> metadata = new HashMap<>();

    public ActionLogOperationMap getOperationMap() {
        return operationMap;
    }

    public Map<String, String> getMetadata() {
        return metadata;
    }

    public Map<String, String> getLabels() {
        return labels;
    }

    public Map<String, String> getValueOverrides() {
        return valueOverrides;
    }

    public DispatchSetting getDispatchSetting() {
        return dispatchSetting;
    }

    public LogGroupInfo getLogGroupInfo() {
        return logGroupInfo;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ActionLogUtilConfig setOperationMap(final ActionLogOperationMap map) {
        this.operationMap = map;
        return this;
    }

    public ActionLogUtilConfig setMetadata(final Map<String, String> metadata) {
        this.metadata = metadata;
        return this;
    }

    public ActionLogUtilConfig setEnabled(final boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public ActionLogUtilConfig setLabels(final Map<String, String> labels) {
        this.labels = labels;
        return this;
    }

    public ActionLogUtilConfig setValueOverrides(final Map<String, String> valueOverrides) {
        this.valueOverrides = valueOverrides;
        return this;
    }

    public ActionLogUtilConfig setDispatchSetting(final DispatchSetting dispatchSetting) {
        this.dispatchSetting = dispatchSetting;
        return this;
    }

    public ActionLogUtilConfig setLogGroupInfo(final LogGroupInfo logGroupInfo) {
        this.logGroupInfo = logGroupInfo;
        return this;
    }

}

/*
 * Collects up to eight optional strings in a Builder and fixes them into an immutable UserAgent. A
 * value that is null or empty becomes "NA" at build time. toString then joins the fields in one
 * fixed layout, so the output always has the same shape, however many fields were set.
 */
package com.draratro.csx.bda.actionlog.common.useragent;

import com.draratro.csx.bda.actionlog.internal.util.StringUtils;

/**
 * User-Agent of the BDA libraries: the library product, the system comment and the app product
 * with its id, for example "OptingManager/1.0.0 (Android 14; Pixel 8) SongPal/7.1 (app-id)".
 * A field that was never set, or is empty, is written as "NA".
 */
public class UserAgent {
    private final String libraryName;
    private final String libraryVersion;
    private final String osName;
    private final String osVersion;
    private final String model;
    private final String appId;
    private final String appName;
    private final String appVersion;

    /**
     * Each field is normalized here, once, so no field of a built UserAgent is null.
     */
    private UserAgent(UserAgent.Builder builder) {
        libraryName = orNA(builder.libraryName);
        libraryVersion = orNA(builder.libraryVersion);
        osName = orNA(builder.osName);
        osVersion = orNA(builder.osVersion);
        model = orNA(builder.model);
        appId = orNA(builder.appId);
        appName = orNA(builder.appName);
        appVersion = orNA(builder.appVersion);
    }

    private static String orNA(String s) {
        // Null and empty strings both give "NA", as StringUtils.isEmpty decides.
        return StringUtils.isEmpty(s) ? "NA" : s;
    }

    @Override
    public String toString() {
        // For example, with only libraryName "X" set, this gives "X/NA (NA NA; NA) NA/NA (NA)".
        return libraryName + "/" + libraryVersion
                + " (" + osName + " " + osVersion + "; " + model + ")"
                + " " + appName + "/" + appVersion
                + " (" + appId + ")";
    }

    /**
     * Each setter returns the same builder so that calls can be chained. Calling a setter again
     * overwrites the earlier value.
     */
    public static class Builder {
        private String osName;
        private String osVersion;
        private String model;
        private String libraryName;
        private String libraryVersion;
        private String appId;
        private String appName;
        private String appVersion;

        public Builder() {
        }

        public UserAgent.Builder osName(String osName) {
            this.osName = osName;
            return this;
        }

        public UserAgent.Builder osVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public UserAgent.Builder model(String model) {
            this.model = model;
            return this;
        }

        public UserAgent.Builder libraryName(String libraryName) {
            this.libraryName = libraryName;
            return this;
        }

        public UserAgent.Builder libraryVersion(String libraryVersion) {
            this.libraryVersion = libraryVersion;
            return this;
        }

        public UserAgent.Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public UserAgent.Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public UserAgent.Builder appVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        /**
         * Every call gives a new UserAgent built from the builder's current values, so one builder
         * can produce several agents.
         */
        public UserAgent build() {
            return new UserAgent(this);
        }
    }
}

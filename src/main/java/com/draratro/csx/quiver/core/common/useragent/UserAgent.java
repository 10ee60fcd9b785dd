/*
 * Builds a user-agent string from four parts separated by spaces: the fixed "Quiver" token, device
 * and OS details, the core and project product versions, and the application comment. The Builder
 * takes the project name and version up front and the optional app fields through chained setters.
 * build() hands the Builder to the private constructor, which reads it through the Builder's
 * static getters.
 */
package com.draratro.csx.quiver.core.common.useragent;

import com.draratro.csx.quiver.core.common.CoreVersion;
import com.draratro.csx.quiver.core.common.util.SystemInfo;

public class UserAgent {
    private final SystemInfoComment systemInfo;
    private final ProjectInfoProduct coreProduct;
    private final AppInfoComment appInfo;

    private UserAgent(UserAgent.Builder builder) {
        // System details are read when build() runs, so each built instance keeps the values from
        // that moment.
        systemInfo = new SystemInfoComment(SystemInfo.getOsName(), SystemInfo.getOsVersion(), SystemInfo.getDeviceModel());
        coreProduct = new ProjectInfoProduct("Core", CoreVersion.getVersion(), UserAgent.Builder.getProjectName(builder), UserAgent.Builder.getProjectVersion(builder));
        appInfo = new AppInfoComment(UserAgent.Builder.getAppName(builder), UserAgent.Builder.getAppComment1(builder), UserAgent.Builder.getAppComment2(builder));
    }

    @Override
    public String toString() {
        // Each part is rendered by its own toString, giving for example "Quiver <system> <core
        // product> (MyApp; beta)".
        return String.format("%s %s %s %s", "Quiver", this.systemInfo, this.coreProduct, this.appInfo);
    }

    public static class Builder {
        private final String projectName;
        private final String projectVersion;
        private String appName;
        private String appComment1;
        private String appComment2;

        /**
         * Project name and version are required here. App fields stay null unless set, and a null
         * app name shows up as "NA" in the string.
         */
        public Builder(String projectName, String projectVersion) {
            this.projectName = projectName;
            this.projectVersion = projectVersion;
        }

        public static String getProjectName(UserAgent.Builder builder) {
            return builder.projectName;
        }

        public static String getProjectVersion(UserAgent.Builder builder) {
            return builder.projectVersion;
        }

        public static String getAppName(UserAgent.Builder builder) {
            return builder.appName;
        }

        public static String getAppComment1(UserAgent.Builder builder) {
            return builder.appComment1;
        }

        public static String getAppComment2(UserAgent.Builder builder) {
            return builder.appComment2;
        }

        public UserAgent build() {
            return new UserAgent(this);
        }

        public UserAgent.Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public UserAgent.Builder setAppComment1(String appComment1) {
            this.appComment1 = appComment1;
            return this;
        }

        public UserAgent.Builder setAppComment2(String appComment2) {
            this.appComment2 = appComment2;
            return this;
        }
    }
}

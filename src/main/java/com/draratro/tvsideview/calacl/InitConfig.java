/*
 * Settings for creating the enclave, assembled by Builder. build requires appId, apiKey, csxNgUrl,
 * distUrl and distCertUrl to be non-empty and then copies the builder's values into final fields.
 * Initializer and EnclaveProxy read those fields within the package.
 */
package com.draratro.tvsideview.calacl;

import android.text.TextUtils;

import java.util.Locale;

public final class InitConfig {
    final String appId;
    final String apiKey;
    final String csxNgUrl;
    final String distUrl;
    final String distCertUrl;
    final String appName;
    final String appVersion;
    /**
     * Both flags are always false, and no builder setter changes them.
     */
    final boolean autoRegister = false; // fixed
    final boolean ipv6Preferred = false;

    private InitConfig(Builder builder) {
        appId = builder.appId;
        csxNgUrl = builder.csxNgUrl;
        distUrl = builder.distUrl;
        distCertUrl = builder.distCertUrl;
        apiKey = builder.apiKey;
        appName = builder.appName;
        appVersion = builder.appVersion;
    }

    /**
     * appId is fixed in the constructor. The setters may be called in any order and return the
     * builder so calls can be chained.
     */
    public static class Builder {
        private final String appId;
        private String csxNgUrl;
        private String distUrl;
        private String distCertUrl;
        private String apiKey;
        private String appName;
        private String appVersion;

        public Builder(String appId) {
            this.appId = appId;
        }

        /**
         * Returns true as soon as any argument is null or empty according to TextUtils.isEmpty.
         */
        private boolean areAnyEmpty(String... str) {
            boolean ret = false;
            for (String s : str) {
                if (TextUtils.isEmpty(s)) {
                    ret = true;
                    break;
                }
            }
            return ret;
        }

        public Builder setCsxNgUrl(String csxNgUrl) {
            this.csxNgUrl = csxNgUrl;
            return this;
        }

        public InitConfig build() {
            // appName and appVersion are not checked here.
            if (areAnyEmpty(appId, apiKey, csxNgUrl, distUrl, distCertUrl)) {
                // The message lists all five values, not only the empty one.
                throw new IllegalArgumentException(String.format(Locale.US, "Null or empty values exist: appId:%s, apiKey:%s, csxNgUrl:%s, distUrl:%s, distCertUrl:%s",
                        appId, apiKey, csxNgUrl, distUrl, distCertUrl));
            }
            return new InitConfig(this);
        }

        public Builder setDistUrl(String distUrl) {
            this.distUrl = distUrl;
            return this;
        }

        public Builder setDistCertUrl(String distCertUrl) {
            this.distCertUrl = distCertUrl;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }
    }
}

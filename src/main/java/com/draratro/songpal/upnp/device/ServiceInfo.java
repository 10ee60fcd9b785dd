/*
 * Pairs a service ID with a URL; the constructor is package-private, so code elsewhere creates
 * instances through Builder, whose getters expose the values not yet built.
 */
package com.draratro.songpal.upnp.device;

public class ServiceInfo {
    public static class Builder {
        private String serviceId;
        private String url;

        /**
         * Fields never set stay null in the built instance.
         */
        public ServiceInfo build() {
            return new ServiceInfo(serviceId, url);
        }


        public String getUrl() {
            return url;
        }

        public String getServiceId() {
            return serviceId;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }
    }

    public final String serviceId;
    public final String url;

    ServiceInfo(String serviceId, String url) {
        this.serviceId = serviceId;
        this.url = url;
    }
}

package com.draratro.songpal.upnp.device;

/**
 * One service of a device description's serviceList, with its URLs resolved against the base
 * URL. The service description (SCPD) is not part of the device description: it is null until a
 * caller has fetched and set it.
 */
public class UpnpService {
    public static class Builder {
        private ServiceType serviceType;
        private String serviceId;
        private String scpdUrl;
        private String controlUrl;
        private String eventSubUrl;

        public Builder setServiceType(ServiceType serviceType) {
            this.serviceType = serviceType;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }

        public Builder setScpdUrl(String scpdUrl) {
            this.scpdUrl = scpdUrl;
            return this;
        }

        public Builder setControlUrl(String controlUrl) {
            this.controlUrl = controlUrl;
            return this;
        }

        public Builder setEventSubUrl(String eventSubUrl) {
            this.eventSubUrl = eventSubUrl;
            return this;
        }

        public UpnpService build() {
            return new UpnpService(this);
        }
    }

    public final ServiceType serviceType;
    public final String serviceId;
    public final String scpdUrl;
    public final String controlUrl;
    public final String eventSubUrl;
    private volatile ServiceDescription serviceDescription;

    private UpnpService(Builder builder) {
        this.serviceType = builder.serviceType;
        this.serviceId = builder.serviceId;
        this.scpdUrl = builder.scpdUrl;
        this.controlUrl = builder.controlUrl;
        this.eventSubUrl = builder.eventSubUrl;
    }

    public ServiceDescription getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(ServiceDescription serviceDescription) {
        this.serviceDescription = serviceDescription;
    }
}

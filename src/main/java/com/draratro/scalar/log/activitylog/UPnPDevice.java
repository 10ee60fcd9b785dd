package com.draratro.scalar.log.activitylog;

/**
 * A UPnP device as the activity log records it: its UDN, friendly name, model name (its
 * description) and manufacturer. Built only through Builder.
 */
public class UPnPDevice {
    private final String udn;
    private final String name;
    private final String description;
    private final String manufacturer;

    protected UPnPDevice(Builder builder) {
        udn = builder.udn;
        name = builder.name;
        description = builder.description;
        manufacturer = builder.manufacturer;
    }

    /** The UDN, which also serves as the device's id. */
    public String getUdn() {
        return udn;
    }

    public String getId() {
        return udn;
    }

    public String getFriendlyName() {
        return name;
    }

    public String getName() {
        return name;
    }

    public String getModelName() {
        return description;
    }

    public String getModel() {
        return description;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    @Override
    public String toString() {
        return name + "(" + description + ")";
    }

    /**
     * Unset fields stay null.
     */
    public static class Builder {
        private String udn;
        private String name;
        private String description;
        private String manufacturer;

        /** Sets the friendly name. */
        public Builder setName(String deviceName) {
            this.name = deviceName;
            return this;
        }

        /** Sets the model name. */
        public Builder setDescription(String desc) {
            this.description = desc;
            return this;
        }

        public Builder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        public Builder setUdn(String udn) {
            this.udn = udn;
            return this;
        }

        public UPnPDevice build() {
            return new UPnPDevice(this);
        }
    }
}

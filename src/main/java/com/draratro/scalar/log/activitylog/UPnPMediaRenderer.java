/*
 * Extends UPnPDevice with a playable flag and a builder that keeps its own type through chained
 * calls. The inherited setName, setDescription and setManufacturer are routed through the
 * with-methods, which cast the superclass setter's result back to this Builder. build delegates to
 * buildRenderer, so a chain on this builder yields a UPnPMediaRenderer even where it is typed as
 * UPnPDevice.
 */
package com.draratro.scalar.log.activitylog;

public class UPnPMediaRenderer extends UPnPDevice {
    private boolean playable;

    private UPnPMediaRenderer(Builder builder) {
        super(builder);
        this.playable = builder.playable;
    }

    public boolean getPlayable() {
        return this.playable;
    }

    public static class Builder extends com.draratro.scalar.log.activitylog.UPnPDevice.Builder {
        private boolean playable;

        @Override
        public UPnPDevice.Builder setName(String deviceName) {
            return withName(deviceName);
        }

        @Override
        public UPnPDevice build() {
            return buildRenderer();
        }

        @Override
        public UPnPDevice.Builder setDescription(String desc) {
            return withDescription(desc);
        }

        @Override
        public UPnPDevice.Builder setManufacturer(String manufacturer) {
            return withManufacturer(manufacturer);
        }

        public Builder withName(String deviceName) {
            // Calls super.setName rather than setName, because the override routes back here and
            // would recurse without end. The cast succeeds only if the superclass setter returns
            // an instance of this Builder.
            return (Builder) super.setName(deviceName);
        }

        public Builder withDescription(String desc) {
            return (Builder) super.setDescription(desc);
        }

        public Builder withManufacturer(String manufacturer) {
            return (Builder) super.setManufacturer(manufacturer);
        }

        public Builder withPlayable(boolean playable) {
            this.playable = playable;
            return this;
        }

        public UPnPMediaRenderer buildRenderer() {
            return new UPnPMediaRenderer(this);
        }
    }
}

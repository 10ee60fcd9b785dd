/*
 * Immutable value made through the nested Builder. build() copies the builder's current values, so
 * one Builder can make several icons, and later setter calls leave icons already built unchanged.
 */
package com.draratro.songpal.upnp.device;

/**
 * One icon of a device description's iconList. Sizes are 0 when absent or not a number; the URL
 * is already resolved against the description's base URL.
 */
public class DeviceIcon {
    /**
     * Unset fields keep Java defaults: null for the strings and 0 for the sizes, which matches the
     * class rule that absent sizes are 0.
     */
    public static class Builder {
        private String mimeType;
        private int width;
        private int height;
        private int depth;
        private String url;

        public Builder setMimeType(String mimeType) {
            this.mimeType = mimeType;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setDepth(int depth) {
            this.depth = depth;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public DeviceIcon build() {
            return new DeviceIcon(this);
        }
    }

    public final String mimeType;
    public final int width;
    public final int height;
    public final int depth;
    public final String url;

    /**
     * Private, so instances come only from Builder.build.
     */
    private DeviceIcon(Builder builder) {
        this.mimeType = builder.mimeType;
        this.width = builder.width;
        this.height = builder.height;
        this.depth = builder.depth;
        this.url = builder.url;
    }
}

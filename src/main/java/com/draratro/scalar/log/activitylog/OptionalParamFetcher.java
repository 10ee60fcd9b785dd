/*
 * Holds an enabled flag, a label and an extra string, set through the nested Builder and copied in
 * by the private constructor, so build() is the only way to create one. Unset fields stay false or
 * null, and setters may be called in any order before build().
 */
package com.draratro.scalar.log.activitylog;

class OptionalParamFetcher {
    private boolean enabled;
    private String label;
    private String extra;

    private OptionalParamFetcher(Builder builder) {
        enabled = builder.enabled;
        label = builder.label;
        extra = builder.extra;
    }

    public static class Builder {
        private boolean enabled;
        private String label;
        private String extra;

        public Builder setLabel(String label) {
            this.label = label;
            return this;
        }

        public Builder setEnabled(boolean isEnabled) {
            this.enabled = isEnabled;
            return this;
        }

        public OptionalParamFetcher build() {
            return new OptionalParamFetcher(this);
        }

        public Builder setExtra(String extraData) {
            this.extra = extraData;
            return this;
        }
    }
}

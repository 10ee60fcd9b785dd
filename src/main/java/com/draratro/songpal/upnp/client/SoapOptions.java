package com.draratro.songpal.upnp.client;

/**
 * Behaviour of a SoapClient: timeouts in milliseconds, number of attempts, an optional lock object
 * that makes calls sharing it run one at a time, and whether mismatched arguments are rebuilt to
 * the action's declared inputs. Built through Builder; a Builder can be reused, and each build()
 * takes its current values.
 */
public class SoapOptions {
    public static class Builder {
        private int connectTimeout = 10000;
        private int readTimeout = 30000;
        private int retryCount = 1;
        private boolean fixArguments = false;
        private Object lock;

        public Builder connectTimeout(long timeoutMs) {
            this.connectTimeout = (int) timeoutMs;
            return this;
        }

        public Builder readTimeout(long timeoutMs) {
            this.readTimeout = (int) timeoutMs;
            return this;
        }

        public Builder retryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public Builder fixArguments(boolean fixArguments) {
            this.fixArguments = fixArguments;
            return this;
        }

        public Builder lockObject(Object lock) {
            this.lock = lock;
            return this;
        }

        public SoapOptions build() {
            return new SoapOptions(this);
        }
    }

    public final int connectTimeout;
    public final int readTimeout;
    public final int retryCount;
    public final boolean fixArguments;
    /**
     * null when calls need not be serialized.
     */
    public final Object lock;

    private SoapOptions(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.retryCount = builder.retryCount;
        this.fixArguments = builder.fixArguments;
        this.lock = builder.lock;
    }
}

package com.draratro.csx.bda.remoteconfig.internal.configcollector;

import java.security.SecureRandom;

/**
 * Calculate exponential backoff delay.
 */
public class DefaultBackoffStrategy {

    private final static int MIN_RETRY_DELAY_MILLIS = 100;

    private final static int MAX_RETRY_DELAY_MILLIS = 20000;

    private final SecureRandom random = new SecureRandom();
    /**
     * log2(20000 / 100) = log2(200), about 7.64.
     */
    private final double maxExponent = Math.log((double) MAX_RETRY_DELAY_MILLIS / MIN_RETRY_DELAY_MILLIS) / Math.log(2);

    /**
     * Calculate an exponential backoff delay in milliseconds.
     *
     * @param retryCount retry count (1st = 1)
     * @return backoff delay in milliseconds
     */
    public int computeBackoffDelay(final int retryCount) {
        // Zero or a negative count means no wait.
        if (retryCount <= 0) {
            return 0;
        }

        // Below that exponent the cap doubles: retry 1 gives 200 and retry 7 gives 12800. From
        // retry 8 on, it stays at 20000.
        int limit = (maxExponent > retryCount)
                ? (1 << retryCount) * MIN_RETRY_DELAY_MILLIS
                : MAX_RETRY_DELAY_MILLIS;

        // Uniform jitter in 1..limit ms, so a positive retry count never yields zero.
        return random.nextInt(limit) + 1;
    }
}

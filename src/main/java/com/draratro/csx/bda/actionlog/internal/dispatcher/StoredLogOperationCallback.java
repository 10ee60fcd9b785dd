package com.draratro.csx.bda.actionlog.internal.dispatcher;

import com.draratro.csx.bda.actionlog.internal.logger.ActionLogUtilLogger;
import com.draratro.csx.quiver.analytics.AnalyticsTaskCallback;
import com.draratro.csx.quiver.analytics.exception.AnalyticsException;

import java.util.concurrent.CountDownLatch;

/**
 * Callback for stored log operations.
 * <p>
 * This class implements {@link AnalyticsTaskCallback}
 * and lets a caller wait until the operation has finished.
 */
public class StoredLogOperationCallback implements AnalyticsTaskCallback
{
    //================================================================================
    // Constants
    //================================================================================
    private static final String LOG_TAG = StoredLogOperationCallback.class.getSimpleName();

    //================================================================================
    // Variables
    //================================================================================
    /**
     * Object to wait the completion
     */
    private CountDownLatch latch = new CountDownLatch(1);

    //================================================================================
    // Public Methods
    //================================================================================
    /**
     * set the result of operation
     */
    @Override
    public void onComplete(AnalyticsException ex)
    {
        // A failure is only logged; await() returns normally in both cases, so the caller cannot
        // tell them apart here.
        if (ex != null)
        {
            ActionLogUtilLogger.getInstance().warn(LOG_TAG, "Stored log operation failed.", ex.getCause());
        }

        // signal
        latch.countDown();
    }

    /**
     * Wait until the operation ends
     */
    public void await() throws InterruptedException
    {
        // Blocks with no timeout until onComplete runs once, and returns at once if it already
        // has. The latch counts down only once, so an instance serves a single operation.
        latch.await();
    }
}

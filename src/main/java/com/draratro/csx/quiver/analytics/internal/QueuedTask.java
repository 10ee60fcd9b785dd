package com.draratro.csx.quiver.analytics.internal;

import java.util.concurrent.Callable;

/**
 * A task that should be submitted to a {@link java.util.concurrent.ExecutorService}.
 */
public interface QueuedTask extends Callable<Void>
{
}

package com.draratro.csx.bda.optingmanager;

/**
 * Interface of task for OptingManager.
 */
interface OptingManagerTask<T> extends Runnable {
}

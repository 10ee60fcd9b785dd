/*
 * Derives default thread-pool sizes from the processor count, which is read once when the class is
 * initialized.
 */
package com.draratro.csx.quiver.core.executorservice;

/**
 * Default values for executor services.
 */
public class ExecutorServiceConstants {

    public static class Defaults {
        public static final int processorCount = Runtime.getRuntime().availableProcessors();
        public static final int corePoolSize = processorCount + 1;
        /**
         * For example, with 4 processors the core size is 5 and the max size is 9.
         */
        public static final int maxPoolSize = processorCount * 2 + 1;
    }

}

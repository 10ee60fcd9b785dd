/*
 * Keeps one DSCommandSequenceExecutor per capability name, read from the DSappli at each call. A
 * second DSappli with the same name gets the executor built for the first. removeExecutor clears
 * that executor and forgets it, so the next request builds a new one.
 */
package com.draratro.songpal.dsappli;

import java.util.HashMap;
import java.util.Map;

public final class DsSequenceExecutorProvider {

    private static final String logTag = DsSequenceExecutorProvider.class.getSimpleName();
    private static Map<String, DSCommandSequenceExecutor> executors = new HashMap<String, DSCommandSequenceExecutor>();
    private DsSequenceExecutorProvider() {
    }
    public static synchronized DSCommandSequenceExecutor getExecutor(DSappli dsappli) {
        String connectionId = dsappli.getCapability().name;
        DSCommandSequenceExecutor executor;
        // If the name changed since getExecutor, this lookup uses the new name.
        if (executors.containsKey(connectionId)) {
            executor = executors.get(connectionId);
        } else {
            executor = new DSCommandSequenceExecutor(dsappli);
            executors.put(connectionId, executor);
        }
        return executor;
    }
    public static synchronized void removeExecutor(DSappli dsappli) {
        String connectionId = dsappli.getCapability().name;
        if (executors.containsKey(connectionId)) {
            executors.remove(connectionId).clear();
        }
    }
}

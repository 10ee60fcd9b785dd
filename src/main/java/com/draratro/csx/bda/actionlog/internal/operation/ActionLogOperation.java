package com.draratro.csx.bda.actionlog.internal.operation;

import com.draratro.csx.bda.actionlog.internal.dispatcher.ModifiableActionLog;

/**
 * An operation may set the log's matched flag; callers check it after apply.
 */
public interface ActionLogOperation {
    /* Applies this operation to the given log. */
    void apply(ModifiableActionLog log);
}

/*
 * ActionLogDispatcher skips any log for which this returns null.
 */
package com.draratro.csx.bda.actionlog.internal.dispatcher;

public interface ActionLogModifier {
    ModifiableActionLog createModifiableLog(String logString);
}

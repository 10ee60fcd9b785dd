package com.draratro.csx.bda.actionlog.format.internal;

/**
 * Marks an action log part that stands as Dictionary in its parent.
 */
public interface IDictionary extends IActionLog {
}

package com.draratro.csx.bda.actionlog.format.internal;

/**
 * Marks an action log part that stands as Content in its parent.
 */
public interface IContent extends IActionLog {
}

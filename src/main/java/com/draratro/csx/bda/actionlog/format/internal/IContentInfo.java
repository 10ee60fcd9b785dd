package com.draratro.csx.bda.actionlog.format.internal;

/**
 * Marks an action log part that stands as ContentInfo in its parent.
 */
public interface IContentInfo extends IActionLog {
}

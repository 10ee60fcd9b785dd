/*
 * Declares an empty final class with no fields, methods or constructors.
 */
package com.draratro.songpal.app.actionlog.util;

public final class ActionLogUtilHelperC {
}

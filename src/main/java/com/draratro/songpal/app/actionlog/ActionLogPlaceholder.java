/*
 * Declares an empty final class with no declared members.
 */
package com.draratro.songpal.app.actionlog;

public final class ActionLogPlaceholder {
}

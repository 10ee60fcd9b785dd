/*
 * Declares an empty final class with no members or behavior.
 */
package com.draratro.songpal.app.util;

public final class UtilMarkerAlpha {
}

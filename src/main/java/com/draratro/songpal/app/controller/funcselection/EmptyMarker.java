/*
 * Declares an empty final class with no members or behavior.
 */
package com.draratro.songpal.app.controller.funcselection;

public final class EmptyMarker {
}

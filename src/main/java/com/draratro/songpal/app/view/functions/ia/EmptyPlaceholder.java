/*
 * Declares a final class with no members, state or behavior.
 */
package com.draratro.songpal.app.view.functions.ia;

public final class EmptyPlaceholder {
}

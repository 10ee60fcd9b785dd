/*
 * Declares an empty final class with no members or behavior.
 */
package com.draratro.songpal.app.view.welcome;

public final class Placeholder {
}

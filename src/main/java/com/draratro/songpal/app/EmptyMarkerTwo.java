/*
 * Declares an empty final class that has no members or behavior.
 */
package com.draratro.songpal.app;

public final class EmptyMarkerTwo {}

/*
 * Declares a final class that has no fields, constructors or methods of its own.
 */
package com.draratro.songpal.app.view.functions;

public final class EmptyMarker {}
